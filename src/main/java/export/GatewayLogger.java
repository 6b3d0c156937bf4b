package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JFrame;

/**
 * The HML exporter despite its name (export mode 24, type Hml): writes the pages as an HML
 * (HWPML, the word processor's XML) document, each page's texts as paragraphs in reading order, a
 * page break before each page. When the viewer's defaultExportType is "hwp" (UbiService's export
 * subtype 15) it writes the HWP file through HwpExporter instead.
 */
public class GatewayLogger extends FormatExporter {

	public GatewayLogger(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		if ("hwp".equalsIgnoreCase(viewer.defaultExportType)) {
			new HwpExporter(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin,
					rightMargin, topMargin, bottomMargin, scale, exportType).export();
			return;
		}
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<HWPML Version=\"2.8\" SubVersion=\"8.0.0.0\" Style2=\"embed\">\n<HEAD SecCnt=\"1\">\n"
				+ "<DOCSETTING><BEGINNUMBER Page=\"1\" Footnote=\"1\" Endnote=\"1\" Picture=\"1\" Table=\"1\" Equation=\"1\"/></DOCSETTING>\n"
				+ "<MAPPINGTABLE>\n<FACENAMELIST>");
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
		boolean secDef = true;
		for (int p = 0; p < pages.size(); p++) {
			boolean first = true;
			for (String line : PageRecorder.lines(pages.get(p))) {
				b.append("<P ParaShape=\"0\" Style=\"0\"").append(first && p > 0 ? " PageBreak=\"true\"" : "")
						.append("><TEXT CharShape=\"0\">");
				if (secDef) {
					// HWPUNIT is 1/7200 inch: 100 per point
					b.append("<SECDEF><PAGEDEF Landscape=\"").append(pageWidth > pageHeight ? 1 : 0).append("\" Width=\"")
							.append(hu(Math.min(pageWidth, pageHeight))).append("\" Height=\"").append(hu(Math.max(pageWidth, pageHeight)))
							.append("\" GutterType=\"LeftOnly\"><PAGEMARGIN Left=\"").append(hu(leftMargin)).append("\" Right=\"")
							.append(hu(rightMargin)).append("\" Top=\"").append(hu(topMargin)).append("\" Bottom=\"")
							.append(hu(bottomMargin)).append("\" Header=\"0\" Footer=\"0\" Gutter=\"0\"/></PAGEDEF></SECDEF>");
					secDef = false;
				}
				String[] parts = line.split("\t", -1);
				for (int i = 0; i < parts.length; i++) {
					b.append(i > 0 ? "<TAB/>" : "").append("<CHAR>").append(xml(parts[i])).append("</CHAR>");
				}
				b.append("</TEXT></P>\n");
				first = false;
			}
		}
		if (secDef) {
			b.append("<P ParaShape=\"0\" Style=\"0\"><TEXT CharShape=\"0\"/></P>\n");
		}
		b.append("</SECTION>\n</BODY>\n<TAIL/>\n</HWPML>\n");
		OutputStream out = new FileOutputStream(viewer.exportFileName);
		try {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static long hu(double points) {
		return Math.round(points * 100);
	}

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
