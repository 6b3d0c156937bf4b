package export;

import form.ReportForm;

import page.DocumentPage;

import render.ReportGraphics;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;

/**
 * Writes the pages as one HTML file (export modes 20 and 21: HTML, HTML_NO, HTML_HANDY): the items of each page
 * (FormatExporter.items) become an inline SVG (PageCapture.toSvg) with its texts, shapes and images. HTML breaks the page between report pages
 * when printed; HTML_NO and HTML_HANDY run on without breaks.
 */
public class HtmlExporter extends FormatExporter {

	public HtmlExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		String[] pages = new String[Math.max(0, pageTo - pageFrom + 1)];
		for (int page = pageFrom; page <= pageTo; page++) {
			DocumentPage items = items(page);
			// without page breaks (mode 21) the one page is as tall as what it holds
			double height = reportData.exportMode == 21 ? Math.max(pageHeight, bottom(items) + bottomMargin) : pageHeight;
			pages[page - pageFrom] = page(PageCapture.toSvg(items, pageWidth, height, this::image));
		}
		Files.write(Paths.get(viewer.exportFileName), document(pages, reportData.exportMode == 20).getBytes(StandardCharsets.UTF_8));
	}

	/** The lowest point of the items: text baselines, line ends, the bottoms of boxes, images and paths. */
	private static double bottom(DocumentPage page) {
		double bottom = 0;
		for (DocumentPage.Item item : page.getItems()) {
			bottom = Math.max(bottom, "Line".equals(item.type) ? Math.max(item.getDouble("y1"), item.getDouble("y2"))
					: "Path".equals(item.type) ? ReportGraphics.parsePath(item.get("d", ""), 1, new boolean[1]).getBounds2D().getMaxY()
					: item.getDouble("y") + item.getDouble("h"));
		}
		return bottom;
	}

	/** One page of HTML around the page's SVG. */
	public static String page(String svg) {
		return "<div class=\"page\">\n" + svg + "\n</div>\n";
	}

	/** A whole HTML document of the pages; with pageBreak each page prints on its own sheet. */
	public static String document(String[] pages, boolean pageBreak) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<style>\n"
				+ "body { margin: 0; background: #ffffff; }\n.page { margin: 0 auto; width: fit-content; }\n"
				+ (pageBreak ? ".page { page-break-after: always; }\n" : "") + "</style>\n</head>\n<body>\n");
		for (String page : pages) {
			html.append(page);
		}
		return html.append("</body>\n</html>\n").toString();
	}
}
