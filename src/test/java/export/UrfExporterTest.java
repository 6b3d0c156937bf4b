/*
 * Checks the URF exporter end to end by drawing a small report through UrfExporter and reading
 * back what it wrote: the XML, its .xmlinfo file of two ints, the copy sent to the socket and the
 * document reloaded by UbiDocument. Each test gets a viewer from viewer(), which points the export
 * at a .urf path in the temporary folder. exporter() then attaches a PagesLayout form, and
 * export(), exportStream() or makeDocument() runs it. text(), info() and load() read the results
 * back. PagesLayout's progress list records the .xmlinfo contents as each page begins, so the
 * order of writes can be checked.
 */
package export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;
import form.ReportLayout;

/** URF writing: the export types, the multi-report stream, the saved document and the re-export of a loaded URF. */
class UrfExporterTest {
	/**
	 * JUnit fills this with a temporary folder, and every export path is built below it.
	 */
	@TempDir
	File dir;

	/** Draws pages pages, each a title, a line, a frame, a disc and "row n", with an image on page 1; notes the .xmlinfo as each page starts. */
	static class PagesLayout extends ReportLayout {
		/**
		 * Number of the page on which drawPage sets isLastPage, ending the export.
		 */
		final int pages;
		/**
		 * One "first#second" entry per drawn page, taken from the two ints of info; it stays empty
		 * while info is null or not yet written.
		 */
		final List<String> progress = new ArrayList<String>();
		File info;

		PagesLayout(int pages) {
			this.pages = pages;
		}

		public void initialize(ReportForm form) {
			// Without this reset the exporter could see a finished form before the first page;
			// drawPage alone decides the end.
			form.isLastPage = false;
		}

		public void drawPage(ReportForm form, Graphics2D g, int offsetY, boolean adding, double scale, int offsetX, int maxHeight) {
			if (info != null && info.exists()) {
				// In the streaming test, three pages give "0#1", "1#1", "2#1": the pages already
				// written, and 1 while the export is still open.
				try (RandomAccessFile f = new RandomAccessFile(info, "r")) {
					progress.add(f.readInt() + "#" + f.readInt());
				} catch (Exception e) {
					// Rethrown unchecked so that a failed read fails the test through drawPage.
					throw new IllegalStateException(e);
				}
			}
			g.setFont(new Font("Dialog", Font.BOLD, 12));
			g.setColor(Color.BLUE);
			// The ampersand and angle brackets check XML escaping; they come back as &amp; &lt;
			// &gt;.
			g.drawString("Title & <co>", 20, 40);
			g.drawLine(20, 50, 575, 50);
			g.drawRect(20, 60, 100, 20);
			g.fillOval(200, 60, 30, 30);
			g.drawString("row " + form.pageNumber, 20, 100);
			if (form.pageNumber == 1) {
				// A 4 by 2 image stretched to 40 by 20, only on page 1; the exporter saves it as
				// name_img1.png.
				g.drawImage(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), 20, 120, 40, 20, null);
			}
			// With pages = 3, pages 1 and 2 leave isLastPage false and page 3 sets it.
			form.isLastPage = form.pageNumber >= pages;
		}
	}

	/**
	 * close() only sets a flag, so the bytes stay readable and the test can check that the
	 * exporter closed the stream.
	 */
	static class SocketStream extends ByteArrayOutputStream {
		boolean closed;

		public void close() {
			closed = true;
		}
	}

	/**
	 * The export type picks the URF variant; the outputs appear beside the path as name.xml,
	 * name.xmlinfo and name_img1.png.
	 */
	UbiViewer viewer(String type, String name) {
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.setExportParams(type, new File(dir, name + ".urf").getPath());
		return viewer;
	}

	/** A form of pages pages, made ready for output as ExportDriver leaves it, and its URF exporter. */
	static UrfExporter exporter(UbiViewer viewer, int pages) {
		ReportForm form = new ReportForm(viewer);
		form.setLayout(new PagesLayout(pages));
		// initialize() must run before the exporter is built, because it resets isLastPage.
		form.exportMode = 17;
		form.getLayout().initialize(form);
		// Pages 1 to pages on a 595 by 842 page; the 595 shows up as width="595.0" in the Info
		// element.
		return new UrfExporter(viewer, null, form, 1, pages, 595, 842, 0, 0, 0, 0, 1.0, viewer.exportFormat);
	}

	String text(String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	int[] info(String name) throws Exception {
		// The first int is the page count (3 after a three-page export); the second is 0 once the
		// export has finished and 1 while a multi-report stream is still open.
		try (RandomAccessFile f = new RandomAccessFile(new File(dir, name + ".xmlinfo"), "r")) {
			return new int[] { f.readInt(), f.readInt() };
		}
	}

	UbiDocument load(String name, boolean hasInfo) {
		UbiDocument doc = new UbiDocument(new File(dir, name + ".xml").getPath());
		// Must be set before load(), which it tells whether a .xmlinfo file sits beside the XML.
		doc.hasInfo = hasInfo;
		assertTrue(doc.load());
		return doc;
	}

	@Test
	void urfipaStreamsEachPageToTheXmlItsInfoAndTheSocket() throws Exception {
		UbiViewer viewer = viewer("URFIPA", "list");
		SocketStream socket = new SocketStream();
		viewer.isStreaming = true;
		viewer.socketOutput = socket;
		UrfExporter exporter = exporter(viewer, 3);
		PagesLayout layout = (PagesLayout) exporter.reportData.getLayout();
		layout.info = new File(dir, "list.xmlinfo");
		exporter.export();

		// Page 1 already sees a .xmlinfo file, so the file exists before any page is drawn.
		assertEquals(List.of("0#1", "1#1", "2#1"), layout.progress);
		// The socket must receive exactly the bytes of the file, page after page.
		assertArrayEquals(Files.readAllBytes(new File(dir, "list.xml").toPath()), socket.toByteArray());
		assertTrue(socket.closed);
		assertArrayEquals(new int[] { 3, 0 }, info("list"));
		String xml = text("list.xml");
		// The spaces after the count are part of the expected header, byte for byte.
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc><Info pagecount=\"3\"                  width=\"595.0\""), xml);
		assertTrue(xml.endsWith("</Page>\n</Doc>"));
		assertTrue(xml.contains("<Text x=\"20.0\" y=\"40.0\" font=\"Dialog\" size=\"12\" style=\"1\" color=\"0000FF\">Title &amp; &lt;co&gt;</Text>"), xml);
		assertTrue(xml.contains("<Rect x=\"20.0\" y=\"60.0\" w=\"100.0\" h=\"20.0\" color=\"0000FF\" fill=\"false\" width=\"1.0\"/>"), xml);
		assertTrue(xml.contains("<Image x=\"20.0\" y=\"120.0\" w=\"40.0\" h=\"20.0\" src=\"list_img1.png\"/>"), xml);
		assertTrue(new File(dir, "list_img1.png").isFile());
		// With the info file, readPage returns page 2 on its own.
		assertTrue(UbiDocument.readPage(new File(dir, "list.xml").getPath(), layout.info.getPath(), 2).contains(">row 2</Text>"));
		UbiDocument doc = load("list", true);
		assertEquals(3, doc.getPageCount());
		// Index 2 is page 3, and its item 4 is the "row" text.
		assertEquals("row 3", doc.getPages().get(2).getItems().get(4).text);
	}

	@Test
	void urfipgaWritesOneGzipSlicePerPageThatTheReadersJoin() throws Exception {
		UbiViewer viewer = viewer("URFIPGA", "gz");
		// URFIPGA writes one gzip slice per page; both readPage and sendGzipUrf, given the info
		// file, join them back into readable XML.
		exporter(viewer, 3).export();
		String xml = new File(dir, "gz.xml").getPath();
		String info = new File(dir, "gz.xmlinfo").getPath();
		for (int page = 1; page <= 3; page++) {
			assertTrue(UbiDocument.readPage(xml, info, page).contains(">row " + page + "</Text>"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new UbiViewer(false, false).sendGzipUrf(out, xml, info, true));
		UbiDocument doc = new UbiDocument(xml);
		// sendGzipUrf writes XML that parse() accepts as a whole three-page document.
		assertTrue(doc.parse(new StringReader(out.toString(StandardCharsets.UTF_8))));
		assertEquals(3, doc.getPageCount());
	}

	@Test
	void urfiaAndUrfigaWriteTheWholeFileWithoutInfo() throws Exception {
		exporter(viewer("URFIA", "plain"), 3).export();
		assertFalse(new File(dir, "plain.xmlinfo").exists());
		assertEquals(3, load("plain", false).getPageCount());

		exporter(viewer("URFIGA", "whole"), 3).export();
		assertFalse(new File(dir, "whole.xmlinfo").exists());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With no info file, sendGzipUrf is called with null and false.
		assertTrue(new UbiViewer(false, false).sendGzipUrf(out, new File(dir, "whole.xml").getPath(), null, false));
		UbiDocument doc = new UbiDocument("whole.xml");
		assertTrue(doc.parse(new StringReader(out.toString(StandardCharsets.UTF_8))));
		assertEquals(3, doc.getPageCount());
	}

	@Test
	void multiReportStreamContinuesThePagesOfTheReportsBefore() throws Exception {
		UbiViewer viewer = viewer("URFIPA", "multi");
		SocketStream socket = new SocketStream();
		viewer.isStreaming = true;
		viewer.socketOutput = socket;
		UrfExporter first = exporter(viewer, 3);
		// The return value is the running page total.
		assertEquals(3, first.exportStream(first.reportData, 0, 2, 0));
		assertArrayEquals(new int[] { 3, 1 }, info("multi"));
		assertFalse(socket.closed);
		UrfExporter second = exporter(viewer, 2);
		// The first call's result, 3, is passed as the last argument; 3 + 2 gives 5.
		assertEquals(5, second.exportStream(second.reportData, 1, 2, 3));

		assertArrayEquals(new int[] { 5, 0 }, info("multi"));
		assertTrue(socket.closed);
		String xml = text("multi.xml");
		// The socket still carries the count of 3 sent at the start, while the file's count has
		// been rewritten to 5; apart from that the two are identical.
		assertEquals(xml, socket.toString(StandardCharsets.UTF_8).replace("pagecount=\"3\"", "pagecount=\"5\""), "the file's count is final");
		// Two reports must still produce a single closing </Doc>.
		assertEquals(xml.indexOf("</Doc>"), xml.lastIndexOf("</Doc>"));
		UbiDocument doc = load("multi", true);
		assertEquals(5, doc.getPageCount());
		// The fourth page is numbered 4 even though its form drew "row 1".
		assertEquals(4, doc.getPages().get(3).getNumber());
		assertEquals("row 1", doc.getPages().get(3).getItems().get(4).text);
	}

	@Test
	void savedDocumentHasItsInfoAndOneUrfPerPageForMarkAny() throws Exception {
		UbiDocument doc = exporter(viewer("URF", "made"), 2).makeDocument();
		// append() joins the one-page document after the first two pages.
		doc.append(exporter(viewer("URF", "made"), 1).makeDocument());
		doc.setFileName(new File(dir, "any.urf").getPath());
		doc.makeFiltered = true;
		// makeAny also writes each page to its own any_n.urf, checked in the loop below.
		doc.makeAny = true;
		doc.save();

		assertArrayEquals(new int[] { 3, 0 }, info("any"));
		UbiDocument saved = load("any", true);
		assertEquals(3, saved.getPageCount());
		assertEquals(3, saved.getPages().get(2).getNumber());
		assertEquals(595.0, saved.getPageWidth());
		for (int page = 1; page <= 3; page++) {
			UbiDocument part = new UbiDocument(new File(dir, "any_" + page + ".urf").getPath());
			assertTrue(part.load());
			assertEquals(1, part.getPageCount());
		}
	}

	@Test
	void reExportOfALoadedUrfThroughExportDriverKeepsEveryItem() throws Exception {
		exporter(viewer("URFIPA", "src"), 2).export();
		UbiViewer viewer = viewer("URF", "re");
		// With isURF set, ExportDriver replays the loaded document instead of a layout; only the
		// image file names may differ between the two outputs.
		viewer.isURF = true;
		viewer.document = load("src", true);
		new ExportDriver(viewer, null).export(new ReportForm(viewer), 0, "URF");

		assertArrayEquals(new int[] { 2, 0 }, info("re"));
		assertEquals(text("src.xml").replace("src_img1", "img"), text("re.xml").replace("re_img1", "img"));
		assertTrue(new File(dir, "re_img1.png").isFile());
	}
}
