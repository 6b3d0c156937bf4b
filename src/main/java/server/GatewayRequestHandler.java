/*
 * Handles one HTTP request for a report. It checks the reqtype and jrffile parameters, sets
 * response headers for the chosen output type, and opens a socket to a service picked from the
 * configured active and standby lists. It then forwards the client's parameters plus session and
 * client details, and streams the service's reply into the servlet response. Control runs through
 * responseData, which calls collectParameters (building a delimited buffer through appendParam),
 * then ServerConnector.connect, sendRequest and transfer. statusMessage and succeeded are instance
 * state filled along the way and read afterwards through the getters.
 */
package server;

import handler.RequestHandler;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringHelper;
import com.quadebex.server.ServiceSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * An instance holds per-request state (logId, statusMessage, succeeded), so its getters describe
 * the responseData call made on it.
 */
public class GatewayRequestHandler
        implements ResponseHandler, RequestHandler {

    /**
     * Chunk size for every copy loop in transfer. The byte loops allocate a fresh array of this
     * size for each read, while the character loop reuses one array.
     */
    private final int BUFFER_SIZE = 8192;
    /**
     * Length of the error header a reply may start with: "ER", four more characters and '#' at
     * index 6, the same shape as the "ER0402#" prefix of this class's own codes. The raw, XML and
     * gzip paged paths read exactly this many units before copying the rest.
     */
    private final int HEADER_LENGTH = 7;

    /**
     * Keys for values the gateway appends itself in responseData. isServerField drops client
     * parameters named SESSION, CLIENTADDR, CLIENTAGENT, LOGID or URFTYPE; IMAGEID and SERVICEID
     * are not in that filter.
     */
    private final String CLIENT_ADDR_KEY = "CLIENTADDR";
    private final String CLIENT_AGENT_KEY = "CLIENTAGENT";
    private final String IMAGE_ID_KEY = "IMAGEID";
    private final String SERVICE_ID_KEY = "SERVICEID";
    private final String URF_TYPE_KEY = "URFTYPE";
    private final String SESSION_KEY = "SESSION";

    /**
     * PAGENUM and REQTYPE are written by collectParameters when a paged reqtype such as "91#3" is
     * split. LOGID is filled from logId and is also filtered out of client input.
     */
    private final String PAGE_NUM_KEY = "PAGENUM";
    private final String REQ_TYPE_KEY = "REQTYPE";
    private final String LOG_ID_KEY = "LOGID";

    /**
     * Numeric values of the reqtype parameter. responseData turns any value outside its accepted
     * list into TYPE_INVALID, and transfer chooses how to read the reply from the same number.
     */
    private final int TYPE_INVALID = -1;
    private final int TYPE_XML_DATA = 0;
    private final int TYPE_RAW = 1;
    private final int TYPE_PDF = 2;
    private final int TYPE_PNG = 3;
    private final int TYPE_PNG_EXPORT = 10;
    private final int TYPE_DOWNLOAD = 11;
    private final int TYPE_CELL = 12;
    private final int TYPE_CELL_DIRECT = 13;
    private final int TYPE_RTF = 14;
    private final int TYPE_HWP = 15;
    private final int TYPE_PPTX = 16;
    private final int TYPE_HML = 17;
    private final int TYPE_DOCX = 18;
    private final int TYPE_CELL_XLS = 19;
    private final int TYPE_XML_TEXT = 50;
    private final int TYPE_XML_PAGED = 91;
    private final int TYPE_SVG = 92;
    private final int TYPE_STREAM_FLUSH = 93;
    private final int TYPE_FILE = 94;
    private final int TYPE_TOTAL_PAGE = 99;

    /**
     * Only the value "gzip" changes behaviour: it adds Content-Encoding for XML responses and
     * makes transfer copy XML replies as raw bytes. The value is also sent to the service as
     * URFTYPE.
     */
    private String contentEncoding = "normal";
    /**
     * Passed to Socket.setSoTimeout before each reply is read, so it is in milliseconds. The
     * service configuration replaces this default when present.
     */
    private int socketTimeout = 1800000;
    /**
     * Empty means no error recorded. Otherwise it holds an "ER....#" code, set either by this
     * class or from the head of the service's reply.
     */
    private String statusMessage = "";
    private String contentType = "";
    /**
     * Set to true only when sendRequest and transfer both return true. No code path sets it back
     * to false.
     */
    private boolean succeeded = false;

    private ReportContext context;

    /**
     * Null when the configuration has no service entry; responseData then stops with ER0402 before
     * reading any parameter.
     */
    private ServiceInfo serviceInfo = null;

    /**
     * logging gates every info line. verbose adds request details. detailed, together with both
     * other flags, adds a dump of every parameter for TYPE_XML_DATA requests.
     */
    private boolean logging = false;
    private boolean verbose = false;
    private boolean detailed = false;
    /**
     * Printed at the start of every log line and sent to the service as LOGID.
     */
    private String logId = "";
    private final String LOG_TAG = "GATE";

    /**
     * Shared by all instances; read and advanced only inside the synchronized nextSequence.
     */
    private static long sequence = 0;

    /**
     * Characters rejected in exportfilename for TYPE_FILE: both path separators, the colon and the
     * wildcard and redirection characters.
     */
    private final String[] forbiddenChars = {
            "/", "\\", ":", "*", "?", "<", ">", "|"};

    /**
     * Reads the service and log settings once. Without a service entry, contentEncoding and
     * socketTimeout keep their defaults.
     */
    public GatewayRequestHandler(ReportContext context, String requestId) {
        this.context = context;
        // Only the service info is kept in a field; the log flags are copied out so later calls do
        // not reach back into the configuration.
        this.serviceInfo = this.context.getConfig().getServiceInfo();

        if (this.serviceInfo != null) {
            this.contentEncoding = this.serviceInfo.getUrfType();
            this.socketTimeout = this.serviceInfo.getTimeout();
        }

        this.logging = this.context.getConfig().getLogConfig().isLogEnabled();
        this.verbose = this.context.getConfig().getLogConfig().isVerbose();
        this.detailed = this.context.getConfig().getLogConfig().isDetailed();

        logId = requestId;
    }


    /**
     * Validates reqtype and jrffile, sets headers for the output type, connects to a service,
     * forwards the parameter buffer and streams the reply. It returns false on any validation,
     * connection or transfer failure, with the reason left in statusMessage where one is set. Any
     * Throwable, including UnsupportedEncodingException from URLDecoder, is rethrown unchanged
     * through rethrow, so it escapes without a throws clause.
     */
    public final boolean responseData(HttpServletRequest request,
                                      HttpServletResponse response) {
        try {
            // One buffer is reused for every log line and cleared after each write, so no text
            // leaks into the next entry.
            StringBuffer log = new StringBuffer();
            boolean result = true;
            if (logging) {
                log.append(GatewayLogger.format(logId, LOG_TAG))
                        .append("[I][GATEWAY MANAGER] > START");
                GatewayLogger.write(log);
                log.setLength(0);
            }

            // This error line is written even when logging is off; only the END line depends on
            // the flag.
            if (serviceInfo == null) {
                statusMessage = "ER0402#No UbiService information";
                log.append(GatewayLogger.format(logId, LOG_TAG))
                        .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage);
                GatewayLogger.write(log);
                log.setLength(0);

                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[I][GATEWAY MANAGER] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }

                return false;
            }


            // The buffer is built before reqtype is validated, so every client parameter is
            // already in it; the checks below only decide whether it gets sent.
            StringBuffer params = collectParameters(request);


            int reqType = TYPE_INVALID;

            // reqtype may carry a page number after '#', as in "91#3". The verbose log shows the
            // first encoded "%23" as '#'.
            String strReqType = request.getParameter("reqtype");
            int pageNumber = -1;

            if (logging && verbose) {
                log.append(GatewayLogger.format(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > REQUEST TYPE : "
                        + (strReqType == null ? null : strReqType.replaceFirst("%23", "#")));
                GatewayLogger.write(log);
                log.setLength(0);
            }

            if (!StrUtil.isEmpty(strReqType)) {
                strReqType = URLDecoder.decode(strReqType, "UTF-8");


                // For "91#3", tmp is {"91", "3"}. The input "#" splits into an empty array, so
                // tmp[0] throws and the exception is swallowed; that leaves reqType at
                // TYPE_INVALID, just as a non-numeric value does.
                String[] tmp = strReqType.split("#");
                try {
                    reqType = Integer.parseInt(StringHelper.nullToEmpty(tmp[0]));
                } catch (Exception ne) {
                }
                // A paged request needs a page number of at least 1. A missing second part or a
                // non-number leaves pageNumber at -1 and fails the request here, before any
                // connection.
                if (reqType == TYPE_XML_PAGED) {
                    try {
                        pageNumber = Integer.parseInt(StringHelper.nullToEmpty(tmp[1]));
                    } catch (Exception ne) {
                    }
                    if (pageNumber < 1) {
                        statusMessage = "";
                        if (logging) {
                            log.append(GatewayLogger.format(logId, LOG_TAG))
                                    .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage).append(NEW_LINE);
                            log.append(GatewayLogger.format(logId, LOG_TAG))
                                    .append("[I][GATEWAY MANAGER] > END");
                            GatewayLogger.write(log);
                            log.setLength(0);
                        }
                        return false;
                    }
                }

            }
            // The license check runs on the parsed number, before the accepted-type list is
            // applied.
            if (reqType == TYPE_XML_TEXT && !LicenseState.eformLicensed) {
                statusMessage = "ER0110#Invalid license file to use eform.";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage).append(NEW_LINE);
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[I][GATEWAY MANAGER] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
                return false;
            }


            // List of accepted types. Any other number, TYPE_SVG included, becomes TYPE_INVALID
            // and is rejected just below.
            if (reqType != TYPE_XML_DATA &&
                    reqType != TYPE_PDF &&
                    reqType != TYPE_PNG &&
                    reqType != TYPE_PNG_EXPORT &&
                    reqType != TYPE_DOWNLOAD &&
                    reqType != TYPE_CELL &&
                    reqType != TYPE_CELL_DIRECT &&
                    reqType != TYPE_RTF &&
                    reqType != TYPE_HWP &&
                    reqType != TYPE_HML &&
                    reqType != TYPE_PPTX &&
                    reqType != TYPE_DOCX &&
                    reqType != TYPE_CELL_XLS &&
                    reqType != TYPE_XML_PAGED &&
                    reqType != TYPE_STREAM_FLUSH &&
                    reqType != TYPE_FILE &&
                    reqType != TYPE_TOTAL_PAGE &&
                    reqType != TYPE_RAW &&
                    reqType != TYPE_XML_TEXT) {
                reqType = TYPE_INVALID;
            }
            if (reqType == TYPE_INVALID) {
                statusMessage = "";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage).append(NEW_LINE);
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[I][GATEWAY MANAGER] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
                return false;
            }


            // Missing parameters become empty strings, so the decode calls below never receive
            // null.
            String strReqSubType = StringHelper.nullToEmpty(request.getParameter("reqsubtype"));
            String strJrfFile = StringHelper.nullToEmpty(request.getParameter("jrffile"));
            String strImageId = StringHelper.nullToEmpty(request.getParameter("imageid"));
            String strServiceId = StringHelper.nullToEmpty(request.getParameter("serviceid"));
            String strReportTitle = StringHelper.nullToEmpty(request.getParameter("reporttitle"));
            String strFileCookieNo = StringHelper.nullToEmpty(request.getParameter("filecookieno"));
            String strSvgFlag = StringHelper.nullToEmpty(request.getParameter(""));
            String strExportFileName = StringHelper.nullToEmpty(request.getParameter("exportfilename"));
            String strExportSeq = "";

            // For TYPE_XML_DATA without an exportseq value, a new number from nextSequence is
            // written into the buffer. The same number goes back in the exportseq response header,
            // so the client learns which sequence the service used.
            if (reqType == TYPE_XML_DATA) {
                strExportSeq = StringHelper.nullToEmpty(request.getParameter("exportseq"));
                if (strExportSeq.equals("")) {
                    strExportSeq = "" + nextSequence();
                    String exportSeq = "\u001b[\u001dEXPORTSEQ\u001b]\u001d";
                    // If the client sent exportseq with an empty value, collectParameters already
                    // appended the EXPORTSEQ key, so no second copy is added; otherwise the key is
                    // appended now. The replace then puts the number right after the first key:
                    // with sequence 5, the entry ends in "5".
                    if (params.indexOf(exportSeq) < 0) {
                        params.append(exportSeq);
                    }
                    int index = params.indexOf(exportSeq);
                    params.replace(index, index + exportSeq.length(), exportSeq + strExportSeq);
                }
            } else {
                strExportSeq = StringHelper.nullToEmpty(request.getParameter("exportseq"));
            }


            // A value with a malformed '%' escape makes URLDecoder.decode throw
            // IllegalArgumentException, which the outer catch passes to the caller through
            // rethrow.
            String reqSubType = URLDecoder.decode(strReqSubType, "UTF-8");
            String jrfFileName = URLDecoder.decode(strJrfFile, "UTF-8");
            String imageId = URLDecoder.decode(strImageId, "UTF-8");
            String serviceId = URLDecoder.decode(strServiceId, "UTF-8");
            String reportTitle = URLDecoder.decode(strReportTitle, "UTF-8");
            String strReqFileCookieNo = URLDecoder.decode(strFileCookieNo, "UTF-8");
            String svgFlag = URLDecoder.decode(strSvgFlag, "UTF-8");
            String exportFileName = URLDecoder.decode(strExportFileName, "UTF-8");

            // An empty report name fails before any header is set or any connection is made.
            if ("".equals(jrfFileName)) {
                statusMessage = "ER0404#Jrf file name is empty";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage).append(NEW_LINE);
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[I][GATEWAY MANAGER] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
                return false;
            }

            String fileName = "";
            // The name needs a dot that is not its last character. "sales.jrf" gives "sales" (or
            // reporttitle when that is given), while "sales" and "sales." fail. Only the text
            // after the last dot is dropped, so "a.b.jrf" gives "a.b".
            if (jrfFileName.lastIndexOf(".") >= 0 && jrfFileName.length() != jrfFileName.lastIndexOf(".") + 1) {
                if (!reportTitle.equals("")) {
                    fileName = reportTitle;
                } else {
                    fileName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
                }
            } else {
                // the report file name has no usable extension
                statusMessage = "" + jrfFileName + "]";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage).append(NEW_LINE);
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[I][GATEWAY MANAGER] > END");
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
                return false;
            }
            // Encoded for the Content-Disposition headers below, with spaces turned into '+'. The
            // TYPE_FILE branch replaces it with a name built from exportfilename.
            fileName = URLEncoder.encode(fileName, "UTF-8");

            // CORS headers go on every response that passes validation. Exposing exportseq lets
            // browser scripts read the header that is set once the request has been sent.
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Access-Control-Allow-Headers", "origin, x-requested-with, content-type, accept");
            response.setHeader("Access-Control-Allow-Credentials", "true");
            response.setHeader("Access-Control-Expose-Headers", "exportseq");

            // Content type and disposition are fixed here, before any body byte is written,
            // because a servlet response cannot change its headers once it is committed.
            if (reqType == TYPE_XML_DATA) {
                response.setContentType("text/xml; charset=UTF-8");
                if (contentEncoding.equals("gzip")) {
                    response.setHeader("Content-Encoding", "gzip");
                }
            } else if (reqType == TYPE_XML_PAGED) {
                response.setContentType("text/xml; charset=UTF-8");
                if (contentEncoding.equals("gzip")) {
                    response.setHeader("Content-Encoding", "gzip");
                }
            } else if (reqType == TYPE_PDF) {
                response.setContentType("application/pdf");
            } else if (reqType == TYPE_PNG || reqType == TYPE_PNG_EXPORT) {
                response.setContentType("image/png");
            } else if (reqType == TYPE_DOWNLOAD) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileName + ".pdf" + "\";");
            } else if (reqType == TYPE_RTF) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileName + "" + "\";");
            } else if (reqType == TYPE_HWP) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileName + "" + "\";");
            } else if (reqType == TYPE_HML) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileName + "" + "\";");
            } else if (reqType == TYPE_PPTX) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileName + "" + "\";");
            } else if (reqType == TYPE_DOCX) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition",
                        "attachment; filename=\"" + fileName + "" + "\";");
            } else if (reqType == TYPE_CELL || reqType == TYPE_CELL_DIRECT || reqType == TYPE_CELL_XLS) {
                applyEncoding(response, "UTF-8");
                response.setContentType("application/octet-stream");
                // The buffer already holds the client's reqtype value, so rewriting reqType to
                // TYPE_CELL only changes the number handed to transfer. Both numbers take the same
                // generic copy path there.
                if (reqType == TYPE_CELL_XLS) {
                    // the service handles this type as a cell request
                    reqType = TYPE_CELL;
                    response.setHeader("Content-Disposition",
                            "attachment; filename=\"" + fileName + ".cell" + "\";");
                } else {
                    response.setHeader("Content-Disposition",
                            "attachment; filename=\"" + fileName + "" + "\";");
                }
            } else if (reqType == TYPE_FILE) {
                // exportfilename is checked before it becomes part of the download name. On
                // failure the body type is set to XML and the request stops without contacting a
                // service.
                if (!hasNoForbiddenChars(exportFileName)) {
                    response.setContentType("text/xml; charset=UTF-8");
                    statusMessage = "ER0406#UbiServer URL has a forbidden string";
                    if (logging) {
                        log.append(GatewayLogger.format(logId, LOG_TAG))
                                .append("[E][GATEWAY MANAGER] > ERROR : " + statusMessage + " - " + exportFileName).append(NEW_LINE);
                        log.append(GatewayLogger.format(logId, LOG_TAG))
                                .append("[I][GATEWAY MANAGER] > END");
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                    return false;
                }
                // type keeps the leading dot: ".xls" for "report.xls". It is empty when the name
                // has no dot.
                String type = exportFileName.lastIndexOf('.') < 0 ? "" : exportFileName.substring(exportFileName.lastIndexOf('.'));
                String ubiServerFileName = exportFileName;

                // reqsubtype "19" (TYPE_CELL_XLS) forces the extension ".cell". With no report
                // title, "report.xls" then becomes "report.cell"; with title "Q1", the name is
                // "Q1.cell".
                if (("" + TYPE_CELL_XLS).equals(reqSubType)) {
                    type = ".cell";
                }

                if (!reportTitle.equals("")) {
                    ubiServerFileName = reportTitle + type;
                } else {
                    if (".cell".equals(type)) {
                        ubiServerFileName = exportFileName.substring(0, exportFileName.lastIndexOf('.')) + type;
                    }
                }

                // A PDF subtype is sent as application/pdf with no Content-Disposition. Every
                // other subtype becomes a named octet-stream download.
                if (("" + TYPE_PDF).equals(reqSubType)) {
                    response.setContentType("application/pdf");
                } else {

                    // URLEncoder writes spaces as '+', so they are changed to "%20" for the
                    // filename: "my file.cell" becomes "my%20file.cell".
                    fileName = URLEncoder.encode(ubiServerFileName, "UTF-8").replaceAll("\\+", "%20");
                    applyEncoding(response, "UTF-8");
                    response.setContentType("application/octet-stream");
                    response.setHeader("Content-Disposition",
                            "attachment; filename=\"" + fileName + "\";");
                }
            } else if (reqType == TYPE_XML_TEXT) {
                response.setContentType("text/xml; charset=UTF-8");
            }
            ServiceSocket socket = null;
            if (logging && verbose) {
                log.append(GatewayLogger.format(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > UBISERVICE ID : " + serviceId + "[ Active(" + (serviceInfo.getActiveServers() == null ? "0" : ("" + serviceInfo.getActiveServers().length)) + "), Standby(" + (serviceInfo.getStandbyServers() == null ? "0" : ("" + serviceInfo.getStandbyServers().length)) + ") ]");
                GatewayLogger.write(log);
                log.setLength(0);
            }
            // A null socket is handled below as a connection error. On success, the id the socket
            // reports replaces the requested one and is what the service receives as SERVICEID.
            socket = ServerConnector.connect(serviceId, serviceInfo.getActiveServers(), serviceInfo.getStandbyServers());
            if (socket != null) {
                serviceId = socket.getServiceId();
                if (logging && verbose) {
                    log.append(GatewayLogger.format(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > UBISERVICE IP : " + socket.getServiceIp() + ", UBISERVICE PORT : " + socket.getServicePort());
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            }
            if (socket != null) {
                statusMessage = "";
                // Stays empty when the request has no session.
                String sessionList = "";

                // getSession(false) does not create a session. Only attributes whose value is a
                // String (a final class, so no subclass can match) are concatenated into
                // sessionList and sent as SESSION.
                HttpSession session = request.getSession(false);
                if (session != null) {
                    Enumeration<String> attrs = session.getAttributeNames();
                    String sessionAttr = "";

                    boolean first = true;
                    while (attrs.hasMoreElements()) {
                        sessionAttr = attrs.nextElement();
                        if (session.getAttribute(sessionAttr).getClass() == String.class) {
                            sessionList += sessionAttr + "" + session.getAttribute(sessionAttr).toString() + "";

                            if (logging && verbose) {
                                if (first) {
                                    first = false;
                                } else {
                                    log.append(NEW_LINE);
                                }
                                log.append(GatewayLogger.format(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > SESSION : [" + sessionAttr + ":" + session.getAttribute(sessionAttr).toString() + "]");
                            }
                        }
                    }
                    // Session log lines are gathered with NEW_LINE between them and written as one
                    // entry.
                    if (logging && verbose && log.length() > 0) {
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                }
                String clientAddr = request.getRemoteAddr();
                // When the request has no User-Agent header this is null, and StringBuffer.append
                // then writes the text "null" as the value.
                String clientAgent = request.getHeader("User-Agent");


                // Server-side values are appended after all client parameters. The five keys that
                // isServerField filters therefore appear only with the values set here.
                appendParam(params, IMAGE_ID_KEY, imageId);
                appendParam(params, SERVICE_ID_KEY, serviceId);
                appendParam(params, URF_TYPE_KEY, contentEncoding);
                appendParam(params, SESSION_KEY, sessionList);
                appendParam(params, CLIENT_ADDR_KEY, clientAddr);
                appendParam(params, CLIENT_AGENT_KEY, clientAgent);
                appendParam(params, LOG_ID_KEY, logId);
                // Closes the request body; sendRequest writes the buffer exactly as it stands
                // after this append.
                params.append(Protocol.Delimiters.END_OF_REQUEST);

                // Overrides the content type chosen above when the svg flag is "true" for an XML
                // data request.
                if ("true".equals(svgFlag) && (reqType == TYPE_XML_DATA || reqType == TYPE_SVG)) {
                    response.setContentType("image/svg+xml");
                }

                try {

                    // The exportseq header is set only after the request is written and before
                    // transfer writes any body byte, so it still reaches the client. transfer
                    // decides succeeded and may set statusMessage from the reply.
                    if (sendRequest(socket, params)) {
                        response.setHeader("exportseq", strExportSeq);
                        if (transfer(socket, response.getOutputStream(), reqType, response)) {
                            succeeded = true;
                        }
                    }
                } catch (Exception e) {
                    // Reached when getOutputStream or anything else outside transfer's own catches
                    // throws; succeeded stays false.
                    statusMessage = "ER0419#Unknown error during processing for request";
                    if (logging) {
                        log.append(GatewayLogger.format(logId, LOG_TAG))
                                .append("[E][GATEWAY MANAGER] > UBISERVICE EXECUTE EXCEPTION : " + statusMessage + " - " + e.getMessage());
                        GatewayLogger.write(log);
                        log.setLength(0);
                    }
                } finally {

                    // Runs once a connection exists, whatever happens while sending or copying.
                    // transfer has already closed the streams it wrapped around the socket.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // No socket means no request was sent and succeeded stays false, so the method
                // returns false below.
                statusMessage = "";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER] > UBISERVICE CONNECT ERROR : " + statusMessage);
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            }

            if (logging) {
                log.append(GatewayLogger.format(logId, LOG_TAG))
                        .append("[I][GATEWAY MANAGER] > END");
                GatewayLogger.write(log);
                log.setLength(0);
            }
            // succeeded alone is not enough. A reply that starts with an error code sets
            // statusMessage while the copy itself succeeds, so the call returns false even though
            // those bytes were forwarded to the client.
            if (succeeded && StringHelper.isEmpty(statusMessage)) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } catch (Throwable t) {
            // rethrow always throws, so this throw statement only satisfies the compiler's need
            // for a terminating statement; the original Throwable leaves the method as it was
            // caught.
            throw rethrow(t);
        }
    }


    /**
     * Writes the whole buffer as UTF-8 and flushes it, returning false with ER0407 on any write
     * failure. The writer is not closed, because closing it would close the socket's output
     * stream, and with it the socket, before transfer reads the reply; responseData closes the
     * socket instead.
     */
    private boolean sendRequest(Socket socket, StringBuffer params) {
        boolean result = true;
        StringBuffer log = new StringBuffer();
        if (logging) {
            log.append(GatewayLogger.format(logId, LOG_TAG))
                    .append("[I][GATEWAY MANAGER][SEND REQUEST] > START");
            GatewayLogger.write(log);
            log.setLength(0);
        }
        BufferedWriter socketWriter = null;
        try {

            socketWriter =
                    new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

            socketWriter.write(params.toString());
            // The flush pushes the buffered text onto the socket. Without it, the service could
            // wait for data still held in the BufferedWriter while transfer waits for the reply.
            socketWriter.flush();

        } catch (Exception e) {
            result = false;

            statusMessage = "ER0407#An unknown error occurred while sending request data";
            if (logging) {
                log.append(GatewayLogger.format(logId, LOG_TAG))
                        .append("[E][GATEWAY MANAGER][SEND REQUEST] > EXCEPTION : " + statusMessage + " - " + e.getMessage());
                GatewayLogger.write(log);
                log.setLength(0);
            }
        }

        if (logging) {
            log.append(GatewayLogger.format(logId, LOG_TAG))
                    .append("[I][GATEWAY MANAGER][SEND REQUEST] > END");
            GatewayLogger.write(log);
            log.setLength(0);
        }
        return result;
    }

    /**
     * Copies the service's reply into the servlet stream, choosing by reqType how to read its
     * head: a 7-unit error header (raw, XML data, gzip paged), a 4-byte length (PDF), a 6-byte
     * marker plus length (PNG), or nothing. Head bytes are forwarded to the client except a length
     * prefix. An exception during the copy returns false with a code from ER0408 to ER0411. An
     * error header in the reply only sets statusMessage and leaves the result true.
     */
    private boolean transfer(Socket socket,
                             ServletOutputStream servletOutputStream,
                             int reqType,
                             HttpServletResponse response) {
        StringBuffer log = new StringBuffer();
        boolean result = true;
        int readCount = 0;
        char[] charBuffer = null;
        byte[] byteBuffer = null;
        BufferedInputStream socketByteReader = null;
        BufferedReader socketCharReader = null;
        BufferedOutputStream servletByteWriter = null;
        BufferedWriter servletCharWriter = null;

        if (logging) {
            log.append(GatewayLogger.format(logId, LOG_TAG))
                    .append("[I][GATEWAY MANAGER][SEND RESPONSE] > START");
            GatewayLogger.write(log);
            log.setLength(0);
        }

        if (reqType == TYPE_RAW) {

            try {

                // Each branch sets the read timeout first, so a silent service makes read throw
                // after socketTimeout milliseconds and the copy ends in the catch.
                socket.setSoTimeout(socketTimeout);
                byteBuffer = new byte[HEADER_LENGTH];
                socketByteReader =
                        new BufferedInputStream(socket.getInputStream());
                servletByteWriter =
                        new BufferedOutputStream(servletOutputStream);
                // The read may return fewer than HEADER_LENGTH bytes. The unfilled slots stay
                // zero, so ufs still has seven characters, and only readCount limits what is
                // written.
                readCount = socketByteReader.read(byteBuffer, 0, HEADER_LENGTH);
                // new String(byte[]) decodes with the platform default charset; the check only
                // looks at ASCII letters and '#'.
                String ufs = new String(byteBuffer);
                // a full-length header ending in '#' is kept as the status message
                if (ufs != null && ufs.length() == HEADER_LENGTH &&
                        ufs.indexOf("ER") == 0 &&
                        (ufs.indexOf("#") == (HEADER_LENGTH - 1))) {
                    // The header is recorded but still forwarded below, so the client receives the
                    // error text as the body.
                    statusMessage = ufs;
                }
                servletByteWriter.write(byteBuffer, 0, readCount);

                // Copies until end of stream, so the reply ends only when the service closes its
                // side.
                while (true) {
                    byteBuffer = new byte[BUFFER_SIZE];
                    readCount = socketByteReader.read(byteBuffer, 0, BUFFER_SIZE);
                    if (readCount != -1) {
                        servletByteWriter.write(byteBuffer, 0, readCount);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                result = false;
                statusMessage = "ER0408#An unknown error occurred while sending response data";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + statusMessage + " - " + e.getMessage());
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            } finally {
                if (socketByteReader != null) {
                    try {
                        socketByteReader.close();
                    } catch (Exception e) {
                    }
                }
                if (servletByteWriter != null) {
                    try {
                        servletByteWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (reqType == TYPE_XML_DATA) {

            try {

                socket.setSoTimeout(socketTimeout);


                // With gzip the reply is copied as raw bytes so the compressed data is not
                // altered. The Content-Encoding cleared for an error header is the one
                // responseData set.
                if (contentEncoding.equals("gzip")) {
                    byteBuffer = new byte[HEADER_LENGTH];
                    socketByteReader =
                            new BufferedInputStream(socket.getInputStream());
                    servletByteWriter =
                            new BufferedOutputStream(servletOutputStream);
                    readCount = socketByteReader.read(byteBuffer, 0, HEADER_LENGTH);
                    String ufs = new String(byteBuffer);
                    if (ufs != null && ufs.length() == HEADER_LENGTH &&
                            ufs.indexOf("ER") == 0 &&
                            (ufs.indexOf("#") == (HEADER_LENGTH - 1))) {
                        statusMessage = ufs;
                        // This runs before any byte is written to the servlet stream, while the
                        // response can still change its headers.
                        response.setHeader("Content-Encoding", "");
                    }
                    servletByteWriter.write(byteBuffer, 0, readCount);

                    while (true) {
                        byteBuffer = new byte[BUFFER_SIZE];
                        readCount = socketByteReader.read(byteBuffer, 0, BUFFER_SIZE);
                        if (readCount != -1) {
                            servletByteWriter.write(byteBuffer, 0, readCount);
                        } else {
                            break;
                        }
                    }
                } else {
                    // Without gzip the reply is decoded and re-encoded as UTF-8, and the error
                    // check runs on the first seven characters instead of bytes.
                    char[] headerBuffer = new char[HEADER_LENGTH];
                    charBuffer = new char[BUFFER_SIZE];

                    socketCharReader =
                            new BufferedReader(
                                    new InputStreamReader(socket.getInputStream(), "UTF-8"));

                    servletCharWriter =
                            new BufferedWriter(
                                    new OutputStreamWriter(servletOutputStream, "UTF-8"));
                    readCount = socketCharReader.read(headerBuffer, 0, HEADER_LENGTH);
                    String ufs = new String(headerBuffer);
                    if (ufs != null && ufs.length() == HEADER_LENGTH &&
                            ufs.indexOf("ER") == 0 &&
                            (ufs.indexOf("#") == (HEADER_LENGTH - 1))) {
                        statusMessage = ufs;
                    }
                    servletCharWriter.write(headerBuffer, 0, readCount);

                    // The character loop reuses charBuffer, since only the first readCount
                    // characters are written each time.
                    while ((readCount = socketCharReader.read(charBuffer, 0, BUFFER_SIZE)) != -1) {
                        servletCharWriter.write(charBuffer, 0, readCount);
                    }
                }
            } catch (Exception e) {
                result = false;
                statusMessage = "ER0409#An unknown error occurred while sending response data";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + statusMessage + " - " + e.getMessage());
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            } finally {
                // Each branch opens only one reader and writer pair, so the null checks close
                // whichever pair exists. Closing the servlet writer also flushes its buffer into
                // the response.
                if (socketCharReader != null) {
                    try {
                        socketCharReader.close();
                    } catch (Exception e) {
                    }
                }
                if (servletCharWriter != null) {
                    try {
                        servletCharWriter.close();
                    } catch (Exception e) {
                    }
                }

                if (socketByteReader != null) {
                    try {
                        socketByteReader.close();
                    } catch (Exception e) {
                    }
                }
                if (servletByteWriter != null) {
                    try {
                        servletByteWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (reqType == TYPE_PDF || reqType == TYPE_PNG || reqType == TYPE_PNG_EXPORT) {

            try {
                int dataLength = 0;

                socket.setSoTimeout(socketTimeout);
                socketByteReader =
                        new BufferedInputStream(socket.getInputStream());
                servletByteWriter =
                        new BufferedOutputStream(servletOutputStream);

                // A PDF reply starts with four bytes. If they begin with "ER" they are forwarded
                // as body, without setting statusMessage. Otherwise they are a length used as
                // Content-Length and are not forwarded.
                if (reqType == TYPE_PDF) {
                    byteBuffer = new byte[4];

                    readCount = socketByteReader.read(byteBuffer, 0, 4);

                    if (new String(byteBuffer).startsWith("ER")) {
                        servletByteWriter.write(byteBuffer, 0, 4);
                    } else {

                        // ByteBuffer reads big-endian by default, so the bytes 0, 0, 4, 0 give a
                        // length of 1024.
                        dataLength = ByteBuffer.wrap(byteBuffer).getInt();

                        response.setContentLength(dataLength);
                    }
                } else if (reqType == TYPE_PNG) {

                    // A PNG reply starts with six bytes. "%IMAGE" is followed by a four-byte
                    // length. A start of "ER" is recorded with '#' added and forwarded. Anything
                    // else is forwarded as image data. TYPE_PNG_EXPORT reads no head and copies
                    // everything.
                    byteBuffer = new byte[6];
                    readCount = socketByteReader.read(byteBuffer, 0, 6);
                    String ufs = new String(byteBuffer);
                    if (ufs.equals("%IMAGE")) {
                        byteBuffer = new byte[4];
                        readCount = socketByteReader.read(byteBuffer, 0, 4);
                        dataLength = ByteBuffer.wrap(byteBuffer).getInt();

                        response.setContentLength(dataLength);
                    } else if (ufs.indexOf("ER") == 0) {
                        statusMessage = ufs + "#";
                        response.setHeader("Content-Encoding", "");
                        servletByteWriter.write(byteBuffer, 0, 6);
                    } else {
                        servletByteWriter.write(byteBuffer, 0, 6);
                    }
                }

                // Shared copy loop for the three binary types, run after any head has been
                // handled.
                while (true) {
                    byteBuffer = new byte[BUFFER_SIZE];
                    readCount = socketByteReader.read(byteBuffer, 0, BUFFER_SIZE);
                    if (readCount != -1) {
                        servletByteWriter.write(byteBuffer, 0, readCount);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                result = false;
                statusMessage = "ER0410#An unknown error occurred while sending response data";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + statusMessage + " - " + e.getMessage());
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            } finally {
                if (socketByteReader != null) {
                    try {
                        socketByteReader.close();
                    } catch (Exception e) {
                    }
                }
                if (servletByteWriter != null) {
                    try {
                        servletByteWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {

            try {

                socket.setSoTimeout(socketTimeout);

                socketByteReader =
                        new BufferedInputStream(socket.getInputStream());
                servletByteWriter =
                        new BufferedOutputStream(servletOutputStream);

                // Only gzip paged replies get the single up-front header check; every other type
                // reaching this branch goes to the chunk loop.
                if (reqType == TYPE_XML_PAGED && contentEncoding.equals("gzip")) {
                    byteBuffer = new byte[HEADER_LENGTH];

                    readCount = socketByteReader.read(byteBuffer, 0, HEADER_LENGTH);
                    String ufs = new String(byteBuffer);
                    if (ufs != null && ufs.length() == HEADER_LENGTH &&
                            ufs.indexOf("ER") == 0 &&
                            (ufs.indexOf("#") == (HEADER_LENGTH - 1))) {
                        statusMessage = ufs;
                        response.setHeader("Content-Encoding", "");
                    }
                    servletByteWriter.write(byteBuffer, 0, readCount);
                    while (true) {
                        byteBuffer = new byte[BUFFER_SIZE];
                        readCount = socketByteReader.read(byteBuffer, 0, BUFFER_SIZE);
                        if (readCount != -1) {
                            servletByteWriter.write(byteBuffer, 0, readCount);
                        } else {
                            break;
                        }
                    }
                } else {

                    // Each chunk is checked for an error header at its start, so an "ER....#"
                    // beginning any read, not only the first, sets statusMessage to its first
                    // seven characters.
                    while ((readCount = socketByteReader.read(byteBuffer = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1) {
                        String ufs = new String(byteBuffer);
                        if (ufs.indexOf("ER") == 0 && ufs.indexOf("#") == HEADER_LENGTH - 1) {
                            statusMessage = ufs.substring(0, HEADER_LENGTH);
                        }

                        servletByteWriter.write(byteBuffer, 0, readCount);
                        // Stream-flush and total-page requests push each chunk to the client as
                        // soon as it arrives. Other types rely on the buffer filling up and on the
                        // final close.
                        if (TYPE_STREAM_FLUSH == reqType || TYPE_TOTAL_PAGE == reqType) {
                            servletByteWriter.flush();
                        }
                    }
                }
            } catch (Exception e) {
                // Whatever was already written stays in the response; only the status and result
                // record the failure.
                result = false;
                statusMessage = "ER0411#An unknown error occurred while sending response data";
                if (logging) {
                    log.append(GatewayLogger.format(logId, LOG_TAG))
                            .append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + statusMessage + " - " + e.getMessage());
                    GatewayLogger.write(log);
                    log.setLength(0);
                }
            } finally {
                if (socketByteReader != null) {
                    try {
                        socketByteReader.close();
                    } catch (Exception e) {
                    }
                }
                if (servletByteWriter != null) {
                    try {
                        servletByteWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (logging) {
            log.append(GatewayLogger.format(logId, LOG_TAG))
                    .append("[I][GATEWAY MANAGER][SEND RESPONSE] > END");
            GatewayLogger.write(log);
            log.setLength(0);
        }

        return result;
    }

    /**
     * Turns the client's parameters into the delimited request body. Each name outside the filter
     * is upper-cased and paired with its first value, URL-decoded; if decoding fails, the raw
     * value is kept. reqtype is matched case-insensitively. A paged value "91#3" becomes REQTYPE
     * 91 plus PAGENUM 3, while any other value goes through as a single REQTYPE entry. Entries
     * follow the iteration order of the container's parameter map.
     */
    public final StringBuffer collectParameters(HttpServletRequest request) {
        StringBuffer log = new StringBuffer();

        Map<String, String[]> map = request.getParameterMap();
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        String key = "";
        StringBuffer params = new StringBuffer();
        String reqTypeValue = "";

        while (iterator.hasNext()) {
            key = iterator.next();
            if (isServerField(key.toUpperCase())) {
                continue;
            }
            // Only the first value of a repeated parameter is forwarded.
            String strValue = StringHelper.nullToEmpty(map.get(key)[0]);
            try {
                strValue = URLDecoder.decode(strValue, "UTF-8");
            } catch (Exception ex) {
            }

            // indexOf greater than 0 needs at least one character before '#', so "#3" is forwarded
            // unchanged as REQTYPE.
            if (key.compareToIgnoreCase("reqtype") == 0) {
                if (strValue.indexOf('#') > 0) {
                    String[] tmp = strValue.split("#");
                    int reqType = TYPE_INVALID;
                    try {
                        reqType = Integer.parseInt(StringHelper.nullToEmpty(tmp[0]));
                    } catch (Exception ne) {
                    }
                    if (reqType == TYPE_XML_PAGED) {
                        // A missing or non-numeric page sends PAGENUM 0 here; responseData rejects
                        // such a request on its own before anything is sent.
                        int pageNum = 0;
                        try {
                            pageNum = Integer.parseInt(StringHelper.nullToEmpty(tmp[1]));
                        } catch (Exception ne) {
                        }
                        appendParam(params, REQ_TYPE_KEY, "" + reqType);
                        appendParam(params, PAGE_NUM_KEY, "" + pageNum);
                        // continue skips the reqTypeValue assignment, so the detailed dump below
                        // never runs for paged requests; it runs only when REQTYPE is "0".
                        continue;
                    }
                }
                appendParam(params, REQ_TYPE_KEY, strValue);
            } else {
                appendParam(params, key.toUpperCase(), strValue);
            }

            if (key.toUpperCase().equals(REQ_TYPE_KEY)) {
                reqTypeValue = strValue;
            }

        }

        // The dump logs every parameter, filtered names included, decoding each value again.
        if (logging && verbose && detailed && reqTypeValue.equals("" + TYPE_XML_DATA)) {
            for (String lKey : keys) {
                String strValue = StringHelper.nullToEmpty(map.get(lKey)[0]);
                try {
                    strValue = URLDecoder.decode(strValue, "UTF-8");
                } catch (Exception ex) {
                }
                log.append(GatewayLogger.format(logId, LOG_TAG))
                        .append("[I][GATEWAY MANAGER][REQUEST INFO] > " + lKey.toUpperCase() + " : " + strValue);
                GatewayLogger.write(log);
                log.setLength(0);
            }
        }


        return params;
    }


    /**
     * Expects the upper-cased name; responseData fills these five keys from server-side values.
     */
    private boolean isServerField(String key) {
        return SESSION_KEY.equals(key)
                || CLIENT_ADDR_KEY.equals(key)
                || CLIENT_AGENT_KEY.equals(key)
                || LOG_ID_KEY.equals(key)
                || URF_TYPE_KEY.equals(key);
    }

    /**
     * Each entry is an opening marker, the key, a closing marker and the raw value. Nothing
     * follows the value, so the next entry's opening marker or the end-of-request delimiter is
     * what ends it.
     */
    private void appendParam(StringBuffer sb, String key, String value) {
        sb.append("\u001b[\u001d").append(key).append("\u001b]\u001d").append(value);
    }

    // wraps around before the counter would overflow
    private static synchronized long nextSequence() {
        // The check comes before the increment, so the returned values run from 0 up to
        // Long.MAX_VALUE - 1. After that the stored value is reset and 0 is returned again.
        if (sequence > 9223372036854775806L) {
            sequence = 0;
        }
        return sequence++;
    }

    private void applyEncoding(HttpServletResponse response, String encoding) {
    }

    /**
     * Read after responseData; empty when no error was recorded.
     */
    public final String getStatusMessage() {
        return statusMessage;
    }

    /**
     * True once a reply has been fully copied, even if the reply began with an error code.
     */
    public final boolean isSucceeded() {
        return succeeded;
    }

    /**
     * Returns false if any listed character appears anywhere in the name; an empty name passes.
     * The loop does not stop at the first match, but the result is the same.
     */
    private boolean hasNoForbiddenChars(String fileName) {
        boolean result = true;

        for (int i = 0; i < forbiddenChars.length; i++) {
            if (fileName.indexOf(forbiddenChars[i]) != -1) {
                result = false;
            }
        }
        return result;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original Throwable is thrown as it
        // is, whatever its type.
        throw (T) thrown;
    }
}
