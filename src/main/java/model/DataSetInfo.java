package model;

/**
 * The data-binding entry of a data set or sub-report of a form: the data-source label from the
 * form and the gateway/db key that the viewer assigns.
 */
public class DataSetInfo implements Cloneable {

	private final String dataSource;
	private String dbInfo;
	private String query = "";
	private java.util.Vector params = new java.util.Vector();
	private String[] columns = new String[0];
	private java.util.Vector rows = new java.util.Vector();

	public DataSetInfo(String dataSource) {
		this.dataSource = dataSource;
	}

	/** The data-source label the form gives this entry. */
	public String getDataSource() {
		return dataSource;
	}

	public String getDbInfo() {
		return dbInfo;
	}

	public void setDbInfo(String dbInfo) {
		this.dbInfo = dbInfo;
	}

	/** The query of the data set, for data fetched from a data source. */
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/** The query's parameters in order: {argument name, type tag}. */
	public java.util.Vector getParams() {
		return params;
	}

	/** The column names of the data set, in the order of its rows' cells. */
	public String[] getColumns() {
		return columns;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}

	/** The loaded rows, each a String[] in column order. */
	public java.util.Vector getRows() {
		return rows;
	}

	public void setRows(java.util.Vector rows) {
		this.rows = rows;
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
