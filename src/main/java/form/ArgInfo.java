package form;

import java.util.Vector;

/**
 * The arguments a form declares: their names and, position by position, their current values.
 * getValues returns the live vector, which the viewer refills on each load.
 */
public class ArgInfo implements Cloneable {

	private Vector names = new Vector();
	private Vector values = new Vector();

	public Vector getNames() {
		return names;
	}

	public Vector getValues() {
		return values;
	}

	@Override
	public Object clone() {
		try {
			ArgInfo copy = (ArgInfo) super.clone();
			copy.names = (Vector) names.clone();
			copy.values = (Vector) values.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
