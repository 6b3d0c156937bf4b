package export;

import form.ReportForm;

import sheet.RenderContext;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Writes the pages as an RTF document (export mode 22, type Rtf), a page per page: texts and
 * images stand in frames placed on the page, boxes and lines are drawing shapes behind the text.
 */
public class RtfExporter extends FormatExporter {

	/**
	 * Tables filled during export; a text's \f number is its position here.
	 */
	private final List<String> fonts = new ArrayList<String>();
	/**
	 * A colour at position k is written as \cf k+1, because the colour table starts with an empty
	 * entry.
	 */
	private final List<Color> colors = new ArrayList<Color>();

	public RtfExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		StringBuilder body = new StringBuilder();
		for (int p = 0; p < pages.size(); p++) {
			StringBuilder frames = new StringBuilder();
			body.append("\\pard\\plain ");
			// z gives each shape of the page its own stacking order, from 0.
			int z = 0;
			for (PageRecorder.Item i : pages.get(p)) {
				if ("Line".equals(i.type) || "Rect".equals(i.type)) {
					body.append(shape(i, z++));
				} else if ("Text".equals(i.type)) {
					// A height of 0 leaves the frame's height to its text; \fs counts half points,
					// so size 10 gives \fs20.
					frames.append(frame(i.x, i.y, i.w * 1.2 + 4, 0)).append("\\f").append(index(fonts, i.font.getFamily()))
							.append("\\fs").append(Math.round(i.font.getSize2D() * 2))
							.append(i.font.isBold() ? "\\b" : "").append(i.font.isItalic() ? "\\i" : "")
							.append("\\cf").append(index(colors, i.color) + 1).append(' ').append(escape(i.text)).append("\\par}\n");
				} else if ("Image".equals(i.type)) {
					// The picture's goal size is in twips, and its data follows as hex.
					frames.append(frame(i.x, i.y, i.w, i.h)).append("{\\pict\\pngblip\\picwgoal").append(tw(i.w))
							.append("\\pichgoal").append(tw(i.h)).append('\n');
					for (byte b : RenderContext.png(i.image)) {
						// Masking turns the signed byte into 0..255; e.g. -1 is written as "ff".
						frames.append(String.format("%02x", b & 0xFF));
					}
					frames.append("}\\par}\n");
				}
			}
			body.append("\\par\n").append(frames);
			// A page break is written only between pages, so the last page has none.
			if (p < pages.size() - 1) {
				body.append("\\pard\\plain\\page\n");
			}
		}
		StringBuilder doc = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl");
		for (int i = 0; i < fonts.size(); i++) {
			doc.append("{\\f").append(i).append(' ').append(escape(fonts.get(i))).append(";}");
		}
		// The leading ';' is the empty first colour entry that the +1 above skips.
		doc.append("}\n{\\colortbl;");
		for (Color c : colors) {
			doc.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen()).append("\\blue").append(c.getBlue()).append(';');
		}
		// Landscape is flagged only when the page is wider than tall.
		doc.append("}\n\\paperw").append(tw(pageWidth)).append("\\paperh").append(tw(pageHeight)).append("\\margl")
				.append(tw(leftMargin)).append("\\margr").append(tw(rightMargin)).append("\\margt").append(tw(topMargin))
				.append("\\margb").append(tw(bottomMargin)).append(pageWidth > pageHeight ? "\\landscape" : "").append('\n')
				.append(body).append("}\n");
		OutputStream out = new FileOutputStream(viewer.exportFileName);
		try {
			out.write(doc.toString().getBytes(StandardCharsets.US_ASCII));
		} finally {
			out.close();
		}
	}

	/** A paragraph frame at x, y from the page's corner, w wide and (when h > 0) exactly h high. */
	private static String frame(double x, double y, double w, double h) {
		// Positions are measured from the page edges; the '-' before \absh makes the height exact,
		// e.g. h=36 gives \absh-720.
		return "{\\pard\\plain\\pvpg\\phpg\\posx" + tw(x) + "\\posy" + tw(y) + "\\absw" + tw(w)
				+ (h > 0 ? "\\absh-" + tw(h) : "") + "\\sl0\\sa0\\sb0 ";
	}

	/** A line (shape type 20) or rectangle (1) placed on the page behind the text. */
	private String shape(PageRecorder.Item i, int z) {
		boolean line = "Line".equals(i.type);
		double x1 = i.x, y1 = i.y, x2 = line ? i.x2 : i.x + i.w, y2 = line ? i.y2 : i.y + i.h;
		Color c = i.color == null ? Color.black : i.color;
		// Shape colours are stored blue-green-red, so red (255,0,0) gives 255 and blue gives
		// 16711680.
		int bgr = c.getRed() | c.getGreen() << 8 | c.getBlue() << 16;
		// Corners are min/max so the box is well ordered; line width is in EMUs at 12700 per
		// point.
		StringBuilder s = new StringBuilder("{\\shp{\\*\\shpinst\\shpleft").append(tw(Math.min(x1, x2))).append("\\shptop")
				.append(tw(Math.min(y1, y2))).append("\\shpright").append(tw(Math.max(x1, x2))).append("\\shpbottom")
				.append(tw(Math.max(y1, y2))).append("\\shpfhdr0\\shpbxpage\\shpbypage\\shpwr3\\shpfblwtxt1\\shpz").append(z)
				.append(sp("shapeType", line ? 20 : 1)).append(sp("lineColor", bgr))
				.append(sp("lineWidth", (int) Math.round(Math.max(i.lineWidth, 0.25) * 12700)));
		if (line) {
			s.append(sp("fFlipH", x2 < x1 ? 1 : 0)).append(sp("fFlipV", y2 < y1 ? 1 : 0));
		} else {
			// A filled rectangle gets no outline, and an unfilled one keeps its outline.
			s.append(sp("fFilled", i.fill ? 1 : 0)).append(sp("fillColor", bgr)).append(sp("fLine", i.fill ? 0 : 1));
		}
		return s.append("}}").toString();
	}

	private static String sp(String name, int value) {
		return "{\\sp{\\sn " + name + "}{\\sv " + value + "}}";
	}

	/**
	 * Equal values share one entry, so a font family or colour used often is listed once.
	 */
	private static <T> int index(List<T> list, T value) {
		if (!list.contains(value)) {
			list.add(value);
		}
		return list.indexOf(value);
	}

	private static int tw(double points) {
		// 20 twips per point, e.g. 10.5 points gives 210.
		return (int) Math.round(points * 20);
	}

	/** RTF text: the control characters escaped, tabs as \tab, the rest of Unicode as \\uN?. */
	static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '{' || c == '}') {
				b.append('\\').append(c);
			} else if (c == '\t') {
				b.append("\\tab ");
			} else if (c < 0x20) {
				b.append(' ');
			} else if (c < 0x80) {
				b.append(c);
			} else {
				b.append("\\u").append((int) (short) c).append('?');
			}
		}
		return b.toString();
	}
}
