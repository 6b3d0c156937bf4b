/*
 * Converts Java2D drawing calls into page items. Each draw or fill method reduces its arguments to
 * a line, rectangle, path, text or image. The private helpers then drop items that miss the clip,
 * map what is left through the current transform, round to two decimals and append to the shared
 * DocumentPage. All state sits in the wrapped Graphics2D g, so each item takes the transform,
 * stroke, font and colour in force at its own call. create() returns a recorder over a copy of g
 * that still appends to the same items and shares the image maps, so nested painting lands on one
 * page.
 */
package export;

import com.quadebex.viewer.report.export.urf.UbiDocument;

import page.DocumentPage;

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
import java.awt.Polygon;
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
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A Graphics2D that records one page as URF items (see the README): strings and glyph vectors as
 * Text, lines as Line, rectangles as Rect, images as Image (each image written once as a PNG file
 * beside the URF, or kept in memory) and other shapes as Path, in page points after the current
 * transform; items wholly outside the clip or in a transparent colour are left out. It is the one
 * recorder of the exporters (see FormatExporter.items). The graphics state (transform,
 * font, colour, stroke, clip, hints) and the font metrics are those of a real Graphics2D of a
 * small image, to which every state call is handed on.
 */
public class UrfGraphics extends Graphics2D {

	/** Per font, glyph code to character, for turning glyph vectors back into text. */
	private static final Map<String, Map<Integer, Character>> GLYPHS = new ConcurrentHashMap<String, Map<Integer, Character>>();

	/**
	 * Holds every piece of state and gives the metrics; no drawing call of this class ever paints
	 * into it.
	 */
	private final Graphics2D g;
	/**
	 * Shared with each recorder made by create(), so all of them append to one page.
	 */
	private final DocumentPage items;
	/**
	 * Null in the in-memory mode, where images are never written to disk.
	 */
	private final File dir;
	private final String prefix;
	/**
	 * Image key to src name, passed in by the caller; a key already found here is not written or
	 * kept again, which is how the pages of one export share an image.
	 */
	private final Map<Object, String> images;
	/**
	 * Non-null selects the in-memory mode, where images are stored here by src name instead of
	 * being saved as PNG files.
	 */
	private final Map<String, BufferedImage> kept;

	/**
	 * A recorder for a page of the URF at urfPath; images go beside it as base_imgN.png, and
	 * images (image to file name) is shared by the pages of one export so each is written once.
	 */
	public UrfGraphics(String urfPath, Map<Object, String> images) {
		// dir is the URF's absolute parent folder and prefix is the file-name part of
		// UbiDocument.base(urfPath), which image() uses in each image's file name.
		this(new File(urfPath).getAbsoluteFile().getParentFile(), new File(UbiDocument.base(urfPath)).getName(), images, null);
	}

	/** A recorder whose images are kept in kept by their src (imgN.png) instead of written. */
	public UrfGraphics(Map<Object, String> images, Map<String, BufferedImage> kept) {
		this(null, "", images, kept);
	}

	private UrfGraphics(File dir, String prefix, Map<Object, String> images, Map<String, BufferedImage> kept) {
		// The 1x1 ARGB image exists only to give g a transform, clip, font and metrics; its pixels
		// play no part in the items.
		this(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics(), new DocumentPage(0), dir, prefix, images, kept);
		// Gives text and shapes a definite colour, and clearRect a definite background, from the
		// very first call.
		g.setColor(Color.BLACK);
		g.setBackground(Color.WHITE);
	}

	/**
	 * Used by create() so that a fresh g shares the items, dir, prefix and both maps.
	 */
	private UrfGraphics(Graphics2D g, DocumentPage items, File dir, String prefix, Map<Object, String> images,
			Map<String, BufferedImage> kept) {
		this.g = g;
		this.items = items;
		this.dir = dir;
		this.prefix = prefix;
		this.images = images;
		this.kept = kept;
	}

	/** The page's URF text: a Page element numbered no with the items drawn so far. */
	public String getPage(int no) {
		return UbiDocument.pageText(items, no);
	}

	/** The items drawn so far. */
	public DocumentPage getItems() {
		return items;
	}

	// ---- recording

	/** Adds an item of type with the attributes given as name, value pairs. */
	private void add(String type, String text, String... attributes) {
		DocumentPage.Item item = new DocumentPage.Item(type);
		// Attributes must come in name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException when the last name has no value.
		for (int i = 0; i < attributes.length; i += 2) {
			item.attributes.put(attributes[i], attributes[i + 1]);
		}
		item.text = text;
		items.addItem(item);
	}

	private boolean visible(Shape userShape) {
		Shape clip = g.getClip();
		// Only the colour's alpha is tested, not the paint. The clip test uses the bounding box,
		// in user space like getClip, so a shape whose box meets the clip is kept even if its
		// outline does not.
		return g.getColor().getAlpha() > 0 && (clip == null || clip.intersects(userShape.getBounds2D()));
	}

	private double scaleOf() {
		// The square root of the absolute determinant is the geometric mean of the two axis
		// scales: scale(2, 8) gives sqrt(16) = 4, which is applied to stroke widths and font
		// sizes.
		return Math.sqrt(Math.abs(g.getTransform().getDeterminant()));
	}

	private String color() {
		// Alpha is masked off, so Color(255, 0, 0, 128) is written FF0000.
		return String.format("%06X", g.getColor().getRGB() & 0xFFFFFF);
	}

	private String width() {
		Stroke s = g.getStroke();
		// A stroke that is not a BasicStroke counts as width 1 before scaling.
		return num((s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1) * scaleOf());
	}

	private static String num(double v) {
		// Rounds to two decimals and always keeps a decimal point: 3.14159 becomes 314.159, then
		// 314, then "3.14"; the value 3 becomes "3.0".
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	private Point2D device(double x, double y) {
		return g.getTransform().transform(new Point2D.Double(x, y), null);
	}

	private boolean axisAligned() {
		AffineTransform t = g.getTransform();
		// Only shear is tested. A 90° rotation has shears of ±1 and so is not axis aligned, while
		// a flip is, and getBounds2D in rect() still gives its box a positive size.
		return t.getShearX() == 0 && t.getShearY() == 0;
	}

	private void line(double x1, double y1, double x2, double y2) {
		Line2D l = new Line2D.Double(x1, y1, x2, y2);
		// Visibility is judged on the stroked outline because a horizontal line's own bounds have
		// zero height and would never intersect the clip.
		if (visible(g.getStroke().createStrokedShape(l))) {
			Point2D a = device(x1, y1);
			Point2D b = device(x2, y2);
			add("Line", "", "x1", num(a.getX()), "y1", num(a.getY()), "x2", num(b.getX()), "y2", num(b.getY()), "color", color(),
					"width", width());
		}
	}

	private void rect(Rectangle2D r, boolean fill) {
		// A rotated or sheared rectangle cannot be written as x, y, w, h, so it is recorded as a
		// Path instead.
		if (!axisAligned()) {
			path(r, fill);
		} else if (visible(fill ? r : g.getStroke().createStrokedShape(r))) {
			// Taking the bounds of the transformed rectangle normalises flips and negative scales
			// into a positive width and height.
			Rectangle2D d = g.getTransform().createTransformedShape(r).getBounds2D();
			add("Rect", "", "x", num(d.getX()), "y", num(d.getY()), "w", num(d.getWidth()), "h", num(d.getHeight()), "color", color(),
					"fill", String.valueOf(fill), "width", width());
		}
	}

	private void path(Shape s, boolean fill) {
		if (!visible(fill ? s : g.getStroke().createStrokedShape(s))) {
			return;
		}
		StringBuilder d = new StringBuilder();
		double[] c = new double[6];
		// Passing the transform to getPathIterator yields page coordinates directly; curves stay
		// as curves and are not flattened.
		for (PathIterator it = s.getPathIterator(g.getTransform()); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			// Segment types 0 to 4 (MOVETO, LINETO, QUADTO, CUBICTO, CLOSE) index the letters M,
			// L, Q, C and Z.
			d.append(d.length() == 0 ? "" : " ").append("MLQCZ".charAt(type));
			// The count of coordinates per segment: a quad has a control point and an end (4
			// numbers), a cubic has two control points and an end (6), and a close has none.
			int n = type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CLOSE ? 0 : 2;
			for (int k = 0; k < n; k++) {
				d.append(' ').append(num(c[k]));
			}
		}
		// A shape with no segments records nothing.
		if (d.length() > 0) {
			add("Path", "", "d", d.toString(), "color", color(), "width", width(), "fill", String.valueOf(fill));
		}
	}

	private void text(String str, double x, double y) {
		Font f = g.getFont();
		FontMetrics fm = g.getFontMetrics(f);
		// The test box spans the baseline minus the ascent to the baseline plus the descent, with
		// the metric width, in user space; an empty string returns before it is measured.
		if (str.length() == 0 || !visible(new Rectangle2D.Double(x, y - fm.getAscent(), fm.stringWidth(str), fm.getAscent() + fm.getDescent()))) {
			return;
		}
		// Only the baseline start point is transformed; any rotation of the text is not recorded.
		Point2D p = device(x, y);
		String size = num(f.getSize2D() * scaleOf());
		add("Text", str, "x", num(p.getX()), "y", num(p.getY()), "font", f.getName(), "size",
				size.endsWith(".0") ? size.substring(0, size.length() - 2) : size, "style", String.valueOf(f.getStyle()), "color", color());
	}

	private void image(BufferedImage img, AffineTransform xform, Object key) {
		Rectangle2D r = new Rectangle2D.Double(0, 0, img.getWidth(), img.getHeight());
		// The image rectangle in user space after xform; the transform of g, applied later, maps
		// it onto the page.
		Shape user = xform.createTransformedShape(r);
		Shape clip = g.getClip();
		// Only the clip is tested here, since an image does not use the current colour.
		if (clip != null && !clip.intersects(user.getBounds2D())) {
			return;
		}
		String name = images.get(key);
		if (name == null && kept != null) {
			// In-memory names count the kept images, so they run img1.png, img2.png and so on.
			kept.put(name = "img" + (kept.size() + 1) + ".png", img);
			images.put(key, name);
		} else if (name == null) {
			File f;
			// Numbering starts past the number of known images and skips names already on disk.
			// With 2 images known and prefix_img3.png present, the new file becomes
			// prefix_img4.png.
			int n = images.size();
			do {
				f = new File(dir, prefix + "_img" + (++n) + ".png");
			} while (f.exists());
			try {
				dir.mkdirs();
				ImageIO.write(img, "png", f);
			} catch (IOException e) {
				// Rethrown unchecked because the drawImage signatures cannot declare IOException.
				throw new UncheckedIOException(e);
			}
			// The key is mapped only after a successful write, so a failed write leaves it
			// unmapped.
			images.put(key, name = f.getName());
		}
		// The page box comes from both transforms; a rotation is reduced to its bounding box.
		Rectangle2D d = g.getTransform().createTransformedShape(user).getBounds2D();
		add("Image", "", "x", num(d.getX()), "y", num(d.getY()), "w", num(d.getWidth()), "h", num(d.getHeight()), "src", name);
	}

	private static BufferedImage buffered(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		// getWidth(null) gives -1 while the size is not yet known; such images, and null, return
		// null and are skipped by the callers.
		int w = img == null ? -1 : img.getWidth(null);
		int h = img == null ? -1 : img.getHeight(null);
		if (w <= 0 || h <= 0) {
			return null;
		}
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D bg = b.createGraphics();
		bg.drawImage(img, 0, 0, null);
		bg.dispose();
		return b;
	}

	/** The characters of gv's glyphs, or null when a glyph maps to none. */
	private String glyphText(GlyphVector gv) {
		final Font f = gv.getFont();
		// Built once for each font name and style, then cached for the whole process in GLYPHS.
		Map<Integer, Character> map = GLYPHS.computeIfAbsent(f.getName() + "/" + f.getStyle(), k -> {
			StringBuilder all = new StringBuilder();
			// Every displayable character from space to 0xFFFD, skipping surrogates, is shaped in
			// one vector so each character's glyph code can be read back by index.
			for (char c = 0x20; c < 0xFFFE; c++) {
				if ((c < 0xD800 || c > 0xDFFF) && f.canDisplay(c)) {
					all.append(c);
				}
			}
			int[] codes = f.createGlyphVector(g.getFontRenderContext(), all.toString()).getGlyphCodes(0, all.length(), null);
			Map<Integer, Character> m = new HashMap<Integer, Character>();
			// Filling from the end means that when several characters share a glyph code, the
			// lowest character is the one kept.
			for (int i = codes.length - 1; i >= 0; i--) {
				m.put(codes[i], all.charAt(i));
			}
			return m;
		});
		StringBuilder text = new StringBuilder();
		for (int code : gv.getGlyphCodes(0, gv.getNumGlyphs(), null)) {
			Character c = map.get(code);
			// A single unmapped glyph makes the whole vector fall back to its outline.
			if (c == null) {
				return null;
			}
			text.append(c.charValue());
		}
		return text.toString();
	}

	// ---- drawing

	public void drawString(String str, int x, int y) {
		text(str, x, y);
	}

	public void drawString(String str, float x, float y) {
		text(str, x, y);
	}

	public void drawString(AttributedCharacterIterator it, int x, int y) {
		drawString(it, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator it, float x, float y) {
		StringBuilder s = new StringBuilder();
		// Attributes are dropped; the plain characters are drawn in the current font.
		for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
			s.append(c);
		}
		text(s.toString(), x, y);
	}

	public void drawGlyphVector(GlyphVector gv, float x, float y) {
		String text = glyphText(gv);
		if (text == null) {
			// The outline, placed at x, y, is filled as a Path in the current colour.
			fill(gv.getOutline(x, y));
			return;
		}
		Font saved = g.getFont();
		// The vector's font is swapped in for text() and restored afterwards, so the caller's font
		// is unchanged.
		g.setFont(gv.getFont());
		text(text, x, y);
		g.setFont(saved);
	}

	public void draw(Shape s) {
		if (s instanceof Line2D) {
			Line2D l = (Line2D) s;
			line(l.getX1(), l.getY1(), l.getX2(), l.getY2());
		} else if (s instanceof Rectangle2D) {
			rect((Rectangle2D) s, false);
		} else {
			path(s, false);
		}
	}

	public void fill(Shape s) {
		if (s instanceof Rectangle2D) {
			rect((Rectangle2D) s, true);
		} else {
			path(s, true);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		line(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int width, int height) {
		rect(new Rectangle(x, y, width, height), false);
	}

	public void fillRect(int x, int y, int width, int height) {
		rect(new Rectangle(x, y, width, height), true);
	}

	public void clearRect(int x, int y, int width, int height) {
		Color c = g.getColor();
		// Records a filled Rect in the background colour, so a fully transparent background
		// records nothing.
		g.setColor(g.getBackground());
		fillRect(x, y, width, height);
		g.setColor(c);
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
		// Draw uses an open arc, while fillArc below uses a pie so the fill closes through the
		// centre.
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		Path2D.Float p = new Path2D.Float();
		// With nPoints of 0 the path is empty and path() records nothing.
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
		draw(new Polygon(xPoints, yPoints, nPoints));
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new Polygon(xPoints, yPoints, nPoints));
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver observer) {
		BufferedImage b = buffered(img);
		if (b != null) {
			// A null transform counts as identity. The key is the caller's Image, so drawing the
			// same Image again reuses its file.
			image(b, xform == null ? new AffineTransform() : xform, img);
		}
		// Always true, because recording is finished by the time the call returns.
		return true;
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// The filtered result is a new object, so each filtered draw is a new key and a new image.
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		BufferedImage b = img instanceof BufferedImage ? (BufferedImage) img
				: new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null);
		drawImage(b, xform, null);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, AffineTransform.getTranslateInstance(x, y), observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		BufferedImage b = buffered(img);
		if (b != null) {
			// Scales the image to the target size: a 100x50 image drawn at 200x100 gets a scale of
			// 2 on both axes.
			image(b, new AffineTransform((double) width / b.getWidth(), 0, 0, (double) height / b.getHeight(), x, y), img);
		}
		return true;
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(null), img.getHeight(null), bgcolor, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		Color c = g.getColor();
		// The background is recorded first as a filled Rect so it sits under the image, then the
		// previous colour is restored.
		g.setColor(bgcolor);
		fillRect(x, y, width, height);
		g.setColor(c);
		return drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		BufferedImage b = buffered(img);
		// Equal source coordinates mean an empty source area, and nothing is drawn.
		if (b != null && sx1 != sx2 && sy1 != sy2) {
			// Corners may come in either order; min and abs turn both the source and the target
			// into plain rectangles.
			BufferedImage part = b.getSubimage(Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2 - sx1), Math.abs(sy2 - sy1));
			drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), observer);
		}
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
			ImageObserver observer) {
		Color c = g.getColor();
		g.setColor(bgcolor);
		fillRect(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
		g.setColor(c);
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	/** Recorded items can't be copied; nothing is drawn. */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	// ---- state, handed on

	public Graphics create() {
		// The copy wraps g.create(), so changes to its transform and clip stay local while the
		// items and image maps stay shared.
		return new UrfGraphics((Graphics2D) g.create(), items, dir, prefix, images, kept);
	}

	public void dispose() {
		// Disposes only the wrapped graphics; the recorded items remain readable.
		g.dispose();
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

	public Composite getComposite() {
		return g.getComposite();
	}

	public void setPaint(Paint paint) {
		g.setPaint(paint);
	}

	public Paint getPaint() {
		return g.getPaint();
	}

	public void setStroke(Stroke s) {
		g.setStroke(s);
	}

	public Stroke getStroke() {
		return g.getStroke();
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

	public void setBackground(Color color) {
		g.setBackground(color);
	}

	public Color getBackground() {
		return g.getBackground();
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

	public void setXORMode(Color c1) {
		g.setXORMode(c1);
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
