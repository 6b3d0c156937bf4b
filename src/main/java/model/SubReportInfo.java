package model;

/**
 * A sub-report of a form: its data-binding entry plus its type ("Servlet" for servlet
 * sub-reports) and the raw argument string the viewer hands it.
 */
public class SubReportInfo extends DataSetInfo {

	private final String type;
	private String args;

	public SubReportInfo(String dataSource, String type) {
		super(dataSource);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}
}
