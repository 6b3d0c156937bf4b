package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.object.bodytext.paragraph.header.ParaHeader;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;

/**
 * Writes the pages as an HWP document (export mode 19, type Hwp) with hwplib: each page's texts
 * as paragraphs in reading order, a line of the page per paragraph (texts on one line apart by
 * spaces), each page starting on a new page of the document.
 */
public class HwpExporter extends FormatExporter {

	public HwpExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		HWPFile hwp = BlankFileMaker.make();
		Section section = hwp.getBodyText().getSectionList().get(0);
		for (int p = 0; p < pages.size(); p++) {
			boolean first = true;
			for (String line : PageRecorder.lines(pages.get(p))) {
				section.getLastParagraph().getHeader().setLastInList(false);
				Paragraph para = section.addNewParagraph();
				para.createText();
				para.getText().addString(line.replace('\t', ' '));
				ParaHeader h = para.getHeader();
				h.setLastInList(true);
				h.setParaShapeId(3);
				h.setStyleId((short) 0);
				h.setCharShapeCount(1);
				h.setCharacterCount(para.getText().getCharSize() + 1);
				h.getDivideSort().setDividePage(first && p > 0);
				para.createCharShape();
				para.getCharShape().addParaCharShape(0, 0);
				first = false;
			}
		}
		try {
			HWPWriter.toFile(hwp, viewer.exportFileName);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
