package model;

/** A field or variable of a form, with the gateway/db key its value is fetched through. */
public class FieldInfo implements Cloneable {

	private String dbInfo;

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
