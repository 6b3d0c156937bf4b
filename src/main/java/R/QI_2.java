package R;

import java.io.IOException;
import java.io.OutputStream;

import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;

import Q.S_2;

/**
 * Copies pages of existing PDFs into a new one; hands on to OpenPDF's PdfCopy.
 */
public class QI_2 {

	private final PdfCopy copy;

	public QI_2(S_2 document, OutputStream out) {
		copy = new PdfCopy(document.getDocument(), out);
	}

	/** Returns page (1-based) of reader, ready to be added. */
	public PdfImportedPage I(KC reader, int page) {
		return copy.getImportedPage(reader.reader, page);
	}

	/** Adds an imported page. */
	public void I(PdfImportedPage page) throws IOException {
		copy.addPage(page);
	}

	/** Copies the reader's form fields. */
	public void I(KC reader) throws IOException {
		copy.copyAcroForm(reader.reader);
	}
}
