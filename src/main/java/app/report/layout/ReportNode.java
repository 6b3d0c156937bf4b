package app.report.layout;

/**
 * A node placed in a band of the form layout (a crosstab, an MDC container or another item):
 * its type and its bounds relative to the band. Width and height can be changed, so exports can
 * stretch a node to the sheet.
 */
public class ReportNode implements Cloneable {

	private final String type;
	private final int x;
	private final int y;
	private int width;
	private int height;

	public ReportNode(String type, int x, int y, int width, int height) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The node type, such as "CROSSTAB" or "MDC". */
	public String getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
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
