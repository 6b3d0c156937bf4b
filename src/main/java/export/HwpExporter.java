/*
 * Builds an HWP document in memory from hwplib's blank file and writes it once with HWPWriter.
 * export() records each page through PageRecorder and appends one paragraph per text line to the
 * first section. The page's lines, boxes and images are added by shape() to that page's first
 * paragraph before its text. Each shape needs an extend character in the paragraph text and a GSO
 * control; a picture also needs an embedded binary entry and a matching DocInfo BinData entry. hu
 * converts points to HWPUNIT, and color copies RGB into hwplib's colour type.
 */
package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.CtrlHeaderGso;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.GsoHeaderProperty;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.HeightCriterion;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.HorzRelTo;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.TextFlowMethod;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.VertRelTo;
import kr.dogfoot.hwplib.object.bodytext.control.ctrlheader.gso.WidthCriterion;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlLine;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlPicture;
import kr.dogfoot.hwplib.object.bodytext.control.gso.ControlRectangle;
import kr.dogfoot.hwplib.object.bodytext.control.gso.GsoControl;
import kr.dogfoot.hwplib.object.bodytext.control.gso.GsoControlType;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.ShapeComponentNormal;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineEndShape;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineInfo;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.LineType;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponent.lineinfo.OutlineStyle;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentLine;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentPicture;
import kr.dogfoot.hwplib.object.bodytext.control.gso.shapecomponenteach.ShapeComponentRectangle;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.object.bodytext.paragraph.header.ParaHeader;
import kr.dogfoot.hwplib.object.docinfo.BinData;
import kr.dogfoot.hwplib.object.docinfo.bindata.BinDataCompress;
import kr.dogfoot.hwplib.object.docinfo.bindata.BinDataState;
import kr.dogfoot.hwplib.object.docinfo.bindata.BinDataType;
import kr.dogfoot.hwplib.object.docinfo.borderfill.fillinfo.FillInfo;
import kr.dogfoot.hwplib.object.docinfo.borderfill.fillinfo.PatternType;
import kr.dogfoot.hwplib.object.etc.Color4Byte;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;

/**
 * Writes the pages as an HWP document (export mode 19, type Hwp) with hwplib: each page's texts
 * as paragraphs in reading order, a line of the page per paragraph (texts on one line apart by
 * spaces), each page starting on a new page of the document. The page's lines, boxes and images
 * are drawing objects and pictures anchored to its first paragraph and placed on the paper at
 * their positions, in front of the text.
 */
public class HwpExporter extends FormatExporter {

	/**
	 * Passes every argument to FormatExporter unchanged.
	 */
	public HwpExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		// The start is clamped to page 1, as in HmlExporter, so both formats record the same
		// pages.
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, Math.max(1, pageFrom), pageTo);
		HWPFile hwp = BlankFileMaker.make();
		// Everything goes into the blank file's first section, after the paragraphs it already
		// holds.
		Section section = hwp.getBodyText().getSectionList().get(0);
		for (int p = 0; p < pages.size(); p++) {
			boolean first = true;
			List<String> lines = PageRecorder.lines(pages.get(p));
			if (lines.isEmpty()) {
				lines = List.of("");
			}
			for (String line : lines) {
				// The current last paragraph loses its last-in-list flag before a new one is
				// added; the new paragraph takes the flag below, so only the newest one ends the
				// list.
				section.getLastParagraph().getHeader().setLastInList(false);
				Paragraph para = section.addNewParagraph();
				// The text exists before shape() runs, because each shape adds its own character
				// to it.
				para.createText();
				for (PageRecorder.Item i : pages.get(p)) {
					if (first && !"Text".equals(i.type)) {
						shape(hwp, para, i);
					}
				}
				// Tabs become spaces because no tab control is written.
				para.getText().addString(line.replace('\t', ' '));
				ParaHeader h = para.getHeader();
				h.setLastInList(true);
				h.setParaShapeId(3);
				h.setStyleId((short) 0);
				// One character shape run, matching the single addParaCharShape(0, 0) below, which
				// applies shape 0 from position 0 to the whole paragraph.
				h.setCharShapeCount(1);
				// Taken after shape() and addString have both filled the text, so the count covers
				// the shape characters and the line.
				h.setCharacterCount(para.getText().getCharSize() + 1);
				// The first paragraph of the second and later pages starts a new page; page one
				// has no break before it.
				h.getDivideSort().setDividePage(first && p > 0);
				para.createCharShape();
				para.getCharShape().addParaCharShape(0, 0);
				first = false;
			}
		}
		// IOExceptions pass through as they are, and any other failure from the writer is wrapped
		// so export() throws only IOException.
		try {
			HWPWriter.toFile(hwp, viewer.exportFileName);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Adds the Line, Rect or Image item to the paragraph as a drawing object or picture placed on the paper. */
	private static void shape(HWPFile hwp, Paragraph para, PageRecorder.Item i) throws IOException {
		boolean line = "Line".equals(i.type), picture = "Image".equals(i.type);
		// As in HmlExporter, a line's box spans its two ends and its end points are later set
		// relative to the box's top-left.
		double x = line ? Math.min(i.x, i.x2) : i.x, y = line ? Math.min(i.y, i.y2) : i.y;
		int w = hu(line ? Math.abs(i.x2 - i.x) : i.w), h = hu(line ? Math.abs(i.y2 - i.y) : i.h);
		// Adds the extend character that stands for this control in the text, then the control of
		// the item's kind.
		para.getText().addExtendCharForGSO();
		GsoControl c = para.addNewGsoControl(line ? GsoControlType.Line : picture ? GsoControlType.Picture : GsoControlType.Rectangle);
		CtrlHeaderGso hdr = c.getHeader();
		GsoHeaderProperty prop = hdr.getProperty();
		// Each shape is placed from the paper's top-left at an absolute size, in front of the
		// text, and may overlap the others.
		prop.setVertRelTo(VertRelTo.Paper);
		prop.setHorzRelTo(HorzRelTo.Paper);
		prop.setAllowOverlap(true);
		prop.setWidthCriterion(WidthCriterion.Absolute);
		prop.setHeightCriterion(HeightCriterion.Absolute);
		prop.setTextFlowMethod(TextFlowMethod.InFrontOfText);
		hdr.setxOffset(hu(x));
		hdr.setyOffset(hu(y));
		hdr.setWidth(w);
		hdr.setHeight(h);
		// Uses the size of the paragraph's control list once this control is in it, so items drawn
		// later on the page stack above earlier ones.
		hdr.setzOrder(para.getControlList().size());
		ShapeComponentNormal sc = (ShapeComponentNormal) c.getShapeComponent();
		sc.setLocalFileVersion(1);
		sc.setWidthAtCreate(w);
		sc.setHeightAtCreate(h);
		sc.setWidthAtCurrent(w);
		sc.setHeightAtCurrent(h);
		// The rotation centre is the box's middle, rounded down by integer division.
		sc.setRotateXCenter(w / 2);
		sc.setRotateYCenter(h / 2);
		sc.setMatrixsNormal();
		if (picture) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(i.image, "png", png);
			// The id is one more than the number of images embedded so far; %04X makes the first
			// name BIN0001.png and the tenth BIN000A.png.
			int id = hwp.getBinData().getEmbeddedBinaryDataList().size() + 1;
			hwp.getBinData().addNewEmbeddedBinaryData(String.format("BIN%04X.png", id), png.toByteArray(), BinDataCompress.ByStorageDefault);
			// The DocInfo entry declares the embedded PNG under the same id, so the document can
			// find the stream.
			BinData bd = hwp.getDocInfo().addNewBinData();
			bd.getProperty().setType(BinDataType.Embedding);
			bd.getProperty().setCompress(BinDataCompress.ByStorageDefault);
			bd.getProperty().setState(BinDataState.NotAccess);
			bd.setBinDataID(id);
			bd.setExtensionForEmbedding("png");
			ShapeComponentPicture scp = ((ControlPicture) c).getShapeComponentPicture();
			// Left-top stays at 0,0; right-top, right-bottom and left-bottom are set to the w × h
			// box.
			scp.getRightTop().setX(w);
			scp.getRightBottom().setX(w);
			scp.getRightBottom().setY(h);
			scp.getLeftBottom().setY(h);
			scp.setRightAfterCutting(w);
			scp.setBottomAfterCutting(h);
			scp.setImageWidth(w);
			scp.setImageHeight(h);
			// Points to the DocInfo entry just added, because the list's size is its 1-based
			// position.
			scp.getPictureInfo().setBinItemID(hwp.getDocInfo().getBinDataList().size());
			return;
		}
		// Only lines and rectangles get here; pictures returned above without any line or fill
		// information.
		sc.createLineInfo();
		LineInfo li = sc.getLineInfo();
		color(li.getColor(), i.color);
		// A filled shape has no outline, and an unfilled one is at least 1 HWPUNIT thick.
		li.setThickness(i.fill ? 0 : Math.max(1, hu(i.lineWidth)));
		li.getProperty().setLineType(i.fill ? LineType.None : LineType.Solid);
		li.getProperty().setLineEndShape(LineEndShape.Flat);
		li.setOutlineStyle(OutlineStyle.Normal);
		if (line) {
			ShapeComponentLine scl = ((ControlLine) c).getShapeComponentLine();
			scl.setStartX(hu(i.x - x));
			scl.setStartY(hu(i.y - y));
			scl.setEndX(hu(i.x2 - x));
			scl.setEndY(hu(i.y2 - y));
			return;
		}
		// Rectangle corners 1 to 4 run clockwise from top-left: X2 and X3 are w, and Y3 and Y4 are
		// h.
		ShapeComponentRectangle scr = ((ControlRectangle) c).getShapeComponentRectangle();
		scr.setX2(w);
		scr.setX3(w);
		scr.setY3(h);
		scr.setY4(h);
		// Fill information is created for every rectangle, but only a filled one gets a pattern
		// fill. It uses the item's colour for both back and pattern and PatternType None, so the
		// box is one solid colour.
		sc.createFillInfo();
		FillInfo fi = sc.getFillInfo();
		if (i.fill) {
			fi.getType().setPatternFill(true);
			fi.createPatternFill();
			color(fi.getPatternFill().getBackColor(), i.color);
			color(fi.getPatternFill().getPatternColor(), i.color);
			fi.getPatternFill().setPatternType(PatternType.None);
		}
	}

	private static void color(Color4Byte to, Color c) {
		// Copies only red, green and blue; the colour's alpha is ignored.
		to.setR((short) c.getRed());
		to.setG((short) c.getGreen());
		to.setB((short) c.getBlue());
	}

	/** HWPUNIT is 1/7200 inch: 100 per point. */
	private static int hu(double points) {
		// Rounded to whole HWPUNIT, so 0.5 points gives 50.
		return (int) Math.round(points * 100);
	}
}
