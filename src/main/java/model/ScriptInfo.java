package model;

/** A form script under the name UbiViewer uses; the behaviour is in Script. */
public class ScriptInfo extends Script {

	public ScriptInfo(String source) {
		super(source);
	}
}
