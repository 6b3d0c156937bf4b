/*
 * Tests UbiViewer's exports of a three-page URF written once before all tests: text, data, HTML
 * and PDF output, page ranges, the ExportEnd hand-off, and PDF encryption and merging. It also
 * covers ExportDriver's page-span arithmetic and the printable area it takes from URF margins. The
 * last test shows a TextExporter waiting on the PageSyncer until a missing page is added and
 * marked ready. The exported files share one static temp folder, so file names differ between
 * tests.
 */
package com.quadebex.viewer.report.preview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.common.util.ExportEndImpl;
import com.quadebex.service.UrfFixture;
import com.quadebex.viewer.report.export.urf.UbiDocument;

import export.ExportDriver;
import export.TextExporter;
import support.PageSyncer;

/** UbiViewer's exports of a URF made beforehand (three pages), the PDF tools, and the page rules they rest on. */
class UbiViewerExportTest {
	@TempDir
	static File dir;
	static String urf;

	@BeforeAll
	static void fixture() throws Exception {
		// Plain layout, so list.xml is one Doc and list.xmlinfo holds three end offsets.
		UrfFixture.write(new File(dir, "list"), UrfFixture.pages(3), false);
		urf = new File(dir, "list.xml").getPath();
	}

	/** Exports the URF as the service does (TYPE6 on the .xml); returns the viewer. */
	static UbiViewer export(String format, String file, int from, int to) {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.setJrfFileName(urf);
		// TYPE6 on the .xml path is the export run; the page range 0 to 0 passed by most callers
		// exports every page.
		viewer.exectype = "TYPE6";
		viewer.setExportParams(format, new File(dir, file).getPath());
		viewer.setExportPages(from, to);
		viewer.loadReport();
		return viewer;
	}

	static String read(String file) throws Exception {
		return Files.readString(new File(dir, file).toPath());
	}

	static String pdfText(PdfReader pdf) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
			// A '|' after each page lets assertions see page boundaries as well as text.
			sb.append(new PdfTextExtractor(pdf).getTextFromPage(i)).append('|');
		}
		return sb.toString();
	}

	/** Records the ExportEnd hand-off (plugged in by class name). */
	public static class RecordingEnd implements ExportEndImpl {
		/**
		 * Static because the viewer makes its own instance from the class name, so the test can
		 * only read what that instance stored here.
		 */
		static String type;
		static String[] files;

		public boolean exportEnd(String type, String reserved, String[] files, Hashtable args) {
			RecordingEnd.type = type;
			RecordingEnd.files = files;
			return true;
		}
	}

	@Test
	void textDataAndHtmlExportsWriteTheirFilesAndAnUnknownTypeIsAnError() throws Exception {
		// An empty last error means the export succeeded.
		assertEquals("", export("Text", "list.txt", 0, 0).getLastError());
		// Text output indents each line by three spaces and puts a form feed between pages; the
		// line separators are normalised first.
		assertEquals("   page 1\n\f   page 2\n\f   page 3\n", read("list.txt").replace(System.lineSeparator(), "\n"));
		export("TEXT_DATA", "data.txt", 0, 0);
		// TEXT_DATA keeps only the text values, one per line.
		assertEquals("page 1\npage 2\npage 3", read("data.txt").trim().replace(System.lineSeparator(), "\n"));
		export("TEXT_NO", "no.txt", 0, 0);
		// TEXT_NO is the Text layout without the form feeds.
		assertEquals("   page 1\n   page 2\n   page 3\n", read("no.txt").replace(System.lineSeparator(), "\n"));
		export("HTML", "list.html", 0, 0);
		String html = read("list.html");
		// Splitting on "<svg " gives one part more than there are matches, so three means one SVG
		// per page.
		assertEquals(3, html.split("<svg ").length - 1);
		// The fixture's line from (20.0, 50.0) to (575.0, 50.0) is expected as a path with
		// whole-number coordinates.
		assertTrue(html.contains(">page 3</text>") && html.contains("<path d=\"M20 50L575 50\""), html);

		UbiViewer viewer = export("NOSUCHTYPE", "x.out", 0, 0);
		// An unknown format fails with an ER08 code and leaves no output file behind.
		assertTrue(viewer.getLastError().startsWith("ER08"));
		assertFalse(new File(dir, "x.out").exists());
	}

	@Test
	void exportsOfAFormWithoutPageBreaksHoldEveryRow() throws Exception {
		// Eighty rows of the form "item i", then a tab marker and i, joined by row markers, with
		// none after the last row, fed to list.jrf as data set ds1.
		StringBuilder rows = new StringBuilder("ds1#");
		for (int i = 1; i <= 80; i++) {
			rows.append("item ").append(i).append("^t").append(i).append(i < 80 ? "^n" : "");
		}
		for (String[] export : new String[][] { { "EXCEL_DATA", "data.tsv" }, { "HTML_NO", "no.html" } }) {
			UbiViewer viewer = new UbiViewer(false, false);
			viewer.jrfFileDir = new File("samples/service/jrf").getAbsolutePath() + "/";
			viewer.jrfFileName = "list.jrf";
			viewer.isLocalFile = true;
			viewer.isLocalData = true;
			viewer.dataSource = rows.toString();
			viewer.exectype = "TYPE6";
			viewer.setExportParams(export[0], new File(dir, export[1]).getPath());
			assertTrue(viewer.loadReport(), viewer.getLastError());
		}
		String[] lines = read("data.tsv").split(System.lineSeparator());
		for (int i = 1; i <= 80; i++) {
			// lines[0] comes before the rows, so row i is at index i; the third column is expected
			// to be 2*i+1, so row 3 reads "item 3\t3\t7".
			assertEquals("item " + i + "\t" + i + "\t" + (2 * i + 1), lines[i], "row " + i + " in order");
		}
		String html = read("no.html");
		java.util.regex.Matcher svg = java.util.regex.Pattern.compile("viewBox=\"0 0 595 ([0-9.]+)\"").matcher(html);
		java.util.regex.Matcher text = java.util.regex.Pattern.compile("<text x=\"[0-9.]+\" y=\"([0-9.]+)\"").matcher(html);
		// HTML_NO is expected to give exactly one SVG whose viewBox height is read from the first
		// match.
		assertTrue(svg.find() && html.split("<svg ").length == 2, "one page");
		double height = Double.parseDouble(svg.group(1));
		while (text.find()) {
			// Every text baseline must lie above the page's height, so that one page is tall
			// enough for all 80 rows.
			assertTrue(Double.parseDouble(text.group(1)) < height, text.group() + " within " + height);
		}
	}

	@Test
	void pdfExportHonoursThePageRangeAndHandsTheFileToExportEnd() throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.setJrfFileName(urf);
		viewer.exectype = "TYPE6";
		viewer.setFileDrmClassName(RecordingEnd.class.getName());
		viewer.setExportParams("PDF", new File(dir, "range.pdf").getPath());
		viewer.setExportPages(2, 3);
		assertTrue(viewer.loadReport());
		// The range 2 to 3 leaves page 1 out of the PDF.
		assertEquals("page 2|page 3|", pdfText(new PdfReader(new File(dir, "range.pdf").getPath())));
		assertEquals("PDF", RecordingEnd.type);
		// ExportEnd receives the format name and an array holding just the written PDF's path.
		assertArrayEquals(new String[] { new File(dir, "range.pdf").getPath() }, RecordingEnd.files);

		// With an end of 0 the export is expected to hold all three pages, even though it starts
		// at 2.
		export("PDF", "all.pdf", 2, 0);
		assertEquals(3, new PdfReader(new File(dir, "all.pdf").getPath()).getNumberOfPages());
	}

	@Test
	void exportPdfEncryptsWithThePermissionsAndPdfMergeJoinsAllPages() throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.pdfAllowCopy = false;
		viewer.pdfAllowModify = false;
		String locked = new File(dir, "locked.pdf").getPath();
		assertTrue(viewer.exportPdf(urf, locked));
		PdfReader pdf = new PdfReader(locked);
		assertTrue(pdf.isEncrypted());
		// Masking to the three bits shows that printing stays allowed while copying and modifying
		// were turned off.
		assertEquals(PdfWriter.ALLOW_PRINTING, pdf.getPermissions() & (PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_MODIFY_CONTENTS));
		// A source file that does not exist makes exportPdf return false with an ER08 error.
		assertFalse(viewer.exportPdf(new File(dir, "none.xml").getPath(), new File(dir, "none.pdf").getPath()));
		assertTrue(viewer.getLastError().startsWith("ER08"));

		export("PDF", "two.pdf", 2, 3);
		String merged = new File(dir, "merged.pdf").getPath();
		assertTrue(viewer.pdfMerge(merged, new String[] { locked, new File(dir, "two.pdf").getPath() }));
		// The merged file keeps the argument order: all three pages of locked.pdf, then pages 2
		// and 3 of two.pdf.
		assertEquals("page 1|page 2|page 3|page 2|page 3|", pdfText(new PdfReader(merged)));
	}

	@Test
	void theExportOfAUrfTakesItsPrintableAreaFromItsMargins() throws Exception {
		String[] pages = UrfFixture.pages(1);
		// Margins become left 20, right 50, top 30 and bottom 40.
		pages[0] = pages[0].replace("right=\"20.0\" top=\"20.0\" bottom=\"20.0\"", "right=\"50.0\" top=\"30.0\" bottom=\"40.0\"");
		UrfFixture.write(new File(dir, "margins"), pages, false);
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.setJrfFileName(new File(dir, "margins.xml").getPath());
		viewer.exectype = "TYPE1";
		assertTrue(viewer.loadReport(), viewer.getLastError());
		ExportDriver driver = new ExportDriver(viewer, null);
		viewer.exportFileName = new File(dir, "margins.txt").getPath();
		driver.export(viewer.reportForm, 0, "Text");
		// Printable width is 595 - 20 - 50 = 525 and height is 842 - 30 - 40 = 772.
		assertEquals("525.0 x 772.0", driver.reportData.getPageSetup().getPrintWidth() + " x " + driver.reportData.getPageSetup().getPrintHeight());
	}

	@Test
	void pageSpansGiveTheWidestRunAndTheRowOfAPage() {
		// Reading the expected results, a negative span puts that many pages on rows of their own,
		// and a positive span puts that many pages on one shared row; here that covers 2 + 3 + 1 =
		// 6 pages.
		int[] spans = { -2, 3, -1 };
		assertEquals(3, ExportDriver.maxPageSpan(spans));
		assertEquals(1, ExportDriver.maxPageSpan(new int[0]));
		int[] rows = new int[6];
		for (int page = 1; page <= 6; page++) {
			rows[page - 1] = ExportDriver.pageRangeCount(page, spans);
		}
		// Pages 1 and 2 take rows 1 and 2, pages 3 to 5 share row 3, and page 6 takes row 4.
		assertArrayEquals(new int[] { 1, 2, 3, 3, 3, 4 }, rows);
	}

	@Test
	void loaderFeedsEveryPageAndTheExportWaitsForAPageNotReady() throws Exception {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.pageSyncer = new PageSyncer();
		// run() is called on this thread, so all pages are loaded before the assertions.
		HtmlUrfLoader loader = new HtmlUrfLoader(viewer, viewer, urf, new File(dir, "list.xmlinfo").getPath(), "normal");
		loader.run();
		assertEquals(3, viewer.pageSyncer.getPageCount());
		assertTrue(viewer.pageSyncer.isPageReady(3));
		assertEquals(3, viewer.document.getPageCount());
		assertTrue(viewer.document.toHtmlPages(false)[2].contains(">page 3</text>"));

		// Removing page 2 and marking the URF load as still running makes the export see a page
		// that is not ready.
		viewer.deleteHtmlPage(2);
		viewer.isURF = true;
		viewer.isHtmlUrfRunning = true;
		viewer.exportFileName = new File(dir, "wait.txt").getPath();
		form.ReportForm form = new form.ReportForm(viewer);
		form.exportMode = 8;
		Thread export = new Thread(() -> {
			try {
				new TextExporter(viewer, null, form, 1, 3, 595, 842, 0, 0, 0, 0, 1.0, "TEXT_NO").export();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		export.start();
		// After 300 ms the exporter thread is expected to be still blocked on page 2.
		export.join(300);
		assertTrue(export.isAlive());
		// Putting the page back and then marking it ready releases the exporter, which finishes
		// all three pages.
		viewer.addHtmlPage(2, UbiDocument.readPage(urf, new File(dir, "list.xmlinfo").getPath(), 2));
		viewer.pageSyncer.setPageReady(2);
		export.join(5000);
		assertEquals("   page 1\n   page 2\n   page 3\n", read("wait.txt").replace(System.lineSeparator(), "\n"));

		UbiViewer missing = new UbiViewer(false, false);
		missing.setExportParams("PDF", new File(dir, "m.pdf").getPath());
		// A .xmlinfo path that does not exist is reported with an ER0861# error.
		missing.exportHtmlUrf(urf, new File(dir, "none.xmlinfo").getPath(), true, "normal");
		assertTrue(missing.getLastError().startsWith("ER0861#"));
	}
}
