/*
 * Runs a socket server that accepts report requests and hands them to worker queues. start loads
 * the configuration, opens the listening socket, logs runtime and font details, optionally sets up
 * an S3 client and a profile through reflection, schedules config refresh, builds three
 * RequestQueues and finally starts a thread on run. run only works after start has created
 * serverSocket, and it loops forever: each socket goes through readRequest, which reads, parses
 * and validates the request and answers bad ones itself with sendError. An accepted request is
 * wrapped in a handler and added to the queue that serves its REQTYPE.
 */
package com.quadebex.service;

import com.quadebex.common.util.StrUtil;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;

/**
 * serverThread doubles as the "already started" flag checked in start; the three queues are
 * created in start before the server thread runs.
 */
public class UbiService4 extends BaseRequestHandler implements Runnable {
   private ServerSocket serverSocket = null;
   private Thread serverThread = null;
   private ReportLogger logger = null;
   private ServerConfig serverConfig = null;
   RequestQueue mainQueue = null;
   RequestQueue dataQueue = null;
   RequestQueue closeQueue = null;

   /**
    * The first argument is the configuration file path; with no arguments the process exits with
    * status -1, and a failure in start is only printed.
    */
   public static final void main(String[] args) {
      if (args != null && args.length != 0) {
         UbiService4 ubiService = new UbiService4();

         try {
            ubiService.start(args[0]);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         System.exit(-1);
      }

   }

   /**
    * Synchronized and guarded by serverThread, so once a start has created the thread any later
    * call does nothing. If the port cannot be bound, the IOException leaves start before
    * serverThread is set.
    */
   public final synchronized void start(String configFilePath) throws IOException {
      if (this.serverThread == null) {
         this.serverConfig = new ServerConfig(configFilePath);
         this.serverConfig.load();
         this.logger = new ReportLogger();

         try {
            // A logger setup failure is printed and startup continues with the same logger object.
            this.logger.init(this.serverConfig.logDir, this.serverConfig.logBackupStyle, this.serverConfig.logBackupPattern, this.serverConfig.logBackupSize);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Binding happens before any environment logging, so a port conflict stops startup before
         // the queues or the server thread exist.
         this.serverSocket = new ServerSocket(this.serverConfig.port);
         StringBuffer sb = new StringBuffer();
         sb.append(this.logger.format("UBISERVICE")).append("[SYSTEM ENVIRONMENT INFO]").append(Constants.LineSeparator.VALUE);
         sb.append(this.logger.format("UBISERVICE")).append("> java.home=" + System.getProperty("java.home")).append(Constants.LineSeparator.VALUE);
         sb.append(this.logger.format("UBISERVICE")).append("> java.version=" + System.getProperty("java.version")).append(Constants.LineSeparator.VALUE);
         sb.append(this.logger.format("UBISERVICE")).append("> java.vm.version=" + System.getProperty("java.vm.version")).append(Constants.LineSeparator.VALUE);
         sb.append(this.logger.format("UBISERVICE")).append("> java.runtime.version=" + System.getProperty("java.runtime.version")).append(Constants.LineSeparator.VALUE);
         sb.append(this.logger.format("UBISERVICE")).append("> sun.java2d.fontpath=" + System.getProperty("sun.java2d.fontpath"));
         this.logger.info(sb);
         sb.setLength(0);
         sb.append(this.logger.format("UBISERVICE")).append("[SYSTEM FONT INFO]").append(Constants.LineSeparator.VALUE);
         GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
         // Font family names are sorted only so the logged list is alphabetical; the loop puts a
         // line separator between entries but not after the last one.
         String[] fontName = g.getAvailableFontFamilyNames();
         Arrays.sort(fontName);

         for(int i = 0; i < fontName.length; ++i) {
            sb.append(this.logger.format("UBISERVICE")).append("> " + fontName[i]);
            if (i < fontName.length - 1) {
               sb.append(Constants.LineSeparator.VALUE);
            }
         }

         this.logger.info(sb);
         sb.setLength(0);
         // With empty keys, useS3 stays true and only the end marker is logged. Otherwise useS3 is
         // cleared when the client is null, the bucket check returns false, or any reflective step
         // throws.
         if (this.serverConfig.useS3) {
            if (!StrUtil.isEmpty(this.serverConfig.s3AccessKey) && !StrUtil.isEmpty(this.serverConfig.s3SecretKey)) {
               sb.append(this.logger.format("UBISERVICE")).append("[AWS S3 CONNECT START]").append(Constants.LineSeparator.VALUE);
               sb.append(this.logger.format("UBISERVICE")).append("> ACCESSKEY [" + this.serverConfig.s3AccessKey + "]").append(Constants.LineSeparator.VALUE);

               try {
                  // The S3 client is loaded by reflection so the library stays optional
                  this.serverConfig.s3ClientClass = Class.forName("com.quadebex.common.aws.S3ClientUtil");
                  Class[] paramTy = new Class[]{String.class, String.class};
                  Object[] params = new Object[]{this.serverConfig.s3AccessKey, this.serverConfig.s3SecretKey};
                  Constructor<?> cons = this.serverConfig.s3ClientClass.getConstructor(paramTy);
                  this.serverConfig.s3Client = cons.newInstance(params);
                  if (this.serverConfig.s3Client != null) {
                     sb.append(this.logger.format("UBISERVICE")).append("> CONNECTION SUCCESS.").append(Constants.LineSeparator.VALUE);
                     Method method = this.serverConfig.s3ClientClass.getMethod("doesBucketExist", String.class);
                     if (method != null) {
                        Object[] methodParams = new Object[]{this.serverConfig.s3BucketName};
                        Object isExist = method.invoke(this.serverConfig.s3Client, methodParams);
                        // The reflective result is read through toString, so a null result leaves
                        // useS3 unchanged and only a value parsing as false disables it.
                        if (isExist != null && !new Boolean(isExist.toString())) {
                           sb.append(this.logger.format("UBISERVICE")).append("> BUCKET [" + this.serverConfig.s3BucketName + "] IS NOT EXISTS.").append(Constants.LineSeparator.VALUE);
                           this.serverConfig.useS3 = false;
                        }
                     }
                  } else {
                     this.serverConfig.useS3 = false;
                     sb.append(this.logger.format("UBISERVICE")).append("> CONNECTION FAIL.").append(Constants.LineSeparator.VALUE);
                  }
               } catch (Exception e) {
                  this.serverConfig.useS3 = false;
                  sb.append(this.logger.format("UBISERVICE")).append("> CONNECTION EXCEPTION : " + e.getMessage()).append(Constants.LineSeparator.VALUE);
               }
            }

            sb.append(this.logger.format("UBISERVICE")).append("[AWS S3 CONNECT END]");
            this.logger.info(sb);
            sb.setLength(0);
         }

         // Runs only when a profile is configured; a class lookup, instantiation or invoke failure
         // is logged and startup carries on.
         if (!StrUtil.isEmpty(this.serverConfig.bcqreProfile)) {
            try {
               sb.append(this.logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE START]").append(Constants.LineSeparator.VALUE);
               Class<?> clazz = Class.forName("com.bcqre.lib.EzIssuerJava");
               Object obj = clazz.newInstance();
               Method method = clazz.getMethod("LoadProfile1", String.class);
               Object[] methodParams = new Object[]{this.serverConfig.bcqreProfile};
               method.invoke(obj, methodParams);
               sb.append(this.logger.format("UBISERVICE")).append("> LOADPROFILE SUCCESS.").append(Constants.LineSeparator.VALUE);
            } catch (Exception e) {
               sb.append(this.logger.format("UBISERVICE")).append("> LOADPROFILE EXCEPTION : " + e.getMessage()).append(Constants.LineSeparator.VALUE);
            }

            sb.append(this.logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE END]");
            this.logger.info(sb);
            sb.setLength(0);
         }

         // A period of zero or less disables refresh. Otherwise the task runs at once (delay 0)
         // and then every refreshPeriod milliseconds on a non-daemon Timer thread.
         if (this.serverConfig.refreshPeriod > 0L) {
            Timer timer = new Timer();
            timer.schedule(new ConfigRefreshTask(this.serverConfig, this.logger), 0L, this.serverConfig.refreshPeriod);
         }

         // Each queue gets its own pool size from the configuration but all share the same timeout
         // value.
         this.mainQueue = new RequestQueue(this.serverConfig.mainPoolSize, this.serverConfig.timeout);
         this.dataQueue = new RequestQueue(this.serverConfig.dataPoolSize, this.serverConfig.timeout);
         this.closeQueue = new RequestQueue(this.serverConfig.closePoolSize, this.serverConfig.timeout);
         // serverThread is assigned before the thread starts, so the guard in start already sees
         // it when run begins.
         this.serverThread = new Thread(this);
         this.serverThread.start();
      }

   }

   @Override
   public final void run() {
      // Without a prior start, serverSocket is null and run returns at once.
      if (this.serverSocket != null) {
         while(true) {
            try {
               // An exception for one connection is printed and the loop keeps accepting, so the
               // loop never exits.
               Socket socket = this.serverSocket.accept();
               Hashtable requestParams = this.readRequest(socket);
               // A null result means readRequest already rejected the request and sent the error,
               // so the socket is simply skipped here.
               if (requestParams == null) {
                  continue;
               }

               int reqType = -1;
               String strReqType = this.getParam(requestParams, "REQTYPE");
               if (!StrUtil.isEmpty(strReqType)) {
                  // This parse cannot fail for requests that reach it, because readRequest turns
                  // an unparseable REQTYPE into -1 and rejects it.
                  reqType = new Integer(strReqType);
               }

               // Dispatch the request to the queue that serves its type
               switch (reqType) {
                  case 0:
                     this.mainQueue.add(new UrfRequestHandler(socket, this.serverConfig, requestParams, this.logger));
                     break;
                  case 1:
                  case 91:
                  case 99:
                     this.closeQueue.add(new ReportResponder(socket, this.serverConfig, requestParams, this.logger));
                     break;
                  case 2:
                  case 3:
                  case 93:
                  case 94:
                     this.dataQueue.add(new ReportDataHandler(socket, this.serverConfig, requestParams, this.logger));
                     break;
                  case 50:
                     this.mainQueue.add(new EFormJobHandler(socket, this.serverConfig, requestParams, this.logger));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   private Hashtable readRequest(Socket socket) {
      Hashtable requestParams = null;
      String inputData = "";
      StringBuffer sb = new StringBuffer();
      String strError = "";
      ByteArrayOutputStream bos = null;

      try {
         bos = new ByteArrayOutputStream();
         // setSoTimeout takes an int of milliseconds, so a long timeout is capped at
         // Integer.MAX_VALUE. A read blocking longer than this throws and is reported as ER0601.
         socket.setSoTimeout((int) Math.min(Integer.MAX_VALUE, this.serverConfig.timeout));
         InputStream is = socket.getInputStream();
         byte[] buffer;
         int nReaded;

         // Read until the data ends with the message terminator, the stream closes or the configured timeout passes
         while ((nReaded = is.read(buffer = new byte[8192], 0, 8192)) != -1) {
            bos.write(buffer, 0, nReaded);
            // The whole accumulated buffer is decoded on every pass, so the terminator is still
            // found when it is split across two reads.
            inputData = new String(bos.toByteArray(), "UTF-8");
            if (inputData.lastIndexOf(Constants.MessageTerminator.VALUE) == inputData.length() - Constants.MessageTerminator.VALUE.length()) {
               break;
            }
         }

         // Only the text before the first terminator is parsed and anything after it is dropped.
         // If the stream closed without a terminator, requestParams stays null and the rejection
         // below goes out with strError still empty.
         if (bos.size() > 0) {
            int seqIdx = inputData.indexOf(Constants.MessageTerminator.VALUE);
            if (seqIdx > -1) {
               String strReqParam = inputData.substring(0, seqIdx);
               requestParams = this.parseRequestParams(strReqParam);
            }
         }
      } catch (Exception e) {
         // Any read or decode failure, a timeout included, ends up here and becomes ER0601.
         requestParams = null;
         strError = "ER0601#Error receiving request data";
         sb.append(this.logger.format("", "UBISERVICE")).append("[INPUT DATA] EXCEPTION : " + strError + " - " + e.getMessage()).append(Constants.LineSeparator.VALUE);
         sb.append(this.logger.format("", "UBISERVICE")).append("[INPUT DATA] DATA : " + inputData);
         this.logger.info(sb);
         sb.setLength(0);
      } finally {
         if (bos != null) {
            try {
               bos.close();
            } catch (Exception e) {
            }
         }

      }

      if (requestParams == null) {
         this.sendError(socket, strError);
         return null;
      } else {
         int reqType = -1;
         int reqSubType = -1;
         String strReqType = this.getParam(requestParams, "REQTYPE");
         String resId = this.getParamOrDefault(requestParams, "RESID", "");
         String logId = this.getParamOrDefault(requestParams, "LOGID", "");
         String jrfFile = this.getParamOrDefault(requestParams, "JRFFILE", "");
         String strReqSubType = this.getParam(requestParams, "REQSUBTYPE");
         String strReqImgType = this.getParam(requestParams, "REQIMAGETYPE");
         // The lookup runs before validation so the existence check below can use it; an empty
         // RESID is still reported as ER0602 first.
         ReportRequest reportRequest = this.serverConfig.getReportRequest(resId);
         if (!StrUtil.isEmpty(strReqType)) {
            try {
               // An unparseable REQTYPE leaves -1, so it is reported as "reqtype is none" rather
               // than as a format error.
               reqType = new Integer(strReqType);
            } catch (Exception e) {
            }
         }

         if (!StrUtil.isEmpty(strReqSubType)) {
            try {
               reqSubType = new Integer(strReqSubType);
            } catch (Exception e) {
            }
         }

         // Only these request codes are accepted; any other number is folded into -1 and rejected
         // with ER0605.
         switch (reqType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 50:
            case 91:
            case 93:
            case 94:
            case 99:
               break;
            default:
               reqType = -1;
         }

         // Checks run in a fixed order and only the first failure is sent. For example, a request
         // missing both RESID and JRFFILE gets only ER0602.
         if (StrUtil.isEmpty(resId)) {
            strError = "ER0602#Parameter(resid) is none";
            sb.append(this.logger.format(logId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + strError);
            this.logger.info(sb);
            sb.setLength(0);
            this.sendError(socket, strError);
            return null;
         } else if (reportRequest == null) {
            strError = "ER0604#Resid [" + resId + "] not exists";
            sb.append(this.logger.format(logId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + strError);
            this.logger.info(sb);
            sb.setLength(0);
            this.sendError(socket, strError);
            return null;
         } else if (StrUtil.isEmpty(jrfFile)) {
            strError = "ER0603#Parameter(jrffile) is none";
            sb.append(this.logger.format(logId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + strError);
            this.logger.info(sb);
            sb.setLength(0);
            this.sendError(socket, strError);
            return null;
         } else if (reqType == -1) {
            strError = "ER0605#Parameter(reqtype) is none";
            sb.append(this.logger.format(logId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + strError);
            this.logger.info(sb);
            sb.setLength(0);
            this.sendError(socket, strError);
            return null;
         } else if (reqSubType == 10 && StrUtil.isEmpty(strReqImgType)) {
            strError = "ER0606#Parameter(reqimagetype) is none";
            sb.append(this.logger.format(logId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + strError);
            this.logger.info(sb);
            sb.setLength(0);
            this.sendError(socket, strError);
            return null;
         } else {
            return requestParams;
         }
      }
   }

   // Parses "<start>key<end>value" pairs; the value runs up to the next start marker
   private Hashtable parseRequestParams(String strParams) {
      // Keys without values are never stored. A later duplicate key overwrites the earlier value,
      // and text before the first start marker is ignored.
      Hashtable params = new Hashtable();
      String strKey = "";
      String strValue = "";
      boolean getKey = false;
      int valuePos = 0;
      String strStartKey = "\u001b[\u001d";
      String strEndKey = "\u001b]\u001d";
      // The same length is used to skip past the end marker, which works only because both markers
      // are three characters long.
      int startSeqLen = strStartKey.length();
      int startPos;
      int endPos;

      // Trace with S and E for the markers on "SA E1SBE2" written without spaces as SAE1SBE2 (each
      // marker three chars, length 16): the first pass reads key A and sets valuePos 7; the second
      // finds S at 8, stores A="1" and reads key B with valuePos 15; no further start marker ends
      // the loop.
      for(int searchPos = 0; (startPos = strParams.indexOf(strStartKey, searchPos)) >= 0; searchPos = endPos + startSeqLen) {
         endPos = strParams.indexOf(strEndKey, startPos);
         // A key's value is only known when the next start marker is found, so it is stored on the
         // following pass; an empty value here is stored as "".
         if (getKey) {
            strValue = strParams.substring(valuePos, startPos);
            params.put(strKey, strValue);
         }

         // A start marker with no end marker stops parsing and clears strKey, so the trailing text
         // is not stored. The value before it was already stored above.
         if (endPos < 0) {
            strKey = "";
            break;
         }

         strKey = strParams.substring(startPos + startSeqLen, endPos);
         getKey = true;
         valuePos = endPos + startSeqLen;
      }

      // Stores the last key's value, "2" in the trace above. When that value is empty, valuePos
      // equals the length and the key is left out.
      if (valuePos > 0 && valuePos < strParams.length() && !strKey.equals("")) {
         strValue = strParams.substring(valuePos, strParams.length());
         params.put(strKey, strValue);
      }

      return params;
   }
}
