/*
 * Records pages max(1, pageFrom) through pageTo with PageRecorder and makes a slide for each in a
 * new XMLSlideShow sized to the page. Texts become unwrapped text boxes, images become PNG
 * pictures, and Line and Rect items become auto shapes. The show is written to
 * viewer.exportFileName and closed even when writing fails.
 */
package export;

import form.ReportForm;

import sheet.RenderContext;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.swing.JFrame;

import org.apache.poi.sl.usermodel.Insets2D;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

/**
 * Writes the pages as a PowerPoint presentation (export mode 23, type Pptx): a slide of the page's
 * size per page, holding its texts as text boxes, its lines and boxes as shapes and its images as
 * pictures, each where the page has it.
 */
public class PptxExporter extends FormatExporter {

	public PptxExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		// A pageFrom of 0 or less starts at page 1.
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		XMLSlideShow show = new XMLSlideShow();
		try {
			// The slide size is given in whole points, e.g. 595.28 becomes 595.
			show.setPageSize(new Dimension((int) Math.round(pageWidth), (int) Math.round(pageHeight)));
			for (List<PageRecorder.Item> page : pages) {
				XSLFSlide slide = show.createSlide();
				for (PageRecorder.Item i : page) {
					if ("Text".equals(i.type)) {
						XSLFTextBox box = slide.createTextBox();
						// The box is wider than the measured text width, e.g. w=100 gives 124, so
						// unwrapped text has room if the slide's font renders wider.
						box.setAnchor(new Rectangle2D.Double(i.x, i.y, i.w * 1.2 + 4, i.h));
						// With no insets, the text's top-left is the box corner, which
						// PageRecorder placed at baseline minus ascent.
						box.setInsets(new Insets2D(0, 0, 0, 0));
						box.setWordWrap(false);
						XSLFTextRun r = box.setText(i.text);
						r.setFontFamily(i.font.getFamily());
						r.setFontSize((double) i.font.getSize2D());
						r.setBold(i.font.isBold());
						r.setItalic(i.font.isItalic());
						r.setFontColor(i.color);
					} else if ("Image".equals(i.type)) {
						slide.createPicture(show.addPicture(RenderContext.png(i.image), PictureData.PictureType.PNG))
								.setAnchor(new Rectangle2D.Double(i.x, i.y, i.w, i.h));
					} else {
						boolean line = "Line".equals(i.type);
						XSLFAutoShape s = slide.createAutoShape();
						s.setShapeType(line ? ShapeType.LINE : ShapeType.RECT);
						if (line) {
							// The anchor is the line's bounding box, and the flips restore its
							// direction; e.g. (100,50) to (40,80) gives x 40, y 50, w 60, h 30
							// with only the horizontal flip.
							s.setAnchor(new Rectangle2D.Double(Math.min(i.x, i.x2), Math.min(i.y, i.y2), Math.abs(i.x2 - i.x), Math.abs(i.y2 - i.y)));
							s.setFlipHorizontal(i.x2 < i.x);
							s.setFlipVertical(i.y2 < i.y);
						} else {
							s.setAnchor(new Rectangle2D.Double(i.x, i.y, i.w, i.h));
						}
						// A shape is either filled or outlined in the item's colour, never both.
						s.setFillColor(i.fill ? i.color : null);
						s.setLineColor(i.fill ? null : i.color);
						// Widths below 0.25 point, including 0, are raised to 0.25 so the outline
						// still shows.
						s.setLineWidth(Math.max(0.25, i.lineWidth));
					}
				}
			}
			OutputStream out = new FileOutputStream(viewer.exportFileName);
			try {
				show.write(out);
			} finally {
				out.close();
			}
		} finally {
			// Closing the show in finally frees it even when building or writing fails.
			show.close();
		}
	}
}
