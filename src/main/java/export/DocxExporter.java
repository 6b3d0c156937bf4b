/*
 * Records the chosen pages with PageRecorder and writes them to viewer.exportFileName as one Word
 * section whose page size and margins are given in twips. Each recorded item becomes its own
 * paragraph, carrying a frame anchored to the page at the item's position, and a paragraph holding
 * a page break separates each page from the next. add() chooses the content by item type, place()
 * sets the frame box, border() styles a single edge, and tw() converts points to twips for all of
 * them.
 */
package export;

import form.ReportForm;

import sheet.RenderContext;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JFrame;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPBdr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHeightRule;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVAnchor;

/**
 * Writes the pages as a Word document (export mode 25, type Docx), a page per page: each text,
 * image, box and line stands in a frame placed on the page; boxes are bordered frames (shaded
 * when filled) and lines are frames with a top or left border.
 */
public class DocxExporter extends FormatExporter {

	public DocxExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		// A pageFrom below 1 is raised to 1, and pageTo is passed on unchanged.
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		XWPFDocument doc = new XWPFDocument();
		try {
			CTSectPr sect = doc.getDocument().getBody().addNewSectPr();
			CTPageSz size = sect.addNewPgSz();
			size.setW(BigInteger.valueOf(tw(pageWidth)));
			size.setH(BigInteger.valueOf(tw(pageHeight)));
			CTPageMar mar = sect.addNewPgMar();
			mar.setLeft(BigInteger.valueOf(tw(leftMargin)));
			mar.setRight(BigInteger.valueOf(tw(rightMargin)));
			mar.setTop(BigInteger.valueOf(tw(topMargin)));
			mar.setBottom(BigInteger.valueOf(tw(bottomMargin)));
			for (int p = 0; p < pages.size(); p++) {
				for (PageRecorder.Item i : pages.get(p)) {
					add(doc, i);
				}
				// No break follows the last page, so the document does not end on an empty page.
				if (p < pages.size() - 1) {
					doc.createParagraph().createRun().addBreak(BreakType.PAGE);
				}
			}
			OutputStream out = new FileOutputStream(viewer.exportFileName);
			try {
				doc.write(out);
			} finally {
				out.close();
			}
		} catch (InvalidFormatException e) {
			// addPicture can throw InvalidFormatException, which is passed on as an IOException;
			// the outer finally closes the document even when writing fails.
			throw new IOException(e);
		} finally {
			doc.close();
		}
	}

	private void add(XWPFDocument doc, PageRecorder.Item i) throws IOException, InvalidFormatException {
		XWPFParagraph p = doc.createParagraph();
		p.setSpacingAfter(0);
		p.setSpacingBefore(0);
		// The frame is added to the paragraph's existing properties when it already has them, so
		// the spacing set above and the frame share one properties element.
		CTPPr ppr = p.getCTP().isSetPPr() ? p.getCTP().getPPr() : p.getCTP().addNewPPr();
		CTFramePr f = ppr.addNewFramePr();
		f.setHAnchor(STHAnchor.PAGE);
		f.setVAnchor(STVAnchor.PAGE);
		// A null colour falls back to black, and the mask drops alpha so only six hex digits
		// remain: for example, red gives "FF0000".
		Color c = i.color == null ? Color.black : i.color;
		String hex = String.format("%06X", c.getRGB() & 0xFFFFFF);
		if ("Text".equals(i.type)) {
			// The text frame is widened by 20% plus 4 points (for example, w 100 gives 124 pt),
			// and a height of 0 lets it grow to fit the text.
			place(f, i.x, i.y, i.w * 1.2 + 4, 0);
			XWPFRun r = p.createRun();
			r.setText(i.text);
			r.setFontFamily(i.font.getFamily());
			r.setFontSize(Math.max(1, Math.round(i.font.getSize2D())));
			r.setBold(i.font.isBold());
			r.setItalic(i.font.isItalic());
			r.setColor(hex);
		} else if ("Image".equals(i.type)) {
			place(f, i.x, i.y, i.w, i.h);
			p.createRun().addPicture(new ByteArrayInputStream(RenderContext.png(i.image)), XWPFDocument.PICTURE_TYPE_PNG,
					"image.png", Units.toEMU(i.w), Units.toEMU(i.h));
		} else {
			boolean line = "Line".equals(i.type);
			// A line is turned into the box between its two ends. For example, (50,10) to (10,10)
			// gives x 10, y 10, w 40 and h 0; the frame becomes 40 by 1 pt, and because w >= h it
			// gets a top border.
			double x = line ? Math.min(i.x, i.x2) : i.x;
			double y = line ? Math.min(i.y, i.y2) : i.y;
			double w = line ? Math.abs(i.x2 - i.x) : i.w;
			double h = line ? Math.abs(i.y2 - i.y) : i.h;
			place(f, x, y, Math.max(w, 1), Math.max(h, 1));
			CTPBdr bdr = ppr.addNewPBdr();
			if (line && w >= h) {
				border(bdr.addNewTop(), hex, i.lineWidth);
			} else if (line) {
				border(bdr.addNewLeft(), hex, i.lineWidth);
			} else if (i.fill) {
				ppr.addNewShd().setFill(hex);
				ppr.getShd().setVal(STShd.CLEAR);
			} else {
				border(bdr.addNewTop(), hex, i.lineWidth);
				border(bdr.addNewLeft(), hex, i.lineWidth);
				border(bdr.addNewBottom(), hex, i.lineWidth);
				border(bdr.addNewRight(), hex, i.lineWidth);
			}
		}
	}

	/** Frame box in points; h 0 lets the frame take its text's height. */
	private static void place(CTFramePr f, double x, double y, double w, double h) {
		f.setX(BigInteger.valueOf(tw(x)));
		f.setY(BigInteger.valueOf(tw(y)));
		f.setW(BigInteger.valueOf(tw(w)));
		// A positive height is fixed with the EXACT rule, so the frame keeps the item's height
		// however tall its content is.
		if (h > 0) {
			f.setH(BigInteger.valueOf(tw(h)));
			f.setHRule(STHeightRule.EXACT);
		}
	}

	private static void border(CTBorder b, String hex, double width) {
		b.setVal(STBorder.SINGLE);
		b.setColor(hex);
		// Border size is counted in eighths of a point, with a floor of 2. For example, a line
		// width of 1.5 gives 12.
		b.setSz(BigInteger.valueOf(Math.max(2, Math.round(width * 8))));
		b.setSpace(BigInteger.ZERO);
	}

	private static long tw(double points) {
		// Twips are twentieths of a point, so 612 pt becomes 12240.
		return Math.round(points * 20);
	}
}
