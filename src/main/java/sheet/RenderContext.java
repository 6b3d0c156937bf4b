/*
 * Collects the shared tables that recorded sheet items point into by index, and the sheets
 * themselves, then turns it all into a POI workbook. Colours enter through registerColor; fonts,
 * body styles, number formats, cell styles and texts are interned: a key is appended the first
 * time and its position returned, so equal keys share one index. addImage and getCommandList work
 * on the current sheet, the last one added. write first builds one POI font and one cell style per
 * table entry, and for xls also fills the custom palette. It then writes each sheet's widths,
 * heights, cells, merges, breaks, pictures and shapes, skipping what lies past the format's
 * limits.
 */
package sheet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.ss.usermodel.ShapeTypes;

/**
 * The workbook model that RecordingGraphics records into: the shared tables (colours, fonts, body
 * styles, number formats, combined cell styles, texts) and its sheets (CommandList), the current
 * one last. write() builds a POI workbook (xls or xlsx) from it.
 */
public class RenderContext {

	/** Index 0 is no colour; black and white stand at 1 and 2, registered colours follow. */
	private final ArrayList<Color> colors = new ArrayList<Color>(Arrays.asList(null, Color.black, Color.white));
	/**
	 * Each font key is {name, style, size, underline, strike, colour}; write reads the parts back
	 * by these positions.
	 */
	private final ArrayList<List<Object>> fonts = new ArrayList<List<Object>>();
	/**
	 * Index 0 holds null, so a style whose body is 0 gets no alignment.
	 */
	private final ArrayList<Hashtable> bodyStyles = new ArrayList<Hashtable>(Arrays.asList((Hashtable) null));
	/**
	 * Index 0 is General, the format used for a null or empty format string.
	 */
	private final ArrayList<String> numberFormats = new ArrayList<String>(Arrays.asList("General"));
	/**
	 * Each key is {body, background colour, font, number format, offsetX, offsetY}, indices into
	 * the tables above. write builds one POI cell style per key in this order, so a cell's
	 * styleIndex addresses both lists.
	 */
	private final ArrayList<List<Integer>> styles = new ArrayList<List<Integer>>();
	private final ArrayList<String> texts = new ArrayList<String>();
	/**
	 * Maps each text back to its position in texts, so addText finds a repeat without scanning.
	 */
	private final Map<String, Integer> textIds = new HashMap<String, Integer>();
	private final ArrayList<CommandList> sheets = new ArrayList<CommandList>();

	/** Starts a new sheet; the items recorded from now on go to it. */
	public CommandList addSheet(String name) {
		CommandList sheet = new CommandList(name);
		sheets.add(sheet);
		return sheet;
	}

	public CommandList getCommandList() {
		// Null before the first addSheet; addImage needs a sheet to exist.
		return sheets.isEmpty() ? null : sheets.get(sheets.size() - 1);
	}

	public ArrayList<CommandList> getSheets() {
		return sheets;
	}

	public void registerColor(Color c) {
		// Null is never added, and a colour already present keeps its first index; the list only
		// grows, so indices handed out earlier stay valid.
		if (c != null && !colors.contains(c)) {
			colors.add(c);
		}
	}

	/** -1 for no colour or one not registered. */
	public int getColorIndex(Color c) {
		// Colours compare by Color.equals, so alpha counts too. Null gives -1 here even though
		// index 0 holds null.
		return c == null ? -1 : colors.indexOf(c);
	}

	public int getFontIndex(String name, int style, int size, boolean underline, boolean strike, Color color) {
		// Defaults are filled in before the lookup, so a null name and "Arial" map to one index,
		// as do size 0 and size 10.
		return indexOf(fonts, Arrays.<Object>asList(name == null ? "Arial" : name, style, size <= 0 ? 10 : size,
				underline, strike, color == null ? Color.black : color));
	}

	/** Index of the item's border and alignment table ("align": left, center or right); 0 for none. */
	public int getBodyStyleIndex(Hashtable table) {
		// Hashtable equality compares entries, so two separate tables with the same content share
		// one index.
		return table == null ? 0 : indexOf(bodyStyles, table);
	}

	public int getNumberFormatIndex(String format) {
		return format == null || format.length() == 0 ? 0 : indexOf(numberFormats, format);
	}

	public int getStyleIndex(int body, int background, int font, int numberFormat, int offsetX, int offsetY) {
		// All six values form the key, so two calls share an index only when every one matches.
		return indexOf(styles, Arrays.asList(body, background, font, numberFormat, offsetX, offsetY));
	}

	public int addText(String text) {
		// The first text gets id 0 and the next new one 1; repeating the first returns 0 again.
		Integer id = textIds.get(text);
		if (id == null) {
			id = texts.size();
			texts.add(text);
			textIds.put(text, id);
		}
		return id;
	}

	/** Registers the picture of the current sheet; with wait, a picture still loading is awaited. */
	public int addImage(Image image, boolean wait) {
		// ImageIcon loads the image fully before it is stored, so png later knows its size;
		// without wait a picture still loading can report a width of -1. The returned index counts
		// from 0 within this sheet.
		getCommandList().pictures.add(wait ? new ImageIcon(image).getImage() : image);
		return getCommandList().pictures.size() - 1;
	}

	private static <T> int indexOf(List<T> list, T key) {
		// Search is linear and uses equals; an absent key is appended, so the first key ever given
		// gets 0.
		int i = list.indexOf(key);
		if (i < 0) {
			list.add(key);
			i = list.size() - 1;
		}
		return i;
	}

	/**
	 * Writes every sheet into wb; with pageBreaks a row break follows each page's last row. Cells,
	 * pictures and shapes beyond the format's rows and columns are left out, and so is a merge
	 * that overlaps an earlier one.
	 */
	public void write(Workbook wb, boolean pageBreaks) throws IOException {
		// For xls these are column 255 and row 65535; for xlsx 16383 and 1048575.
		int maxColumn = wb.getSpreadsheetVersion().getLastColumnIndex();
		int maxRow = wb.getSpreadsheetVersion().getLastRowIndex();
		if (wb instanceof HSSFWorkbook) {
			HSSFPalette palette = ((HSSFWorkbook) wb).getCustomPalette();
			// Registered colours, from list index 3 on, go into palette slots 0x10 upwards, at
			// most 48 of them. hssfColor can then match them exactly; colours past the 48th fall
			// to the nearest entry.
			for (int i = 3; i < colors.size() && i - 3 < 48; i++) {
				Color c = colors.get(i);
				// The byte casts keep the low eight bits, so a channel of 200 is passed as -56,
				// the same bits.
				palette.setColorAtIndex((short) (0x10 + i - 3), (byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue());
			}
		}
		Font[] poiFonts = new Font[fonts.size()];
		for (int i = 0; i < poiFonts.length; i++) {
			List<Object> k = fonts.get(i);
			Font f = poiFonts[i] = wb.createFont();
			f.setFontName((String) k.get(0));
			int style = (Integer) k.get(1);
			// java.awt.Font.BOLD is 1 and ITALIC is 2, so style 3 gives bold italic.
			f.setBold((style & java.awt.Font.BOLD) != 0);
			f.setItalic((style & java.awt.Font.ITALIC) != 0);
			f.setFontHeightInPoints((short) (int) (Integer) k.get(2));
			f.setUnderline((Boolean) k.get(3) ? Font.U_SINGLE : Font.U_NONE);
			f.setStrikeout((Boolean) k.get(4));
			Color c = (Color) k.get(5);
			// xlsx fonts take the exact RGB; xls fonts take the nearest palette index.
			if (f instanceof XSSFFont) {
				((XSSFFont) f).setColor(new XSSFColor(c, null));
			} else {
				f.setColor(hssfColor(wb, c));
			}
		}
		CellStyle[] cellStyles = new CellStyle[styles.size()];
		for (int i = 0; i < cellStyles.length; i++) {
			List<Integer> k = styles.get(i);
			CellStyle s = cellStyles[i] = wb.createCellStyle();
			s.setVerticalAlignment(VerticalAlignment.TOP);
			Hashtable body = bodyStyles.get(k.get(0));
			Object align = body == null ? null : body.get("align");
			if (align != null) {
				// The value is upper-cased into an enum name, so "center" gives CENTER; a value
				// with no such constant makes valueOf throw IllegalArgumentException.
				s.setAlignment(HorizontalAlignment.valueOf(align.toString().toUpperCase()));
			}
			// Background 0 is the null entry, which gives no fill.
			Color bg = colors.get(k.get(1));
			if (bg != null) {
				s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				if (s instanceof XSSFCellStyle) {
					((XSSFCellStyle) s).setFillForegroundColor(new XSSFColor(bg, null));
				} else {
					s.setFillForegroundColor(hssfColor(wb, bg));
				}
			}
			// A font index past the table leaves POI's default font on the style.
			if (k.get(2) < poiFonts.length) {
				s.setFont(poiFonts[k.get(2)]);
			}
			// getFormat returns the format's index and adds the format string to the workbook when
			// it is new.
			s.setDataFormat(wb.createDataFormat().getFormat(numberFormats.get(k.get(3))));
		}
		for (CommandList list : sheets) {
			String name = WorkbookUtil.createSafeSheetName(list.name);
			// A taken name is retried as "name (2)", "name (3)" and so on while it is still taken.
			for (int n = 2; wb.getSheet(name) != null; n++) {
				name = WorkbookUtil.createSafeSheetName(list.name + " (" + n + ")");
			}
			Sheet sheet = wb.createSheet(name);
			for (Map.Entry<Integer, Integer> e : list.columnWidths.entrySet()) {
				if (e.getKey() <= maxColumn) {
					// Widths are in 1/256 of a character; 255 * 256 = 65280 is the widest POI
					// accepts.
					sheet.setColumnWidth(e.getKey(), Math.min(e.getValue(), 255 * 256));
				}
			}
			for (Map.Entry<Integer, Integer> e : list.rowHeights.entrySet()) {
				if (e.getKey() <= maxRow) {
					// Heights are in points and kept at least 1. row() reuses a row made earlier,
					// so heights and cells land on one Row.
					row(sheet, e.getKey()).setHeightInPoints(Math.max(1, e.getValue()));
				}
			}
			for (Map.Entry<Integer, java.util.TreeMap<Integer, CommandList.Cell>> line : list.cells.entrySet()) {
				if (line.getKey() > maxRow) {
					continue;
				}
				Row row = row(sheet, line.getKey());
				for (Map.Entry<Integer, CommandList.Cell> e : line.getValue().entrySet()) {
					if (e.getKey() > maxColumn) {
						continue;
					}
					CommandList.Cell c = e.getValue();
					org.apache.poi.ss.usermodel.Cell cell = row.createCell(e.getKey());
					// A negative or out-of-table style index leaves the cell unstyled.
					if (c.styleIndex >= 0 && c.styleIndex < cellStyles.length) {
						cell.setCellStyle(cellStyles[c.styleIndex]);
					}
					// A text id wins over a value. Otherwise the value is stored as a number when
					// it parses as a double after dropping commas and trimming: "1,234.5" becomes
					// 1234.5, while "12 kg" stays text.
					if (c.textId >= 0) {
						cell.setCellValue(texts.get(c.textId));
					} else if (c.value != null) {
						try {
							cell.setCellValue(Double.parseDouble(c.value.replace(",", "").trim()));
						} catch (NumberFormatException nfe) {
							cell.setCellValue(c.value);
						}
					}
				}
			}
			ArrayList<CellRangeAddress> merged = new ArrayList<CellRangeAddress>();
			// Each merge is {first column, first row, last column, last row}, while
			// CellRangeAddress takes rows first. addMergedRegionUnsafe does not check overlaps, so
			// only merges clear of every one already accepted are kept; of two overlapping merges
			// the earlier in the list wins.
			for (int[] m : list.merges) {
				if (m[2] > maxColumn || m[3] > maxRow) {
					continue;
				}
				CellRangeAddress r = new CellRangeAddress(m[1], m[3], m[0], m[2]);
				boolean free = true;
				for (CellRangeAddress o : merged) {
					free &= !o.intersects(r);
				}
				if (free) {
					merged.add(r);
					sheet.addMergedRegionUnsafe(r);
				}
			}
			if (pageBreaks) {
				for (int r : list.pageEnds) {
					// setRowBreak puts the break below row r, so a page ending on the format's
					// last row gets none.
					if (r < maxRow) {
						sheet.setRowBreak(r);
					}
				}
			}
			// The drawing is made only when the sheet has a picture or shape to place, and
			// pictures and shapes share it.
			Drawing<?> drawing = null;
			for (ImagePlacement p : list.images) {
				// Placement ids count from 1: id 1 is pictures.get(0). An id above the list size
				// is skipped.
				if (p.id > list.pictures.size() || p.toColumn > maxColumn || p.toRow > maxRow) {
					continue;
				}
				if (drawing == null) {
					drawing = sheet.createDrawingPatriarch();
				}
				// Each placement converts its picture to PNG and adds it to the workbook.
				int pic = wb.addPicture(png(list.pictures.get(p.id - 1)), Workbook.PICTURE_TYPE_PNG);
				ClientAnchor a = anchor(wb, list, p.fromColumn, p.fromRow, p.clipLeft, p.clipTop, p.toColumn, p.toRow,
						p.clipRight, p.clipBottom);
				// MOVE_AND_RESIZE ties the picture to its cells, so it follows row and column
				// resizes.
				a.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
				drawing.createPicture(a, pic);
			}
			for (ShapeCommand s : list.shapes) {
				// A negative start column marks a shape whose cells were never set. The anchor
				// ends at the top-left of the cell after the last one, so the end column and row
				// must stay below the maximum; a shape over columns 2 to 3 in row 5 is anchored
				// from (2, 5) to (4, 6).
				if (s.startColumn < 0 || s.endColumn < s.startColumn || s.endColumn >= maxColumn || s.endRow >= maxRow) {
					continue;
				}
				if (drawing == null) {
					drawing = sheet.createDrawingPatriarch();
				}
				shape(wb, drawing, anchor(wb, list, s.startColumn, s.startRow, 0, 0, s.endColumn + 1, s.endRow + 1, 0, 0), s);
			}
		}
	}

	private static Row row(Sheet sheet, int index) {
		Row row = sheet.getRow(index);
		// Returns the existing row or makes it, so content already written to the row is kept.
		return row == null ? sheet.createRow(index) : row;
	}

	/** An anchor between two cells with offsets in points inside them. */
	private static ClientAnchor anchor(Workbook wb, CommandList list, int c1, int r1, int dx1, int dy1, int c2, int r2,
			int dx2, int dy2) {
		ClientAnchor a = wb.getCreationHelper().createClientAnchor();
		a.setCol1(c1);
		a.setRow1(r1);
		a.setCol2(c2);
		a.setRow2(r2);
		if (wb instanceof HSSFWorkbook) {
			// xls offsets are 1/1024 of the cell's width and 1/256 of its height
			((HSSFClientAnchor) a).setAnchor((short) c1, r1, hssfDx(list, c1, dx1), hssfDy(list, r1, dy1), (short) c2, r2,
					hssfDx(list, c2, dx2), hssfDy(list, r2, dy2));
		} else {
			// xlsx offsets are in EMUs, 12700 per point, so 10 points become 127000.
			a.setDx1(dx1 * Units.EMU_PER_POINT);
			a.setDy1(dy1 * Units.EMU_PER_POINT);
			a.setDx2(dx2 * Units.EMU_PER_POINT);
			a.setDy2(dy2 * Units.EMU_PER_POINT);
		}
		return a;
	}

	private static int hssfDx(CommandList list, int column, int points) {
		Integer w = list.columnWidths.get(column);
		// A column with no stored width counts as 48 points. Otherwise w / 256 * 7 pixels become
		// points at 72 per 96: for w = 2560 that is 70 pixels, or 52.5 points, and a 21 point
		// offset gives 21 / 52.5 * 1024 = 409.6, rounded to 410. The result is capped at 1023.
		double widthPt = w == null ? 48 : w / 256.0 * 7 * 72 / 96;
		return (int) Math.min(1023, Math.round(points / widthPt * 1024));
	}

	private static int hssfDy(CommandList list, int row, int points) {
		Integer h = list.rowHeights.get(row);
		// A row with no height, or a height of 0, counts as 15 points; a 5 point offset in a 20
		// point row gives 5 / 20 * 256 = 64, capped at 255.
		return (int) Math.min(255, Math.round(points / (double) (h == null || h == 0 ? 15 : h) * 256));
	}

	private static void shape(Workbook wb, Drawing<?> drawing, ClientAnchor a, ShapeCommand s) {
		// Any shape that is not a CircleCommand is read as a RectCommand. A circle with a line
		// colour always gets a 1 point outline; a rectangle gets one only with frame set, lineSize
		// points wide and at least 1.
		boolean circle = s instanceof CircleCommand;
		boolean frame = s.line >= 0 && (circle || ((RectCommand) s).frame);
		int lineSize = circle ? 1 : Math.max(1, ((RectCommand) s).lineSize);
		if (drawing instanceof HSSFPatriarch) {
			HSSFSimpleShape sh = ((HSSFPatriarch) drawing).createSimpleShape((HSSFClientAnchor) a);
			sh.setShapeType(circle ? HSSFSimpleShape.OBJECT_TYPE_OVAL : HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
			sh.setNoFill(s.fill < 0);
			if (s.fill >= 0) {
				// Colours are packed as 0xRRGGBB: 0x336699 splits into 0x33, 0x66 and 0x99.
				sh.setFillColor(s.fill >> 16, (s.fill >> 8) & 0xFF, s.fill & 0xFF);
			}
			if (frame) {
				sh.setLineStyleColor(s.line >> 16, (s.line >> 8) & 0xFF, s.line & 0xFF);
				// HSSF widths are in LINEWIDTH_ONE_PT units per point; XSSF's setLineWidth below
				// takes points directly.
				sh.setLineWidth(lineSize * HSSFShape.LINEWIDTH_ONE_PT);
			} else {
				sh.setLineStyle(HSSFShape.LINESTYLE_NONE);
			}
		} else {
			XSSFSimpleShape sh = ((XSSFDrawing) drawing).createSimpleShape((org.apache.poi.xssf.usermodel.XSSFClientAnchor) a);
			sh.setShapeType(circle ? ShapeTypes.ELLIPSE : ShapeTypes.RECT);
			if (s.fill >= 0) {
				sh.setFillColor(s.fill >> 16, (s.fill >> 8) & 0xFF, s.fill & 0xFF);
			} else {
				sh.setNoFill(true);
			}
			if (frame) {
				sh.setLineStyleColor(s.line >> 16, (s.line >> 8) & 0xFF, s.line & 0xFF);
				sh.setLineWidth(lineSize);
			} else {
				// An empty line fill in the shape properties hides the outline.
				sh.getCTShape().getSpPr().addNewLn().addNewNoFill();
			}
		}
	}

	private static short hssfColor(Workbook wb, Color c) {
		HSSFColor found = ((HSSFWorkbook) wb).getCustomPalette().findSimilarColor(c.getRed(), c.getGreen(), c.getBlue());
		// Picks the nearest entry of the workbook palette that write filled; when there is no
		// match, index 8 is used.
		return found == null ? 8 : found.getIndex();
	}

	/** The picture as PNG bytes. */
	public static byte[] png(Image image) throws IOException {
		BufferedImage b;
		if (image instanceof BufferedImage) {
			b = (BufferedImage) image;
		} else {
			// getWidth(null) and getHeight(null) return -1 while the size is unknown, so such an
			// image becomes a 1 by 1 picture; the ARGB buffer keeps transparency.
			b = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = b.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(b, "png", out);
		return out.toByteArray();
	}
}
