package model;

/**
 * The data-binding entry of a data set or sub-report of a form (despite the name, no licence
 * check): the data-source label from the form and the gateway/db key that the viewer assigns.
 */
public class LicenseState implements Cloneable {

	private final String dataSource;
	private String dbInfo;

	public LicenseState(String dataSource) {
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

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
