package support;

/**
 * A registered font, by name.
 */
public class FontEntry {

	private final String name;

	public FontEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
