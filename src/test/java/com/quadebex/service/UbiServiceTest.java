/*
 * Starts one service through ServiceFixture with resource r1 and lays out three URFs of three
 * pages each: list as page files, gz compressed with gzip, and one as a single gzipped document.
 * Tests send framed requests and check the raw reply: counts, pages, zlib streams, image and
 * download bytes, SVG and error prefixes. Two tests start further services in subfolders of base.
 * One runs ScheduledReportTask directly on a config of its own, with no service involved.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import render.ReportGraphics;
import velnonor.SvgGraphicsHandler;

/** The service's socket jobs on URF files made beforehand (three pages, normal and gzip). */
class UbiServiceTest {
	@TempDir
	static File base;
	static ServiceFixture service;
	/**
	 * The list URF folder; img1.png and the export folder are placed relative to it.
	 */
	static File urfDir;
	/**
	 * The page texts written to every URF and compared with replies; index i holds page i+1.
	 */
	static final String[] PAGES = UrfFixture.pages(3);

	@BeforeAll
	static void boot() throws Exception {
		File results = new File(base, "results");
		service = new ServiceFixture(base, "<Resource id=\"r1\" jrfDir=\"" + new File(base, "jrf").getPath() + "\" resultDir=\""
				+ results.getPath() + "\"/>");
		urfDir = new File(results, "r1/k1/list/1/urf");
		UrfFixture.write(new File(urfDir, "list"), PAGES, false);
		UrfFixture.write(new File(results, "r1/k1/gz/1/urf/gz"), PAGES, true);
		new File(results, "r1/k1/one/1/urf").mkdirs();
		// one gets no page files, only one.xml holding every page followed by </Doc>,
		// gzip-compressed, for the non-streaming gzip case.
		try (GZIPOutputStream whole = new GZIPOutputStream(new FileOutputStream(new File(results, "r1/k1/one/1/urf/one.xml")))) {
			whole.write(String.join("", PAGES).concat("</Doc>").getBytes(StandardCharsets.UTF_8));
		}
		Files.write(new File(urfDir, "img1.png").toPath(), new byte[] { 1, 2, 3 });
		new File(urfDir, "../export").mkdirs();
		// The file that REQTYPE 94 returns for EXPORTFILENAME list.pdf.
		Files.write(new File(urfDir, "../export/list.pdf").toPath(), "%PDF-1.4 x".getBytes(StandardCharsets.US_ASCII));
	}

	static byte[] request(String... keyValues) throws Exception {
		return service.request(keyValues);
	}

	static String text(byte[] reply) {
		return new String(reply, StandardCharsets.UTF_8);
	}

	static String[] urf(String reqType, String jrf, String... more) throws Exception {
		String[] all = new String[] { "REQTYPE", reqType, "RESID", "r1", "JRFFILE", jrf, "KEY", "k1", "EXPORTSEQ", "1" };
		String[] joined = java.util.Arrays.copyOf(all, all.length + more.length);
		System.arraycopy(more, 0, joined, all.length, more.length);
		return joined;
	}

	@Test
	void bootWritesTheLog() throws Exception {
		assertTrue(Files.readString(new File(base, "logs/ubiservice.log").toPath()).contains("[UBISERVICE BOOT]"));
	}

	@Test
	void aConfigWithoutLogPathBackupSizeOrPeriodTypeBootsOnTheDefaults() throws Exception {
		File plain = new File(base, "plain");
		plain.mkdirs();
		// A config with no logPath, backupSize or period type and no resources; the log must still
		// appear at logs/ubiservice.log under that folder.
		new ServiceFixture(plain, "", "<LogInfo/><TaskInfo taskPeriod=\"1\"/>", "");
		assertTrue(Files.readString(new File(plain, "logs/ubiservice.log").toPath()).contains("[UBISERVICE BOOT]"));
	}

	@Test
	void totalPageAnswersNulThenCountAndStatus() throws Exception {
		// NUL and ^, then 3 for the count and #0#0 after it.
		assertEquals("\0^3#0#0", text(request(urf("99", "list.jrf"))));
	}

	@Test
	void pageIsServedInsideDocAndAPagePastTheLastIsAnError() throws Exception {
		String page2 = text(request(urf("91", "list.jrf", "PAGENUM", "2")));
		assertEquals("<Doc>" + PAGES[1] + "</Doc>", page2);
		// Parsing shows the wrapped page is well-formed XML.
		new SAXBuilder().build(new java.io.StringReader(page2));
		// Page 1 comes back as its own text plus </Doc>, without the <Doc> wrapper that page 2
		// gets.
		assertEquals(PAGES[0] + "</Doc>", text(request(urf("91", "list.jrf", "PAGENUM", "1"))));
		assertTrue(text(request(urf("91", "list.jrf", "PAGENUM", "9"))).startsWith("ER0699#"));
	}

	@Test
	void aReportThatStoppedUnfinishedAnswersAfterTheConnectionTime() throws Exception {
		File quick = new File(base, "quick");
		quick.mkdirs();
		// A second service with a 300 ms connection time and r1 on the shared results folder
		// without a jrfDir.
		ServiceFixture waiting = new ServiceFixture(quick, " connectionTime=\"300\"", "<LogInfo logPath=\"" + new File(quick, "logs").getPath()
				+ "\" backupSize=\"2\"/>", "<Resource id=\"r1\" resultDir=\"" + new File(base, "results").getPath() + "\"/>");
		File stopped = new File(base, "results/r1/k1/stopped/1/urf/stopped");
		UrfFixture.write(stopped, UrfFixture.pages(1), false);
		try (RandomAccessFile info = new RandomAccessFile(stopped.getPath() + ".xmlinfo", "rw")) {
			// Skips the page count at offset 0 and writes status 1 at offset 4, leaving one page
			// with that status.
			info.seek(4);
			info.writeInt(1);
		}
		// After the connection time, page 2 answers ER0699, the page stream ER0653 and export
		// subtype 12 ER0672, while the PDF request still returns bytes.
		assertTrue(text(waiting.request(urf("91", "stopped.jrf", "PAGENUM", "2"))).startsWith("ER0699#"));
		assertTrue(text(waiting.request(urf("1", "stopped.jrf"))).startsWith("ER0653#"));
		assertTrue(text(waiting.request(urf("93", "stopped.jrf", "REQSUBTYPE", "12"))).startsWith("ER0672#"));
		assertTrue(waiting.request(urf("2", "stopped.jrf")).length > 0);
	}

	@Test
	void activeXStreamingSendsFramedZlibPagesAndOtherwiseOneZlibStream() throws Exception {
		for (String type : new String[] { "normal", "gzip" }) {
			String jrf = "gzip".equals(type) ? "gz.jrf" : "list.jrf";
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(request(urf("1", jrf, "URFTYPE", type, "ISSTREAMING", "true"))));
			// A streaming reply is the page count, then for each page its number, the zlib length
			// and the zlib bytes; each inflated page ends in </Doc>.
			assertEquals(3, in.readInt());
			for (int i = 1; i <= 3; i++) {
				assertEquals(i, in.readInt());
				byte[] zlib = new byte[in.readInt()];
				in.readFully(zlib);
				String page = inflate(zlib);
				assertTrue(page.contains("page " + i + "</Text>"), page);
				assertTrue(page.endsWith("</Doc>"));
			}
			// Without streaming, the whole document is one zlib stream. The gzip case reads one,
			// whose URF is a single gzipped file.
			String whole = inflate(request(urf("1", "gzip".equals(type) ? "one.jrf" : jrf, "URFTYPE", type, "ISSTREAMING", "false")));
			// trim allows whitespace after </Doc>, and the parse checks that the whole document is
			// well-formed.
			assertTrue(whole.startsWith("<?xml") && whole.contains("page 3</Text>") && whole.trim().endsWith("</Doc>"), whole);
			new SAXBuilder().build(new java.io.StringReader(whole.trim()));
		}
	}

	@Test
	void imageAndDownloadSendTheFileBytes() throws Exception {
		// The reply is %IMAGE, the 4-byte length 3, then the image's three bytes.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request(urf("3", "list.jrf", "IMAGEID", "img1.png"))));
		byte[] mark = new byte[6];
		in.readFully(mark);
		assertEquals("%IMAGE", new String(mark, StandardCharsets.US_ASCII));
		assertEquals(3, in.readInt());
		assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		assertEquals("%PDF-1.4 x", text(request(urf("94", "list.jrf", "EXPORTFILENAME", "list.pdf"))));
	}

	@Test
	void badRequestsAnswerTheirErrorCodes() throws Exception {
		assertTrue(text(request("REQTYPE", "99", "JRFFILE", "list.jrf")).startsWith("ER0602#"));
		assertTrue(text(request("REQTYPE", "99", "RESID", "nope", "JRFFILE", "list.jrf")).startsWith("ER0604#"));
		assertTrue(text(request(urf("77", "list.jrf"))).startsWith("ER0605#"));
	}

	@Test
	void scheduledTaskDeletesOldResultFoldersAndKeepsNewOnes() throws Exception {
		File root = new File(base, "task");
		File old = new File(root, "results/r2/oldkey/list/1/urf");
		File fresh = new File(root, "results/r2/newkey/list/1/urf");
		old.mkdirs();
		fresh.mkdirs();
		Files.writeString(new File(old, "list.xml").toPath(), "<Doc/>");
		Files.writeString(new File(fresh, "list.xml").toPath(), "<Doc/>");
		long twoMinutesAgo = System.currentTimeMillis() - 120000;
		// Ages list.xml and each folder above it up to, but not including, results/r2, so oldkey
		// and everything in it is two minutes old.
		for (File f = new File(old, "list.xml"); !f.equals(new File(root, "results/r2")); f = f.getParentFile()) {
			f.setLastModified(twoMinutesAgo);
		}
		org.jdom.Element config = new SAXBuilder().build(new java.io.StringReader("<UbiService><Resources><Resource id=\"r2\" resultDir=\""
				+ new File(root, "results").getPath() + "\"/></Resources></UbiService>")).getRootElement();
		ServiceLogger logger = new ServiceLogger(null);
		// Runs on the current thread with period 1 MINUTE; oldkey, two minutes old, is deleted,
		// and newkey stays.
		new ScheduledReportTask(null, config, 1, "MINUTE", logger).run();
		assertFalse(new File(root, "results/r2/oldkey").exists());
		assertTrue(new File(fresh, "list.xml").exists());
	}

	@Test
	void svgPageIsThePageAtTwiceItsSizeInTheFormTheSvgReaderReplays() throws Exception {
		String svg = text(request(urf("91", "list.jrf", "PAGENUM", "2", "ISSVG", "true")));
		// The SVG is 1190 by 1684, twice the 595 by 842 page.
		assertTrue(svg.contains("width=\"1190\"") && svg.contains("height=\"1684\""), svg);
		BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 595, 842);
		List<String> texts = new ArrayList<>();
		SvgGraphicsHandler handler = new SvgGraphicsHandler();
		// Records each drawn string with its position and ARGB color as hex.
		handler.setGraphics(new ReportGraphics(g) {
			public void drawString(String s, float x, float y) {
				texts.add(s + " " + x + "," + y + " " + Integer.toHexString(getColor().getRGB()));
			}
		});
		handler.setPathMode(true);
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), handler);
		// Exactly one text, page 2, at 20,40 in opaque black; ff000000 includes the alpha byte.
		assertEquals(List.of("page 2 20.0,40.0 ff000000"), texts);
		// Masking off alpha, the row at y 50 is black from the line, and y 60 stays white.
		assertEquals(0, image.getRGB(300, 50) & 0xFFFFFF, "the line at y 50");
		assertEquals(0xFFFFFF, image.getRGB(300, 60) & 0xFFFFFF);
	}

	/**
	 * InflaterInputStream reads the zlib format, which both the streaming and the non-streaming
	 * replies use.
	 */
	static String inflate(byte[] zlib) throws Exception {
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(zlib))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
