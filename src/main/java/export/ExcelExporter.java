package export;

import chart.recording.RecordingGraphics;

import form.ReportForm;

import sheet.RenderContext;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Writes the pages as an Excel workbook (export modes 4, 5, 6, 10, 11: Excel, EXCEL_NO,
 * Excel_NO_FOR, EXCEL_NO_OMIT, EXCEL_NO_OMIT_FOR; xls). Each page is recorded, its texts, images,
 * boxes and (with the viewer's excelExportLineItem) lines are drawn into RecordingGraphics, which
 * lays them on the sheet grid, and the workbook model is written with POI. Pages stand one under
 * the other; the paged modes end each page with a row break. A new sheet starts per page
 * (excelSheetPerPage) or every excelSheetPerPageCount pages, per report (excelSheetPerReport: where
 * the URF's page numbers start again) or per master page (excelSheetPerMasterPage: at the form's
 * section starts, named by their titles). The viewer's sheetName names the sheets, and
 * excelPrintPaperSize, excelPrintfitWidth/Height and adjustPage (fit to one page wide) set printing.
 */
public class ExcelExporter extends FormatExporter {

	protected boolean adjustPage;

	public ExcelExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType, boolean adjustPage) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
		this.adjustPage = adjustPage;
	}

	protected Workbook createWorkbook() {
		return new HSSFWorkbook();
	}

	/** Modes that keep the report's pages (the others are one page without breaks). */
	protected boolean isPaged() {
		return reportData.exportMode == 4;
	}

	public void export() throws IOException {
		int from = Math.max(1, pageFrom);
		List<List<PageRecorder.Item>> pages = PageRecorder.record(this, from, pageTo);
		RenderContext context = new RenderContext();
		int perSheet = viewer.excelSheetPerPageCount <= 0 ? 100 : viewer.excelSheetPerPageCount;
		List<Integer> starts = new ArrayList<Integer>();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pages.size(); i++) {
			int page = from + i;
			String title = null;
			boolean start = i == 0 || (viewer.excelSheetPerPage ? true : i % perSheet == 0);
			if (viewer.excelSheetPerReport && viewer.isURF && viewer.document != null && i > 0) {
				start |= viewer.document.getPages().get(page - 1).getNumber() <= viewer.document.getPages().get(page - 2).getNumber();
			}
			if (viewer.excelSheetPerMasterPage && reportData.sectionStartPages != null) {
				int s = reportData.sectionStartPages.indexOf(Integer.valueOf(page));
				if (s >= 0) {
					start = true;
					title = (String) reportData.sectionTitles.get(s);
				}
			}
			if (start) {
				starts.add(i);
				titles.add(title);
			}
		}
		String base = viewer.sheetName == null || viewer.sheetName.length() == 0 ? "Sheet" : viewer.sheetName;
		BufferedImage canvas = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		for (int s = 0; s < starts.size(); s++) {
			int end = s + 1 < starts.size() ? starts.get(s + 1) : pages.size();
			String title = titles.get(s);
			if (title == null || title.length() == 0) {
				title = starts.size() == 1 && !base.equals("Sheet") ? base : base + (s + 1);
			}
			context.addSheet(title);
			// all column edges of the sheet's pages first, so that columns are not renumbered later
			TreeSet<Integer> edges = new TreeSet<Integer>();
			edges.add(0);
			for (int i = starts.get(s); i < end; i++) {
				for (PageRecorder.Item item : pages.get(i)) {
					int[] b = bounds(item);
					if (b != null) {
						edges.add(b[0]);
						edges.add(b[0] + b[2]);
					}
				}
			}
			RecordingGraphics rg = new RecordingGraphics(context, canvas, (int) pageWidth, (int) pageHeight,
					new ArrayList<Integer>(edges));
			int row = 0;
			for (int i = starts.get(s); i < end; i++) {
				rg.setPageOffset(row);
				int drawn = 0;
				for (PageRecorder.Item item : pages.get(i)) {
					drawn += draw(rg, item) ? 1 : 0;
				}
				rg.drawPage();
				if (drawn > 0) {
					row = rg.getLastSegmentIndex();
				}
			}
		}
		Workbook wb = createWorkbook();
		try {
			context.write(wb, isPaged());
			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				printSetup(wb.getSheetAt(i));
			}
			OutputStream out = new FileOutputStream(viewer.exportFileName);
			try {
				wb.write(out);
			} finally {
				out.close();
			}
		} finally {
			wb.close();
		}
	}

	/** The item's grid box as RecordingGraphics takes it (ints), or null when it is not drawn. */
	private int[] bounds(PageRecorder.Item item) {
		if ("Line".equals(item.type)) {
			if (!viewer.excelExportLineItem) {
				return null;
			}
			// a line becomes a filled box at least one point thick
			int x = (int) Math.min(item.x, item.x2);
			int y = (int) Math.min(item.y, item.y2);
			return new int[] { x, y, Math.max(1, (int) Math.abs(item.x2 - item.x)), Math.max(1, (int) Math.abs(item.y2 - item.y)) };
		}
		int w = (int) item.w;
		int h = (int) item.h;
		return w == 0 || h == 0 ? null : new int[] { (int) item.x, (int) item.y, w, h };
	}

	private boolean draw(RecordingGraphics rg, PageRecorder.Item item) {
		int[] b = bounds(item);
		if (b == null) {
			return false;
		}
		if ("Text".equals(item.type)) {
			rg.setItemType("STRING");
			rg.setFontSpec(item.font.getName(), item.font.getStyle(), Math.max(1, Math.round(item.font.getSize2D())));
			rg.setTextColor(item.color);
			rg.drawText(b[0], b[1], b[2], b[3], item.text);
		} else if ("Image".equals(item.type)) {
			rg.setItemType("Image");
			rg.placeImage(b[0], b[1], b[2], b[3], item.image);
		} else {
			boolean filled = item.fill || "Line".equals(item.type);
			rg.setItemType("Rect");
			rg.fillRectangle(b[0], b[1], b[2], b[3], filled ? item.color : null, 0, 0, item.color, !filled,
					(int) Math.max(1, Math.round(item.lineWidth)));
		}
		return true;
	}

	private void printSetup(Sheet sheet) {
		PrintSetup ps = sheet.getPrintSetup();
		String paper = viewer.excelPrintPaperSize == null ? "" : viewer.excelPrintPaperSize.trim().toUpperCase();
		short size = -1;
		if (paper.matches("\\d+")) {
			size = Short.parseShort(paper);
		} else if (paper.length() > 0) {
			String[] names = { "LETTER", "LEGAL", "EXECUTIVE", "A3", "A4", "A5", "B4", "B5" };
			short[] sizes = { PrintSetup.LETTER_PAPERSIZE, PrintSetup.LEGAL_PAPERSIZE, PrintSetup.EXECUTIVE_PAPERSIZE,
					PrintSetup.A3_PAPERSIZE, PrintSetup.A4_PAPERSIZE, PrintSetup.A5_PAPERSIZE, PrintSetup.B4_PAPERSIZE,
					PrintSetup.B5_PAPERSIZE };
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(paper)) {
					size = sizes[i];
				}
			}
		}
		if (size > 0) {
			ps.setPaperSize(size);
		}
		ps.setLandscape(pageWidth > pageHeight);
		int fitWidth = viewer.excelPrintfitWidth;
		int fitHeight = viewer.excelPrintfitHeight;
		if (fitWidth <= 0 && fitHeight <= 0 && adjustPage) {
			fitWidth = 1;
		}
		if (fitWidth > 0 || fitHeight > 0) {
			sheet.setFitToPage(true);
			ps.setFitWidth((short) Math.max(0, fitWidth));
			ps.setFitHeight((short) Math.max(0, fitHeight));
		}
		sheet.setMargin(Sheet.LeftMargin, leftMargin / 72);
		sheet.setMargin(Sheet.RightMargin, rightMargin / 72);
		sheet.setMargin(Sheet.TopMargin, topMargin / 72);
		sheet.setMargin(Sheet.BottomMargin, bottomMargin / 72);
	}
}
