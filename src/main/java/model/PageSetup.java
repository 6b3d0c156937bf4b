package model;

/**
 * The page setup of a report form, in points: paper size (given in portrait), margins, printable
 * area and orientation, plus the form's print settings (report type, master page count, PDF
 * encryption). ExportDriver reads it as PageSetup; forms hold it as its subclass PageSetting,
 * the name UbiViewer uses.
 */
public class PageSetup implements Cloneable {

	private String pageSize = "A4";
	private int paperKind = 9;
	private String orientation = "Portrait";
	private double paperWidth = 595.0;
	private double paperHeight = 842.0;
	private double topMargin = 0.0;
	private double bottomMargin = 0.0;
	private double leftMargin = 0.0;
	private double rightMargin = 0.0;
	// A negative print size means "paper minus margins"; the setters fix it explicitly.
	private double printWidth = -1.0;
	private double printHeight = -1.0;
	private String reportType = "D";
	private int masterPageCount = 0;
	private String encryptPassword = "";
	private int encryptPermission = 0;

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setPaperSize(double paperWidth, double paperHeight) {
		this.paperWidth = paperWidth;
		this.paperHeight = paperHeight;
	}

	public void setMargins(double left, double right, double top, double bottom) {
		this.leftMargin = left;
		this.rightMargin = right;
		this.topMargin = top;
		this.bottomMargin = bottom;
	}

	public int getPaperKind() {
		return paperKind;
	}

	public void setPaperKind(int paperKind) {
		this.paperKind = paperKind;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/** Paper width in portrait. */
	public double getPaperWidth() {
		return paperWidth;
	}

	/** Paper height in portrait. */
	public double getPaperHeight() {
		return paperHeight;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	public double getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(double bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public double getRightMargin() {
		return rightMargin;
	}

	/** The printable width: the paper width in this orientation minus the left and right margins. */
	public double getPrintWidth() {
		if (printWidth >= 0) {
			return printWidth;
		}
		return ("Portrait".equals(orientation) ? paperWidth : paperHeight) - leftMargin - rightMargin;
	}

	public void setPrintWidth(double printWidth) {
		this.printWidth = printWidth;
	}

	/** The printable height: the paper height in this orientation minus the top and bottom margins. */
	public double getPrintHeight() {
		if (printHeight >= 0) {
			return printHeight;
		}
		return ("Portrait".equals(orientation) ? paperHeight : paperWidth) - topMargin - bottomMargin;
	}

	public void setPrintHeight(double printHeight) {
		this.printHeight = printHeight;
	}

	/** The report type, "D" by default. */
	public String getReportType() {
		return reportType;
	}

	public int getMasterPageCount() {
		return masterPageCount;
	}

	/** True when the PDF encryption settings (password and permissions) equal those of other. */
	public boolean isSameEncryption(PageSetup other) {
		return other != null && encryptPermission == other.encryptPermission
				&& encryptPassword.equals(other.encryptPassword);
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
