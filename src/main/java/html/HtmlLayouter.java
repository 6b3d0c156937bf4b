package html;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * Lays out the HTML value of an item in its box with Swing's HTML views. The result is [Vector holding the laid-out
 * javax.swing.text.View, Vector holding its height in points as an Integer, java.awt.Color body background or null].
 */
public class HtmlLayouter {
	private static final Pattern BACKGROUND = Pattern.compile("<body[^>]*bgcolor\\s*=\\s*[\"']?#?([0-9a-fA-F]{6})", Pattern.CASE_INSENSITIVE);

	public Vector layout(Graphics2D g, String html, double x, int y, int width, int height, int borderTop,
			int borderBottom, int borderLeft, int borderRight, int marginTop, int marginBottom, int marginLeft,
			int marginRight, String fontFamily, int fontStyle, int fontSize, double zoom) {
		JLabel label = new JLabel();
		label.setFont(new Font(fontFamily == null ? "Dialog" : fontFamily, fontStyle, fontSize));
		label.setForeground(Color.black);
		String text = html == null ? "" : html.trim();
		View view = BasicHTML.createHTMLView(label, text.regionMatches(true, 0, "<html", 0, 5) ? text : "<html>" + text + "</html>");
		view.setSize(Math.max(1, width - marginLeft - marginRight - borderLeft - borderRight), 0);
		Vector result = new Vector();
		Vector lines = new Vector();
		lines.add(view);
		Vector table = new Vector();
		table.add(Integer.valueOf((int) Math.ceil(view.getPreferredSpan(View.Y_AXIS))));
		Matcher m = BACKGROUND.matcher(text);
		result.add(lines);
		result.add(table);
		result.add(m.find() ? new Color(Integer.parseInt(m.group(1), 16)) : null);
		return result;
	}
}
