/*
 * Builds the whole HWPML document as one string in memory and writes it to viewer.exportFileName
 * in a single UTF-8 write. export() gets one item list per page from PageRecorder.record and the
 * page's text lines from PageRecorder.lines. It writes a fixed header in which every paragraph,
 * character shape, font and style has id 0, then one paragraph per line. shape() turns each
 * non-text item into XML and adds any picture's PNG bytes to a shared list. Each picture's 1-based
 * position in that list is its BinItem number, and once all pages are done that number is also its
 * BINITEM and BINDATA id. hu, bgr, corners and xml convert units, colours, corners and text.
 */
package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * The HML exporter (export mode 24, type Hml): writes the pages as an HML
 * (HWPML, the word processor's XML) document, each page's texts as paragraphs in reading order, a
 * page break before each page. The page's lines, boxes and images are drawing objects and pictures
 * in its first paragraph, placed on the paper at their positions in front of the text; the pictures
 * are embedded as PNG in the TAIL. When the viewer's defaultExportType is "hwp" (UbiService's export
 * subtype 15) it writes the HWP file through HwpExporter instead.
 */
public class HmlExporter extends FormatExporter {

	/**
	 * Passes every argument to FormatExporter unchanged; this class keeps no state of its own.
	 */
	public HmlExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		// equalsIgnoreCase on a null defaultExportType gives false, so a viewer without that
		// setting writes HML.
		if ("hwp".equalsIgnoreCase(viewer.defaultExportType)) {
			// Runs HwpExporter with the same range and geometry, then returns so that no HML is
			// written to the same file.
			new HwpExporter(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin,
					rightMargin, topMargin, bottomMargin, scale, exportType).export();
			return;
		}
		// The start is clamped to page 1, so pageFrom 0 with pageTo 3 records pages 1 to 3;
		// pages.get(0) is always the first recorded page.
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		// Font 0, border fill 1, character shape 0, tab definition 0, paragraph shape 0 and style
		// 0 are the only entries, and the body and shape() refer only to these ids.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<HWPML Version=\"2.8\" SubVersion=\"8.0.0.0\" Style2=\"embed\">\n<HEAD SecCnt=\"1\">\n"
				+ "<DOCSETTING><BEGINNUMBER Page=\"1\" Footnote=\"1\" Endnote=\"1\" Picture=\"1\" Table=\"1\" Equation=\"1\"/></DOCSETTING>\n"
				+ "<MAPPINGTABLE>\n<FACENAMELIST>");
		// Each of the seven language slots gets font Id 0, so FONTID 0 in the character shape
		// resolves in every slot.
		for (String lang : new String[] { "Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User" }) {
			b.append("<FONTFACE Lang=\"").append(lang).append("\" Count=\"1\"><FONT Id=\"0\" Type=\"ttf\" Name=\"Dialog\"/></FONTFACE>");
		}
		b.append("</FACENAMELIST>\n<BORDERFILLLIST Count=\"1\"><BORDERFILL Id=\"1\" ThreeD=\"false\" Shadow=\"false\" Slash=\"0\" BackSlash=\"0\" "
				+ "CrookedSlash=\"0\" CounterSlash=\"0\" CounterBackSlash=\"0\" BreakCellSeparateLine=\"0\">"
				+ "<LEFTBORDER Type=\"None\" Width=\"0.1mm\" Color=\"0\"/><RIGHTBORDER Type=\"None\" Width=\"0.1mm\" Color=\"0\"/>"
				+ "<TOPBORDER Type=\"None\" Width=\"0.1mm\" Color=\"0\"/><BOTTOMBORDER Type=\"None\" Width=\"0.1mm\" Color=\"0\"/>"
				+ "<DIAGONAL Type=\"Solid\" Width=\"0.1mm\" Color=\"0\"/></BORDERFILL></BORDERFILLLIST>\n"
				+ "<CHARSHAPELIST Count=\"1\"><CHARSHAPE Id=\"0\" Height=\"1000\" TextColor=\"0\" ShadeColor=\"4294967295\" "
				+ "UseFontSpace=\"false\" UseKerning=\"false\" SymMark=\"0\" BorderFillId=\"1\">"
				+ "<FONTID Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>"
				+ "<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>"
				+ "<CHARSPACING Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>"
				+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>"
				+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>"
				+ "</CHARSHAPE></CHARSHAPELIST>\n<TABDEFLIST Count=\"1\"><TABDEF Id=\"0\" AutoTabLeft=\"false\" AutoTabRight=\"false\"/></TABDEFLIST>\n"
				+ "<PARASHAPELIST Count=\"1\"><PARASHAPE Id=\"0\" Align=\"Left\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" "
				+ "Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" "
				+ "KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\" "
				+ "LineWrap=\"Break\" AutoSpaceEAsianEng=\"true\" AutoSpaceEAsianNum=\"true\">"
				+ "<PARAMARGIN Left=\"0\" Right=\"0\" Indent=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>"
				+ "</PARASHAPE></PARASHAPELIST>\n<STYLELIST Count=\"1\"><STYLE Id=\"0\" Type=\"Para\" Name=\"Normal\" EngName=\"Normal\" "
				+ "ParaShape=\"0\" CharShape=\"0\" NextStyle=\"0\" LangId=\"1042\" LockForm=\"0\"/></STYLELIST>\n"
				+ "</MAPPINGTABLE>\n</HEAD>\n<BODY>\n<SECTION Id=\"0\">\n");
		// True until the first paragraph has been opened; the section definition goes into that
		// paragraph's text and nowhere else.
		boolean secDef = true;
		// Picture bytes in the order shape() met them; index n-1 holds the picture with BinItem
		// and BinData id n.
		List<byte[]> pngs = new ArrayList<byte[]>();
		for (int p = 0; p < pages.size(); p++) {
			// True only while the first line of page p is written; it decides the page break and
			// which paragraph holds the page's shapes.
			boolean first = true;
			List<String> lines = PageRecorder.lines(pages.get(p));
			// A page without text still gets one empty paragraph, so its page break and its shapes
			// have somewhere to go.
			if (lines.isEmpty()) {
				lines = List.of("");
			}
			for (String line : lines) {
				// Only the first paragraph of the second and later pages breaks the page, so the
				// document does not open with a blank page.
				b.append("<P ParaShape=\"0\" Style=\"0\"").append(first && p > 0 ? " PageBreak=\"true\"" : "")
						.append("><TEXT CharShape=\"0\">");
				// The width is the shorter side and the height the longer, with Landscape telling
				// them apart; for example, 842 × 595 points gives Landscape 1, Width 59500 and
				// Height 84200.
				if (secDef) {
					// HWPUNIT is 1/7200 inch: 100 per point
					b.append("<SECDEF><PAGEDEF Landscape=\"").append(pageWidth > pageHeight ? 1 : 0).append("\" Width=\"")
							.append(hu(Math.min(pageWidth, pageHeight))).append("\" Height=\"").append(hu(Math.max(pageWidth, pageHeight)))
							.append("\" GutterType=\"LeftOnly\"><PAGEMARGIN Left=\"").append(hu(leftMargin)).append("\" Right=\"")
							.append(hu(rightMargin)).append("\" Top=\"").append(hu(topMargin)).append("\" Bottom=\"")
							.append(hu(bottomMargin)).append("\" Header=\"0\" Footer=\"0\" Gutter=\"0\"/></PAGEDEF></SECDEF>");
					secDef = false;
				}
				// Every non-text item of the page is anchored in the page's first paragraph; texts
				// reach the document only through lines.
				for (PageRecorder.Item i : pages.get(p)) {
					if (first && !"Text".equals(i.type)) {
						shape(b, i, pngs);
					}
				}
				// The limit -1 keeps trailing empty parts, so "a\t" becomes "a" and "", written as
				// a CHAR, a TAB and an empty CHAR.
				String[] parts = line.split("\t", -1);
				for (int i = 0; i < parts.length; i++) {
					b.append(i > 0 ? "<TAB/>" : "").append("<CHAR>").append(xml(parts[i])).append("</CHAR>");
				}
				b.append("</TEXT></P>\n");
				first = false;
			}
		}
		// Still true only when no page was recorded; one empty paragraph is then written so the
		// section is not empty, and it has no SECDEF.
		if (secDef) {
			b.append("<P ParaShape=\"0\" Style=\"0\"><TEXT CharShape=\"0\"/></P>\n");
		}
		b.append("</SECTION>\n</BODY>\n<TAIL>");
		// The list is built apart from b because its count and entries are known only after every
		// page has been written.
		StringBuilder items = new StringBuilder("<BINDATALIST Count=\"" + pngs.size() + "\">");
		b.append(pngs.isEmpty() ? "" : "<BINDATASTORAGE>");
		// n runs from 1 so that BINITEM n and BINDATA Id n match the BinItem number that shape()
		// gave pngs.get(n - 1).
		for (int n = 1; n <= pngs.size(); n++) {
			items.append("<BINITEM Type=\"Embedding\" BinData=\"").append(n).append("\" Format=\"png\"/>");
			// Size is the raw PNG length and not the length of the Base64 text.
			b.append("<BINDATA Id=\"").append(n).append("\" Size=\"").append(pngs.get(n - 1).length)
					.append("\" Encoding=\"Base64\" Compress=\"false\">").append(Base64.getEncoder().encodeToString(pngs.get(n - 1)))
					.append("</BINDATA>");
		}
		b.append(pngs.isEmpty() ? "" : "</BINDATASTORAGE>").append("</TAIL>\n</HWPML>\n");
		if (!pngs.isEmpty()) {
			// The list goes into MAPPINGTABLE just before FACENAMELIST; indexOf finds the header's
			// tag, because xml() escapes '<' in page text.
			b.insert(b.indexOf("<FACENAMELIST>"), items.append("</BINDATALIST>\n"));
		}
		// FileOutputStream replaces an existing file, and the stream is closed in finally even
		// when the write fails.
		OutputStream out = new FileOutputStream(viewer.exportFileName);
		try {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	/** The Line, Rect or Image item as a drawing object or picture placed on the paper (HWPUNIT, colours BGR). */
	private static void shape(StringBuilder b, PageRecorder.Item i, List<byte[]> pngs) throws IOException {
		// A Line uses its two end points, an Image becomes a PICTURE, and every other type becomes
		// a RECTANGLE built from x, y, w and h.
		boolean line = "Line".equals(i.type), picture = "Image".equals(i.type);
		// A line's box spans its two ends. A line from (100, 50) to (40, 80) gives x 40, y 50, w
		// 6000 and h 3000, then StartX 6000, StartY 0, EndX 0 and EndY 3000.
		double x = line ? Math.min(i.x, i.x2) : i.x, y = line ? Math.min(i.y, i.y2) : i.y;
		long w = hu(line ? Math.abs(i.x2 - i.x) : i.w), h = hu(line ? Math.abs(i.y2 - i.y) : i.h);
		String tag = line ? "LINE" : picture ? "PICTURE" : "RECTANGLE";
		b.append('<').append(tag);
		if (line) {
			b.append(" StartX=\"").append(hu(i.x - x)).append("\" StartY=\"").append(hu(i.y - y)).append("\" EndX=\"")
					.append(hu(i.x2 - x)).append("\" EndY=\"").append(hu(i.y2 - y)).append("\" IsReverseHV=\"false\"");
		} else if (!picture) {
			// Only rectangles carry their four corners on the outer tag; a picture puts them in
			// IMAGERECT.
			b.append(" Ratio=\"0\"").append(corners(w, h));
		}
		// Offsets are measured from the paper's top-left in HWPUNIT, and the shape sits in front
		// of the text and may overlap others. A picture has no DRAWINGOBJECT wrapper.
		b.append("><SHAPEOBJECT NumberingType=\"").append(picture ? "Figure" : "None")
				.append("\" TextWrap=\"InFrontOfText\" TextFlow=\"BothSides\" Lock=\"false\"><SIZE Width=\"").append(w)
				.append("\" Height=\"").append(h).append("\" WidthRelTo=\"Absolute\" HeightRelTo=\"Absolute\" Protect=\"false\"/>")
				.append("<POSITION TreatAsChar=\"false\" AffectLSpacing=\"false\" VertRelTo=\"Paper\" VertAlign=\"Top\" ")
				.append("HorzRelTo=\"Paper\" HorzAlign=\"Left\" VertOffset=\"").append(hu(y)).append("\" HorzOffset=\"").append(hu(x))
				.append("\" FlowWithText=\"false\" AllowOverlap=\"true\" HoldAnchorAndSO=\"false\"/>")
				.append("<OUTSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/></SHAPEOBJECT>")
				.append(picture ? "" : "<DRAWINGOBJECT>").append("<SHAPECOMPONENT HorzFlip=\"false\" VertFlip=\"false\" XPos=\"0\" ")
				.append("YPos=\"0\" GroupLevel=\"0\" OriWidth=\"").append(w).append("\" OriHeight=\"").append(h).append("\" CurWidth=\"")
				.append(w).append("\" CurHeight=\"").append(h).append("\"><ROTATIONINFO Angle=\"0\" CenterX=\"").append(w / 2)
				.append("\" CenterY=\"").append(h / 2).append("\"/><RENDERINGINFO>");
		// All three matrices are the identity, so the shape is drawn at its size without shift,
		// scaling or rotation.
		for (String m : new String[] { "TRANSMATRIX", "SCAMATRIX", "ROTMATRIX" }) {
			b.append('<').append(m).append(" E1=\"1\" E2=\"0\" E3=\"0\" E4=\"0\" E5=\"1\" E6=\"0\"/>");
		}
		// Only unfilled lines and rectangles get an outline, at least 1 HWPUNIT wide so that very
		// thin strokes still show; filled shapes and pictures get width 0 and style None.
		boolean stroke = !picture && !i.fill;
		b.append("</RENDERINGINFO></SHAPECOMPONENT><LINESHAPE Color=\"").append(bgr(i.color)).append("\" Width=\"")
				.append(stroke ? Math.max(1, hu(i.lineWidth)) : 0).append("\" Style=\"").append(stroke ? "Solid" : "None")
				.append("\" EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" HeadSize=\"SmallSmall\" TailSize=\"SmallSmall\" ")
				.append("OutlineStyle=\"Normal\" Alpha=\"0\"/>");
		if (picture) {
			// The PNG is added to pngs before the IMAGE element is written, so BinItem is its
			// 1-based position in the list.
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(i.image, "png", png);
			pngs.add(png.toByteArray());
			b.append("<IMAGERECT").append(corners(w, h)).append("/><IMAGECLIP Left=\"0\" Top=\"0\" Right=\"").append(w)
					.append("\" Bottom=\"").append(h).append("\"/><IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"")
					.append(pngs.size()).append("\"/>");
		} else {
			// A filled shape uses its own colour for both face and hatch, which gives one solid
			// colour.
			b.append(i.fill ? "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + bgr(i.color) + "\" HatchColor=\"" + bgr(i.color)
					+ "\" Alpha=\"0\"/></FILLBRUSH>" : "").append("</DRAWINGOBJECT>");
		}
		b.append("</").append(tag).append('>');
	}

	/** The corners X0,Y0 .. X3,Y3 of a w × h box from its top-left, clockwise. */
	private static String corners(long w, long h) {
		// Corner 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left; a 50 × 20 box gives
		// X1 50, Y2 20 and X3 0.
		return " X0=\"0\" Y0=\"0\" X1=\"" + w + "\" Y1=\"0\" X2=\"" + w + "\" Y2=\"" + h + "\" X3=\"0\" Y3=\"" + h + "\"";
	}

	private static long bgr(Color c) {
		// Red goes in the low byte and blue in the high byte, and alpha is dropped: pure red gives
		// 255 and pure blue gives 16711680.
		return c.getBlue() << 16 | c.getGreen() << 8 | c.getRed();
	}

	private static long hu(double points) {
		// Rounds to whole HWPUNIT at 100 per point, so 72 points, one inch, gives 7200 and 10.006
		// points gives 1001.
		return Math.round(points * 100);
	}

	/**
	 * Escapes <, > and & and drops control characters below 0x20 except tab; quotes stay as they
	 * are, since the result is only used as element text.
	 */
	private static String xml(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '&') {
				b.append("&amp;");
			} else if (c >= 0x20 || c == '\t') {
				b.append(c);
			}
		}
		return b.toString();
	}
}
