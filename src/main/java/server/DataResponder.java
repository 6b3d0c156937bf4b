/*
 * Serves data requests from a report client by running queries and writing the rows as a binary
 * framed record stream through one best-compression deflater wrapped around the servlet output.
 * responseData reads the request, opens connections through openConnection and hands each query to
 * writeReportData, which uses writeStream for binary cells. In the default parameter format the
 * request carries parallel arrays with one entry per query. Consecutive entries with the same
 * database id share a connection, which is rolled back and closed when the id changes and again at
 * the end. The other parameter type hands the whole request to a versioned external extractor
 * instead. Fields carry state between calls: openConnection records a data source charset that
 * responseData passes on, blobCounter numbers binary cells for the whole instance, and
 * errorMessage decides the boolean that responseData returns.
 */
package server;

import com.quadebex.common.jdbc.driver.UBIConnection;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.ReplaceUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.TextUtil;
import com.quadebex.common.util.Tokenizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import codec.ParamNameCodec;
import datasource.DataSourceInfo;
import db.QueryResult;
import db.QueryStatement;
import db.ResultRow;
import handler.RequestHandler;
import nexacro.DataExtractorV17;
import nexacro.DataExtractorV2;

/**
 * Answers data requests by running the requested queries and
 * streaming the rows compressed to the client.
 */
public class DataResponder implements RequestProcessor,RequestHandler {

    /**
     * Folder that replaces the directory part of an XSLPATH entry when openConnection rewrites a
     * connection URL.
     */
    private String basePath = null;       // base path

    private boolean logging = false;      // logging flag
    /**
     * Appended after every column value of a row; it defaults to "^t" and keeps whatever the last
     * request chose, since it is only reset when null or empty.
     */
    private String columnSeparator = null;
    /**
     * Raw user header text from the last request, split into rows on "^n" and into key and value
     * on "^t", then copied into each UBIConnection opened.
     */
    private String userHeaders = null;
    /**
     * Number of leading rows per query whose text is kept for the verbose log.
     */
    private int detailRowLimit = 0;

    private String unusedText = null;

    /**
     * Only takes effect together with logging; every verbose message here is guarded by both
     * flags.
     */
    private boolean verbose = false;                // detail logging flag
    private boolean extraFlag = false;


    /**
     * Source of every configuration value read here: log settings, base path, send charset, data
     * sources, decryptor class and server info.
     */
    private ReportContext reportContext;                      // ReportServer inform
    /**
     * Empty means success, and responseData returns true only while this stays empty. Nothing
     * resets it between calls on one instance, so it can still hold an error from an earlier call.
     */
    private String errorMessage = "";
    private String emptyText = "";
    /**
     * Charset of the configured data source opened last, or empty after a URL connection;
     * responseData passes it to TextUtil.nvl ahead of the request's charset.
     */
    private String dataSourceCharset = "";
    private String logName = "";
    private final String logType = "DATA";
    /**
     * Running number behind the "BLOB_n" placeholders; it is never reset, so numbering continues
     * across queries, connections and calls on one instance.
     */
    private int blobCounter = 0;

    /**
     * DataManager 생성
     * @param reportContext
     * @param logName
     */
    public DataResponder(ReportContext reportContext,String logName) {
        // Log settings and base path are copied once here, so later changes to the configuration
        // object are not seen by this instance.
        this.reportContext = reportContext;
        this.detailRowLimit = this.reportContext.getConfig().getLogConfig().getDetailRowLimit();
        this.logging = this.reportContext.getConfig().getLogConfig().isEnabled();
        this.verbose = this.reportContext.getConfig().getLogConfig().isVerbose();
        this.extraFlag = this.reportContext.getConfig().getLogConfig().isExtra();

        this.basePath = this.reportContext.getConfig().getEnvironment().getBasePath();
        this.logName = logName;
    }

    /**
     * Error Message 값 리턴.
     * @return String
     */
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    public final boolean responseData(
        HttpServletRequest request,
        HttpServletResponse response) throws IOException {

        // One buffer is reused for every log message, and each write is followed by setLength(0)
        // so messages never run together.
        StringBuffer log = new StringBuffer();
        if(this.logging) {
            log.append(GatewayLogger.format(this.logName,this.logType));
            log.append("[I][DATA MANAGER] > START");
            GatewayLogger.write(log);
            log.setLength(0);
        }

        //response setting
        Connection conn = null;
        // Obtained before the try so the closing code after the finally block can still close it
        // even if setting up the deflater fails.
        ServletOutputStream stream = response.getOutputStream();
        DeflaterOutputStream outStream = null;
        Deflater deflater = null;


        try {

            // The deflater is created here rather than left to DeflaterOutputStream, which is why
            // deflater.end() has to be called explicitly after outStream is closed.
            deflater = new Deflater(Deflater.BEST_COMPRESSION);
            outStream = new DeflaterOutputStream(stream,deflater);

            // A missing paramType becomes empty, which selects the parallel-array branch below.
            String paramType = TextUtil.emptyIfNull(request.getParameter("paramType"));

            if(this.logging && this.verbose) {
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[I][DATA MANAGER] > PARAM TYPE : " + paramType);
                GatewayLogger.write(log);
                log.setLength(0);
            }

            // Every parameter type except the one compared here uses the parallel-array format;
            // that one value routes the request to the external extractor branch.
            if("nexacro".equals(paramType) == false) {
                //get parameters
                ParamNameCodec codec = new ParamNameCodec();

                String ru_dbid = "dbid";
                String ru_dbtype = "dbtype";
                String ru_type = "type";
                String ru_sqlid = "sqlid";
                String ru_dbCharset = "dbCharset";
                String ru_dataSource = "dataSource";
                String ru_qry = "qry";
                String ru_dburl = "dburl";
                String ru_coldim = "coldim";
                String ru_userheader = "userHeader";
                String ru_jrffilename = "jrfFileName";

                // Parameter names are not looked up as written: each name goes through
                // ParamNameCodec.encode, and only parameters sent under the encoded names are
                // read.
                ru_dbid = codec.encode(ru_dbid.getBytes());
                ru_dbtype = codec.encode(ru_dbtype.getBytes());
                ru_type = codec.encode(ru_type.getBytes());
                ru_sqlid = codec.encode(ru_sqlid.getBytes());
                ru_dbCharset = codec.encode(ru_dbCharset.getBytes());
                ru_dataSource = codec.encode(ru_dataSource.getBytes());
                ru_qry = codec.encode(ru_qry.getBytes());
                ru_dburl = codec.encode(ru_dburl.getBytes());
                ru_coldim = codec.encode(ru_coldim.getBytes());
                ru_userheader = codec.encode(ru_userheader.getBytes());
                ru_jrffilename = codec.encode(ru_jrffilename.getBytes());

                // dbId sets the loop count, so every other array is indexed by the same position
                // and must hold at least as many values as dbId. coldim, userHeader and
                // jrfFileName are single values shared by all queries.
                String[] dbId = request.getParameterValues(ru_dbid);
                String[] sqlId = request.getParameterValues(ru_sqlid);
                String[] dataSource = request.getParameterValues(ru_dataSource);
                String[] dbCharset = request.getParameterValues(ru_dbCharset);
                String[] qry = request.getParameterValues(ru_qry);
                String[] fo_dburl = request.getParameterValues(ru_dburl);
                String[] type = request.getParameterValues(ru_type);
                String coldim = request.getParameter(ru_coldim);
                String userHeader = request.getParameter(ru_userheader);
                String jrfFileName = TextUtil.decode(request.getParameter(ru_jrffilename));

                // Default used when neither this instance nor the request has supplied a separator
                // yet.
                if(this.columnSeparator == null || this.columnSeparator.equals("")) {
                    this.columnSeparator = "^t";
                }

                String firstOperDbId = null;

                int dbLen = dbId.length;
                // Values arrive encoded as well and are decoded in place before use. After this
                // loop, a decoded coldim replaces the separator when TextUtil.nvl prefers it.
                for(int i = 0;i<dbLen;i++) {
                    dbId[i] = TextUtil.decode(dbId[i]);
                    sqlId[i] = TextUtil.decode(sqlId[i]);
                    fo_dburl[i] = TextUtil.decode(fo_dburl[i]);
                    dataSource[i] = TextUtil.decode(dataSource[i]);
                    dbCharset[i] = TextUtil.decode(dbCharset[i]);
                    qry[i] = TextUtil.decode(qry[i]);
                    type[i] = TextUtil.decode(type[i]);
                }

                //column separator
                this.columnSeparator = TextUtil.nvl(TextUtil.decode(coldim), this.columnSeparator);
                //user header setting
                this.userHeaders = TextUtil.decode(userHeader);
                // 전에 사용중인 데이타베이스 컨넥션은 닫고 새로운 컨넥션을 가져와야 함.
                for(int i = 0;i<dbLen;i++) {
                    // firstOperDbId holds the id of the connection currently open. The first entry
                    // always opens one because equals(null) is false, and later entries reopen
                    // only when the id changes: for dbId [A, A, B] the loop opens A, reuses it for
                    // the second query, then rolls back and closes A before opening B.
                    if(dbId[i].equals(firstOperDbId) == false) {
                        if(conn != null) {
                            try {
                                // Rollback comes before close because openConnection turns
                                // auto-commit off, so nothing done by the earlier queries is
                                // committed.
                                conn.rollback();
                            } catch(Exception e1) {
                                if(this.logging) {
                                    log.append(GatewayLogger.format(this.logName,this.logType));
                                    log.append("[E][DATA MANAGER > EXCEPTION : DB ROLLBACK[" + firstOperDbId + "] - " + e1.getMessage());
                                    GatewayLogger.write(log);
                                    log.setLength(0);
                                }
                            } finally {
                                // The reference is cleared whether or not close succeeds, so the
                                // old connection is never reused.
                                try {
                                    conn.close();
                                    conn = null;
                                } catch(Exception e12) {
                                    conn = null;
                                }
                            }
                        }

                        // A null result is not fatal: an unknown data source, a refused URL or a
                        // failure only skips this entry's query below.
                        conn = openConnection(dataSource[i],fo_dburl[i]);
                        // Only UBIConnection connections receive the user headers and the cookie;
                        // connections from other drivers get neither.
                        if(conn != null && conn instanceof UBIConnection) {
                            String uH = "";
                            if(this.userHeaders != null && !"".equals(this.userHeaders)) {
                                // Each "^n"-separated row becomes one header. The first "^t" token
                                // is the key and the last later token is the value, so
                                // "k1^tv1^nk2^tv2^tv3" yields k1=v1 and k2=v3, while a row with a
                                // single token gets an empty value.
                                Tokenizer pParser = new Tokenizer(this.userHeaders,"^n");
                                int nR = pParser.countTokens();
                                for (int r = 0; r < nR; r++) {
                                    uH = pParser.nextToken().toString();
                                    Tokenizer cParser = new Tokenizer(uH,"^t");
                                    int nC = cParser.countTokens();
                                    String key = "";
                                    String value = "";
                                    for (int c = 0; c < nC; c++) {
                                        if (c == 0) {
                                            key = cParser.nextToken().toString();
                                        } else {
                                            value = cParser.nextToken().toString();
                                        }
                                    }
                                    ((UBIConnection)conn).userheaders.put(key,value);
                                    if(this.logging && this.verbose) {
                                        log.append(GatewayLogger.format(this.logName,this.logType));
                                        log.append("[I][DATA MANAGER > USER HEADER : [" + key + "][" + value + "]");
                                        GatewayLogger.write(log);
                                        log.setLength(0);
                                    }

                                }
                            }

                            ((UBIConnection)conn).cookie = request.getHeader("Cookie");
                            // Only whether a cookie was present is logged, never its content.
                            if(this.logging && this.verbose) {
                                log.append(GatewayLogger.format(this.logName,this.logType));
                                log.append("[I][DATA MANAGER] > SESSION COOKIE : [" + (request.getHeader("Cookie") == null ? "null" : "****") + "]");
                                GatewayLogger.write(log);
                                log.setLength(0);
                            }

                        }
                        // Recorded even when the connection failed, so later entries with the same
                        // id are skipped rather than retried.
                        firstOperDbId = dbId[i];
                    }
                    if(conn != null) {
                        // The boolean returned by writeReportData is not used; its failures
                        // surface only through errorMessage, and the loop goes on to the next
                        // entry.
                        writeReportData(outStream,conn,jrfFileName,type[i],sqlId[i],qry[i],TextUtil.nvl(this.dataSourceCharset,dbCharset[i]));
                    }
                } // end for loop
            }
            else { // nexacro
                // Without a configured data source of this name the version stays "17". With one,
                // its driver field is read as the version string, and any value other than "17"
                // selects the V2 extractor.
                String version = "17";
                if(this.reportContext.getConfig().getDataSource("nexacro") != null) {
                    version = this.reportContext.getConfig().getDataSource("nexacro").getDriver();
                }

                //get parameters
                ParamNameCodec codec = new ParamNameCodec();

                String p_dsInfos ="dsinfos";
                String p_sqlids = "sqlids";
                String p_sqlColumns = "sqlcolumns";

                // Uses the same name encoding as the other branch.
                p_dsInfos = codec.encode(p_dsInfos.getBytes());
                p_sqlids = codec.encode(p_sqlids.getBytes());
                p_sqlColumns = codec.encode(p_sqlColumns.getBytes());

                String dsInfos = request.getParameter(p_dsInfos);
                String[] sqlids = request.getParameterValues(p_sqlids);
                String[] sqlColumns = request.getParameterValues(p_sqlColumns);

                try {
                    // Global DataSource arrays
                    dsInfos = TextUtil.decode(dsInfos);

                    // sqlids sets the count, so sqlColumns needs at least as many values.
                    for(int i=0;i<sqlids.length;i++) {
                        sqlids[i] = TextUtil.decode(sqlids[i]);
                        sqlColumns[i] = TextUtil.decode(sqlColumns[i]);
                    }

                    if(this.logging && this.verbose) {
                        log.append(GatewayLogger.format(this.logName,this.logType));
                        log.append("[I][DATA MANAGER][NEXACROCONNECTOR" + version + "] > START");
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }

                    if(version.equals("17")) {
                        DataExtractorV17 conn17 = new DataExtractorV17();
                        conn17.getDatum(outStream, dsInfos, sqlids, sqlColumns);
                        // The extractor's own message replaces errorMessage outright, so an empty
                        // message here also clears an earlier error on this instance.
                        this.errorMessage = conn17.getErrorMessage();
                    }
                    else {
                        DataExtractorV2 conn2 = new DataExtractorV2();
                        conn2.getDatum(outStream, dsInfos, sqlids, sqlColumns);
                        this.errorMessage = conn2.getErrorMessage();
                    }
                    if(!"".equals(this.errorMessage)) {
                        if(this.logging) {
                            log.append(GatewayLogger.format(this.logName,this.logType));
                            log.append("[E][DATA MANAGER][NEXACROCONNECTOR" + version + "] > ERROR : " + this.errorMessage);
                            GatewayLogger.write(log);
                            log.setLength(0);
                        }
                    }

                } catch(Exception e) {
                    // Overwrites any earlier message instead of keeping the first one, unlike
                    // openConnection and writeReportData.
                    this.errorMessage = "ER0305#An unknown error occurred extracting naxacro data";
                    if(this.logging) {
                        log.append(GatewayLogger.format(this.logName,this.logType));
                        log.append("[E][DATA MANAGER][NEXACROCONNECTOR" + version + "] > EXCEPTION : " + this.errorMessage + " - " + e.getMessage());
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                } finally {
                    if(this.logging && this.verbose) {
                        log.append(GatewayLogger.format(this.logName,this.logType));
                        log.append("[I][DATA MANAGER][NEXACROCONNECTOR" + version + "] > END");
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception that escapes either branch, for instance from a required parameter
            // array being absent, replaces errorMessage with this code.
            this.errorMessage = "ER0309#Unknown error occurred while processing data response";
            if(this.logging) {
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[E][DATA MANAGER] > EXCEPTION : " + this.errorMessage + " - " + e.getMessage());
                GatewayLogger.write(log);
                log.setLength(0);
            }
        } finally {

            // The final rollback discards all work done on the last connection, including any
            // prehandle statement. Errors from the rollback or close are ignored so that the
            // stream can still be closed.
            if(conn != null) {
                try {
                    conn.rollback();
                }
                catch(Exception e5) {
                }
                finally {
                    try {
                        conn.close();
                    }
                    catch(Exception e6) {
                    }
                }
            }
        }

        if(outStream != null) {
            try {
                // Closing the deflater stream writes the remaining compressed data and closes the
                // servlet stream beneath it; the later stream.close() covers the case where
                // outStream was never created.
                outStream.close();
            }
            catch(Exception e2) {
            }
        }

        if(deflater != null) {
            // A DeflaterOutputStream built around a caller-supplied Deflater does not end it on
            // close, so its native memory is released here.
            deflater.end();
        }

        if(stream != null) {
            try {
                stream.close();
            }
            catch(Exception e3) {
            }
        }


        if(this.logging) {
            log.append(GatewayLogger.format(this.logName,this.logType));
            log.append("[I][DATA MANAGER] > END");
            GatewayLogger.write(log);
            log.setLength(0);
        }

        // True only when no step has recorded an error, which includes errors left from earlier
        // calls on this instance.
        return "".equals(this.errorMessage);
    }

    /**
     * Open Connection to DB Server
     * @param dataSource data source id
     * @param fo_dburl uds url, used instead of the data source when not empty
     * @return Connection Connection from Database
     */
    private Connection openConnection(String dataSource, String fo_dburl) {

        // Every path, including the early returns, passes through the finally below, so with
        // logging on each START here is matched by an END.
        StringBuffer log = new StringBuffer();
        if(this.logging) {
            log.append(GatewayLogger.format(this.logName,this.logType));
            log.append("[I][DATA MANAGER][GET CONNECTION] > START");
            GatewayLogger.write(log);
            log.setLength(0);
            if(this.verbose) {
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[I][DATA MANAGER][GET CONNECTION] > DATASOURCE ID : " + dataSource);
                GatewayLogger.write(log);
                log.setLength(0);
            }
        }

        //DB Open
        Connection conn = null;
        DataSource ds = null;
        Context ctx = null;

        try {
            // A non-empty URL takes precedence, and the data source id is then not looked up at
            // all. The stored charset is cleared so that none carries over from a previous
            // configured connection.
            if(TextUtil.emptyIfNull(fo_dburl).length() != 0) {
                this.dataSourceCharset = "";

                // The path between "XSLPATH=" (8 characters skipped) and ";XSLPARAM=" has its
                // folder replaced by basePath. For "XSLPATH=/a/b/x.xsl;XSLPARAM=" and basePath
                // "/srv", the folder "/a/b" gives "/srv/x.xsl", which is substituted back into the
                // URL. Without a ";XSLPARAM=" marker substring throws, and the catch below records
                // ER0319.
                if(fo_dburl.indexOf("XSLPATH=") != -1) {
                    String dburlTmp = TextUtil.convert(fo_dburl);
                    String xslPath = dburlTmp.substring(dburlTmp.indexOf("XSLPATH=")+8, dburlTmp.indexOf(";XSLPARAM="));
                    String xslFolder = "";
                    if(xslPath.indexOf("/") != -1) {
                        xslFolder = xslPath.substring(0, xslPath.lastIndexOf("/"));
                    }
                    String dburl = ReplaceUtil.replace(xslPath, xslFolder, basePath);

                    fo_dburl = ReplaceUtil.replace(dburlTmp, xslPath, dburl);
                }

                // URLs using the other prefix and the named client variant are rewritten to the
                // prefixes that the driver loaded below accepts.
                String url = ReplaceUtil.replace(fo_dburl, "jdbc:icm:uds:", "jdbc:ubi:uds:");
                url = ReplaceUtil.replace(url, "jdbc:ubi:uds:XPlatform(Ajax)", "jdbc:ubi:uds:Servlet");

                if(this.logging && this.verbose) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET CONNECTION] > URL : " + url);
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                // The driver is instantiated by name and called directly instead of through
                // DriverManager. Under JDBC, connect returns null for a URL the driver does not
                // accept, and that case is handled next.
                Driver udsDriver = (Driver) Class.forName("com.quadebex.common.jdbc.driver.UBIDriver").newInstance();
                conn = udsDriver.connect(url, new Properties());

                if(conn == null) {
                    // Only the first error message is kept; a later failure is still logged but
                    // leaves the message unchanged.
                    if("".equals(this.errorMessage)) {
                        this.errorMessage = "ER0311#Uds connection is null [" + url + "]";
                    }
                    if(this.logging) {
                        log.append(GatewayLogger.format(this.logName,this.logType));
                        log.append("[E][DATA MANAGER][GET CONNECTION] > ERROR : " + this.errorMessage);
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                    return null;
                }


            }
            else {
                // The id is resolved against the configured data sources; an unknown id gives
                // ER0312 and a null connection.
                DataSourceInfo dataSourceInfos = this.reportContext.getConfig().getDataSource(dataSource);

                if(dataSourceInfos == null) {
                    if("".equals(this.errorMessage)) {
                        this.errorMessage = "ER0312#DataSourceID [" + dataSource + "] not exists";
                    }
                    if(this.logging) {
                        log.append(GatewayLogger.format(this.logName,this.logType));
                        log.append("[E][DATA MANAGER][GET CONNECTION] > ERROR : " + this.errorMessage);
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                    return null;
                }

                //type.
                String type = dataSourceInfos.getType();

                //server type.
                String serverType = this.reportContext.getServerInfo().toLowerCase();

                //database name
                String value = dataSourceInfos.getName();

                // Recorded for responseData, which passes it to writeReportData as the database
                // charset.
                this.dataSourceCharset = dataSourceInfos.getDbCharset();

                if(this.logging && this.verbose) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET CONNECTION] > TYPE : [" +
                                type + "][" + serverType + "]");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                // The configured name is the JNDI name for the lookup types and the pool name for
                // the two pooled types. "lookup" resolves it under java:comp/env and "nonlookup"
                // against the initial context root; both take a connection from the DataSource
                // found.
                if (type.equalsIgnoreCase("lookup") || type.equalsIgnoreCase("nonlookup")) {
                    if(type.equalsIgnoreCase("lookup")) {
                        ctx = (Context) new InitialContext().lookup("java:comp/env");
                    }
                    else {
                        ctx = new InitialContext();
                    }
                    ds = (DataSource) ctx.lookup(value);
                    conn = ds.getConnection();
                }
               //auto
               else if (type.equalsIgnoreCase("auto")) {
                    // "auto" uses java:comp/env only when the lower-cased server info contains
                    // either of the two container names checked; any other server uses the root
                    // context.
                    boolean tomcat = false;

                    //look tomcat server
                    if ( serverType.indexOf("tomcat") >= 0 ||
                         serverType.indexOf("resin") >= 0) {
                        tomcat = true;
                    }

                    if (tomcat) {
                        ctx = (Context) new InitialContext().lookup("java:comp/env");
                    }
                    else {
                        ctx = new InitialContext();
                    }

                    ds = (DataSource) ctx.lookup(value);

                    conn = ds.getConnection();
                }
               //direct
               else if (type.equalsIgnoreCase("direct")) {
                    // "direct" loads the configured driver class so it can register with
                    // DriverManager, then connects with the configured URL, user and password.
                    String dburl = "";

                    if(dataSourceInfos != null ) {
                        dburl = dataSourceInfos.getUrl();

                        Class.forName(dataSourceInfos.getDriver());
                        conn = DriverManager.getConnection(
                                    dburl,
                                    dataSourceInfos.getUser(),
                                    dataSourceInfos.getPassword()
                                    );
                    }
                }
               //wls5.1
               else if (type.equalsIgnoreCase("wls5.1")) {
                    // The two pooled types each load a fixed driver class and connect to a fixed
                    // URL prefix followed by the configured name. A type matching no branch leaves
                    // conn null without setting an error message, so the caller silently skips the
                    // query.
                    Class.forName("weblogic.jdbc.pool.Driver").newInstance();
                    conn = DriverManager.getConnection("jdbc:weblogic:pool:" + value);
                }
               //jeus4.2
               else if (type.equalsIgnoreCase("jeus4.2")) {
                    Driver d = (Driver) Class.forName("jeus.jdbc.pool.Driver").newInstance();
                    conn = d.connect("jdbc:jeus:pool:" + value, null);
                }
            }

            //auto commit
            try {
                // Auto-commit is turned off so responseData can discard all work with rollback; a
                // driver refusing the change is ignored and the connection is still returned.
                if(conn != null) {
                    conn.setAutoCommit(false);
                }
            } catch(Exception e) {
            }

        } catch (Exception e) {
            // Exceptions from any branch, such as a failed lookup, driver load or connect, end
            // here, and the method returns null.
            if("".equals(this.errorMessage)) {
                this.errorMessage = "ER0319#Unknown getting connection error";
            }
            if(this.logging) {
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[E][DATA MANAGER][GET CONNECTION] > EXCEPTION : " + this.errorMessage + " - " + e.getMessage());
                GatewayLogger.write(log);
                log.setLength(0);
            }
        } finally {
            if(this.logging) {
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[I][DATA MANAGER][GET CONNECTION] > END");
                GatewayLogger.write(log);
                log.setLength(0);
            }
        }

        return conn;
    }

    /**
     * Runs one query and writes its rows, with their binary columns, to the compressed stream.
     */
    private boolean writeReportData(DeflaterOutputStream os,Connection conn,String realFile,String type,String sqlId,String qry,String dbCharset) {
        StringBuffer log = new StringBuffer();
        // Charset the data is sent in; it is passed with dbCharset to QueryStatement and
        // QueryResult and used to convert CLOB text.
        String sendCharset = this.reportContext.getConfig().getEnvironment().getCharset();

        if(this.logging) {
            log.append(GatewayLogger.format(this.logName,this.logType));
            log.append("[I][DATA MANAGER][GET REPORTDATA] > SQL ID : " + sqlId);

            if(this.verbose) {
                log.append(LINE_SEPARATOR);
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[I][DATA MANAGER][GET REPORTDATA] > OS CHARSET : " + sendCharset).append(LINE_SEPARATOR);
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[I][DATA MANAGER][GET REPORTDATA] > DB CHARSET : " + dbCharset).append(LINE_SEPARATOR);
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[I][DATA MANAGER][GET REPORTDATA] > SQL : ").append(LINE_SEPARATOR);
                log.append("[").append(LINE_SEPARATOR);
                log.append(qry).append(LINE_SEPARATOR);
                log.append("]");
            }
            GatewayLogger.write(log);
            log.setLength(0);
        }

        InputStream blobStream = null;
        Reader clobReader = null;
        ByteArrayOutputStream imageBytes = null;
        ByteArrayOutputStream tempStream = null;

        Method mth = null;
        Object decClass = null;
        String decryptor = "";

        // An optional decryptor class named in the configuration is loaded by reflection and must
        // offer a public DecryptStr method taking six Strings. Any failure leaves mth null, and
        // values are then sent undecrypted.
        if(this.reportContext.getConfig().getDecryptConfig() != null) {
            decryptor = this.reportContext.getConfig().getDecryptConfig().getClassName();
            try {
                if (!"".equals(decryptor)) {
                    //dynamic loading class
                    Class dc = Class.forName(decryptor);
                    if (dc != null) {
                        decClass = dc.newInstance();
                        Class[] paramTypes = new Class[] {String.class,String.class,String.class,String.class,String.class,String.class};
                        mth = dc.getMethod("DecryptStr",paramTypes);
                    }
                }
            }
            catch(Exception ex) {
                mth = null;
                decClass = null;
                if(this.logging) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[E][DATA MANAGER] > DECRYPT CLASS LOAD EXCEPTION : [" + decryptor + "] " + ex.getMessage());
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            }
        }

        QueryStatement query = null;
        QueryResult result = null;

        StringBuffer columnDatas = null;

        // param[0] is set once the block header has been written and tells the catch below whether
        // a terminating byte is due.
        String[] param = new String[2];
        String tempData = null;
        // One-byte buffer reused for every marker byte written to the stream.
        byte[] r = new byte[1];

        try {
            // qry carries the SQL and its bind values joined by "#". Token 0 is the SQL, odd
            // tokens go to reserved and even tokens to parameters, so "SQL#r1#p1#r2#p2" binds
            // getValue(r1,p1) and then getValue(r2,p2). A literal "#" inside a token arrives as
            // "\b\b" and is restored here.
            Tokenizer st1 = new Tokenizer(qry,"#");

            Vector reserved = new Vector();
            Vector parameters = new Vector();

            int count1 = st1.countTokens();

            for (int j=0;j<count1;j++) {
                tempData = ReplaceUtil.replace(st1.nextToken().toString(),"\b\b","#");
                if(j == 0) {
                    qry = tempData;
                }
                else if(j % 2 == 1) {
                    reserved.add(tempData);
                }
                else if(j % 2 == 0) {
                    parameters.add(tempData);
                }
            }

            query = new QueryStatement(conn,qry,dbCharset,sendCharset);

            int objIndex = 1;

            // When the statement reports a ResultRow, positions it already holds are skipped and
            // objIndex carries over between values. If the row holds indexes 1 and 3, the first
            // value binds at 2 and the second at 4. Without a row, value k binds at k+1.
            for(int k=0;k<parameters.size();k++) {
                ResultRow row = query.getResultRow();

                if(row != null) {

                    //dupicate column index check
                    for (int c = objIndex;row.hasIndex(c);c++) {
                        objIndex++;
                    }
                    query.setParameter(objIndex++,TextUtil.getValue((String)reserved.get(k),(String)parameters.get(k)));
                }
                else {
                    query.setParameter(k+1,TextUtil.getValue((String)reserved.get(k),(String)parameters.get(k)));
                }
            }

            // "prehandle" only executes the statement and writes nothing to the stream. A type
            // other than "prehandle" or "sql" does nothing at all and still returns true.
            if (type.equals("prehandle")) {
                if(this.logging && this.verbose) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][PREHANDLE] > START");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                query.execute();

                if(this.logging && this.verbose) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][PREHANDLE] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            }
            else if (type.equals("sql")) {

                result = new QueryResult(query,dbCharset,sendCharset);

                if(this.logging && this.verbose) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][METADATA] > START");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                ResultSetMetaData rm = result.getMetaData();

                if(this.logging && this.verbose) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][METADATA] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                // dataRows counts the rows written so far; it drives the 50-row batching, the
                // detail log limit and the row number in error messages.
                int dataRows = 0;
                int columnCount = rm.getColumnCount();
                String dType = null;
                int cType = -1;
                String cName = null;

                String schema = "";
                String table = "";

                String value = null;

                blobStream = null;
                tempStream =null;
                clobReader = null;

                //write report data start
                r[0] = 80;

                // Block layout: marker byte 80, the sql id length as produced by ByteUtil.toBytes,
                // and the UTF-8 sql id, then one record per row, then a single 0 byte.
                os.write(r, 0, 1);
                param[0] = sqlId;

                byte[] sqlbyte = sqlId.getBytes("UTF-8");
                os.write(ByteUtil.toBytes(sqlbyte.length));
                os.write(sqlbyte);

                if(this.logging) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT] > START");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                // A failing cell sets sqlExp, but its row is still written; the error is recorded
                // only once the whole result has been read.
                boolean sqlExp = false;

                columnDatas = new StringBuffer();

                while (result.next()) {
                    StringBuffer rowData = new StringBuffer();
                    // Rows are buffered in imageBytes and flushed every 50. A new buffer starts
                    // before rows 1, 51 and 101 and is written after rows 50 and 100, so for 120
                    // rows the last 20 are written after the loop.
                    if( dataRows % 50 == 0){//이부분은 데이터를 50row씩 모아서 write를 하게 하기 위한 코드임
                        imageBytes = new ByteArrayOutputStream();
                    }
                    // Collects this row's binary blocks in column order so that they can follow
                    // the row text.
                    tempStream = null;
                    for (int z=1;z<=columnCount;z++) {
                        dType = null;
                        cType = -1;
                        cName = null;
                        schema = "";
                        table = "";
                        value = null;

                        // Metadata is re-read for every cell. Schema, table and column name are
                        // passed to the decryptor, and the name also appears in error logs.
                        cType = rm.getColumnType(z);
                        cName = rm.getColumnName(z);
                        schema = rm.getSchemaName(z);
                        table = rm.getTableName(z);

                        try {
                            dType = cType + "";

                            switch(cType) {
                                // Variable-length binary has no known length, so writeStream
                                // buffers it to count the bytes. The text cell holds a "BLOB_n"
                                // placeholder while the bytes follow the row text.
                                case java.sql.Types.LONGVARBINARY:
                                case java.sql.Types.VARBINARY:
                                    dType = "LONGVARBINARY";
                                    blobStream = result.getBinaryStream(z);
                                    if(blobStream != null) {
                                        if(tempStream == null) {
                                            tempStream = new ByteArrayOutputStream();
                                        }
                                        writeStream(tempStream,blobStream,-1);
                                        value = "BLOB_" + this.blobCounter++;
                                    }
                                    break;

                                // A BLOB reports its length, cast to int here, so writeStream
                                // writes the header first and then copies the bytes straight
                                // through.
                                case java.sql.Types.BLOB:
                                    dType = "BLOB";
                                    Blob blob = result.getBlob(z);
                                    if(blob != null) {
                                        if(tempStream == null) {
                                            tempStream = new ByteArrayOutputStream();
                                        }
                                        blobStream = blob.getBinaryStream();
                                        if(blobStream != null) {
                                            writeStream(tempStream,blobStream,(int)blob.length());
                                            value = "BLOB_" + this.blobCounter++;
                                        }
                                    }
                                    break;
                                // CLOB text is read whole in 10240-character chunks and converted
                                // from the database charset to the send charset; a null CLOB
                                // leaves value null.
                                case java.sql.Types.CLOB:
                                    dType = "CLOB";
                                    Clob clob = result.getClob(z);
                                    StringBuffer strBuf = new StringBuffer();
                                    if(clob != null) {
                                        clobReader = clob.getCharacterStream();
                                        char []chars = new char[10240];
                                        int readcnt = 0;
                                        while((readcnt = clobReader.read(chars)) != -1) {
                                            strBuf.append(chars,0,readcnt);
                                        }

                                        clobReader.close();

                                        value = strBuf.toString();

                                        value = StrUtil.convertCharset(value,dbCharset,sendCharset);
                                    }
                                    break;

                                default:
                                    dType = "DEFAULT";
                                    // A column whose type name is "image" is treated like
                                    // variable-length binary. Any other column is read as a string
                                    // and, if a decryptor was loaded, passed to DecryptStr with
                                    // file, sql id, schema, table, column name and value; a null
                                    // return keeps the original value.
                                    if(rm.getColumnTypeName(z).equals("image")) {
                                        dType = "IMAGE";
                                        blobStream = result.getBinaryStream(z);
                                        if(blobStream != null) {
                                            if(tempStream == null) {
                                                tempStream = new ByteArrayOutputStream();
                                            }
                                            writeStream(tempStream,blobStream,-1);
                                            value = "BLOB_" + this.blobCounter++;
                                        }
                                    }
                                    else {
                                        try {
                                            value = result.getString(z);

                                            // Column Decrypt 처리
                                            try {
                                                if(mth != null) {
                                                    String colId = value;
                                                    Object[] args =  new Object[] { realFile, sqlId, schema, table, cName, colId };
                                                    Object obj = mth.invoke(decClass,args);
                                                    if (obj != null) {
                                                        value = obj.toString();
                                                    }
                                                }
                                            }
                                            catch(Exception ex) {
                                                // A decryption failure is only logged, and the
                                                // undecrypted value is sent.
                                                if(this.logging) {
                                                    log.append(GatewayLogger.format(this.logName,this.logType));
                                                    log.append("[E][DATA MANAGER][GET REPORTDATA] > GET RESULTSET DECRYPT EXCEPTION : COLUMN[" +
                                                                 cName + "], COLDATA[" + value +"] - " + ex.getMessage());
                                                    GatewayLogger.write(log);
                                                    log.setLength(0);
                                                }
                                            }
                                        }
                                        catch(Exception e) {
                                            // A failing getString sets sqlExp without logging and
                                            // leaves value null for this cell.
                                            sqlExp = true;
                                        }
                                    }
                                    break;
                            } // end switch

                        }
                        catch(Exception e) {
                            // dataRows is incremented only after the row is finished, so
                            // dataRows+1 gives the 1-based number of the row being read.
                            sqlExp = true;
                            if(this.logging) {
                                log.append(GatewayLogger.format(this.logName,this.logType));
                                log.append("[E][DATA MANAGER][GET REPORTDATA][EXTRACT] > EXCEPTION : COLUMN[" +
                                         cName + "], TYPE[" + dType + "], ROW[" + (dataRows+1) + "] - " + e.getMessage());
                                GatewayLogger.write(log);
                                log.setLength(0);
                            }
                        }
                        finally {
                            // Closes this cell's reader or stream even if reading failed, and
                            // clears the reference so the next cell starts fresh.
                            if(clobReader != null) {
                                try {
                                    clobReader.close();
                                    clobReader = null;
                                }
                                catch(Exception ex) {
                                }
                            }

                            if(blobStream != null) {
                                try {
                                    blobStream.close();
                                    blobStream = null;
                                }
                                catch(Exception ex) {
                                }
                            }
                        }

                        // escapes '#' and drops NUL characters
                        rowData.append(ReplaceUtil.replace(TextUtil.toText(ReplaceUtil.replace(TextUtil.toText(value), "#", "\b\b")),
                                new StringBuilder().append("").append('\0').toString(), ""));
                        // Added after every value including the last, so a three-column row ends
                        // with the separator.
                        rowData.append(this.columnSeparator);
                    }// end for.

                    // With detailRowLimit 3, only rows [1] to [3] are kept for the verbose log,
                    // each prefixed with its 1-based number.
                    dataRows++;
                    if(dataRows <= this.detailRowLimit) {
                        columnDatas.append("[" + dataRows + "]").append(rowData).append(LINE_SEPARATOR);
                    }

                    // Row record: marker 1, the 4-byte length of the UTF-8 row text, the text,
                    // then the row's binary blocks, each carrying marker 2 and its own length.
                    byte data[] = rowData.toString().getBytes("UTF-8");

                    // row marker
                    r[0] = 1;

                    imageBytes.write(r,0,1);
                    byte[] lengthBytes = ByteUtil.toBytes(data.length);

                    imageBytes.write(lengthBytes,0,4);

                    imageBytes.write(data);

                    // The binary blocks come after the length-prefixed text, so the row length
                    // counts only the text bytes.
                    if(tempStream != null) {
                        imageBytes.write(tempStream.toByteArray());
                        try { tempStream.close(); } catch(Exception e1) {}
                        tempStream = null;
                    }
                    if( dataRows%50 ==0){
                        os.write(imageBytes.toByteArray());

                        imageBytes.close();
                    }


                }

                // ER0327 is set only if no earlier error was recorded; the rows already written
                // stay in the stream.
                if(sqlExp == true ) {
                    if("".equals(this.errorMessage)) {
                        this.errorMessage = "ER0327#Error extracting column data";
                    }
                }

                if(this.logging) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT][" + sqlId + "] > DATA ROW : " + dataRows);
                    if(this.verbose) {
                        log.append(LINE_SEPARATOR);
                        log.append("[").append(LINE_SEPARATOR);
                        log.append(columnDatas);
                        log.append("]");
                    }
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                if(this.logging) {
                    log.append(GatewayLogger.format(this.logName,this.logType));
                    log.append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                // With zero rows imageBytes was never created and dataRows%50 is 0, so nothing is
                // written here; with exactly 100 rows the final flush already happened inside the
                // loop.
                if(dataRows%50!=0){//나머지 row가 50 이하 일때.
                    os.write(imageBytes.toByteArray());
                    imageBytes.close();
                }
                //write data end
                r[0] = 0;

                // The 0 byte ends this query's block.
                os.write(r, 0, 1);
            }
        }
        catch(Exception e) {

            // Messages starting with "ER0" keep their code and get the sql id inserted before the
            // first "-": "ER0#bad - why" with sqlId Q1 becomes "ER0#bad [Q1] - why". Without a
            // "-", substring throws and the message stays as it was.
            if (e.getMessage() != null && e.getMessage().indexOf("ER0") == 0) {
                if("".equals(this.errorMessage)) {
                    this.errorMessage = e.getMessage();
                    try{
                        this.errorMessage = this.errorMessage.substring(0,this.errorMessage.indexOf("-")) + "[" + sqlId + "] -" +
                            this.errorMessage.substring(this.errorMessage.indexOf("-")+1,this.errorMessage.length());
                    }
                    catch(Exception e1) {}
                }
            }
            else {
                // Other errors get ER0329 with the sql id and the exception text, again only when
                // no error has been recorded yet.
                if("".equals(this.errorMessage)) {
                    this.errorMessage = "ER0329#Unknown error getting data [" + sqlId + "] - " + e.getMessage();
                }
            }

            if (type.equals("sql") && param[0] != null) {
                // closes the block the failed query opened, so the stream stays readable
                try { os.write(0); } catch (IOException e1) {}
            }

            if(this.logging) {
                log.append(GatewayLogger.format(this.logName,this.logType));
                log.append("[E][DATA MANAGER][GET REPORTDATA] EXCEPTION > SQLID[" + sqlId + "] : " + this.errorMessage);
                GatewayLogger.write(log);
                log.setLength(0);
            }
            else {
                // Without logging, the stack trace goes to standard error so that the failure is
                // still visible.
                e.printStackTrace();
            }
        }
        finally {
            // The result is closed before its statement, and close errors are ignored so both
            // close calls are always attempted.
            if(result != null) {
                try{ result.close();result = null; }catch(Exception e5) {}
            }

            if(query != null) {
                try{ query.close();query = null; } catch(Exception e2) {}
            }
        }

        if(this.logging) {
            log.append(GatewayLogger.format(this.logName,this.logType));
            log.append("[I][DATA MANAGER][GET REPORTDATA] > END");
            GatewayLogger.write(log);
            log.setLength(0);
        }

        // Always true; callers learn about failures only through errorMessage.
        return true;
    }

    /**
     * Copies a binary column into the row buffer, prefixed with a marker and its length.
     */
    private void writeStream(ByteArrayOutputStream outStream,InputStream is,int blobLen) throws IOException {
        // Writes a block of marker 2, the length and the bytes. With blobLen -1 the data is first
        // buffered in temp so the length is known: 25000 bytes read as 10240, 10240 and 4520 give
        // a totSize of 25000. Otherwise the given length is written first and the data is streamed
        // straight through.
        int len=-1;

        if(is != null) {
            byte[] r = new byte[1];
            // binary data marker
            r[0] = 2;
            ByteArrayOutputStream temp = null;

            if(blobLen == -1) {
                temp = new ByteArrayOutputStream();
            }
            else {
                outStream.write(r, 0, 1);
                outStream.write(ByteUtil.toBytes(blobLen), 0, 4);
            }

            try {
                byte data[] = new byte[10240];
                int totSize = 0;

                // Reading stops at the first read that returns 0 or -1.
                while ((len = is.read(data)) > 0) {
                    if(temp == null) {
                        outStream.write(data, 0, len);
                    }
                    else {
                        totSize += len;
                        temp.write(data,0,len);
                    }
                }

                if(temp != null) {
                    outStream.write(r, 0, 1);
                    outStream.write(ByteUtil.toBytes(totSize), 0, 4);
                    outStream.write(temp.toByteArray());
                }
            }
            catch(IOException e) {
                // Rethrown after cleanup so the caller's per-column catch marks the cell as
                // failed.
                throw e;
            }
            finally {
                if(temp != null) {
                    try {temp.close();} catch(Exception e1) {}
                }

                // The input stream is closed here in every case; callers close it again in their
                // own finally and ignore any error.
                if(is != null) {
                    try {is.close();} catch(Exception e2) {}
                }
            }
        }
    }

}
