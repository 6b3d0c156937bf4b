package model;

/**
 * A script of a report form (such as "sqlPre" or "sqlPost"): its source text. Forms hold it as its
 * subclass ScriptInfo, the name UbiViewer uses, so both casts hold.
 */
public class Script {

	private final String source;

	public Script(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
