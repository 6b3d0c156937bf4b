package com.quadebex.viewer.report.export.urf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.quadebex.viewer.report.preview.UbiViewer;

import export.HtmlExporter;
import export.PageCapture;

import page.DocumentPage;
import support.LanguageFontHandler;
import svg.SvgCanvas;

/**
 * The URF document in memory: the page setup of its Info header and its pages of drawn items
 * (page.DocumentPage). It reads URF XML (a Doc with an Info header and Page elements holding Text,
 * Line, Rect and Image items; units are points, coordinates absolute on the page), from text, from
 * a whole file, or from a streamed .xml through the page offsets of its .xmlinfo, plain or gzip,
 * and draws a page onto a Graphics2D.
 */
public class UbiDocument {

	/** The document's file is a streamed URF with an .xmlinfo offset file beside it. */
	public boolean hasInfo = false;
	/** Save options: write the .xmlinfo, filtered ("P"), MarkAny parts ("A"), gzip pages ("G"). */
	public boolean makeInfo = true;
	public boolean makeFiltered = false;
	public boolean makeAny = false;
	public boolean makeGzip = false;

	private static final Pattern INFO = Pattern.compile("<Info\\b[^>]*/>");

	private String fileName;
	private final PageList pages = new PageList();
	private boolean hasHeader = false;
	private double pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin;
	private String pageSize = "";
	private int paperKind;
	private String orientation = "";
	private int buttonType;
	private UbiViewer viewer;
	private boolean multiLanguage = false;
	private LanguageFontHandler languageFontHandler;
	private boolean fontRevision = false;
	private String serviceId = "";

	public UbiDocument(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Replaces the pages with those of the URF text. When the text has no Info header and hasInfo
	 * is set, the header is read from the head of the document's file. False when the text can't
	 * be parsed.
	 */
	public boolean parse(Reader reader) {
		pages.clear();
		try {
			read(reader);
			if (!hasHeader && hasInfo) {
				readHeader();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the document's file: the whole file, or with hasInfo the pages 1..totalPage of the
	 * .xmlinfo offset table. Whole files and page slices may each be plain or gzip.
	 */
	public boolean load() {
		pages.clear();
		try {
			if (!hasInfo) {
				read(new StringReader(text(Files.readAllBytes(new File(fileName).toPath()))));
				return true;
			}
			String infoPath = infoPath(fileName);
			int total;
			RandomAccessFile info = new RandomAccessFile(infoPath, "r");
			try {
				total = info.readInt();
			} finally {
				info.close();
			}
			for (int k = 1; k <= total; k++) {
				read(new StringReader(readPage(fileName, infoPath, k)));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns page (1-based) of a streamed URF as a document on its own: the slice between the
	 * offsets of infoPath, inflated when it is gzip, else wrapped in Doc tags.
	 */
	public static String readPage(String dataPath, String infoPath, int page) throws IOException {
		long start = 0;
		long end;
		RandomAccessFile info = new RandomAccessFile(infoPath, "r");
		try {
			if (page > 1) {
				info.seek(40 + 8L * (page - 2));
				start = info.readLong();
			} else {
				info.seek(40);
			}
			end = info.readLong();
		} finally {
			info.close();
		}
		byte[] slice = new byte[(int) (end - start)];
		RandomAccessFile data = new RandomAccessFile(dataPath, "r");
		try {
			data.seek(start);
			data.readFully(slice);
		} finally {
			data.close();
		}
		if (isGzip(slice)) {
			return text(slice);
		}
		return (page > 1 ? "<Doc>" : "") + new String(slice, StandardCharsets.UTF_8) + "</Doc>";
	}

	/** Appends the pages of doc; null is ignored. */
	public void append(UbiDocument doc) {
		if (doc != null) {
			pages.addAll(doc.pages);
		}
	}

	/** Loads the URF file at path and appends its pages. */
	public void appendFile(String path) {
		UbiDocument doc = new UbiDocument(path);
		if (doc.load()) {
			append(doc);
		}
	}

	/** Puts the first page of doc at page number index (1-based). */
	public void setDocument(int index, UbiDocument doc) {
		pages.setPage(index, doc == null || doc.pages.isEmpty() ? null : doc.pages.get(0));
	}

	/** Drops page slots that were never filled. */
	public void prepare() {
		pages.removeAll(Collections.singleton(null));
	}

	/**
	 * Orders the pages of a repeated report by page number, so that the copies of each page stand
	 * together; pages of one number keep their order.
	 */
	public void sortRepeatPages() {
		prepare();
		Collections.sort(pages, new Comparator<DocumentPage>() {
			public int compare(DocumentPage a, DocumentPage b) {
				return Integer.compare(a.getNumber(), b.getNumber());
			}
		});
	}

	public int getPageCount() {
		return pages.size();
	}

	public void setPageCount(int count) {
		pages.setPageCount(count);
	}

	public PageList getPages() {
		return pages;
	}

	/** Writes the document to its file following the make* options. */
	public void save() throws IOException {
		throw new UnsupportedOperationException("URF saving is not available yet");
	}

	/** Returns the pages as HTML, each an inline SVG of the page (see HtmlExporter); images only with includeImage. */
	public String[] toHtmlPages(boolean includeImage) {
		String[] html = new String[pages.size()];
		try {
			for (int i = 1; i <= html.length; i++) {
				PageCapture capture = new PageCapture();
				draw(capture, 1.0, i);
				html[i - 1] = HtmlExporter.page(capture.toSvg(pageWidth, pageHeight, includeImage));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return html;
	}

	/** The facts a Voiceye code of this document carries. */
	public Hashtable getVoiceyeInfo() {
		Hashtable info = new Hashtable();
		info.put("pagecount", Integer.valueOf(getPageCount()));
		info.put("width", Double.valueOf(pageWidth));
		info.put("height", Double.valueOf(pageHeight));
		info.put("filename", fileName == null ? "" : fileName);
		info.put("serviceid", serviceId == null ? "" : serviceId);
		return info;
	}

	/** Draws page on an SVG canvas. */
	public void draw(SvgCanvas canvas, double scale, int page) throws IOException {
		draw(canvas.getGraphics(), scale, page);
	}

	/** Draws page (1-based) at scale onto g; an empty slot draws nothing. */
	public void draw(Graphics2D g, double scale, int page) throws IOException {
		DocumentPage p = page >= 1 && page <= pages.size() ? pages.get(page - 1) : null;
		if (p == null) {
			return;
		}
		AffineTransform saved = g.getTransform();
		g.scale(scale, scale);
		try {
			for (DocumentPage.Item item : p.getItems()) {
				g.setColor(new Color(Integer.parseInt(item.get("color", "000000"), 16)));
				g.setStroke(new BasicStroke((float) Double.parseDouble(item.get("width", "1"))));
				if ("Text".equals(item.type)) {
					drawText(g, item);
				} else if ("Line".equals(item.type)) {
					g.draw(new Line2D.Double(item.getDouble("x1"), item.getDouble("y1"), item.getDouble("x2"), item.getDouble("y2")));
				} else if ("Rect".equals(item.type)) {
					Rectangle2D r = new Rectangle2D.Double(item.getDouble("x"), item.getDouble("y"), item.getDouble("w"), item.getDouble("h"));
					if ("true".equals(item.get("fill", "false"))) {
						g.fill(r);
					} else {
						g.draw(r);
					}
				} else if ("Image".equals(item.type)) {
					File f = new File(new File(fileName).getAbsoluteFile().getParentFile(), item.get("src", ""));
					BufferedImage img = f.isFile() ? ImageIO.read(f) : null;
					if (img != null) {
						g.drawImage(img, new AffineTransform(item.getDouble("w") / img.getWidth(), 0, 0,
								item.getDouble("h") / img.getHeight(), item.getDouble("x"), item.getDouble("y")), null);
					}
				}
			}
		} finally {
			g.setTransform(saved);
		}
	}

	/** Draws a Text item; with multi-language on, each run of characters gets its language's font. */
	private void drawText(Graphics2D g, DocumentPage.Item item) {
		String name = item.get("font", "Dialog");
		int style = Integer.parseInt(item.get("style", "0"));
		Font font = new Font(name, style, 1).deriveFont((float) Double.parseDouble(item.get("size", "10")));
		float x = (float) item.getDouble("x");
		float y = (float) item.getDouble("y");
		String text = item.text;
		if (!multiLanguage || languageFontHandler == null) {
			g.setFont(font);
			g.drawString(text, x, y);
			return;
		}
		int i = 0;
		while (i < text.length()) {
			String runFont = fontName(text.charAt(i), name);
			int j = i + 1;
			while (j < text.length() && fontName(text.charAt(j), name).equals(runFont)) {
				j++;
			}
			Font f = runFont.equals(name) ? font : new Font(runFont, style, 1).deriveFont(font.getSize2D());
			String run = text.substring(i, j);
			g.setFont(f);
			g.drawString(run, x, y);
			x += (float) f.getStringBounds(run, g.getFontRenderContext()).getWidth();
			i = j;
		}
	}

	private String fontName(char c, String def) {
		String n = languageFontHandler.getFontName(c);
		return n == null ? def : n;
	}

	/** Reads URF text and adds its pages; an Info header sets the page setup. */
	private void read(Reader reader) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), new DefaultHandler() {
			private DocumentPage page;
			private DocumentPage.Item item;

			public void startElement(String uri, String localName, String qName, Attributes a) {
				if ("Info".equals(qName)) {
					setInfo(a);
				} else if ("Page".equals(qName)) {
					String no = a.getValue("no");
					page = new DocumentPage(no == null ? pages.size() + 1 : Integer.parseInt(no.trim()));
				} else if (page != null) {
					item = new DocumentPage.Item(qName);
					for (int i = 0; i < a.getLength(); i++) {
						item.attributes.put(a.getQName(i), a.getValue(i));
					}
					page.addItem(item);
				}
			}

			public void characters(char[] ch, int start, int length) {
				if (item != null) {
					item.text += new String(ch, start, length);
				}
			}

			public void endElement(String uri, String localName, String qName) {
				if ("Page".equals(qName)) {
					pages.add(page);
					page = null;
				}
				item = null;
			}
		});
	}

	private void setInfo(Attributes a) {
		hasHeader = true;
		pageWidth = number(a, "width");
		pageHeight = number(a, "height");
		leftMargin = number(a, "left");
		rightMargin = number(a, "right");
		topMargin = number(a, "top");
		bottomMargin = number(a, "bottom");
		pageSize = a.getValue("pagesize") == null ? "" : a.getValue("pagesize");
		paperKind = (int) number(a, "paperkind");
		orientation = a.getValue("orientation") == null ? "" : a.getValue("orientation");
		buttonType = (int) number(a, "buttontype");
	}

	private static double number(Attributes a, String name) {
		String v = a.getValue(name);
		return v == null || v.trim().length() == 0 ? 0 : Double.parseDouble(v.trim());
	}

	/** Takes the Info header from the head of the file (plain, or the first gzip page). */
	private void readHeader() {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(fileName));
			try {
				in.mark(2);
				boolean gzip = in.read() == 0x1F && in.read() == 0x8B;
				in.reset();
				if (gzip) {
					in = new GZIPInputStream(in);
				}
				byte[] buf = new byte[8192];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int r;
				while (out.size() < buf.length && (r = in.read(buf, 0, buf.length - out.size())) > 0) {
					out.write(buf, 0, r);
				}
				Matcher m = INFO.matcher(new String(out.toByteArray(), StandardCharsets.UTF_8));
				if (m.find()) {
					read(new StringReader("<Doc>" + m.group() + "</Doc>"));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// No header: the page setup stays 0.
		}
	}

	private static boolean isGzip(byte[] b) {
		return b.length >= 2 && (b[0] & 0xFF) == 0x1F && (b[1] & 0xFF) == 0x8B;
	}

	/** Decodes UTF-8 bytes, inflating them first when they are gzip. */
	private static String text(byte[] b) throws IOException {
		if (isGzip(b)) {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
			try {
				b = in.readAllBytes();
			} finally {
				in.close();
			}
		}
		return new String(b, StandardCharsets.UTF_8).trim();
	}

	/** The .xmlinfo beside a streamed URF: its path with the extension replaced. */
	private static String infoPath(String path) {
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		return (dot > slash ? path.substring(0, dot) : path) + ".xmlinfo";
	}

	public double getPageWidth() {
		return pageWidth;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public double getRightMargin() {
		return rightMargin;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public double getBottomMargin() {
		return bottomMargin;
	}

	/** Coordinates in URF are absolute on the page, so pages are drawn without offset. */
	public double getOffsetX() {
		return 0;
	}

	public double getOffsetY() {
		return 0;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public int getPaperKind() {
		return paperKind;
	}

	public String getOrientation() {
		return orientation;
	}

	public int getButtonType() {
		return buttonType;
	}

	public void setViewer(UbiViewer viewer) {
		this.viewer = viewer;
	}

	public void setMultiLanguage(boolean multiLanguage) {
		this.multiLanguage = multiLanguage;
	}

	public void setLanguageFontHandler(LanguageFontHandler handler) {
		this.languageFontHandler = handler;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFontRevision(boolean fontRevision) {
		this.fontRevision = fontRevision;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/** The pages in order; a slot may be empty (null) until its page arrives. */
	public static class PageList extends ArrayList<DocumentPage> {

		/** Grows with empty slots or shrinks to count pages. */
		public void setPageCount(int count) {
			while (size() < count) {
				add(null);
			}
			while (size() > count) {
				remove(size() - 1);
			}
		}

		/** Puts page at page number no (1-based), growing the list when needed. */
		public void setPage(int no, DocumentPage page) {
			if (no > size()) {
				setPageCount(no);
			}
			set(no - 1, page);
		}
	}
}
