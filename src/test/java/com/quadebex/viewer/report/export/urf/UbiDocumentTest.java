/*
 * Checks how URF files are read: UbiDocument finds three fixture pages through the .xmlinfo
 * offsets in both plain and gzip layouts, and UbiViewer joins gzip slices into one Doc whose
 * pagecount field is rewritten to 3.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.service.UrfFixture;
import com.quadebex.viewer.report.preview.UbiViewer;

/** The URF reading rules: pages found through the .xmlinfo offsets, gzip slices, the pagecount field. */
class UbiDocumentTest {
	@TempDir
	File dir;

	@Test
	void loadsEveryPageThroughTheInfoOffsetsPlainAndGzip() throws Exception {
		for (boolean gzip : new boolean[] { false, true }) {
			File base = new File(dir, gzip ? "gz" : "plain");
			UrfFixture.write(base, UrfFixture.pages(3), gzip);
			UbiDocument doc = new UbiDocument(base.getPath() + ".xml");
			// The fixture's Info says pagecount 1, so the expected count of 3 has to come from the
			// .xmlinfo's three offsets.
			doc.hasInfo = true;
			assertTrue(doc.load());
			assertEquals(3, doc.getPageCount());
			assertEquals(595.0, doc.getPageWidth());
			assertEquals(842.0, doc.getPageHeight());
			assertEquals("A4", doc.getPageSize());
			// readPage counts from 1 here, since page 2 is expected to hold "page 2"; the regex
			// keeps only the body of the Text element.
			assertEquals("page 2", UbiDocument.readPage(base.getPath() + ".xml", base.getPath() + ".xmlinfo", 2)
					.replaceAll("(?s).*<Text[^>]*>([^<]*)</Text>.*", "$1"));
		}
	}

	@Test
	void gzipSlicesAreJoinedIntoOneDocWithThePagecountFieldPatched() throws Exception {
		File base = new File(dir, "joined");
		UrfFixture.write(base, UrfFixture.pages(3), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new UbiViewer(false, false).sendGzipUrf(out, base.getPath() + ".xml", base.getPath() + ".xmlinfo", true));
		String whole = out.toString(StandardCharsets.UTF_8);
		// The 18 spaces are the 20-character padded field plus its separator, so the rewritten
		// count keeps the field's width.
		assertTrue(whole.contains("pagecount=\"3\"                  width="), whole);
		UbiDocument doc = new UbiDocument(base.getPath() + ".xml");
		// Parsing the joined text back shows it is one Doc with all three pages.
		assertTrue(doc.parse(new java.io.StringReader(whole)));
		assertEquals(3, doc.getPageCount());
	}
}
