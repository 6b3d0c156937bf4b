package page;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One page of a URF document: its page number and its drawn items in drawing order.
 */
public class DocumentPage {

	private final int number;
	private final Vector<Item> items = new Vector<Item>();

	public DocumentPage(int number) {
		this.number = number;
	}

	/** The page number of the URF's Page element. */
	public int getNumber() {
		return number;
	}

	public Vector<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.addElement(item);
	}

	/**
	 * A drawn item: the URF element name (Text, Line, Rect, Image), its attributes and, for Text,
	 * its text.
	 */
	public static class Item {

		public final String type;
		public final Map<String, String> attributes = new LinkedHashMap<String, String>();
		public String text = "";

		public Item(String type) {
			this.type = type;
		}

		/** Returns the attribute, or def when it is missing or empty. */
		public String get(String name, String def) {
			String v = attributes.get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		public double getDouble(String name) {
			return Double.parseDouble(get(name, "0"));
		}
	}
}
