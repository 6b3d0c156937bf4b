package core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine's shared font state: the registered fonts by name (FontEntry), the known font names,
 * and the folder of extra font files.
 */
public class FontRegistry {

	/** Font name to support.FontEntry; filled once by UbiViewer.initialize(). */
	public static Hashtable fonts = null;

	/** Upper-case names of the fonts the engine knows. */
	public static Vector fontNames = new Vector();

	/** Folder of extra font files; empty when none is set. */
	public static String fontPath = "";
}
