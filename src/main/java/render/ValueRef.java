package render;

/** A value or expression reference as written in the form, handed to the value lookups. */
public class ValueRef {

	private final String text;

	public ValueRef(String text) {
		this.text = text == null ? "" : text;
	}

	/** The reference as written. */
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
