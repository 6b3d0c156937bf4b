package R;

import java.io.IOException;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

/**
 * Reads an existing PDF from memory; hands on to OpenPDF's PdfReader.
 */
public class KC {

	final PdfReader reader;

	public KC(byte[] pdf) throws IOException {
		reader = new PdfReader(pdf);
	}

	/** Returns the number of pages. */
	public int Z() {
		return reader.getNumberOfPages();
	}

	/** Returns the size of page (1-based), rotation applied. */
	public Rectangle I(int page) {
		return reader.getPageSizeWithRotation(page);
	}

	/** Returns the interactive form, or null when the PDF has none. */
	public Object B() {
		return reader.getAcroForm();
	}
}
