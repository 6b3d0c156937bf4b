package export;

import java.awt.BasicStroke;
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
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A Graphics2D that records what a page draws instead of painting it: texts with their font,
 * colour and baseline, shapes (outlined or filled) and images, all in page coordinates after the
 * current transform. The text and HTML exporters read the recorded page as lines of text or as SVG.
 * Graphics state (transform, font, colour, stroke, clip) is kept by a scratch image's graphics.
 */
public class PageCapture extends Graphics2D {

	/** One recorded item: a text, a shape or an image. */
	public static class Item {
		public String text;
		public double x, y;
		public Font font;
		public Color color;
		public Shape shape;
		public boolean fill;
		public double lineWidth;
		public BufferedImage image;
		public AffineTransform imageTransform;
	}

	private final Graphics2D state;
	private final List<Item> items;

	public PageCapture() {
		this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), new ArrayList<Item>());
	}

	private PageCapture(Graphics2D state, List<Item> items) {
		this.state = state;
		this.items = items;
	}

	public List<Item> getItems() {
		return items;
	}

	private Item add() {
		Item item = new Item();
		item.color = state.getColor();
		items.add(item);
		return item;
	}

	private void shape(Shape s, boolean fill) {
		Item item = add();
		item.shape = state.getTransform().createTransformedShape(s);
		item.fill = fill;
		Stroke stroke = state.getStroke();
		double w = stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1;
		item.lineWidth = w * Math.sqrt(Math.abs(state.getTransform().getDeterminant()));
	}

	// Recording

	public void drawString(String str, float x, float y) {
		if (str == null || str.length() == 0) {
			return;
		}
		Item item = add();
		Point2D p = state.getTransform().transform(new Point2D.Double(x, y), null);
		item.text = str;
		item.x = p.getX();
		item.y = p.getY();
		item.font = state.getFont().deriveFont((float) (state.getFont().getSize2D() * Math.sqrt(Math.abs(state.getTransform().getDeterminant()))));
	}

	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		StringBuilder sb = new StringBuilder();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			sb.append(c);
		}
		drawString(sb.toString(), x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	public void draw(Shape s) {
		shape(s, false);
	}

	public void fill(Shape s) {
		shape(s, true);
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		if (img == null || img.getWidth(null) <= 0 || img.getHeight(null) <= 0) {
			return true;
		}
		BufferedImage copy = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		Item item = add();
		item.image = copy;
		item.imageTransform = new AffineTransform(state.getTransform());
		if (xform != null) {
			item.imageTransform.concatenate(xform);
		}
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		if (img == null || img.getWidth(null) <= 0 || img.getHeight(null) <= 0) {
			return true;
		}
		return drawImage(img, new AffineTransform((double) width / img.getWidth(null), 0, 0,
				(double) height / img.getHeight(null), x, y), observer);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, AffineTransform.getTranslateInstance(x, y), observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		if (img == null || sx2 <= sx1 || sy2 <= sy1) {
			return true;
		}
		BufferedImage part = new BufferedImage(sx2 - sx1, sy2 - sy1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(img, 0, 0, sx2 - sx1, sy2 - sy1, sx1, sy1, sx2, sy2, null);
		g.dispose();
		return drawImage(part, dx1, dy1, dx2 - dx1, dy2 - dy1, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		if (img instanceof Image) {
			drawImage((Image) img, xform, null);
		}
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	public void clearRect(int x, int y, int width, int height) {
		Color c = state.getColor();
		state.setColor(state.getBackground());
		fillRect(x, y, width, height);
		state.setColor(c);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		java.awt.geom.Path2D.Float p = new java.awt.geom.Path2D.Float();
		for (int i = 0; i < nPoints; i++) {
			if (i == 0) {
				p.moveTo(xPoints[i], yPoints[i]);
			} else {
				p.lineTo(xPoints[i], yPoints[i]);
			}
		}
		draw(p);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(new java.awt.Polygon(xPoints, yPoints, nPoints));
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new java.awt.Polygon(xPoints, yPoints, nPoints));
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	// State, kept by the scratch graphics

	public Graphics create() {
		return new PageCapture((Graphics2D) state.create(), items);
	}

	public void dispose() {
		state.dispose();
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return state.hit(rect, s, onStroke);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return state.getDeviceConfiguration();
	}

	public void setComposite(Composite comp) {
		state.setComposite(comp);
	}

	public Composite getComposite() {
		return state.getComposite();
	}

	public void setPaint(Paint paint) {
		state.setPaint(paint);
	}

	public Paint getPaint() {
		return state.getPaint();
	}

	public void setStroke(Stroke s) {
		state.setStroke(s);
	}

	public Stroke getStroke() {
		return state.getStroke();
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		state.setRenderingHint(hintKey, hintValue);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return state.getRenderingHint(hintKey);
	}

	public void setRenderingHints(Map<?, ?> hints) {
		state.setRenderingHints(hints);
	}

	public void addRenderingHints(Map<?, ?> hints) {
		state.addRenderingHints(hints);
	}

	public RenderingHints getRenderingHints() {
		return state.getRenderingHints();
	}

	public void translate(int x, int y) {
		state.translate(x, y);
	}

	public void translate(double tx, double ty) {
		state.translate(tx, ty);
	}

	public void rotate(double theta) {
		state.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		state.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		state.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		state.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		state.transform(tx);
	}

	public void setTransform(AffineTransform tx) {
		state.setTransform(tx);
	}

	public AffineTransform getTransform() {
		return state.getTransform();
	}

	public void setBackground(Color color) {
		state.setBackground(color);
	}

	public Color getBackground() {
		return state.getBackground();
	}

	public void clip(Shape s) {
		state.clip(s);
	}

	public FontRenderContext getFontRenderContext() {
		return state.getFontRenderContext();
	}

	public Color getColor() {
		return state.getColor();
	}

	public void setColor(Color c) {
		state.setColor(c);
	}

	public void setPaintMode() {
		state.setPaintMode();
	}

	public void setXORMode(Color c1) {
		state.setXORMode(c1);
	}

	public Font getFont() {
		return state.getFont();
	}

	public void setFont(Font font) {
		state.setFont(font);
	}

	public FontMetrics getFontMetrics(Font f) {
		return state.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		return state.getClipBounds();
	}

	public void clipRect(int x, int y, int width, int height) {
		state.clipRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		state.setClip(x, y, width, height);
	}

	public Shape getClip() {
		return state.getClip();
	}

	public void setClip(Shape clip) {
		state.setClip(clip);
	}

	// Reading the recorded page

	/** The texts as lines, top to bottom; with tabs the texts of a line are tab separated, else placed in columns of charWidth points. */
	public String toText(boolean tabs, double charWidth) {
		List<Item> texts = new ArrayList<Item>();
		for (Item item : items) {
			if (item.text != null) {
				texts.add(item);
			}
		}
		texts.sort(Comparator.comparingDouble((Item i) -> i.y).thenComparingDouble(i -> i.x));
		StringBuilder out = new StringBuilder();
		StringBuilder line = new StringBuilder();
		double lineY = 0;
		List<Item> row = new ArrayList<Item>();
		for (int i = 0; i <= texts.size(); i++) {
			Item t = i < texts.size() ? texts.get(i) : null;
			if (!row.isEmpty() && (t == null || t.y - lineY > row.get(0).font.getSize2D() / 2)) {
				row.sort(Comparator.comparingDouble((Item r) -> r.x));
				line.setLength(0);
				for (Item r : row) {
					if (tabs) {
						line.append(line.length() > 0 ? "\t" : "").append(r.text);
					} else {
						int col = (int) Math.round(r.x / charWidth);
						line.append(line.length() > 0 ? " " : "");
						while (line.length() < col) {
							line.append(' ');
						}
						line.append(r.text);
					}
				}
				out.append(line).append('\n');
				row.clear();
			}
			if (t != null) {
				if (row.isEmpty()) {
					lineY = t.y;
				}
				row.add(t);
			}
		}
		return out.toString();
	}

	/** The page as an SVG element of width x height points; images are left out unless includeImage. */
	public String toSvg(double width, double height, boolean includeImage) throws IOException {
		StringBuilder svg = new StringBuilder();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(num(width)).append("pt\" height=\"")
				.append(num(height)).append("pt\" viewBox=\"0 0 ").append(num(width)).append(' ').append(num(height)).append("\">\n");
		for (Item item : items) {
			if (item.text != null) {
				Font f = item.font;
				svg.append("<text x=\"").append(num(item.x)).append("\" y=\"").append(num(item.y))
						.append("\" font-family=\"").append(escape(f.getFamily())).append("\" font-size=\"").append(num(f.getSize2D()))
						.append(f.isBold() ? "\" font-weight=\"bold" : "").append(f.isItalic() ? "\" font-style=\"italic" : "")
						.append("\" fill=\"").append(color(item.color)).append("\" xml:space=\"preserve\">")
						.append(escape(item.text)).append("</text>\n");
			} else if (item.shape != null) {
				svg.append("<path d=\"").append(path(item.shape)).append(item.fill ? "\" fill=\"" + color(item.color)
						: "\" fill=\"none\" stroke=\"" + color(item.color) + "\" stroke-width=\"" + num(item.lineWidth)).append("\"/>\n");
			} else if (includeImage) {
				double[] m = new double[6];
				item.imageTransform.getMatrix(m);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(item.image, "png", png);
				svg.append("<image width=\"").append(item.image.getWidth()).append("\" height=\"").append(item.image.getHeight())
						.append("\" transform=\"matrix(").append(num(m[0])).append(' ').append(num(m[1])).append(' ').append(num(m[2]))
						.append(' ').append(num(m[3])).append(' ').append(num(m[4])).append(' ').append(num(m[5]))
						.append(")\" href=\"data:image/png;base64,").append(Base64.getEncoder().encodeToString(png.toByteArray()))
						.append("\"/>\n");
			}
		}
		return svg.append("</svg>").toString();
	}

	private static String path(Shape shape) {
		StringBuilder d = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			int n = type == PathIterator.SEG_CUBICTO ? 3 : type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CLOSE ? 0 : 1;
			d.append("MLQCZ".charAt(type));
			for (int i = 0; i < n * 2; i++) {
				d.append(i == 0 ? "" : " ").append(num(c[i]));
			}
		}
		return d.toString();
	}

	private static String color(Color c) {
		return c == null ? "#000000" : String.format("#%06x", c.getRGB() & 0xFFFFFF);
	}

	private static String num(double v) {
		return v == Math.rint(v) ? Long.toString((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
