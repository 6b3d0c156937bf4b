package svg;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Writes an SVG element tree (SvgCanvas.getRoot()) as UTF-8 SVG text with no DOCTYPE, so that a
 * reader fetches no DTD. The stream is closed after it: the SVG is the whole reply on a service
 * socket.
 */
public class SvgWriter {

	public static void write(OutputStream out, Element root) throws IOException {
		try {
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(root), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
		out.close();
	}
}
