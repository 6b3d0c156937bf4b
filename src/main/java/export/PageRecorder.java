package export;

import page.DocumentPage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The recorded pages as the exporters that need texts and positions (sheets, RTF, HWP, HML, PPTX,
 * DOCX) read them: the Text, Line, Rect and Image items of FormatExporter.items with their boxes in
 * points, fonts, colours and pictures; other shapes are left out.
 */
public class PageRecorder {

	/** One recorded item: type Text, Line, Rect or Image, in points. */
	public static class Item {
		public final String type;
		/** Box (Text: top-left of the line box; Line: start point). */
		public double x, y, w, h;
		/** Line end point; Text baseline. */
		public double x2, y2, baseline;
		public Color color;
		public boolean fill;
		public double lineWidth;
		public Font font;
		public String text;
		public BufferedImage image;

		Item(String type) {
			this.type = type;
		}
	}

	private PageRecorder() {
	}

	/** The items of pages from..to of the exporter (see FormatExporter.items). */
	public static List<List<Item>> record(FormatExporter exporter, int from, int to) throws IOException {
		Graphics2D metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		List<List<Item>> pages = new ArrayList<List<Item>>();
		for (int p = from; p <= to; p++) {
			List<Item> items = new ArrayList<Item>();
			for (DocumentPage.Item u : exporter.items(p).getItems()) {
				Item i = new Item(u.type);
				i.color = new Color(Integer.parseInt(u.get("color", "000000"), 16));
				i.lineWidth = Double.parseDouble(u.get("width", "1"));
				i.fill = "true".equals(u.get("fill", "false"));
				if ("Text".equals(u.type)) {
					i.font = new Font(u.get("font", "Dialog"), Integer.parseInt(u.get("style", "0")), 1)
							.deriveFont((float) Double.parseDouble(u.get("size", "10")));
					FontMetrics fm = metrics.getFontMetrics(i.font);
					i.text = u.text;
					i.x = u.getDouble("x");
					i.baseline = u.getDouble("y");
					i.y = i.baseline - fm.getAscent();
					i.w = fm.stringWidth(i.text);
					i.h = fm.getAscent() + fm.getDescent();
				} else if ("Line".equals(u.type)) {
					i.x = u.getDouble("x1");
					i.y = u.getDouble("y1");
					i.x2 = u.getDouble("x2");
					i.y2 = u.getDouble("y2");
				} else if ("Rect".equals(u.type) || "Image".equals(u.type) && (i.image = exporter.image(u.get("src", ""))) != null) {
					i.x = u.getDouble("x");
					i.y = u.getDouble("y");
					i.w = u.getDouble("w");
					i.h = u.getDouble("h");
				} else {
					continue; // paths, and images without a picture
				}
				items.add(i);
			}
			pages.add(items);
		}
		metrics.dispose();
		return pages;
	}

	/** The page's texts as lines in reading order: texts on one baseline, left to right, joined by tabs. */
	public static List<String> lines(List<Item> page) {
		List<Item> texts = new ArrayList<Item>();
		for (Item i : page) {
			if ("Text".equals(i.type)) {
				texts.add(i);
			}
		}
		Collections.sort(texts, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				int c = Long.compare(Math.round(a.baseline), Math.round(b.baseline));
				return c != 0 ? c : Double.compare(a.x, b.x);
			}
		});
		List<String> lines = new ArrayList<String>();
		long last = Long.MIN_VALUE;
		for (Item i : texts) {
			if (Math.round(i.baseline) == last) {
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "\t" + i.text);
			} else {
				lines.add(i.text);
			}
			last = Math.round(i.baseline);
		}
		return lines;
	}
}
