/*
 * Replays a flat SVG page onto a ReportGraphics canvas as a SAX handler. startElement reads fill
 * and fill-opacity from each element's style into the current canvas color. It then fills rect
 * elements, strokes path data and, for text elements, records an anchor and picks a font.
 * characters buffers the text and endElement draws it at the anchor. Rect and text coordinates and
 * font sizes are divided by 2. setGraphics must be called before parsing, because graphics is used
 * without a null check.
 */
package velnonor;

import render.ReportGraphics;

import com.quadebex.common.util.StrUtil;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SvgGraphicsHandler extends DefaultHandler {
	/**
	 * Cleared at every element start and appended by characters, so at the end of a text element
	 * it holds only the character data after the most recent element start.
	 */
	private StringBuilder text;
	/**
	 * Drawing target shared by every callback; color, font and stroke width set here persist
	 * across elements.
	 */
	private ReportGraphics graphics;
	/**
	 * Set when a text element starts and cleared when it ends; endElement draws nothing while it
	 * is null.
	 */
	private TextAnchor currentText;
	/**
	 * Chooses the second argument passed to drawPath: 2 when true, 1 when false.
	 */
	private boolean pathMode = false;
	
	
	
    public static final void main(String[] args) {

	    String svgdoc = "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\"><svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"1190\" height=\"1684\" orgwidth=\"1190\" orgheight=\"1684\" text-rendering=\"geometricPrecision\" letter-spacing=\"-0.3px\" shape-rendering=\"auto\" totalpage=\"0\" serviceid=\"\" orientation=\"\"><defs></defs><g transform=\"scale(1.0)\"><g transform=\"translate(116.0 116.0)\"><g><text x=\"50\" y=\"117.11\" style=\"fill: rgb(0,0,0); fill-opacity: 1.0; font-family: sans-serif; font-size: 80px; \" >Acme Sample Page</text></g><g><text x=\"159\" y=\"429.92\" style=\"fill: rgb(0,0,255); fill-opacity: 1.0; font-family: Arial; font-size: 29px; font-weight: bold; \" >If you&apos;re seeing this page via a web browser, </text></g><g><text x=\"159\" y=\"463.92\" style=\"fill: rgb(0,0,255); fill-opacity: 1.0; font-family: Arial; font-size: 29px; font-weight: bold; \" ></text></g><g><text x=\"133\" y=\"497.92\" style=\"fill: rgb(0,0,255); fill-opacity: 1.0; font-family: Arial; font-size: 29px; font-weight: bold; \" >it means you&apos;ve setup AcmeServer successfully. </text></g><g><text x=\"261\" y=\"620.83\" style=\"fill: rgb(0,0,255); fill-opacity: 1.0; font-family: sans-serif; font-size: 61px; \" >Congratulations!</text></g><g><text x=\"142\" y=\"1432.39\" style=\"fill: rgb(255,0,0); fill-opacity: 1.0; font-family: sans-serif; font-size: 29px; font-weight: bold; \" >Acme  Homepage ( http://www.acme.example )</text></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 84 746 L 424 746 L 424 747 L 84 747 L 84 746\"/></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 84 822 L 424 822 L 424 823 L 84 823 L 84 822\"/></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 84 746 L 85 746 L 85 822 L 84 822 L 84 746\"/></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 424 746 L 425 746 L 425 822 L 424 822 L 424 746\"/></g><g><text x=\"88\" y=\"793.94\" style=\"fill: rgb(0,0,0); fill-opacity: 1.0; font-family: \uB9D1\uC740 \uACE0\uB515; font-size: 21px; \" >\uC785\uB825\uD14C\uC2A4\uD2B8</text></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 80 858 L 420 858 L 420 859 L 80 859 L 80 858\"/></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 80 934 L 420 934 L 420 935 L 80 935 L 80 934\"/></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 80 858 L 81 858 L 81 934 L 80 934 L 80 858\"/></g><g style=\"fill: rgb(0,0,0); fill-opacity: 1.0; stroke: none\" transform=\"matrix(1,0,0,1,0,0)\" ><path d=\"M 420 858 L 421 858 L 421 934 L 420 934 L 420 858\"/></g><g><text x=\"84\" y=\"905.94\" style=\"fill: rgb(0,0,0); fill-opacity: 1.0; font-family: \uB9D1\uC740 \uACE0\uB515; font-size: 21px; \" >\uB77C\uB514\uC624\uBC84\uD2BC</text></g></g></g></svg>";


        try {
			// URLDecoder turns '+' into a space and %XX sequences into characters; an exception
			// here is printed and skips the replacements below.
			svgdoc = URLDecoder.decode(svgdoc,"UTF-8");
			// Removing the DOCTYPE keeps the parser from trying to load the external DTD;
			// replaceAll takes a regex, but '.' still matches the literal dots.
			svgdoc = svgdoc.replaceAll("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">","");
			svgdoc = svgdoc.replaceAll("xmlns=\"http://www.w3.org/2000/svg\"","");
			svgdoc = svgdoc.replaceAll("xmlns:xlink=\"http://www.w3.org/1999/xlink\"","");
		} catch (Exception e) {
			e.printStackTrace();
		}    	

    	
    	
    	// The default factory is not namespace-aware, so startElement compares bare names such as
    	// "text" against qualifiedName.
    	final SAXParserFactory factory = SAXParserFactory.newInstance();    	
    	
    	final SvgGraphicsHandler svgGraphicsHandler = new SvgGraphicsHandler();
    	// the demo replays the sample in path mode onto an A4 page image and writes it as PNG
    	final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(595, 842, java.awt.image.BufferedImage.TYPE_INT_RGB);
    	final java.awt.Graphics2D g2 = image.createGraphics();
    	// TYPE_INT_RGB starts black, so the page is painted white before drawing.
    	g2.setColor(Color.WHITE);
    	g2.fillRect(0, 0, 595, 842);
    	// The sample page is 1190 by 1684, and halving its coordinates fits it to this 595 by 842
    	// image.
    	svgGraphicsHandler.setGraphics(new ReportGraphics(g2));
    	svgGraphicsHandler.setPathMode(true);
    	try {

    		final SAXParser saxParser = factory.newSAXParser();
			final ByteArrayInputStream stream = new ByteArrayInputStream(svgdoc.getBytes("UTF-8"));
			saxParser.parse(stream, svgGraphicsHandler);
			stream.close();
			// The PNG goes to the first argument, or to svg-sample.png when none is given.
			javax.imageio.ImageIO.write(image, "png", new java.io.File(args.length > 0 ? args[0] : "svg-sample.png"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }
	
    
	public SvgGraphicsHandler() {
		text = new StringBuilder();
	}
	
	public final void setGraphics(ReportGraphics graphics) {
		this.graphics = graphics;
	}
	
	public final void setPathMode(boolean pathMode) {
		this.pathMode = pathMode;
	}
	
	/**
	 * Returns 0 for null or non-integer input, such as "12.5" or "abc", instead of throwing.
	 */
	private int parseInt(String value) {
		try {
			return new Integer(value);
		} catch (Exception e) {
		}
		
		return 0;
	}
	
	/**
	 * Returns 0.0 when the attribute is missing or not numeric, so a text without x is placed at
	 * 0.
	 */
	private float parseFloat(String value) {
		try {
			return new Float(value);
		} catch (Exception e) {
		}		
		
		return 0.0f;
	}
	
	private Color parseColor(String colorstr) {
		// An alpha of -1 selects the opaque Color constructor.
		return parseColorAlpha(colorstr,-1);
	}
	
	/**
	 * Accepts "#rrggbb", "#rgb" or a parenthesised list. Names such as "none" or "red" give null,
	 * and callers then keep the current color.
	 */
	private Color parseColorAlpha(String colorstr,int alpha) {
		if (colorstr == null || "".equals(colorstr) || colorstr.length() < 1) {
			return null;
		}
		
		colorstr = colorstr.trim();
		if (colorstr.charAt(0) == '#') {
			colorstr = colorstr.substring(1);
			
	        String redhex = "";
	        String greenhex = "";
	        String bluehex = ""; 
	        if (colorstr.length() == 6) {
	        	redhex =  colorstr.substring(0,2);
	        	greenhex =  colorstr.substring(2,4);
	        	bluehex =  colorstr.substring(4,6);
	        } else if (colorstr.length() == 3) {
	        	// shorthand form: each digit stands for a doubled pair (#abc = #aabbcc)
	        	redhex =  colorstr.substring(0,1) + colorstr.substring(0,1);
	        	greenhex =  colorstr.substring(1,2) + colorstr.substring(1,2);
	        	bluehex =  colorstr.substring(2,3) + colorstr.substring(2,3);        	
	        }
	        
	        // An empty red part means the hex length was neither 3 nor 6. The string then falls
	        // through, finds no parentheses and returns null.
	        if (StrUtil.isEmpty(redhex) == false) {
	        	if (alpha >= 0) {
	        		return new Color(Integer.parseInt(redhex,16),Integer.parseInt(greenhex,16),Integer.parseInt(bluehex,16),alpha);
	        	}
	        	
	        	return new Color(Integer.parseInt(redhex,16),Integer.parseInt(greenhex,16),Integer.parseInt(bluehex,16));
	        }
		}
		
		// Only the text between the first '(' and the first ')' is read, and the function name is
		// ignored. For example, "rgb(0,0,255)" gives parts "0", "0", "255" and the color
		// (0,0,255).
		if (colorstr.indexOf('(') >= 0 && colorstr.indexOf(')') > 0) {
	        int red = 0;
	        int green = 0;
	        int blue = 0; 
	        final String[] colors = colorstr.substring(colorstr.indexOf('(') + 1, colorstr.indexOf(')')).split(",");
	        
	        red = Integer.parseInt(colors[0].trim());
	        green = Integer.parseInt(colors[1].trim());
	        blue = Integer.parseInt(colors[2].trim());	        		
	        if (alpha >= 0) {
	        	return new Color(red,green,blue,alpha);
	        }
	        
	        return new Color(red,green,blue);
		}
		
		return null;
	}
		
	
	/**
	 * Strips a "px" suffix and parses the rest as an integer: "29px" gives 29, while "12.5px" or
	 * "1em" give 0.
	 */
	public final int getSize(String sizestr) {
		if (StrUtil.isEmpty(sizestr)) {
			return 0;
		}
		
		int unitpos = 0;
		if ((unitpos = sizestr.indexOf("px")) > 0) {
			sizestr = sizestr.substring(0, unitpos);
		}
		
		return parseInt(sizestr);
	}
	
	/**
	 * Splits a style attribute into a property map. Each segment splits at its first colon,
	 * segments without a colon are skipped, and a repeated key keeps its last value. For example,
	 * "fill: rgb(0,0,0); font-size: 80px; " gives {fill=rgb(0,0,0), font-size=80px}. Returns null
	 * for empty input.
	 */
	private HashMap decode(String stylestr) {
		HashMap map = null;
		
		if (StrUtil.isEmpty(stylestr) == false) {
			map = new HashMap();
			
			final String[] stylelist = stylestr.split(";");
			for (int i = 0; i < stylelist.length; i++) {
				String stylestr2 = stylelist[i].trim();
				if ( stylestr2.indexOf(':') >= 0) {
					final String key = stylestr2.substring(0,stylestr2.indexOf(':')).trim();
					final String val = stylestr2.substring(stylestr2.indexOf(':') + 1).trim();
					map.put(key, val);
				}
			}
		}
		
		
		return map;
	}
	
	/*
	 * Receive notification of the beginning of an element.
	*/
	@Override
	public final void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attr) {
		text.setLength(0);

		
		// Starts as an empty map so the text branch can look up font keys even when the element
		// has no style.
		HashMap stylemap = new HashMap();

		
		if (attr != null) {
			final String stylestr = attr.getValue("style");
			if (StrUtil.isEmpty(stylestr) == false) {
				


				stylemap = decode(stylestr);


				String colorStyle = null;
				
				// The fill color is never reset at element end, so a group's fill stays current
				// for its children; the sample paths draw in their group's fill.
				if ((colorStyle = (String) stylemap.get("fill")) != null) {
					Color fillcolor = null;
					if ((fillcolor = parseColor(colorStyle)) != null) {
						graphics.setColor(fillcolor);
					}
				}
				
				// Applies to whatever color is current after the fill step, so 1.0 gives alpha 255
				// and 0.5 gives 127. A value outside 0 to 1 makes Color throw, which is printed
				// and leaves the color unchanged.
				if ((colorStyle = (String) stylemap.get("fill-opacity")) != null) {
					final Color currentFillColor = graphics.getColor();
					try {
						final float fillalpha = new Float(colorStyle);
						final Color fillcolor = new Color(currentFillColor.getRed(), currentFillColor.getGreen(),currentFillColor.getBlue(), (int) (fillalpha * 255));
						graphics.setColor(fillcolor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		
		// Groups only contribute their style, which was already applied above.
		if ("g".equalsIgnoreCase(qualifiedName)) {
		} else if ("rect".equalsIgnoreCase(qualifiedName)) {
			// Halved like text, so x="100" with width="50" fills from 50 with width 25 in the
			// current fill color.
			float x = parseFloat(attr.getValue("x")) / 2;
			float y = parseFloat(attr.getValue("y")) / 2;
			float width = parseFloat(attr.getValue("width")) / 2;
			float height = parseFloat(attr.getValue("height")) / 2; 
			
			graphics.fillRect((int) x, (int) y, (int) width, (int) height);
				
			
		} else if ("path".equalsIgnoreCase(qualifiedName)) {
			// Saved so that a stroke color set below lasts only for this path; stroke width is not
			// restored.
			final Color orgcolor = graphics.getColor();


			

			int alpha = -1;
			String opacityStr = attr.getValue("stroke-opacity");
			if (StrUtil.isEmpty(opacityStr) == false) {
				try {
					// "0.5" gives alpha 127; an unparseable value leaves -1, which keeps the
					// stroke opaque.
					alpha = (int)(255 * new Float(opacityStr));
				} catch (Exception e) {
				}
			}
			String colorStr = null;
			// Stroke is read from attributes, not from style, so "stroke: none" inside a style has
			// no effect here.
			if (StrUtil.isEmpty(colorStr = attr.getValue("stroke")) == false) {
				Color c = null;
				if ((c = parseColorAlpha(colorStr,alpha)) != null) {
					graphics.setColor(c);
				}
			}
			
			String weightStr = null;
			// "2px" gives 2.0, and an unparseable value falls back to 1.
			if (StrUtil.isEmpty(weightStr = attr.getValue("stroke-width")) == false) {
				float strokeWeight = 1;
				try {
					strokeWeight = new Float(weightStr.replace("px", ""));
				} catch (Exception e) {
				}
				graphics.setStrokeWidth(strokeWeight);
			}

			String d = null;
			if (StrUtil.isEmpty(d = attr.getValue("d")) == false) {
				if (pathMode) {
					graphics.drawPath(d,2);
				} else {
					graphics.drawPath(d,1);
				}
			}
			
			graphics.setColor(orgcolor);			
			
			
		} else if ("text".equalsIgnoreCase(qualifiedName)) {
			// Only the anchor's x and y are used. For example, x="159" y="429.92" becomes 79.5,
			// 214.96.
			currentText = new TextAnchor(this);
			currentText.x = parseFloat(attr.getValue("x")) / 2;
			currentText.y = parseFloat(attr.getValue("y")) / 2;
			

			
			final String family = (String) stylemap.get("font-family");
			// getSize returns an int, so the halving is integer division: "29px" gives 14, not
			// 14.5.
			final float size = getSize((String) stylemap.get("font-size")) / 2;
			
			int fontstyle = Font.PLAIN;
			
			String fontweight = null;
			// Only the exact word "bold" counts; numeric weights such as "700" stay plain.
			if ((fontweight = (String) stylemap.get("font-weight")) != null && "bold".equalsIgnoreCase(fontweight)) {
				fontstyle = Font.BOLD;
			}
			
			String italic = null;
			if ((italic = (String) stylemap.get("font-style")) != null && "italic".equalsIgnoreCase(italic)) {
				if (fontstyle == Font.BOLD) {
					fontstyle = Font.BOLD | Font.ITALIC;
				} else {
					fontstyle = Font.ITALIC;
				}
			}
			
			// Without a family, or when the halved size is 0 (for example "1px"), the previous
			// font stays in effect.
			if (StrUtil.isEmpty(family) == false && size > 0) {
				graphics.setFont(new Font(family,fontstyle,(int)size));
			}	
			
		}
	}
	
	/*
	 * Receive notification of the end of an element.
	*/
	@Override
	public final void endElement(String namespaceURI, String localName, String qualifiedName) {
		// The buffer holds this text element's characters; an empty element, like the sample's
		// third line, draws nothing.
		if ("text".equalsIgnoreCase(qualifiedName)) {
			final String content = text.toString();
			if (currentText != null && StrUtil.isEmpty(content) == false) {
				graphics.drawString(content,currentText.x,currentText.y);
			} 
			
			currentText = null;
		}
	}
	
	/**
	 * Receive notification of character data inside an element.
	*/
	@Override
	public final void characters(char[] ch, int start, int length) {
		// A parser may deliver one run of text in several calls, for example around an entity such
		// as &apos;, so chunks are appended rather than replaced.
		text.append(ch,start,length);
	}


	
	
	
}
