package Q;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;

/**
 * A PDF document of a given page size; hands on to OpenPDF's Document.
 */
public class S_2 {

	final Document document;

	public S_2(Rectangle pageSize) {
		document = new Document(pageSize);
	}

	/** Returns the OpenPDF document. */
	public Document getDocument() {
		return document;
	}

	/** Opens the document for writing. */
	public void open() {
		document.open();
	}

	/** Closes the document, which finishes the file. */
	public void Z() {
		document.close();
	}
}
