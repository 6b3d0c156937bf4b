package com.quadebex.viewer.report.export.urf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import export.HtmlExporter;
import export.PageCapture;

import page.DocumentPage;
import render.ReportGraphics;
import support.LanguageFontHandler;

/**
 * The URF document in memory: the page setup of its Info header and its pages of drawn items
 * (page.DocumentPage). It reads URF XML (a Doc with an Info header and Page elements holding Text,
 * Line, Rect, Path and Image items; units are points, coordinates absolute on the page), from text,
 * from a whole file, or from a streamed .xml through the page offsets of its .xmlinfo, plain or
 * gzip, draws a page onto a Graphics2D, and saves itself as URF.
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
	 * Reads the document's file: the whole file, or with hasInfo (and the .xmlinfo there) the pages 1..totalPage of the
	 * .xmlinfo offset table. Whole files and page slices may each be plain or gzip.
	 */
	public boolean load() {
		pages.clear();
		try {
			String infoPath = infoPath(fileName);
			// A URF written whole (no .xmlinfo beside it) is read whole.
			if (!hasInfo || !new File(infoPath).isFile()) {
				read(new StringReader(text(Files.readAllBytes(new File(fileName).toPath()))));
				return true;
			}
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

	/**
	 * Writes the document to its file following the make* options: <base>.xml always; paged, with
	 * the .xmlinfo, when makeInfo or makeFiltered; gzip per page segment when paged, else the whole
	 * file, when makeGzip; and with makeAny and makeInfo one URF per page, <base>_<n>.urf.
	 */
	public void save() throws IOException {
		prepare();
		String info = info(pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, pageSize, paperKind, orientation, buttonType);
		Writer w = new Writer(base(fileName) + ".xml", makeInfo || makeFiltered, makeGzip, null, 0, header(pages.size(), info));
		for (int i = 0; i < pages.size(); i++) {
			w.page(pageText(pages.get(i), i + 1));
		}
		w.close(true);
		if (makeAny && makeInfo) {
			String part = fileName.endsWith(".urf") ? fileName.substring(0, fileName.length() - 4) : fileName;
			for (int i = 0; i < pages.size(); i++) {
				Writer p = new Writer(part + "_" + (i + 1) + ".urf", false, makeGzip, null, 0, header(1, info));
				p.page(pageText(pages.get(i), i + 1));
				p.close(true);
			}
		}
	}

	/** A page as URF text, numbered no. */
	public static String pageText(DocumentPage page, int no) {
		StringBuilder b = new StringBuilder("<Page no=\"" + no + "\">\n");
		for (DocumentPage.Item item : page.getItems()) {
			b.append('<').append(item.type);
			for (Map.Entry<String, String> a : item.attributes.entrySet()) {
				b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
			}
			b.append(item.text.length() == 0 ? "/>" : ">" + escape(item.text) + "</" + item.type + ">").append('\n');
		}
		return b.append("</Page>\n").toString();
	}

	/**
	 * The head of a URF: the XML declaration and the Doc's Info element, whose pagecount field is
	 * 20 characters wide so it can be rewritten in place; info holds the other Info attributes.
	 */
	public static String header(int pageCount, String info) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc><Info pagecount=" + StrUtil.rpad("\"" + pageCount + "\"", 20) + " " + info + "/>\n";
	}

	/** The Info attributes after pagecount. */
	public static String info(double width, double height, double left, double right, double top, double bottom, String pageSize,
			int paperKind, String orientation, int buttonType) {
		return "width=\"" + width + "\" height=\"" + height + "\" left=\"" + left + "\" right=\"" + right + "\" top=\"" + top
				+ "\" bottom=\"" + bottom + "\" pagesize=\"" + escape(pageSize == null ? "" : pageSize) + "\" paperkind=\"" + paperKind
				+ "\" orientation=\"" + escape(orientation == null ? "" : orientation) + "\" buttontype=\"" + buttonType + "\"";
	}

	/** s with the XML markup characters escaped and the control characters XML can't hold left out. */
	public static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				b.append("&amp;");
			} else if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '"') {
				b.append("&quot;");
			} else if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Writes URF pages to a .xml (see the README), and when paged keeps its .xmlinfo current: after
	 * each page the page's end offset and the page count, status 1 while running and 0 at the end.
	 * Each segment is plain text, or with gzip its own gzip stream of a whole Doc; unpaged, the
	 * whole file is one gzip stream. The bytes added to the .xml also go to mirror as they are
	 * written.
	 */
	public static class Writer {
		private final String path;
		private final FileOutputStream xml;
		private final RandomAccessFile info;
		private final OutputStream mirror;
		private final boolean gzip;
		private final OutputStream out;
		private GZIPOutputStream whole;
		private String header;
		private long end;
		private int count;

		/**
		 * Opens xmlPath anew with the header, or when count (the pages already in it) is above 0
		 * appends to it and to its .xmlinfo.
		 */
		public Writer(String xmlPath, boolean paged, boolean gzip, OutputStream mirror, int count, String header) throws IOException {
			this.path = xmlPath;
			this.gzip = gzip;
			this.mirror = mirror;
			this.count = count;
			this.header = count > 0 ? null : header;
			end = count > 0 ? new File(xmlPath).length() : 0;
			xml = new FileOutputStream(xmlPath, count > 0);
			out = new OutputStream() {
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					xml.write(b, off, len);
					end += len;
					if (Writer.this.mirror != null) {
						Writer.this.mirror.write(b, off, len);
					}
				}
			};
			if (paged) {
				info = new RandomAccessFile(infoPath(xmlPath), "rw");
				if (count == 0) {
					info.setLength(0);
					info.write(new byte[40]);
				}
				info.seek(4);
				info.writeInt(1);
			} else {
				info = null;
				whole = gzip ? new GZIPOutputStream(out, true) : null;
			}
		}

		/** Adds one page's segment (the first also carries the header) and records its end. */
		public void page(String text) throws IOException {
			if (header != null) {
				text = header + text;
			}
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			if (whole != null) {
				whole.write(b);
				whole.flush();
			} else if (gzip) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(bos);
				gz.write(((header == null ? "<Doc>" : "") + text + "</Doc>").getBytes(StandardCharsets.UTF_8));
				gz.close();
				out.write(bos.toByteArray());
			} else {
				out.write(b);
			}
			header = null;
			if (mirror != null) {
				mirror.flush();
			}
			count++;
			if (info != null) {
				info.seek(40 + 8L * (count - 1));
				info.writeLong(end);
				info.seek(0);
				info.writeInt(count);
			}
		}

		/**
		 * Ends this run of pages; when last, closes the Doc, sets its pagecount field (when not gzip)
		 * to the pages of every run, sets the status to 0 (finished) and closes the mirror.
		 */
		public void close(boolean last) throws IOException {
			try {
				if (last && (whole != null || !gzip)) {
					(whole != null ? whole : out).write(((header == null ? "" : header) + "</Doc>").getBytes(StandardCharsets.UTF_8));
				}
				if (whole != null) {
					whole.finish();
				}
				if (last && !gzip) {
					try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
						f.seek(header(0, "").indexOf("pagecount=") + 10);
						f.write(StrUtil.rpad("\"" + count + "\"", 20).getBytes(StandardCharsets.UTF_8));
					}
				}
			} finally {
				xml.close();
				if (info != null) {
					if (last) {
						info.seek(4);
						info.writeInt(0);
					}
					info.close();
				}
			}
			if (last && mirror != null) {
				mirror.flush();
				mirror.close();
			}
		}
	}

	/** Returns the pages as HTML, each an inline SVG of the page (see HtmlExporter); images only with includeImage. */
	public String[] toHtmlPages(boolean includeImage) {
		String[] html = new String[pages.size()];
		try {
			for (int i = 0; i < html.length; i++) {
				DocumentPage page = pages.get(i) == null ? new DocumentPage(i + 1) : pages.get(i);
				html[i] = HtmlExporter.page(PageCapture.toSvg(page, pageWidth, pageHeight, includeImage ? this::image : null));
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
				} else if ("Path".equals(item.type)) {
					Path2D path = ReportGraphics.parsePath(item.get("d", ""), 1, new boolean[1]);
					if ("true".equals(item.get("fill", "false"))) {
						g.fill(path);
					} else {
						g.draw(path);
					}
				} else if ("Image".equals(item.type)) {
					BufferedImage img = image(item.get("src", ""));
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
		int style = Integer.parseInt(item.get("style", "0"));
		g.setFont(new Font(item.get("font", "Dialog"), style, 1).deriveFont((float) Double.parseDouble(item.get("size", "10"))));
		if (multiLanguage && languageFontHandler != null) {
			languageFontHandler.drawString(g, item.text, (float) item.getDouble("x"), (float) item.getDouble("y"));
		} else {
			g.drawString(item.text, (float) item.getDouble("x"), (float) item.getDouble("y"));
		}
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

	/** The image file src beside the document's file, or null when there is none. */
	public BufferedImage image(String src) throws IOException {
		File f = new File(new File(fileName).getAbsoluteFile().getParentFile(), src);
		return f.isFile() ? ImageIO.read(f) : null;
	}

	/** The .xmlinfo beside a streamed URF: its path with the extension replaced. */
	private static String infoPath(String path) {
		return base(path) + ".xmlinfo";
	}

	/** The path of a URF without its extension, the base of its .xml, .xmlinfo and image files. */
	public static String base(String path) {
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(0, dot) : path;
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
