/*
 * Turns each page into a raster image and writes it with the ImageIO writer chosen by the export
 * file's extension. export() picks the writer and the TIFF compression, then calls draw() for each
 * page. It writes either one file per page or a single TIFF sequence, depending on oneFile.
 * close() ends a sequence before closing its stream, so it must run before the writer gets a new
 * output and once more after the last page. Every file's name is kept in order for the optional
 * zip.
 */
package export;

import form.ReportForm;

import output.OutputException;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFrame;

/**
 * Writes the pages as image files (export mode 2, type Image) in the type of the export file's extension (png, jpg,
 * bmp, gif, tif), at the viewer's image scale (one point is one pixel at 100%). One page keeps the export file's name;
 * more pages are named base_1.ext, base_2.ext, ... A tif holds all pages in one file with the viewer's compression,
 * unless isTiffPerPage. With isZipExportFile the files are also packed into base.zip.
 */
public class ImageExporter extends FormatExporter {

	public ImageExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws OutputException, IOException {
		String file = viewer.exportFileName;
		String base = baseName(file);
		// ext keeps its dot and is lowercased, so "out.PNG" gives ".png". A name without an
		// extension gives "", finds no writer and throws OutputException.
		String ext = file.substring(base.length()).toLowerCase();
		Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(ext.length() > 0 ? ext.substring(1) : "");
		if (!writers.hasNext()) {
			throw new OutputException("Unknown image type [" + ext + "]");
		}
		ImageWriter writer = writers.next();
		boolean tiff = ext.startsWith(".tif");
		// Only TIFF can hold several pages here; with isTiffPerPage it is written one file per
		// page like the other types.
		boolean oneFile = tiff && !viewer.isTiffPerPage;
		ImageWriteParam param = writer.getDefaultWriteParam();
		boolean bilevel = false;
		// viewer.compression is compared without case against the writer's own types; when nothing
		// matches, the writer's default parameters are used. A CCITT type switches to bilevel
		// images.
		if (tiff && param.canWriteCompressed()) {
			for (String type : param.getCompressionTypes()) {
				if (type.equalsIgnoreCase(viewer.compression)) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionType(type);
					bilevel = type.startsWith("CCITT");
				}
			}
		}
		int count = pageTo - pageFrom + 1;
		List<String> files = new ArrayList<String>();
		ImageOutputStream out = null;
		try {
			for (int page = pageFrom; page <= pageTo; page++) {
				// Opens a new file for every page, or only once when all pages go into one TIFF
				// sequence.
				if (out == null || !oneFile) {
					// Numbers run from 1 and not from the page number: pages 3 to 5 of "out.png"
					// give out_1.png, out_2.png and out_3.png.
					String name = count == 1 || oneFile ? file : base + "_" + (page - pageFrom + 1) + ext;
					// The previous page's stream is closed before the writer gets a new output; on
					// the first page out is null and nothing happens.
					close(writer, out, oneFile);
					// An old file is removed first, so writing over a larger file leaves none of
					// its bytes behind.
					new File(name).delete();
					out = ImageIO.createImageOutputStream(new File(name));
					writer.setOutput(out);
					if (oneFile) {
						writer.prepareWriteSequence(null);
					}
					files.add(name);
				}
				IIOImage image = new IIOImage(draw(page, bilevel), null, null);
				if (oneFile) {
					writer.writeToSequence(image, param);
				} else {
					writer.write(null, image, param);
				}
			}
			// Normal end: this ends any sequence and closes the stream, and out is set to null so
			// finally does not close it again.
			close(writer, out, oneFile);
			out = null;
		} finally {
			// Reached with a stream still open only after a failure; the stream is closed without
			// ending the sequence, and the writer is always disposed.
			if (out != null) {
				out.close();
			}
			writer.dispose();
		}
		// The zip is written after every image file is closed; entries carry only the file name,
		// and the image files stay on disk.
		if (viewer.isZipExportFile) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(base + ".zip"))) {
				for (String name : files) {
					zip.putNextEntry(new ZipEntry(new File(name).getName()));
					Files.copy(new File(name).toPath(), zip);
					zip.closeEntry();
				}
			}
		}
	}

	/** Page drawn on a white image at the image scale; bilevel for the CCITT compressions. */
	private BufferedImage draw(int page, boolean bilevel) throws IOException {
		// Pixel size is the point size times imageScale, rounded up: 595 × 842 points at 1.5 gives
		// 893 × 1263 pixels. Max(1, …) keeps a zero-sized page a valid 1 × 1 image.
		int width = (int) Math.ceil(pageWidth * viewer.imageScale);
		int height = (int) Math.ceil(pageHeight * viewer.imageScale);
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height),
				bilevel ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			// The background is white because the page draws only its content; in a bilevel image
			// white maps to the set bit.
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Scaling lets drawPage work in page points while the pixels follow imageScale;
			// drawPage still applies the export's own scale.
			g.scale(viewer.imageScale, viewer.imageScale);
			g.setColor(Color.BLACK);
			drawPage(g, page);
		} finally {
			g.dispose();
		}
		return image;
	}

	private static void close(ImageWriter writer, ImageOutputStream out, boolean sequence) throws IOException {
		// A null stream, as before the first page, is skipped; a sequence must be ended before its
		// stream is closed.
		if (out != null) {
			if (sequence) {
				writer.endWriteSequence();
			}
			out.close();
		}
	}
}
