/*
 * Turns a .jrf form into a ReportForm: parse(File) inflates the zlib stream to text, and
 * parse(String) reads that text as XML whose root must be Form. Each direct child of the root
 * feeds one part of the form: page setup, arguments, data sets with their fields, SQL and
 * parameters, scripts, and bands. Each Band becomes an ItemContainer added to a layout that
 * already holds an "MP" band and one unnamed section, and band() turns its Item elements into
 * ReportItems or ChartItems. Attribute values go through text() and number(), which use their
 * default only when the attribute is absent.
 */
package parser;

import com.quadebex.viewer.report.preview.UbiViewer;

import app.report.layout.ItemContainer;

import com.quadebex.viewer.report.repository.item.ReportItem;
import com.quadebex.viewer.report.repository.item.TextStyleExprInfo;

import form.Band;
import form.ChartItem;
import form.ReportForm;
import form.ReportLayout;
import form.ReportSection;

import model.FieldInfo;
import model.DataSetInfo;
import model.PageSetting;
import model.ScriptInfo;

import java.awt.Color;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.InflaterInputStream;

/**
 * Builds a ReportForm from the text of a .jrf form. It may use the viewer's common properties, image
 * folders and default font; with checkForm it only validates, and common items are not loaded.
 */
public class FormParser {

	/**
	 * May be null; the parser then uses an empty image folder, no language fonts, and passes null
	 * to chart items.
	 */
	private final UbiViewer viewer;
	/**
	 * When true, parse(String) stops after the root check and returns a bare ReportForm with no
	 * layout.
	 */
	private final boolean checkForm;

	public FormParser(UbiViewer viewer) {
		this(viewer, false);
	}

	public FormParser(UbiViewer viewer, boolean checkForm) {
		this.viewer = viewer;
		this.checkForm = checkForm;
	}

	/** Parses a .jrf file: zlib-compressed form text in UTF-8. */
	public ReportForm parse(File file) throws IOException {
		StringBuilder text = new StringBuilder();
		// The whole decompressed stream is read in 8192-character blocks, since parse(String)
		// takes the complete text at once.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(file)), "UTF-8"))) {
			char[] buf = new char[8192];
			int len;
			while ((len = r.read(buf)) != -1) {
				text.append(buf, 0, len);
			}
		}
		return parse(text.toString());
	}

	/**
	 * Parses the inflated form text (the form XML described in the README); null when it holds no form.
	 * With checkForm only the XML is checked.
	 */
	public ReportForm parse(String formText) throws IOException {
		Element root;
		try {
			// Trimming matters because an XML declaration must open the document; leading blanks
			// before it would fail the parse.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(formText.trim()))).getDocumentElement();
		} catch (Exception e) {
			// Any parser or configuration failure becomes an IOException carrying the parser's
			// message, so callers handle a single exception type.
			throw new IOException("Invalid form: " + e.getMessage(), e);
		}
		if (!"Form".equals(root.getNodeName())) {
			return null;
		}
		ReportForm form = new ReportForm(viewer);
		if (checkForm) {
			return form;
		}
		ReportLayout layout = new ReportLayout();
		layout.addBand(new Band("MP"));
		layout.addSection(new ReportSection(""));
		form.setLayout(layout);
		String imageDir = viewer == null ? "" : viewer.jrfFileDir;
		NodeList children = root.getChildNodes();
		// Only direct children of the root are examined; unknown tags are skipped silently.
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element e = (Element) children.item(i);
			String tag = e.getNodeName();
			if ("PageSetup".equals(tag)) {
				PageSetting page = form.getPageSetting();
				// Defaults are A4, paper kind 9, 595 by 842, Portrait and zero margins; an
				// attribute present but empty is not defaulted, and number() then throws on it.
				page.setPageSize(text(e, "size", "A4"));
				page.setPaperKind((int) number(e, "kind", 9));
				page.setPaperSize(number(e, "width", 595), number(e, "height", 842));
				page.setOrientation(text(e, "orientation", "Portrait"));
				page.setMargins(number(e, "left", 0), number(e, "right", 0), number(e, "top", 0), number(e, "bottom", 0));
			} else if ("Arg".equals(tag)) {
				// Names and values stay parallel lists: each Arg adds one entry to both, an empty
				// string where the attribute is missing.
				form.getArgInfo().getNames().add(e.getAttribute("name"));
				form.getArgInfo().getValues().add(e.getAttribute("value"));
			} else if ("DataSet".equals(tag)) {
				String name = e.getAttribute("name");
				DataSetInfo dataSet = new DataSetInfo(text(e, "source", name));
				// Field elements are found at any depth under the DataSet, in document order; each
				// column also gets a fresh FieldInfo under the data set's name, replacing one of
				// the same name.
				NodeList fields = e.getElementsByTagName("Field");
				String[] columns = new String[fields.getLength()];
				for (int f = 0; f < columns.length; f++) {
					columns[f] = ((Element) fields.item(f)).getAttribute("name");
					form.getFields(name).put(columns[f], new FieldInfo());
				}
				dataSet.setColumns(columns);
				NodeList sql = e.getElementsByTagName("Sql");
				// Only the first Sql element is used.
				if (sql.getLength() > 0) {
					dataSet.setQuery(sql.item(0).getTextContent().trim());
				}
				NodeList params = e.getElementsByTagName("Param");
				for (int q = 0; q < params.getLength(); q++) {
					Element param = (Element) params.item(q);
					dataSet.getParams().add(new String[] { param.getAttribute("arg"), text(param, "type", "string") });
				}
				form.getDataSets().put(name, dataSet);
			} else if ("Script".equals(tag)) {
				form.getScripts().put(e.getAttribute("name"), new ScriptInfo(e.getTextContent()));
			} else if ("Band".equals(tag)) {
				// The slot is the layout's container count at this point, so bands take slots in
				// document order.
				layout.addContainer(band(e, layout.getContainerCount(), imageDir), text(e, "dataset", ""));
			}
		}
		return form;
	}

	/** A band of the form as an ItemContainer: id and screen are its type, slot its position. */
	private ItemContainer band(Element e, int slot, String imageDir) {
		// The type defaults to "DA" and also prefixes item names: the third Item of a DA band is
		// named "DA_2".
		String type = text(e, "type", "DA");
		ItemContainer band = new ItemContainer(type, type, 0, 0, (int) number(e, "width", 0), (int) number(e, "height", 0), slot);
		NodeList items = e.getElementsByTagName("Item");
		for (int i = 0; i < items.getLength(); i++) {
			Element it = (Element) items.item(i);
			String itemType = text(it, "type", "TEXT");
			ReportItem item;
			if ("CHART".equals(itemType)) {
				Hashtable parameters = new Hashtable();
				// Chart parameters that are absent are left out of the table rather than stored
				// empty.
				for (String name : new String[] { "shape", "scale", "mean", "stddev", "life" }) {
					if (it.hasAttribute(name)) {
						parameters.put(name, it.getAttribute(name));
					}
				}
				item = new ChartItem(type + "_" + i, (int) number(it, "x", 0), (int) number(it, "y", 0), (int) number(it, "w", 0),
						(int) number(it, "h", 0), (int) number(it, "kind", 1), text(it, "dataset", ""), text(it, "columns", ""),
						"true".equals(it.getAttribute("drawn")), parameters, viewer);
			} else {
				item = new ReportItem(type + "_" + i, itemType, (int) number(it, "x", 0), (int) number(it, "y", 0),
						(int) number(it, "w", 0), (int) number(it, "h", 0));
			}
			item.setColumnName(text(it, "column", ""));
			item.setColumnInfo(text(it, "column", ""));
			// IMAGE items take src resolved under imageDir, so "logo.png" in "img" gives
			// "img/logo.png" on Unix; other items keep the element's full text content.
			item.setValue("IMAGE".equals(itemType) ? new File(imageDir, it.getAttribute("src")).getPath() : it.getTextContent());
			if (it.hasAttribute("textstyle")) {
				TextStyleExprInfo styles = new TextStyleExprInfo();
				// The bar is escaped because split takes a regular expression.
				for (String style : it.getAttribute("textstyle").split("\\|")) {
					styles.add(style);
				}
				item.setTextStyleExprInfo(styles);
			}
			if (it.hasAttribute("expr")) {
				Hashtable expressions = new Hashtable();
				expressions.put("1", it.getAttribute("expr"));
				item.setExpressions(expressions);
			}
			// The original value is copied only after the value is final.
			item.setOrgValue(item.getValue());
			item.setFontName(text(it, "font", "Dialog"));
			item.setLanguageFonts(viewer != null && viewer.isMultiLanguage ? viewer.languageFontHandler : null);
			item.setFontSize((int) number(it, "size", 10));
			item.setFontStyle((int) number(it, "style", 0));
			// Colours are RRGGBB hex: "FF0000" parses to 0xFF0000, red; a malformed string throws
			// NumberFormatException.
			item.setForeground(new Color(Integer.parseInt(text(it, "color", "000000"), 16)));
			if (it.hasAttribute("background")) {
				item.setBackground(new Color(Integer.parseInt(it.getAttribute("background"), 16)));
				item.setTransparent(false);
			}
			// "center" gives 1, "right" 2, anything else or missing 0.
			item.setHAlign("center".equals(it.getAttribute("align")) ? 1 : "right".equals(it.getAttribute("align")) ? 2 : 0);
			item.setAutosize("true".equals(it.getAttribute("autosize")));
			item.setHtmlCodeProc("HTML".equals(itemType));
			item.setHtmlCodeProcType(1);
			item.setLoad(true);
			item.setThickness((int) number(it, "thickness", 1));
			Hashtable border = new Hashtable();
			for (String side : new String[] { "T", "B", "L", "R" }) {
				// The single border attribute gives the same width to all four sides.
				border.put(side, Integer.valueOf((int) number(it, "border", 0)));
			}
			item.setBorderProps(border);
			band.addItem(item);
		}
		return band;
	}

	private static String text(Element e, String name, String def) {
		return e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	private static double number(Element e, String name, double def) {
		// Values are trimmed and parsed as doubles; callers casting to int truncate, so "12.7"
		// yields 12, and an unparsable value throws NumberFormatException.
		return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name).trim()) : def;
	}
}
