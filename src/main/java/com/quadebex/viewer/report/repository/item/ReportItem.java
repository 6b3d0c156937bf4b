package com.quadebex.viewer.report.repository.item;

import formula.FormulaEngine;

import html.HtmlLayouter;

import logging.AppLogger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.View;

import app.report.layout.ItemContainer;
import render.RenderContext;

import support.LanguageFontHandler;

/**
 * An item of a report form: its bounds, bound column, value, font and fitting settings, borders,
 * link and HTML state. It measures its text to grow (autosize) or shrink (autofont, autofit) and
 * draws its background, text and borders; a chained draw leaves the unprinted rest in the value.
 * Alignments: 0 left/top, 1 centre/middle, 2 right/bottom. Border props map a side ("T", "B",
 * "L", "R") to its thickness.
 */
public class ReportItem implements Cloneable {

	private String id;
	private String type;
	private int x;
	private int y;
	private int width;
	private int height;
	private int orgHeight;
	private int thickness;
	private int topMargin;
	private int bottomMargin;
	private int leftMargin;
	private int rightMargin;

	/** Growth computed by getExpandspace. */
	public int expandSpace = 0;

	private String columnName = "";
	private String columnInfo = "";
	private String sqlid;
	private String value = "";
	private String orgValue = "";
	private Hashtable expressions;
	private TextStyleExprInfo textStyleExprInfo;
	private boolean visible = true;
	private boolean isMerge = false;
	private String initMergeExpr;

	private String fontName;
	private LanguageFontHandler languageFonts;
	private int fontStyle = Font.PLAIN;
	private int fontSize = 10;
	private int autofont = 0;
	private boolean isAutoFit = false;
	private int textWidth = 100;
	private int minTextWidth = 100;
	private int textSpace = 0;

	private boolean autosize = false;
	private boolean isPageSkip = false;
	private boolean isContinue = false;
	private boolean chainedskipflag = false;

	private boolean htmlCodeProc = false;
	private int htmlCodeProcType = 0;
	private boolean load = false;
	private Object dextObject;
	private Vector valueHtml;
	private Vector valueTable;
	private Color bodybgcolor;

	private Color foreground = Color.black;
	private Color background;
	private boolean transparent = true;
	private Hashtable borderProps = new Hashtable();
	private int vAlign = 0;
	private int hAlign = 0;
	private boolean underlined = false;
	private boolean strike = false;
	private boolean linked = false;
	private Hashtable linkArgs = new Hashtable();
	private String linkStyle;
	private String linkFileName;
	private Hashtable exportLinkArgs = new Hashtable();
	private String exportLinkFileName;

	public ReportItem(String id, String type, int x, int y, int width, int height) {
		this.id = id;
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.orgHeight = height;
	}

	// geometry

	public int getStartXPos() {
		return x;
	}

	public int getStartYPos() {
		return y;
	}

	public int getEndXPos() {
		return x + width;
	}

	public int getEndYPos() {
		return y + height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** A copy of the top-left. */
	public Point getStartPoint() {
		return new Point(x, y);
	}

	/** Moves the top-left, keeping the size. */
	public void setStartPoint(Point p) {
		this.x = p.x;
		this.y = p.y;
	}

	public Point getEndPoint() {
		return new Point(x + width, y + height);
	}

	/** Sets the bottom-right; the size follows and is not clamped. */
	public void setEndPoint(Point p) {
		this.width = p.x - x;
		this.height = p.y - y;
	}

	public Rectangle2D getActualRect() {
		return new Rectangle2D.Double(x, y, width, height);
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	/** Border thickness of a side ("T", "B", "L", "R"). */
	public int getLineThickness(String side) {
		Object t = borderProps == null ? null : borderProps.get(side);
		return t instanceof Number ? ((Number) t).intValue() : 0;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setMargins(int top, int bottom, int left, int right) {
		this.topMargin = top;
		this.bottomMargin = bottom;
		this.leftMargin = left;
		this.rightMargin = right;
	}

	/** Design height before growth. */
	public int getOrgHeight() {
		return orgHeight;
	}

	/**
	 * Extra height the whole value needs at the current width and font, measured with g. The
	 * growth over the design height is kept in expandSpace.
	 */
	public int getExpandspace(Graphics2D g) {
		if (htmlCodeProc) {
			if (valueHtml == null) {
				layoutHtml(g);
			}
			int need = ((Integer) valueTable.get(0)).intValue() + topMargin + bottomMargin;
			expandSpace = Math.max(0, need - orgHeight);
			return Math.max(0, need - height);
		}
		if (getFont() == null || value.length() == 0) {
			expandSpace = 0;
			return 0;
		}
		FontMetrics fm = g.getFontMetrics(fontAt(fontSize));
		int need = wrap(fm, value, innerWidth(width), true).size() * fm.getHeight() + topMargin + bottomMargin;
		expandSpace = Math.max(0, need - orgHeight);
		return Math.max(0, need - height);
	}

	/** Extra width the value needs when written in columns of the item's height, right to left. */
	public int getExpandspaceVertical(Graphics2D g) {
		if (getFont() == null) {
			return 0;
		}
		FontMetrics fm = g.getFontMetrics(fontAt(fontSize));
		int line = fm.getHeight();
		int perColumn = Math.max(1, (height - topMargin - bottomMargin) / line);
		int columns = 0;
		String[] paragraphs = value.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			columns += Math.max(1, (paragraphs[i].length() + perColumn - 1) / perColumn);
		}
		return Math.max(0, columns * line + leftMargin + rightMargin - width);
	}

	// identity, data and values

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName == null ? "" : columnName;
	}

	public String getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(String columnInfo) {
		this.columnInfo = columnInfo == null ? "" : columnInfo;
	}

	public String getSqlid() {
		return sqlid;
	}

	public void setSqlid(String sqlid) {
		this.sqlid = sqlid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String getOrgValue() {
		return orgValue;
	}

	public void setOrgValue(String orgValue) {
		this.orgValue = orgValue;
	}

	/** Per-property expressions keyed by the property number; "1" is the position. */
	public Hashtable getExpressions() {
		return expressions;
	}

	public void setExpressions(Hashtable expressions) {
		this.expressions = expressions;
	}

	public Font getFont() {
		return fontName == null ? null : new Font(fontName, fontStyle, fontSize);
	}

	public TextStyleExprInfo getTextStyleExprInfo() {
		return textStyleExprInfo;
	}

	public void setTextStyleExprInfo(TextStyleExprInfo textStyleExprInfo) {
		this.textStyleExprInfo = textStyleExprInfo;
	}

	/**
	 * Applies the text-style expressions whose condition holds on the container's values. Each is
	 * {@code condition;property=value;…} with the properties color and background (RRGGBB), style and size.
	 */
	public void addTextStyle(ItemContainer container) {
		if (textStyleExprInfo == null) {
			return;
		}
		for (int i = 0; i < textStyleExprInfo.size(); i++) {
			String[] parts = textStyleExprInfo.get(i).split(";");
			if (!"true".equals(FormulaEngine.evaluateCondition(new RenderContext(), container, parts[0]))) {
				continue;
			}
			for (int k = 1; k < parts.length; k++) {
				String[] property = parts[k].split("=", 2);
				String value = property.length > 1 ? property[1].trim() : "";
				switch (property[0].trim()) {
					case "color":
						foreground = new Color(Integer.parseInt(value, 16));
						break;
					case "background":
						background = new Color(Integer.parseInt(value, 16));
						transparent = false;
						break;
					case "style":
						fontStyle = Integer.parseInt(value);
						break;
					case "size":
						fontSize = Integer.parseInt(value);
						break;
					default:
				}
			}
		}
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A merged cell; such items are CellItems. */
	public boolean getIsMerge() {
		return isMerge;
	}

	public void setIsMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	public String getInitMergeExpr() {
		return initMergeExpr;
	}

	public void setInitMergeExpr(String initMergeExpr) {
		this.initMergeExpr = initMergeExpr;
	}

	// fonts and fitting

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/** The language fonts of multi-language text; null draws all text in the item's font. */
	public void setLanguageFonts(LanguageFontHandler languageFonts) {
		this.languageFonts = languageFonts;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/** Greater than 0: the font shrinks, down to this size, until the value fits. */
	public int getAutofont() {
		return autofont;
	}

	public void setAutofont(int autofont) {
		this.autofont = autofont;
	}

	/** Font size at which the value fits the box, not below the autofont size. */
	public int getAdjustFontSize(Graphics2D g, int autofont) {
		int size = fontSize;
		while (size > Math.max(autofont, 1) && !fits(g, width, height, size, true)) {
			size--;
		}
		return size;
	}

	public boolean getIsAutoFit() {
		return isAutoFit;
	}

	public void setIsAutoFit(boolean isAutoFit) {
		this.isAutoFit = isAutoFit;
	}

	/** Size the autofit search starts at. */
	public int getAutofitFontSize(Graphics2D g, int fontSize) {
		return fontSize;
	}

	/** True when the value fits width x height at the font size and text width; always at size 1. */
	public boolean getAutofit(Graphics2D g, int width, int height, int fontSize, boolean multiLine) {
		return fontSize <= 1 || fits(g, width, height, fontSize, multiLine);
	}

	/** Horizontal text scale in percent. */
	public int getTextWidth() {
		return textWidth;
	}

	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
	}

	public int getMinTextWidth() {
		return minTextWidth;
	}

	public void setMinTextWidth(int minTextWidth) {
		this.minTextWidth = minTextWidth;
	}

	/** Letter spacing in pixels. */
	public void setTextSpace(int textSpace) {
		this.textSpace = textSpace;
	}

	// drawing and paging

	/** Draws the item at its position plus the offset, scaled by zoom. */
	public void drawAtPrint(Graphics2D g, int offX, int offY, double zoom) {
		if (htmlCodeProc) {
			if (visible) {
				paintHtml(g, x + offX, y + offY, zoom);
			}
			return;
		}
		if (visible) {
			paint(g, x + offX, y + offY, value, zoom);
		}
	}

	/**
	 * Draws, when adding, the lines of the value that fit the current height, and leaves the rest
	 * of the value for the next page.
	 */
	public void drawAtPrintChained(Graphics2D g, int offX, int offY, boolean adding, double zoom) {
		if (htmlCodeProc) {
			// HTML is drawn clipped to the item; nothing of it goes on to the next page
			if (adding && visible) {
				paintHtml(g, x + offX, y + offY, zoom);
			}
			return;
		}
		String shown = value;
		String rest = "";
		if (getFont() != null) {
			FontMetrics fm = g.getFontMetrics(fontAt(fontSize));
			Vector lines = wrap(fm, value, innerWidth(width), true);
			int fit = Math.max(0, (height - topMargin - bottomMargin) / fm.getHeight());
			if (fit < lines.size()) {
				shown = fit == 0 ? "" : value.substring(0, ((int[]) lines.get(fit - 1))[1]);
				rest = value.substring(((int[]) lines.get(fit))[0]);
			}
		}
		if (adding && visible) {
			paint(g, x + offX, y + offY, shown, zoom);
		}
		value = rest;
	}

	public boolean getAutosize() {
		return autosize;
	}

	public void setAutosize(boolean autosize) {
		this.autosize = autosize;
	}

	public boolean getIsPageSkip() {
		return isPageSkip;
	}

	public void setIsPageSkip(boolean isPageSkip) {
		this.isPageSkip = isPageSkip;
	}

	public boolean getIsContinue() {
		return isContinue;
	}

	public void setIsContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	/** True: the continuation on the next page draws the item empty. */
	public boolean isChainedskipflag() {
		return chainedskipflag;
	}

	public void setChainedskipflag(boolean chainedskipflag) {
		this.chainedskipflag = chainedskipflag;
	}

	// HTML content

	public boolean getHtmlCodeProc() {
		return htmlCodeProc;
	}

	public void setHtmlCodeProc(boolean htmlCodeProc) {
		this.htmlCodeProc = htmlCodeProc;
	}

	/** 2: DEXT5 editor HTML; otherwise plain HTML. */
	public int getHtmlCodeProcType() {
		return htmlCodeProcType;
	}

	public void setHtmlCodeProcType(int htmlCodeProcType) {
		this.htmlCodeProcType = htmlCodeProcType;
	}

	/** True: the HTML must be laid out again. */
	public boolean getLoad() {
		return load;
	}

	public void setLoad(boolean load) {
		this.load = load;
	}

	/** Lays out DEXT5 HTML down to the height limit. */
	/** Lays out the HTML of the editor's content like any HTML value; the layout is also the editor's object. */
	public void generateHtmlDext5(int heightLimit) {
		layoutHtml(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics());
		dextObject = valueHtml;
	}

	public Object getDextObject() {
		return dextObject;
	}

	public void setDextObject(Object dextObject) {
		this.dextObject = dextObject;
	}

	public Vector getValueHtml() {
		return valueHtml;
	}

	public void setValueHtml(Vector valueHtml) {
		this.valueHtml = valueHtml;
	}

	public Vector getValueTable() {
		return valueTable;
	}

	public void setValueTable(Vector valueTable) {
		this.valueTable = valueTable;
	}

	public Color getBodybgcolor() {
		return bodybgcolor;
	}

	public void setBodybgcolor(Color bodybgcolor) {
		this.bodybgcolor = bodybgcolor;
	}

	// style and link state

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public boolean getTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public Hashtable getBorderProps() {
		return borderProps;
	}

	public void setBorderProps(Hashtable borderProps) {
		this.borderProps = borderProps;
	}

	public int getVAlign() {
		return vAlign;
	}

	public void setVAlign(int vAlign) {
		this.vAlign = vAlign;
	}

	public int getHAlign() {
		return hAlign;
	}

	public void setHAlign(int hAlign) {
		this.hAlign = hAlign;
	}

	public boolean getUnderlined() {
		return underlined;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public boolean getStrike() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public boolean getLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public Hashtable getLinkArgs() {
		return linkArgs;
	}

	public void setLinkArgs(Hashtable linkArgs) {
		this.linkArgs = linkArgs;
	}

	public String getLinkStyle() {
		return linkStyle;
	}

	public void setLinkStyle(String linkStyle) {
		this.linkStyle = linkStyle;
	}

	public String getLinkFileName() {
		return linkFileName;
	}

	public void setLinkFileName(String linkFileName) {
		this.linkFileName = linkFileName;
	}

	public Hashtable getExportLinkArgs() {
		return exportLinkArgs;
	}

	public void setExportLinkArgs(Hashtable exportLinkArgs) {
		this.exportLinkArgs = exportLinkArgs;
	}

	public String getExportLinkFileName() {
		return exportLinkFileName;
	}

	public void setExportLinkFileName(String exportLinkFileName) {
		this.exportLinkFileName = exportLinkFileName;
	}

	// object members

	/** An independent copy of the same class; border and link tables are copied too. */
	@Override
	public Object clone() {
		try {
			ReportItem obj = (ReportItem) super.clone();
			if (borderProps != null) {
				obj.borderProps = (Hashtable) borderProps.clone();
			}
			if (linkArgs != null) {
				obj.linkArgs = (Hashtable) linkArgs.clone();
			}
			if (exportLinkArgs != null) {
				obj.exportLinkArgs = (Hashtable) exportLinkArgs.clone();
			}
			return obj;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	/** Same class, id, type, bounds, column, value and font. */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ReportItem it = (ReportItem) obj;
		return eq(id, it.id) && eq(type, it.type) && x == it.x && y == it.y && width == it.width
				&& height == it.height && columnName.equals(it.columnName) && value.equals(it.value)
				&& eq(fontName, it.fontName) && fontStyle == it.fontStyle && fontSize == it.fontSize;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	// measuring and painting

	private Font fontAt(int size) {
		return new Font(fontName, fontStyle, Math.max(size, 1));
	}

	private int innerWidth(int w) {
		return w - leftMargin - rightMargin;
	}

	private int measure(FontMetrics fm, String s) {
		return (int) Math.ceil(fm.stringWidth(s) * textWidth / 100.0) + textSpace * Math.max(s.length() - 1, 0);
	}

	/** The value fits w x h at the size: every line within the width, all lines within the height. */
	private boolean fits(Graphics2D g, int w, int h, int size, boolean multiLine) {
		if (getFont() == null) {
			return true;
		}
		FontMetrics fm = g.getFontMetrics(fontAt(size));
		Vector lines = wrap(fm, value, innerWidth(w), multiLine);
		for (int i = 0; i < lines.size(); i++) {
			int[] l = (int[]) lines.get(i);
			if (measure(fm, value.substring(l[0], l[1])) > innerWidth(w)) {
				return false;
			}
		}
		return lines.size() * fm.getHeight() <= h - topMargin - bottomMargin;
	}

	/**
	 * Lines of the text as [start, end) offsets: breaks at each newline and, when multiLine,
	 * wherever the next character would pass the width.
	 */
	private Vector wrap(FontMetrics fm, String text, int w, boolean multiLine) {
		Vector lines = new Vector();
		int pos = 0;
		while (true) {
			int nl = text.indexOf('\n', pos);
			int end = nl < 0 ? text.length() : nl;
			int start = pos;
			do {
				int stop = end;
				if (multiLine) {
					stop = start;
					while (stop < end && (stop == start || measure(fm, text.substring(start, stop + 1)) <= w)) {
						stop++;
					}
				}
				lines.add(new int[] { start, stop });
				start = stop;
			} while (start < end);
			if (nl < 0) {
				return lines;
			}
			pos = nl + 1;
		}
	}

	/** Lays out the HTML value for the item's box. */
	private void layoutHtml(Graphics2D g) {
		Vector result = new HtmlLayouter().layout(g, value, x, y, width, height, getLineThickness("T"), getLineThickness("B"),
				getLineThickness("L"), getLineThickness("R"), topMargin, bottomMargin, leftMargin, rightMargin, fontName,
				fontStyle, fontSize, 1.0);
		valueHtml = (Vector) result.get(0);
		valueTable = (Vector) result.get(1);
		bodybgcolor = (Color) result.get(2);
	}

	/** The box's background and borders, then the laid-out HTML inside its margins, clipped to the box. */
	private void paintHtml(Graphics2D g, int px, int py, double zoom) {
		if (valueHtml == null) {
			layoutHtml(g);
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.scale(zoom, zoom);
			if (bodybgcolor != null) {
				g2.setColor(bodybgcolor);
				g2.fillRect(px, py, width, height);
			}
			g2.clipRect(px, py, width, height);
			((View) valueHtml.get(0)).paint(g2, new Rectangle(px + leftMargin, py + topMargin, innerWidth(width),
					Math.max(0, height - topMargin - bottomMargin)));
		} finally {
			g2.dispose();
		}
		paint(g, px, py, "", zoom);
	}

	/** Background, text lines and borders of the box at (px, py), scaled by zoom. */
	private void paint(Graphics2D g, int px, int py, String text, double zoom) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.scale(zoom, zoom);
			if (!transparent && background != null) {
				g2.setColor(background);
				g2.fillRect(px, py, width, height);
			}
			g2.setColor(foreground == null ? Color.black : foreground);
			if ("LINE".equals(type)) {
				g2.setStroke(new BasicStroke(thickness));
				g2.drawLine(px, py, px + Math.max(0, width - 1), py + Math.max(0, height - 1));
			} else if ("IMAGE".equals(type)) {
				try {
					g2.drawImage(javax.imageio.ImageIO.read(new java.io.File(text)), px, py, width, height, null);
				} catch (java.io.IOException e) {
					AppLogger.error(e);
				}
			} else if (getFont() != null && text.length() > 0) {
				Font font = fontAt(fontSize);
				FontMetrics fm = g2.getFontMetrics(font);
				g2.setFont(textWidth == 100 ? font
						: font.deriveFont(AffineTransform.getScaleInstance(textWidth / 100.0, 1)));
				Vector lines = wrap(fm, text, innerWidth(width), true);
				int inner = height - topMargin - bottomMargin;
				int ty = py + topMargin + (vAlign == 1 ? (inner - lines.size() * fm.getHeight()) / 2
						: vAlign == 2 ? inner - lines.size() * fm.getHeight() : 0);
				Shape clip = g2.getClip();
				g2.clipRect(px, py, width, height);
				for (int i = 0; i < lines.size(); i++) {
					int[] l = (int[]) lines.get(i);
					String s = text.substring(l[0], l[1]);
					int tw = measure(fm, s);
					int tx = px + leftMargin + (hAlign == 1 ? (innerWidth(width) - tw) / 2
							: hAlign == 2 ? innerWidth(width) - tw : 0);
					int base = ty + fm.getAscent() + i * fm.getHeight();
					drawLine(g2, fm, s, tx, base);
					if (underlined) {
						g2.drawLine(tx, base + 1, tx + tw, base + 1);
					}
					if (strike) {
						g2.drawLine(tx, base - fm.getAscent() / 3, tx + tw, base - fm.getAscent() / 3);
					}
				}
				g2.setClip(clip);
			}
			drawBorder(g2, "T", px, py, px + width, py);
			drawBorder(g2, "B", px, py + height, px + width, py + height);
			drawBorder(g2, "L", px, py, px, py + height);
			drawBorder(g2, "R", px + width, py, px + width, py + height);
		} finally {
			g2.dispose();
		}
	}

	private void drawLine(Graphics2D g2, FontMetrics fm, String s, int tx, int base) {
		if (textSpace == 0) {
			drawString(g2, s, tx, base);
			return;
		}
		double cx = tx;
		for (int i = 0; i < s.length(); i++) {
			String c = s.substring(i, i + 1);
			drawString(g2, c, (float) cx, base);
			cx += fm.stringWidth(c) * textWidth / 100.0 + textSpace;
		}
	}

	private void drawString(Graphics2D g2, String s, float x, float y) {
		if (languageFonts == null) {
			g2.drawString(s, x, y);
		} else {
			languageFonts.drawString(g2, s, x, y);
		}
	}

	private void drawBorder(Graphics2D g2, String side, int x1, int y1, int x2, int y2) {
		int t = getLineThickness(side);
		if (t > 0) {
			g2.setStroke(new BasicStroke(t));
			g2.drawLine(x1, y1, x2, y2);
		}
	}
}
