/*
 * Sends REQTYPE 93 export requests to a ServiceFixture for a three-page URF placed in the result
 * folder beforehand, and reads each output back with that format's library. Page 2 carries a
 * rectangle, an image and a second text, so each test can check shapes, one embedded picture and
 * text order. export() builds the request, exported() checks the reply and returns the file, and
 * inOrder() and cells() gather the text the assertions need.
 */
package export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.control.Control;
import kr.dogfoot.hwplib.object.bodytext.control.gso.GsoControl;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.reader.HWPReader;
import kr.dogfoot.hwplib.tool.textextractor.TextExtractMethod;
import kr.dogfoot.hwplib.tool.textextractor.TextExtractor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.service.ServiceFixture;
import com.quadebex.service.UrfFixture;

/** REQTYPE 93 exports (UbiService → exportHtmlUrf or loadReport → ExportDriver → the exporter) of a three-page URF made beforehand, read back with each format's library. */
class ExportFormatsTest {
	@TempDir
	static File base;
	static ServiceFixture service;
	static File exportDir;

	@BeforeAll
	static void boot() throws Exception {
		File results = new File(base, "results");
		// Resource r1 puts its form and result folders under the temp folder.
		service = new ServiceFixture(base, "<Resource id=\"r1\" jrfDir=\"" + new File(base, "jrf").getPath() + "\" resultDir=\""
				+ results.getPath() + "\" servletRoot=\"\" fileUrl=\"\" ubiserverUrl=\"\" dataSource=\"\"/>");
		String[] pages = UrfFixture.pages(3);
		// Page 2 gains a red rectangle at x 20, the image at x 150, and a bold blue "Right side"
		// text at x 300.
		pages[1] = pages[1].replace("</Page>", "<Rect x=\"20.0\" y=\"60.0\" w=\"100.0\" h=\"20.0\" color=\"FF0000\" fill=\"false\" width=\"1.0\"/>\n"
				+ "<Image x=\"150.0\" y=\"60.0\" w=\"40.0\" h=\"30.0\" src=\"img1.png\"/>\n<Text x=\"300.0\" y=\"40.0\" font=\"Dialog\" size=\"12\" style=\"1\" color=\"0000FF\">Right side</Text>\n</Page>");
		// The request parameters in export() (RESID r1, KEY k1, JRFFILE list.jrf, EXPORTSEQ 1)
		// point at this folder.
		UrfFixture.write(new File(results, "r1/k1/list/1/urf/list"), pages, false);
		// An 8 x 6 PNG with one red pixel, saved as img1.png beside the URF so that the Image
		// element's src can be found.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xFF0000);
		javax.imageio.ImageIO.write(img, "png", new File(results, "r1/k1/list/1/urf/img1.png"));
		exportDir = new File(results, "r1/k1/list/1/export");
	}

	static String export(String subType, String... more) throws Exception {
		// The fixed request fields, then any extra name and value pairs the caller passes,
		// appended in order.
		String[] all = { "REQTYPE", "93", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "k1", "EXPORTSEQ", "1", "REQSUBTYPE", subType };
		String[] joined = java.util.Arrays.copyOf(all, all.length + more.length);
		System.arraycopy(more, 0, joined, all.length, more.length);
		return new String(service.request(joined), StandardCharsets.UTF_8);
	}

	/** The reply of a good export: NUL, then the file name; the file's bytes. */
	static File exported(String subType, String name, String... more) throws Exception {
		// A good export replies with a NUL, then "^filename#" and the file name.
		assertEquals("\0^filename#" + name, export(subType, more));
		return new File(exportDir, name);
	}

	static void inOrder(String text) {
		// Besides the page order, "Right side" must lie between page 1 and page 3, since it
		// belongs to page 2.
		int a = text.indexOf("page 1"), b = text.indexOf("page 2"), c = text.indexOf("page 3");
		int right = text.indexOf("Right side");
		assertTrue(a >= 0 && a < b && b < c && right > a && right < c, text);
	}

	static String cells(Workbook wb) {
		StringBuilder sb = new StringBuilder();
		for (Sheet sheet : wb) {
			for (Row row : sheet) {
				for (Cell cell : row) {
					sb.append(cell.toString()).append(' ');
				}
			}
		}
		return sb.toString();
	}

	@Test
	void xlsxHoldsThePagesOneUnderTheOtherWithTheImage() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(exported("12", "list.xlsx"))) {
			assertEquals(1, wb.getNumberOfSheets());
			assertEquals("Sheet1", wb.getSheetName(0));
			inOrder(cells(wb));
			assertEquals(1, wb.getAllPictures().size());
			// One row break for each of the three pages.
			assertEquals(3, wb.getSheetAt(0).getRowBreaks().length);
		}
	}

	@Test
	void excelSheetsFollowSheetNameAndSheetPerPage() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(exported("12", "list.xlsx", "SHEETNAME", "Rep"))) {
			assertEquals("Rep", wb.getSheetName(0));
		}
		try (XSSFWorkbook wb = new XSSFWorkbook(exported("12", "list.xlsx", "EXCELSHEETPERPAGE", "true"))) {
			assertEquals(3, wb.getNumberOfSheets());
			assertTrue(cells(wb).startsWith("page 1"));
			// The third sheet, the last page, must hold at least one row.
			assertTrue(wb.getSheetAt(2).getRow(wb.getSheetAt(2).getFirstRowNum()) != null);
		}
	}

	@Test
	void xlsHoldsTheTexts() throws Exception {
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(exported("19", "list.xls")))) {
			inOrder(cells(wb));
			assertEquals(1, wb.getAllPictures().size());
		}
	}

	@Test
	void rtfPlacesFramesAndBreaksPages() throws Exception {
		String rtf = Files.readString(exported("14", "list.rtf").toPath());
		assertTrue(rtf.startsWith("{\\rtf1"));
		inOrder(rtf);
		// Splitting with limit -1 keeps trailing parts, so the count is exact: two page breaks
		// between three pages.
		assertEquals(2, rtf.split("\\\\page\\b", -1).length - 1);
		// The image is embedded as a PNG, and the rectangle is written as shape type 1.
		assertTrue(rtf.contains("\\pngblip") && rtf.contains("{\\sn shapeType}{\\sv 1}"));
	}

	@Test
	void hwpIsReadBackByHwplib() throws Exception {
		HWPFile hwp = HWPReader.fromFile(exported("15", "list.hwp").getPath());
		inOrder(TextExtractor.extract(hwp, TextExtractMethod.OnlyMainParagraph));
		StringBuilder shapes = new StringBuilder();
		for (Paragraph p : hwp.getBodyText().getSectionList().get(0).getParagraphs()) {
			for (Control c : p.getControlList() == null ? List.<Control>of() : p.getControlList()) {
				if (c instanceof GsoControl) {
					shapes.append(((GsoControl) c).getGsoType()).append(' ').append(((GsoControl) c).getHeader().getxOffset()).append(' ');
				}
			}
		}
		// In page order: page 1's line, page 2's line, its rectangle and its picture, then page
		// 3's line; x 20.0 becomes 2000 and x 150.0 becomes 15000.
		assertEquals("Line 2000 Line 2000 Rectangle 2000 Picture 15000 Line 2000 ", shapes.toString());
		assertEquals(1, hwp.getBinData().getEmbeddedBinaryDataList().size());
	}

	@Test
	void hmlIsWellFormedWithAPageBreakPerPage() throws Exception {
		org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exported("17", "list.hml"));
		inOrder(doc.getDocumentElement().getTextContent());
		assertEquals(2, Files.readString(new File(exportDir, "list.hml").toPath()).split("PageBreak=\"true\"", -1).length - 1);
		assertEquals(3, doc.getElementsByTagName("LINE").getLength());
		Element rect = (Element) doc.getElementsByTagName("RECTANGLE").item(0);
		// The rectangle's x of 20.0 becomes 2000 here as well.
		assertEquals("2000", ((Element) rect.getElementsByTagName("POSITION").item(0)).getAttribute("HorzOffset"));
		// The rectangle's FF0000 colour is expected as 255.
		assertEquals("255", ((Element) rect.getElementsByTagName("LINESHAPE").item(0)).getAttribute("Color"));
		assertEquals("1", ((Element) doc.getElementsByTagName("IMAGE").item(0)).getAttribute("BinItem"));
		// The image data is embedded as non-empty Base64 text.
		assertTrue(Base64.getDecoder().decode(doc.getElementsByTagName("BINDATA").item(0).getTextContent()).length > 0);
	}

	@Test
	void pptxHasASlidePerPage() throws Exception {
		try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(exported("16", "list.pptx")))) {
			// One slide for each URF page.
			assertEquals(3, show.getSlides().size());
			StringBuilder text = new StringBuilder();
			for (XSLFSlide slide : show.getSlides()) {
				for (XSLFShape shape : slide.getShapes()) {
					text.append(shape instanceof XSLFTextShape ? ((XSLFTextShape) shape).getText() + " " : "");
				}
			}
			inOrder(text.toString());
			assertEquals(1, show.getPictureData().size());
		}
	}

	@Test
	void docxHoldsTextsImageAndPageBreaks() throws Exception {
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(exported("18", "list.docx")))) {
			StringBuilder text = new StringBuilder();
			for (XWPFParagraph p : doc.getParagraphs()) {
				text.append(p.getText()).append(' ');
			}
			inOrder(text.toString());
			assertEquals(1, doc.getAllPictures().size());
			// Two page breaks separate the three pages.
			assertEquals(2, doc.getDocument().xmlText().split("w:type=\"page\"", -1).length - 1);
		}
	}
}
