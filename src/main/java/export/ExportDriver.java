/*
 * Loads data into a ReportForm, runs a layout pass that counts pages, and passes page geometry and
 * a page range to a format-specific exporter chosen by a type name. startExport is the main entry
 * point. It clones the form and puts the clone on the viewer. Unless the viewer already holds a
 * URF document, it runs loadData and calculatePages. It then calls exportAllPages or exportPages,
 * which fill the geometry in initExportParams and continue through finishExport to runExporter.
 * createDocument and exportStream run the same load-and-paginate steps but always build URF
 * output. The steps share state through fields: pageCount, pageFrom/pageTo, the geometry values
 * and exportType must be set before runExporter reads them, and reportData.pageSpans from the page
 * pass drives the width and page-range arithmetic for the Excel, Text and Excel XML formats.
 */
package export;

import core.DebugLogger;
import core.ReportExporter;

import form.Band;
import form.BandRow;
import form.ReportForm;

import layout.MdcNode;
import app.report.layout.MetaColumnLookup;
import app.report.layout.ReportNode;

import model.PageSetup;
import model.Script;

import output.OutputException;

import paging.PageLimitException;

import script.ScriptParser;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * 출력 구성을 위해 필요한 기능을 가진 메소드들이 정의된 클래스이다.
 * 데이터를 설정하고 페이징을 비롯한 출력에 필요한 값을 계산하고 각 출력 포멧별로
 * 출력을 구성한다.
 */
public class ExportDriver implements ReportExporter {

	/**
	 * Number of pages in the current report. calculatePages sets it, startExport copies it from
	 * the viewer's document in URF mode, and resetPageCount clears it before data loading.
	 */
	private int pageCount;

	/**
	 * Form being exported. startExport replaces it with a clone, and createDocument and
	 * exportStream assign the caller's form directly.
	 */
	public ReportForm reportData;
	/**
	 * Page width in the units of PageSetup or the URF document. Some Excel/Text branches of
	 * runExporter multiply it by the widest horizontal page run.
	 */
	private double pageWidth;
	/**
	 * Page height. The no-pagebreak branches of runExporter multiply it by the number of vertical
	 * page rows, so one tall page holds the whole report.
	 */
	private double pageHeight;
	private double leftMargin;
	private double rightMargin;
	private double topMargin;
	private double bottomMargin;
	private String pageSize;

	private JFrame frame;
	private UbiViewer viewer;
	
	
	
	/**
	 * Multiplier applied to geometry in initExportParams and passed to every exporter. The
	 * constructor, exportAllPages and exportPages all set it to 1.0.
	 */
	private double scale;
	
	/**
	 * Running page counter during calculatePages. It is copied into reportData.pageNumber before
	 * each page is laid out.
	 */
	private int currentPage;
	
	/**
	 * First page to export, 1-based, inclusive with pageTo. For Excel, Text and Excel_xml,
	 * runExporter may turn both values into vertical row numbers with pageRangeCount.
	 */
	private int pageFrom = 0;
	private int pageTo = 0;
	/**
	 * Format name that runExporter matches, mostly case-insensitively.
	 */
	private String exportType = null;
	
	/**
	 * Copied from the viewer once, at construction. Only ExcelExporter receives it.
	 */
	private boolean adjustPage = false;

	private String lineSeparator = System.getProperty("line.separator"); 
	
	/**
	 * Last error, written as a code, a '#', then text (for example ER0811#...). An empty string
	 * means no error is recorded.
	 */
	private String errorMessage = "";
	
	/**
	 * Exporter built by the last runExporter call. runExporter clears it for every type except
	 * URFIPA without isUseIndex, before choosing a new one.
	 */
	private FormatExporter exporter = null;
	
	

	/**
	 * The viewer must be non-null, because its adjustpage flag is read here and its fields are
	 * used by every later method.
	 */
	public ExportDriver(UbiViewer viewer, JFrame frame) {
		this.viewer = viewer;
		this.frame = frame;
		this.scale = 1.0;	
		adjustPage = viewer.adjustpage;
	}

	private void resetPageCount() {
		this.pageCount = 0;
	}

	/**
	 * 지정한 스크립트(sqlPre / sqlPost)를 수행한다.
	 * @param script 수행할 스크립트명
	 */
	private void runScript(String script) {
		// The script is looked up by name in the form's script table. A missing name leaves the
		// method with nothing to do.
		Script userScript = (Script) reportData.getScripts().get(script);
		
		if(userScript != null) {
			StringBuffer log = new StringBuffer();
			// The start, end and exception lines are logged only when a debug key is set. Start
			// and end also need isDebug. With no debug key, exceptions go to standard output
			// instead.
			if (!"".equals(viewer.debugKey) && viewer.isDebug) {
				if(script.equals("sqlPre")) {
					log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA][PRE-SCRIPT] > START");
				} else {
					log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA][POST-SCRIPT] > START");
				}
				DebugLogger.log(log);
				log.setLength(0);
			}
			// A newline and an empty block comment are appended to the script source before it is
			// handed to the parser.
			ScriptParser parser = new ScriptParser(reportData, userScript.getSource() + "\n/**/");

			try { 
				// The whole source is parsed first and executed only if parsing succeeds. Any
				// exception is reported and swallowed, so a failing script never stops the data
				// loading that follows.
				parser.CompilationUnit();
				parser.execute();
			} catch(Exception ex) {	
				if ("".equals(viewer.debugKey)) {
					System.out.println(ex.getMessage());
				} else {
					if(script.equals("sqlPre")) {
						log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA][PRE-SCRIPT] > EXCEPTION : " + ex.getMessage());
					} else {
						log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA][POST-SCRIPT] > EXCEPTION : "  + ex.getMessage());
					}
					DebugLogger.log(log);
					log.setLength(0);
				}
			}
			if (!"".equals(viewer.debugKey) && viewer.isDebug) {
				if(script.equals("sqlPre")) {
					log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA][PRE-SCRIPT] > END");
				} else {
					log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA][POST-SCRIPT] > END");
				}
				DebugLogger.log(log);
				log.setLength(0);
			}
		}
	}

	/**
	 * 출력을 위한 데이터를 설정하는 메소드이다.
	 */
	private void loadData() {
		long startTime=0L, endTime = 0L;
		StringBuffer log = new StringBuffer();
		if (!"".equals(viewer.debugKey) && viewer.isDebug) {
			log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA] > START");
			DebugLogger.log(log);
			log.setLength(0);
			startTime = System.currentTimeMillis();
		}
		// The pre script runs before field names are gathered, so variables it adds to the form
		// are included in fieldList.
		runScript("sqlPre");
		Vector fieldList = new Vector();
		// fieldList receives every field the layout references, then every variable name.
		// Duplicates are not removed here.
		reportData.getLayout().collectFields(fieldList);
		Hashtable variables = reportData.getVariables();
		Enumeration vList = variables.keys();
		String variableName = "".intern();
		while(vList.hasMoreElements()) {
			variableName = (String)vList.nextElement(); 
			fieldList.addElement(variableName);
		}
		MetaColumnLookup lookup = new MetaColumnLookup();
		// Resolves the collected names against the form's data. This must finish before the post
		// script and applyData, which read the resolved values.
		lookup.resolve(reportData, fieldList); 

		runScript("sqlPost");
		
		// Pushes the loaded data into the layout. calculatePages depends on this having happened.
		reportData.getLayout().applyData(reportData);
		if (!"".equals(viewer.debugKey) && viewer.isDebug) {
			String lineSeparator = System.getProperty("line.separator");
			endTime = System.currentTimeMillis();
					
			log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA] > TIME : " + (endTime - startTime) + " ms").append(lineSeparator);
			log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[SET DATA] > END");
			DebugLogger.log(log);
			log.setLength(0);
		}
	}

	/**
	 * Lays out every page once to count pages, record section starts and build
	 * reportData.pageSpans, then stores the total in pageCount. It throws PageLimitException when
	 * the viewer's page limit is reached before the last page.
	 */
	private void calculatePages() throws PageLimitException {
		long startTime=0L, endTime = 0L;
		StringBuffer log = new StringBuffer();
		if (!"".equals(viewer.debugKey) && viewer.isDebug) {
			log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE] > START");
			DebugLogger.log(log);
			log.setLength(0);
			startTime = System.currentTimeMillis();
		}
		// The count starts from the pages the viewer already holds, so the limit applies to the
		// combined total. Example: limitedPage 10 with 3 existing images allows at most 7 new
		// pages; the check at the top of the 8th iteration throws.
		int previousPages = viewer.getImageCount();
		int totalPage = previousPages;
		this.currentPage = 0;
		// Set for the counting pass. createDocument, exportStream and runExporter overwrite it
		// afterwards with the mode of the chosen output.
		reportData.exportMode = 9999;
		reportData.pageNumber = 0;
		reportData.totalPages = 0;
		reportData.pageSpans = new int[0];
		int maxSpan = 0;
		int lastSectionId = 0;
		
		// The section lists are created only if absent, so entries from an earlier pass on the
		// same form are kept and appended to.
		if(reportData.sectionStartPages == null) {
			reportData.sectionStartPages = new ArrayList(); 
		}
		if(reportData.sectionTitles == null) {
			reportData.sectionTitles = new ArrayList(); 
		}
		
		// Reinitializes the layout so drawing starts from the first record. Every later drawing
		// pass in this class calls initialize again for the same reason.
		reportData.getLayout().initialize(reportData);
		reportData.isLastPage = false;
		// Pages are drawn into a throwaway 10x10 image. Only the layout side effects (isLastPage,
		// continuesHorizontally, pageItems) are used.
		Graphics2D g2 = (Graphics2D) (new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)).getGraphics();
		
		if (viewer.isDebug) {
			if ("".equals(viewer.debugKey)) {
				System.out.println("calcPage() : " + reportData.isLastPage);
			} else {
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE][DRAW PAGE] > START").append(lineSeparator);
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE][DRAW PAGE] > FORM FLAG : " + reportData.isLastPage);
				DebugLogger.log(log);
				log.setLength(0);
			}
		}

		// drawPage sets reportData.isLastPage once the final page has been laid out, which ends
		// the loop.
		while(reportData.isLastPage != true) {
			
			if(viewer.limitedPage > 0 && totalPage >= viewer.limitedPage) {
				// With no earlier pages the limit is a plain error. Otherwise an .xmlinfo file is
				// written beside the export file before the exception is thrown.
				if(previousPages == 0) {
					errorMessage = "ER0818#Exceeded number of viewable pages.";
					viewer.setLastError(errorMessage);
					throw new PageLimitException("Exceeded number of viewable pages.");
				} else {	
					String tempFileName = viewer.exportFileName;
					RandomAccessFile infoFileWriter = null;
					String infoFilePath = null;
					String extension = ".urf";
					File infoFile = null;
					
					if(tempFileName != null) {
						// The info file path is the export file name with a trailing ".urf"
						// removed and ".xmlinfo" added. Example: out/report.urf becomes
						// out/report.xmlinfo, and out/report.pdf becomes out/report.pdf.xmlinfo.
						infoFilePath = new File(tempFileName).getPath();
						if(infoFilePath.lastIndexOf(".") != -1) { 
							if(infoFilePath.substring(infoFilePath.lastIndexOf("."), infoFilePath.length()).equals(extension)) { 
								infoFilePath = infoFilePath.substring(0, infoFilePath.lastIndexOf(".")); 
							}
						}
						infoFilePath += ".xmlinfo";
						
						infoFile = new File(infoFilePath);
					}
					
					try {
						// Writes two big-endian ints at the start of the file: the earlier page
						// count, then 9. Any failure here is ignored, and the limit exception
						// below is thrown either way.
						infoFileWriter = new RandomAccessFile(infoFile, "rw"); 
						infoFileWriter.seek(0); 
						infoFileWriter.writeInt(previousPages); 
						infoFileWriter.writeInt(9); 
					} catch(Exception ex) { 
					} finally {
						if(infoFileWriter != null) {
							try {
								infoFileWriter.close(); 
							} catch (IOException ioex) { 
								if ("".equals(viewer.debugKey)) {
									ioex.printStackTrace();
								} else {
									log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[E]" + viewer.logId + "[CALC PAGE] > EXCEPTION : " + ioex.getMessage());
									DebugLogger.log(log);
									log.setLength(0);
								}
							}
						}
					}
					throw new PageLimitException("Exceeded number of viewable pages.");
				}
			}
			
			this.currentPage++;
			reportData.pageNumber = this.currentPage;
			
			totalPage++;
			// A new entry is recorded whenever section 1's current index differs from the previous
			// page's, starting from 0. Index 1 takes the section's own title; index n > 1 takes
			// subsection n-2's name.
			if(lastSectionId != reportData.getLayout().getSection(1).getSectionIndex()) {
				lastSectionId = reportData.getLayout().getSection(1).getSectionIndex();
				reportData.sectionStartPages.add(new Integer(reportData.pageNumber));
				
				String secTitle = "".intern();
				if(lastSectionId == 1) {
					secTitle = reportData.getLayout().getSection(1).getTitle();
				} else {
					secTitle = reportData.getLayout().getSection(1).getSubSection(lastSectionId - 2).getName();
				}
				reportData.sectionTitles.add(secTitle);
			}
			
			// Each page gets a fresh item table, so items drawn on one page are not carried into
			// the next.
			reportData.pageItems = new Hashtable();
			
			if ("".equals(viewer.debugKey) && viewer.isDebug) {
				System.out.println("drawPage() Start : " + this.currentPage);
			}
			
			reportData.getLayout().drawPage(reportData, g2, 0, false, scale, 0, 0);
			
			if (viewer.isDebug) {
				if ("".equals(viewer.debugKey)) {
					System.out.println("drawPage() End : " + this.currentPage);
				} else {
					if(viewer.isCommonItemLogEnabled) {
						log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE][DRAW PAGE] > PAGE : " + this.currentPage);
						DebugLogger.log(log);
						log.setLength(0);
					}
				}
			}
			
			// pageSpans encodes page runs. A positive entry is a horizontal run: its length counts
			// each continuing page plus the page that ends it. A negative entry counts consecutive
			// single pages. Example: single, single, a 3-page horizontal run, then single gives
			// [-2, 3, -1] for 6 pages. A single page after a positive entry starts a new -1 entry
			// instead of extending a run.
			if(reportData.continuesHorizontally) {
				maxSpan++;
			} else if(maxSpan > 0 && !reportData.continuesHorizontally) {
				maxSpan = maxSpan + 1;
				int[] temp = reportData.pageSpans;
				reportData.pageSpans = new int[temp.length + 1];
				System.arraycopy(temp, 0, reportData.pageSpans, 0, temp.length);
				reportData.pageSpans[temp.length] = maxSpan; 
				maxSpan = 0;
			} else if(reportData.pageSpans.length != 0 && reportData.pageSpans[reportData.pageSpans.length - 1] <= 0) {
				// consecutive single pages are counted as a negative run
				reportData.pageSpans[reportData.pageSpans.length - 1] = reportData.pageSpans[reportData.pageSpans.length - 1] - 1;
			} else {
				int[] temp = reportData.pageSpans;
				reportData.pageSpans = new int[temp.length + 1];
				System.arraycopy(temp, 0, reportData.pageSpans, 0, temp.length);
				reportData.pageSpans[temp.length] = -1;
			}
		}
		
		if (viewer.isDebug && !"".equals(viewer.debugKey)) {
			log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE][DRAW PAGE] > END");
			DebugLogger.log(log);
			log.setLength(0);
		}

		// The count covers only pages drawn in this call, not the viewer's earlier pages that were
		// added to totalPage for the limit check.
		this.pageCount = reportData.totalPages = currentPage;
		if (viewer.isDebug) {
			if ("".equals(viewer.debugKey)) {
				System.out.println("calcPage() END : " + this.pageCount);
			} else {
				String lineSeparator = System.getProperty("line.separator");
				endTime = System.currentTimeMillis();
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE] > TOTALPAGE : " + this.pageCount).append(lineSeparator);
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE] > TIME : " + (endTime - startTime) + " ms").append(lineSeparator);
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[CALC PAGE] > END");
				DebugLogger.log(log);
				log.setLength(0);
			}
		}
	}

	/**
	 * exporter 에서 필요한 페이지 설정 데이터를 설정하는 메소드
	 */
	private void initExportParams() {
		
		// With a loaded URF document, geometry comes from the document and is written back into
		// the form's PageSetup. The print area is page size minus margins. Example: width 595 with
		// left and right margins of 20 gives a print width of 555.
		if(viewer.isURF && viewer.document != null) {
			topMargin = viewer.document.getTopMargin() * scale;
			bottomMargin = viewer.document.getBottomMargin() * scale;
			pageWidth = viewer.document.getPageWidth() * scale;
			pageHeight = viewer.document.getPageHeight() * scale;
			leftMargin = viewer.document.getLeftMargin() * scale;
			rightMargin = viewer.document.getRightMargin() * scale;
			pageSize = viewer.document.getPageSize();
		
			reportData.getPageSetup().setTopMargin(topMargin);
			reportData.getPageSetup().setBottomMargin(bottomMargin);
			reportData.getPageSetup().setPrintWidth(pageWidth - leftMargin - rightMargin);
			reportData.getPageSetup().setPrintHeight(pageHeight - topMargin - bottomMargin);
			reportData.getPageSetup().setPaperKind(viewer.document.getPaperKind());
			reportData.getPageSetup().setOrientation(viewer.document.getOrientation());
		} else {
			// Without a URF document, geometry comes from PageSetup. Only the exact orientation
			// "Portrait" keeps paper width and height as they are. Any other value, including
			// null, swaps them for landscape.
			PageSetup pSetup = reportData.getPageSetup();
			String pageOrientation = pSetup.getOrientation();
	
			topMargin = pSetup.getTopMargin() * scale;
			bottomMargin = pSetup.getBottomMargin() * scale;
	
			if (pageOrientation != null && pageOrientation.equals("Portrait")) {
				pageWidth = pSetup.getPaperWidth() * scale;
				pageHeight = pSetup.getPaperHeight() * scale;
			} else {
				pageWidth = pSetup.getPaperHeight() * scale;
				pageHeight = pSetup.getPaperWidth() * scale;
			}
	
			leftMargin = pSetup.getLeftMargin() * scale;
			rightMargin = pSetup.getRightMargin() * scale;
			pageSize = pSetup.getPageSize();
		}
	}

	/////////////////////////////////////////////////
	// URF Document 생성
	/////////////////////////////////////////////////
	public final UbiDocument createDocument(ReportForm reportData) {
		// Returns null if any step fails, including the page limit, after recording ER0811 in
		// errorMessage.
		UbiDocument document = null;
		
		try {
			this.reportData = reportData;
			resetPageCount();
			loadData();
			// Data must be loaded before pages are counted, because calculatePages draws from the
			// applied data.
			calculatePages();
	
			exportType = "URF";
			
			PageSetup pSetup = this.reportData.getPageSetup();
			topMargin = pSetup.getTopMargin();
			bottomMargin = pSetup.getBottomMargin();
			// Unlike initExportParams, the URF document uses PageSetup's print width and height,
			// not the paper size.
			pageWidth = pSetup.getPrintWidth();
			pageHeight = pSetup.getPrintHeight();
			leftMargin = pSetup.getLeftMargin();
			rightMargin = pSetup.getRightMargin();
			pageSize = pSetup.getPageSize();
			
			// The mode is set to 17 and the layout reinitialized after counting, so UrfExporter
			// redraws from the first page in URF mode.
			reportData.exportMode = 17;
	
			reportData.getLayout().initialize(reportData);
	
			document = 
				(new UrfExporter(viewer, frame, reportData, 1, this.pageCount, 
				                         pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType)).makeDocument();
			document.setPageSize(pageSize);
		} catch(Exception ex) {
			errorMessage = "ER0811#Unknown error occurred while creating urf file";
			if ("".equals(viewer.debugKey)) {
				ex.printStackTrace();
			} else {
				StringBuffer log = new StringBuffer();
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[MAKE DOCUMENT] > EXCEPTION : " + errorMessage + " - " + ex.getMessage());
				DebugLogger.log(log);
				log.setLength(0);
			}
		}
		
		return document;
	}
	
	/////////////////////////////////////////////////
	// URF Stream Document 생성
	/////////////////////////////////////////////////
	public final int exportStream(ReportForm reportData, int gettingPage, int totalReportCount, int totalPage) throws PageLimitException {
		// Builds URF stream output for one report of a multi-report set. It returns the running
		// page total: the totalPage passed in plus this report's pages.
		StringBuffer log = new StringBuffer();
		
		try {
			this.reportData = reportData;
			resetPageCount();
			loadData();
			calculatePages();
	
			exportType = "URF";
					
			PageSetup pSetup = this.reportData.getPageSetup();
			topMargin = pSetup.getTopMargin();
			bottomMargin = pSetup.getBottomMargin();
			pageWidth = pSetup.getPrintWidth();
			pageHeight = pSetup.getPrintHeight();
			leftMargin = pSetup.getLeftMargin();
			rightMargin = pSetup.getRightMargin();
			pageSize = pSetup.getPageSize();

			reportData.exportMode = 17;
	
			reportData.getLayout().initialize(reportData);
			UrfExporter document =  new UrfExporter(viewer, frame, reportData, 1, this.pageCount, 
					                         pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, viewer.exportFormat);
			// The stream exporter receives the part index and counts from the caller. Pages are
			// always 1 through this report's pageCount.
			document.exportStream(reportData, gettingPage, totalReportCount ,totalPage);
			
			// The .xml page count is patched only when the format string has no 'G' in any case,
			// and only for gettingPage above 0.
			if(viewer.exportFormat.toUpperCase().indexOf('G') == -1) {
				if(gettingPage > 0) {
					String xmlPath = viewer.exportFileName;
					// The XML sits beside the export file with its last extension replaced.
					// Example: out/a.urf becomes out/a.xml.
					xmlPath = xmlPath.substring(0, xmlPath.lastIndexOf(".")) + ".xml";
					
					RandomAccessFile xmlFileAccessor = null;
					
					if(xmlPath != null && !"".equals(xmlPath)) {
						try {
							xmlFileAccessor = new RandomAccessFile(xmlPath, "rw");
							// The first line is skipped. The page count attribute is expected on
							// the second line.
							xmlFileAccessor.readLine();
							
							long positionToPageCount = xmlFileAccessor.getFilePointer();
							String pageCountLine = xmlFileAccessor.readLine();
							
							String pageCountId = "pagecount=" ;
							int pageCountIndex = pageCountLine.indexOf(pageCountId);
							// Example: totalPage 12 and pageCount 5 give the quoted value "17",
							// which rpad pads to 20 characters.
							String newPageCount = "\"" + (totalPage + this.pageCount) + "\"";
							String lastLine = pageCountId + StrUtil.rpad(newPageCount, 20);
							
							xmlFileAccessor.seek(positionToPageCount + pageCountIndex);

							// Writes 20 bytes starting at the attribute name: the 10-character
							// "pagecount=" plus the first 10 characters of the padded value.
							// Overwriting a fixed width in place leaves the rest of the file
							// unchanged.
							xmlFileAccessor.write(lastLine.getBytes(), 0, 20);
						} catch(Exception ex) {
							errorMessage = "ER0809#Error updating page-count [MultiReport]";
							if ("".equals(viewer.debugKey)) {
								System.out.println(errorMessage);
							} else {
								log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[MAKE STREAM_DOCUMENT] > EXCEPTION : " + errorMessage + " - " + ex.getMessage());
								DebugLogger.log(log);
								log.setLength(0);
							}
							// Errors in the patch are logged, then cleared, so they do not count
							// as a failure of the whole export.
							errorMessage = "";
						} finally {
							if(xmlFileAccessor != null) {
								try {
									xmlFileAccessor.close();
								} catch(IOException ioex) {
									ioex.printStackTrace();
								}
							}
						}
					}
				} 
			} 
		} catch(PageLimitException ex) {
			// The page limit is passed to the caller. Other failures are only logged.
			throw ex;
		} catch(Exception ex) {
			
			if(errorMessage.equals("")) {
				errorMessage = "ER0810#Unknown error occurred while creating urf file";
			}
			if ("".equals(viewer.debugKey)) {
				ex.printStackTrace();
			} else {
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[MAKE STREAM_DOCUMENT] > EXCEPTION : " + errorMessage + " - " + ex.getMessage());
				DebugLogger.log(log);
				log.setLength(0);
			}
		}
		
		// If loading or counting failed before calculatePages finished, pageCount is still 0 from
		// resetPageCount, so only totalPage is returned.
		return totalPage + this.pageCount;
	}
	
	
	/////////////////////////////////////////////////
	// 모든 페이지를 출력하는 export
	/////////////////////////////////////////////////
	public final void exportAllPages(int buttontype, String exporttype, String fileName)
		throws OutputException, java.io.IOException, java.lang.InterruptedException {
			
		// Exports pages 1 through pageCount. pageCount must already be set by calculatePages or
		// from the viewer's document.
		this.scale = 1.0d;
		
		this.exportType = exporttype;
		
		pageFrom = 1;
		pageTo = this.pageCount;

		initExportParams();
		finishExport();
	}

	/////////////////////////////////////////////////
	// 페이지 지정해 출력하는 export
	/////////////////////////////////////////////////
	public final void exportPages(int from, int to, String exporttype, String fileName)
		throws OutputException, java.io.IOException, java.lang.InterruptedException {
			
		this.scale = 1.0d;
		
		this.exportType = exporttype;
		// The range is 1-based and inclusive. It is used as given for most formats, and
		// runExporter may remap it.
		pageFrom = from;
		pageTo = to;
		
		initExportParams();
		finishExport();
	}

	/////////////////////////////////////////////////
	// 모든 페이지를 출력하는
	/////////////////////////////////////////////////
	public final void export(ReportForm reportForm, int buttontype, String exporttype)
		throws OutputException, PageLimitException, java.io.IOException, java.lang.InterruptedException {
		
		// Uses "D" as the file argument for startExport.
		startExport(reportForm, buttontype, exporttype, "D");
	}
	
	//////////////////////////////////////////////
	// export 수행 start 위치
	//////////////////////////////////////////////
	public final void startExport(
		ReportForm reportForm,
		int buttontype,
		String exporttype,
		String ArgName)
		throws
			OutputException,
			PageLimitException,
			java.io.IOException,
			java.lang.InterruptedException {
				
		StringBuffer log = new StringBuffer();
		try {
			
			// Work is done on a clone, so the layout and page fields changed during export stay
			// off the caller's form.
			reportData = (ReportForm)reportForm.clone();
			
			ReportForm oriReportForm = viewer.reportForm;
			// The viewer points at the clone while exporting. It is restored below, except for
			// URFIPA with isUseIndex, where the clone stays on the viewer.
			viewer.reportForm = this.reportData;
			
			if(viewer.isURF && viewer.document != null) {
				// A loaded URF document already has its pages, so no data is loaded or paginated.
				// The viewer's range is used only when both ends are positive.
				pageCount = reportData.totalPages = viewer.document.getPageCount();
			
				if ((viewer.exportPageFrom > 0) && (viewer.exportPageTo > 0)) {
					exportPages(viewer.exportPageFrom, viewer.exportPageTo, exporttype, ArgName);
				} else {
					exportAllPages(viewer.document.getButtonType(), exporttype, ArgName);
				}
			} else {
				// URFIPA without isUseIndex skips loading and page counting. pageCount then keeps
				// the value left by the previous call on this instance.
				if (!exporttype.equalsIgnoreCase("URFIPA") || viewer.isUseIndex) {
					if("".equals(viewer.debugKey) && viewer.isDebug) {
						System.out.println("initPrint()");
					}
					/* 출력 데이터를 설정하기 전, 페이지 카운트를 0으로 설정한다. */
					resetPageCount();
					
					if("".equals(viewer.debugKey) && viewer.isDebug) {
						System.out.println("setData()");
					}
						
					/* 출력을 위한 데이터를 설정한다. */
					loadData();
	
					if("".equals(viewer.debugKey) && viewer.isDebug) {
						System.out.println("setData() END");
					}
					
					
					// The height is set after loadData and before calculatePages, so it applies to
					// the page pass that follows.
					if(exporttype.equalsIgnoreCase("HTML_NO")) {
						/**
						 * HTML_NO는 페이지 구분 없이 출력
						 */						
						reportData.getLayout().setPageHeight(90000000);
					}
	
					if("".equals(viewer.debugKey) && viewer.isDebug) {
						System.out.println("calcPage()");
					}
						
					/* 페이지를 계산한다. */
					calculatePages();
	
					if("".equals(viewer.debugKey) && viewer.isDebug) {
						System.out.println("calcPage() END");
					}
				}
				
				// Always exports the full range here. Viewer page-range settings are honoured only
				// in the URF-document branch above.
				exportAllPages(buttontype, exporttype, ArgName);
			}

			if(!exporttype.equalsIgnoreCase("URFIPA") || 
					(exporttype.equalsIgnoreCase("URFIPA") && 
						!viewer.isUseIndex)) {
				
				viewer.reportForm = oriReportForm;
			} 

		} catch(Exception ee) {
			if ("".equals(viewer.debugKey)) {
				System.out.println(ee.getMessage());
			} else {
				log.append(DebugLogger.format(viewer.debugKey, "UBIVIEWLIB")).append("[I]" + viewer.logId + "[START EXPORT] > EXCEPTION : " + ee.getMessage());
				DebugLogger.log(log);
				log.setLength(0);
			}
			throw ee;
		}
	}
	
	//////////////////////////////////////////////
	// export 마무리 부분
	//////////////////////////////////////////////
	private void finishExport()
		throws OutputException, java.io.IOException, java.lang.InterruptedException {
		// In URF mode the layout is not reinitialized, because pages come from the viewer's
		// document.
		if(!viewer.isURF) {
			reportData.getLayout().initialize(reportData);
		}
		
		runExporter();
	
		
		// Mode 17 is set by the URF branch and by createDocument/exportStream. Every other mode is
		// written out through the viewer for the chosen range after the exporter runs.
		if(reportData.exportMode != 17) {
			viewer.exportFile(reportData.exportMode, viewer.exportFileName, pageFrom, pageTo);
		}
	}

	//////////////////////////////////////////////
	// exporter 생성 및 설정값 넘기기
	//////////////////////////////////////////////
	public final void runExporter()
		throws OutputException, java.io.IOException, java.lang.InterruptedException {

		// The exporter is kept only for URFIPA without isUseIndex; every other call starts with
		// none. exportType must match one of the names below, or the export fails with an
		// OutputException.
		if (!exportType.equalsIgnoreCase("URFIPA")) exporter = null;
		// Each branch below sets reportData.exportMode before building its exporter.
		if (exportType.equalsIgnoreCase("URFIPA") && viewer.isUseIndex) exporter = null;

		// image
		if (exportType.equalsIgnoreCase("Image")) {
			reportData.exportMode = 2;
			exporter = new ImageExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// PDF
		else if (exportType.equalsIgnoreCase("PDF")) {
			reportData.exportMode = 3;
			exporter = new PdfExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// HWP
		else if (exportType.equalsIgnoreCase("Hwp")) {
			reportData.exportMode = 19;
			exporter = new HwpExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		}
		// HML
		else if (exportType.equalsIgnoreCase("Hml")) {
			reportData.exportMode = 24;
			exporter = new HmlExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		}
		// PowerPoint
		else if (exportType.equalsIgnoreCase("Pptx")) {
			reportData.exportMode = 23;
			exporter = new PptxExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// word
		else if (exportType.equalsIgnoreCase("Docx")) {
			reportData.exportMode = 25;
			exporter = new DocxExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// RTF
		else if (exportType.equalsIgnoreCase("Rtf")) {
			reportData.exportMode = 22;
			exporter = new RtfExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// Excel		
		else if (exportType.equalsIgnoreCase("Excel")) {
			
			reportData.exportMode = 4;
					
			if(!viewer.isURF) {
				// For a paginated source, the width is widened to the widest horizontal run and
				// crosstabs are stretched to it. The range is mapped to vertical rows. Example:
				// pageSpans [-2, 3, -1] gives a width times 3, and pages 1..6 become rows 1..4.
				int maxSpan = maxPageSpan(reportData.pageSpans);
				if(maxSpan > 1) {
					pageWidth = maxSpan * pageWidth;
					adjustCrosstabs(reportData, pageWidth);
				}
	
				pageFrom = pageRangeCount(pageFrom, reportData.pageSpans);
				pageTo = pageRangeCount(pageTo, reportData.pageSpans);
			} 
			exporter = new ExcelExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType, adjustPage);
		} 
		// Excel fake no pagebreak
		else if (exportType.equalsIgnoreCase("EXCEL_NO")
			|| exportType.equalsIgnoreCase("Excel_NO_FOR")
			|| exportType.equalsIgnoreCase("EXCEL_NO_OMIT")
			|| exportType.equalsIgnoreCase("EXCEL_NO_OMIT_FOR")) {
				
			reportData.exportMode = 5;
			
			// All four no-pagebreak Excel names share this setup and differ only in exportMode.
			if(exportType.equalsIgnoreCase("Excel_NO_FOR")) {
				reportData.exportMode = 6;
			} else if(exportType.equalsIgnoreCase("EXCEL_NO_OMIT")) {
				reportData.exportMode = 10;
			} else if(exportType.equalsIgnoreCase("EXCEL_NO_OMIT_FOR")) {
				reportData.exportMode = 11;
			}
			
			// One tall, wide page covers the report. Example: pageSpans [-2, 3, -1] gives a height
			// times 4 and a width times 3. The range becomes 1 through the cell count from
			// adjustCells.
			int maxSpan = maxPageSpan(reportData.pageSpans);
			int rangeCount = pageRangeCount(reportData.totalPages, reportData.pageSpans);
			pageHeight = rangeCount * pageHeight;
			pageWidth = maxSpan * pageWidth;
			pageTo = adjustCells(reportData, pageWidth, pageHeight);
			
			exporter = new ExcelExporter(viewer, frame, reportData, 1, pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType, adjustPage);
		} 
		// Text
		else if (exportType.equalsIgnoreCase("Text")) {

			reportData.exportMode = 7;
			
			// Same width and row mapping as the Excel branch, applied only when there is no loaded
			// URF document.
			if(!viewer.isURF) {
			int maxSpan = maxPageSpan(reportData.pageSpans);
			if(maxSpan > 1) {
				pageWidth = maxSpan * pageWidth;
				adjustCrosstabs(reportData, pageWidth);
			}

				pageFrom = pageRangeCount(pageFrom, reportData.pageSpans);
				pageTo = pageRangeCount(pageTo, reportData.pageSpans);
			}
				
				exporter = new TextExporter(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// Excel-text, Text fake no pagebreak
		else if (exportType.equalsIgnoreCase("EXCEL_TEXT_NO")
			|| exportType.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT")
			|| exportType.equalsIgnoreCase("TEXT_NO")
			|| exportType.equalsIgnoreCase("TEXT_NO_OMIT")) {
				
			// Shares the no-pagebreak setup of the Excel branch. The four names differ only in
			// exportMode.
			reportData.exportMode = 13;
			if(exportType.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT")) {
				reportData.exportMode = 14;
			} else if(exportType.equalsIgnoreCase("TEXT_NO")) {
				reportData.exportMode = 8;
			} else if(exportType.equalsIgnoreCase("TEXT_NO_OMIT")) {
				reportData.exportMode = 16;
			}
			
			int maxSpan = maxPageSpan(reportData.pageSpans);
			int rangeCount = pageRangeCount(reportData.totalPages, reportData.pageSpans);
			pageHeight = rangeCount * pageHeight;
			pageWidth = maxSpan * pageWidth;
			pageTo = adjustCells(reportData, pageWidth, pageHeight);
			
			exporter = new TextExporter(viewer, frame, reportData, 1, pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// Excel-data, Text-data
		else if (exportType.equalsIgnoreCase("EXCEL_DATA") || 
						exportType.equalsIgnoreCase("TEXT_DATA") || 
						exportType.equalsIgnoreCase("DATA")) {
			reportData.exportMode = 15;
			// "DATA" is rewritten to "TEXT_DATA", so TextExporter sees a single name for text data
			// output.
			if(exportType.equalsIgnoreCase("TEXT_DATA") || exportType.equalsIgnoreCase("DATA")) {
				exportType = "TEXT_DATA";
				reportData.exportMode = 9;
			}
			
			// Data-only output ignores page layout: one page with all geometry and margins zero.
			pageTo = 1;
			pageWidth = 0;
			pageHeight = 0;
			leftMargin = 0;
			rightMargin = 0;
			topMargin = 0;
			bottomMargin = 0;
			exporter = new TextExporter(viewer, frame, reportData, 1, pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		}
		// URF, URF image, URF pdf, URF image pdf
		else if (exportType.equalsIgnoreCase("URF") || 
				       exportType.equalsIgnoreCase("URFI") || 
				       exportType.equalsIgnoreCase("URFP") || 
				       exportType.equalsIgnoreCase("URFIP") ||
		                       exportType.equalsIgnoreCase("URFA") || 
		                       exportType.equalsIgnoreCase("URFIA") || 
		                       exportType.equalsIgnoreCase("URFPA") || 
		                       exportType.equalsIgnoreCase("URFIPA") || 
		                       exportType.equalsIgnoreCase("URFIGA") || 
		                       exportType.equalsIgnoreCase("URFIPGA") ||
		                       exportType.equalsIgnoreCase("URFDRM") ||
		                       exportType.equalsIgnoreCase("URFMARKANY")) {
			// Every URF variant goes through UrfExporter with the name unchanged. The exporter
			// reads the suffix letters.
			reportData.exportMode = 17;
			exporter = new UrfExporter(
				viewer,
				frame,
				reportData,
				pageFrom,
				pageTo,
				pageWidth,
				pageHeight,
				leftMargin,
				rightMargin,
				topMargin,
				bottomMargin,
				scale,
				exportType);
		} 
		// HTML
		else if (exportType.equalsIgnoreCase("HTML")) {
			// HTML_NO and HTML_HANDY use the same HtmlExporter with a different exportMode.
			reportData.exportMode = 20;
			exporter = new HtmlExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		}
		// HTML fake no pagebreak
		else if (exportType.equalsIgnoreCase("HTML_NO") || 
						exportType.equalsIgnoreCase("HTML_HANDY")) {

			reportData.exportMode = 21;
			exporter = new HtmlExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		}
		// Excel XML
		else if (exportType.equals("Excel_xml")) {
			
			// Matched case-sensitively, unlike most names here. Uses the same width and row
			// mapping as the Excel branch.
			reportData.exportMode = 26;
					
			if(!viewer.isURF) {
				int maxSpan = maxPageSpan(reportData.pageSpans);
				if(maxSpan > 1) {
					pageWidth = maxSpan * pageWidth;
					adjustCrosstabs(reportData, pageWidth);
				}
	
				pageFrom = pageRangeCount(pageFrom, reportData.pageSpans);
				pageTo = pageRangeCount(pageTo, reportData.pageSpans);
			} 
			exporter = new ExcelXmlExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
		} 
		// Excel No XML
		else if (exportType.equals("Excel_xml_no") || 
						exportType.equalsIgnoreCase("Excel_xml_no_omit")) {
			// Excel_xml_no is matched case-sensitively and Excel_xml_no_omit is not. The geometry
			// setup is the same as the other no-pagebreak branches.
			reportData.exportMode = 27;	
			if(exportType.equalsIgnoreCase("Excel_xml_no_omit")) {
				reportData.exportMode = 28;
			}
					
			int maxSpan = maxPageSpan(reportData.pageSpans);
			int rangeCount = pageRangeCount(reportData.totalPages, reportData.pageSpans);
			pageHeight = rangeCount * pageHeight;
			pageWidth = maxSpan * pageWidth;
			pageTo = adjustCells(reportData, pageWidth, pageHeight);
	
			exporter = new ExcelXmlExporter(viewer, frame, reportData, pageFrom,	pageTo, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, scale, exportType);
			
		} 
		
		// Any name not matched above leaves the exporter null (it was cleared earlier, except for
		// URFIPA) and fails here.
		if (exporter == null) throw new OutputException("Unknown export type [" + exportType + "]");
		exporter.export();
		

	}

	//////////////////////////////////////
	// 페이지 범위 계산
	//////////////////////////////////////
	public static final int pageRangeCount(int page, int[] pages) {
		// Maps a physical page number to its vertical row number using pageSpans: each page of a
		// negative run is one row, and a whole positive run is one row. Example with [-2, 3, -1]:
		// page 1 gives 1, page 4 gives 3, page 6 gives 4. Pages past the end give the total row
		// count, and an empty array gives 0.
		int rangePage = 0;
		int tempSum = 0, tempSum2 = 0;
		for (int i = 0; i < pages.length; i++) {
			// tempSum is the last page number covered through entry i. tempSum2 is the same total
			// through entry i-1.
			if (pages[i] < 0) {
				tempSum = tempSum + -pages[i];
			} else {
				rangePage++;
				tempSum = tempSum + pages[i];
			}
			if (page > tempSum) {
				if (pages[i] < 0) {
					rangePage = rangePage + -pages[i];
				}
				tempSum2 = tempSum;
			} else {
				if (pages[i] < 0) {
					// Inside a negative run, each page is its own row, so the offset of the page
					// within the run is added.
					rangePage = rangePage + (page - tempSum2);
				}
				break;
			}
		}

		return rangePage;
	}

	///////////////////////////////////////////////////////////////////////////
	// 최대 가로 페이지 수 계산
	///////////////////////////////////////////////////////////////////////////
	public static final int maxPageSpan(int[] pages) {
		// Starts at 1 and takes the largest positive entry, so arrays with only single-page runs,
		// or empty arrays, give 1. Example: [-2, 3, -1] gives 3.
		int maxPageSpan = 1;
		for (int i = 0; i < pages.length; i++) {
			if (maxPageSpan < pages[i]) {
				maxPageSpan = pages[i];
			}
		}
		return maxPageSpan;
	}

	//////////////////////////////////////////////////
	// Excel no pagebreak 일때 cell 조정
	//////////////////////////////////////////////////
	private int adjustCells(ReportForm reportData, double cellWidth, double cellHeight) {		
		// Resizes the single node of the MP band, and of each MP row, to fill the given size from
		// its position. Crosstabs get width and height; other nodes get height only. It returns 1
		// plus the number of MP rows.
		int cellCnt = 1;
		
		Band band = reportData.getLayout().getBand("MP");		
		
		// Nodes are resized only when exactly one node sits in the band or row. Rows with several
		// nodes are still counted.
		if(band.getNodeCount() == 1) {
			ReportNode node = band.getNode(0);
			if(node.getType().equals("CROSSTAB")) {
				(node).setWidth((int) cellWidth - ((node).getX()));
				(node).setHeight((int) cellHeight - ((node).getY()));
			} else {
				(node).setHeight((int) cellHeight - ((node).getY()));
			}
		} 
		
		for(int i = 0; i < band.getRowCount(); i++) {
			cellCnt++;
			BandRow row = band.getRow(i);
			if(row.getNodeCount() == 1) {
				ReportNode node = row.getNode(0);
				if(node.getType().equals("CROSSTAB")) {
					node.setWidth((int)cellWidth - (node.getX()));
					node.setHeight((int)cellHeight - (node.getY()));
				} else {
					node.setHeight((int)cellHeight - (node.getY()));
				}
			} 
		}
		
		return cellCnt;
	}

	//////////////////////////////////////////////////
	// Excel no pagebreak 일때 crosstab 조정
	//////////////////////////////////////////////////
	private void adjustCrosstabs(ReportForm reportData, double cellWidth) {
		// Stretches every crosstab in the MP band, or in its rows, to the given width minus its x
		// position. The search goes one level into MDC nodes' bands and their rows.
		Band band = reportData.getLayout().getBand("MP");		
		
		for(int i = 0; i < band.getNodeCount(); i++) {
			ReportNode node = band.getNode(i);
			if(node.getType().equals("CROSSTAB")) {
				(node).setWidth((int) cellWidth - ((node).getX()));
			} else if(node.getType().equals("MDC")){
				// Inside an MDC, only crosstabs are widened. Other nested node types are left
				// unchanged.
				MdcNode mdc = (MdcNode) (node);
				for(int mi = 0; mi < mdc.getBandCount(); mi++) {
					Band mdcBand = mdc.getBand(mi);
					for(int mj = 0; mj < mdcBand.getNodeCount(); mj++) {
						ReportNode mNode = mdcBand.getNode(mj);


						if(mNode.getType().equals("CROSSTAB")) {
							mNode.setWidth((int) cellWidth - (mNode.getX()));
						}      
					}
								  
					for(int mj = 0; mj < mdcBand.getRowCount(); mj++) {
						BandRow mRow = mdcBand.getRow(mj);
						for(int k = 0; k < mRow.getNodeCount(); k++) {
							ReportNode mNode = mRow.getNode(k);
							if(mNode.getType().equals("CROSSTAB")) {
								mNode.setWidth((int) cellWidth - (mNode.getX()));
							}
						}
					}
				}   
			}
		}
		
		// Rows get the same treatment as band-level nodes.
		for(int i = 0; i < band.getRowCount(); i++) {
			BandRow row = band.getRow(i);
			for(int j = 0; j < row.getNodeCount(); j++) {
				ReportNode rowNode = row.getNode(j);
				
				if(rowNode.getType().equals("CROSSTAB")) {
					(rowNode).setWidth((int) cellWidth - ((rowNode).getX()));
				} else if(rowNode.getType().equals("MDC")){
					MdcNode mdc = (MdcNode) rowNode;
					for(int mi = 0; mi < mdc.getBandCount(); mi++) {
						Band mdcBand = mdc.getBand(mi);
						for(int mj = 0; mj < mdcBand.getNodeCount(); mj++) {
							ReportNode node = mdcBand.getNode(mj);


							if(node.getType().equals("CROSSTAB")) {
								node.setWidth((int) cellWidth - ((node).getX()));
							}      
						}
									  
						for(int mj = 0; mj < mdcBand.getRowCount(); mj++) {
							BandRow mRow = mdcBand.getRow(mj);
							for(int k = 0; k < mRow.getNodeCount(); k++) {
								ReportNode node = mRow.getNode(k);
								if(node.getType().equals("CROSSTAB")) {
									node.setWidth((int) cellWidth - ((node).getX()));
								}
							}
						}
					}   
				}
			}
		}
	}
	
	/**
	 * Returns false when the MP band or any of its rows holds more than one node, or when an MDC
	 * node in them contains a crosstab in its bands or band rows. Otherwise it returns true.
	 */
	public static final boolean hasNoCrosstab(ReportForm reportData) {
		Band band = reportData.getLayout().getBand("MP");
		if(band.getNodeCount() > 1) {
			return false;
		}
		
		for(int i = 0; i < band.getNodeCount(); i++) {
			ReportNode node = band.getNode(i);
			 
			if(node.getType().equals("MDC")){
				MdcNode mdc = (MdcNode) node;
				for(int mi = 0; mi < mdc.getBandCount(); mi++) {
					Band mdcBand = mdc.getBand(mi);
					for(int mj = 0; mj < mdcBand.getNodeCount(); mj++) {
						ReportNode mNode = mdcBand.getNode(mj);

						if(mNode.getType().equals("CROSSTAB")) {
							return false;
						}      
					}
								  
					for(int mj = 0; mj < mdcBand.getRowCount(); mj++) {
						BandRow mRow = mdcBand.getRow(mj);
						for(int k = 0; k < mRow.getNodeCount(); k++) {
							ReportNode mNode = mRow.getNode(k);
							if(mNode.getType().equals("CROSSTAB")) {
								return false;
							}
						}
					}
				}   
			}
		}
		
		for(int i = 0; i < band.getRowCount(); i++) {
			BandRow row = band.getRow(i);
			
			// Checked before the row's nodes are inspected, so a multi-node row returns false
			// without further search.
			if(row.getNodeCount() > 1) {
				return false;
			}
			
			for(int j = 0; j < row.getNodeCount(); j++) {
				ReportNode rowNode = row.getNode(j);
				
				if(rowNode.getType().equals("MDC")){
					MdcNode mdc = (MdcNode) rowNode;
					for(int mi = 0; mi < mdc.getBandCount(); mi++) {
						Band mdcBand = mdc.getBand(mi);
						for(int mj = 0; mj < mdcBand.getNodeCount(); mj++) {
							ReportNode node = mdcBand.getNode(mj);
							if(node.getType().equals("CROSSTAB")) {
								return false;
							}      
						}
									  
						for(int mj = 0; mj < mdcBand.getRowCount(); mj++) {
							BandRow mRow = mdcBand.getRow(mj);
							for(int k = 0; k < mRow.getNodeCount(); k++) {
								ReportNode node = mRow.getNode(k);
								if(node.getType().equals("CROSSTAB")) {
									return false;
								}
							}
						}
					}   
				}
			}
		}
		
		return true;
	}

	//////////////////////////////////////////////////
	//	Info : 페이지 수 얻기 
	//////////////////////////////////////////////////
	public final int getPageCount() {
		// Zero until calculatePages finishes, or until startExport reads a URF document's count.
		return this.pageCount;
	}
	
	//////////////////////////////////////////////////
	//	Info : 마지막 에러 메시지
	//////////////////////////////////////////////////
	public final String getErrorMessage() {
		// Empty when no error has been recorded. Failures in the XML page-count patch are cleared
		// and never show here.
		return errorMessage;
	}
}
