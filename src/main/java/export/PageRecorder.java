package export;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A Graphics2D that records what a page draws instead of pixels: texts (with their font, colour and
 * box), straight lines, rectangles and images, in page points after the current transform. It is
 * the shared page source of the exporters that need texts and positions (sheets, RTF, HWP, HML,
 * PPTX, DOCX); other shapes are not recorded. Graphics state is kept by a 1x1 image's graphics.
 */
public class PageRecorder extends Graphics2D {

	/** One recorded item: type Text, Line, Rect or Image, in points. */
	public static class Item {
		public final String type;
		/** Box (Text: top-left of the line box; Line: start point). */
		public double x, y, w, h;
		/** Line end point; Text baseline. */
		public double x2, y2, baseline;
		public Color color;
		public boolean fill;
		public double lineWidth;
		public Font font;
		public String text;
		public BufferedImage image;

		Item(String type) {
			this.type = type;
		}
	}

	private final Graphics2D g;
	private final List<Item> items;

	public PageRecorder() {
		this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics(), new ArrayList<Item>());
	}

	private PageRecorder(Graphics2D g, List<Item> items) {
		this.g = g;
		this.items = items;
	}

	public List<Item> getItems() {
		return items;
	}

	/**
	 * Records pages from..to of the exporter, each drawn through its drawPage. While the viewer's
	 * URF loader is still reading pages (exportHtmlUrf), each page is awaited first.
	 */
	public static List<List<Item>> record(FormatExporter exporter, int from, int to) throws IOException {
		List<List<Item>> pages = new ArrayList<List<Item>>();
		for (int p = from; p <= to; p++) {
			try {
				while (exporter.viewer.isHtmlUrfRunning && exporter.viewer.pageSyncer != null
						&& !exporter.viewer.pageSyncer.isPageReady(p)) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				throw new java.io.InterruptedIOException(e.getMessage());
			}
			PageRecorder r = new PageRecorder();
			exporter.drawPage(r, p);
			pages.add(r.getItems());
		}
		return pages;
	}

	/** The items in reading order: by top, then left. */
	public static List<Item> readingOrder(List<Item> page) {
		List<Item> sorted = new ArrayList<Item>(page);
		Collections.sort(sorted, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				int c = Double.compare(Math.round(a.y), Math.round(b.y));
				return c != 0 ? c : Double.compare(a.x, b.x);
			}
		});
		return sorted;
	}

	/** The page's texts as lines in reading order: texts on one baseline, left to right, joined by tabs. */
	public static List<String> lines(List<Item> page) {
		List<Item> texts = new ArrayList<Item>();
		for (Item i : page) {
			if ("Text".equals(i.type)) {
				texts.add(i);
			}
		}
		Collections.sort(texts, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				int c = Long.compare(Math.round(a.baseline), Math.round(b.baseline));
				return c != 0 ? c : Double.compare(a.x, b.x);
			}
		});
		List<String> lines = new ArrayList<String>();
		long last = Long.MIN_VALUE;
		for (Item i : texts) {
			if (Math.round(i.baseline) == last) {
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "\t" + i.text);
			} else {
				lines.add(i.text);
			}
			last = Math.round(i.baseline);
		}
		return lines;
	}

	private Point2D at(double x, double y) {
		return g.getTransform().transform(new Point2D.Double(x, y), null);
	}

	private double strokeWidth() {
		Stroke s = g.getStroke();
		double w = s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1;
		return w * Math.sqrt(Math.abs(g.getTransform().getDeterminant()));
	}

	private void box(Rectangle2D r, boolean fill) {
		Rectangle2D b = g.getTransform().createTransformedShape(r).getBounds2D();
		Item i = new Item("Rect");
		i.x = b.getX();
		i.y = b.getY();
		i.w = b.getWidth();
		i.h = b.getHeight();
		i.fill = fill;
		i.color = g.getColor();
		i.lineWidth = strokeWidth();
		items.add(i);
	}

	private boolean image(Image img, AffineTransform xform) {
		if (img == null || img.getWidth(null) <= 0) {
			return false;
		}
		BufferedImage b;
		if (img instanceof BufferedImage) {
			b = (BufferedImage) img;
		} else {
			b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			b.createGraphics().drawImage(img, 0, 0, null);
		}
		AffineTransform t = g.getTransform();
		t.concatenate(xform);
		Rectangle2D r = t.createTransformedShape(new Rectangle2D.Double(0, 0, b.getWidth(), b.getHeight())).getBounds2D();
		Item i = new Item("Image");
		i.x = r.getX();
		i.y = r.getY();
		i.w = r.getWidth();
		i.h = r.getHeight();
		i.image = b;
		items.add(i);
		return true;
	}

	public void drawString(String s, float x, float y) {
		if (s == null || s.length() == 0) {
			return;
		}
		double scale = Math.sqrt(Math.abs(g.getTransform().getDeterminant()));
		Font f = g.getFont().deriveFont((float) (g.getFont().getSize2D() * scale));
		FontMetrics fm = g.getFontMetrics(f);
		Point2D p = at(x, y);
		Item i = new Item("Text");
		i.x = p.getX();
		i.baseline = p.getY();
		i.y = p.getY() - fm.getAscent();
		i.w = fm.stringWidth(s);
		i.h = fm.getAscent() + fm.getDescent();
		i.font = f;
		i.color = g.getColor();
		i.text = s;
		items.add(i);
	}

	public void drawString(String s, int x, int y) {
		drawString(s, (float) x, (float) y);
	}

	public void draw(Shape s) {
		if (s instanceof Line2D) {
			Line2D l = (Line2D) s;
			Point2D a = at(l.getX1(), l.getY1());
			Point2D b = at(l.getX2(), l.getY2());
			Item i = new Item("Line");
			i.x = a.getX();
			i.y = a.getY();
			i.x2 = b.getX();
			i.y2 = b.getY();
			i.color = g.getColor();
			i.lineWidth = strokeWidth();
			items.add(i);
		} else if (s instanceof Rectangle2D) {
			box((Rectangle2D) s, false);
		}
	}

	public void fill(Shape s) {
		if (s instanceof Rectangle2D) {
			box((Rectangle2D) s, true);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Double(x1, y1, x2, y2));
	}

	public void drawRect(int x, int y, int width, int height) {
		draw(new Rectangle(x, y, width, height));
	}

	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		return image(img, xform == null ? new AffineTransform() : xform);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return image(img, AffineTransform.getTranslateInstance(x, y));
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		if (img == null || img.getWidth(null) <= 0 || img.getHeight(null) <= 0) {
			return false;
		}
		AffineTransform t = AffineTransform.getTranslateInstance(x, y);
		t.scale((double) width / img.getWidth(null), (double) height / img.getHeight(null));
		return image(img, t);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2 - dx1, dy2 - dy1, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2 - dx1, dy2 - dy1, observer);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		if (img instanceof BufferedImage) {
			drawImage((BufferedImage) img, xform, null);
		}
	}

	// Shapes other than lines and rectangles are not recorded.
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
	}

	public void drawGlyphVector(GlyphVector gv, float x, float y) {
	}

	public void clearRect(int x, int y, int width, int height) {
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void drawOval(int x, int y, int width, int height) {
	}

	public void fillOval(int x, int y, int width, int height) {
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	// The graphics state is kept by g.
	public Graphics create() {
		return new PageRecorder((Graphics2D) g.create(), items);
	}

	public void dispose() {
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return g.hit(rect, s, onStroke);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return g.getDeviceConfiguration();
	}

	public void setComposite(Composite comp) {
		g.setComposite(comp);
	}

	public void setPaint(Paint paint) {
		g.setPaint(paint);
	}

	public void setStroke(Stroke s) {
		g.setStroke(s);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		g.setRenderingHint(hintKey, hintValue);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return g.getRenderingHint(hintKey);
	}

	public void setRenderingHints(Map<?, ?> hints) {
		g.setRenderingHints(hints);
	}

	public void addRenderingHints(Map<?, ?> hints) {
		g.addRenderingHints(hints);
	}

	public RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public void translate(double tx, double ty) {
		g.translate(tx, ty);
	}

	public void rotate(double theta) {
		g.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		g.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		g.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		g.transform(tx);
	}

	public void setTransform(AffineTransform tx) {
		g.setTransform(tx);
	}

	public AffineTransform getTransform() {
		return g.getTransform();
	}

	public Paint getPaint() {
		return g.getPaint();
	}

	public Composite getComposite() {
		return g.getComposite();
	}

	public void setBackground(Color color) {
		g.setBackground(color);
	}

	public Color getBackground() {
		return g.getBackground();
	}

	public Stroke getStroke() {
		return g.getStroke();
	}

	public void clip(Shape s) {
		g.clip(s);
	}

	public FontRenderContext getFontRenderContext() {
		return g.getFontRenderContext();
	}

	public Color getColor() {
		return g.getColor();
	}

	public void setColor(Color c) {
		g.setColor(c);
	}

	public void setPaintMode() {
		g.setPaintMode();
	}

	public void setXORMode(Color c) {
		g.setXORMode(c);
	}

	public Font getFont() {
		return g.getFont();
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public FontMetrics getFontMetrics(Font f) {
		return g.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		return g.getClipBounds();
	}

	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public Shape getClip() {
		return g.getClip();
	}

	public void setClip(Shape clip) {
		g.setClip(clip);
	}
}
