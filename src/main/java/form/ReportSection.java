package form;

import java.util.Vector;

/**
 * A section of the form layout: its title, its sub-sections and the index of the part being
 * drawn (1 = the main section, n >= 2 = sub-section n - 2).
 */
public class ReportSection implements Cloneable {

	private final String title;
	private final Vector subSections = new Vector();
	private int sectionIndex = 1;

	public ReportSection(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public ReportSubSection getSubSection(int index) {
		return (ReportSubSection) subSections.elementAt(index);
	}

	public void addSubSection(ReportSubSection subSection) {
		subSections.addElement(subSection);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
