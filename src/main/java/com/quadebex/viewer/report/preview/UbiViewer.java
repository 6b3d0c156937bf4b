/*
 * Runs one report job. Settings for the job sit in public fields. The class gets a report form
 * from a local file, a classpath resource, a URL, the form server or a gateway servlet, attaches
 * data-source and argument values to it, and then process() hands it to print or export code
 * chosen by exectype. It also loads saved URF documents, including gzip ones stored page by page
 * with a separate info file as index, and can stream them out, draw one page as SVG, merge PDF
 * files or assemble a document from HTML pages delivered by a loader thread. The usual order is
 * setParameters, then setExportParams, then loadReport; the longest constructor runs execute() at
 * once instead. Methods pass state through fields such as reportForm, document, loadedJrfFileName
 * with the reportForms cache, cacheId, totalPage and lastError, so each call depends on what
 * earlier calls left there.
 */
package com.quadebex.viewer.report.preview;

import core.FontRegistry;
import core.LogUtil;
import core.ReportViewer;

import crypto.ParamNameCodec;

import app.report.layout.MetaColumnLookup;

import error.ReportException;

import export.ExportDriver;

import form.ArgInfo;
import form.ReportForm;

import gateway.GatewayStream;

import html.HtmlRuntimeReport;

import model.FieldInfo;
import model.DataSetInfo;
import model.PageSetting;
import model.ScriptInfo;
import model.SubReportInfo;

import nexacro.NexacroRuntimeReport;

import page.DocumentPage;

import parser.CommonItemParser;
import parser.FormParser;

import print.PrintManager;

import redbc.RedbcHandler;

import render.UrfConverter;

import script.ScriptParser;

import support.FontEntry;
import support.LanguageFontHandler;
import support.PageSyncer;

import svg.SvgCanvas;
import svg.SvgWriter;

import voiceye.VoiceyeWriter;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import com.quadebex.common.util.DefaultHttpConnection;
import com.quadebex.common.util.ExportEndImpl;
import com.quadebex.common.util.FormCachePaths;
import com.quadebex.common.util.HttpConnectionImpl;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.TextUtil;
import com.quadebex.common.util.Tokenizer;
import com.quadebex.common.util.UnicodeUtil;
import com.quadebex.viewer.report.export.urf.UbiDocument;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.JFrame;

/**
 * Direct export 를 수행하는 클래스
 */
public class UbiViewer implements ReportViewer {

    /**
     * Set to this instance by execute() and initialize().
     */
    public UbiViewer self = null;

    /**
     * Base location for the common-item file when resource is "fixed": the file is then read from
     * fileURL followed by "/commonitem.xml", instead of from jrfFileDir.
     */
    public String fileURL;
    public String servletRootURL;
    /**
     * Address the gateway form request is posted to in receiveGatewayReportForm.
     */
    public String servletURL1;
    /**
     * Local-data descriptor, read only when isLocalData is set. A value starting with LDfile or
     * LRfile (case ignored) carries, from index 7 on, the name handed to the metadata lookup. The
     * value "vector" makes the form's field list come from datasetTable through setFieldList.
     */
    public String servletURL2;
    /**
     * Joined to form names by plain concatenation, so it must already end with its separator;
     * makeMasterReportForm adds a trailing "/" only to masterFileDir.
     */
    public String jrfFileDir;
    /**
     * One form name, or several separated by commas. getLoadType reads the extension after the
     * last dot of the whole string, so a name ending in .urf or .xml is loaded as a saved document
     * rather than parsed as a form.
     */
    public String jrfFileName;
    /**
     * When set, replaces jrfFileDir only while the master form is being made; makeMasterReportForm
     * restores the old directory afterwards.
     */
    public String masterFileDir = "";
    /**
     * A non-empty name makes every loadReport build a master form, with its own data binding,
     * arguments and sqlPre/sqlPost scripts.
     */
    public String masterFileName = "";
    public String pageScope = "all";

    /**
     * One of three shapes, see parseDataSource: a single gateway class name, "#"-separated pairs
     * of data-set name and db info, or local data placed after one of two LOCALDATASET markers.
     */
    public String dataSource;
    /**
     * Chooses the action of process(): TYPE3 prints, TYPE5 prints with isPrintEnabled cleared,
     * TYPE6 exports through execExport. The constructor and loadReport rewrite unrecognized values
     * to TYPE2.
     */
    public String exectype;
    /**
     * Arguments as alternating names and values separated by "#"; parseArgs turns them into a
     * table, and a name ending in ".N" targets form N of a multi-form load.
     */
    public String arg;

    public boolean isUTF8 = false;
    /**
     * When true, receiveGatewayReportForm encrypts both posted file names with StrUtil.encrypt; it
     * takes precedence over isUnicode there.
     */
    public boolean isDeflater = false;
    public boolean isBase64 = false;

    public boolean isAutoSize = true;

    public int itemLimit = 100;

    public boolean useMemoryBuffer = true;

    public boolean isAppendMode = true;
    /**
     * When true (and isDeflater false), the gateway request encodes the file names through
     * UnicodeUtil before URL encoding.
     */
    public boolean isUnicode = false;
    /**
     * Set through setExportDS, which stores -1 in place of any other negative value.
     */
    public double exportDataScale = 1.0;

    /**
     * When true, loadReport builds multiCount forms from the one jrfFileName instead of splitting
     * it on commas. loadReport clears it for any load type other than a plain form name.
     */
    public boolean isMultiReport = false;
    /**
     * Streaming multi-form loads only: reset at the start of each loadReport and set once a later
     * form's page setting encrypts differently from the first form's.
     */
    public boolean isEncryptionChanged = false;
    /**
     * Number of forms built from jrfFileName while isMultiReport holds; also the size checked when
     * deciding whether reportForms can be reused.
     */
    public int multiCount = 1;
    /**
     * Cleared by loadReport on the single-document route, where only one form or file is loaded.
     */
    public boolean isMultiReportPaging = true;

    /**
     * "fixed" moves image and common-item paths to the root and reads common items relative to
     * fileURL; constructors and setters default it to "auto". The String setParameters overloads
     * store their encoding argument here.
     */
    public String resource;
    public String backgroundColor = "255,255,255";
    public String reportTitle = "";
    public String sheetName = "";
    /**
     * jrfFileName of the last load that finished. receiveForm and loadReport compare against it to
     * reuse forms; an empty value means nothing is cached.
     */
    public String loadedJrfFileName = "";

    /**
     * Server that makeReportForm posts its encoded form request to when isLocalFile is false.
     */
    public String ubiServerURL;
    /**
     * True makes makeReportForm read the form itself; the 16-argument constructor sets it, while
     * setParameters leaves it as it was.
     */
    public boolean isLocalFile = false;
    /**
     * Switches data binding from the "#"-pairs of dataSource to metadata lookups or the
     * servletURL2 descriptor, in both receiveForm and loadReport.
     */
    public boolean isLocalData = false;

    /**
     * Compared case-insensitively with two client names when isRuntimeReport is set, to pick the
     * runtime builder in loadReport; parseDataSource also compares it, case-sensitively, to pick
     * the first local-data marker.
     */
    public String clientType = "";

    /**
     * When true, loadReport skips data-source parsing and load-type routing and builds the form
     * from runtimeReportSrc.
     */
    public boolean isRuntimeReport = false;
    public String runtimeReportSrc = "";

    /**
     * Records separated by the character with code 28, each holding four fields separated by the
     * character with code 29; loadReport keeps only four-field records in datasetInfoList.
     */
    public String datasetInfos = "";
    /**
     * Rebuilt on every non-runtime loadReport; left null when datasetInfos is empty.
     */
    public ArrayList datasetInfoList = null;

    static {
        // Runs once when the class loads, before any instance exists, so AWT classes used for
        // fonts and images work without a display.
        System.setProperty("java.awt.headless", "true");
    }
    public boolean isCompareMode = false;
    public boolean isNewFileMode = false;

    /**
     * Row and column delimiters; constructors and setters pass them through convertDelimiter, so
     * names such as TAB or ENTER become control characters.
     */
    public String rowdim = "^n";
    public String coldim = "^t";

    /**
     * Three property sets parsed from the common-item XML. They are filled only while all three
     * are null, so once loaded they stay in place for later forms on this instance.
     */
    public Properties commonProperties;
    public Properties commonSubProperties;
    public Properties commonExtraProperties = null;
    public String fontElement = null;

    public String defaultFont = "Dialog";
    /**
     * Image and common-item paths are reset to these defaults at the start of each makeReportForm;
     * resource "fixed" switches all of them to "/".
     */
    public String imageDirPath = "/work/images/";
    public String imageDirUrl = "/work/images/";

    public String commonImageDirPath = "/work/commonimages/";
    public String commonImageDirUrl = "/work/commonimages/";
    /**
     * Relative path of the common-item file under jrfFileDir; "fixed" changes it to
     * "/commonitem.xml" under fileURL.
     */
    public String commonItemPath = "property/commonitem.xml";

    public JFrame frame;

    public ViewerCallback callback;

    /**
     * The form being processed. setArgInfos, execPrint, execExport, setLocalDbInfos and the export
     * methods use it directly, so a form must be loaded before they run.
     */
    public ReportForm reportForm;
    /**
     * Copy of the first form's page setting in a streaming multi-form load; reset at each
     * loadReport.
     */
    private PageSetting firstPageSetting;
    /**
     * Rebuilt by every loadReport; null when there is no master file or when making it failed.
     */
    public ReportForm masterReportForm;

    /**
     * Slot m holds an unbound clone of form m of the last multi-form load; receiveForm sets the
     * array to null.
     */
    public ReportForm reportForms[]; // 고속 다중 리포트 출력을 위한 reportForm 배열
    /**
     * Starts true and is cleared by execute() and initialize(); applyMultiArgs reads it.
     */
    public boolean isFirstLoad = true;

    /**
     * Cleared on the data-only route (TYPE5) before printing.
     */
    public boolean isPrintEnabled = true;
    /**
     * Master-page count of the current form, read by setMasterPages after each successful
     * receiveForm.
     */
    private int masterPageCount;
    /**
     * Copied from the form's page setting every time receiveForm gets or reuses a form.
     */
    public String reportType = "D";

    public boolean isIgnoreCaseMode = false;

    /**
     * Set to false before exports by doDrmExport and the exportReport methods.
     */
    public boolean execPrint = true;
    public boolean exists = true;

    /**
     * Raw text fetched by makeReportForm: the common-item XML and, below, the form XML. Both are
     * cleared at the start of each make and of each gateway request.
     */
    private String commonItemXml = "";
    private String formString = "";

    /**
     * Data supplied by the caller. setDataset adds type-tagged strings keyed by sqlid,
     * setFieldList replaces the whole table, and parseDataSource adds local data taken from
     * dataSource. The String setParameters overloads overwrite it, with null when none is given.
     */
    public Hashtable datasetTable = null;
    private boolean isStandalone = false;
    /**
     * When true, form and common-item files are opened with getResourceAsStream on this class
     * instead of as files or URLs.
     */
    private boolean isClasspathResource = false;

    /**
     * Output name. loadReport borrows it to carry each saved .urf path while appending and
     * restores it afterwards; in URF output it gains ".urf" when it has no dot, and it is cleared
     * after a URF save.
     */
    public String exportFileName = null;
    /**
     * Normalized by setExportParams. loadReport upper-cases it and looks for "URF" and for option
     * letters; process() compares it case-insensitively.
     */
    public String exportFormat = "";

    public boolean exportAsOrgImage = false;
    /**
     * Image compression name, set by the three-argument setExportParams.
     */
    public String compression = "PACKBITS";
    /**
     * Scale factor derived from a percentage in setImageScale.
     */
    public double imageScale = 1.0D;
    /**
     * Passed to the URF-to-PDF conversion in exportPdf; null means none was set.
     */
    public String exportPassword;
    /**
     * These three flags build the permission mask in exportPdf.
     */
    public boolean pdfAllowPrinting = true;
    public boolean pdfAllowModify = true;
    public boolean pdfAllowCopy = true;

    /**
     * Page range set by setExportPages; exportHtmlUrf waits for exportPageFrom, or for page 1 when
     * it is 0.
     */
    public int exportPageFrom = 0;
    public int exportPageTo = 0;
    public boolean isLogEnabled = false;
    public Connection connection = null;
    public Hashtable elementCache = null;
    public Hashtable sheetCache = null;
    public Hashtable tableCache = null;
    public Hashtable argTable = null;
    public Hashtable imageCache = null;

    /**
     * Selects makeGatewayReportForm instead of makeReportFormWithCache for forms loaded on the
     * multi-form route.
     */
    public boolean useGateway = false;
    /**
     * Set when dataSource is a single "#"-token and not cleared afterwards. A non-empty value
     * makes setDBInfos give this value to every data set, whatever the pairs say.
     */
    public String gatewayClass = "";
    /**
     * Key for the temporary file paths from FormCachePaths. It is swapped for a fresh id while one
     * form is made and restored afterwards.
     */
    public String cacheId = "";

    /**
     * Marks that document, not a form, holds the content. loadReport also reads it on entry: a
     * single .jrf name with this flag set is loaded as a preview.
     */
    public boolean isURF = false;
    /**
     * The current URF document, whether loaded from a file, built from forms or assembled from
     * HTML pages.
     */
    public UbiDocument document = null;

    public boolean isDebug = false;
    public boolean fontRevision = true;
    /**
     * Last error text, usually an "ER" code, "#" and a message. Many steps set their own message
     * only when this is empty, so the first recorded cause is kept.
     */
    private String lastError = "";
    /**
     * Pages produced by the last load or export: from the combined document, the streaming count
     * or the export driver.
     */
    private int totalPage = 0;
    /**
     * Passed to toHtmlPages by reportToHtmlPages.
     */
    public boolean includeImage = false;
    public boolean isHtmlPageBreak = false;

    public String serviceId = "";
    /**
     * Set by loadReport when a single .jrf is loaded while isURF is already true. The form then
     * takes the multi-form route, and the pages of the built document are sorted with
     * sortRepeatPages.
     */
    public boolean isUrfPreview = false;
    public boolean excelExportLineItem = false;
    public boolean adjustpage = false;
    public String excelPrintPaperSize = "";

    public int excelPrintfitWidth = 0;
    public int excelPrintfitHeight = 0;
    public boolean excelSheetPerReport = false;
    public boolean excelSheetPerMasterPage = false;

    public boolean excelSheetPerPage = false;
    public int excelSheetPerPageCount = 100;
    public boolean excelOrgItemType = false;
    public boolean hml_TableProtect = false;
    public String floatingTextMode = "InFrontOfText";

    public String defaultExportType = "hml";
    public boolean isZipExportFile = false;
    public boolean isTiffPerPage = false;
    public String session = "";
    public String sessionid = "";
    public String extraInfo = "";
    public String gatewayProtocolType = "1";
    public boolean isExportChartImage = true;
    public boolean isUseIndex = true;
    private ExportDriver[] exportDrivers = null;
    private UbiDocument pendingDocument = null;
    private boolean hasMessage = false;
    public boolean isVoiceye = false;
    /**
     * Created once per instance, when its enabling flag is set and a URF document is loaded or
     * built, and fed that document's info.
     */
    private VoiceyeWriter voiceyeWriter = null;
    public String voiceyeClassName = "";
    /**
     * Makes the multi-form route export each form through ExportDriver.exportStream as soon as it
     * is bound, and return before any combined document is built.
     */
    public boolean isStreaming = false;
    public boolean isSvg = false;
    /**
     * Destination for the HTML that exportToSocket writes.
     */
    public OutputStream socketOutput = null;
    public String extraMessage = "";

    public boolean isRedbc = false;
    public RedbcHandler outputBuffer = null;

    public String drmDocNumber = "";
    public String drmDocName = "";
    public String drmPageNames = "";
    public String drmCopyProtectFileName = "";
    public String drmBarcodeType = "";

    public int startPage = 1;
    public String clientAddr = "";
    public String clientAgent = "";

    /**
     * A non-empty value sends openConnection and openImageConnection through httpConnection
     * instead of plain URL connections.
     */
    private String httpConnectionClassName = "";
    /**
     * Used by openConnection and openImageConnection only once a class name has been set.
     */
    public HttpConnectionImpl httpConnection = new DefaultHttpConnection();
    public boolean isEForm = false;
    /**
     * Name of the ExportEndImpl class that exportFile hands output to; getExportEnd instantiates
     * it anew on each call.
     */
    private String fileDrmClassName = "";

    /**
     * Shared with every document this viewer loads or builds; filled by addLanguageFontName and
     * addLanguageUnicodeRange.
     */
    public LanguageFontHandler languageFontHandler = new LanguageFontHandler();
    /**
     * Copied onto each document that is loaded or built.
     */
    public boolean isMultiLanguage = false;
    public boolean isFastMode = true;
    /**
     * True while exportHtmlUrf waits on its loader thread and exports.
     */
    public boolean isHtmlUrfRunning = false;
    /**
     * Created by exportHtmlUrf. It tracks the page count and which pages the loader has delivered,
     * and addHtmlPage and deleteHtmlPage need it.
     */
    public PageSyncer pageSyncer = null;
    /**
     * Joins the two lines of a multi-line log entry.
     */
    public final String lineSeparator = System.getProperty("line.separator");
    public final String tab = "\t";
    /**
     * When non-empty, messages go through LogUtil under this key, mostly only while isDebug is
     * set; when empty, many messages print to standard output instead. makeReportForm also sends
     * it to the form server.
     */
    public String debugKey = "";

    public boolean isCommonItemLogEnabled = false;
    public String logId = "";
    public int limitedPage = 0;

    /**
     * Created on the first execExport and reused by later ones, so a second export on the same
     * viewer shares the driver.
     */
    private ExportDriver exportDriver = null;
    public String serviceName = "";
    public int reservedCountE = 0;
    public int reservedCountG = 0;

    /**
     * Does not run initFonts(), unlike the boolean constructors; fields keep their declared
     * defaults.
     */
    public UbiViewer() {
    }

    /**
     * Sets up fonts only; parameters come later through setParameters, and the job runs through
     * loadReport.
     */
    public UbiViewer(boolean isStandalone) {
        this(isStandalone, false);
    }

    public UbiViewer(boolean isStandalone, boolean isClasspathResource) {
        this.isStandalone = isStandalone;
        this.isClasspathResource = isClasspathResource;
        initialize();
    }

    /**
     * Each shorter constructor forwards with defaults for the trailing arguments, such as arg "",
     * exectype "TYPE2", resource "auto" and delimiters "^n" and "^t", and the chain ends in the
     * 16-argument constructor, so every one of them runs the job at once.
     */
    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, "", "TYPE2", "auto", false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, "TYPE2", "auto", false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, "auto", false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isClone) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isClone, false);

    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isClone, boolean isMultiReport) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isClone, isMultiReport, "^n", "^t");
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isClone, boolean isMultiReport, String rowdim, String coldim) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isClone, isMultiReport, rowdim, coldim, false);
    }

    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isClone, boolean isMultiReport, String rowdim, String coldim, boolean isUnicode) {
        this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isClone, isMultiReport, rowdim, coldim, isUnicode, false);
    }

    /**
     * Stores the parameters and runs execute() at once. An exectype other than TYPE3 or TYPE5
     * becomes TYPE2.
     */
    public UbiViewer(String fileURL, String servletURL1, String servletURL2, String jrfFileDir, String jrfFileName, String dataSource, String arg, String exectype, String resource, boolean exists, boolean isUTF8, boolean isDeflater, String rowdim, String coldim, boolean isUnicode, boolean isBase64) {

        this.isUnicode = isUnicode;
        this.fileURL = fileURL;
        this.servletURL1 = servletURL1;
        this.servletURL2 = servletURL2;
        this.jrfFileDir = jrfFileDir;
        this.jrfFileName = jrfFileName;
        // Set unconditionally, so forms in this mode are read by makeReportForm itself rather than
        // requested from ubiServerURL.
        this.isLocalFile = true;
        this.dataSource = dataSource;
        this.arg = arg;
        this.exists = exists;

        // A null exectype throws NullPointerException here, before any field below is set.
        if (!(exectype.equals("TYPE3") || exectype.equals("TYPE5"))) {
            exectype = "TYPE2";
        }
        this.exectype = exectype;

        this.resource = resource;
        this.isUTF8 = isUTF8;

        // convertDelimiter calls indexOf on its argument, so null delimiters throw here.
        this.rowdim = convertDelimiter(rowdim);
        this.coldim = convertDelimiter(coldim);

        this.isBase64 = isBase64;

        // Runs the whole job inside the constructor, so when the object is returned the job has
        // already finished or failed; getLastError tells which.
        execute();
    }

    /**
     * This is an example of use.
     */
    public static final void main(String[] args) {
        // The JVM always passes a non-null array to main, so the first branch serves only direct
        // calls. Argument counts other than 6 to 10 do nothing.
        if (args == null) {
            new UbiViewer(true);
        } else {
            int i = args.length;
            if (i == 6) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5]);
            } else if (i == 7) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
            } else if (i == 8) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
            } else if (i == 9) {
                new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
            } else if (i == 10) {
                // The tenth argument becomes exists only when it is exactly "true".
                new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9].equals("true"));
            }
        }
    }

    /**
     * Order: fonts, form, common properties, then process(). A failure to get the form stops
     * before process(), and an exception from process() leaves ER0829 in lastError unless an
     * error is already there.
     */
    public final void execute() {
        self = this;
        isFirstLoad = false;

        // initFonts is static and synchronized, so concurrent viewers fill the shared registry
        // only while it is empty.
        initFonts();

        printStart();

        // receiveCommonProperties always returns true, so only a form failure stops the job here.
        if (!receiveForm()) return;
        if (!receiveCommonProperties()) return;

        try {
            process();
        } catch (Exception e) {
            if ("".equals(lastError)) {
                lastError = "ER0829#An Unknown error occurred while creating file";
            }
        }
    }

    /**
     * Prepares fonts without loading anything; the boolean constructors call it.
     */
    public final void initialize() {
        isFirstLoad = false;
        self = this;
        initFonts();
    }

    /**
     * Drops the four per-form caches between forms of a multi-form load, so each form starts with
     * them null.
     */
    private void clearCaches() {
        elementCache = null;
        sheetCache = null;
        tableCache = null;
        imageCache = null;
    }

    /**
     * Fills the shared FontRegistry only when empty: fonts gets one FontEntry per name in
     * DEFAULT_FONTS. The two checks are independent, so a registry that already has fonts still
     * gets the name list below when that list is empty.
     */
    private static final synchronized void initFonts() {
        if (FontRegistry.fonts == null || FontRegistry.fonts.size() < 1) {
            FontRegistry.fonts = new Hashtable();
            for (int i = 0; i < DEFAULT_FONTS.length; i++) {
                FontRegistry.fonts.put(DEFAULT_FONTS[i], new FontEntry(DEFAULT_FONTS[i]));
            }
        }
        // fontNames must already exist; this adds the fixed names only when the list is empty, so
        // repeated calls add nothing.
        if (FontRegistry.fontNames.size() == 0) {
            FontRegistry.fontNames.addElement("ANTIQUE OLIVE");
            FontRegistry.fontNames.addElement("ARIAL");
            FontRegistry.fontNames.addElement("ARIAL NARROW");
            FontRegistry.fontNames.addElement("BOOK ANTIQUA");
            FontRegistry.fontNames.addElement("BOOKMAN OLD STYLE");
            FontRegistry.fontNames.addElement("GARAMOND");
            FontRegistry.fontNames.addElement("GEORGIA");
            FontRegistry.fontNames.addElement("PALATINO LINOTYPE");
            FontRegistry.fontNames.addElement("TAHOMA");
            FontRegistry.fontNames.addElement("TIMES NEW ROMAN");
            FontRegistry.fontNames.addElement("TREBUCHET MS");
            FontRegistry.fontNames.addElement("VERDANA");
            FontRegistry.fontNames.addElement("COMIC SANS MS");
            FontRegistry.fontNames.addElement("COURIER NEW");
            FontRegistry.fontNames.addElement("HY궁서B");
            FontRegistry.fontNames.addElement("LUCIDA SANS UNICODE");
        }
    }

    /**
     * Gets the form and common properties as execute() does, then only applies arguments;
     * process() is not run.
     */
    public final void loadPage() {
        if (!receiveForm()) return;
        if (!receiveCommonProperties()) return;
        setArgInfos();
    }

    /**
     * Loads a gzip URF stored page by page. The info file's first int gives the page count j, page
     * 1 becomes document, and pages 2 to j are appended; a page that can't be read is skipped and
     * leaves ER0843 in lastError, even though the method can still return true. The result then
     * goes through process() with the current exectype.
     */
    public final boolean RetrieveGZipUrf(String sDocURL, String sInfoURL, boolean disposable) {
        StringBuffer logBuffer = new StringBuffer();
        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RETRIEVE_GZIPURF] > START");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        // A null or empty name fails before any file is opened.
        if (sDocURL == null || "".equals(sDocURL) || sInfoURL == null || "".equals(sInfoURL)) {
            lastError = "ER0863#Urf(or Info) file name is none";
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE_GZIPURF] > ERROR : " + lastError);
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RETRIEVE_GZIPURF] > END");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return false;
        }
        int j = 0;
        RandomAccessFile raf = null;
        try {
            // Only the page count is read here; readGzipPage reopens the info file for each page,
            // so a count of 0 or 1 loads just page 1.
            raf = new RandomAccessFile(sInfoURL, "r");
            raf.seek(0);
            j = raf.readInt();
        } catch (Exception e) {
            lastError = "ER0864#Error accessing info file";
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE_GZIPURF] > RANDOM ACCESS FILE EXCEPTION : " + lastError + " - " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RETRIEVE_GZIPURF] > END");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Page 1 decides success: if it can't be read the method fails, even when later pages
        // could be read.
        document = readGzipPage(sDocURL, sInfoURL, 1);
        if (document == null) {
            lastError = "ER0865#Error creating document";
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE_GZIPURF] > ERROR : " + lastError);
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RETRIEVE_GZIPURF] > END");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return false;
        }
        // Pages are appended in index order, so the combined document keeps the page order of the
        // file.
        if (j > 1) {
            for (int ii = 2; ii <= j; ii++) {
                UbiDocument doc = readGzipPage(sDocURL, sInfoURL, ii);
                if (doc != null) {
                    document.append(doc);
                }
            }
        }
        if (document != null) {
            try {
                // A blank form is attached, as loadUrf does, so code that reads reportForm has an
                // object; isURF marks that document is the content.
                reportForm = new ReportForm(this);
                document.setViewer(this);
                isURF = true;
                if (isVoiceye && voiceyeWriter == null) {
                    voiceyeWriter = new VoiceyeWriter(this);
                    voiceyeWriter.setDocumentInfo(document.getVoiceyeInfo());
                }
                process();
            } catch (Exception ex) {
                lastError = "ER0866#Unknown error occurred while processing export";
                if (isDebug) {
                    if ("".equals(debugKey)) {
                        System.out.println("Load Report Error : " + lastError + " - " + ex.getMessage());
                        ex.printStackTrace();
                    } else {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE_GZIPURF] > LOAD REPORT EXCEPTION : " + lastError + " - " + ex.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                }
                if (!"".equals(debugKey) && isDebug) {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE_GZIPURF] > END");
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
                return false;
            }
        }
        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RETRIEVE_GZIPURF] > END");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        return true;
    }

    /**
     * Cuts one page out of the gzip URF using the info file as an index of longs from byte 40:
     * page 1 spans from 0 to the long at 40, and page p ≥ 2 spans from the long at 40 + 8·(p − 2)
     * to the next long. Example: page 3 reads offsets at bytes 48 and 56, and its size is the
     * second minus the first. Missing files or an unreadable slice give null.
     */
    private UbiDocument readGzipPage(String sDocURL, String sInfoURL, int page) {
        File fDocURL = new File(sDocURL);
        if (!fDocURL.exists()) return null;
        File fInfoURL = new File(sInfoURL);
        if (!fInfoURL.exists()) return null;

        // If the index read fails, the size stays 0, the gzip step in readGzipUrf fails on the
        // empty slice, and the page comes back null.
        long pageLocalPosition = -1;
        long pageLocalLen = -1;
        long pageLocalSize = 0;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fInfoURL, "r");
            if (page == 1) {
                pageLocalPosition = 0;
                raf.seek(40);
                pageLocalLen = raf.readLong();
            } else {
                raf.seek(40 + 8 * (page - 2));
                pageLocalPosition = raf.readLong();
                pageLocalLen = raf.readLong();
            }
            pageLocalSize = pageLocalLen - pageLocalPosition;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The page text is parsed as its own document so that RetrieveGZipUrf can append it to
        // page 1.
        UbiDocument tmpDoc = null;
        try {
            String xmlPage = readGzipUrf(fDocURL, pageLocalPosition, pageLocalSize);
            if (xmlPage != null && !xmlPage.equals("")) {
                StringReader sr = new StringReader(xmlPage);
                tmpDoc = new UbiDocument(sDocURL);
                if (tmpDoc != null) {
                    tmpDoc.hasInfo = true;
                    tmpDoc.parse(sr);
                }
            }
        } catch (Exception e) {
            if ("".equals(debugKey)) {
                e.printStackTrace();
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[GET GZIP_STREAMPAGE] > EXCEPTION : " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        return tmpDoc;
    }

    /**
     * Reads pageLocalSize bytes starting at pageLocalPosition, gunzips them and decodes UTF-8. Any
     * failure, including a slice that isn't a complete gzip stream, sets ER0843 and returns an
     * empty string rather than null, so callers test for "".
     */
    private String readGzipUrf(File f, long pageLocalPosition, long pageLocalSize) {
        StringBuffer answer = new StringBuffer();
        FileInputStream fis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            fis = new FileInputStream(f);
            fis.skip(pageLocalPosition);
            byte b[] = null;
            int readCount = 0;
            long remainPageSize = pageLocalSize;
            // The read length is capped at the remaining size, so reading stops exactly at the end
            // of the slice. Example: a 20000-byte slice is read as 8192, 8192, then 3616 bytes; a
            // size of 0 reads nothing.
            while ((readCount = fis.read((b = new byte[8192]), 0, (int) Math.min(8192L, remainPageSize))) > 0) {
                baos.write(b, 0, readCount);
                remainPageSize -= readCount;
                if (remainPageSize == 0) {
                    break;
                }
            }
            // Decompression works on an in-memory copy of the slice, so each page must fit in
            // memory twice, compressed and expanded.
            byte[] rst = baos.toByteArray();
            baos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(rst);
            GZIPInputStream gzis = new GZIPInputStream(bais);
            BufferedInputStream bis2 = new BufferedInputStream(gzis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte b2[] = null;
            int cnt2 = 0;
            while ((cnt2 = bis2.read((b2 = new byte[8192]), 0, 8192)) > 0)
                bos.write(b2, 0, cnt2);
            bis2.close();
            gzis.close();
            bais.close();
            bos.close();
            answer.append(bos.toString("UTF-8"));
        } catch (Exception e) {
            lastError = "ER0843#Error reading gzip urf";
            if ("".equals(debugKey)) {
                e.printStackTrace();
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[READ GZIP_URF] > EXCEPTION : " + lastError + " - " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        // Trimmed, so whitespace around the XML is dropped before it is parsed or spliced.
        return answer.toString().trim();
    }

    /**
     * Writes an URF to out as plain UTF-8 XML. With an info file, each page is decompressed on its
     * own and the pieces are spliced into one document; without one, the whole file is read as one
     * gzip stream. out is closed on success but not when an exception ends the method.
     */
    public final boolean sendGzipUrf(OutputStream out, String url, String urlInfo, boolean isInfo) {
        lastError = "";
        File docFile = new File(url);
        if (!docFile.exists()) {
            lastError = "ER0841#Urf file not found";
            return false;
        }
        // The info file is checked only when it is used; with isInfo false, urlInfo is never read.
        if (isInfo) {
            File fInfoURL = new File(urlInfo);
            if (!fInfoURL.exists()) {
                lastError = "ER0842#Info file not found";
                return false;
            }
        }
        RandomAccessFile raf = null;
        int j = 0;
        long start = -1;
        long end = -1;
        long len = 0;
        try {
            if (isInfo) {
                raf = new RandomAccessFile(urlInfo, "r");
                raf.seek(0);
                j = raf.readInt();
                for (int ii = 1; ii <= j; ii++) {
                    if (ii == 1) {
                        start = 0;
                        raf.seek(40);
                        end = raf.readLong();
                    } else {
                        raf.seek(40 + 8 * (ii - 2));
                        start = raf.readLong();
                        end = raf.readLong();
                    }
                    len = end - start;
                    String xmlPage = readGzipUrf(docFile, start, len);
                    if (xmlPage != null && !xmlPage.equals("")) {
                        if (ii == 1) {
                            // The 20 characters after pagecount= are replaced with the quoted
                            // count padded by StrUtil.rpad to 20, so the header keeps its length.
                            // Example: j = 3 writes "3" in quotes followed by 17 padding
                            // characters. A first page without pagecount= makes substring throw,
                            // and the send fails with ER0849.
                            String attr = "pagecount=";
                            int p1 = xmlPage.indexOf(attr);
                            String prevPageCount = xmlPage.substring(p1, p1 + 20 + attr.length());
                            String strPageCount = "\"" + j + "\"";
                            xmlPage = xmlPage.replaceFirst(prevPageCount, attr + StrUtil.rpad(strPageCount, 20));
                        }
                        // With several pages, the first keeps its <Doc> but loses its last </Doc>,
                        // the last loses its first <Doc>, and middle pages lose both, so the
                        // concatenation has one outer pair. With one page it is sent whole.
                        if (j > 1) {
                            int delIndex = xmlPage.lastIndexOf("</Doc>");
                            if (ii == 1) {
                                xmlPage = xmlPage.substring(0, delIndex);
                            } else if (ii == j) {
                                xmlPage = xmlPage.replaceFirst("<Doc>", "");
                            } else {
                                xmlPage = xmlPage.substring(0, delIndex).replaceFirst("<Doc>", "");
                            }
                        }
                        out.write(xmlPage.getBytes("UTF-8"));
                        out.flush();
                    }
                }
            } else {
                // docFile.length() covers the whole file, read as a single gzip stream.
                String xmlPage = readGzipUrf(docFile, 0, docFile.length());
                if (xmlPage == null || xmlPage.equals("")) return false;
                out.write(xmlPage.getBytes("UTF-8"));
                out.flush();
            }
            // Closing out here ends the stream for the caller as well; a failure to close is
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            lastError = "ER0849#Error sending urf file";
            if ("".equals(debugKey)) {
                e.printStackTrace();
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SEND GZIP_URF] > EXCEPTION : " + lastError + " - " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Classifies a name list for loadReport: 0 a form, 1 an .urf file, 2 an .xml file, 3 several
     * comma-separated forms, 4 several names whose string ends in .urf. Only the extension after
     * the last dot of the whole string counts, case ignored. Example: "a.jrf,b.urf" gives 4,
     * "a.jrf,b.xml" gives 2, "a.jrf" gives 0.
     */
    private int getLoadType(String fileNames) {
        int i = 0;
        Tokenizer tokens = new Tokenizer(fileNames, ",");
        if (tokens.countTokens() > 1) {
            i = 3;
        }
        int j = fileNames.lastIndexOf('.');
        String extension = "";
        if (j > 0) {
            extension = fileNames.substring(j + 1, fileNames.length());
        }
        // A name whose only dot is its first character has no extension here and counts as a form.
        if (extension.toLowerCase().equals("urf")) {
            if (i == 3) {
                i = 4;
            } else {
                i = 1;
            }
        } else if (extension.toLowerCase().equals("xml")) {
            i = 2;
        }
        return i;
    }

    /**
     * haveInfo is stored on the document; loadReport passes false for .urf names and true for .xml
     * names.
     */
    public final boolean retrieveUrf(String strUrl, boolean haveInfo) {
        document = new UbiDocument(strUrl);
        document.setMultiLanguage(isMultiLanguage);
        document.setLanguageFontHandler(languageFontHandler);
        document.hasInfo = haveInfo;
        return loadUrf();
    }

    /**
     * Loads document, attaches a blank form and runs process(). The error codes are ER0869 when
     * load() fails, ER0870 for a null document, and ER0868 when process() throws; ER0868 replaces
     * any earlier message.
     */
    private boolean loadUrf() {
        StringBuffer logBuffer = new StringBuffer();
        if (document != null) {
            if (document.load()) {
                try {
                    reportForm = new ReportForm(this);
                    document.setViewer(this);
                    if (isVoiceye && voiceyeWriter == null) {
                        voiceyeWriter = new VoiceyeWriter(this);
                        voiceyeWriter.setDocumentInfo(document.getVoiceyeInfo());
                    }
                    process();

                } catch (Exception ex) {
                    lastError = "ER0868#Error creating file";
                    if (isDebug) {
                        if ("".equals(debugKey)) {
                            System.out.println("loadReport Error : " + lastError + " - " + ex.getMessage());
                            ex.printStackTrace();
                        } else {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE URF] > EXCEPTION : " + lastError + " - " + ex.getMessage());
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    }
                    return false;
                }
            } else {
                lastError = "ER0869#Error reading urf file";
                if (isDebug && !"".equals(debugKey)) {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE URF] > EXCEPTION : " + lastError);
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
                return false;
            }
        } else {
            lastError = "ER0870#Urf document is null";
            if (isDebug && !"".equals(debugKey)) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RETRIEVE URF] > ERROR : " + lastError);
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return false;
        }
        return true;
    }

    /**
     * Main entry after setParameters. It resets per-load state, builds the optional master form,
     * then takes one route: multi-form loads and URF previews (load types 3 and 4) build one
     * document from all forms and save it as URF or pass it to process(); .urf and .xml names load
     * through retrieveUrf; single forms go through receiveForm, and runtime reports build their
     * form from runtimeReportSrc. Returns false with lastError set on failure.
     */
    public final boolean loadReport() {
        StringBuffer logBuffer = new StringBuffer();
        if (isDebug) {
            if ("".equals(debugKey)) {
                System.out.println("Start Report..");
                Date curdate = new Date();
                System.out.println("1:" + curdate); // 테스트 시간
            } else {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > START");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        // Cleared here, so the "".equals(lastError) checks below see only errors of this load.
        lastError = "";

        //encryption 설정이 변경 되었는지를 판단하기 위한 초기화
        isEncryptionChanged = false;
        firstPageSetting = null;

        // Built on every load; a failure leaves it null and does not stop the load.
        masterReportForm = makeMasterReportForm();

        boolean isRuntime = isRuntimeReport;

        if (!isRuntime) {
            datasetInfoList = null;  // 데이터셋 정보 초기화

            char gs = 29;
            char rs = 28;
            // Only records that split into exactly four fields are kept. Example:
            // "a<29>b<29>c<29>d<28><28>x" keeps one entry and skips the empty and the one-field
            // record (numbers are character codes).
            if (datasetInfos != null && !datasetInfos.equals("")) {
                datasetInfoList = new ArrayList();
                try {
                    String dsinfos[] = datasetInfos.split("" + rs);
                    for (int i = 0; i < dsinfos.length; i++) {
                        if (dsinfos[i].equals("")) continue;
                        String dsinfo[] = dsinfos[i].split(gs + "");
                        if (dsinfo.length == 4) {
                            String dsInfo[] = new String[4];
                            dsInfo[0] = dsinfo[0];
                            dsInfo[1] = dsinfo[1];
                            dsInfo[2] = dsinfo[2];
                            dsInfo[3] = dsinfo[3];
                            datasetInfoList.add(dsInfo);
                        }
                    }
                } catch (Exception e) {
                    if ("".equals(debugKey)) {
                        e.printStackTrace();
                    } else {
                        lastError = "ER0814#Error extracting information of dataset";
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                        // With a debugKey the error is logged and lastError cleared again, so a
                        // bad dataset string doesn't fail the load.
                        lastError = "";
                    }
                }
            }
        }
        if (!isRuntime) {
            // The returned table is dropped here; the call matters for storing local data carried
            // by dataSource into datasetTable.
            parseDataSource(dataSource);
            // A URF flag left from an earlier call plus a single .jrf name turns the load into a
            // one-form multi-report preview, so it takes the multi-form route below. With isURF
            // set, a jrfFileName shorter than 4 characters makes substring throw.
            if (isURF && jrfFileName.substring(jrfFileName.length() - 4).compareToIgnoreCase(".jrf") == 0 && jrfFileName.indexOf(",") < 0 && !isMultiReport) {
                isURF = false;
                isUrfPreview = true;
                isMultiReport = true;
            } else {
                isUrfPreview = false;
            }

            // The load type is computed before isURF is cleared; isURF is set again only once a
            // document exists.
            int loadType = getLoadType(jrfFileName);
            isURF = false;

            // Unlike the constructor, TYPE4 and TYPE6 are kept here; other values become TYPE2.
            if (!(exectype.equals("TYPE3") || exectype.equals("TYPE5") || exectype.equals("TYPE4") || exectype.equals("TYPE6"))) {
                exectype = "TYPE2";
            }
            // isMultiReport survives only for a plain form name, which it turns into type 3; any
            // other type clears it. Example: isMultiReport with "a.jrf" gives type 3 with
            // multiCount forms, and with "a.urf" gives type 1 and isMultiReport false.
            if (loadType == 0 && isMultiReport) {
                loadType = 3;
            } else {
                isMultiReport = false;
            }
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > LOAD_TYPE : " + loadType);
                logBuffer.append(lineSeparator);
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > IS_URF_PREVIEW : " + isUrfPreview);
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }

            // Multi-form route: several forms, several saved files, or a preview.
            if (loadType == 3 || loadType == 4 || isUrfPreview) {
                int pageCount = 0;
                // A dataSource with one "#"-token is a gateway class name, which setDBInfos then
                // gives to every data set.
                Tokenizer dsgt = new Tokenizer(dataSource, "#");
                int gtCount = dsgt.countTokens();
                if (gtCount == 1) {
                    gatewayClass = dataSource;
                }
                // Starts as the name/value pairs of dataSource; local-data binding below can
                // replace it with a metadata lookup, and the replacement stays for later forms.
                Hashtable masterArgInfo = parseDbInfo(dataSource);
                // Rebuilt from arg on every load; applyMultiArgs then rewrites it form by form.
                argTable = parseArgs(arg);
                UbiDocument doc = null;
                boolean isFirstDoc = true;
                ArrayList fileNames = null;
                int formCount = 0;
                // formCount is the number of forms: multiCount for a multi-report, otherwise the
                // number of comma-separated names in jrfFileName.
                if (isMultiReport) {
                    fileNames = null;
                    formCount = multiCount;
                } else {
                    fileNames = splitFileNames(jrfFileName);
                    formCount = fileNames.size();
                }

                // Both names are saved because the loop overwrites exportFileName and jrfFileName;
                // they are restored before returning.
                String orgExportFileName = exportFileName;
                String orgJrfFileName = jrfFileName;
                // reportForm gets a placeholder form, kept in orgReportForm and put back after
                // each form is exported.
                reportForm = new ReportForm(this);
                ReportForm orgReportForm = reportForm;

                String orgJrfFileName2 = "";
                boolean isSameReport = false;

                // reportForms caches one parsed form per slot, keyed by the whole jrfFileName
                // string and the number of forms. Loading the same string again uses clones of the
                // cached forms instead of fetching them; receiveForm drops the cache.
                if (!loadedJrfFileName.equals(jrfFileName) || reportForms == null || reportForms.length != formCount) {
                    reportForms = new ReportForm[formCount];
                } else {
                    isSameReport = true;
                }

                // The cache counts only once every form has loaded, so a failed load fetches again.
                loadedJrfFileName = "";

                int reportPageCount = 0;
                // For each form m: arguments suffixed with m + 1 are moved onto plain names, the
                // form is cloned from the cache or made, data and arguments are bound, and the
                // form is exported or appended to doc.
                for (int m = 0; m < formCount; m++) {
                    // Only the first name is set here; later forms set jrfFileName from
                    // orgJrfFileName2 further down.
                    if (m == 0 && !isMultiReport) {
                        jrfFileName = (String) fileNames.get(m);
                    }
                    if (loadType == 3 || isUrfPreview) {
                        ReportForm rf = null;
                        // Runs before binding, so applyArgInfos below sees this form's values in
                        // argTable.
                        applyMultiArgs(m, true);
                        if (isSameReport) {
                            // A clone is used so the cached copy stays unbound for the next load
                            // with the same names.
                            rf = (ReportForm) reportForms[m].clone();
                        } else {
                            if (!isMultiReport) {
                                orgJrfFileName2 = fileNames.get(m).toString().trim();
                            } else {
                                orgJrfFileName2 = jrfFileName;
                            }
                            try {
                                // Both wrappers make the form under a fresh cacheId and restore
                                // the previous one afterwards, so temporary files of different
                                // forms don't collide.
                                if (useGateway) {
                                    rf = makeGatewayReportForm(orgJrfFileName2);
                                } else {
                                    rf = makeReportFormWithCache(orgJrfFileName2);
                                }
                            } catch (Exception e) {
                                if ("".equals(lastError)) {
                                    lastError = "ER0806#An unknown error occurred while creating ReportForm";
                                }
                                if ("".equals(debugKey)) {
                                    LogUtil.error("[Make ReportForm Error] : " + e.getMessage());
                                } else {
                                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                                    LogUtil.log(logBuffer);
                                    logBuffer.setLength(0);
                                }
                            }
                            // Any error text stops the load, including a server message that
                            // makeReportForm stored without throwing, and a driver message left by
                            // the previous form.
                            if (!"".equals(lastError)) {
                                return false;
                            }
                            // A clone is stored rather than rf itself, because rf is modified
                            // below. A null form goes on to the ER0807 check.
                            reportForms[m] = rf == null ? null : (ReportForm) rf.clone();
                        }
                        if (rf == null) {
                            lastError = "ER0807#ReportForm is null [" + orgJrfFileName2 + "," + m + "]";
                            if ("".equals(debugKey)) {
                                LogUtil.error(lastError);
                            } else {
                                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > " + lastError);
                                LogUtil.log(logBuffer);
                                logBuffer.setLength(0);
                            }
                            rf = null;
                            if (!"".equals(debugKey) && isDebug) {
                                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                                LogUtil.log(logBuffer);
                                logBuffer.setLength(0);
                            }
                            return false;
                        } else {
                            // Data binding mirrors receiveForm. With an LDfile/LRfile descriptor,
                            // pairs from dataSource are applied first and then the descriptor
                            // lookup; local data without a descriptor uses a lookup on dataSource;
                            // otherwise only the pairs are used.
                            if (isLocalData) {
                                if (servletURL2 != null && !servletURL2.equals("")) {
                                    if (servletURL2.length() > 6 && (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile") || servletURL2.substring(0, 6).equalsIgnoreCase("LRfile"))) {
                                        boolean isldata = false;
                                        if (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile")) {
                                            isldata = true;
                                        }
                                        setDBInfos(rf.getDataSets(), masterArgInfo);
                                        setDBInfos(rf.getSubReports(), masterArgInfo);
                                        // substring(7) drops the six-letter prefix and one
                                        // separator character; isldata is true only for LDfile.
                                        masterArgInfo = new MetaColumnLookup().lookup(this, servletURL2.substring(7), isldata);
                                        // setLocalDbInfos reads fields through reportForm, so
                                        // reportForm must point at this form before the two calls.
                                        reportForm = rf;
                                        setLocalDbInfos(rf.getDataSets(), masterArgInfo);
                                        setLocalDbInfos(rf.getSubReports(), masterArgInfo);
                                    } else if (!servletURL2.equalsIgnoreCase("array") && servletURL2.equalsIgnoreCase("vector")) {
                                        setFieldList(datasetTable);
                                    }
                                } else {
                                    masterArgInfo = new MetaColumnLookup().lookup(this, dataSource);
                                    setDbInfoMap(rf, rf.getDataSets(), masterArgInfo);
                                    setDbInfoMap(rf, rf.getSubReports(), masterArgInfo);
                                }
                            } else {
                                setDBInfos(rf.getDataSets(), masterArgInfo);
                                setDBInfos(rf.getSubReports(), masterArgInfo);
                            }
                            // argTable is null only when arg parsed to nothing, in which case
                            // argument values stay as the form has them.
                            if (argTable != null) {
                                applyArgInfos(rf, rf.getArgInfo(), argTable);
                            }
                            rf.viewer = this;
                            // A form without ArgInfo is rejected with ER0808 and stops the whole
                            // load.
                            if (rf.getArgInfo() == null) {
                                rf = null;
                                lastError = "ER0808#Invalid ReportForm [Arginfo not exist] [" + orgJrfFileName2 + "," + m + "]";
                                if (!"".equals(debugKey) && isDebug) {
                                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > " + lastError);
                                    LogUtil.log(logBuffer);
                                    logBuffer.setLength(0);
                                }
                                return false;
                            }
                            // jrfFileName stays set to the current form's name until the end of
                            // the load restores the full list.
                            if (!"".equals(orgJrfFileName2)) {
                                jrfFileName = orgJrfFileName2;
                            }
                            reportForm = rf;
                            // Each form gets its own driver. reportForm points at the form only
                            // while its local db info is set and the driver runs, and is set back
                            // to the placeholder afterwards.
                            ExportDriver design = new ExportDriver(this, null);
                            // Streaming: reportPageCount carries the running page count into each
                            // exportStream call, so page numbers continue across forms. The first
                            // form's page setting is kept for the encryption comparison, which
                            // stops once a difference is found.
                            if (isStreaming) {
                                if (firstPageSetting == null) {
                                    firstPageSetting = (PageSetting) reportForm.getPageSetting().clone();
                                } else if (!isEncryptionChanged) {
                                    isEncryptionChanged = !reportForm.getPageSetting().isSameEncryption(firstPageSetting);
                                }
                                try {
                                    reportPageCount = design.exportStream(reportForm, m, formCount, reportPageCount);
                                } catch (Exception e) {
                                    // exportStream lets only the page limit through.
                                    lastError = "ER0818#Exceeded number of viewable pages.";
                                    return false;
                                }
                                totalPage = reportPageCount;
                            } else {
                                // Non-streaming mode: the first form creates the combined document
                                // and later forms are appended, so totalPage covers every form
                                // loaded so far. A failed export returns false with the driver's
                                // error message.
                                try {
                                    if (m == 0) {
                                        doc = design.createDocument(rf);
                                        doc.prepare();
                                        totalPage = doc.getPageCount();
                                    } else {
                                        UbiDocument tmpDoc = design.createDocument(rf);
                                        doc.append(tmpDoc);
                                        totalPage = doc.getPageCount();
                                    }
                                } catch (Exception e) {
                                    lastError = design.getErrorMessage();
                                    return false;
                                }
                            }
                            // Restores the placeholder and clears caches before the next form.
                            // lastError takes the driver's message; if that is non-empty, the next
                            // freshly made form stops at the lastError check.
                            reportForm = orgReportForm;
                            lastError = design.getErrorMessage();
                            clearCaches();
                            rf = null;
                            design = null;
                        }
                    } else {
                        // Saved-file route (type 4): each name is an .urf file under jrfFileDir.
                        // The first is loaded and the rest appended, with exportFileName carrying
                        // the path until it is restored after the loop.
                        this.exportFileName = jrfFileDir + fileNames.get(m).toString().trim();
                        if (m == 0) {
                            doc = new UbiDocument(this.exportFileName);
                            doc.load();
                        } else {
                            doc.appendFile(this.exportFileName);
                        }
                    }
                }
                // Recorded only after every form succeeded, so the next load with the same string
                // can reuse reportForms.
                loadedJrfFileName = orgJrfFileName;
                // Streaming has already written its output, so no document is built or saved, and
                // exportFileName and jrfFileName are left as the loop set them.
                if (isStreaming) {
                    return true;
                }
                this.exportFileName = orgExportFileName;
                if (doc != null) {
                    if (this.document != null) {
                        this.document = null;
                    }
                    // The combined document replaces any earlier one and gets the language
                    // settings and this viewer.
                    this.document = doc;
                    this.document.setMultiLanguage(isMultiLanguage);
                    this.document.setLanguageFontHandler(languageFontHandler);
                    this.document.setViewer(this);

                    // Preview pages are reordered with sortRepeatPages; other multi-form documents
                    // keep append order.
                    if (isUrfPreview) {
                        this.document.sortRepeatPages();
                    }
                }
                doc = null;
                if (loadType == 4) {
                    loadType = 3;
                }
                // From here on document is the content, for both the URF save and process().
                isURF = true;
                this.document.setFileName(this.exportFileName);
                this.document.setFontRevision(fontRevision);
                this.document.setServiceId(serviceId);
                String tmpExportFormat = exportFormat.toUpperCase();
                if (tmpExportFormat.indexOf("URF") > -1) {
                    // A name without any dot gets ".urf"; a name with a dot anywhere, even in a
                    // directory part, is kept as it is.
                    if (this.exportFileName.indexOf('.') < 0) {
                        this.exportFileName = this.exportFileName + ".urf";
                    }
                    this.document.setFileName(this.exportFileName);
                    boolean isMakeInfo = true;
                    boolean isMakeGzip = false;
                    boolean isMakeFiltered = false;
                    boolean isMakeAny = false;
                    if (tmpExportFormat.indexOf('I') > -1) {
                        isMakeInfo = false;
                    }
                    if (tmpExportFormat.indexOf('P') > -1) {
                        isMakeFiltered = true;
                    }
                    if (tmpExportFormat.indexOf('A') > -1) {
                        isMakeAny = true;
                    }
                    if (tmpExportFormat.indexOf('G') > -1) {
                        isMakeGzip = true;
                    }
                    // The format checked here also turns filtering on and later packs the page
                    // files into one file.
                    if (exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
                        isMakeFiltered = true;
                    }
                    this.document.makeInfo = isMakeInfo;
                    this.document.makeFiltered = isMakeFiltered;
                    this.document.makeAny = isMakeAny;
                    this.document.makeGzip = isMakeGzip;
                    // A save failure gives ER0812 and ends the load; jrfFileName is not restored
                    // on that path.
                    try {
                        this.document.save();
                    } catch (Exception e) {
                        lastError = "ER0812#Error closing document";
                        if (isDebug) {
                            if ("".equals(debugKey)) {
                                System.out.println("loadReport Error : " + lastError + " - " + e.getMessage());
                                e.printStackTrace();
                            } else {
                                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E][LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                                LogUtil.log(logBuffer);
                                logBuffer.setLength(0);
                            }
                        }
                        if (!"".equals(debugKey) && isDebug) {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                        return false;
                    }
                    if (exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
                        if (isDebug) {
                            if ("".equals(debugKey)) {
                                System.out.println("Make Makrany Urf");
                            } else {
                                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > MAKE MARKANY URF");
                                LogUtil.log(logBuffer);
                                logBuffer.setLength(0);
                            }
                        }
                        // Packs per-page files into exportFileName: a big-endian int page count,
                        // then for each page its length as an int and its bytes. Each page file is
                        // deleted once copied. Example: pages of 100 and 50 bytes give 4 + 4 + 100
                        // + 4 + 50 = 162 bytes.
                        FileOutputStream fos = null;
                        File f1 = new File(this.exportFileName);
                        String fileName = f1.getPath();
                        String inputExtension = ".urf";
                        // Only a trailing ".urf" is cut from the base name. Otherwise the whole
                        // path is the base and ".urf" is still added to the page names, e.g.
                        // "out.bin" gives "out.bin_1.urf".
                        if (fileName.lastIndexOf('.') != -1 && fileName.substring(fileName.lastIndexOf('.'), fileName.length()).equals(inputExtension)) {
                            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                        } else if (fileName.lastIndexOf('.') != -1 && fileName.substring(fileName.lastIndexOf('.'), fileName.length()).equals(".urf")) {
                            inputExtension = ".urf";
                        }
                        try {
                            int urfCount = totalPage;
                            fos = new FileOutputStream(f1);
                            // The count written first is totalPage, so the page files must be
                            // named _1 to _totalPage. A missing one makes FileInputStream throw,
                            // and the output is deleted.
                            fos.write(toBytes(urfCount));
                            int fileOption = 0;
                            int fSize = 0;
                            byte fileBytes[] = null;
                            for (int u = 1; u <= urfCount; u++) {
                                String urfName = fileName + "_" + u + inputExtension;
                                File f2 = new File(urfName);
                                // The length comes from the file size before reading; the int cast
                                // wraps for files over Integer.MAX_VALUE bytes.
                                fos.write(toBytes((int) f2.length()));
                                try (FileInputStream fis = new FileInputStream(f2)) {
                                    while ((fSize = fis.read((fileBytes = new byte[10240]), 0, 10240)) != -1) {
                                        fos.write(fileBytes, 0, fSize);
                                    }
                                }
                                // Deleted right after copying, so a later failure leaves earlier
                                // pages only inside the partial output, which the catch below
                                // deletes.
                                f2.delete();
                                f2 = null;
                            }
                        } catch (Exception e) {
                            // The output file is removed so no partial packed file remains;
                            // lastError gets ER0813.
                            f1.delete();
                            lastError = "ER0813#Error making urf for markany";
                            if (isDebug) {
                                if ("".equals(debugKey)) {
                                    System.out.println(lastError + " - " + e.getMessage());
                                    e.printStackTrace();
                                } else {
                                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                                    LogUtil.log(logBuffer);
                                    logBuffer.setLength(0);
                                }
                            }
                            if (!"".equals(debugKey) && isDebug) {
                                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                                LogUtil.log(logBuffer);
                                logBuffer.setLength(0);
                            }
                            return false;
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                }
                                fos = null;
                            }
                        }
                    }
                    // exportFileName is cleared after a URF save, and jrfFileName gets back the
                    // full name list.
                    this.exportFileName = null;
                    jrfFileName = orgJrfFileName;
                    if (!"".equals(debugKey) && isDebug) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return true;
                }
                // Non-URF formats hand the combined document to process(), which acts on exectype.
                try {
                    process();
                } catch (Exception e) {
                    if ("".equals(lastError)) {
                        lastError = "ER0851#An unknown error occurred while processing export";
                    }
                    if (isDebug) {
                        if ("".equals(debugKey)) {
                            System.out.println(lastError + " - " + e.getMessage());
                            e.printStackTrace();
                        } else {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    }
                    if (!"".equals(debugKey) && isDebug) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return false;
                }
                jrfFileName = orgJrfFileName;
                if (!"".equals(debugKey) && isDebug) {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
                return true;
            }
            // Single-document route; isMultiReportPaging is cleared because only one form or file
            // is loaded.
            isMultiReportPaging = false;
            if (loadType == 1 || loadType == 2) {
                isURF = true;
                boolean isLoaded = true;
                if (loadType == 1) {
                    isLoaded = retrieveUrf(jrfFileName, false);
                } else if (loadType == 2) {
                    isLoaded = retrieveUrf(jrfFileName, true);
                }
                if (!"".equals(debugKey) && isDebug) {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
                return isLoaded;
            } else {
                // receiveForm reuses the current form when jrfFileName matches the last successful
                // load and no multi-form load came after it.
                if (!receiveForm()) {
                    if (!"".equals(debugKey) && isDebug) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return false;
                }
                if (!receiveCommonProperties()) {
                    if (!"".equals(debugKey) && isDebug) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return false;
                }
            }
        } else if ("nexacro".equalsIgnoreCase(clientType)) {
            // Runtime reports: the form is still read from jrfFileName, then the runtime builder
            // fills it from runtimeReportSrc. An exception during building keeps the form and goes
            // on to process(), unless the form itself is null.
            try {
                reportForm = makeReportForm(jrfFileName);
                if (reportForm == null) {
                    if ("".equals(lastError)) {
                        lastError = "ER0821#ReportForm is null [Nexacro runtime-report]";
                    }
                    if (isDebug) {
                        if ("".equals(debugKey)) {
                            System.out.println("Nexacro[Runtime] Form Generate Error : " + lastError);
                        } else {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > ERROR : " + lastError);
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    }
                    if (!"".equals(debugKey) && isDebug) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return false;
                }
                // The builder is used once and dropped; only its changes to reportForm remain.
                NexacroRuntimeReport nexacroRuntime = new NexacroRuntimeReport();
                nexacroRuntime.setSource(runtimeReportSrc);
                nexacroRuntime.build(reportForm, "");
                nexacroRuntime = null;
            } catch (Exception e) {
                if ("".equals(lastError)) {
                    lastError = "ER0822#An unknown error occurred while making runtime-report [Nexacro]";

                    if (isDebug) {
                        if ("".equals(debugKey)) {
                            System.out.println("Nexacro[Runtime] Generate Error : " + lastError + " - " + e.getMessage());
                        } else {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    }
                }
                // Reached after an exception; a form that exists still goes through process() with
                // whatever the builder managed.
                if (reportForm == null) {
                    return false;

                }
            }
        } else if ("html".equalsIgnoreCase(clientType)) {
            // Same steps as the branch above for the second client type; any other clientType with
            // isRuntimeReport goes straight to process() with the current form.
            try {
                reportForm = makeReportForm(jrfFileName);
                if (reportForm == null) {
                    if ("".equals(lastError)) {
                        lastError = "ER0823#ReportForm is null [Html runtime-report]";
                    }
                    if (isDebug) {
                        if ("".equals(debugKey)) {
                            System.out.println("HTML[Runtime] Form Generate Error : " + lastError);
                        } else {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > ERROR : " + lastError);
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    }

                    return false;
                }

                HtmlRuntimeReport htmlRuntime = new HtmlRuntimeReport();
                htmlRuntime.setSource(runtimeReportSrc);
                htmlRuntime.build(reportForm, "");
                htmlRuntime = null;
            } catch (Exception e) {
                if ("".equals(lastError)) {
                    lastError = "ER0824#An unknown error occurred while making runtime-report [Html]";

                    if (isDebug) {
                        if ("".equals(debugKey)) {
                            System.out.println("HTML[Runtime] Generate Error : " + lastError + " - " + e.getMessage());
                        } else {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    }
                }
                if (reportForm == null) {
                    return false;

                }
            }
        }
        // The single-form and runtime routes end here; exceptions from process() become ER0829
        // unless a message is already set.
        try {
            process();
        } catch (Exception e) {
            if ("".equals(lastError)) {
                lastError = "ER0829#An Unknown error occurred while creating file";
            }
            if (isDebug) {
                if ("".equals(debugKey)) {
                    System.out.println("loadReport Error : " + lastError + " - " + e.getMessage());
                    e.printStackTrace();
                } else {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[LOAD REPORT] > EXCEPTION : " + lastError + " - " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            }
            return false;
        }

        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[LOAD REPORT] > END");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        return true;
    }

    /**
     * 에러 메시지를 설정함.
     */
    public final void setLastError(String errorString) {
        lastError = errorString;
    }

    /**
     * 발생한 에러 메시지를 받아옴.
     */
    public final String getLastError() {
        return lastError;
    }

    /**
     * The byte-array overloads fill the missing settings with defaults (resource "auto", exist
     * false, flags false, delimiters "^n" and "^t") and decode every array with the one encoding.
     * If the encoding is unsupported, setParameters only logs it and loadReport runs with the
     * fields as they were.
     */
    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] typeFile,
                                 byte[] dataSource, byte[] masterInfo, byte[] exeType,
                                 String encoding) {
        loadReport(fileUrl, servletUrl1, servletUrl2, jrfDir, typeFile,
                dataSource, masterInfo, exeType, encoding, "auto".getBytes());

    }

    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] typeFile,
                                 byte[] dataSource, byte[] masterInfo, byte[] exeType,
                                 String encoding, byte[] resource) {
        loadReport(fileUrl, servletUrl1, servletUrl2, jrfDir, typeFile,
                dataSource, masterInfo, exeType, encoding, resource, false);

    }

    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                 byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                 String encoding, byte[] resource, boolean exist) {
        loadReport(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource, exist, false);

    }

    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                 byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                 String encoding, byte[] resource, boolean exist,
                                 boolean isMultiReport) {
        loadReport(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, false);
    }

    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                 byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                 String encoding, byte[] resource, boolean exist,
                                 boolean isMultiReport, boolean isUnicode) {
        loadReport(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, isUnicode, "^n".getBytes(),
                "^t".getBytes());
    }

    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                 byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                 String encoding, byte[] resource, boolean exist,
                                 boolean isMultiReport, boolean isUnicode, byte[] rowDim,
                                 byte[] colDim) {
        loadReport(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, isUnicode, rowDim, colDim, false);
    }

    public final void loadReport(byte[] fileUrl, byte[] servletUrl1,
                                 byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                 byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                 String encoding, byte[] resource, boolean exist,
                                 boolean isMultiReport, boolean isUnicode, byte[] rowDim,
                                 byte[] colDim, boolean isBase64) {
        reportForm = null;
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, isUnicode, rowDim, colDim, isBase64);
        loadReport();
    }

    /**
     * Releases the form reference and calls System.gc(), which the JVM may treat as a hint only.
     */
    public final void unloadReport() {
        this.reportForm = null;
        System.gc();
    }

    private void printStart() {
        if ("".equals(debugKey) && isDebug) {
            System.out.println("Start Report..");
        }
    }

    /**
     * The byte overloads add defaults in the same way and end in one of the two decoding overloads
     * below.
     */
    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, "auto".getBytes());
    }

    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource, false);
    }

    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource, boolean exist) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, false);
    }

    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource, boolean exist, boolean isMultiReport) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, false);
    }

    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource, boolean exist,
                                    boolean isMultiReport, boolean isUnicode) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, isUnicode, "^n".getBytes(),
                "^t".getBytes());

    }

    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource, boolean exist,
                                    boolean isMultiReport, boolean isUnicode, byte[] rowDim,
                                    byte[] colDim) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, resource,
                exist, isMultiReport, isUnicode, rowDim, colDim, false);
    }

    /**
     * Decodes each array with encoding and forwards with datasetTable null, so a table set earlier
     * is replaced. A null array throws NullPointerException, which the catch below does not
     * handle.
     */
    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource, boolean exist,
                                    boolean isMultiReport, boolean isUnicode, byte[] rowDim,
                                    byte[] colDim, boolean isBase64) {
        try {
            setParameters(new String(fileUrl, encoding),
                    new String(servletUrl1, encoding),
                    new String(servletUrl2, encoding),
                    new String(jrfDir, encoding),
                    new String(jrfName, encoding),
                    new String(gtClassName, encoding),
                    new String(masterInfo, encoding),
                    new String(exeType, encoding), new String(resource,
                    encoding), exist, null, isMultiReport,
                    isUnicode, new String(rowDim, encoding),
                    new String(colDim, encoding), isBase64);

        } catch (UnsupportedEncodingException e) {
            if ("".equals(debugKey)) {
                LogUtil.error("UbiViewer setParameters : " + e.getMessage());
            }
        }
    }

    /**
     * Variant taking isUTF8 and isDeflater: forwards them to the last String overload, passing
     * isUnicode there and base64 false, and sets isMultiReport only after the call.
     */
    public final void setParameters(byte[] fileUrl, byte[] servletUrl1,
                                    byte[] servletUrl2, byte[] jrfDir, byte[] jrfName,
                                    byte[] gtClassName, byte[] masterInfo, byte[] exeType,
                                    String encoding, byte[] resource, boolean exist,
                                    boolean isMultiReport, boolean isUnicode, byte[] rowDim,
                                    byte[] colDim, boolean isUTF8, boolean isDeflater) {
        try {
            setParameters(new String(fileUrl, encoding),
                    new String(servletUrl1, encoding),
                    new String(servletUrl2, encoding),
                    new String(jrfDir, encoding),
                    new String(jrfName, encoding),
                    new String(gtClassName, encoding),
                    new String(masterInfo, encoding),
                    new String(exeType, encoding), new String(resource,
                    encoding), exist, null, isUTF8,
                    isDeflater, new String(rowDim, encoding),
                    new String(colDim, encoding), isUnicode, false);
            this.isMultiReport = isMultiReport;

        } catch (UnsupportedEncodingException e) {
            if ("".equals(debugKey)) {
                LogUtil.error("UbiViewer setParameters : " + e.getMessage());
            }
        }
    }

    /**
     * The encoding parameter of the String overloads ends up in the resource field, not as a
     * character set; these overloads fill "auto", exist false and datasetTable null as needed.
     */
    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, "auto", false,
                null);
    }

    /**
     * 필요한 정보들을 모두 지정하는 메소드
     */
    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, exist,
                null);
    }

    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    boolean exist, Hashtable datasetTable) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, "auto", exist, datasetTable);

    }

    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist, Hashtable datasetTable) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, exist,
                datasetTable, false);
    }

    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist, Hashtable datasetTable,
                                    boolean isMultiReport) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, exist,
                datasetTable, isMultiReport, false);
    }

    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist, Hashtable datasetTable,
                                    boolean isMultiReport, boolean isUnicode) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, exist,
                datasetTable, isMultiReport, isUnicode, "^n", "^t");
    }

    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist, Hashtable datasetTable,
                                    boolean isMultiReport, boolean isUnicode, String rowDim,
                                    String colDim) {
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, exist,
                datasetTable, isMultiReport, isUnicode, rowDim, colDim, false);
    }

    /**
     * Stores isMultiReport, then forwards with isUTF8 and isDeflater both false, so these
     * overloads always clear the two flags.
     */
    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist, Hashtable datasetTable,
                                    boolean isMultiReport, boolean isUnicode, String rowDim,
                                    String colDim, boolean isBase64) {

        this.isMultiReport = isMultiReport;
        setParameters(fileUrl, servletUrl1, servletUrl2, jrfDir, jrfName,
                gtClassName, masterInfo, exeType, encoding, exist, datasetTable, false, false, rowDim, colDim, isUnicode, isBase64);

    }

    /**
     * Final setter: copies each value into its field, gtClassName becoming dataSource, masterInfo
     * becoming arg and encoding becoming resource. It leaves isMultiReport, isLocalFile and
     * loadedJrfFileName untouched.
     */
    public final void setParameters(String fileUrl, String servletUrl1,
                                    String servletUrl2, String jrfDir, String jrfName,
                                    String gtClassName, String masterInfo, String exeType,
                                    String encoding, boolean exist, Hashtable datasetTable,
                                    boolean isUTF8, boolean isDeflater, String rowDim,
                                    String colDim, boolean isUnicode, boolean isBase64) {
        this.isDeflater = isDeflater;
        this.isUnicode = isUnicode;
        this.fileURL = fileUrl;
        this.servletURL1 = servletUrl1;
        this.servletURL2 = servletUrl2;
        this.jrfFileDir = jrfDir;
        this.jrfFileName = jrfName;
        this.dataSource = gtClassName;
        this.arg = masterInfo;
        this.exectype = exeType;
        // Values such as "fixed" here change where makeReportForm looks for images and common
        // items.
        this.resource = encoding;
        this.exists = exist;
        // Replaces any table built earlier by setDataset or setFieldList, with null when the
        // caller passed none.
        this.datasetTable = datasetTable;
        this.isUTF8 = isUTF8;

        // Delimiters are converted here, so a name like "TAB" is stored as the tab character.
        this.rowdim = convertDelimiter(rowDim);
        this.coldim = convertDelimiter(colDim);
        this.isBase64 = isBase64;
    }

    /**
     * Derives the file name from jrfFileName: the base is the text before the first dot, so
     * "dir.v2/a.jrf" gives "dir". Formats without a listed extension keep the previous
     * exportFileName. A jrfFileName without a dot makes substring throw.
     */
    public final void setExportParams(String ExportFormat) {
        String exportFormat = ExportFormat.toLowerCase();
        // indexOf finds the first dot, not the last, so a dot in a directory name shortens the
        // base.
        String extendName = jrfFileName.substring(0, jrfFileName.indexOf("."));

        if (exportFormat.equals("image")) {
            exportFormat = "Image";
            exportFileName = extendName + ".jpg";
        } else if (exportFormat.equals("pdf")) {
            exportFormat = "PDF";
            exportFileName = extendName + ".pdf";
        } else if (exportFormat.equals("excel")) {
            exportFormat = "Excel";
            exportFileName = extendName + ".xls";
        } else if (exportFormat.equals("excel_no")) {
            exportFormat = "Excel_NO";
            exportFileName = extendName + ".xls";
        } else if (exportFormat.equals("excel_xml")) {
            exportFormat = "Excel_xml";
            exportFileName = extendName + ".xlsx";
        } else if (exportFormat.equals("excel_xml_no")) {
            exportFormat = "Excel_xml_no";
            exportFileName = extendName + ".xlsx";
        } else if (exportFormat.equals("text")) {
            exportFormat = "Text";
        } else if (exportFormat.equals("pptx")) {
            exportFormat = "Pptx";
        } else if (exportFormat.equals("docx")) {
            exportFormat = "Docx";
        } else if (exportFormat.equals("hwp")) {
            exportFormat = "Hwp";
        } else if (exportFormat.equals("hml")) {
            exportFormat = "Hml";
        } else if (exportFormat.equals("text_no")) {
            exportFormat = "Text_NO";
        } else if (exportFormat.equals("data")) {
            exportFormat = "Data";
        }
        // The two-argument overload lower-cases the name again and applies its own table, so
        // "Pptx" ends up "PPTX" and "Hml" ends up "HML".
        setExportParams(exportFormat, exportFileName);
    }

    /**
     * resource here is a character set name for decoding the two arrays, unlike the field of that
     * name.
     */
    public final void setExportParams(byte[] ExportFormat,
                                      byte[] exportFileName, String resource) {
        try {
            setExportParams(new String(ExportFormat, resource),
                    new String(exportFileName, resource));

        } catch (UnsupportedEncodingException e) {
            if ("".equals(debugKey)) {
                LogUtil.error("UbiViewer setExportParams : " + e.getMessage());
            }
        }
    }

    public final void setExportPages(int exportPageFrom, int exportPageTo) {
        this.exportPageFrom = exportPageFrom;
        this.exportPageTo = exportPageTo;
    }

    /**
     * Matching ignores case; names outside the table are stored lower-cased, e.g. "URFG" becomes
     * "urfg". loadReport upper-cases the name before its URF checks, so URF options still work.
     */
    public final void setExportParams(String ExportFormat,
                                      String exportFileName) {
        String exportFormat = ExportFormat.toLowerCase();
        if (exportFormat.equals("image")) {
            exportFormat = "Image";
        } else if (exportFormat.equals("pdf")) {
            exportFormat = "PDF";
        } else if (exportFormat.equals("pptx")) {
            exportFormat = "PPTX";
        } else if (exportFormat.equals("hwp")) {
            exportFormat = "HWP";
        } else if (exportFormat.equals("hml")) {
            exportFormat = "HML";
        } else if (exportFormat.equals("rtf")) {
            exportFormat = "RTF";
        } else if (exportFormat.equals("docx")) {
            exportFormat = "DOCX";
        } else if (exportFormat.equals("excel")) {
            exportFormat = "Excel";
        } else if (exportFormat.equals("excel_no")) {
            exportFormat = "Excel_NO";
        } else if (exportFormat.equals("text")) {
            exportFormat = "Text";
        } else if (exportFormat.equals("text_no")) {
            exportFormat = "Text_NO";
        } else if (exportFormat.equals("data")) {
            exportFormat = "Data";
        } else if (exportFormat.equals("html")) {
            exportFormat = "HTML";
        } else if (exportFormat.equals("html_no")) {
            exportFormat = "HTML_NO";
        } else if (exportFormat.equals("excel_xml")) {
            exportFormat = "Excel_xml";
        } else if (exportFormat.equals("excel_xml_no")) {
            exportFormat = "Excel_xml_no";
        }
        // Set together; a null exportFileName here overrides any name derived earlier.
        this.exportFormat = exportFormat;
        this.exportFileName = exportFileName;
    }


    /**
     * 이미지 압축형태를 지정하는 함수
     */
    public final void setExportParams(String ExportFormat,
                                      String exportFileName, String compression) {
        setExportParams(ExportFormat, exportFileName);
        // Applied after the format, so it is kept even when the format is unknown.
        this.compression = compression;
    }

    /**
     * PDF 암호를 설정하는 함수
     */
    public final void setExportPassword(String exportPassword) {
        this.exportPassword = exportPassword;
    }

    /**
     * 부가적인 IMAGE 내보내기 정보를 설정하기 위한 메소드.
     */
    public final void setImageScale(int imageScale) {
        // Percentage to factor: 150 gives 1.5. The cast to double before dividing keeps fractions,
        // so 75 gives 0.75 rather than 0.
        this.imageScale = (double) imageScale / 100;
    }

    /**
     * Makes or reuses the single form, reads its report type, then binds data-source info and
     * reads the master-page count. Form failures return false with ER0815 or ER0816, binding
     * failures with ER0817.
     */
    private boolean receiveForm() {
        StringBuffer logBuffer = new StringBuffer();
        if (isDebug) {
            if ("".equals(debugKey)) {
                System.out.println("Receiving Report Form..");
                Date curdate = new Date();
                System.out.println("2: " + curdate); // 테스트 시간
            } else {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RECEIVE FORM] > START");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        try {
            // Form 읽기
            try {
                // The form is fetched only when jrfFileName differs from the last loaded name or a
                // multi-form load, which leaves an empty reportForm, came last. Otherwise the
                // current reportForm is reused as it is.
                if (!loadedJrfFileName.equals(jrfFileName) || reportForms != null) {
                    loadedJrfFileName = "";
                    reportForms = null;
                    reportForm = makeReportForm(jrfFileName);
                    if (reportForm == null) {
                        if ("".equals(lastError)) {
                            lastError = "ER0815#ReportForm is null";
                            if (!"".equals(debugKey)) {
                                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RECEIVE FORM] ERROR : " + lastError);
                                LogUtil.log(logBuffer);
                                logBuffer.setLength(0);
                            }
                        }
                        return false;
                    }

                    // loadedJrfFileName is set only after a successful make, so a name that
                    // failed, and the form a failure left, are not reused next time.
                    loadedJrfFileName = jrfFileName;
                }
                // Also runs when the form is reused, so reportType always follows the current
                // form.
                reportType = reportForm.getPageSetting().getReportType();
            } catch (Exception e) {
                if ("".equals(lastError)) {
                    lastError = "ER0816#An unknown error occurred while making ReportForm";
                    if ("".equals(debugKey)) {
                        System.out.println(lastError + " - " + e.getMessage());
                    } else {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RECEIVE FORM] > EXCEPTION : " + lastError + " - " + e.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                }
                // A blank form replaces whatever is left, so code that reads reportForm afterwards
                // doesn't find null.
                reportForm = new ReportForm(this);
                return false;
            }
            Hashtable DBinfo;
            // A dataSource of one "#"-token is a gateway class name; gatewayClass otherwise keeps
            // the value from earlier calls.
            if (dataSource != null && (new Tokenizer(dataSource, "#")).countTokens() == 1) {
                gatewayClass = dataSource;
            }
            DBinfo = parseDataSource(dataSource);

            // Same three binding cases as the multi-form route in loadReport, applied to
            // reportForm.
            if (isLocalData) {
                if (servletURL2 != null && !servletURL2.equals("")) {
                    if (servletURL2.length() > 6 && (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile") || servletURL2.substring(0, 6).equalsIgnoreCase("LRfile"))) {
                        boolean isldata = false;
                        if (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile")) {
                            isldata = true;
                        }

                        setDBInfos(reportForm.getDataSets(), DBinfo);
                        setDBInfos(reportForm.getSubReports(), DBinfo);

                        // The lookup gets the descriptor name after index 7 and whether it is an
                        // LDfile.
                        Hashtable dbinfomap = new MetaColumnLookup().lookup(this, servletURL2.substring(7), isldata);

                        setLocalDbInfos(reportForm.getDataSets(), dbinfomap);
                        setLocalDbInfos(reportForm.getSubReports(), dbinfomap);
                    } else if (!servletURL2.equalsIgnoreCase("array") && servletURL2.equalsIgnoreCase("vector")) {
                        setFieldList(datasetTable);
                    }
                } else {
                    Hashtable dbinfomap = new MetaColumnLookup().lookup(this, dataSource);
                    setDbInfoMap(reportForm.getDataSets(), dbinfomap);
                    setDbInfoMap(reportForm.getSubReports(), dbinfomap);
                }
            } else {
                setDBInfos(reportForm.getDataSets(), DBinfo);
                setDBInfos(reportForm.getSubReports(), DBinfo);
            }
            // Runs only when binding finished without an exception.
            setMasterPages();
            return true;
        } catch (Exception e) {
            if ("".equals(lastError)) {
                lastError = "ER0817#An unknown error occurred while setting data information for ReportForm";
                if ("".equals(debugKey)) {
                    System.out.println(lastError + " - " + e.getMessage());
                } else {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[RECEIVE FORM] > EXCEPTION : " + lastError + "[isLocalData:" + isLocalData + "] - " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            }
            return false;
        } finally {
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RECEIVE FORM] > END");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
    }

    /**
     * Always returns true; a parse failure is only logged, and only in debug mode, inside
     * loadCommonProperties.
     */
    private boolean receiveCommonProperties() {
        StringBuffer logBuffer = new StringBuffer();
        if (isDebug) {
            if ("".equals(debugKey)) {
                System.out.println("Receiving Common Properties..");
                Date curdate = new Date();
                System.out.println("3: " + curdate); // 테스트 시간
            } else {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RECEIVE COMMON_PROPERTIES] > START");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        loadCommonProperties();
        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[RECEIVE COMMON_PROPERTIES] > END");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        return true;
    }

    /**
     * Acts on exectype: TYPE3 prints through execPrint, TYPE5 prints with isPrintEnabled cleared,
     * TYPE6 exports through execExport. Exceptions from the TYPE6 export are passed on to the
     * caller.
     */
    private void process() throws DocumentException,
            ReportException, IOException,
            InterruptedException {
        if (exectype.equals("TYPE1")) {
            requestJob();
        } else if (exectype.equals("TYPE2")) {
            doExport();
        } else if (exectype.equals("TYPE3")) {
            doPrint();
        } else if (exectype.equals("TYPE4")) {
            doPrompt();
        } else if (exectype.equals("TYPE5")) {
            doDataOnlyExport();
        } else if (exectype.equals("TYPE6")) {
            try {
                doDrmExport();
                // After a TYPE6 export exportFileName is cleared, except for the format URFIPA
                // (case ignored) while isUseIndex is true.
                if (!(exportFormat.equalsIgnoreCase("URFIPA"))) {
                    exportFileName = null;
                } else if (exportFormat.equalsIgnoreCase("URFIPA") && !isUseIndex) {
                    exportFileName = null;
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    private void requestJob() {
    }

    private void doExport() {
    }

    private void doPrint() {
        execPrint();
    }

    private void doPrompt() {
    }

    private void doDataOnlyExport() {
        isPrintEnabled = false;
        execPrint();
    }

    private void doDrmExport() throws DocumentException,
            ReportException, IOException,
            InterruptedException {
        execPrint = false;
        execExport();
    }

    /**
     * The form is made under a fresh id from FormCachePaths.newCacheId(), so cache paths derived
     * from it differ per form. The caller's cacheId is restored in finally, including on failure.
     */
    private ReportForm makeReportFormWithCache(String docName) throws IOException {
        String cachePath = cacheId;
        try {
            cacheId = FormCachePaths.newCacheId();
            return makeReportForm(docName);
        } catch (Exception e) {
            throw e;
        } finally {
            cacheId = cachePath;
        }
    }

    /**
     * Same cacheId swap as makeReportFormWithCache, around the gateway request instead of a direct
     * read.
     */
    private ReportForm makeGatewayReportForm(String docNumber) throws ReportException, IOException {

        String cachePath = cacheId;
        try {
            cacheId = FormCachePaths.newCacheId();
            return receiveGatewayReportForm(docNumber);
        } catch (Exception e) {
            throw e;
        } finally {
            cacheId = cachePath;
        }
    }

    /**
     * Fetches a form through servletURL1 using the gateway protocol. Temporary files live under
     * paths from FormCachePaths for the current cacheId: the download, the decrypted copy, the
     * saved form and the saved common-item XML. Each is deleted before returning.
     */
    private ReportForm receiveGatewayReportForm(String docNumber) throws ReportException, IOException {

        ReportForm rf = null;
        File cacheFile = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        String elementURL = "";
        String resultFile = "";
        // Cleared so no text from an earlier form remains; on this route common items come from
        // the saved file instead of commonItemXml.
        formString = "";
        commonItemXml = "";
        commonItemPath = "property/commonitem.xml";

        // "fixed" resets the image paths and reads common items from the root of fileURL, as
        // makeReportForm does.
        if (resource != null && resource.equalsIgnoreCase("fixed")) {
            imageDirPath = "/";
            commonImageDirPath = "/";
            imageDirUrl = "/";
            commonImageDirUrl = "/";
            commonItemPath = "/commonitem.xml";
            elementURL = fileURL + commonItemPath;
        } else {
            elementURL = jrfFileDir + commonItemPath;
        }
        try {
            URL url = null;
            URLConnection urc = null;
            OutputStream os = null;
            url = new URL(servletURL1);
            StringBuffer sbParam = new StringBuffer();
            // Both file names are posted as form parameters. isDeflater takes precedence over
            // isUnicode, and each value is URL-encoded after its own encoding step.
            if (isDeflater) {
                sbParam.append("jrfFileName=");
                sbParam.append(URLEncoder.encode(StrUtil.encrypt(jrfFileDir + docNumber)));
                sbParam.append("&");
                sbParam.append("commonFileName=");
                sbParam.append(URLEncoder.encode(StrUtil.encrypt(elementURL)));

            } else if (isUnicode) {
                sbParam.append("jrfFileName=");
                sbParam.append(URLEncoder.encode(UnicodeUtil.encode(jrfFileDir + docNumber, true)));
                sbParam.append("&");
                sbParam.append("commonFileName=");
                sbParam.append(URLEncoder.encode(UnicodeUtil.encode(elementURL, true)));
            } else {
                sbParam.append("jrfFileName=");
                sbParam.append(URLEncoder.encode(jrfFileDir + docNumber));
                sbParam.append("&");
                sbParam.append("commonFileName=");
                sbParam.append(URLEncoder.encode(elementURL));
            }

            // Opens the URL directly, so a class set through setHttpConnectionClassName does not
            // apply to this request, unlike makeReportForm.
            urc = url.openConnection();
            urc.setDoOutput(true);
            urc.setDoInput(true);
            urc.setUseCaches(false);
            try {
                os = urc.getOutputStream();
                GatewayStream.writeString(os, sbParam.toString());
            } catch (Exception e) {
                throw e;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        if ("".equals(debugKey)) {
                            LogUtil.error("UbiViewer makeReportForm : " + e.getMessage());
                        } else {
                            StringBuffer logBuffer = new StringBuffer();
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > EXCEPTION : " + e.getMessage());
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    } finally {
                        os = null;
                    }
                }
            }
            InputStream is = null;
            try {
                is = urc.getInputStream();

                // The first value of the response is a status. 0 and 2 carry an optional message,
                // present when the next value is 1, and throw ReportException; 1 is success; any
                // other status ends the switch and the method returns null.
                int errorCode = GatewayStream.read(is);
                StringBuffer logBuffer = new StringBuffer();
                switch (errorCode) {
                    case 0: {
                        logBuffer.append("[LICENSE_ERROR]\r\n");
                        int len = GatewayStream.read(is);
                        if (len == 1) {
                            logBuffer.append(GatewayStream.readString(is));
                        }
                        throw new ReportException(logBuffer.toString());
                    }
                    case 1: {    // 성공
                        // One value is read and ignored, then an int length; the copy below runs
                        // to end of stream rather than stopping at that length.
                        GatewayStream.read(is);
                        int length = GatewayStream.readInt(is);
                        String cacheFilePath = FormCachePaths.getDownloadPath(cacheId);
                        try {
                            cacheFile = new File(cacheFilePath);
                            cacheFile.createNewFile();
                            fos = new FileOutputStream(cacheFile);
                            byte[] b2 = null;
                            int readCount = 0;
                            int totRead = 0;
                            // Fixed 8168-byte chunks are written to the download file as they
                            // arrive, so the form never needs to fit in memory here.
                            while (true) {
                                b2 = new byte[8168];
                                readCount = is.read(b2, 0, 8168);
                                if (readCount == -1) break;
                                fos.write(b2, 0, readCount);
                                totRead += readCount;
                                float percentage = (float) totRead / (float) length;
                                if (percentage > 1) percentage = 1;
                                b2 = null;
                            }
                        } catch (Exception e) {
                            if ("".equals(debugKey)) {
                                System.out.println("Cannot create Download cache files[" + cacheFilePath + "]");
                            } else {
                                StringBuffer logBuffer2 = new StringBuffer();
                                logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > EXCEPTION : Cannot create Download cache files[" + cacheFilePath + "]");
                                LogUtil.log(logBuffer2);
                                logBuffer2.setLength(0);
                            }
                            throw e;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    if ("".equals(debugKey)) {
                                        LogUtil.error("UbiViewer makeReportForm : " + e.getMessage());
                                    } else {
                                        StringBuffer logBuffer2 = new StringBuffer();
                                        logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > EXCEPTION : " + e.getMessage());
                                        LogUtil.log(logBuffer2);
                                        logBuffer2.setLength(0);
                                    }
                                } finally {
                                    is = null;
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    if ("".equals(debugKey)) {
                                        LogUtil.error("UbiViewer makeReportForm : " + e.getMessage());
                                    } else {
                                        StringBuffer logBuffer2 = new StringBuffer();
                                        logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > EXCEPTION : " + e.getMessage());
                                        LogUtil.log(logBuffer2);
                                        logBuffer2.setLength(0);
                                    }
                                } finally {
                                    fos = null;
                                }
                            }
                        }
                        // 캐쉬 정보가 있다면 drm 화일얻기
                        File drmCacheFile = new File(cacheFilePath);
                        String drmCacheFilePath = FormCachePaths.getDecryptedPath(cacheId);
                        try {
                            // The download is decrypted into a second file and then deleted,
                            // whether or not decryption succeeds.
                            GatewayStream.decryptFile(drmCacheFile, drmCacheFilePath);
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            if (drmCacheFile != null) {
                                drmCacheFile.delete();
                            }
                            drmCacheFile = null;
                        }
                        // The decrypted file is deleted in the finally below, after its records
                        // have been read.
                        cacheFile = new File(drmCacheFilePath);
                        try {
                            // 캐쉬 정보를 분석함
                            fis = new FileInputStream(cacheFile);
                            int tag = 0;
                            String formTag = "";
                            String errorTag = "";
                            String debugTag = "";
                            String jrfTag = "";
                            String commonXMLTag = "";
                            // The decrypted file is a series of tagged records read until end of
                            // file: 0 a form marker string, 1 an error string, 2 a debug string, 4
                            // the form saved to the jrf path, 5 the common-item XML saved to its
                            // path. Other tags read no data.
                            while (true) {
                                tag = GatewayStream.read(fis);
                                if (tag == -1) break;
                                switch (tag) {
                                    case 0: {
                                        formTag = GatewayStream.readString(fis);
                                        break;
                                    }
                                    case 1: {
                                        errorTag = GatewayStream.readString(fis);
                                        if ("".equals(debugKey)) {
                                            System.out.println("ERROR ####################");
                                            System.out.println(errorTag);
                                            System.out.println("##########################");
                                        } else {
                                            StringBuffer logBuffer2 = new StringBuffer();
                                            logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > ANALYZING FORM ERROR : " + errorTag);
                                            LogUtil.log(logBuffer2);
                                            logBuffer2.setLength(0);
                                        }
                                        // An error after a "form" marker means the form itself
                                        // failed, so the method stops; other errors are only
                                        // reported.
                                        if (formTag.equals("form")) {
                                            throw new ReportException("FORM 생성 실패");
                                        }
                                        break;
                                    }
                                    case 2: {
                                        debugTag = GatewayStream.readString(fis);
                                        if ("".equals(debugKey)) {
                                            System.out.println("DEBUG ####################");
                                            System.out.println(debugTag);
                                            System.out.println("##########################");
                                        } else {
                                            StringBuffer logBuffer2 = new StringBuffer();
                                            logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[MAKE REPORTFORM2] > ANALYZING FORM DEBUG MSG : " + debugTag);
                                            LogUtil.log(logBuffer2);
                                            logBuffer2.setLength(0);
                                        }
                                        break;
                                    }
                                    case 4: {
                                        // The form is saved under a path derived from cacheId,
                                        // which the parse below reads back.
                                        jrfTag = FormCachePaths.getJrfPath(cacheId); // 저장할 화일이름 얻어오기
                                        try {
                                            GatewayStream.saveToFile(fis, jrfTag);  // stream을 받아서 화일로 저장한다.
                                        } catch (Exception e) {
                                            if ("".equals(debugKey)) {
                                                System.out.println("JRF FILE 생성 실패");
                                            } else {
                                                StringBuffer logBuffer2 = new StringBuffer();
                                                logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > ANALYZING FORM : JRF FILE CREATION FAIL");
                                                LogUtil.log(logBuffer2);
                                                logBuffer2.setLength(0);
                                            }
                                        }
                                        break;
                                    }
                                    case 5: {
                                        commonXMLTag = FormCachePaths.getCommonXmlPath(cacheId); // 저장할 화일이름 얻어오기
                                        try {
                                            GatewayStream.saveToFile(fis, commonXMLTag);  // stream을 받아서 화일로 저장한다.
                                            // Remembered so the common-item file can be deleted
                                            // after it is parsed; it stays empty if saving failed.
                                            resultFile = commonXMLTag;
                                        } catch (Exception e) {
                                            resultFile = "";
                                            if ("".equals(debugKey)) {
                                                System.out.println("COMMONXML FILE 생성 실패");
                                            } else {
                                                StringBuffer logBuffer2 = new StringBuffer();
                                                logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > ANALYZING FORM : COMMONXML FILE CREATION FAIL");
                                                LogUtil.log(logBuffer2);
                                                logBuffer2.setLength(0);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (Exception e) {
                                    if ("".equals(debugKey)) {
                                        LogUtil.error("UbiViewer : " + e.getMessage());
                                    } else {
                                        StringBuffer logBuffer2 = new StringBuffer();
                                        logBuffer2.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > ANALYZING FORM EXCEPTION : " + e.getMessage());
                                        LogUtil.log(logBuffer2);
                                        logBuffer2.setLength(0);
                                    }
                                } finally {
                                    fis = null;
                                }
                            }
                            if (cacheFile != null) {
                                cacheFile.delete();
                            }
                        }
                        try {
                            // The saved form is parsed and then deleted, even when parsing fails.
                            cacheFile = new File(FormCachePaths.getJrfPath(cacheId));
                            rf = new FormParser(this).parse(cacheFile);
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            if (cacheFile != null) {
                                cacheFile.delete();
                            }
                            cacheFile = null;
                        }
                        // Reads the saved common-item file only while no properties exist yet;
                        // that method and the lines below both delete it.
                        loadCachedCommonProperties();
                        if (resultFile != null && !resultFile.equals("")) {
                            File tmpcomFile = new File(resultFile);
                            tmpcomFile.delete();
                            tmpcomFile = null;
                        }
                        break;
                    }
                    case 2: {
                        logBuffer.append("[CACHEDIR_FAIL]\r\n");
                        int len = GatewayStream.read(is);
                        if (len == 1) {
                            logBuffer.append(GatewayStream.readString(is));
                        }
                        throw new ReportException(logBuffer.toString());
                    }
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        if ("".equals(debugKey)) {
                            LogUtil.error("UbiViewer : " + e.getMessage());
                        } else {
                            StringBuffer logBuffer = new StringBuffer();
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM2] > ANALYZING FORM EXCEPTION : " + e.getMessage());
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                    } finally {
                        is = null;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return rf;
    }

    /**
     * 마스터 파일이 지정된 경우 마스터 ReportForm을 생성함.
     */
    private ReportForm makeMasterReportForm() {
        ReportForm masterReportForm = null;
        // jrfFileDir is swapped for the master directory only while the master form is made, and
        // restored on success and failure alike.
        String backUp = jrfFileDir;
        try {
            if (masterFileName != null && !"".equals(masterFileName)) {
                if (masterFileDir != null && !"".equals(masterFileDir)) {
                    jrfFileDir = masterFileDir;
                    // A master directory without a trailing "/" gets one; an empty one is skipped
                    // by the check above.
                    String endChar = jrfFileDir.substring(jrfFileDir.length() - 1);
                    if (!"/".equals(endChar)) {
                        jrfFileDir = jrfFileDir + "/";
                    }
                }
                // A null result makes the next lines throw; the catch then logs it and returns
                // null.
                masterReportForm = makeReportForm(masterFileName);

                int gtCount = 0;
                Tokenizer dsgt = new Tokenizer(dataSource, "#");
                gtCount = dsgt.countTokens();
                if (gtCount == 1) {
                    gatewayClass = dataSource;
                }
                // Data info and arguments are bound as for the main form, before the master's
                // scripts run.
                Hashtable DBinfo = parseDataSource(dataSource);
                setDBInfos(masterReportForm.getDataSets(), DBinfo);
                setDBInfos(masterReportForm.getSubReports(), DBinfo);

                // Values come from the whole arg string, without the per-form suffix handling of
                // applyMultiArgs.
                Hashtable masterArgInfo = parseArgs(arg);
                applyArgInfos(masterReportForm, masterReportForm.getArgInfo(), masterArgInfo);
                // Scripts run last, so they see the bound data info and argument values.
                runMasterScripts(masterReportForm);
            }
        } catch (Exception e) {
            if ("".equals(debugKey)) {
                System.out.println("[ERROR]Make MasterReportForm : " + e.getMessage());
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE MASTER_REPORTFORM] > EXCEPTION : " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            masterReportForm = null;
        }
        jrfFileDir = backUp;
        return masterReportForm;
    }

    /**
     * Runs sqlPre, collects parameter names from the query and from the form's variables, binds
     * them through MetaColumnLookup, runs sqlPost, then binds the query to the form. Missing
     * scripts are skipped.
     */
    private void runMasterScripts(ReportForm rf) {

        // sqlPre runs before parameters are collected, so values it sets take part in the binding.
        runScript(rf, "sqlPre");

        Vector sParam = new Vector();
        // Names from the query come first, then every variable name; duplicates are added as they
        // come.
        rf.getQueryInfo().collectParams(sParam);
        Hashtable argDesc = rf.getVariables();
        String name = "";
        for (Enumeration e = argDesc.keys(); e.hasMoreElements(); ) {
            name = (String) e.nextElement();
            sParam.addElement(name);
        }
        // Binding happens between the two scripts, so sqlPost sees bound parameters.
        new MetaColumnLookup().bindParams(rf, sParam);
        runScript(rf, "sqlPost");

        // The query is bound to the form after sqlPost.
        rf.getQueryInfo().bind(rf);
        sParam = null;
    }

    /**
     * Creates the table on first use so setDataset can add to it.
     */
    private void ensureDatasetTable() {
        if (datasetTable == null) {
            datasetTable = new Hashtable();
        }
    }

    /**
     * Returns the DATA_TYPES entry that matches case-insensitively, in its stored case. Null or
     * empty gives "STREAM"; an unknown name gives "", which setDataset rejects.
     */
    private String getDataType(String dataType) {

        String result = "";

        if (dataType == null || "".equals(dataType)) {
            result = "STREAM";
        }
        if (dataType != null) {
            for (int i = 0; i < DATA_TYPES.length; i++) {
                if (dataType.equalsIgnoreCase(DATA_TYPES[i])) {
                    result = DATA_TYPES[i];
                    break;
                }
            }
        }
        return result;
    }

    public final void setDataset(String sqlid, String dataset) {
        setDataset(sqlid, dataset, "STREAM");
    }

    /**
     * Stores the data keyed by sqlid as the type framed by the character with code 30 on both
     * sides, followed by the data. Example: type STREAM and data "x" store code 30, "STREAM", code
     * 30, "x". A later call with the same sqlid replaces the earlier data.
     */
    public final void setDataset(String sqlid, String dataset, String dataType) {

        ensureDatasetTable();

        // Normalizes the type's case; a type outside DATA_TYPES stops here without storing
        // anything.
        String type = getDataType(dataType);
        if ("".equals(type)) {
            if ("".equals(debugKey)) {
                System.out.println("[setDatasetFile]IllegalParameterException - Incorrect datatype");
                System.out.println("                sqlid: " + sqlid + ", datatype: " + dataType);
            } else if (isDebug) {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET DATASET] > ERROR : IllegalParameterException - Incorrect datatype");
                logBuffer.append(lineSeparator);
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET DATASET] > SQLID[" + sqlid + "], DATATYPE[" + dataType + "]");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return;
        }

        // The type prefix travels with the data so later readers can tell its format.
        StringBuffer sbSave = new StringBuffer();
        sbSave.append('\u001e' + type + '\u001e');
        sbSave.append(dataset);
        datasetTable.put(sqlid, sbSave.toString());

    }

    /**
     * Looks up the named script and runs it; an absent script is skipped and script errors are
     * only printed, so they never stop the load.
     */
    private void runScript(ReportForm reportform, String methodName) {

        ScriptInfo beanShellClass = (ScriptInfo) reportform.getScripts().get(methodName);
        if (beanShellClass != null) {
            // A newline and an empty block comment are appended to the source before it is
            // compiled.
            ScriptParser sparser = new ScriptParser(reportform, beanShellClass.getSource() + "\n" + "/**/");
            try {
                sparser.CompilationUnit();
                sparser.run();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    /**
     * Normal make: common properties may be loaded first; see the checkForm parameter below.
     */
    private ReportForm makeReportForm(String jrfFileName) throws IOException {
        return makeReportForm(jrfFileName, false);
    }

    /**
     * Fetches form XML and common-item XML, then parses the form. Remote mode posts encoded names
     * to ubiServerURL; local mode reads the files itself. Fetch failures return null with
     * lastError set; parse failures leave ER0804, or ER0805 when nothing else explains a null
     * form.
     */
    private ReportForm makeReportForm(String jrfFileName, boolean checkForm) throws IOException {

        StringBuffer logBuffer = new StringBuffer();
        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[MAKE REPORTFORM] > START");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        ReportForm rf = null;
        String elementURL = "";
        formString = "";
        commonItemXml = "";
        // Image and common-item paths are reset on every call, so an earlier "fixed" setting does
        // not carry over.
        imageDirPath = "/work/images/";
        imageDirUrl = "/work/images/";
        commonImageDirPath = "/work/commonimages/";
        commonImageDirUrl = "/work/commonimages/";
        commonItemPath = "property/commonitem.xml";
        // A local copy of the field; the method reads only this copy.
        boolean isLocalFile = this.isLocalFile;
        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[MAKE REPORTFORM] > ISLOCALFILE : " + this.isLocalFile + ", RESOURCE : " + resource);
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        try {
            InputStream is = null;
            // Remote mode, used when isLocalFile is false, as after setParameters.
            if (!isLocalFile) {
                String jrfFileUrl = jrfFileDir + jrfFileName;
                String commonFileUrl = jrfFileDir + commonItemPath;
                ParamNameCodec encrypter = new ParamNameCodec();
                // Parameter names and values are both encoded with ParamNameCodec and then
                // URL-encoded; the paths are built from jrfFileDir.
                String jrfUrl = URLEncoder.encode(encrypter.encode(jrfFileUrl.getBytes("UTF-8")));
                String commonUrl = URLEncoder.encode(encrypter.encode(commonFileUrl.getBytes("UTF-8")));
                String procIdTag = URLEncoder.encode(encrypter.encode("procid".getBytes()));
                String jrfFileNameTag = URLEncoder.encode(encrypter.encode("filename".getBytes()));
                String commonFileNameTag = URLEncoder.encode(encrypter.encode("commonFileName".getBytes()));

                // The query asks for procid FORM with the form file name and the common-item file
                // name, each as an encoded pair ending in "&".
                String sQueryString = procIdTag + "=FORM&" + jrfFileNameTag + "=" + jrfUrl + "&" + commonFileNameTag + "=" + commonUrl + "&";

                // The debug key is sent as logId when set, so server-side logging can use the same
                // key.
                if (!"".equals(debugKey)) {
                    String logIdEnc = URLEncoder.encode(encrypter.encode(debugKey.getBytes("UTF-8")));
                    String logIdTag = URLEncoder.encode(encrypter.encode("logId".getBytes()));
                    sQueryString += logIdTag + "=" + logIdEnc + "&";
                }
                URLConnection urc2 = null;

                // Goes through openConnection, so a custom HttpConnectionImpl applies here.
                urc2 = openConnection(ubiServerURL);
                urc2.setDoOutput(true);
                urc2.setDoInput(true);
                urc2.setUseCaches(false);

                DataOutputStream output = new DataOutputStream(urc2.getOutputStream());
                output.writeBytes(sQueryString);
                output.flush();
                output.close();
                is = urc2.getInputStream();

                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                BufferedInputStream bis2 = new BufferedInputStream(is);

                int FILE_CHUNK_SIZE = 8192;
                try {
                    // The reply starts with one status byte: 0 means the rest is a compressed
                    // error message; any other value means a form follows.
                    byte b[] = new byte[1];
                    bis2.read(b, 0, 1);
                    if (b[0] == 0x00) {
                        byte b2[] = null;
                        int cnt2 = 0;
                        while ((cnt2 = bis2.read((b2 = new byte[FILE_CHUNK_SIZE]))) != -1) {
                            bos2.write(b2, 0, cnt2);
                        }
                        bos2.close();
                        // Error Process
                        String errMessage = UnicodeUtil.decode(StrUtil.decompress(bos2.toByteArray()));
                        // A message starting with ER0 is kept as it is; other text gets the
                        // general ER0801 code and is only printed or logged.
                        if (errMessage.indexOf("ER0") == 0) {
                            lastError = errMessage;
                        } else {
                            lastError = "ER0801#An error occurred while receiving the jrf file";
                        }
                        if ("".equals(debugKey)) {
                            System.out.println(lastError + (errMessage.indexOf("ER0") == 0 ? "" : " - " + errMessage));
                        } else if (isDebug) {
                            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM] > ERROR : " + lastError + (errMessage.indexOf("ER0") == 0 ? "" : " - " + errMessage));
                            LogUtil.log(logBuffer);
                            logBuffer.setLength(0);
                        }
                        rf = null;
                        return null;
                    } else {
                        // Success layout: a 4-byte big-endian length and the compressed form, then
                        // a second length and the compressed common-item XML. The first loop reads
                        // at most 8192 bytes at a time and stops once the expected length is used
                        // up.
                        int readLen2 = 0;
                        byte b5[] = null;
                        bis2.read((b5 = new byte[4]));
                        int expLen = 0;
                        int readLen = expLen = toInt(b5);
                        int cnt2 = 0;
                        byte b2[] = null;
                        while ((cnt2 = bis2.read((b2 = new byte[Math.min(FILE_CHUNK_SIZE, expLen)]))) != 0) {
                            expLen -= cnt2;
                            bos2.write(b2, 0, cnt2);
                            if (expLen <= 0) break;
                        }

                        formString = UnicodeUtil.decode(StrUtil.decompress(bos2.toByteArray()));

                        // Reset so the common-item bytes don't follow the form bytes in the
                        // buffer.
                        bos2.reset();
                        try {
                            bis2.read((b5 = new byte[4]));
                            expLen = toInt(b5);

                            // A second length of 0 or less leaves commonItemXml empty, and
                            // failures while reading it are ignored, so a form without common
                            // items still loads.
                            if (expLen > 0) {
                                b5 = new byte[expLen];
                                b2 = null;
                                while ((readLen2 = bis2.read((b2 = new byte[Math.min(FILE_CHUNK_SIZE, expLen)]))) != 0) {
                                    expLen -= readLen2;
                                    bos2.write(b2, 0, readLen2);
                                }
                                commonItemXml = UnicodeUtil.decode(StrUtil.decompress(bos2.toByteArray()));
                            }
                        } catch (Exception e) {
                        }

                    }
                } catch (Exception e) {
                    lastError = "ER0802#An error occurred while receiving the jrf file";
                    if ("".equals(debugKey)) {
                        System.out.println(lastError + " - " + e.getMessage());
                    } else {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM] > EXCEPTION : " + lastError + " - " + e.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return null;
                } finally {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                }
            } else {
                // Local mode: the form is read from jrfFileDir + jrfFileName as a classpath
                // resource, URL or file.
                String jrfFileUrl = jrfFileDir + jrfFileName;
                try {
                    // A classpath lookup that finds nothing gives a null stream, and the read
                    // below fails with ER0803.
                    if (isClasspathResource) {
                        is = this.getClass().getResourceAsStream(jrfFileUrl);
                    } else {
                        if ((jrfFileUrl.length() >= 7 && jrfFileUrl.substring(0, 7).equalsIgnoreCase("HTTP://")) || (jrfFileUrl.length() >= 8 && jrfFileUrl.substring(0, 8).equalsIgnoreCase("HTTPS://"))) {
                            is = new URL(jrfFileUrl).openStream();
                        } else {
                            is = new FileInputStream(jrfFileUrl);
                        }
                    }
                    StringBuffer sb = new StringBuffer();
                    // Form files are zlib-compressed and inflated while being read. Characters are
                    // decoded as UTF-8, the encoding of the form XML.
                    BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(new InflaterInputStream(is, new Inflater())), "UTF-8"));
                    int WORKING_UNIT = 8192;
                    char[] cb = null;
                    int len = 0;
                    while ((len = r.read((cb = new char[WORKING_UNIT]), 0, WORKING_UNIT)) != -1) {
                        sb.append(new String(cb, 0, len));
                    }
                    formString = sb.toString();
                } catch (Exception e) {
                    lastError = "ER0803#An error occurred while receiving the jrf file [" + jrfFileName + "]";
                    if (!"".equals(debugKey) && isDebug) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM] > EXCEPTION : " + lastError + " - " + e.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                    return rf;
                } finally {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                }
                is = null;

                // The common-item location depends on resource, as in receiveGatewayReportForm.
                if (resource != null && resource.equalsIgnoreCase("fixed")) {
                    imageDirPath = "/";
                    imageDirUrl = "/";
                    commonImageDirPath = "/";
                    commonImageDirUrl = "/";
                    commonItemPath = "/commonitem.xml";
                    elementURL = fileURL + commonItemPath;
                } else {
                    elementURL = jrfFileDir + commonItemPath;
                }
                try {
                    // 해당 url input stream을 받음
                    if (isClasspathResource) {
                        is = this.getClass().getResourceAsStream(elementURL);
                    } else {
                        if ((elementURL.length() >= 7 && elementURL.substring(0, 7).equalsIgnoreCase("HTTP://")) || elementURL.substring(0, 8).equalsIgnoreCase("HTTPS://")) {
                            is = new URL(elementURL).openStream();
                        } else {
                            is = new FileInputStream(elementURL);
                        }
                    }
                    // Common items are read as plain UTF-8 text, while the form file above is
                    // inflated first.
                    StringBuffer sb = new StringBuffer();
                    BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(is), "UTF-8"));

                    int WORKING_UNIT = 8192;
                    char[] cb = null;
                    int len = 0;
                    while ((len = r.read((cb = new char[WORKING_UNIT]), 0, WORKING_UNIT)) != -1) {
                        sb.append(new String(cb, 0, len));
                    }
                    // Trimmed, so whitespace-only content counts as empty and skips loading common
                    // properties.
                    commonItemXml = sb.toString().trim();
                } catch (Exception e) {
                    commonItemXml = "";
                    // 공통아이템이 없어도 레포트는 정상 출력됨-exception 메시지만 출력
                    if (!"".equals(debugKey) && isDebug && isCommonItemLogEnabled) {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM] > COMMONITEM EXCEPTION : " + e.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                } finally {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                }

            }
            if ("".equals(debugKey) && isDebug) {
                System.out.println("[formString]");
            }
            try {
                // Before a normal parse, common properties are loaded from the fetched text if
                // none are loaded yet; in check mode this is skipped.
                if (!checkForm) {
                    if (commonItemXml != null && !commonItemXml.equals("")) {
                        if ((commonProperties == null) && (commonSubProperties == null) && (commonExtraProperties == null)) {
                            loadCommonProperties();
                        }
                    }
                }
                // checkForm is handed to the parser together with the viewer; the parser reads
                // formString, which both routes above filled.
                rf = new FormParser(this, checkForm).parse(formString);
            } catch (Exception e) {
                lastError = "ER0804#An unknown error occurred while creating ReportForm";
                if ("".equals(debugKey)) {
                    System.out.println(lastError + " - " + e.getMessage());
                } else {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM] > EXCEPTION : " + lastError + " - " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            } finally {
                // ER0805 is set only when nothing else explained the null result.
                if (rf == null && "".equals(lastError)) {
                    lastError = "ER0805#ReportForm is null";
                    if ("".equals(debugKey)) {
                        System.out.println(lastError);
                    } else {
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[MAKE REPORTFORM] > " + lastError);
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                }
            }
        } catch (OptionalDataException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            if (!"".equals(debugKey) && isDebug) {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[MAKE REPORTFORM] > END");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        return rf;
    }

    /**
     * Reads four bytes as a big-endian int, e.g. {0, 0, 1, 0} gives 256; a shorter array throws
     * BufferUnderflowException.
     */
    private static int toInt(byte[] b5) {
        ByteBuffer fileLenByte = ByteBuffer.wrap(b5);
        fileLenByte.order(ByteOrder.BIG_ENDIAN);
        return fileLenByte.getInt();
    }

    /**
     * Parses commonItemXml into three property sets only while all three fields are null. Empty
     * text leaves them null, so a later form that has common items can still fill them. A null
     * result from the parser also leaves them null.
     */
    private void loadCommonProperties() {
        if ((commonProperties == null) && (commonSubProperties == null)
                && (commonExtraProperties == null)) {
            try {
                // Returning here leaves the fields null, so the next form still gets its chance to
                // fill them.
                if (commonItemXml == null || commonItemXml.equals("")) {
                    return;
                }
                Properties[] props = CommonItemParser.parse(commonItemXml, this);
                if (props != null) {
                    commonProperties = props[0];
                    commonSubProperties = props[1];
                    commonExtraProperties = props[2];
                }
            } catch (Exception ex) {
                if (isDebug) {
                    if ("".equals(debugKey)) {
                        System.out.println("(COMMON PROPERTY) Exception : " + ex);
                    } else {
                        StringBuffer logBuffer = new StringBuffer();
                        logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET COMMON_ITEM_PROPERTIES] > EXCEPTION : " + ex.getMessage());
                        LogUtil.log(logBuffer);
                        logBuffer.setLength(0);
                    }
                }
            }
        }
    }

    /**
     * Same fill-once rule, but reads the saved common-item file for the current cacheId and
     * deletes it afterwards, whether or not parsing worked.
     */
    private void loadCachedCommonProperties() {
        if ((commonProperties == null) && (commonSubProperties == null) && (commonExtraProperties == null)) {
            File tmpcomFile = null;
            try {
                // The path depends on cacheId, so this must run while the fresh id from
                // makeGatewayReportForm is still in place.
                tmpcomFile = new File(FormCachePaths.getCommonXmlPath(cacheId));
                Properties[] props = CommonItemParser.parse(tmpcomFile, this);
                if (props != null) {
                    commonProperties = props[0];
                    commonSubProperties = props[1];
                    commonExtraProperties = props[2];
                }
            } catch (Exception ex) {
                if (!"".equals(debugKey) && isDebug) {
                    StringBuffer logBuffer = new StringBuffer();
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET COMMON_ITEM_PROPERTIES2] > EXCEPTION : " + ex.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            } finally {
                if (tmpcomFile != null) {
                    try {
                        tmpcomFile.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reads only the master-page count; reportForm must already be set.
     */
    private void setMasterPages() {
        PageSetting pageSetting = reportForm.getPageSetting();
        masterPageCount = pageSetting.getMasterPageCount();

    }

    /**
     * Arguments are reapplied before printing. A print failure is thrown on to the caller.
     */
    public final void execPrint() {

        setArgInfos();

        // A new PrintManager for each call; the form and its layout are passed separately.
        PrintManager printManager = new PrintManager(this, null);
        try {
            printManager.print(reportForm, reportForm.layout);
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Applies arguments, exports reportForm in exportFormat with the shared driver, and records
     * the driver's page count in totalPage.
     */
    public final void execExport() throws DocumentException, ReportException,
            IOException,
            InterruptedException {
        StringBuffer logBuffer = new StringBuffer();
        if (isDebug) {
            if ("".equals(debugKey)) {
                System.out.println("execExport Start");
                Date curdate = new Date();
                System.out.println("4: " + curdate); // 테스트 시간
            } else {
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[EXEC EXPORT] > START");
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        setArgInfos();

        if ("".equals(debugKey) && isDebug) {
            System.out.println("setArginfo End");
        }

        // The driver is created once and reused by later exports on this viewer.
        if (exportDriver == null) {
            exportDriver = new ExportDriver(this, null);
        }
        if ("".equals(debugKey) && isDebug) {
            System.out.println("startExport Call");
        }
        // Exports reportForm itself, not a clone, unlike the exportReport methods.
        exportDriver.export(reportForm, reportForm.layout, exportFormat);

        // totalPage follows the driver after each export, so getTotalPage reports the latest run.
        totalPage = exportDriver.getPageCount();


        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[EXEC EXPORT] > END");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
    }

    /**
     * Rebuilds argument values from arg for reportForm and, when present, for the master form;
     * names missing from arg get empty strings.
     */
    public final void setArgInfos() {
        Hashtable masterArgInfo = parseArgs(arg);
        applyArgInfos(reportForm.getArgInfo(), masterArgInfo);

        // The master form gets the same table as the main form.
        if (masterReportForm != null) {
            ArgInfo masterArgDesc = masterReportForm.getArgInfo();
            applyArgInfos(masterReportForm, masterArgDesc, masterArgInfo);
        }
    }

    /**
     * Returns an image only when the resource exists on the classpath and isClasspathResource is
     * false; otherwise null. Toolkit.getImage loads lazily, so the image may not be decoded yet
     * when it is returned.
     */
    public final Image loadImage(String imageName, boolean isClasspathResource) {
        Image rtn = null;

        URL imgUrl = this.getClass().getResource(imageName);
        if (imgUrl != null && !isClasspathResource) {
            rtn = Toolkit.getDefaultToolkit().getImage(imgUrl);
        }
        return rtn;
    }

    /**
     * subreportName is the table of DataSetInfo entries. With no gatewayClass, each key of
     * masterDBinfo that names a data set gives that set its value; keys without a set are ignored.
     * Example: {ds1=db1} sets db1 on data set ds1. With a gatewayClass every set gets it.
     * Failures, including a null masterDBinfo, are only logged.
     */
    private void setDBInfos(Hashtable subreportName, Hashtable masterDBinfo) {
        try {
            // gatewayClass is checked before the pairs, so once set it overrides them for every
            // later form.
            if (gatewayClass.equals("")) {
                Enumeration e = masterDBinfo.keys();
                while (e.hasMoreElements()) {
                    String subName = e.nextElement().toString().trim();
                    DataSetInfo dataSet = (DataSetInfo) subreportName.get(subName);
                    if (dataSet != null) {
                        dataSet.setDbInfo((String) masterDBinfo.get(subName));
                    }
                }
            } else {
                // Every entry gets the class name, whether or not the pairs mention it.
                Enumeration e = subreportName.keys();
                while (e.hasMoreElements()) {
                    DataSetInfo dataSet = (DataSetInfo) subreportName.get(e.nextElement()
                            .toString());
                    dataSet.setDbInfo(gatewayClass);
                }
            }
        } catch (Exception e) {
            if ("".equals(debugKey)) {
                System.out.println("error on setting dbinfos : " + e.getMessage());
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET DBINFOS] > EXCEPTION : " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
    }

    private void applyArgInfos(ArgInfo masterArgDesc, Hashtable masterArgInfo) {
        applyArgInfos(reportForm, masterArgDesc, masterArgInfo);
    }

    /**
     * First gives each subreport of type "Servlet" its argument string when the table has a value
     * under the subreport's name. Then refills argInfo's value list in the order of its names,
     * with "" for names not in the table. Example: names [a, b] and {a=1} give values [1, ""].
     * Failures are only reported.
     */
    private void applyArgInfos(ReportForm rf, ArgInfo argInfo,
                               Hashtable masterArgInfo) {
        try {
            // 서브 리포트들에 대해서 servlet을 위한 param 분배
            Hashtable subReports = rf.getSubReports();
            // Subreport arguments go to the form passed in; the two-argument overload passes
            // reportForm.
            if (subReports != null) {
                Enumeration e = subReports.keys();
                while (e.hasMoreElements()) {
                    String subName = (String) e.nextElement();
                    SubReportInfo so = (SubReportInfo) subReports.get(subName);
                    if (so.getType().equals("Servlet")) {
                        if (masterArgInfo.get(subName) != null) {
                            so.setArgs((String) masterArgInfo.get(subName));
                        }
                    }
                }
            }

            // Names keep their order; values are rebuilt to match it.
            Vector argDesc = argInfo.getNames();
            Vector argValues = argInfo.getValues();
            // Old values are removed first, so values always line up one-to-one with names.
            argValues.removeAllElements();
            for (int i = 0; i < argDesc.size(); i++) {
                String name = argDesc.elementAt(i).toString();
                argValues.addElement(masterArgInfo.get(name) == null ? "" : (String) masterArgInfo.get(name));
            }
        } catch (Exception e) {
            if ("".equals(debugKey)) {
                System.out.println("error on setting arginfos");
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET ARGINFOS] > EXCEPTION : " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
    }

    /**
     * For each data set whose data-source label is a key of dbinfomap, every field and variable of
     * that subreport gets the mapped value. Then each key of dbinfomap that names a main-report
     * field or variable gives it the value. Fields come from reportForm, and failures are ignored.
     */
    public final void setLocalDbInfos(Hashtable subReports, Hashtable dbinfomap) {
        try {
            Enumeration rfe = subReports.keys();
            Enumeration e;
            Hashtable fields;
            Hashtable variables;

            // existing DBInfo for subreports
            while (rfe.hasMoreElements()) {
                String subName = rfe.nextElement().toString().trim();

                // The lookup uses the data set's data-source label, not the subreport name.
                String dslabel = ((DataSetInfo) subReports.get(subName)).getDataSource();
                if (dbinfomap.get(dslabel) != null) {
                    fields = reportForm.getFields(subName);
                    e = fields.keys();
                    FieldInfo fieldinfo = null;
                    while (e.hasMoreElements()) {
                        fieldinfo = (FieldInfo) fields.get(e.nextElement().toString().trim());
                        if (fieldinfo != null) {
                            fieldinfo.setDbInfo((String) dbinfomap.get(dslabel));
                        }
                    }

                    variables = reportForm.getVariables(subName);
                    e = variables.keys();
                    while (e.hasMoreElements()) {
                        fieldinfo = (FieldInfo) variables.get(e.nextElement().toString().trim());
                        if (fieldinfo != null) {
                            fieldinfo.setDbInfo((String) dbinfomap.get(dslabel));
                        }
                    }
                }
            }

            // existing DBInfo for main report
            Enumeration dbinfo = dbinfomap.keys();

            // Main report: each key is matched against field and variable names of reportForm.
            while (dbinfo.hasMoreElements()) {
                String datasource = dbinfo.nextElement().toString().trim();

                fields = reportForm.getFields();
                e = fields.keys();
                FieldInfo fieldinfo = null;
                while (e.hasMoreElements()) {
                    String sub = e.nextElement().toString().trim();
                    fieldinfo = (FieldInfo) fields.get(datasource);
                    if (fieldinfo != null) {
                        fieldinfo.setDbInfo((String) dbinfomap.get(datasource));
                        break;
                    }
                }

                variables = reportForm.getVariables();
                e = variables.keys();
                while (e.hasMoreElements()) {
                    String sub = e.nextElement().toString().trim();
                    fieldinfo = (FieldInfo) variables.get(datasource);
                    if (fieldinfo != null) {
                        fieldinfo.setDbInfo((String) dbinfomap.get(datasource));
                        break;
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the current reportForm.
     */
    public final void setDbInfoMap(Hashtable subReports, Hashtable dbinfomap) {
        setDbInfoMap(reportForm, subReports, dbinfomap);
    }

    /**
     * Walks the keys of dbinfomap: a key naming a subreport sets db info on all of its fields and
     * variables, and any other key sets it on the main-report field and variable of that name, if
     * present. Example: {sub1=db1, amount=db2} sets db1 throughout sub1 and db2 on amount. An
     * empty or null map does nothing, and failures are ignored.
     */
    public final void setDbInfoMap(ReportForm rf, Hashtable subReports, Hashtable dbinfomap) {
        if (dbinfomap == null || dbinfomap.size() < 1) {
            return;
        }
        try {
            Enumeration rfe = dbinfomap.keys();
            Enumeration e;
            Hashtable fields;
            Hashtable variables;

            while (rfe.hasMoreElements()) {
                String datasource = rfe.nextElement().toString().trim();
                // A key is taken as a subreport name only when subReports holds it; otherwise it
                // is tried as a main-report name.
                if (subReports.get(datasource) != null) {
                    fields = rf.getFields(datasource);
                    e = fields.keys();

                    FieldInfo fieldinfo = null;
                    while (e.hasMoreElements()) {
                        fieldinfo = (FieldInfo) fields.get(e.nextElement().toString().trim());
                        if (fieldinfo != null) {
                            fieldinfo.setDbInfo((String) dbinfomap.get(datasource));
                        }
                    }

                    variables = rf.getVariables(datasource);
                    e = variables.keys();
                    while (e.hasMoreElements()) {
                        fieldinfo = (FieldInfo) variables.get(e.nextElement().toString().trim());
                        if (fieldinfo != null) {
                            fieldinfo.setDbInfo((String) dbinfomap.get(datasource));
                        }
                    }

                } else {
                    // Main-report case: fields and variables of the whole form are searched by the
                    // key itself.
                    fields = rf.getFields();
                    e = fields.keys();
                    FieldInfo fieldinfo = null;
                    while (e.hasMoreElements()) {
                        String sub = e.nextElement().toString().trim();
                        fieldinfo = (FieldInfo) fields.get(datasource);
                        if (fieldinfo != null) {
                            fieldinfo.setDbInfo((String) dbinfomap.get(datasource));
                            break;
                        }
                    }

                    variables = rf.getVariables();
                    e = variables.keys();
                    while (e.hasMoreElements()) {
                        String sub = e.nextElement().toString().trim();
                        fieldinfo = (FieldInfo) variables.get(datasource);
                        if (fieldinfo != null) {
                            fieldinfo.setDbInfo((String) dbinfomap.get(datasource));
                            break;
                        }
                    }

                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Negative values other than -1 become -1; -1 and non-negative values are stored. Example:
     * -0.5 gives -1, and 0.5 stays 0.5.
     */
    public final void setExportDS(double value) {
        if (value != -1 && value < 0) {
            exportDataScale = -1;
        } else {
            exportDataScale = value;
        }
    }

    /**
     * The setters below store one field each without checking; they take effect at the next load
     * or export.
     */
    public final void setServletURL1(String u) {
        this.servletURL1 = u;
    }

    public final void setServletURL2(String u) {
        this.servletURL2 = u;
    }

    public final void setJrfFileDir(String u) {
        jrfFileDir = u;
    }

    public final void setJrfFileName(String u) {
        jrfFileName = u;
    }

    public final void setArg(String u) {
        arg = u;
    }

    public final void setExectype(String u) {
        exectype = u;
    }

    public final void setResource(String u) {
        resource = u;
    }

    public final String getFileURL() {
        return fileURL;
    }

    public final String getJrfFileName() {
        return jrfFileName;
    }

    public final void setUTF8(boolean u) {
        isUTF8 = u;
    }

    public final void setServletRootURL(String u) {
        servletRootURL = u;
    }

    public final void setDeflater(boolean u) {
        isDeflater = u;
    }

    public final void setBase64(boolean u) {
        isBase64 = u;
    }

    public final void setUnicode(boolean u) {
        isUnicode = u;
    }

    /**
     * URF Viewer 활성화여부 설정시 호출
     */
    public final void setURF(boolean u) {
        isURF = u;
    }

    /**
     * Sets the shared font path and registers the fonts found there for every viewer in the JVM.
     */
    public final synchronized void setFontPath(String fontPath) {
        FontRegistry.fontPath = fontPath;
        FontRegistry.registerFonts(fontPath);
    }

    /**
     * Finds "windows" or "winnt" in the lower-cased java.library.path and takes it together with
     * the three characters before it, then appends \Fonts; for a path holding c:\windows this
     * gives c:\windows\Fonts. When neither name is found, or the path property is missing, the
     * exception is caught and the default is returned.
     */
    public static final String getWindowsFontDir() {
        try {
            String libPath = System.getProperty("java.library.path").toLowerCase();
            String[] os = {"windows", "winnt"};
            boolean isNotFound = true;
            int i = 0, index = 0;

            while (isNotFound) {
                i = libPath.indexOf(os[index]);
                if (i != -1) {
                    // Three characters before the match cover a drive prefix such as "c:\"; a
                    // match closer to the start makes substring throw.
                    libPath = libPath.substring(i - 3, i + os[index].length());
                    break;
                }
                index++;
            }
            return libPath + "\\Fonts";
        } catch (Exception ex) {
            // The fallback also covers the loop running past the two names.
            return "C:\\windows\\Fonts";
        }
    }

    /**
     * vector를 파라메터로 받아서 run-time 에 field 를 붙이기 위한, Field List를 생성하는 메소드.
     */
    public final void setFieldList(Hashtable fieldlist) {
        // Turns each Vector of String[] rows into a String[][] under the same key. Values of any
        // other shape throw ClassCastException.
        Hashtable expList = new Hashtable();
        Enumeration e = fieldlist.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Vector Alist = (Vector) fieldlist.get(key);
            int size = Alist.size();
            String[][] tempT = new String[size][];
            for (int i = 0; i < size; i++) {
                tempT[i] = (String[]) Alist.elementAt(i);
            }
            expList.put(key, tempT);
        }
        // Replaces the whole table, dropping anything stored there before.
        datasetTable = expList;
    }

    /**
     * Returns whether forms are read as classpath resources.
     */
    public final boolean isBundle() {
        return this.isClasspathResource;
    }

    /**
     * output 된 전체 page 를 반환함.
     */
    public final int getTotalPage() {
        return totalPage;
    }

    /**
     * 엑스포트된 Form의 Orientation 정보를 리턴한다.
     */
    public final String getOrientation() {
        if (reportForm == null) return "";
        return reportForm.getPageSetting().getOrientation();
    }

    /**
     * Exports a clone of reportForm with a new ExportDriver, unlike execExport, which reuses one
     * driver. The argument string is stored in arg and applied to the clone's ArgInfo; subreport
     * arguments go to reportForm through the two-argument applyArgInfos.
     */
    public final void exportReportResizing(String argString, String exportFormat, String width) throws DocumentException, ReportException,
            IOException, InterruptedException {
        ReportForm tmpReportForm = (ReportForm) reportForm.clone();
        setArg(argString);
        Hashtable masterArgInfo = parseArgs(argString);
        // Only this form's ArgInfo gets the values; the master form is not touched.
        applyArgInfos(tmpReportForm.getArgInfo(), masterArgInfo);
        execPrint = false;
        ExportDriver design = new ExportDriver(this, null);
        design.startExport(tmpReportForm, tmpReportForm.layout, exportFormat, width);
        design = null;
    }

    /**
     * Same as above with the form's current arguments.
     */
    public final void exportReportResizing(String exportFormat, String width) throws DocumentException, ReportException,
            IOException, InterruptedException {
        ReportForm tmpReportForm = (ReportForm) reportForm.clone();
        execPrint = false;
        ExportDriver design = new ExportDriver(this, null);
        design.startExport(tmpReportForm, tmpReportForm.layout, exportFormat, width);
        design = null;
    }

    /**
     * Same cloned-form export through export() instead of startExport, without a width.
     */
    public final void exportReport(String argString, String exportFormat) throws DocumentException, ReportException,
            IOException, InterruptedException {
        ReportForm tmpReportForm = (ReportForm) reportForm.clone();
        setArg(argString);
        Hashtable masterArgInfo = parseArgs(argString);
        applyArgInfos(tmpReportForm.getArgInfo(), masterArgInfo);
        execPrint = false;
        ExportDriver design = new ExportDriver(this, null);
        design.export(tmpReportForm, tmpReportForm.layout, exportFormat);
        design = null;
    }

    /**
     * Exports a clone with the arguments already applied.
     */
    public final void exportReport(String exportFormat) throws DocumentException, ReportException,
            IOException, InterruptedException {
        ReportForm tmpReportForm = (ReportForm) reportForm.clone();
        execPrint = false;
        ExportDriver design = new ExportDriver(this, null);
        design.export(tmpReportForm, tmpReportForm.layout, exportFormat);
        design = null;
    }

    /**
     * Same flag as the two-argument constructor sets.
     */
    public final void setBundle(boolean isBundle) {
        this.isClasspathResource = isBundle;
    }

    /**
     * exceltoTxt를 위한 문자열 처리
     */
    public final static String convertDelimiter(String delimiter) {

        // Word names are replaced wherever they appear and can be mixed: "TABENTER" becomes a tab
        // followed by a newline. Other text, such as the default "^n", passes through unchanged.
        if (delimiter.indexOf("TAB") != -1)
            delimiter = TextUtil.replace(delimiter, "TAB", "\t");
        if (delimiter.indexOf("ENTER") != -1)
            delimiter = TextUtil.replace(delimiter, "ENTER", "\n");
        if (delimiter.indexOf("BACKSPACE") != -1)
            delimiter = TextUtil.replace(delimiter, "BACKSPACE", "\b");
        if (delimiter.indexOf("CARRIAGE-RETURN") != -1)
            delimiter = TextUtil.replace(delimiter, "CARRIAGE-RETURN", "\r");
        if (delimiter.indexOf("FORM-FEED") != -1)
            delimiter = TextUtil.replace(delimiter, "FORM-FEED", "\f");

        return delimiter;
    }

    public final void setDebugMode(boolean debug) {
        this.isDebug = debug;
    }

    public final String getServiceName() {
        return serviceName;
    }

    /**
     * Maps three flags to a mode number. With the first flag set: single text 1, multi text 0,
     * single non-text 1, multi non-text 2. Without it: single text 4, multi text 3, single
     * non-text 6, multi non-text 5.
     */
    public final int getExportMode(boolean isNexacro, boolean isText, boolean isMulti) {
        int exportMode = 0;

        if (isNexacro) {
            if (isText) {
                if (!isMulti) {
                    exportMode = 1;
                }
            } else {
                exportMode = 1;
                if (isMulti) {
                    exportMode = 2;
                }
            }
        } else {
            exportMode = 6;
            if (isText) {
                exportMode = 4;
                if (isMulti) {
                    exportMode = 3;
                }
            } else if (isMulti) {
                exportMode = 5;
            }
        }

        return exportMode;
    }

    /**
     * Splits on commas and trims each name, keeping their order; index m of the result is form m
     * of a multi-form load.
     */
    private ArrayList splitFileNames(String jrfFileName) {
        ArrayList fileNames = new ArrayList();
        Tokenizer tk = new Tokenizer(jrfFileName, ",");
        int count = tk.countTokens();
        for (int mm = 0; mm < count; mm++) {
            fileNames.add(mm, tk.nextElement().toString().trim());
        }
        return fileNames;
    }

    /**
     * Restores '#' inside argument values. The escape is the character with code 26, the decimal
     * code of '#' (35), and code 26 again, so "a", escape, "b" becomes "a#b". Values of two
     * characters or fewer are returned as they are.
     */
    private String unescapeSpecialChars(String value) {
        if (value == null && "".equals(value)) return value;
        int ASCII = 26;
        char[] specialCharacter = {'#'};
        String[] regNc = new String[specialCharacter.length];

        for (int i = 0; i < specialCharacter.length; i++) {
            // Built from the list, so adding a character to specialCharacter adds its escape.
            regNc[i] = "" + (char) ASCII + (int) specialCharacter[i] + (char) ASCII;
        }
        // Length checked first; a null value throws here.
        if (value.length() > 2) {
            for (int i = 0; i < specialCharacter.length; i++) {
                char spc = specialCharacter[i];
                value = TextUtil.replace(value, regNc[i], "" + spc);
            }
        }
        return value;
    }

    /**
     * Reads "#"-separated tokens in pairs as key and value, trimming both. A trailing key without
     * a value is dropped, and a later duplicate key replaces the earlier one. Example:
     * "ds1#db1#ds2" gives {ds1=db1}.
     */
    private Hashtable parseDbInfo(String pairs) {
        Hashtable resultSet = new Hashtable();

        char pound = '#';
        if (pairs != null && !"".equals(pairs)) {
            Tokenizer tokens = new Tokenizer(pairs, "" + pound);
            while (tokens.hasMoreTokens()) {
                String key = tokens.nextToken();
                if (tokens.hasMoreTokens()) {
                    String value = tokens.nextToken();
                    resultSet.put(key.trim(), value.trim());
                }
            }
        }
        return resultSet;
    }

    /**
     * Same pairing as parseDbInfo, with escaped '#' in values restored. Example: "a#1#b#2" gives
     * {a=1, b=2}.
     */
    private Hashtable parseArgs(String pairs) {
        Hashtable resultSet = new Hashtable();

        char pound = '#';
        if (pairs != null && !"".equals(pairs)) {
            Tokenizer tokens = new Tokenizer(pairs, "" + pound);
            while (tokens.hasMoreTokens()) {
                String key = tokens.nextToken();
                if (tokens.hasMoreTokens()) {
                    String value = unescapeSpecialChars(tokens.nextToken());
                    resultSet.put(key.trim(), value.trim());
                }
            }
        }
        return resultSet;
    }

    /**
     * Used by applyMultiArgs; unlike parseArgs it accepts an empty string and keeps a trailing
     * name with an empty value.
     */
    private Hashtable parseArgs(String pairs, int m) {
        Hashtable resultSet = new Hashtable();

        char pound = '#';
        if (pairs != null) {
            Tokenizer tokens = new Tokenizer(pairs, "" + pound);

            int tokenCount = tokens.countTokens();
            for (int t = 0; t < tokenCount; t = t + 2) {
                String tokMem1 = tokens.nextElement().toString().trim();
                int idxOfDot = tokMem1.indexOf(".");
                if (idxOfDot > 0) {
                    String extension = tokMem1.substring(idxOfDot + 1, tokMem1.length() - idxOfDot - 1);
                    int jj = Integer.parseInt(extension);
                    if ((jj - 1) != m) continue;
                    tokMem1 = tokMem1.substring(0, idxOfDot);
                }
                if (t + 1 >= tokenCount) {
                    resultSet.put(tokMem1, "");
                    continue;
                }
                String tokMem2 = tokens.nextElement().toString();
                resultSet.put(tokMem1, unescapeSpecialChars(tokMem2).trim());
            }
        }
        return resultSet;
    }

    /**
     * Three shapes. With the first client type and its marker, the whole string is stored in
     * datasetTable under a fixed key. With the second marker, the text after it is split into
     * entries, each stored under its name. Anything else is parsed as "#"-pairs. Only the pairs
     * give a returned table; the others and a null dataSource give null.
     */
    private Hashtable parseDataSource(String dataSource) {

        Hashtable dbInfo = null;

        char text = (char) 30;
        char textLocalData = (char) 28;

        String nexacroLocalData = "LOCALDATASET:" + text;
        String htmlLocalData = "HTMLLOCALDATASET:" + text;

        int index = 0;
        if (dataSource != null) {
            // clientType is compared case-sensitively here, unlike in loadReport.
            if (clientType.equals("nexacro") && dataSource.indexOf(nexacroLocalData) >= 0) {
                if (datasetTable == null) {
                    datasetTable = new Hashtable();
                }
                datasetTable.put("nexacro_localdata", dataSource);
            } else if ((index = dataSource.indexOf(htmlLocalData)) >= 0) {
                String lDataInfo = dataSource.substring(index + htmlLocalData.length());
                if (!StrUtil.isEmpty(lDataInfo)) {
                    char c1 = 30;
                    String dsInfos[] = lDataInfo.split("" + textLocalData);
                    String dsKey = "";

                    for (int i = 0; i < dsInfos.length; i++) {
                        String dsInfo = dsInfos[i];
                        if (dsInfo == null) continue;
                        dsInfo = dsInfo.trim();
                        if (!StrUtil.isEmpty(dsInfo)) {
                            // Split at the first code-30 character; the stored data keeps that
                            // character. An entry starting with it has no name and is skipped.
                            index = dsInfo.indexOf(c1 + "");
                            if (index > 0) {
                                dsKey = dsInfo.substring(0, index);
                                String dsLocalData = dsInfo.substring(index);
                                if (datasetTable == null) {
                                    datasetTable = new Hashtable();
                                }
                                datasetTable.put(dsKey, dsLocalData);
                            }
                        }
                    }
                }
            } else {
                // Plain "#"-pairs, the only shape that returns a table.
                dbInfo = parseDbInfo(dataSource);
            }
        }
        return dbInfo;
    }

    /**
     * On a first load of a non-TYPE0 job outside the multi-form route, argTable is built once from
     * arg. Otherwise, for a multi-report or the multi-form route, each key "name.N" with N = m + 1
     * copies its value onto "name". Example: {p.1=a, p.2=b} gives p=a for m = 0 and p=b for m = 1.
     */
    private void applyMultiArgs(int m, boolean isMultiHtmlPage) {
        // loadReport always passes true for the second argument, so from there only the second
        // branch can run.
        if (!exectype.equals("TYPE0") && isFirstLoad && !isMultiHtmlPage) {
            if (argTable == null) {
                argTable = parseArgs(arg, m);
            }
        } else if ((isMultiReport || isMultiHtmlPage) && argTable != null && !argTable.isEmpty() && argTable.size() > 0) {
            Hashtable rebuild = new Hashtable();
            Vector removes = new Vector();
            Vector replaces = new Vector();

            String k1 = "";
            String v1 = "";
            // A dotted key whose suffix isn't a number throws NumberFormatException, which
            // loadReport does not catch.
            for (Enumeration e = argTable.keys(); e.hasMoreElements(); ) {
                String k = (String) e.nextElement();
                String v = (String) argTable.get(k);
                int idxOfDot = k.indexOf(".");
                if (idxOfDot > 0) {
                    String extension = k.substring(idxOfDot + 1, k.length());
                    int jj = Integer.parseInt(extension);
                    if ((jj - 1) == m) {
                        removes.add(k.substring(0, idxOfDot));
                        replaces.add(v);
                    }
                }
            }
            // Copied values stay in argTable, so a later form without its own suffixed value keeps
            // the earlier form's value.
            for (int i = 0; i < removes.size(); i++) {
                argTable.put(removes.get(i), replaces.get(i));
            }
            removes = null;
            replaces = null;
        }
    }

    /**
     * A null name, a null list or an empty list returns false before anything is opened. Each
     * input is read fully into memory. The output file is created only while handling the first
     * input, so it is not created when that input can't be read. Any later failure returns false
     * and can leave a partial output file. The files are closed either way.
     */
    public final boolean pdfMerge(String newFileName, String[] urls) {

        // A null name or list, or an empty list, returns false before anything is opened.
        if (newFileName == null || urls == null || urls.length < 1) {
            return false;
        }
        FileOutputStream out = null;
        try {
            FileInputStream fis = null;
            PdfReader readerMerge = null;
            int totalPages = 0;
            Document document = null;
            PdfCopy writer = null;
            for (int i = 0; i < urls.length; i++) {
                File file = new File(urls[i]);
                fis = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                try {
                    fis.read(bytes);
                } finally {
                    fis.close();
                }
                readerMerge = new PdfReader(bytes);
                int nPages = readerMerge.getNumberOfPages();
                totalPages += nPages;
                if (i == 0) {
                    // The first input's first page, with its rotation, sizes the new document.
                    document = new Document(readerMerge.getPageSizeWithRotation(1));
                    writer = new PdfCopy(document, out = new FileOutputStream(newFileName));
                    document.open();
                }
                int page = 0;
                // PdfReader pages are numbered from 1, hence the increment before use.
                while (page < nPages) {
                    page++;
                    writer.addPage(writer.getImportedPage(readerMerge, page));
                }
                if (readerMerge.getAcroForm() != null) {
                    writer.copyAcroForm(readerMerge); // for copy reader's fields of forms(access form data)
                }
            }
            // Closing the document finishes the PDF; out is closed again in finally.
            if (document != null) document.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final VoiceyeWriter getVoiceyeWriter() {
        return this.voiceyeWriter;
    }

    /**
     * Draws one page of an indexed URF as SVG to out. The page slice is found in the info file as
     * in readGzipPage but read uncompressed, wrapped in <Doc> tags by readPageBytes, parsed into
     * document and drawn at scale 2.0. Drawing errors set lastError and still return true; file
     * and index errors return false.
     */
    public final boolean sendSvgPage(OutputStream out, String xmlPaths, String infoPaths, int page) {
        lastError = "";

        File docFile = new File(xmlPaths);
        if (!docFile.exists()) {
            lastError = "XML File not found.";
            return false;
        }
        File fInfoURL = new File(infoPaths);
        if (!fInfoURL.exists()) {
            lastError = "Info File not found.";
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fInfoURL, "r");
            long start = 0;
            long end = 0;
            // Same index layout as readGzipPage: page 1 spans from 0 to the long at 40, page p
            // from the long at 40 + 8·(p − 2) to the next long.
            if (page == 1) {
                start = 0;
                raf.seek(40);
                end = raf.readLong();
            } else {
                raf.seek(40 + 8 * (page - 2));
                start = raf.readLong();
                end = raf.readLong();
            }
            // The slice is read as plain bytes; no gunzip happens on this path.
            String xmlPage = readPageBytes(docFile, start, end - start);
            if (xmlPage != null && !xmlPage.equals("")) {
                StringReader sr = new StringReader(xmlPage);
                document = new UbiDocument(xmlPaths);
                if (document != null) {
                    document.setMultiLanguage(isMultiLanguage);
                    document.setLanguageFontHandler(languageFontHandler);
                    document.hasInfo = true;
                    // A document that fails to parse is skipped silently, and the method still
                    // returns true.
                    if (document.parse(sr)) {
                        try {
                            reportForm = new ReportForm(this);
                            document.setViewer(this);
                            document.setFontRevision(true);
                            if (isVoiceye && voiceyeWriter == null) {
                                voiceyeWriter = new VoiceyeWriter(this);
                                voiceyeWriter.setDocumentInfo(document.getVoiceyeInfo());
                            }
                            // Example: a 595 by 842 page gives a 1190 by 1684 canvas, and the page
                            // offset is scaled by the same factor before drawing.
                            double scale = 2.0;
                            SvgCanvas bufferedImage = new SvgCanvas((int) (document.getPageWidth() * scale), (int) (document.getPageHeight() * scale));
                            bufferedImage.translate(document.getOffsetX() * scale, document.getOffsetY() * scale);
                            // The canvas and draw call both use page 1, since the parsed document
                            // holds only the requested page.
                            bufferedImage.setPage(1);
                            document.draw(bufferedImage, scale, 1);
                            // Writes the SVG root straight to out; out is not closed here.
                            SvgWriter.write(out, bufferedImage.getRoot());
                            bufferedImage = null;
                        } catch (Exception e) {
                            lastError = e.getMessage();
                            if (isDebug) {
                                if ("".equals(debugKey)) {
                                    System.out.println("loadReport Error : " + e.getMessage());
                                } else {
                                    StringBuffer logBuffer = new StringBuffer();
                                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SEND SVGPAGE] > EXCEPTION : " + e.getMessage());
                                    LogUtil.log(logBuffer);
                                    logBuffer.setLength(0);
                                }
                            }
                        }
                    }
                }
                sr.close();
                sr = null;
            }
        } catch (Exception e) {
            // Index and file errors store the exception message rather than an ER code.
            lastError = e.getMessage();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    lastError = e.getMessage();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the slice as raw bytes and makes it a standalone document: every slice that doesn't
     * start at 0 gets a leading <Doc>, and every slice gets a trailing </Doc>. Failures are
     * printed and give "".
     */
    private String readPageBytes(File f, long pageLocalPosition, long pageLocalSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        String xmlPage = "";
        try {
            fis = new FileInputStream(f);
            fis.skip(pageLocalPosition);
            byte b[] = null;
            int readCount = 0;
            long remainPageSize = pageLocalSize;
            // The first page starts at 0 and keeps whatever opening it has in the file.
            if (pageLocalPosition != 0) {
                baos.write("<Doc>".getBytes());
            }
            while ((readCount = fis.read((b = new byte[8192]), 0, (int) Math.min(8192L, remainPageSize))) > 0) {
                baos.write(b, 0, readCount);
                remainPageSize -= readCount;
                if (remainPageSize == 0) {
                    break;
                }
            }
            // Added after the loop, also when the loop read nothing.
            baos.write("</Doc>".getBytes());

            xmlPage = baos.toString("UTF-8");
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        fis = null;
        return xmlPage;
    }

    /**
     * HttpConnectionImpl 구현 Class를 설정하여 Connection 처리하도록 하는 method.
     */
    public final void setHttpConnectionClassName(String cName) {
        // The name is stored before the class is tried. After a failed load, openConnection still
        // takes the custom path, using whichever httpConnection was set before
        // (DefaultHttpConnection at first).
        httpConnectionClassName = cName;
        // A null or empty name only clears the setting; httpConnection keeps its current object.
        if (cName != null && !"".equals(cName)) {
            try {
                Class c = Class.forName(cName);
                if (c != null) {
                    // The class needs an accessible no-argument constructor and must implement
                    // HttpConnectionImpl, or the failure is logged and the previous httpConnection
                    // stays.
                    httpConnection = (HttpConnectionImpl) c.newInstance();
                }
            } catch (Exception e) {
                if ("".equals(debugKey)) {
                    System.out.println("[setHttpConnectionClassName Error] " + e);
                } else {
                    StringBuffer logBuffer = new StringBuffer();
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[SET HTTPCONNECTION_CLASSNAME] > EXCEPTION : " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            }
        }
    }

    /**
     * Returns null when the connection can't be opened; the error is only printed or logged.
     */
    public final URLConnection openConnection(String sUrl) {
        URLConnection urc = null;
        try {
            // Any non-empty class name uses httpConnection, even if loading that class failed.
            if (!"".equals(httpConnectionClassName)) {
                urc = httpConnection.getConnection(sUrl);
            } else {
                URL url = new URL(sUrl);
                urc = url.openConnection();
            }
        } catch (Exception e) {
            if ("".equals(debugKey)) {
                System.out.println("[getHttpConnection Error] " + e);
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[GET HTTPCONNECTION] > EXCEPTION : " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
        }
        return urc;
    }

    /**
     * Returns null unless a custom class name is set; there is no fallback to URL.openConnection
     * here.
     */
    public final URLConnection openImageConnection(String sUrl) {
        URLConnection urc = null;

        if (!"".equals(httpConnectionClassName)) {
            try {
                urc = httpConnection.getConnection(sUrl);
            } catch (Exception e) {


                if ("".equals(debugKey)) {
                    System.out.println("[getImageHttpConnection Error] " + e);
                } else {
                    StringBuffer logBuffer = new StringBuffer();
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[GET IMAGE_HTTPCONNECTION] > EXCEPTION : " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            }
        }
        return urc;
    }

    /**
     * 파일 DRM(TYPE6) 사용을 위한 ExportEnd Impl Class명을 설정하는 method implement
     */
    public final void setFileDrmClassName(String className) {
        this.fileDrmClassName = className;
    }

    /**
     * Instantiates the configured class on every call; a blank name or a load failure gives null,
     * which exportFile treats as nothing to do.
     */
    public final ExportEndImpl getExportEnd() {
        if (fileDrmClassName == null || "".equals(fileDrmClassName)) {
            return null;
        } else {
            try {
                // Loading by name means the class must be visible to this class's loader.
                Class c = Class.forName(fileDrmClassName);
                if (c == null) {
                    return null;
                }
                return (ExportEndImpl) c.newInstance();
            } catch (Exception e) {
                if ("".equals(debugKey)) {
                    System.out.println("[getFileDrmClass Error] " + e);
                } else {
                    StringBuffer logBuffer = new StringBuffer();
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[GET EXPORTEND_CLASS] > EXCEPTION : " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
                return null;
            }
        }
    }

    /**
     * Hands the finished output to the configured ExportEnd class. No output name, or no class
     * configured, counts as success. exportMode selects the type name passed on, and modes not
     * listed pass an empty type.
     */
    public final boolean exportFile(int exportMode, String outPutFile,
                                    int fromPage, int toPage) {

        // No output name counts as success, so callers that skip writing files still get true.
        if (outPutFile == null || "".equals(outPutFile)) {
            return true;
        }
        ExportEndImpl impl = getExportEnd();
        if (impl == null) {
            return true;
        }
        try {
            String fileType = "";
            String[] imageFile = null;
            // exportMode selects the type name passed on; modes not listed pass an empty type with
            // the output name as the only file.
            switch (exportMode) {
                case 17:
                case 18:
                    fileType = "URF";
                    break;

                case 3:
                    fileType = "PDF";
                    break;

                case 4:
                case 5:
                case 6:
                case 10:
                case 11:
                case 15:
                    fileType = "XLS";
                    break;

                case 26:
                case 27:
                case 28:
                    fileType = "XLSX";
                    break;

                case 7:
                case 8:
                case 9:
                case 16:
                    fileType = "TEXT";
                    break;

                case 19:
                    fileType = "HWP";
                    break;

                case 20:
                case 21:
                    fileType = "HTML";
                    break;

                case 24:
                    fileType = "HML";
                    break;

                case 23:
                    fileType = "PPTX";
                    break;

                case 22:
                    fileType = "RTF";
                    break;

                case 25:
                    fileType = "DOCX";
                    break;

                // Image mode: the type comes from the extension. ".tif" means one file; other
                // extensions mean one file per page from fromPage to toPage, named with _1, _2 and
                // so on before the extension once there is more than one. Example: "out.png" for
                // pages 3 to 5 gives PNG with out_1.png, out_2.png, out_3.png. A name without a
                // dot throws and returns false.
                case 2:
                    String ext = outPutFile.substring(outPutFile.lastIndexOf("."));
                    ext = ext.toLowerCase();
                    if (ext != null && !"".equals(ext)) ext = ext.toLowerCase();
                    if (ext.equals(".tif")) {
                        fileType = "TIFF";
                        imageFile = new String[1];
                        imageFile[0] = outPutFile;
                    } else {
                        if (ext.equals(".jpg")) fileType = "JPEG";
                        else if (ext.length() > 2) fileType = ext.substring(1).toUpperCase();
                        // Example: fromPage 2 and toPage 2 give one page, so the name is passed
                        // unchanged.
                        int pageCnt = toPage - fromPage + 1;
                        imageFile = new String[pageCnt];
                        if (pageCnt == 1) {
                            imageFile[0] = outPutFile;
                        } else {
                            String temp = "";
                            String tempName = outPutFile.substring(0, outPutFile.lastIndexOf("."));
                            for (int a = 0; a < pageCnt; a++) {
                                temp = tempName + "_" + (a + 1) + ext;
                                imageFile[a] = temp;
                            }
                        }
                    }
                    break;
            }
            // Every mode but image passes the output name as the single file.
            if (imageFile == null) {
                imageFile = new String[1];
                imageFile[0] = outPutFile;
            }
            // argTable goes along as the last argument, so the end class sees the arguments of the
            // last load.
            return impl.exportEnd(fileType, "", imageFile, argTable);
        } catch (Exception e) {
            if ("".equals(debugKey)) {
                System.out.println("[ExportEnd Error] " + e.getMessage());
            } else {
                StringBuffer logBuffer = new StringBuffer();
                logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[EXPORT END] > EXCEPTION : " + e.getMessage());
                LogUtil.log(logBuffer);
                logBuffer.setLength(0);
            }
            return false;
        }
    }

    /**
     * Copied onto documents as they are loaded or built, so it must be set before loading.
     */
    public final void setMultiLanguageSupport(boolean val) {
        this.isMultiLanguage = val;
    }

    /**
     * Registers a font for a language key; blank input is ignored and failures are swallowed.
     */
    public final void addLanguageFontName(String langType, String fontName) {
        try {
            if (langType == null || "".equals(langType) || fontName == null || "".equals(fontName)) {
                return;
            }
            // The key is trimmed and upper-cased, so "ko " and "KO" are the same key; the font
            // name is only trimmed.
            String lang = langType.trim().toUpperCase();
            String font = fontName.trim();
            languageFontHandler.addFontName(lang, font);
        } catch (Exception e) {
        }
    }

    /**
     * Adds a character range from begin to end for a language key, normalized like the font names
     * above; a blank key is ignored.
     */
    public final void addLanguageUnicodeRange(String langType, char begin, char end) {
        try {
            if (langType == null || "".equals(langType)) {
                return;
            }
            String lang = langType.trim().toUpperCase();
            languageFontHandler.addUnicodeRange(lang, begin, end);
        } catch (Exception e) {
        }
    }

    /**
     * Big-endian encoding of an int, the inverse of toInt: 258 gives {0, 0, 1, 2}.
     */
    private byte[] toBytes(int data) {
        byte[] b = new byte[4];
        b[0] = (byte) ((data >> 24) & 0xFF);
        b[1] = (byte) ((data >> 16) & 0xFF);
        b[2] = (byte) ((data >> 8) & 0xFF);
        b[3] = (byte) (data & 0xFF);
        return b;
    }

    /**
     * Without static data this is loadReport with a fallback error code; with static data the
     * document comes from an HtmlUrfLoader thread given this viewer, and the export runs while
     * pages are still arriving.
     */
    public final void exportHtmlUrf(final String htmlUrl, final String dataSrc, boolean isStaticData, String exists) {
        StringBuffer logBuffer = new StringBuffer();

        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[EXPORT_HTMLURF] > START");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
        // Static data: a loader thread fills the document while this thread polls. It polls every
        // 10 ms until the page count is known, then every 100 ms until the first exported page
        // (exportPageFrom, or 1 when that is 0) is ready. Both waits end when the loader ends. A
        // page count of 0 skips the export.
        if (isStaticData) {
            try {
                isHtmlUrfRunning = true;
                isURF = true;
                pageSyncer = new PageSyncer();
                pageSyncer.setViewer(this);
                Thread loader = new HtmlUrfLoader(this, this, htmlUrl, dataSrc, exists);
                loader.start();
                while (!pageSyncer.isReady() && loader.isAlive()) {
                    Thread.sleep(10L);
                }
                // The count reported by pageSyncer, which stays 0 when the loader ended without
                // reporting one.
                int pageCount = pageSyncer.getPageCount();
                if (pageCount > 0) {
                    int mm = 1;
                    if (exportPageFrom != 0) {
                        mm = exportPageFrom;
                    }
                    while (!pageSyncer.isPageReady(mm) && loader.isAlive()) {
                        Thread.sleep(100L);
                    }

                    // Export starts as soon as the first wanted page is ready or the loader has
                    // ended; later pages may still be arriving.
                    reportForm = new ReportForm(this);
                    document.setViewer(this);
                    document.setMultiLanguage(isMultiLanguage);
                    document.setLanguageFontHandler(languageFontHandler);
                    if (isVoiceye && voiceyeWriter == null) {
                        voiceyeWriter = new VoiceyeWriter(this);
                        voiceyeWriter.setDocumentInfo(document.getVoiceyeInfo());
                    }
                    execExport();
                }
                isHtmlUrfRunning = false;
            } catch (Exception e) {
                if ("".equals(lastError)) {
                    lastError = "ER0861#Error creating file";
                }
                if ("".equals(debugKey)) {
                    System.out.println(lastError + " - " + e.getMessage());
                } else {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[EXPORT_HTMLURF] > EXCEPTION : " + lastError + " - " + e.getMessage());
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            }
        } else {
            // Uses the normal load route with whatever parameters are set; ER0862 is used only
            // when no message exists.
            if (!loadReport()) {
                if ("".equals(lastError)) {
                    lastError = "ER0862#Error creating file";
                }
                if ("".equals(debugKey) && isDebug) {
                    System.out.println(lastError);
                } else {
                    logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[E]" + logId + "[EXPORT_HTMLURF] > ERROR : " + lastError);
                    LogUtil.log(logBuffer);
                    logBuffer.setLength(0);
                }
            }

        }
        if (!"".equals(debugKey) && isDebug) {
            logBuffer.append(LogUtil.format(debugKey, "UBIVIEWLIB")).append("[I]" + logId + "[EXPORT_HTMLURF] > END");
            LogUtil.log(logBuffer);
            logBuffer.setLength(0);
        }
    }

    /**
     * Page 1 parses into document, creating it when missing, and copies the page count from
     * pageSyncer to the document and its page list. Page n > 1 is parsed into its own document and
     * stored at index n. pageSyncer must exist, and for n > 1 so must document. Returns the parse
     * result.
     */
    public final boolean addHtmlPage(int docIndex, String htmlPage) {
        boolean isOk;
        if (docIndex == 1) {
            if (document == null) {
                document = new UbiDocument(jrfFileName);
            }
            isOk = document.parse(new StringReader(htmlPage));
            // The full count is set on page 1, so the document knows its length before the other
            // pages arrive.
            document.setPageCount(pageSyncer.getPageCount());
            document.getPages().setPageCount(pageSyncer.getPageCount());
            document.setMultiLanguage(isMultiLanguage);
            document.setLanguageFontHandler(languageFontHandler);
        } else {
            // Each later page gets its own document, which setDocument then puts at its index.
            UbiDocument doc = new UbiDocument(jrfFileName);
            isOk = doc.parse(new StringReader(htmlPage));
            this.document.setDocument(docIndex, doc);
            doc = null;
        }
        return isOk;
    }

    /**
     * Clears slot docIndex in the page list when a document exists, and always tells pageSyncer to
     * forget the page, so pageSyncer must exist.
     */
    public final void deleteHtmlPage(int docIndex) {
        if ("".equals(debugKey) && isDebug) {
            System.out.println("[deleteHtmlDocumentPage] page: " + docIndex);
        }
        if (document != null) {
            document.getPages().setPage(docIndex, (DocumentPage) null);
        }
        // pageSyncer is updated even when document is null.
        pageSyncer.removePage(docIndex);
    }

    /**
     * Needs a loaded document; otherwise sets lastError, prints it and returns null. includeImage
     * is passed through to toHtmlPages.
     */
    public final String[] reportToHtmlPages() {
        lastError = "";
        if (document == null) {
            lastError = "URF Document is null!";
            System.out.println(lastError);
            return null;
        }
        return this.document.toHtmlPages(includeImage);
    }

    /**
     * Clears exectype and sets isURF before loading, then writes the loaded document as HTML to
     * socketOutput. Nothing is written when loading fails or leaves no document.
     */
    public final void exportToSocket() {
        exectype = "";
        // With isURF set, a single .jrf name takes the preview route in loadReport, which builds a
        // document from the form.
        isURF = true;
        boolean isLoaded = loadReport();
        if (isLoaded && this.document != null) {
            UrfConverter drawHtml = new UrfConverter(this);
            // socketOutput must be set beforehand; it is written to and left for the caller to
            // close.
            drawHtml.writeHtml(socketOutput, this.document);
        }
    }

    /**
     * Builds a permission mask from the three allow flags and converts the URF file to PDF with
     * exportPassword. Any failure stores its message in lastError and returns false.
     */
    public final boolean exportPdf(String urfFile, String pdfFile) {
        try {
            int permission = 0;
            // With all three flags off, a fixed mask is used instead of 0; otherwise each allowed
            // right ORs in its bits, e.g. printing and copying give 0x804 | 0x10 = 0x814.
            if (pdfAllowPrinting == false && pdfAllowModify == false && pdfAllowCopy == false) {
                permission = -2077;
            } else {
                if (pdfAllowPrinting == true) {
                    permission |= 0x804;
                }

                if (pdfAllowModify == true) {
                    permission |= 8;
                }
                if (pdfAllowCopy == true) {
                    permission |= 0x10;
                }
            }

            // The converter reads urfFile itself, so no document needs to be loaded in this
            // viewer.
            UrfConverter pdfGen = new UrfConverter(this);
            pdfGen.writePdf(urfFile, pdfFile, permission, exportPassword);
            pdfGen = null;

        } catch (Exception e) {
            lastError = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Same value as getTotalPage.
     */
    public final int getImageCount() {
        return totalPage;
    }

    /**
     * Sets another viewer's lastError from code in this package and returns the same message.
     */
    static final String updateLastError(UbiViewer viewer, String lastError) {
        viewer.lastError = lastError;
        return lastError;
    }

}
