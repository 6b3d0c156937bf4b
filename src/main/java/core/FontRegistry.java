package core;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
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

	/** Folders whose font files are registered. */
	private static final Set<String> registered = new HashSet<String>();

	/**
	 * Makes the TrueType and OpenType fonts (.ttf, .otf, .ttc) of the folder usable by their family names, which join
	 * fontNames; each folder is read once, and a missing folder or a file that is no font is passed over.
	 */
	public static synchronized void registerFonts(String dir) {
		File[] files = dir == null || !registered.add(dir) ? null : new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (!name.endsWith(".ttf") && !name.endsWith(".otf") && !name.endsWith(".ttc")) {
				continue;
			}
			try {
				for (Font font : Font.createFonts(files[i])) {
					GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
					if (!fontNames.contains(font.getFamily().toUpperCase())) {
						fontNames.addElement(font.getFamily().toUpperCase());
					}
				}
			} catch (Exception e) {
				// not a font file
			}
		}
	}
}
