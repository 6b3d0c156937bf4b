/*
 * Runs the report service end to end. A per-class temp folder holds generated forms and a
 * ServiceFixture with three resources: r1 on the sample forms, lim with limitedPage 2, and bad on
 * the hand-written forms, all writing into one results folder. Tests send REQTYPE 0 through
 * generate or direct request arrays. They read the reply as URF text, SVG, PDF or Office files, or
 * the files left under results/resource/key/form/seq. Each test uses its own KEY so outputs do not
 * collide, and later requests (91, 93, 99, 2) read what an earlier REQTYPE 0 wrote.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.viewer.report.export.urf.UbiDocument;

/** REQTYPE 0: the sample forms filled with STREAMDATA, laid out and written as URF, then served. */
class ReportGenerationTest {
	@TempDir
	static File base;
	static ServiceFixture service;
	static File results;
	static final String ROWS;

	static {
		StringBuilder rows = new StringBuilder("ds1#");
		for (int i = 1; i <= 60; i++) {
			// Sixty rows of ds1, name then value, with row i being item i and i*10 (row 3 is item
			// 3^t30); ^n only separates rows, with none after the last.
			rows.append("item ").append(i).append("^t").append(i * 10).append(i < 60 ? "^n" : "");
		}
		ROWS = rows.toString();
	}

	@BeforeAll
	static void boot() throws Exception {
		results = new File(base, "results");
		File bad = new File(base, "bad");
		bad.mkdirs();
		// Unterminated form XML; loading it is expected to answer with an ER080 code.
		writeForm(bad, "broken.jrf", "<Form><Band");
		// A page header text and one autosize field 500 wide, for the overflow test.
		writeForm(bad, "notes.jrf", "<Form><PageSetup left=\"36\" right=\"36\" top=\"36\" bottom=\"36\"/><DataSet name=\"ds1\"><Field name=\"NOTE\"/>"
				+ "</DataSet><Band type=\"PH\" height=\"30\"><Item type=\"TEXT\" x=\"0\" y=\"0\" w=\"300\" h=\"20\">Notes</Item></Band>"
				+ "<Band type=\"DA\" dataset=\"ds1\" height=\"20\"><Item type=\"FIELD\" column=\"NOTE\" x=\"0\" y=\"0\" w=\"500\" h=\"20\""
				+ " autosize=\"true\"/></Band></Form>");
		// The HTML sits in CDATA so its tags stay item content and are not read as form XML.
		writeForm(bad, "html.jrf", "<Form><Band type=\"RH\" height=\"100\"><Item type=\"HTML\" x=\"0\" y=\"0\" w=\"300\" h=\"100\"><![CDATA["
				+ "<body bgcolor=\"#ffff00\">plain <b>bold</b> <font color=\"#ff0000\">red</font></body>]]></Item></Band></Form>");
		// one item whose value is the expression, once per row of ds1
		String exprForm = "<Form><DataSet name=\"ds1\"><Field name=\"NAME\"/></DataSet><Band type=\"DA\" dataset=\"ds1\" height=\"20\">"
				+ "<Item type=\"FIELD\" expr=\"%s\" x=\"0\" y=\"0\" w=\"100\" h=\"16\"/></Band></Form>";
		writeForm(bad, "exprs.jrf", String.format(exprForm, "'Page ' + PAGE"));
		writeForm(bad, "failing.jrf", String.format(exprForm, "NAME +"));
		// Written one folder above the bad resource's form folder, reachable by ../ paths that
		// must be refused.
		writeForm(base, "outside.jrf", String.format(exprForm, "NAME"));
		String jrf = new File("samples/service/jrf").getAbsolutePath();
		// the Excel-from-form export reads these four attributes as given
		service = new ServiceFixture(base, "<Resource id=\"r1\" fileUrl=\"\" servletRoot=\"\" ubiserverUrl=\"\" dataSource=\"\" jrfDir=\""
				+ jrf + "\" resultDir=\"" + results.getPath() + "\"/>"
				+ "<Resource id=\"lim\" limitedPage=\"2\" jrfDir=\"" + jrf + "\" resultDir=\"" + results.getPath() + "\"/>"
				+ "<Resource id=\"bad\" jrfDir=\"" + bad.getPath() + "\" resultDir=\"" + results.getPath() + "\"/>");
	}

	/** Writes the form XML zlib-compressed, as a .jrf. */
	static void writeForm(File dir, String name, String xml) throws Exception {
		// Closing the stream writes the zlib trailer; an unclosed stream would leave a truncated
		// form.
		try (DeflaterOutputStream out = new DeflaterOutputStream(Files.newOutputStream(new File(dir, name).toPath()))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String generate(String resId, String key, String jrf, String... more) throws Exception {
		// Every generation sends EXPORTSEQ 1, the title argument and the sixty ROWS; the extra
		// pairs come after them.
		List<String> all = new ArrayList<String>(List.of("REQTYPE", "0", "RESID", resId, "JRFFILE", jrf, "KEY", key,
				"EXPORTSEQ", "1", "ARG", "title#Quarter 1", "STREAMDATA", ROWS));
		all.addAll(List.of(more));
		return new String(service.request(all.toArray(new String[0])), StandardCharsets.UTF_8);
	}

	/** The texts of each page, in drawing order. */
	static List<List<String>> pageTexts(String urf) {
		List<List<String>> pages = new ArrayList<List<String>>();
		// The text before the first page does not start with a quote and is skipped; every later
		// chunk begins with the opening quote of the page number.
		for (String page : urf.split("<Page no=")) {
			if (page.startsWith("\"")) {
				List<String> texts = new ArrayList<String>();
				// Only texts with no markup inside are captured, in the order they appear on the
				// page.
				Matcher m = Pattern.compile("<Text [^>]*>([^<]*)</Text>").matcher(page);
				while (m.find()) {
					texts.add(m.group(1));
				}
				pages.add(texts);
			}
		}
		return pages;
	}

	@Test
	void wholeUrfHoldsHeaderRowsInOrderAndPageNumbers() throws Exception {
		List<List<String>> pages = pageTexts(generate("r1", "whole", "long.jrf", "ISSTREAMING", "false"));
		// Sixty rows fill three pages, each opening with the header and the title argument and
		// ending with the page label and its number.
		assertEquals(3, pages.size());
		List<String> items = new ArrayList<String>();
		for (int p = 0; p < 3; p++) {
			List<String> texts = pages.get(p);
			assertEquals(List.of("Stock list", "Quarter 1"), texts.subList(0, 2), "the page header repeats");
			assertEquals(List.of("Page", String.valueOf(p + 1)), texts.subList(texts.size() - 2, texts.size()));
			for (String t : texts) {
				if (t.startsWith("item ")) {
					items.add(t);
				}
			}
		}
		assertEquals(60, items.size());
		for (int i = 0; i < 60; i++) {
			assertEquals("item " + (i + 1), items.get(i));
		}
	}

	@Test
	void streamedUrfIsWrittenAndServedPageByPage() throws Exception {
		String streamed = generate("r1", "str", "long.jrf", "ISSTREAMING", "true");
		assertEquals(3, pageTexts(streamed).size());
		assertTrue(new File(results, "r1/str/long/1/urf/long.xmlinfo").isFile());
		// The REQTYPE 99 reply for the streamed run; the SVG run below expects the same bytes.
		assertEquals("\0^3#0#0", new String(service.request("REQTYPE", "99", "RESID", "r1", "JRFFILE", "long.jrf", "KEY", "str",
				"EXPORTSEQ", "1"), StandardCharsets.UTF_8));
		String page2 = new String(service.request("REQTYPE", "91", "RESID", "r1", "JRFFILE", "long.jrf", "KEY", "str",
				"EXPORTSEQ", "1", "PAGENUM", "2"), StandardCharsets.UTF_8);
		// REQTYPE 91 returns one page alone, so its only page must match page 2 of the full reply.
		assertEquals(pageTexts(streamed).get(1), pageTexts(page2).get(0));
	}

	@Test
	void svgStreamingSendsEachPageAsSvgAndKeepsTheUrf() throws Exception {
		String svg = generate("r1", "svg", "long.jrf", "ISSVG", "true");
		// Split with limit -1 keeps trailing parts, so the part count minus one is the number of
		// svg tags: one per page.
		assertEquals(3, svg.split("<svg", -1).length - 1);
		assertTrue(svg.contains(">item 60<") && svg.contains("width=\"1190\""), svg.substring(0, 300));
		assertEquals("\0^3#0#0", new String(service.request("REQTYPE", "99", "RESID", "r1", "JRFFILE", "long.jrf", "KEY", "svg",
				"EXPORTSEQ", "1"), StandardCharsets.UTF_8));
	}

	@Test
	void svgPagesEmbedTheImagesOfTheirForm() throws Exception {
		String svg = generate("r1", "svgimg", "list.jrf", "ISSVG", "true");
		assertEquals(2, svg.split("<svg", -1).length - 1);
		// Two pages carry two embedded PNGs, and page 2 fetched on its own still carries one.
		assertEquals(2, svg.split("data:image/png;base64,", -1).length - 1);
		assertTrue(new String(service.request("REQTYPE", "91", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "svgimg", "EXPORTSEQ", "1",
				"PAGENUM", "2", "ISSVG", "true"), StandardCharsets.UTF_8).contains("data:image/png;base64,"));
	}

	@Test
	void gzipUrfHasOneGzipSlicePerPage() throws Exception {
		generate("r1", "gz", "long.jrf", "ISSTREAMING", "true", "URFTYPE", "gzip");
		File xml = new File(results, "r1/gz/long/1/urf/long.xml");
		for (int page = 1; page <= 3; page++) {
			// Each page is read back from the gzip file by way of its .xmlinfo index.
			String text = UbiDocument.readPage(xml.getPath(), xml.getPath() + "info", page);
			assertTrue(text.contains("<Page no=\"" + page + "\">"), text);
		}
		byte[] slice = service.request("REQTYPE", "91", "RESID", "r1", "JRFFILE", "long.jrf", "KEY", "gz", "EXPORTSEQ", "1",
				"PAGENUM", "3", "URFTYPE", "gzip");
		// The slice for page 3 is a complete gzip stream on its own, holding the last row.
		String page3 = new String(new GZIPInputStream(new ByteArrayInputStream(slice)).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page3.contains("item 60"), page3);
	}

	@Test
	void itemExpressionsAndTextStylesAreEvaluatedOnTheirRow() throws Exception {
		List<String> first = pageTexts(generate("r1", "expr", "list.jrf", "ISSTREAMING", "false")).get(0);
		int row = first.indexOf("item 3");
		// The third text is the row's QTY * 2 + 1: 30 * 2 + 1 = 61.
		assertEquals(List.of("item 3", "30", "61"), first.subList(row, row + 3));
		String urf = generate("r1", "style", "list.jrf", "ISSTREAMING", "false");
		// Value 500 belongs to row 50 and 510 to row 51; only the latter takes the condition's
		// style 1 in FF0000.
		assertTrue(Pattern.compile("style=\"0\" color=\"000000\">500<").matcher(urf).find(), "a row the condition does not hold for");
		assertTrue(Pattern.compile("style=\"1\" color=\"FF0000\">510<").matcher(urf).find(), "the text style of its condition");
		List<String> empty = pageTexts(new String(service.request("REQTYPE", "0", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "empty",
				"EXPORTSEQ", "1", "ISSTREAMING", "false", "STREAMDATA", "ds1#apple^t120^npear^t^nplum^tn/a"), StandardCharsets.UTF_8)).get(0);
		// Index 0 is the header; apple gives 120 * 2 + 1 = 241, while the empty QTY of pear and
		// the n/a of plum leave no computed text.
		assertEquals(List.of("apple", "120", "241", "pear", "plum", "n/a", "Page", "1"), empty.subList(1, 9), "no value of QTY * 2 + 1");
		// One row of the exprs form joins 'Page ' with the page number.
		assertEquals(List.of("Page 1"), pageTexts(new String(service.request("REQTYPE", "0", "RESID", "bad", "JRFFILE", "exprs.jrf",
				"KEY", "concat", "EXPORTSEQ", "1", "ISSTREAMING", "false", "STREAMDATA", "ds1#a"), StandardCharsets.UTF_8)).get(0));
	}

	@Test
	void aPdfKeepsNonLatinTextInFontsThatHaveItsGlyphs() throws Exception {
		service.request("REQTYPE", "0", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "intl", "EXPORTSEQ", "1", "ARG",
				"title#Export check 수출", "STREAMDATA", "ds1#Привет мир^t1^nΝίκος^t2^nCafé^t3");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(service.request("REQTYPE", "2", "RESID", "r1", "JRFFILE",
				"list.jrf", "KEY", "intl", "EXPORTSEQ", "1")));
		// The PDF reply is a four-byte big-endian length, as DataInputStream reads it, followed by
		// that many bytes.
		byte[] pdf = new byte[in.readInt()];
		in.readFully(pdf);
		// The com.lowagie text extractor reads page 1; each script must come back as text, which
		// needs fonts holding its glyphs.
		String text = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf)).getTextFromPage(1);
		for (String expected : List.of("Export check 수출", "Привет мир", "Νίκος", "Café")) {
			assertTrue(text.contains(expected), text);
		}
	}

	@Test
	void excelFromTheFormHasEveryRowWithoutPageBreaks() throws Exception {
		generate("r1", "xl", "long.jrf", "ISSTREAMING", "true");
		// With EXCELEXPORTUSEURF false, the export is built from the form and the STREAMDATA sent
		// with it, so the sheet is checked for one header and all sixty rows.
		assertEquals("\0^filename#long.xlsx", new String(service.request("REQTYPE", "93", "REQSUBTYPE", "13", "RESID", "r1",
				"JRFFILE", "long.jrf", "KEY", "xl", "EXPORTSEQ", "1", "STREAMDATA", ROWS, "EXCELEXPORTUSEURF", "false"),
				StandardCharsets.UTF_8));
		try (org.apache.poi.ss.usermodel.Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory
				.create(new File(results, "r1/xl/long/1/export/long.xlsx"))) {
			List<String> cells = new ArrayList<String>();
			book.getSheetAt(0).forEach(row -> row.forEach(cell -> cells.add(cell.toString())));
			assertEquals(1, book.getNumberOfSheets());
			assertEquals(1, cells.stream().filter("Stock list"::equals).count(), "one page header");
			assertEquals(60, cells.stream().filter(c -> c.startsWith("item ")).count());
			// The last item cell must be item 60, so no row is lost at the end.
			assertEquals("item 60", cells.stream().filter(c -> c.startsWith("item ")).reduce((a, b) -> b).get());
		}
	}

	@Test
	void anImageItemOfTheFormReachesTheUrfAndTheExports() throws Exception {
		String urf = generate("r1", "img", "list.jrf", "ISSTREAMING", "true");
		Matcher image = Pattern.compile("<Image [^>]*src=\"([^\"]+)\"").matcher(urf);
		assertTrue(image.find(), urf);
		// The src attribute names a file beside the URF in the run's urf folder.
		assertTrue(new File(results, "r1/img/list/1/urf/" + image.group(1)).isFile());
		// Subtype 12 writes list.xlsx and 18 writes list.docx; each must contain at least one
		// picture.
		for (String[] export : new String[][] { { "12", "list.xlsx" }, { "18", "list.docx" } }) {
			assertEquals("\0^filename#" + export[1], new String(service.request("REQTYPE", "93", "REQSUBTYPE", export[0], "RESID", "r1",
					"JRFFILE", "list.jrf", "KEY", "img", "EXPORTSEQ", "1"), StandardCharsets.UTF_8));
		}
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(
				new File(results, "r1/img/list/1/export/list.xlsx"))) {
			assertTrue(!book.getAllPictures().isEmpty());
		}
		try (org.apache.poi.xwpf.usermodel.XWPFDocument doc = new org.apache.poi.xwpf.usermodel.XWPFDocument(
				Files.newInputStream(new File(results, "r1/img/list/1/export/list.docx").toPath()))) {
			assertTrue(!doc.getAllPictures().isEmpty());
		}
	}

	@Test
	void twoFormsGiveOneUrfWithThePagesOfBoth() throws Exception {
		List<List<String>> pages = pageTexts(generate("r1", "multi", "list.jrf,long.jrf", "ISMULTIREPORT", "true", "ISSTREAMING", "false"));
		// Two pages of list.jrf are followed by three of long.jrf, in the order given in JRFFILE.
		assertEquals(5, pages.size());
		assertEquals("Sales list", pages.get(0).get(0));
		assertEquals("Stock list", pages.get(4).get(0));
		generate("r1", "multis", "list.jrf,long.jrf");
		// The streamed run files everything under the first form's name.
		String base = new File(results, "r1/multis/list/1/urf/list").getPath();
		assertTrue(Files.readString(new File(base + ".xml").toPath()).contains("pagecount=\"5\" "), "the final count when the reply ends");
		try (DataInputStream info = new DataInputStream(Files.newInputStream(new File(base + ".xmlinfo").toPath()))) {
			assertEquals(5, info.readInt());
			// The index starts with the page count, then 0, while the failing run below leaves 1
			// there.
			assertEquals(0, info.readInt());
		}
	}

	@Test
	void chartItemsPaintEachFamilyFromTheirRowsAndTheirParameters() throws Exception {
		StringBuilder data = new StringBuilder("sales#Q1^tNorth^t20^nQ1^tSouth^t40^nQ2^tNorth^t30^nQ2^tSouth^t60#stock#");
		for (int d = 1; d <= 8; d++) {
			// Eight rows of four numbers each; d = 1 gives D1^t51^t53^t57^t48, and the eighth row
			// closes stock and names the next set, sample.
			data.append("D").append(d).append("^t").append(50 + d).append("^t").append(52 + d).append("^t").append(56 + d)
					.append("^t").append(47 + d).append(d < 8 ? "^n" : "#sample#");
		}
		for (int v = 5; v < 100; v += 5) {
			// Values 5 to 95 by 5 are paired with v % 7 + 1, so 5 gives 5^t6; the last row opens
			// grid.
			data.append(v).append("^t").append(v % 7 + 1).append(v < 95 ? "^n" : "#grid#");
		}
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				// A 4x4 grid of x, y and x * y, each row ending in ^n.
				data.append(x).append("^t").append(y).append("^t").append(x * y).append("^n");
			}
		}
		String[] urf = new String[2];
		for (int i = 0; i < 2; i++) {
			// The two runs differ only in the shape argument, 2 or 5.
			urf[i] = new String(service.request("REQTYPE", "0", "RESID", "r1", "JRFFILE", "charts.jrf", "KEY", "chart" + i,
					"EXPORTSEQ", "1", "ARG", "shape#" + (i == 0 ? "2" : "5"), "STREAMDATA", data.toString(), "ISSTREAMING", "false"),
					StandardCharsets.UTF_8);
		}
		// the eight charts of charts.xml, each a 260x180 box at the page's left margin and 30 below the header
		int[][] boxes = { { 0, 0 }, { 275, 0 }, { 0, 188 }, { 275, 188 }, { 0, 376 }, { 275, 376 }, { 0, 564 }, { 275, 564 } };
		// Captures each drawn element's first x or x1 and the y or y1 that follows it.
		Matcher m = Pattern.compile("<(Rect|Path|Line|Text) [^>]*?(?:x|x1)=\"([0-9.]+)\" (?:y|y1)=\"([0-9.]+)\"").matcher(urf[0]);
		int[] counts = new int[boxes.length];
		while (m.find()) {
			// Shifts each point into the coordinate frame of the boxes table.
			double x = Double.parseDouble(m.group(2)) - 30;
			double y = Double.parseDouble(m.group(3)) - 54;
			for (int b = 0; b < boxes.length; b++) {
				// Each box is half-open on its right and bottom edges; at least five hits per box
				// count as a chart that drew.
				if (x >= boxes[b][0] && x < boxes[b][0] + 260 && y >= boxes[b][1] && y < boxes[b][1] + 180) {
					counts[b]++;
				}
			}
		}
		for (int b = 0; b < boxes.length; b++) {
			assertTrue(counts[b] >= 5, "chart " + (b + 1) + " draws " + counts[b] + " items");
		}
		assertTrue(!urf[0].equals(urf[1]), "another shape parameter draws another curve");
	}

	@Test
	void runtimeReportsReplaceTheLoadedFormAndNexacroSendsItsDataSets() throws Exception {
		String runtime = Files.readString(new File("samples/forms/list.xml").toPath()).replace(">Sales list<", ">Runtime list<");
		// CLIENTTYPE html with RUNTIMEDATA uses the sent form XML, with its title changed, in
		// place of list.jrf.
		List<List<String>> pages = pageTexts(generate("r1", "rt", "list.jrf", "ISSTREAMING", "false", "CLIENTTYPE", "html",
				"RUNTIMEDATA", runtime));
		assertEquals("Runtime list", pages.get(0).get(0));
		assertTrue(pages.get(1).contains("item 60"));
		String ssv = "Dataset:ds1\u001e_RowType_\u001fQTY:INT(4)\u001fNAME:STRING(20)\u001eN\u001f7\u001fpear\u001eD\u001f1\u001fgone\u001e";
		List<String> nexacro = pageTexts(new String(service.request("REQTYPE", "0", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "nx",
				"EXPORTSEQ", "1", "ISSTREAMING", "false", "CLIENTTYPE", "nexacro", "RUNTIMEDATA", runtime, "DATASETINFOS", ssv),
				StandardCharsets.UTF_8)).get(0);
		// Index 0 is the runtime title; the client's row follows, and the D row is absent.
		assertEquals(List.of("pear", "7"), nexacro.subList(1, 3), "the client's data set, deleted rows left out");
		assertTrue(!nexacro.contains("gone"));
	}

	@Test
	void anAutosizeItemGrowsItsBandAndWhatDoesNotFitContinuesOnTheNextPage() throws Exception {
		StringBuilder note = new StringBuilder();
		for (int i = 1; i <= 900; i++) {
			note.append("word").append(i).append(' ');
		}
		String urf = new String(service.request("REQTYPE", "0", "RESID", "bad", "JRFFILE", "notes.jrf", "KEY", "notes", "EXPORTSEQ", "1",
				"STREAMDATA", "ds1#short one^n" + note + "^nlast row", "ISSTREAMING", "false"), StandardCharsets.UTF_8);
		List<List<String>> pages = pageTexts(urf);
		assertEquals(2, pages.size());
		String first = String.join(" ", pages.get(0));
		String second = String.join(" ", pages.get(1));
		assertEquals("Notes", pages.get(1).get(0));
		assertTrue(first.startsWith("Notes short one word1 ") && !first.contains("word900"), first);
		// The note is split across pages: word1 only on page 1 and word900 only on page 2, with
		// the header repeated.
		assertTrue(second.contains("word900") && !second.contains("word1 "), second);
		assertEquals("last row", pages.get(1).get(pages.get(1).size() - 1));
		Matcher y = Pattern.compile("y=\"([0-9.]+)\"[^>]*>last row<").matcher(urf);
		// A y beyond 300 for the last row shows it was placed below the grown band.
		assertTrue(y.find() && Double.parseDouble(y.group(1)) > 300, "the last row follows the grown band");
	}

	@Test
	void anHtmlItemIsLaidOutWithItsStyles() throws Exception {
		String urf = new String(service.request("REQTYPE", "0", "RESID", "bad", "JRFFILE", "html.jrf", "KEY", "html", "EXPORTSEQ", "1",
				"ISSTREAMING", "false"), StandardCharsets.UTF_8);
		// bgcolor becomes a filled FFFF00 rectangle, b a text with style 1, and the font colour
		// FF0000.
		assertTrue(Pattern.compile("<Rect [^>]*color=\"FFFF00\" fill=\"true\"").matcher(urf).find(), urf);
		assertTrue(Pattern.compile("<Text [^>]*style=\"1\" color=\"000000\">bold</Text>").matcher(urf).find(), urf);
		assertTrue(Pattern.compile("<Text [^>]*color=\"FF0000\">red</Text>").matcher(urf).find(), urf);
	}

	@Test
	void aFormOutsideTheFormFolderIsNotFound() throws Exception {
		assertTrue(generate("bad", "out", "../outside.jrf").startsWith("ER0612#"));
		assertTrue(generate("bad", "out", "html.jrf,../outside.jrf").startsWith("ER0612#"));
		// A one-page URF is written where the export would look, so ER0612 cannot stem from a
		// missing URF.
		UrfFixture.write(new File(results, "bad/out/outside/1/urf/outside"), UrfFixture.pages(1), false);
		assertTrue(new String(service.request("REQTYPE", "93", "REQSUBTYPE", "13", "RESID", "bad", "JRFFILE", "../outside.jrf",
				"KEY", "out", "EXPORTSEQ", "1", "STREAMDATA", "ds1#a"), StandardCharsets.UTF_8).startsWith("ER0612#"));
	}

	@Test
	void errorsAnswerTheirCodesInsteadOfHanging() throws Exception {
		assertTrue(generate("r1", "e1", "missing.jrf").startsWith("ER0612#"));
		assertTrue(generate("bad", "e2", "broken.jrf", "ISSTREAMING", "false").startsWith("ER080"));
		// limitedPage 2 on lim against the three pages of long.jrf gives ER0818.
		assertTrue(generate("lim", "e3", "long.jrf", "ISSTREAMING", "false").startsWith("ER0818#"));
		// A failing item expression in a streamed run answers ER0829 with this exact text instead
		// of hanging.
		assertEquals("ER0829#An Unknown error occurred while creating file", generate("bad", "e4", "failing.jrf"), "streamed");
		try (DataInputStream info = new DataInputStream(Files.newInputStream(new File(results, "bad/e4/failing/1/urf/failing.xmlinfo").toPath()))) {
			info.readInt();
			// The second int of the index stays 1 for the run that failed.
			assertEquals(1, info.readInt(), "running, not finished");
		}
	}
}
