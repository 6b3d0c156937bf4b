/*
 * Runs the command-line viewer's jobs on a deflated local form file: the TYPE5 data pass and its
 * scripts, TYPE3 printing, and TYPE6 exports with single-form and multi-form loads and the form
 * cache. It also covers language fonts in SVG output, fonts registered from a font path, and each
 * setParameters overload. formViewer() and writeForm() give most tests the same form with the
 * title argument Hello. The printer and font tests are skipped by assumptions when the machine
 * lacks a default printer or the font file.
 */
package com.quadebex.viewer.report.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.DeflaterOutputStream;

import javax.print.PrintServiceLookup;

import com.lowagie.text.pdf.PdfReader;
import com.quadebex.service.UrfFixture;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line's print jobs on a local form file. */
class UbiViewerTest {
	@TempDir
	File dir;

	/**
	 * The sqlPre script appends "!" to the title argument and copies it into viewer.extraInfo; the
	 * page header prints the title field.
	 */
	static final String FORM = "<Form><PageSetup size=\"A4\" kind=\"9\" width=\"595\" height=\"842\" orientation=\"Portrait\" left=\"36\" right=\"36\" top=\"36\" bottom=\"36\"/>"
			+ "<Arg name=\"title\" value=\"\"/><Script name=\"sqlPre\">title = title + \"!\"; viewer.extraInfo = title;</Script>"
			+ "<Band type=\"PH\" height=\"50\"><Item type=\"FIELD\" column=\"title\" x=\"0\" y=\"0\" w=\"300\" h=\"20\"/></Band></Form>";

	void writeForm(String name, String xml) throws Exception {
		// Form files are stored deflated, so the XML goes through a DeflaterOutputStream.
		try (DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(new File(dir, name)))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A viewer that exports (TYPE6) the local form t.jrf with the title Hello. */
	UbiViewer formViewer() throws Exception {
		writeForm("t.jrf", FORM);
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.isLocalFile = true;
		viewer.jrfFileDir = dir.getPath() + "/";
		viewer.jrfFileName = "t.jrf";
		viewer.arg = "title#Hello";
		viewer.exectype = "TYPE6";
		return viewer;
	}

	@Test
	void typeFiveRunsTheDataPassWithItsScriptOnTheFormFromTheLocalPath() throws Exception {
		writeForm("t.jrf", FORM);
		// This constructor runs the TYPE5 job at once, so its results can be asserted as soon as
		// it returns.
		UbiViewer viewer = new UbiViewer("", "", "", dir.getPath() + "/", "t.jrf", "", "title#Hello", "TYPE5");
		assertEquals("", viewer.getLastError());
		assertEquals("Hello!", viewer.extraInfo);
		assertEquals("Hello", viewer.reportForm.getArgInfo().getValues().get(0), "the print pass works on a copy");
	}

	@Test
	void aScriptThatFailsIsPrintedAndThePassGoesOn() throws Exception {
		// The sqlPre script becomes a syntax error, and a sqlPost script is added to show that the
		// pass still reaches it.
		writeForm("bad.jrf", FORM.replace("title = title + \"!\"; viewer.extraInfo = title;", "title = ;")
				.replace("</Script>", "</Script><Script name=\"sqlPost\">viewer.extraInfo = \"after \" + title;</Script>"));
		UbiViewer viewer = new UbiViewer("", "", "", dir.getPath() + "/", "bad.jrf", "", "title#Hello", "TYPE5");
		// The title is still the plain argument because the failed script never appended "!".
		assertEquals("after Hello", viewer.extraInfo);
	}

	/** Needs CUPS with cups-pdf as the default printer (.ci/run sets it up), which writes to ~/PDF. */
	@Test
	void typeThreePrintsTheFormsPagesOnTheDefaultPrinter() throws Exception {
		assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "no default printer");
		// The nanoTime suffix makes the name unique, so the PDF found in ~/PDF belongs to this
		// run.
		String name = "print" + System.nanoTime();
		writeForm(name + ".jrf", FORM);
		new UbiViewer("", "", "", dir.getPath() + "/", name + ".jrf", "", "title#Hello", "TYPE3");
		File[] pdfs = new File[0];
		// Polls every 100 ms for up to 300 rounds, about 30 seconds, until the printed PDF
		// appears.
		for (int i = 0; i < 300 && pdfs.length == 0; i++) {
			Thread.sleep(100);
			File[] found = new File(System.getProperty("user.home"), "PDF").listFiles((d, n) -> n.startsWith(name) && n.endsWith(".pdf"));
			pdfs = found == null ? pdfs : found;
		}
		assertEquals(1, pdfs.length, "a PDF from cups-pdf");
		PdfReader reader = null;
		// The file may still be being written; the read is retried every 200 ms, and the
		// IOException is rethrown on the 51st attempt.
		for (int i = 0; reader == null; i++) {
			Thread.sleep(200);
			try {
				reader = new PdfReader(pdfs[0].getPath());
			} catch (IOException stillWritten) {
				if (i == 50) {
					throw stillWritten;
				}
			}
		}
		assertEquals(1, reader.getNumberOfPages());
		// The printed header shows "Hello!", so printing ran after the sqlPre script.
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Hello!"));
		reader.close();
		pdfs[0].delete();
	}

	@Test
	void textInARegisteredRangeIsDrawnInItsLanguageFont() throws Exception {
		String[] pages = UrfFixture.pages(1);
		// The page text becomes two Latin letters followed by two characters inside the range
		// registered below.
		pages[0] = pages[0].replace(">page 1<", ">ab\ud55c\uae00<");
		UrfFixture.write(new File(dir, "k"), pages, false);
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.setMultiLanguageSupport(true);
		viewer.addLanguageFontName("korean", "Monospaced");
		viewer.addLanguageUnicodeRange("korean", '\uac00', '\ud7a3');
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(viewer.sendSvgPage(out, dir.getPath() + "/k.xml", dir.getPath() + "/k.xmlinfo", 1));
		String svg = out.toString(StandardCharsets.UTF_8);
		// The text is expected to split into two text elements: the Latin part in the default
		// sans-serif and the in-range part in monospace, the registered font.
		assertTrue(svg.matches("(?s).*font-family:sans-serif;[^>]*>ab</text>.*font-family:monospace;[^>]*>\ud55c\uae00</text>.*"), svg);
	}

	/** Needs a font file outside the system's font folders: DirectFB's Decker, where it is installed. */
	@Test
	void fontsInTheFontPathAreDrawnByTheirNames() throws Exception {
		// Looks for decker.ttf under a /usr/share/directfb-* folder, which is outside the system's
		// font folders.
		File[] dirs = new File("/usr/share").listFiles((d, n) -> n.startsWith("directfb-") && new File(d, n + "/decker.ttf").isFile());
		assumeTrue(dirs != null && dirs.length > 0, "no font file outside the system's folders");
		// Before setFontPath the name is unknown to the JVM and falls back to the Dialog family.
		assertEquals("Dialog", new Font("Decker", Font.PLAIN, 10).getFamily());
		new UbiViewer(false, false).setFontPath(dirs[0].getPath());
		// A Font made without the viewer now resolves, so the registration holds for the whole
		// JVM.
		assertEquals("Decker", new Font("Decker", Font.PLAIN, 10).getFamily());
	}

	@Test
	void aFailedMultiFormLoadSaysWhyAndIsNotTakenFromTheFormCacheNextTime() throws Exception {
		UbiViewer viewer = formViewer();
		// The same failing list is loaded twice so that the second load can only fail if the first
		// failure was not cached; the last entry puts the missing form second.
		for (String names : new String[] { "missing.jrf,t.jrf", "missing.jrf,t.jrf", "t.jrf,missing.jrf" }) {
			viewer.jrfFileName = names;
			assertFalse(viewer.loadReport());
			assertTrue(viewer.getLastError().startsWith("ER08"), names + ": " + viewer.getLastError());
		}
	}

	@Test
	void theFormCacheFollowsTheFormCountAndTheLoadThatFilledIt() throws Exception {
		UbiViewer viewer = formViewer();
		// A count of 0 is a single-form load; each form copy is expected to add one page, so the
		// totals are 1, 2 and 3.
		for (int count : new int[] { 0, 2, 3 }) {
			viewer.isMultiReport = count > 0;
			viewer.multiCount = count;
			viewer.setExportParams("Text", new File(dir, "t" + count + ".txt").getPath());
			assertTrue(viewer.loadReport(), count + ": " + viewer.getLastError());
			assertEquals(Math.max(count, 1), viewer.getTotalPage());
		}
		viewer.extraInfo = "";
		viewer.exectype = "TYPE5";
		// A TYPE5 run after the multi-form loads must run the original form's script again.
		viewer.execute();
		assertEquals("Hello!", viewer.extraInfo, "the form, not the empty one the multi-form load leaves");
	}

	@Test
	void eachFormOfAMultiFormLoadTakesItsDataFromTheLocalMetadataFile() throws Exception {
		File data = new File(dir, "data.txt");
		// One data row for ds1, with the value apple.
		Files.writeString(data.toPath(), "ds1#apple^t10");
		UbiViewer viewer = new UbiViewer(false, false);
		viewer.isLocalFile = true;
		viewer.isLocalData = true;
		// The LDfile: prefix points the data lookup at the local file, and dataSource is left
		// empty.
		viewer.servletURL2 = "LDfile:" + data.getPath();
		viewer.dataSource = "";
		viewer.jrfFileDir = new File("samples/service/jrf").getAbsolutePath() + "/";
		viewer.jrfFileName = "list.jrf,list.jrf";
		viewer.exectype = "TYPE6";
		viewer.setExportParams("Text", new File(dir, "two.txt").getPath());
		assertTrue(viewer.loadReport(), viewer.getLastError());
		// Three parts when splitting on apple means two occurrences, one for each copy of
		// list.jrf.
		assertEquals(3, Files.readString(new File(dir, "two.txt").toPath()).split("apple").length);
	}

	@Test
	void anExportRunsWithoutTheIndexAndAUrfIpaPassWithoutItReusesTheIndexedPages() throws Exception {
		UbiViewer viewer = formViewer();
		// Each row holds isUseIndex, the format and the output file: a Text export without the
		// index, then URFIPA with it, then URFIPA without it.
		String[][] passes = { { "false", "Text", "t.txt" }, { "true", "URFIPA", "a.urf" }, { "false", "URFIPA", "b.urf" } };
		for (String[] pass : passes) {
			viewer.isUseIndex = Boolean.parseBoolean(pass[0]);
			viewer.setExportParams(pass[1], new File(dir, pass[2]).getPath());
			assertTrue(viewer.loadReport(), pass[2] + ": " + viewer.getLastError());
		}
		// The last pass, without the index, is expected to keep the one page of the indexed pass.
		assertEquals(1, viewer.getTotalPage(), "the pages of the indexed pass");
	}

	@Test
	void setParametersKeepsEachValueInItsField() throws Exception {
		UbiViewer viewer = new UbiViewer();
		byte[] b = "x".getBytes();
		// This 16-argument overload is expected to set isMultiReport, isUnicode and isBase64 and
		// to leave isUTF8 and isDeflater false.
		viewer.setParameters(b, b, b, b, b, b, "a#1".getBytes(), "TYPE6".getBytes(), "UTF-8", "auto".getBytes(), true, true, true, b, b, true);
		assertTrue(viewer.isMultiReport && viewer.isUnicode && viewer.isBase64 && !viewer.isUTF8 && !viewer.isDeflater);
		// With the 17-argument overload and false as the thirteenth argument, isUnicode is
		// expected false and isUTF8 true.
		viewer.setParameters(b, b, b, b, b, b, b, b, "UTF-8", b, true, true, false, b, b, true, false);
		assertTrue(viewer.isMultiReport && !viewer.isUnicode && viewer.isUTF8 && !viewer.isDeflater);
		// After the string overload with a null last argument, resource is expected to read auto.
		viewer.setParameters("u", "s1", "s2", "d/", "f.jrf", "ds", "a#1", "TYPE6", true, null);
		assertEquals("a#1 TYPE6 auto", viewer.arg + " " + viewer.exectype + " " + viewer.resource);
	}

	@Test
	void theStaticHtmlExportEndsWhenItsLoaderEndsBeforeTheFirstPageIsThere() throws Exception {
		UrfFixture.write(new File(dir, "h"), UrfFixture.pages(2), false);
		UbiViewer viewer = new UbiViewer(false, false);
		// Starting at page 5 of a two-page URF means the first page to export never arrives.
		viewer.exportPageFrom = 5;
		// The preemptive timeout turns a wait that never ends into a failure after 20 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> viewer.exportHtmlUrf(dir.getPath() + "/h.xml", dir.getPath() + "/h.xmlinfo", true, "normal"));
		// The loader still read both pages into the document.
		assertEquals(2, viewer.document.getPageCount());
	}
}
