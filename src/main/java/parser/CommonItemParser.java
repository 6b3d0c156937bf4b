package parser;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads commonitem.xml, the properties shared by all forms, into three property sets: common, sub
 * and extra. The file is a root element holding the sections {@code <common>}, {@code <sub>} and
 * {@code <extra>}, each a list of {@code <item name="key">value</item>}.
 */
public final class CommonItemParser {

	private static final String[] SECTIONS = {"common", "sub", "extra"};

	private CommonItemParser() {
	}

	public static Properties[] parse(String xml, UbiViewer viewer) throws Exception {
		return parse(new InputSource(new StringReader(xml)));
	}

	public static Properties[] parse(File file, UbiViewer viewer) throws Exception {
		return parse(new InputSource(file.toURI().toString()));
	}

	private static Properties[] parse(InputSource source) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		Properties[] props = {new Properties(), new Properties(), new Properties()};
		for (Node section = root.getFirstChild(); section != null; section = section.getNextSibling()) {
			for (int i = 0; i < SECTIONS.length; i++) {
				if (section.getNodeType() == Node.ELEMENT_NODE && SECTIONS[i].equals(section.getNodeName())) {
					for (Node item = section.getFirstChild(); item != null; item = item.getNextSibling()) {
						if (item.getNodeType() == Node.ELEMENT_NODE && "item".equals(item.getNodeName())) {
							props[i].setProperty(((Element) item).getAttribute("name"), item.getTextContent().trim());
						}
					}
				}
			}
		}
		return props;
	}
}
