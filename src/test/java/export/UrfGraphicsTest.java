/*
 * Drives UrfGraphics as a Graphics2D and compares the XML returned by getPage with an exact
 * string, so the item order and number formats all matter.
 */
package export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The recorder's rules: page points after the transform, clipped and transparent items left out, shapes that aren't boxes as paths, glyph vectors as text. */
class UrfGraphicsTest {

	@Test
	void recordsInPagePointsAndLeavesOutWhatCantBeSeen() {
		UrfGraphics g = new UrfGraphics(new File("unused.urf").getPath(), new HashMap<Object, String>());
		g.setFont(new Font("Dialog", Font.PLAIN, 10));
		g.translate(5, 0);
		g.scale(2, 2);
		// Translating by 5 and then scaling by 2 maps (10, 10) to (25, 20) and font size 10 to 20.
		g.drawString("scaled", 10, 10);
		g.setClip(0, 0, 50, 50);
		// The clip 0..50 is in user space; (100, 100) falls outside it, so no item is recorded.
		g.drawString("clipped", 100, 100);
		g.setClip(null);
		g.setColor(new Color(0, 0, 0, 0));
		// A fully transparent colour records nothing.
		g.fillRect(0, 0, 10, 10);
		g.setColor(Color.RED);
		Graphics2D turned = (Graphics2D) g.create();
		turned.rotate(Math.PI / 2);
		// Rotated, the corner (10, 0) becomes (0, 10), then (5, 20) after the scale and
		// translation, so the box is written as a Path with a stroke width of 2.0.
		turned.fillRect(0, 0, 10, 10);
		turned.dispose();
		// Glyphs drawn through TextLayout come back as Text at (15, 60) with size 16 and italic
		// style 2.
		new TextLayout("Glyph", new Font("Dialog", Font.ITALIC, 8), g.getFontRenderContext()).draw(g, 5, 30);

		assertEquals("<Page no=\"2\">\n"
				+ "<Text x=\"25.0\" y=\"20.0\" font=\"Dialog\" size=\"20\" style=\"0\" color=\"000000\">scaled</Text>\n"
				+ "<Path d=\"M 5.0 0.0 L 5.0 20.0 L -15.0 20.0 L -15.0 0.0 L 5.0 0.0 Z\" color=\"FF0000\" width=\"2.0\" fill=\"true\"/>\n"
				+ "<Text x=\"15.0\" y=\"60.0\" font=\"Dialog\" size=\"16\" style=\"2\" color=\"FF0000\">Glyph</Text>\n"
				+ "</Page>\n", g.getPage(2));
	}
}
