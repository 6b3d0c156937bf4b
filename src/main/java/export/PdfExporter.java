package export;

import form.ReportForm;

import output.OutputException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfWriter;
import com.quadebex.viewer.report.preview.UbiViewer;

import core.FontRegistry;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
			Fonts fonts = Fonts.of(FontRegistry.fontPath);
			for (int page = from; page <= to; page++) {
				if (page > from) {
					document.newPage();
				}
				Graphics2D g = new FontGraphics(writer.getDirectContent(), (float) width, (float) height, fonts);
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

	/**
	 * The fonts of a PDF: the TrueType and OpenType files of the font path or, when it holds none, of the system's font
	 * folders, embedded with Identity-H.
	 */
	static class Fonts extends DefaultFontMapper {
		private static final String[] SYSTEM_FOLDERS = { "/usr/share/fonts", "/usr/local/share/fonts",
				System.getProperty("user.home") + "/.fonts", System.getProperty("user.home") + "/.local/share/fonts",
				"/Library/Fonts", "/System/Library/Fonts", System.getenv("WINDIR") + "/Fonts" };
		private static final Map<String, Fonts> byPath = new HashMap<String, Fonts>();

		/** Each face's font, shortest names first. */
		private final Map<String, BaseFont> faces = new LinkedHashMap<String, BaseFont>();
		/** The faces in the order face() tries them, by font. */
		private final Map<Font, List<String>> ranked = new ConcurrentHashMap<Font, List<String>>();

		static synchronized Fonts of(String fontPath) {
			return byPath.computeIfAbsent(fontPath == null ? "" : fontPath, Fonts::new);
		}

		private Fonts(String fontPath) {
			if (insertDirectory(fontPath) > 0) {
				FontRegistry.registerFonts(fontPath);
			}
			for (int i = 0; getMapper().isEmpty() && i < SYSTEM_FOLDERS.length; i++) {
				try (Stream<Path> dirs = Files.walk(Paths.get(SYSTEM_FOLDERS[i]))) {
					dirs.filter(Files::isDirectory).forEach(dir -> insertDirectory(dir.toString()));
				} catch (Exception e) {
					// no such folder
				}
			}
			getMapper().entrySet().stream().sorted(Comparator.comparing((Map.Entry<String, BaseFontParameters> e) -> e.getKey().length())
					.thenComparing(Map.Entry::getKey)).forEach(e -> {
						try {
							faces.put(e.getKey(), BaseFont.createFont(e.getValue().fontName, BaseFont.IDENTITY_H, true));
						} catch (Exception ex) {
							// not a font OpenPDF can embed
						}
					});
		}

		@Override
		public BaseFont awtToPdf(Font font) {
			BaseFont face = faces.containsKey(font.getFontName()) ? faces.get(font.getFontName()) : faces.get(font.getName());
			return face != null ? face : super.awtToPdf(font);
		}

		/**
		 * The face to draw c of font in: the first of ranked(font) that has the glyph; null when none has it.
		 */
		String face(Font font, char c) {
			for (String face : ranked.computeIfAbsent(font, this::rank)) {
				if (faces.get(face).charExists(c)) {
					return face;
				}
			}
			return null;
		}

		/**
		 * The faces in the order they are tried for font: its own first, then by how well the name suits the font's
		 * kind (Sans, Serif, Mono: Java's logical fonts have no face of their own) and style.
		 */
		private List<String> rank(Font font) {
			String kind = font.getName().equals("Serif") ? "serif" : font.getName().matches("Monospaced|DialogInput") ? "mono" : "sans";
			return faces.keySet().stream().sorted(Comparator.comparingInt((String face) -> {
				String name = face.toLowerCase();
				return face.equals(font.getFontName()) ? -8 : -((name.contains(kind) ? 4 : 0) + (font.isBold() == name.contains("bold") ? 2 : 0)
						+ (font.isItalic() == (name.contains("italic") || name.contains("oblique")) ? 1 : 0));
			})).collect(Collectors.toList());
		}
	}

	/** Draws each run of a text in the face that Fonts gives its characters. */
	static class FontGraphics extends PdfGraphics2D {
		private final Fonts fonts;

		FontGraphics(PdfContentByte cb, float width, float height, Fonts fonts) {
			super(cb, width, height, fonts, false, false, 0);
			this.fonts = fonts;
		}

		private FontGraphics(FontGraphics parent) {
			super(parent);
			fonts = parent.fonts;
		}

		@Override
		protected PdfGraphics2D createChild() {
			return new FontGraphics(this);
		}

		@Override
		public void drawString(String s, float x, float y) {
			Font font = getFont();
			for (int i = 0, j; i < s.length(); i = j) {
				String face = fonts.face(font, s.charAt(i));
				for (j = i + 1; j < s.length() && Objects.equals(face, fonts.face(font, s.charAt(j))); j++) {
				}
				Font run = face == null ? font : new Font(face, Font.PLAIN, 1).deriveFont(font.getTransform()).deriveFont(font.getSize2D());
				setFont(run);
				super.drawString(s.substring(i, j), x, y);
				x += face == null ? (float) run.getStringBounds(s, i, j, getFontRenderContext()).getWidth()
						: fonts.faces.get(face).getWidthPoint(s.substring(i, j), run.getSize2D());
			}
			setFont(font);
		}
	}
}
