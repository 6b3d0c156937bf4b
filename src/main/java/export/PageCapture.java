/*
 * Turns a recorded page's items into plain text or an SVG string. toText keeps only the Text
 * items, sorts them by y and then x, and gathers into one line those whose y lies near the first
 * of the row. Each line is written tab separated or padded into fixed-width columns. toSvg walks
 * the items in page order: Text becomes a text element, Line, Rect and Path become a path element
 * built from an AWT Shape's segments, and Image becomes a PNG data URI scaled into its box. num
 * and escape format numbers and XML-escape content for the SVG.
 */
package export;

import page.DocumentPage;

import render.ReportGraphics;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Reads a recorded page, the URF items of FormatExporter.items or of a loaded document's page, for
 * the text and HTML exporters: its texts as lines of text, or the page as SVG.
 */
public final class PageCapture {

	/** The picture an Image item names by its src; null when there is none. */
	public interface Images {
		/**
		 * Any IOException thrown here is passed on by toSvg unchanged.
		 */
		BufferedImage get(String src) throws IOException;
	}

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private PageCapture() {
	}

	/** The texts as lines, top to bottom; with tabs the texts of a line are tab separated, else placed in columns of charWidth points. */
	public static String toText(DocumentPage page, boolean tabs, double charWidth) {
		List<DocumentPage.Item> texts = new ArrayList<DocumentPage.Item>();
		for (DocumentPage.Item item : page.getItems()) {
			if ("Text".equals(item.type)) {
				texts.add(item);
			}
		}
		// Sorting by y groups the texts of a line together, and x puts each line's first row
		// member leftmost before rows are cut.
		texts.sort(Comparator.comparingDouble((DocumentPage.Item i) -> i.getDouble("y")).thenComparingDouble(i -> i.getDouble("x")));
		StringBuilder out = new StringBuilder();
		StringBuilder line = new StringBuilder();
		double lineY = 0;
		List<DocumentPage.Item> row = new ArrayList<DocumentPage.Item>();
		// The loop runs one step past the last text, with t null, so the final row is flushed too.
		for (int i = 0; i <= texts.size(); i++) {
			DocumentPage.Item t = i < texts.size() ? texts.get(i) : null;
			// A row ends when the next text's y lies more than half the font size of the row's
			// first text below that text's y; e.g. first y=100, size 10: y=104 joins, y=106 starts
			// a new line.
			if (!row.isEmpty() && (t == null || t.getDouble("y") - lineY > row.get(0).getDouble("size") / 2)) {
				row.sort(Comparator.comparingDouble((DocumentPage.Item r) -> r.getDouble("x")));
				line.setLength(0);
				for (DocumentPage.Item r : row) {
					if (tabs) {
						line.append(line.length() > 0 ? "\t" : "").append(r.text);
					} else {
						// The target column comes from x; e.g. x=60, charWidth 6 gives column 10,
						// so the text starts at index 10 or, if the line is already longer, after
						// one space.
						int col = (int) Math.round(r.getDouble("x") / charWidth);
						line.append(line.length() > 0 ? " " : "");
						while (line.length() < col) {
							line.append(' ');
						}
						line.append(r.text);
					}
				}
				out.append(line).append('\n');
				row.clear();
			}
			if (t != null) {
				if (row.isEmpty()) {
					lineY = t.getDouble("y");
				}
				row.add(t);
			}
		}
		return out.toString();
	}

	/** The page as an SVG element of width x height points; images are left out when images is null. */
	public static String toSvg(DocumentPage page, double width, double height, Images images) throws IOException {
		StringBuilder svg = new StringBuilder();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(num(width)).append("pt\" height=\"")
				.append(num(height)).append("pt\" viewBox=\"0 0 ").append(num(width)).append(' ').append(num(height)).append("\">\n");
		for (DocumentPage.Item item : page.getItems()) {
			// The colour attribute is lowercased hex behind '#', black when absent.
			String color = "#" + item.get("color", "000000").toLowerCase();
			boolean fill = "true".equals(item.get("fill", "false"));
			Shape shape = null;
			if ("Text".equals(item.type)) {
				// The style bits are AWT Font flags, tested below for BOLD and ITALIC.
				int style = Integer.parseInt(item.get("style", "0"));
				svg.append("<text x=\"").append(num(item.getDouble("x"))).append("\" y=\"").append(num(item.getDouble("y")))
						.append("\" font-family=\"").append(escape(new Font(item.get("font", "Dialog"), style, 1).getFamily()))
						.append("\" font-size=\"").append(num(Double.parseDouble(item.get("size", "10"))))
						.append((style & Font.BOLD) != 0 ? "\" font-weight=\"bold" : "").append((style & Font.ITALIC) != 0 ? "\" font-style=\"italic" : "")
						.append("\" fill=\"").append(color).append("\" xml:space=\"preserve\">").append(escape(item.text)).append("</text>\n");
			} else if ("Line".equals(item.type)) {
				shape = new Line2D.Double(item.getDouble("x1"), item.getDouble("y1"), item.getDouble("x2"), item.getDouble("y2"));
			} else if ("Rect".equals(item.type)) {
				shape = new Rectangle2D.Double(item.getDouble("x"), item.getDouble("y"), item.getDouble("w"), item.getDouble("h"));
			} else if ("Path".equals(item.type)) {
				shape = ReportGraphics.parsePath(item.get("d", ""), 1, new boolean[1]);
			} else if ("Image".equals(item.type) && images != null) {
				BufferedImage image = images.get(item.get("src", ""));
				if (image != null) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(image, "png", png);
					// The image keeps its pixel size and the matrix scales it into the item's box;
					// e.g. 200 px wide and w=100 gives a scale of 0.5, then it is translated to x,
					// y.
					svg.append("<image width=\"").append(image.getWidth()).append("\" height=\"").append(image.getHeight())
							.append("\" transform=\"matrix(").append(num(item.getDouble("w") / image.getWidth())).append(" 0 0 ")
							.append(num(item.getDouble("h") / image.getHeight())).append(' ').append(num(item.getDouble("x"))).append(' ')
							.append(num(item.getDouble("y"))).append(")\" href=\"data:image/png;base64,")
							.append(Base64.getEncoder().encodeToString(png.toByteArray())).append("\"/>\n");
				}
			}
			// A filled shape gets only a fill, while an outline gets no fill and a stroke of the
			// item's width, 1 when unset.
			if (shape != null) {
				svg.append("<path d=\"").append(path(shape)).append(fill ? "\" fill=\"" + color
						: "\" fill=\"none\" stroke=\"" + color + "\" stroke-width=\"" + num(Double.parseDouble(item.get("width", "1")))).append("\"/>\n");
			}
		}
		return svg.append("</svg>").toString();
	}

	private static String path(Shape shape) {
		StringBuilder d = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			// n is the number of coordinate pairs the segment type carries: 3 for cubic, 2 for
			// quadratic, 0 for close, 1 for move and line.
			int n = type == PathIterator.SEG_CUBICTO ? 3 : type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CLOSE ? 0 : 1;
			// The PathIterator constants 0 to 4 index the matching SVG command letters.
			d.append("MLQCZ".charAt(type));
			for (int i = 0; i < n * 2; i++) {
				d.append(i == 0 ? "" : " ").append(num(c[i]));
			}
		}
		return d.toString();
	}

	private static String num(double v) {
		// Whole values print without decimals, e.g. 12.0 as "12", and others with two, e.g.
		// 3.14159 as "3.14"; ROOT keeps '.' as the separator in any default locale.
		return v == Math.rint(v) ? Long.toString((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	static String escape(String s) {
		// '&' is replaced first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
