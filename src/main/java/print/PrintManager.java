package print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import com.quadebex.viewer.report.preview.UbiViewer;

import app.report.layout.MetaColumnLookup;
import core.DebugLogger;
import form.ReportForm;
import model.PageSetup;
import model.Script;
import script.ScriptParser;

/**
 * Prints a report form through java.awt.print on the system's default printer. It works on a copy
 * of the form, which stands as the viewer's form meanwhile: the data pass runs (sqlPre, the data
 * lookup of the layout's fields and the form's variables, sqlPost, the binding), then the layout
 * paginates the form and its pages are printed on paper of the form's page setup, whole, at their
 * page coordinates. With the viewer's printing off (TYPE5) only the data pass runs.
 */
public class PrintManager {

	private final UbiViewer viewer;
	private final JFrame frame;

	public PrintManager(UbiViewer viewer, JFrame frame) {
		this.viewer = viewer;
		this.frame = frame;
	}

	public void print(ReportForm form, int layout) throws Exception {
		final ReportForm data = (ReportForm) form.clone();
		ReportForm original = viewer.reportForm;
		viewer.reportForm = data;
		try {
			data.layout = layout;
			loadData(data);
			if (!viewer.isPrintEnabled) {
				return;
			}
			paginate(data);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(String.valueOf(viewer.jrfFileName));
			job.setPrintable(new Printable() {
				public int print(Graphics g, PageFormat format, int index) {
					if (index >= data.totalPages) {
						return NO_SUCH_PAGE;
					}
					data.pageNumber = index + 1;
					data.getLayout().drawPage(data, (Graphics2D) g, 0, false, 1.0, 0, 0);
					return PAGE_EXISTS;
				}
			}, pageFormat(data.getPageSetup()));
			job.print();
		} finally {
			viewer.reportForm = original;
		}
	}

	private void loadData(ReportForm data) {
		runScript(data, "sqlPre");
		Vector names = new Vector();
		data.getLayout().collectFields(names);
		for (Enumeration e = data.getVariables().keys(); e.hasMoreElements();) {
			names.addElement(e.nextElement());
		}
		new MetaColumnLookup().resolve(data, names);
		runScript(data, "sqlPost");
		data.getLayout().applyData(data);
	}

	/** Runs the named script of the form; a script that fails is printed or logged and the pass goes on. */
	private void runScript(ReportForm data, String name) {
		Script script = (Script) data.getScripts().get(name);
		if (script == null) {
			return;
		}
		ScriptParser parser = new ScriptParser(data, script.getSource() + "\n/**/");
		try {
			parser.CompilationUnit();
			parser.execute();
		} catch (Exception ex) {
			if ("".equals(viewer.debugKey)) {
				System.out.println(ex.getMessage());
			} else {
				StringBuffer log = new StringBuffer();
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[E]" + viewer.logId + "[PRINT][" + name + "] > EXCEPTION : " + ex.getMessage());
				DebugLogger.log(log);
			}
		}
	}

	/** Lays out every page on a scratch image to count them, then restarts the layout at page 1 for drawing. */
	private void paginate(ReportForm data) {
		Graphics2D scratch = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		data.exportMode = 9999;
		data.getLayout().initialize(data);
		data.isLastPage = false;
		int pages = 0;
		while (!data.isLastPage) {
			data.pageNumber = ++pages;
			data.pageItems = new Hashtable();
			data.getLayout().drawPage(data, scratch, 0, false, 1.0, 0, 0);
		}
		data.totalPages = pages;
		data.exportMode = 0;
		data.getLayout().initialize(data);
	}

	/** The paper of the page setup (given in portrait) in its orientation, printable to its edges. */
	private static PageFormat pageFormat(PageSetup setup) {
		Paper paper = new Paper();
		paper.setSize(setup.getPaperWidth(), setup.getPaperHeight());
		paper.setImageableArea(0, 0, setup.getPaperWidth(), setup.getPaperHeight());
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		format.setOrientation("Portrait".equals(setup.getOrientation()) ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
		return format;
	}
}
