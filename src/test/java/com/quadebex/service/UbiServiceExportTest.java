/*
 * Starts one service through ServiceFixture with resource r1 and writes two three-page URFs, list
 * as plain files and gz compressed with gzip, then checks the PDF, export and download replies. An
 * export request (REQTYPE 93) answers only a file name. The test then fetches that file with
 * REQTYPE 94 and EXPORTFILENAME, so each download check depends on the export just before it. PDF
 * contents are checked with the com.lowagie reader and text extractor.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The service's PDF, export and download requests on URF files made beforehand (three pages, normal and gzip). */
class UbiServiceExportTest {
	@TempDir
	static File base;
	static ServiceFixture service;

	@BeforeAll
	static void boot() throws Exception {
		File results = new File(base, "results");
		service = new ServiceFixture(base, "<Resource id=\"r1\" servletRoot=\"\" jrfDir=\"" + new File(base, "jrf").getPath()
				+ "\" resultDir=\"" + results.getPath() + "\"/>");
		// Both URFs sit under r1/k1/<form>/1/urf, matching KEY k1 and EXPORTSEQ 1 in urf(); gz
		// needs URFTYPE gzip.
		UrfFixture.write(new File(results, "r1/k1/list/1/urf/list"), UrfFixture.pages(3), false);
		UrfFixture.write(new File(results, "r1/k1/gz/1/urf/gz"), UrfFixture.pages(3), true);
	}

	static byte[] request(String... keyValues) throws Exception {
		return service.request(keyValues);
	}

	static String[] urf(String reqType, String jrf, String... more) throws Exception {
		// Copies the ten fixed entries into an array sized ten plus the extra pairs, which then
		// fill it from index 10 on.
		String[] all = Arrays.copyOf(new String[] { "REQTYPE", reqType, "RESID", "r1", "JRFFILE", jrf, "KEY", "k1", "EXPORTSEQ", "1" }, 10 + more.length);
		System.arraycopy(more, 0, all, 10, more.length);
		return all;
	}

	static String text(byte[] reply) {
		return new String(reply, StandardCharsets.UTF_8);
	}

	/**
	 * PdfReader pages are 1-based, and the text of page i must contain "page i".
	 */
	static void assertPages(PdfReader pdf, int count) throws Exception {
		assertEquals(count, pdf.getNumberOfPages());
		for (int i = 1; i <= count; i++) {
			assertTrue(new PdfTextExtractor(pdf).getTextFromPage(i).contains("page " + i));
		}
	}

	@Test
	void pdfRequestSendsLengthThenThePdfOfTheUrfAndAnErrorWithoutUrf() throws Exception {
		for (String[] req : new String[][] { urf("2", "list.jrf"), urf("2", "gz.jrf", "URFTYPE", "gzip") }) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(request(req)));
			// The reply is a 4-byte length followed by exactly that many PDF bytes; available 0
			// shows that nothing trails them.
			byte[] pdf = new byte[in.readInt()];
			in.readFully(pdf);
			assertEquals(0, in.available());
			assertPages(new PdfReader(pdf), 3);
		}
		// With no URF for none, the reply is an error starting ER08 instead.
		assertTrue(text(request(urf("2", "none.jrf"))).startsWith("ER08"));
	}

	@Test
	void imageExportZipsThePagesForTheDownload() throws Exception {
		// Subtype 10 with png answers only the zip name; REQTYPE 94 then downloads the zip.
		assertEquals("\0^filename#list.zip", text(request(urf("93", "list.jrf", "REQSUBTYPE", "10", "REQIMAGETYPE", "png"))));
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request(urf("94", "list.jrf", "EXPORTFILENAME", "list.zip"))))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
				// Each entry must decode as an image 595 pixels wide, the page width at full
				// scale.
				assertEquals(595, ImageIO.read(zip).getWidth());
			}
		}
		assertEquals(List.of("list_1.png", "list_2.png", "list_3.png"), names);

		// TIFF with LZW at scale 50 packs all three pages into a single list.tif inside the zip.
		assertEquals("\0^filename#list.zip", text(request(urf("93", "list.jrf", "REQSUBTYPE", "10", "REQIMAGETYPE", "tif",
				"TIFFTYPE", "LZW", "IMAGESCALE", "50"))));
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request(urf("94", "list.jrf", "EXPORTFILENAME", "list.zip"))))) {
			assertEquals("list.tif", zip.getNextEntry().getName());
			ImageReader tif = ImageIO.getImageReadersBySuffix("tif").next();
			tif.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(zip.readAllBytes())));
			assertEquals(3, tif.getNumImages(true));
			// At scale 50, half of 595 is 297.5, and the third page image comes out 298 wide.
			assertEquals(298, tif.read(2).getWidth());
		}
	}

	@Test
	void pdfExportWithPasswordIsEncryptedAndDirectRequestsAnswerTheFile() throws Exception {
		assertEquals("\0^filename#list.pdf", text(request(urf("93", "list.jrf", "REQSUBTYPE", "11", "PASSWORD", "pw"))));
		byte[] pdf = request(urf("94", "list.jrf", "EXPORTFILENAME", "list.pdf"));
		// Without the password the reader throws; with pw it reads all three pages.
		assertThrows(Exception.class, () -> new PdfReader(pdf));
		assertPages(new PdfReader(pdf, "pw".getBytes(StandardCharsets.UTF_8)), 3);

		// REQTYPE 11 answers the PDF bytes directly, here from the gzip URF, and answers ER0672
		// when there is no URF.
		assertPages(new PdfReader(request(urf("11", "gz.jrf", "URFTYPE", "gzip"))), 3);
		assertTrue(text(request(urf("11", "none.jrf"))).startsWith("ER0672#"));
	}
}
