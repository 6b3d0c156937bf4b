package com.quadebex.service;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class EFormJobHandler extends BaseRequestHandler implements Runnable {
   private Hashtable requestParams = null;
   private ServerConfig config = null;
   private ReportLogger logger = null;
   private Socket clientSocket = null;
   private UbiViewer viewer = null;

   public EFormJobHandler(Socket clientSocket, ServerConfig config, Hashtable requestParams, ReportLogger logger) {
      this.clientSocket = clientSocket;
      this.config = config;
      this.requestParams = requestParams;
      this.logger = logger;
   }

   @Override
   public final void run() {
      StringBuffer sb = new StringBuffer();
      String resId = this.getParam(this.requestParams, "RESID");
      if ("".equals(resId)) {
         this.sendError(this.clientSocket, "ER0001#Invalid Parameter\n[resid] is empty!");
      } else {
         String jrfFile = this.getParam(this.requestParams, "JRFFILE");
         if ("".equals(jrfFile)) {
            this.sendError(this.clientSocket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
         } else {
            ReportRequest reportRequest = this.config.getReportRequest(resId);
            if (reportRequest == null) {
               this.sendError(this.clientSocket, "ER0001#Invalid Parameter\nresId[" + resId + "] does not exist!");
            } else {
               String gatewayProtocolType = "1";
               String sessionid = this.getParam(this.requestParams, "KEY");
               String arg = this.getParam(this.requestParams, "ARG");
               String serviceId = this.getParam(this.requestParams, "SERVICEID");
               String strIsMultiReport = this.getParamOrDefault(this.requestParams, "ISMULTIREPORT", "false");
               String strIsMultiReportPaging = this.getParamOrDefault(this.requestParams, "ISMULTIREPORTPAGING", "true");
               String strMultiCount = this.getParamOrDefault(this.requestParams, "MULTICOUNT", "1");
               String logId = this.getParamOrDefault(this.requestParams, "LOGID", "");
               String session = this.getParam(this.requestParams, "SESSION");
               String extraInfo = this.getParam(this.requestParams, "USERHEADER");
               String dataSource = this.getParam(this.requestParams, "STREAMDATA");
               String strIsEncryptDS = this.getParam(this.requestParams, "ISENCRYPT");
               boolean isEncryptDS = false;
               if (!strIsEncryptDS.equals("")) {
                  isEncryptDS = new Boolean(strIsEncryptDS);
               }

               String strIsEncryptDS64 = this.getParam(this.requestParams, "ISENCRYPT64");
               boolean isEncryptDS64 = false;
               if (!strIsEncryptDS64.equals("")) {
                  isEncryptDS64 = new Boolean(strIsEncryptDS64);
               }

               if (isEncryptDS64) {
                  isEncryptDS = false;
               }

               if (isEncryptDS64) {
                  arg = StrUtil.decrypt64(arg);
                  dataSource = StrUtil.decrypt64(dataSource);
               } else if (isEncryptDS) {
                  arg = StrUtil.decrypt(arg);
                  dataSource = StrUtil.decrypt(dataSource);
               }

               boolean isMultiReport = false;
               int multiCount = 1;
               if (!strIsMultiReport.equals("")) {
                  isMultiReport = new Boolean(strIsMultiReport);
               }

               if (!strMultiCount.equals("")) {
                  multiCount = new Integer(strMultiCount);
               }

               boolean isMultiReportPaging = true;
               if (!strIsMultiReportPaging.equals("")) {
                  isMultiReportPaging = new Boolean(strIsMultiReportPaging);
               }

               boolean isVoiceye = false;
               String strIsVoiceye = this.getParamOrDefault(this.requestParams, "ISVOICEYE", "false");
               if (!strIsVoiceye.equals("")) {
                  isVoiceye = new Boolean(strIsVoiceye);
               }

               String fontElement = this.getParam(this.requestParams, "FONTELEMENT");
               String clientType = this.getParam(this.requestParams, "CLIENTTYPE");
               String runtimeReportFile = this.getParam(this.requestParams, "RUNTIMEDATA");
               if (!"".equals(runtimeReportFile) && runtimeReportFile.indexOf("\u001f\u0003") != -1) {
                  runtimeReportFile = runtimeReportFile.replaceAll("\u001f\u0003", "\u001f");
               }

               if ("nexacro".equalsIgnoreCase(clientType) && !"".equals(dataSource) && dataSource.indexOf("\u001f\u0003") != -1) {
                  dataSource = dataSource.replaceAll("\u001f\u0003", "\u001f");
               }

               String datasetInfos = this.getParam(this.requestParams, "DATASETINFOS");
               String masterFileName = this.getParam(this.requestParams, "MASTERFILENAME");
               if (reportRequest.logEnabled) {
                  sb.append(this.logger.format(logId, "UBISERVICE")).append("[I][EFORM JOB] > START");
                  this.logger.info(sb);
                  sb.setLength(0);
               }

               int commaIndex = jrfFile.lastIndexOf(",");
               String jrfId;
               if (commaIndex < 0) {
                  jrfId = jrfFile.substring(0, jrfFile.lastIndexOf("."));
               } else {
                  jrfId = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
               }

               String tmpJrfFile = PathUtil.normalize(jrfId);
               if (tmpJrfFile.lastIndexOf('/') > 0) {
                  tmpJrfFile = tmpJrfFile.substring(tmpJrfFile.lastIndexOf('/') + 1);
               }

               String jrfFileUrl = "";
               boolean isJrfExist = true;
               String upperJrfFile = jrfFile.toUpperCase();
               String upperResDir = reportRequest.jrfDir.toUpperCase();
               File reportFile;
               // Report files given by HTTP(S) URL are not checked on the local file system
               if ((!"".equals(reportRequest.jrfDir) || upperJrfFile.indexOf("HTTP://") != 0 && upperJrfFile.indexOf("HTTPS://") != 0) && upperResDir.indexOf("HTTP://") != 0 && upperResDir.indexOf("HTTPS://") != 0) {
                  File reportDir = new File(PathUtil.normalize(reportRequest.jrfDir) + "/");
                  if (!isMultiReport && commaIndex <= 0) {
                     reportFile = new File(PathUtil.normalize(reportRequest.jrfDir) + "/" + jrfFile);
                     isJrfExist = this.isInsideDir(reportDir, reportFile) && reportFile.exists();
                     jrfFileUrl = reportFile.getAbsolutePath();
                  } else {
                     String[] jrfFileList = jrfFile.split(",");

                     for(int ni = 0; ni < jrfFileList.length; ++ni) {
                        reportFile = new File(PathUtil.normalize(reportRequest.jrfDir) + "/" + jrfFileList[ni]);
                        boolean isInside = this.isInsideDir(reportDir, reportFile);
                        if (!isInside || !reportFile.exists()) {
                           isJrfExist = false;
                           jrfFileUrl = reportFile.getAbsolutePath();
                           break;
                        }
                     }
                  }
               }

               if (reportRequest.logEnabled && reportRequest.debug) {
                  sb.append(this.logger.format(logId, "UBISERVICE")).append("[I][EFORM JOB] > JRF FILE : [" + reportRequest.jrfDir + "][" + jrfFile + "][" + isJrfExist + "]");
                  this.logger.info(sb);
                  sb.setLength(0);
               }

               if (isJrfExist) {
                  if (reportRequest.logEnabled) {
                     sb.append(this.logger.format(logId, "UBISERVICE")).append("[I][EFORM JOB][UBIVIEWER] > START");
                     this.logger.info(sb);
                     sb.setLength(0);
                  }

                  this.viewer = new UbiViewer(false, false);
                  this.viewer.debugKey = logId;
                  this.viewer.isDebug = reportRequest.debug;
                  this.viewer.isCommonItemLogEnabled = reportRequest.logOption;
                  this.viewer.logId = "[EFORM JOB]";
                  this.viewer.resource = reportRequest.resource;
                  this.viewer.fileURL = reportRequest.fileURL;
                  this.viewer.servletRootURL = reportRequest.servletRootURL;
                  this.viewer.servletURL1 = "";
                  this.viewer.servletURL2 = "";
                  this.viewer.ubiServerURL = reportRequest.ubiServerURL;
                  this.viewer.jrfFileDir = reportRequest.jrfDir + "/";
                  this.viewer.jrfFileName = jrfFile;
                  this.viewer.arg = arg;
                  if (dataSource != null && !dataSource.equals("null") && !dataSource.equals("")) {
                     this.viewer.servletURL2 = "";
                     this.viewer.isLocalData = true;
                     this.viewer.dataSource = dataSource;
                  } else {
                     this.viewer.dataSource = reportRequest.dataSource;
                  }

                  this.viewer.isLocalFile = reportRequest.isLocalFile;
                  this.viewer.exectype = "TYPE6";
                  this.viewer.coldim = reportRequest.coldim;
                  this.viewer.rowdim = reportRequest.rowdim;
                  this.viewer.isMultiReport = isMultiReport;
                  this.viewer.multiCount = multiCount;
                  this.viewer.isMultiReportPaging = isMultiReportPaging;
                  this.viewer.session = session;
                  this.viewer.sessionid = sessionid;
                  this.viewer.extraInfo = extraInfo;
                  this.viewer.gatewayProtocolType = gatewayProtocolType;
                  this.viewer.serviceId = serviceId;
                  this.viewer.isVoiceye = isVoiceye;
                  if (isVoiceye) {
                     this.viewer.voiceyeClassName = reportRequest.voiceyeClassName;
                  }

                  if (!"".equals(reportRequest.httpConnectionClassName)) {
                     this.viewer.setHttpConnectionClassName(reportRequest.httpConnectionClassName);
                  }

                  this.viewer.fontElement = fontElement;
                  this.viewer.masterFileDir = reportRequest.masterFileDir;
                  this.viewer.masterFileName = masterFileName;
                  this.viewer.isRedbc = false;
                  this.viewer.isEForm = true;
                  this.viewer.extraMessage = reportRequest.extraMessage;
                  if (clientType != null && !"".equals(clientType)) {
                     if (clientType.equals("nexacro")) {
                        this.viewer.clientType = "nexacro";
                        if (runtimeReportFile != null && !runtimeReportFile.equals("")) {
                           this.viewer.isRuntimeReport = true;
                           this.viewer.runtimeReportSrc = runtimeReportFile;
                        }

                        this.viewer.datasetInfos = datasetInfos;
                     } else if (clientType.equals("spreadjs")) {
                        this.viewer.clientType = "spreadjs";
                        if (runtimeReportFile != null && !runtimeReportFile.equals("")) {
                           this.viewer.isRuntimeReport = true;
                           this.viewer.runtimeReportSrc = runtimeReportFile;
                        }
                     } else if (clientType.equals("html")) {
                        this.viewer.clientType = "html";
                        if (runtimeReportFile != null && !runtimeReportFile.equals("")) {
                           this.viewer.isRuntimeReport = true;
                           this.viewer.runtimeReportSrc = runtimeReportFile;
                        }
                     }
                  }

                  String strResult = "";
                  boolean isSuccessful = true;

                  try {
                     this.viewer.isStreaming = false;
                     this.viewer.isSvg = true;
                     this.viewer.socketOutput = this.clientSocket.getOutputStream();
                  } catch (Exception e) {
                     e.getMessage();
                  }

                  EFormViewerThread viewerThread = new EFormViewerThread(this, this.viewer);
                  viewerThread.start();
                  long startTime = System.currentTimeMillis();

                  try {
                     // Wait for the viewer thread, stopping it once the configured timeout has passed
                     while(true) {
                        if (System.currentTimeMillis() - startTime > this.config.timeout) {
                           if (reportRequest.logEnabled) {
                              sb.append(this.logger.format(logId, "UBISERVICE")).append("[E][EFORM JOB][UBIVIEWER] > ERROR : CONNECTION TIMEOUT(" + this.config.timeout + ")");
                              this.logger.info(sb);
                              sb.setLength(0);
                           }

                           this.sendError(this.clientSocket, "ER0010#The Operation Timed Out.");
                           viewerThread.interrupt();
                           viewerThread.stop();
                           isSuccessful = false;
                        } else {
                           viewerThread.join(10000L);
                           if (viewerThread.isAlive()) {
                              continue;
                           }
                        }

                        strResult = viewerThread.getResult();
                        break;
                     }
                  } catch (Exception e) {
                     strResult = e.getMessage();
                     if (reportRequest.logEnabled) {
                        sb.append(this.logger.format(logId, "UBISERVICE")).append("[E][EFORM JOB][UBIVIEWER] > EXCEPTION : " + e.getMessage());
                        this.logger.info(sb);
                        sb.setLength(0);
                     }

                     e.printStackTrace();
                  } finally {
                     if (this.viewer != null) {
                        this.viewer = null;
                     }

                     if (viewerThread != null) {
                        viewerThread = null;
                     }

                     Runtime.getRuntime().gc();
                  }

                  try {
                     if (isSuccessful && this.clientSocket.isConnected() && !"".equals(strResult)) {
                        if (reportRequest.logEnabled) {
                           sb.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE] > ERROR : ER0201#" + strResult);
                           this.logger.info(sb);
                           sb.setLength(0);
                        }

                        this.sendError(this.clientSocket, "ER0201#" + strResult);
                     }

                     this.clientSocket.getOutputStream().close();
                  } catch (Exception e) {
                  }

                  if (reportRequest.logEnabled) {
                     sb.append(this.logger.format(logId, "UBISERVICE")).append("[I][EFORM JOB][UBIVIEWER] > END");
                     this.logger.info(sb);
                     sb.setLength(0);
                  }
               } else {
                  String strError = "ER0201#" + PathUtil.normalize(jrfFileUrl) + " not found.";
                  if (reportRequest.logEnabled) {
                     sb.append(this.logger.format(logId, "UBISERVICE")).append("[E][EFORM JOB] > ERROR : " + strError);
                     this.logger.info(sb);
                     sb.setLength(0);
                  }

                  this.sendError(this.clientSocket, strError);
               }

               if (reportRequest.logEnabled) {
                  sb.append(this.logger.format(logId, "UBISERVICE")).append("[I][EFORM JOB] > END");
                  this.logger.info(sb);
                  sb.setLength(0);
               }

            }
         }
      }
   }

   private boolean isInsideDir(File baseDir, File file) {
      try {
         String basePath = baseDir.getCanonicalPath();
         String filePath = file.getCanonicalPath();
         String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         return filePath.equals(basePath) || filePath.startsWith(basePrefix);
      } catch (IOException e) {
         return false;
      }
   }
}
