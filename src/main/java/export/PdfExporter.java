package export;

import form.ReportForm;

import output.OutputException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfWriter;
import com.quadebex.viewer.report.preview.UbiViewer;

import core.FontRegistry;

import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;

/**
 * Writes the pages as a PDF file (export mode 3, type PDF) with OpenPDF: one PDF page of the page
 * setup's size per report page, encrypted with the viewer's password and permissions.
 */
public class PdfExporter extends FormatExporter {

	/** The permission mask that allows printing, modifying and copying: no encryption is needed. */
	static final int ALLOW_ALL = 0x804 | 8 | 0x10;

	public PdfExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws OutputException, IOException {
		int permission = 0;
		// The same mask as UbiViewer.exportPdf: with every permission off a fixed mask is used.
		if (!viewer.pdfAllowPrinting && !viewer.pdfAllowModify && !viewer.pdfAllowCopy) {
			permission = -2077;
		} else {
			permission |= viewer.pdfAllowPrinting ? 0x804 : 0;
			permission |= viewer.pdfAllowModify ? 8 : 0;
			permission |= viewer.pdfAllowCopy ? 0x10 : 0;
		}
		write(viewer.exportFileName, pageWidth, pageHeight, new double[] { leftMargin, rightMargin, topMargin, bottomMargin },
				pageFrom, pageTo, permission, viewer.exportPassword, this::drawPage);
	}

	/**
	 * Writes pages from..to, drawn by drawer, to a PDF file of pages width x height points. It is
	 * encrypted (128-bit) when there is a user password or the permission mask denies something.
	 */
	public static void write(String file, double width, double height, double[] margins, int from, int to,
			int permission, String password, PageDrawer drawer) throws OutputException, IOException {
		Document document = new Document(new Rectangle((float) width, (float) height), (float) margins[0],
				(float) margins[1], (float) margins[2], (float) margins[3]);
		try (FileOutputStream out = new FileOutputStream(file)) {
			PdfWriter writer = PdfWriter.getInstance(document, out);
			boolean hasPassword = password != null && password.length() > 0;
			if (hasPassword || permission != ALLOW_ALL) {
				writer.setEncryption(hasPassword ? password.getBytes(StandardCharsets.UTF_8) : null, null, permission,
						PdfWriter.STANDARD_ENCRYPTION_128);
			}
			document.open();
			DefaultFontMapper fonts = new DefaultFontMapper();
			if (FontRegistry.fontPath != null && FontRegistry.fontPath.length() > 0) {
				fonts.insertDirectory(FontRegistry.fontPath);
				for (DefaultFontMapper.BaseFontParameters p : fonts.getMapper().values()) {
					p.encoding = BaseFont.IDENTITY_H;
				}
			}
			for (int page = from; page <= to; page++) {
				if (page > from) {
					document.newPage();
				}
				Graphics2D g = writer.getDirectContent().createGraphics((float) width, (float) height, fonts);
				try {
					drawer.draw(g, page);
				} finally {
					g.dispose();
				}
				writer.setPageEmpty(false);
			}
			document.close();
		} catch (DocumentException e) {
			throw new OutputException("PDF export failed: " + e.getMessage());
		}
	}
}
