package form;

/** A sub-section of a layout section; its name titles the pages it starts. */
public class ReportSubSection {

	private final String name;

	public ReportSubSection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
