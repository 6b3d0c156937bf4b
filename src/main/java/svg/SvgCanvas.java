package svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGCSSStyler;
import org.apache.batik.svggen.SVGColor;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Graphics2D that records what is drawn on it as an SVG page (the target of UbiDocument.draw in
 * UbiViewer.sendSvgPage), built on Batik's SVGGraphics2D. Text, lines and shapes drawn under a
 * translation or uniform scale are written in page coordinates, and each text and shape carries
 * its own fill, stroke and font style (colours as #rrggbb) with its stroke also as attributes, so a
 * plain reader such as velnonor.SvgGraphicsHandler needs neither transforms nor inherited styles.
 */
public class SvgCanvas extends SVGGraphics2D {

	private static final int FLAT = AffineTransform.TYPE_TRANSLATION | AffineTransform.TYPE_UNIFORM_SCALE;

	/** The inherited style properties each text and shape is given. */
	private static final List<String> SPREAD = Arrays.asList("fill", "fill-opacity", "stroke", "stroke-opacity", "stroke-width",
			"font-family", "font-size", "font-weight", "font-style");

	private int page = 1;

	public SvgCanvas(int width, int height) {
		super(SVGGeneratorContext.createDefault(GenericDOMImplementation.getDOMImplementation()
				.createDocument("http://www.w3.org/2000/svg", "svg", null)), false);
		setSVGCanvasSize(new Dimension(width, height));
	}

	private SvgCanvas(SvgCanvas canvas) {
		super(canvas);
		page = canvas.page;
	}

	@Override
	public Graphics create() {
		return new SvgCanvas(this);
	}

	/** Sets the page number written into the SVG. */
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public void draw(Shape s) {
		AffineTransform t = getTransform();
		if (t.isIdentity() || (t.getType() & ~FLAT) != 0) {
			super.draw(s);
			return;
		}
		Stroke stroke = getStroke();
		setTransform(new AffineTransform());
		try {
			if (stroke instanceof BasicStroke) {
				BasicStroke b = (BasicStroke) stroke;
				float f = (float) Math.sqrt(t.getDeterminant());
				float[] dash = b.getDashArray();
				for (int i = 0; dash != null && i < dash.length; i++) {
					dash[i] *= f;
				}
				setStroke(new BasicStroke(b.getLineWidth() * f, b.getEndCap(), b.getLineJoin(), b.getMiterLimit(), dash, b.getDashPhase() * f));
			}
			super.draw(t.createTransformedShape(s));
		} finally {
			setStroke(stroke);
			setTransform(t);
		}
	}

	@Override
	public void fill(Shape s) {
		AffineTransform t = getTransform();
		if (t.isIdentity() || (t.getType() & ~FLAT) != 0) {
			super.fill(s);
			return;
		}
		setTransform(new AffineTransform());
		try {
			super.fill(t.createTransformedShape(s));
		} finally {
			setTransform(t);
		}
	}

	@Override
	public void drawString(String s, float x, float y) {
		AffineTransform t = getTransform();
		if (t.isIdentity() || (t.getType() & ~FLAT) != 0) {
			super.drawString(s, x, y);
			return;
		}
		Font font = getFont();
		Point2D p = t.transform(new Point2D.Float(x, y), null);
		setTransform(new AffineTransform());
		setFont(font.deriveFont((float) (font.getSize2D() * Math.sqrt(t.getDeterminant()))));
		try {
			super.drawString(s, (float) p.getX(), (float) p.getY());
		} finally {
			setFont(font);
			setTransform(t);
		}
	}

	/** The svg element of the page drawn so far, with its page number; drawing starts anew after it. */
	@Override
	public Element getRoot() {
		Element root = super.getRoot();
		root.setAttribute("page", String.valueOf(page));
		SVGCSSStyler.style(root);
		spreadStyle(root, new LinkedHashMap<String, String>());
		return root;
	}

	/** Gives each drawn element under the svg and g elements the style it inherits merged with its own. */
	private static void spreadStyle(Element e, Map<String, String> inherited) {
		Map<String, String> own = new LinkedHashMap<String, String>();
		for (String decl : e.getAttribute("style").split(";")) {
			int colon = decl.indexOf(':');
			if (colon > 0) {
				String key = decl.substring(0, colon).trim();
				String value = decl.substring(colon + 1).trim();
				own.put(key, key.equals("fill") || key.equals("stroke") ? hex(value) : value);
			}
		}
		Map<String, String> style = new LinkedHashMap<String, String>(inherited);
		style.putAll(own);
		if ("svg".equals(e.getLocalName()) || "g".equals(e.getLocalName())) {
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && !"defs".equals(n.getLocalName())) {
					spreadStyle((Element) n, style);
				}
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> d : style.entrySet()) {
			if (own.containsKey(d.getKey()) || SPREAD.contains(d.getKey())) {
				sb.append(d.getKey()).append(':').append(d.getValue()).append(';');
			}
		}
		e.setAttribute("style", sb.toString());
		if (!"none".equals(style.get("stroke"))) {
			for (String key : new String[] {"stroke", "stroke-width"}) {
				if (style.containsKey(key)) {
					e.setAttribute(key, style.get(key));
				}
			}
		}
	}

	/** A colour Batik writes by its name, as #rrggbb; other values as they are. */
	private static String hex(String value) {
		try {
			Color c = (Color) SVGColor.class.getField(value).get(null);
			return String.format("#%06x", c.getRGB() & 0xFFFFFF);
		} catch (ReflectiveOperationException | ClassCastException e) {
			return value;
		}
	}
}
