package com.quadebex.service;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Hashtable;

public class UrfRequestHandler extends BaseRequestHandler implements Runnable {

	private Hashtable requestParams = null;
	private ServerConfig serverConfig = null;
	private ReportLogger reportLogger = null;
	private Socket socket = null;
	private UbiViewer viewer = null;

	/**
	 * Creates a handler that builds an urf for the given request.
	 * @param socket the client connection
	 * @param serverSideConfig the server configuration
	 * @param idata the request parameters
	 * @param reportLogger the logger for server.
	 */
	public UrfRequestHandler(Socket socket, ServerConfig serverSideConfig, Hashtable idata, ReportLogger reportLogger) {
		this.socket = socket;
		this.serverConfig = serverSideConfig;
		this.requestParams = idata;
		this.reportLogger = reportLogger;
	}

	private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	@Override
	public final void run()
	{
		String errorMsg = "";
		String resId = getParam(requestParams, "RESID");
		String jrfFile = getParam(requestParams, "JRFFILE");
		ReportRequest reportRequest = serverConfig.getReportRequest(resId);

		String jrfMode = "1";
		String key = getParam(requestParams, "KEY");
		String debugKey = getParam(requestParams, "LOGID", "");

		String arg = getParam(requestParams, "ARG");
		getParam(requestParams, "IMAGEID");
		String serviceId = getParam(requestParams, "SERVICEID");
		String urfType = getParam(requestParams, "URFTYPE", "normal");
		String reportTitle = getParam(requestParams, "REPORTTITLE");
		String sheetName = getParam(requestParams, "SHEETNAME");
		String multireport = getParam(requestParams, "ISMULTIREPORT", "false");
		String multiCount = getParam(requestParams, "MULTICOUNT", "1");
		String multiReportPaging = getParam(requestParams, "ISMULTIREPORTPAGING", "true");
		String exportSeq = getParam(requestParams, "EXPORTSEQ");

		getParam(requestParams, "CLIENTAGENT");

		String streaming = getParam(requestParams, "ISSTREAMING", "true");
		String masterFileName = getParam(requestParams, "MASTERFILENAME");
		String clientType = getParam(requestParams, "CLIENTTYPE");
		getParam(requestParams, "REQSUBTYPE");

		String voiceye = getParam(requestParams, "ISVOICEYE", "false");
		String session = getParam(requestParams, "SESSION");
		String userHeader = getParam(requestParams, "USERHEADER");
		String streamData = getParam(requestParams, "STREAMDATA");
		String runtimeData = getParam(requestParams, "RUNTIMEDATA");
		String datasetInfos = getParam(requestParams, "DATASETINFOS");
		String encrypt = getParam(requestParams, "ISENCRYPT");	
		String encrypt64 = getParam(requestParams, "ISENCRYPT64");
		String exportChartImage = getParam(requestParams, "ISEXPORTCHARTIMAGE", "true");
		String adjustpage = getParam(requestParams, "EXCELADJUSTPAGE", "false");
		String excelSheetPerMasterPage = getParam(requestParams, "EXCELSHEETPERMASTERPAGE", "false");
		String excelOrgItemType = getParam(requestParams, "EXCELORGITEMTYPE", "false");

		String fontElement = getParam(requestParams, "FONTELEMENT");

		String isSvgExport = getParam(requestParams, "ISSVG", "false");

		String isRedbc = getParam(requestParams, "ISREDBC", "false");

		String isEForm = getParam(requestParams, "ISEFORM", "false");

		boolean isMultiReport = false;
		try {
			if(!"".equals(multireport))
				isMultiReport = (new Boolean(multireport)).booleanValue();
		}
		catch(Exception ignore){
			isMultiReport = false;
		}

		int multiCnt = 1;
		try{
			if(!"".equals(multiCount))
				multiCnt = (new Integer(multiCount)).intValue();
		}
		catch(Exception ignore){
			multiCnt = 1;
		}

		boolean isMultiReportPaging = true;
		try{
			if(!"".equals(multiReportPaging))
				isMultiReportPaging = (new Boolean(multiReportPaging)).booleanValue();
		}
		catch(Exception ignore){
			isMultiReportPaging = true;
		}

		boolean isStreaming = true;
		try {
			if(!"".equals(streaming))
				isStreaming = (new Boolean(streaming)).booleanValue();
		}
		catch(Exception ignore){
			isStreaming = true;
		}

		boolean isVoiceye = false;
		try {
			if(!"".equals(voiceye))
				isVoiceye = (new Boolean(voiceye)).booleanValue();
		}
		catch(Exception ignore){
			isVoiceye = false;
		}

		if(!"".equals(runtimeData)) {
			if(runtimeData.indexOf("\u001f"+"\u0003") != -1) {
				runtimeData = runtimeData.replaceAll("\u001f"+"\u0003", "\u001f");
			}
		}
		if("nexacro".equalsIgnoreCase(clientType)) {
			if(!"".equals(streamData)) {
				if(streamData.indexOf("\u001f"+"\u0003") != -1) {
					streamData = streamData.replaceAll("\u001f"+"\u0003", "\u001f");
				}
			}
		}

		boolean myEncrypt = false;
		try {
			if(!"".equals(encrypt))
				myEncrypt = (new Boolean(encrypt)).booleanValue();
		}
		catch(Exception ignore){
			myEncrypt = false;
		}
		boolean myEncrypt64 = false;
		try {
			if(!"".equals(encrypt64))
				myEncrypt64 = (new Boolean(encrypt64)).booleanValue();
		}
		catch(Exception ignore){
			myEncrypt64 = false;
		}

		if(myEncrypt64) myEncrypt = false;
		if(myEncrypt64) {
			arg = StrUtil.decrypt64(arg);
			streamData = StrUtil.decrypt64(streamData);
		}
		else if(myEncrypt){
			arg  = StrUtil.decrypt(arg);
			streamData  = StrUtil.decrypt(streamData);
		}

		boolean myExportChartImage = false;
		try {
			if(!"".equals(exportChartImage))
				myExportChartImage = (new Boolean(exportChartImage)).booleanValue();
		}
		catch(Exception ignore){
			myExportChartImage = false;
		}
		boolean myAdjustPage = false;
		try {
			if(!"".equals(adjustpage))
				myAdjustPage = (new Boolean(adjustpage)).booleanValue();
		}
		catch(Exception ignore){
			myAdjustPage = false;
		}
		boolean myExcelSheetPerMasterPage = false;
		try {
			if(!"".equals(excelSheetPerMasterPage))
				myExcelSheetPerMasterPage = (new Boolean(excelSheetPerMasterPage)).booleanValue();
		}
		catch(Exception ignore){
			myExcelSheetPerMasterPage = false;
		}
		boolean myExcelOrgItemType = false;
		try {
			if(!"".equals(excelOrgItemType))
				myExcelOrgItemType = (new Boolean(excelOrgItemType)).booleanValue();
		}
		catch(Exception ignore){
			myExcelOrgItemType = false;
		}

		boolean isSvg = false;
		try {
			if(!"".equals(isSvgExport))
				isSvg = (new Boolean(isSvgExport)).booleanValue();
		}
		catch(Exception ignore){
			isSvg = false;
		}

		boolean myIsRedbc = false;
		try {
			if(!"".equals(isRedbc))
				myIsRedbc = (new Boolean(isRedbc)).booleanValue();
		}
		catch(Exception ignore){
			myIsRedbc = false;
		}


		boolean isEFormResource = false;
		try {
			if(!"".equals(isEForm))
				isEFormResource = (new Boolean(isEForm)).booleanValue();
		}
		catch(Exception ignore){
			isEFormResource = false;
		}
		StringBuffer stringBuffer = new StringBuffer();

		if(reportRequest.isLog){
			stringBuffer.append(Constants.Line.SEPARATOR);
			stringBuffer.append("********************************************************************************").append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > TYPE : URF").append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > JRF : " + jrfFile).append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > ARG : " + arg).append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > KEY : " + key).append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > RESID : " + resId).append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > EXPORTSEQ : " + exportSeq);
			if(reportRequest.isDebug){
				stringBuffer.append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > REDBC : " + myIsRedbc).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > EFORM : " + isEFormResource).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > MULTIREPORT : " + isMultiReport).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > MULTICOUNT : " + multiCnt).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > ISSTREAMING : " + isStreaming).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > MASTERFILE : " + masterFileName).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > TITLE : " + reportTitle).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > SHEET : " + sheetName).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > CLIENTTYPE : " + clientType).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > URFTYPE : " + urfType).append(Constants.Line.SEPARATOR);
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > ISVOICEYE : " + isVoiceye);
				if(!"".equals(session)){
					stringBuffer.append(Constants.Line.SEPARATOR);
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > SESSION DATA").append(Constants.Line.SEPARATOR);
					stringBuffer.append("["+session+"]");
				}
				if(reportRequest.isCommonItemLogEnabled){
					if(!"".equals(streamData)){
						stringBuffer.append(Constants.Line.SEPARATOR);
						stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > STREAM DATA").append(Constants.Line.SEPARATOR);
						stringBuffer.append("["+streamData+"]");
					}
					if(!"".equals(runtimeData)){
						stringBuffer.append(Constants.Line.SEPARATOR);
						stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > RUNTIME DATA").append(Constants.Line.SEPARATOR);
						stringBuffer.append("["+runtimeData+"]");
					}
					if(!"".equals(datasetInfos)){
						stringBuffer.append(Constants.Line.SEPARATOR);
						stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][REQ] > DATASET INFO").append(Constants.Line.SEPARATOR);
						stringBuffer.append("["+datasetInfos+"]");
					}
				}
			}
			stringBuffer.append(Constants.Line.SEPARATOR);
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > START");
			reportLogger.info(stringBuffer);
			stringBuffer.setLength(0);
		}

		boolean exist = false;
		String jrfName = "";

    	int pos = -1;
    	try {
    		pos = jrfFile.lastIndexOf(",");
    		if(pos < 0) jrfName = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    		else {
    			jrfName = jrfFile.substring(0, jrfFile.indexOf(","));
    			jrfName = jrfName.substring(0, jrfName.lastIndexOf("."));
    		}

    		jrfName = PathUtil.normalize(jrfName);
    		if(jrfName.lastIndexOf('/') >= 0) jrfName = jrfName.substring(jrfName.lastIndexOf('/') + 1);
    	}
    	catch(Exception e){
    		errorMsg = "ER0611#Invalid jrf file name [" + jrfFile + "]";
    		if(reportRequest.isLog){
    			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF] > EXCEPTION : " + errorMsg + " - " + e.getMessage());
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
    		}
			sendError(socket, errorMsg);
			if(reportRequest.isLog){
    			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > END");
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
    		}
			return;
    	}

        String sOutputPath = reportRequest.resultDir + "/" + resId + "/" + key.trim();
        sOutputPath = PathUtil.normalize(sOutputPath);
		sOutputPath = sOutputPath + "/" + jrfName + "/" + exportSeq;

		boolean isOutputPathInResultDir = false;
		try {
			isOutputPathInResultDir = isWithinDirectory(new File(reportRequest.resultDir + "/"), new File(sOutputPath));
		}
		catch(IOException e){
			isOutputPathInResultDir = false;
		}
		if(!isOutputPathInResultDir){
			errorMsg = "ER0613#Urf directory creation failed";
			if(reportRequest.isLog){
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF] > ERROR : " + errorMsg + " - " + sOutputPath);
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
			}
			sendError(socket, errorMsg);
			if(reportRequest.isLog){
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > END");
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
			}
			return;
		}

        String s3OutputPath = "/results/" + resId + "/" + key.trim() + "/" + jrfName + "/" + exportSeq + "/" + "urf";

		String jrfPath = "";
		String urFile = jrfFile.toUpperCase();
		String dir = reportRequest.jrfFileDir.toUpperCase();

		// URL 방식시
        if(("".equals(reportRequest.jrfFileDir) && (urFile.indexOf("HTTP://") == 0 || urFile.indexOf("HTTPS://") == 0)) ||
        		dir.indexOf("HTTP://") == 0 || dir.indexOf("HTTPS://") == 0)
        {
        	exist = true;
        }
        else if(!reportRequest.isLocalFile){
        	exist = true;
        }
        else if(isMultiReport || pos > 0)
        {
            String[] files = jrfFile.split(",");
        	for(int i = 0; i < files.length; i++)
        	{
        		File file = new File(PathUtil.normalize(reportRequest.jrfFileDir) + "/" + files[i]);
        		try { exist = file.exists() && isWithinDirectory(new File(reportRequest.jrfFileDir), file); }
        		catch(IOException e){ exist = false; }
        	    if(!exist) {
        	    	jrfPath = file.getAbsolutePath();
        	    	break;
        	    }
        	}
        }
        else
        {
        	File file = new File(PathUtil.normalize(reportRequest.jrfFileDir) + "/" + jrfFile);
        	try { exist = file.exists() && isWithinDirectory(new File(reportRequest.jrfFileDir), file); }
        	catch(IOException e){ exist = false; }
	    	jrfPath = file.getAbsolutePath();
        }

		if(reportRequest.isLog && reportRequest.isDebug){
			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > JRF FILE : " + "[" + reportRequest.jrfFileDir + "][" + jrfFile + "][" + reportRequest.isLocalFile + "]");
			reportLogger.info(stringBuffer);
			stringBuffer.setLength(0);
		}

        if(exist)
		{
            String urfFileName = sOutputPath + "/urf" + "/" + jrfName + ".urf";
            String xmlFileName = sOutputPath + "/urf" + "/" + jrfName + ".xml";
            String urfInfoFileName = sOutputPath + "/urf" + "/" + jrfName + ".xmlinfo";

            File urfFile = new File(urfFileName);
            if (urfFile.exists())
                urfFile.delete();
            File xmlFile = new File(xmlFileName);
            if (xmlFile.exists())
                xmlFile.delete();
            if (isStreaming) {
                File urfInfoFile = new File(urfInfoFileName);
                if (urfInfoFile.exists())
                    urfInfoFile.delete();
            }

            File outputFolder = new File(sOutputPath + "/urf");
            if (!outputFolder.exists() && !outputFolder.mkdirs()) {
                errorMsg = "ER0613#Urf directory creation failed";
                if (reportRequest.isLog) {
                	stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF] > ERROR : " + errorMsg + " - " + PathUtil.normalize(outputFolder.getAbsolutePath()));
					reportLogger.info(stringBuffer);
					stringBuffer.setLength(0);
                }
                sendError(socket, errorMsg);
                if(reportRequest.isLog){
    				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > END");
    				reportLogger.info(stringBuffer);
    				stringBuffer.setLength(0);
    			}
                return;
            }

			if(reportRequest.isLog){
    			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][UBIVIEWER] > START");
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
    		}

        	viewer = new UbiViewer(false, false);
        	viewer.debugKey = debugKey;
        	viewer.isDebug  = reportRequest.isDebug;
			viewer.isCommonItemLogEnabled = reportRequest.isCommonItemLogEnabled;
            viewer.logId = "[URF]";

        	viewer.resource = reportRequest.resource;

            viewer.fileURL = reportRequest.fileURL;

            viewer.servletRootURL = reportRequest.servletRootURL;
            viewer.servletURL1 = "";
            viewer.servletURL2 = "";

            viewer.ubiServerURL = reportRequest.ubiServerURL;

            viewer.jrfFileDir  = reportRequest.jrfFileDir + "/";
            viewer.jrfFileName = jrfFile;
            viewer.arg  = arg;
            if(!"".equals(streamData)){
            	viewer.servletURL2 = "";
            	viewer.isLocalData = true;
                viewer.dataSource = streamData;
            }
            else {
            	viewer.dataSource = reportRequest.dataSource;
            }
            viewer.isLocalFile = reportRequest.isLocalFile;

            viewer.exectype = "TYPE6";
            viewer.coldim = reportRequest.coldim;
            viewer.rowdim = reportRequest.rowdim;

			viewer.isMultiReport = isMultiReport;
			viewer.multiCount = multiCnt;
			viewer.isMultiReportPaging = isMultiReportPaging;

            viewer.session   = session;
            viewer.sessionid = key;

			viewer.extraInfo = userHeader;

			viewer.gatewayProtocolType = jrfMode;
            viewer.serviceId = serviceId;

            viewer.isVoiceye = isVoiceye;
            if(isVoiceye) viewer.voiceyeClassName = reportRequest.voiceyeClassName;

            if(!"".equals(reportRequest.httpConnectionClassName)) viewer.setHttpConnectionClassName(reportRequest.httpConnectionClassName);

			viewer.fontElement = fontElement;
			viewer.masterFileDir = reportRequest.masterFileDir;
			viewer.masterFileName = masterFileName;

			viewer.isRedbc = myIsRedbc;

			viewer.isEForm = isEFormResource;

			viewer.limitedPage = reportRequest.limitedPage;

            if(!"".equals(clientType)){
            	if(clientType.equals("nexacro")) {
            		viewer.clientType = "nexacro";
            		if(!"".equals(runtimeData)) {
						viewer.isRuntimeReport = true;
						viewer.runtimeReportSrc = runtimeData;
					}
            		viewer.datasetInfos = datasetInfos;
                }
            	else if(clientType.equals("spreadjs")) {
            		viewer.clientType = "spreadjs";
            		if(!"".equals(runtimeData)) {
						viewer.isRuntimeReport = true;
						viewer.runtimeReportSrc = runtimeData;
					}
            	}
                else if(clientType.equals("html")) {
            		viewer.clientType = "html";
            		if(!"".equals(runtimeData)) {
						viewer.isRuntimeReport = true;
						viewer.runtimeReportSrc = runtimeData;
					}
            	}
            }

			try {
				viewer.isExportChartImage = myExportChartImage;
				viewer.excelSheetPerMasterPage = myExcelSheetPerMasterPage;
				viewer.adjustpage = myAdjustPage;
				viewer.excelOrgItemType = myExcelOrgItemType;
			}catch(Exception ignore){

			}

        	if("gzip".equals(urfType)){
        	    if(isStreaming){
        	        viewer.setExportParams("URFIPGA", urfFileName);
				}
        		else {
        			viewer.setExportParams("URFIGA", urfFileName);
				}
			}
			else {
				if(isStreaming){
					viewer.setExportParams("URFIPA", urfFileName);
				}
				else {
					viewer.setExportParams("URFIA", urfFileName);
				}
			}

        	StreamClosingViewerThread viewDataThread = null;
        	boolean isNormalProcessed = true;
        	long currentUrfFileSize = 0L;

			if(isStreaming || isSvg){
				try {
					viewer.isStreaming = true;
					viewer.isSvg = isSvg;
					viewer.socketOutput = socket.getOutputStream();
				}
				catch(Exception e) {
					errorMsg = "ER0614#An unknown error occurred while creating urf";
					if(reportRequest.isLog){
						stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][UBIVIEWER] > EXCEPTION : " + errorMsg + " - " + e.getMessage());
						reportLogger.info(stringBuffer);
						stringBuffer.setLength(0);
					}
				}
			}

			viewDataThread = new StreamClosingViewerThread(this, viewer, isStreaming);
			viewDataThread.start();

            long current = System.currentTimeMillis();
        	try {
                // wait in 5 second steps; on timeout the viewer thread is stopped and the result is not sent
                while (true) {

					if ((System.currentTimeMillis() - current) > serverConfig.timeout) {
						errorMsg = "ER0615#Error connection timeout [" + serverConfig.timeout + "]";
						if(reportRequest.isLog){
							stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][UBIVIEWER] > ERROR : " + errorMsg);
							reportLogger.info(stringBuffer);
							stringBuffer.setLength(0);
						}
						viewDataThread.interrupt();
						viewDataThread.stop();
						isNormalProcessed = false;
						break;
					}

					viewDataThread.join(5000);
					if (!viewDataThread.isAlive()) break;
				}

                if ("".equals(errorMsg))
                    errorMsg = viewDataThread.getErrorMessage();
            } catch(Exception e) {
                errorMsg = "ER0616#An unknown error occurred while creating urf";
				if(reportRequest.isLog){
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][UBIVIEWER] > EXCEPTION : " + errorMsg + " - " + e.getMessage());
					reportLogger.info(stringBuffer);
					stringBuffer.setLength(0);
				}
        	}
        	finally{
                if (viewer != null) {
                    viewer = null;
                }

                if (viewDataThread != null) viewDataThread = null;
                Runtime.getRuntime().gc();
        	}

			if(reportRequest.isLog){
    			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][UBIVIEWER] > END");
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
			}

			if(!"".equals(errorMsg) && errorMsg.indexOf("ER0") == 0) {
				sendError(socket, errorMsg);
				if(reportRequest.isLog){
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > END");
					reportLogger.info(stringBuffer);
					stringBuffer.setLength(0);
				}
				return;
			}

			if(serverConfig.useS3){
				if(reportRequest.isLog && reportRequest.isDebug){
    				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][S3] > START").append(Constants.Line.SEPARATOR);
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][S3] > LOCAL PATH : " + sOutputPath + "/" + "urf").append(Constants.Line.SEPARATOR);
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][S3] > S3 PATH : " + s3OutputPath);
					reportLogger.info(stringBuffer);
					stringBuffer.setLength(0);
    			}

				File urfFileS3 = new File(xmlFileName);
				if(urfFileS3.exists()){
					try {
						Method fileUploadAll = serverConfig.s3ClientClass.getMethod("fileUploadAll", new Class[]{String.class, String.class, String.class});
						if (fileUploadAll != null) {
							fileUploadAll.invoke(serverConfig.s3Client, new Object[]{serverConfig.s3BucketName, s3OutputPath, sOutputPath + "/" + "urf"});
						}
					} catch (Exception e) {
						if(reportRequest.isLog){
    						stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][S3] > UPLOAD EXCEPTION : " + e.getMessage());
							reportLogger.info(stringBuffer);
							stringBuffer.setLength(0);
    					}
					}
				}
				else {
					if(reportRequest.isLog){
						stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][S3] > UPLOAD ERROR : URF NOT EXISTS");
						reportLogger.info(stringBuffer);
						stringBuffer.setLength(0);
					}
				}

				if(reportRequest.isLog){
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][S3] > END");
					reportLogger.info(stringBuffer);
					stringBuffer.setLength(0);
				}
			}

			if(reportRequest.isLog){
    			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][RESPONSE] > START");
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
    		}

            BufferedWriter writer = null;
            FileInputStream in = null;
            BufferedOutputStream out = null;

        	try {
				boolean success = false;
                if(!isStreaming && isNormalProcessed && socket.isConnected() && !socket.getKeepAlive()) {

                    File urfXmlFile = new File(xmlFileName);
                    if (urfXmlFile.exists()) {
						if (!isStreaming && "gzip".equals(urfType)) {
                            if (urfXmlFile.length() == 0L) {
                                errorMsg = "ER0617#Urf contents is none";
								if(reportRequest.isLog){
									stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][RESPONSE] > ERROR : " + errorMsg + " - " + "File size : " + urfXmlFile.length());
									reportLogger.info(stringBuffer);
									stringBuffer.setLength(0);
								}
                                sendError(socket, errorMsg);
                            } else {
                                int c = 0;
                                in = new FileInputStream(xmlFileName);
                                out = new BufferedOutputStream(socket.getOutputStream());
                                byte[] buffer = new byte[8192];
                                while ((c = in.read(buffer, 0, buffer.length)) != -1)
                                    out.write(buffer, 0, c);
                                out.flush();
                            }
                        } else {
                            String xmlData = "";
                            if(isStreaming && success){
                                xmlData = readFilePart(xmlFileName, 0L, currentUrfFileSize);
                            }else{
                                xmlData = readFile(xmlFileName);
                            }
                            if (xmlData == null || xmlData.trim().equals("")) {
                                errorMsg = "ER0617#Urf contents is none";
								if(reportRequest.isLog){
									stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][RESPONSE] > ERROR : " + errorMsg + " - " + xmlFileName);
									reportLogger.info(stringBuffer);
									stringBuffer.setLength(0);
								}
                                sendError(socket, errorMsg);
                            } else {
                                sendResponse(socket, xmlData);
                            }
                        }
                    } else {
                        errorMsg = "ER0618#Urf file not found";
						if(reportRequest.isLog){
							stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][RESPONSE] > ERROR : " + errorMsg + " - " + xmlFileName);
							reportLogger.info(stringBuffer);
							stringBuffer.setLength(0);
						}
                        sendError(socket, errorMsg);
                    }
                }
            } catch (Exception e) {
                errorMsg = "ER0619#An unknown error occurred while sending urf";
				if(reportRequest.isLog){
					stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF][RESPONSE] > EXCEPTION : " + errorMsg + " - " + e.getMessage());
					reportLogger.info(stringBuffer);
					stringBuffer.setLength(0);
				}
                sendError(socket, errorMsg);
            } finally {
                if (writer != null) {
					try {
						writer.close();
						writer = null;
					} catch (Exception ignore) {}
				}
                if (out != null) {
					try {
						out.close();
						out = null;
					} catch (Exception ignore) {}
				}
                if (in != null) {
					try {
						in.close();
						in = null;
					} catch (Exception ignore) {}
				}
            }

			if(reportRequest.isLog){
    			stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF][RESPONSE] > END");
				reportLogger.info(stringBuffer);
				stringBuffer.setLength(0);
    		}

		}
		else
		{
			errorMsg = "ER0612#Jrf file not found [" + jrfFile + "]";
			if(reportRequest.isLog){
				stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[E][URF] > ERROR : " + errorMsg + " - " + PathUtil.normalize(jrfPath));
    			reportLogger.info(stringBuffer);
    			stringBuffer.setLength(0);
    		}
			sendError(socket, errorMsg);
		}
		if(reportRequest.isLog){
    		stringBuffer.append(reportLogger.format(debugKey, "UBISERVICE")).append("[I][URF] > END");
    		reportLogger.info(stringBuffer);
    		stringBuffer.setLength(0);
		}
	}
}
