package com.quadebex.service;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.ReplaceUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

/******************************************************************************
 * 유비레포트 서비스 클래스
 ******************************************************************************/
public class UbiService implements Cloneable, Runnable {


  /***
   * 정적 초기화
   ***/
  static {
    System.setProperty("java.awt.headless","true");
    session = 0;
  }



  /***
   * 메인 함수
   *
   * @param args String[]
   ***/
  public static final void main(String[] args) {

    if(args == null || args.length == 0){
      System.out.println("------------------------------------------------------------------");
      System.out.println(" # Execution location information is required.");
      System.out.println(" Ex) java com.quadebex.service.UbiService /user/quadebex/service/");
      System.out.println("------------------------------------------------------------------");
      System.exit(-1);
    }else{
      UbiService jwservice = new UbiService(args[0]);
      try{
        jwservice.start();

      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }



  /**************************************************
   * 상 수
   **************************************************/
  private final int bufferSize               = 8192;          //버퍼 사이즈
  private final String pathSeparator         = "/";        //디렉토리 구분자
  private final String backslash             = "\\";        //역슬레쉬
  private final String lineSeparator         = System.getProperty("line.separator");
  private final String tab                   = "\t";
  private final long oneMinuteMillis         = 1000 * 60;
  private final long oneHourMillis           = 1000 * 60 * 60;
  private final long oneDayMillis            = 1000 * 60 * 60 * 24;
  private final long oneWeekMillis           = 1000 * 60 * 60 * 24 * 7;
  private final long oneMonthMillis          = 1000L * 60L * 60L * 24L * 30L;
  private final long oneYearMillis           = 1000L * 60L * 60L * 24L * 365L;
  private final int unknownType              = -1;
  private final int urfReqType               = 0;        //유알에프 생성
  private final int pdfType                  = 2;        //PDF 생성
  private final int imageType                = 3;        //이미지 파일 다운로드
  private final int exportImageType          = 10;        //이미지 파일 생성(export)
  private final int exportPdfType            = 11;        //PDF 파일 생성(export)
  private final int exportExcelType          = 12;        //Excel(xml) 파일 생성(export)
  private final int exportExcel2Type          = 13;       //Excel(xml) 직접 생성(export)
  private final int exportRtfType            = 14;        //RTF 파일 생성(export)
  private final int exportHwpType            = 15;        //HWP 파일 생성(export)
  private final int exportPptxType            = 16;        //PPTX 파일 생성(export)
  private final int exportHmlType              = 17;        //HML 파일 생성(export)
  private final int exportDocxType          = 18;        //docx 파일 생성(export)
  private final int exportXlsType          = 19;        //Excel(xls) 파일 생성(export)
  private final int pageType               = 91;
  private final int totalPageType          = 99;
  private final int exportJobType          = 93;        //결과 파일 생성 요청(export)
  private final int exportResultType       = 94;        //결과 파일 요청(export)
  private final int exportUrfType          = 1;         //AciveX용 URF 요청


  //정의 : Key
  private final String reqTypeKey    = "REQTYPE";
  private final String keyKey        = "KEY";
  private final String jrfFileKey    = "JRFFILE";
  private final String residKey      = "RESID";
  private final String argKey        = "ARG";
  private final String isMultiReportKey = "ISMULTIREPORT";
  private final String multiCountKey = "MULTICOUNT";
  private final String isMultiReportPagingKey = "ISMULTIREPORTPAGING";
  private final String exportSeqKey  = "EXPORTSEQ";
  private final String imageIdKey    = "IMAGEID";
  private final String serviceIdKey  = "SERVICEID";
  private final String urfTypeKey    = "URFTYPE";
  private final String reportTitleKey = "REPORTTITLE";
  private final String sheetNameKey  = "SHEETNAME";
  private final String sessionKey   = "SESSION";
  private final String isExportChartImageKey = "ISEXPORTCHARTIMAGE";
  private final String excelAdjustPageKey = "EXCELADJUSTPAGE";
  private final String excelExportLineItemKey = "EXCELEXPORTLINEITEM";
  private final String excelPrintPaperSizeKey = "EXCELPRINTPAPERSIZE";
  private final String excelPrintFitWidthKey = "EXCELPRINTFITWIDTH";
  private final String excelPrintFitHeightKey = "EXCELPRINTFITHEIGHT";
  private final String excelSheetPerReportKey = "EXCELSHEETPERREPORT";
  private final String excelSheetPerMasterPageKey = "EXCELSHEETPERMASTERPAGE";
  private final String excelSheetPerPageKey = "EXCELSHEETPERPAGE";
  private final String excelSkipMasterItemKey = "EXCELSKIPMASTERITEM";
  private final String excelSheetPerPageCountKey          = "EXCELSHEETPERPAGECOUNT";
  private final String excelOrgItemTypeKey                = "EXCELORGITEMTYPE";

  private final String excelExportUseUrfKey      = "EXCELEXPORTUSEURF";


  private final String hmlTableProtectKey     = "HMLTABLEPROTECT";
  private final String hmlTextWrapKey         = "HMLTEXTWRAP";

  private final String streamDataKey =     "STREAMDATA";
  private final String clientTypeKey =     "CLIENTTYPE";
  private final String runtimeDataKey =     "RUNTIMEDATA";
  private final String datasetInfosKey =     "DATASETINFOS";
  private final String pageNumKey    = "PAGENUM";
  private final String isStreamingKey   = "ISSTREAMING";
  private final String isVoiceyeKey  = "ISVOICEYE";
  private final String fontElementKey  = "FONTELEMENT";
  private final String isSvgKey  = "ISSVG";

  private final String reqSubTypeKey  = "REQSUBTYPE";
  private final String reqImageTypeKey  = "REQIMAGETYPE";
  private final String imageScaleKey   = "IMAGESCALE";
  private final String tiffTypeKey   = "TIFFTYPE";
  private final String tiffPerPageKey   = "TIFFPERPAGE";
  private final String exportFileNameKey   = "EXPORTFILENAME";
  private final String exportPageFromKey = "EXPORTPAGEFROM";
  private final String exportPageToKey = "EXPORTPAGETO";

  private final String exportAsOrgImageKey = "EXPORTASORGIMAGE";
  private final String exportDsKey   = "EXPORTDS";

  private final String masterFileNameKey   = "MASTERFILENAME";

  private final String isRedbcKey = "ISREDBC";

  private final String passwordKey = "PASSWORD";
  private final String drmDocNumberKey = "DRMDOCNUMBER";
  private final String drmDocNameKey = "DRMDOCNAME";
  private final String drmPageNamesKey = "DRMPAGENAMES";
  private final String clientAddrKey = "CLIENTADDR";
  private final String clientAgentKey = "CLIENTAGENT";
  private final String userHeaderKey = "USERHEADER";

  private final String isEncryptKey = "ISENCRYPT";
  private final String isEncrypt64Key = "ISENCRYPT64";
  private final String isEFormKey = "ISEFORM";
  private final String logIdKey = "LOGID";

  //정의 : 태그 이름
  private final String logInfoTag    = "LogInfo";
  private final String taskInfoTag    = "TaskInfo";
  private final String resourcesTag    = "Resources";
  private final String s3InfoTag    = "S3Info";
  private final String redbcTag    = "Redbc";

  //정의 : 파라미터 파일 이름
  private final String configFileName        = "ubiservice.xml";

  //정의 : 변수
  private Document document                    = null;
  private ServerSocket serverSocket            = null;
  private Socket clientSocket                  = null;
  private Thread serverThread                  = null;
  private long connectionTimeMillis            = 1000 * 60 * 30;
  private String baseDir                       = null;
  private long configLastModified              = 0;
  private int taskPeriod = 0;               //실행 주기
  private String taskPeriodType     = "DAY";   //실행 주기 타입
  private long scheduleMillis = 0;          //스케줄 주기

  private String gatewayProtocolType = "1";


  private boolean s3Enabled            = false;  // AWS S3
  private String s3BucketName          = "";
  private Class  s3ClientClass          = null;   // S3 Client Class
  private Object s3Client               = null;   // S3 Client


  private ServiceLogger logger               = null;
  public static long session;


  /**************************************************
   * Service 생성자
   **************************************************/
  public UbiService(String jbase) {

    baseDir = normalizePath(jbase);

    //정의 : 환경파일(ubiservice.xml) 로드
    loadConfig();

    //정의 : Element 태그 준비
    Element logInfo = null;

    //정의 : 로그 정보
    String logPath       = "";
    String backupStyle   = "file";
    String backupPattern = "10MB";
    int backupSize       = 10;

    //정의 : 서비스 설정 Document 생성
    Element documentElement = document.getRootElement();
    if(documentElement.hasChildren()){

      //정의 : 로그 Element
      logInfo = documentElement.getChild(logInfoTag);

      //정의 : 로그 정보가 있을 경우
      if(logInfo != null){

        String logPathTemp = StrUtil.nvl(logInfo.getAttributeValue("logPath"), "").trim();

        //정의 : 로그 경로
        if(logPathTemp != null && !logPathTemp.equals("null") && !logPathTemp.equals("")){
          logPath = logPathTemp.trim();
          if(!logPath.substring(logPath.length() -1).equals("/")){
            logPath += "/";
          }
        }else{
          logPath = jbase + "/" + "logs/";
        }

        //정의 : 로그 백업 방식
        backupStyle = logInfo.getAttributeValue("backupStyle");
        if(backupStyle == null || backupStyle.equals("null") || backupStyle.equals("")){
          backupStyle = "file";
        }

        //정의 : 로그 패턴
        backupPattern = logInfo.getAttributeValue("backupPattern");
        if(backupPattern == null || backupPattern.equals("null") || backupPattern.equals("")){
          backupPattern = "10MB";
        }

        //정의 : 로그 백업 파일 개수
        try{
          backupSize = Integer.parseInt(logInfo.getAttributeValue("backupSize"));
        }catch(Exception e){
        }

      }
    }

    //정의 : 로그 생성
    logger = new ServiceLogger(this);
    try{
      logger.init(logPath, backupStyle, backupPattern, backupSize);
    }catch(Exception e){
      e.printStackTrace();
    }

  }

  /** A service over UbiService4's config: its ReportDataHandler serves requests through this service's handlers. */
  UbiService(ServerConfig config, ServiceLogger log) {
    baseDir = config.baseDir;
    document = config.document;
    configLastModified = Long.MAX_VALUE;  // UbiService4's ConfigRefreshTask reloads this config, not loadConfig
    logger = log;
    connectionTimeMillis = config.timeout;
    s3Enabled = config.useS3;
    s3ClientClass = config.s3ClientClass;
    s3Client = config.s3Client;
    s3BucketName = config.s3BucketName;
  }

  /***
   * 서비스 시작
   *
   * @exception IOException
   ***/
  public final synchronized void start()
    throws IOException {
    StringBuffer messageBuffer = new StringBuffer();

    if (serverThread == null) {

      //정의 : Element 태그 준비
      Element taskInfo = null;
      Element s3Info = null;
      Element redbcInfo = null;

      //정의 : 서비스 설정 Document 생성
      Element documentElement = document.getRootElement();

      //정의 : 서비스 설정 중 포트 값 가져오기
      String port = documentElement.getAttributeValue("port").trim();

      //정의 : 서버 소켓 생성
      serverSocket = new ServerSocket(Integer.parseInt(port));

      //정의 : 서비스 설정 중 연결시간 가져오기
      try{
        connectionTimeMillis = Long.parseLong(documentElement.getAttributeValue("connectionTime").trim());
      }catch(Exception e){
      }

      //정의 : 쓰레드 시작
      serverThread = new Thread(this);
      serverThread.start();

      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("[UBISERVICE BOOT]")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);

      // 스케줄링 설정
      taskInfo = documentElement.getChild(taskInfoTag);
      if(taskInfo != null){
        try{
          taskPeriod = Integer.parseInt(taskInfo.getAttributeValue("taskPeriod"));
        }catch(Exception e){
        }
        try{
          taskPeriodType = StrUtil.nvl(taskInfo.getAttributeValue("taskPeriodType"), "DAY");
        }catch(Exception e){
        }finally{
          if(taskPeriodType.equals("MINUTE")){
            scheduleMillis = oneMinuteMillis * taskPeriod;
          }else if(taskPeriodType.equals("HOUR")){
            scheduleMillis = oneHourMillis * taskPeriod;
          }else if(taskPeriodType.equals("DAY")){
            scheduleMillis = oneDayMillis * taskPeriod;
          }else if(taskPeriodType.equals("WEEK")){
            scheduleMillis = oneWeekMillis * taskPeriod;
          }else if(taskPeriodType.equals("MONTH")){
            scheduleMillis = oneMonthMillis * taskPeriod;
          }else if(taskPeriodType.equals("YEAR")){
            scheduleMillis = oneYearMillis * taskPeriod;
          }else{
            taskPeriodType = "DAY";
            scheduleMillis = oneDayMillis * taskPeriod;
          }
        }
      }

      //정의 : 스케줄링 실행
      if(scheduleMillis > 0){
        Timer schedule = new Timer();
        schedule.schedule(new ScheduledReportTask(this, documentElement, taskPeriod, taskPeriodType, logger), 0, scheduleMillis);
      }

      //시스템 환경 정보
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("[SYSTEM ENVIRONMENT INFO]")
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("> " + "java.home=" + System.getProperty("java.home"))
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("> " + "java.version=" + System.getProperty("java.version"))
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("> " + "java.vm.version=" + System.getProperty("java.vm.version"))
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("> " + "java.runtime.version=" + System.getProperty("java.runtime.version"))
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("> " + "sun.java2d.fontpath=" + System.getProperty("sun.java2d.fontpath"))
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);


      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("[SYSTEM FONT INFO]")
        .append(lineSeparator)
        ;
      String[] fontInfo = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      Arrays.sort(fontInfo);
      for (int i = 0; i < fontInfo.length; i++)
      {
          messageBuffer
            .append(logger.format("UBISERVICE"))
            .append("> " + fontInfo[i])
            ;
          if(i < fontInfo.length- 1){
            messageBuffer
              .append(lineSeparator)
              ;
          }
      }
      logger.info(messageBuffer);
      messageBuffer.setLength(0);



      // AWS S3 설정 ( 환경설정 - s3 연동 여부, AwsAccessKeyId, AwsSecretKey, Bucket 이름 )
      s3Info = documentElement.getChild(s3InfoTag);
      if(s3Info != null){
        String useS3 = s3Info.getAttributeValue("useS3").trim();
        if(useS3 != null && !useS3.equals("null") && !useS3.equals("")){
          s3Enabled = new Boolean(useS3).booleanValue();
        }else{
          s3Enabled = false;
        }

        if(s3Enabled) {
          try{
            s3BucketName = s3Info.getAttributeValue("bucketName").trim();
          }catch(Exception e){
            s3BucketName = "";
          }

          String accessKey = "";
          String secretKey = "";
          try{
            accessKey = StrUtil.nvl(s3Info.getAttributeValue("accessKey").trim(),"").trim();
          }catch(Exception e){
          }
          try{
            secretKey = StrUtil.nvl(s3Info.getAttributeValue("secretKey").trim(),"").trim();
          }catch(Exception e){
          }
          if(accessKey != null && !accessKey.equals("") && secretKey != null && !secretKey.equals("")) {
            messageBuffer
              .append(logger.format("UBISERVICE"))
              .append("[AWS S3 CONNECT START]")
              .append(lineSeparator)
              ;
            //정의 : 키는 앞부분만 기록
            messageBuffer
              .append(logger.format("UBISERVICE"))
              .append("> " + "ACCESSKEY [" + accessKey.substring(0, Math.min(4, accessKey.length())) + "****" + "]")
              .append(lineSeparator)
              ;
            //Class S3Client 생성
            try {
              s3ClientClass = Class.forName("com.quadebex.common.aws.S3ClientUtil");
              Object temp = null;
              Class[] type = {String.class, String.class};
              Object[] param1 = {accessKey, secretKey};
              temp = s3ClientClass.getConstructor(type).newInstance(param1);
              if (temp != null) {
                s3Client = temp;
                messageBuffer
                  .append(logger.format("UBISERVICE"))
                  .append("> " + "CONNECTION SUCCESS.")
                  .append(lineSeparator)
                  ;
                Method method = s3ClientClass.getMethod("doesBucketExist", new Class[]{String.class});
                if (method != null) {
                  Object obj = method.invoke(s3Client, new Object[]{s3BucketName});
                  if(obj != null) {
                    boolean exist = new Boolean(obj.toString()).booleanValue();
                    if(!exist) {
                      messageBuffer
                        .append(logger.format("UBISERVICE"))
                        .append("> " + "BUCKET [" + s3BucketName + "] IS NOT EXISTS.")
                        .append(lineSeparator)
                        ;
                      s3Enabled = false;
                    }
                  }
                }
              } else {
                // 실패
                s3Enabled = false;
                messageBuffer
                  .append(logger.format("UBISERVICE"))
                  .append("> " + "CONNECTION FAIL.")
                  .append(lineSeparator)
                  ;
              }
            }catch(Exception e) {
              s3Enabled = false;
              messageBuffer
                .append(logger.format("UBISERVICE"))
                .append("> " + "CONNECTION EXCEPTION : " + e.getMessage())
                .append(lineSeparator)
                ;
            }
          }
          messageBuffer
            .append(logger.format("UBISERVICE"))
            .append("[AWS S3 CONNECT END]")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }

      // Redbc 초기화
      redbcInfo = documentElement.getChild(redbcTag);
      if(redbcInfo != null){
        String configXml = "";
        try{
          configXml = redbcInfo.getAttributeValue("configXml");
          if(configXml != null && !"".equals(configXml)) {
            messageBuffer
              .append(logger.format("UBISERVICE"))
              .append("[BCQRE LOADPROFILE START]")
              .append(lineSeparator)
            ;

            configXml = configXml.trim();
            Class BcqreClass = Class.forName("com.bcqre.lib.EzIssuerJava");
            Object BcqreClient = BcqreClass.newInstance();
            Method method = BcqreClass.getMethod("LoadProfile1", new Class[]{String.class});
            method.invoke(BcqreClient, new Object[]{configXml});

            messageBuffer
              .append(logger.format("UBISERVICE"))
              .append("> " + "LOADPROFILE SUCCESS.")
              .append(lineSeparator)
              ;

          } else {
            messageBuffer
              .append(logger.format("UBISERVICE"))
              .append("> " + "CONFIG IS NULL.")
              .append(lineSeparator)
              ;
          }
        }catch(Exception e) {
            messageBuffer
              .append(logger.format("UBISERVICE"))
              .append("> " + "LOADPROFILE EXCEPTION : " + e.getMessage())
              .append(lineSeparator)
              ;
        }
        messageBuffer
          .append(logger.format("UBISERVICE"))
          .append("[BCQRE LOADPROFILE END]")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);

      }

    }
  }



  /***
   * 쓰레드 메인함수
   *
   ***/
  @Override
  public final void run() {
    if (serverSocket != null) {
      while (true) {
        try {
          Socket socket = serverSocket.accept();
          UbiService service = (UbiService)clone();
          service.serverSocket = null;
          service.clientSocket = socket;
          service.serverThread = new Thread(service);
          service.serverThread.start();
        } catch (Exception e) {
        }
      }
    } else {
      handleRequest(clientSocket);
    }
  }



  /***
   *
   * 요청 처리 함수
   *
   ***/
  public final void handleRequest(Socket socket) {

    try{
      if(socket != null) {
        StringBuffer requestBuffer = readRequest(socket);
        if(requestBuffer != null && requestBuffer.length() > 0) {
          processRequest(socket, requestBuffer);
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if(socket != null) socket.close();
      }catch(Exception e){
      }
      Runtime.getRuntime().gc();
    }
  }



  /***
   *
   * 환경 파라미터 파일 로드
   *
   ***/
  private void loadConfig(){

    File confFile = new File(baseDir + pathSeparator + configFileName);

    if( confFile.exists() && configLastModified < confFile.lastModified() ) {
      try{
        document = parseDocument(baseDir + pathSeparator + configFileName);
        configLastModified = confFile.lastModified();
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }



  /***
   *
   * 환경 파라미터 파일 파서
   *
   * @param xmlFile String(환경 파라메터 파일 위치)
   *
   * @return Document
   ***/
  private Document parseDocument(String xmlFile) {

    Document document = null;

    try {
      SAXBuilder builder = new SAXBuilder();
      document = builder.build(new File(xmlFile));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return  document;
  }



  /***
   * 리소스 아이디에 해당하는 리소스 설정 Element 찾기
   *
   * @param resId String
   *
   * @return Element (없으면 null)
   ***/
  private Element findResource(String resId) {
    List resources = document.getRootElement().getChild(resourcesTag).getChildren();
    for (int i = 0; i < resources.size(); i++) {
      Element resource = (Element) resources.get(i);
      if (resId.equals(resource.getAttributeValue("id").trim())) {
        return resource;
      }
    }
    return null;
  }



  /***
   * 소켓 요청으로 부터 전문 읽어들임
   *
   * @param reqSocket java.net.Socket
   *
   * @return StringBuffer
   ***/
  private StringBuffer readRequest(Socket reqSocket) {

    StringBuffer messageBuffer = new StringBuffer();

    int count = 0;
    char[] buff = null;
    StringBuffer msgbuf = new StringBuffer();

    //정의 : 소켓 요청으로 부터 전문 읽어들임
    try {
      //정의 : InputStreamReader와 Buffer화를 위한 BufferReader 생성
      BufferedReader bread = new BufferedReader(new InputStreamReader(reqSocket.getInputStream(), "UTF-8"));

      //정의 : 전문을 읽어들임
      while((count = bread.read(buff = new char[bufferSize], 0, bufferSize)) != -1) {

        //정의 : 읽어들인 문자열을 버퍼링
        msgbuf.append(buff, 0, count);

        //정의 : 전문 끝 표시로 끝나면 읽기 종료
        if(msgbuf.toString().endsWith(Constants.MessageTerminator.END)) {
          break;
        }
      }
    }catch(Exception readException) {
      String errorMessage =  "ER0601#Error receiving request data";
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("[INPUT DATA] EXCEPTION : " + errorMessage + " - " + readException.getMessage())
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format("UBISERVICE"))
        .append("[INPUT DATA] DATA : " + msgbuf.toString())
        ;

      logger.info(messageBuffer);
      messageBuffer.setLength(0);
      msgbuf.setLength(0);
      sendError(reqSocket, errorMessage);
    }
    return msgbuf;
  }



  /***
   * 요청 처리
   *
   * @param reqSocket java.net.Socket
   * @param reqTypeStream StringBuffer
   *
   ***/
  void processRequest(Socket reqSocket, StringBuffer reqTypeStream) {

    //정의 : 환경 파라메터 로드
    loadConfig();

    //정의 : 로그 Element 변수
    StringBuffer dataBuffer = new StringBuffer();
    StringBuffer messageBuffer = new StringBuffer();

    //정의 : 변수 정의
    String line=  "";
    String reqTypeString = "";
    int reqType = unknownType;
    int reqSubTypeType = -1;

    //정의 : 메시지 파싱 준비
    try {

      //정의 : 요청 전문 가져오기
      String reqTypeStreamString = reqTypeStream.toString();

      //정의 : 요청 전문 중의 파라미터 부분 추출
      Hashtable reqTypeStreamHashtable = parseParams(reqTypeStreamString.substring(0, reqTypeStreamString.indexOf(Constants.MessageTerminator.END)));

      reqTypeString = getParam(reqTypeStreamHashtable, reqTypeKey);
      if (!StrUtil.isEmpty(reqTypeString)) {
        try {
          reqType = new Integer(reqTypeString).intValue();
        } catch (Exception e) {
        }
      }

      String resId = getParam(reqTypeStreamHashtable, residKey);
      String key = getParam(reqTypeStreamHashtable, keyKey);
      String jrfFile = getParam(reqTypeStreamHashtable, jrfFileKey);
      String arg = getParam(reqTypeStreamHashtable, argKey);
      String imageId = getParam(reqTypeStreamHashtable, imageIdKey);
      String serviceId = getParam(reqTypeStreamHashtable, serviceIdKey);
      String urfType = getParamOrDefault(reqTypeStreamHashtable, urfTypeKey, "normal");
      String reportTitle = getParam(reqTypeStreamHashtable, reportTitleKey);
      String sheetName = getParam(reqTypeStreamHashtable, sheetNameKey);
      String isMultiReport = getParamOrDefault(reqTypeStreamHashtable, isMultiReportKey, "false");
      String isMultiReportPaging = getParamOrDefault(reqTypeStreamHashtable, isMultiReportPagingKey, "true");
      String multiCount = getParamOrDefault(reqTypeStreamHashtable, multiCountKey, "1");

      String exportSeq = getParam(reqTypeStreamHashtable, exportSeqKey);

      String clientAgent = getParam(reqTypeStreamHashtable, clientAgentKey);

      String logId = getParamOrDefault(reqTypeStreamHashtable, logIdKey, "");

      String session = getParam(reqTypeStreamHashtable, sessionKey);

      String userHeader = getParam(reqTypeStreamHashtable, userHeaderKey);

      String streamData = getParam(reqTypeStreamHashtable, streamDataKey);

      String isEncrypt = getParam(reqTypeStreamHashtable, isEncryptKey);
      boolean isEncryptBoolean = false;
      if (!isEncrypt.equals("")) {
        isEncryptBoolean = new Boolean(isEncrypt).booleanValue();
      }
      String isEncrypt64 = getParam(reqTypeStreamHashtable, isEncrypt64Key);
      boolean isEncrypt64Boolean = false;
      if (!isEncrypt64.equals("")) {
        isEncrypt64Boolean = new Boolean(isEncrypt64).booleanValue();
      }

      if(isEncrypt64Boolean){
        isEncryptBoolean = false;
      }

      if(isEncrypt64Boolean){
        arg = StrUtil.decrypt64(arg);
        streamData = StrUtil.decrypt64(streamData);
      }else if(isEncryptBoolean){
        arg = StrUtil.decrypt(arg);
        streamData = StrUtil.decrypt(streamData);
      }

      boolean isMultiReportBoolean = false;
      int multiCountInteger = 1;
      if (!isMultiReport.equals("")) isMultiReportBoolean = new Boolean(isMultiReport).booleanValue();
      if (!multiCount.equals(""))    multiCountInteger = new Integer(multiCount).intValue();
      boolean isMultiReportPagingBoolean = true;
      if (!isMultiReportPaging.equals("")) isMultiReportPagingBoolean = new Boolean(isMultiReportPaging).booleanValue();
      boolean isExportChartImageBoolean = true;
      String isExportChartImage = getParamOrDefault(reqTypeStreamHashtable, isExportChartImageKey, "true");
      if (!isExportChartImage.equals("")) isExportChartImageBoolean = new Boolean(isExportChartImage).booleanValue();

      boolean adjustpageBoolean = false;
      String adjustpage = getParamOrDefault(reqTypeStreamHashtable, excelAdjustPageKey, "false");
      if (!adjustpage.equals("")) adjustpageBoolean = new Boolean(adjustpage).booleanValue();

      boolean excelExportLineItemBoolean = false;
      String excelExportLineItem = getParamOrDefault(reqTypeStreamHashtable, excelExportLineItemKey, "false");
      if (!excelExportLineItem.equals("")) excelExportLineItemBoolean = new Boolean(excelExportLineItem).booleanValue();

      String excelPrintPaperSize = getParamOrDefault(reqTypeStreamHashtable, excelPrintPaperSizeKey, "");

      int excelPrintFitWidth = 0;
      String excelPrintFitWidthString = getParamOrDefault(reqTypeStreamHashtable, excelPrintFitWidthKey, "0");
      if (!excelPrintFitWidthString.equals("")) excelPrintFitWidth = Integer.parseInt(excelPrintFitWidthString);

      int excelPrintFitHeight = 0;
      String excelPrintFitHeightString = getParamOrDefault(reqTypeStreamHashtable, excelPrintFitHeightKey, "0");
      if (!excelPrintFitHeightString.equals("")) excelPrintFitHeight = Integer.parseInt(excelPrintFitHeightString);

      boolean excelSheetPerReportBoolean = false;
      String excelSheetPerReport = getParamOrDefault(reqTypeStreamHashtable, excelSheetPerReportKey, "false");
      if (!excelSheetPerReport.equals("")) excelSheetPerReportBoolean = new Boolean(excelSheetPerReport).booleanValue();

      boolean excelSheetPerMasterPageBoolean = false;
      String excelSheetPerMasterPage = getParamOrDefault(reqTypeStreamHashtable, excelSheetPerMasterPageKey, "false");
      if (!excelSheetPerMasterPage.equals("")) excelSheetPerMasterPageBoolean = new Boolean(excelSheetPerMasterPage).booleanValue();

      boolean excelSheetPerPageBoolean = false;
      String excelSheetPerPage = getParamOrDefault(reqTypeStreamHashtable, excelSheetPerPageKey, "false");
      if (!excelSheetPerPage.equals("")) excelSheetPerPageBoolean = new Boolean(excelSheetPerPage).booleanValue();

      boolean excelSkipMasterItemBoolean = false;
      String excelSkipMasterItem = getParamOrDefault(reqTypeStreamHashtable, excelSkipMasterItemKey, "false");
      if (!excelSkipMasterItem.equals("")) excelSkipMasterItemBoolean = new Boolean(excelSkipMasterItem).booleanValue();

      int excelSheetPerPageCount = 100;
      String excelSheetPerPageCountString = getParamOrDefault(reqTypeStreamHashtable, excelSheetPerPageCountKey, "100");
      if (!excelSheetPerPageCountString.equals("")) {
        excelSheetPerPageCount = Integer.parseInt(excelSheetPerPageCountString);
        if(excelSheetPerPageCount <= 0) excelSheetPerPageCount = 100;
      }

      boolean excelOrgItemTypeBoolean = false;
      String excelOrgItemType = getParamOrDefault(reqTypeStreamHashtable, excelOrgItemTypeKey, "false");
      if (!excelOrgItemType.equals("")) excelOrgItemTypeBoolean = new Boolean(excelOrgItemType).booleanValue();

      boolean excelExportUseUrfBoolean = true;

      String excelExportUseUrf = getParamOrDefault(reqTypeStreamHashtable, excelExportUseUrfKey, "true");
      if(!excelExportUseUrf.equals("")) excelExportUseUrfBoolean = new Boolean(excelExportUseUrf).booleanValue();

      boolean hmlTableProtectBoolean = false;
      String hmlTableProtect = getParamOrDefault(reqTypeStreamHashtable, hmlTableProtectKey, "false");
      if (!hmlTableProtect.equals("")) hmlTableProtectBoolean = new Boolean(hmlTableProtect).booleanValue();

      String hmlTextWrapString = getParamOrDefault(reqTypeStreamHashtable, hmlTextWrapKey, "InFrontOfText");

      boolean isVoiceyeBoolean = false;
      String isVoiceye = getParamOrDefault(reqTypeStreamHashtable, isVoiceyeKey, "false");
      if (!isVoiceye.equals("")) isVoiceyeBoolean = new Boolean(isVoiceye).booleanValue();

      String fontElement = getParam(reqTypeStreamHashtable, fontElementKey);
      String clientType = getParam(reqTypeStreamHashtable, clientTypeKey);
      String runtimeData = getParam(reqTypeStreamHashtable, runtimeDataKey);

      if(!StrUtil.isEmpty(runtimeData) && runtimeData.indexOf("\u001f\u0003") != -1){
        runtimeData = runtimeData .replaceAll("\u001f\u0003","\u001f");
      }

      if ("nexacro".equalsIgnoreCase(clientType) && !StrUtil.isEmpty(streamData) && streamData.indexOf("\u001f\u0003") != -1) {
          streamData = streamData.replaceAll("\u001f\u0003","\u001f");
      }

      String datasetInfos = getParam(reqTypeStreamHashtable, datasetInfosKey);

      int pageNum = getIntParam(reqTypeStreamHashtable, pageNumKey, "-1");
      boolean isStreamingBoolean = true;
      String isStreaming = getParamOrDefault(reqTypeStreamHashtable, isStreamingKey, "true");
      if(!isStreaming.equals("")) isStreamingBoolean = new Boolean(isStreaming).booleanValue();

      boolean isSvgBoolean = false;
      String isSvg = getParamOrDefault(reqTypeStreamHashtable, isSvgKey, "false");
      if(!StrUtil.isEmpty(isSvg)){
        try{
          isSvgBoolean = new Boolean(isSvg).booleanValue();
        }catch(Exception e){
        }
      }

      String reqSubType = getParam(reqTypeStreamHashtable, reqSubTypeKey);
      String reqImageType = getParam(reqTypeStreamHashtable, reqImageTypeKey);
      String imageScale = getParam(reqTypeStreamHashtable, imageScaleKey);
      String exportFileName = getParam(reqTypeStreamHashtable, exportFileNameKey);

      int exportPageFrom = getIntParam(reqTypeStreamHashtable, exportPageFromKey, "0");
      int exportPageTo = getIntParam(reqTypeStreamHashtable, exportPageToKey, "0");

      boolean exportAsOrgImageBoolean = true;
      String exportAsOrgImage = getParamOrDefault(reqTypeStreamHashtable, exportAsOrgImageKey, "true");
      if (!"".equals(exportAsOrgImage)) exportAsOrgImageBoolean = new Boolean(exportAsOrgImage).booleanValue();

      int exportDs = getIntParam(reqTypeStreamHashtable, exportDsKey, "1");

      boolean tiffPerPageBoolean = false;
      String tiffPerPage = getParamOrDefault(reqTypeStreamHashtable, tiffPerPageKey, "false");
      if(!"".equals(tiffPerPage)) tiffPerPageBoolean = new Boolean(tiffPerPage).booleanValue();

      String tiffType = getParam(reqTypeStreamHashtable, tiffTypeKey);

      String masterFileName = getParam(reqTypeStreamHashtable, masterFileNameKey);

      boolean isRedbcBoolean = false;
      String isRedbc = getParamOrDefault(reqTypeStreamHashtable, isRedbcKey, "false");
      if(!"".equals(isRedbc)) isRedbcBoolean = new Boolean(isRedbc).booleanValue();

      boolean isEFormBoolean = false;
      String isEForm = getParamOrDefault(reqTypeStreamHashtable, isEFormKey, "false");
      if(!"".equals(isEForm)) isEFormBoolean = new Boolean(isEForm).booleanValue();

      String password = getParam(reqTypeStreamHashtable, passwordKey);

      String drmDocNumber = getParam(reqTypeStreamHashtable, drmDocNumberKey);
      String drmDocName = getParam(reqTypeStreamHashtable, drmDocNameKey);
      String drmPageNames = getParam(reqTypeStreamHashtable, drmPageNamesKey);

      //정의 : 입력 값 오류 확인
        if(resId == null || resId.equals("")){
          String errorMessage =  "ER0602#Parameter(resid) is none";
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[INIT JOB] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
          sendError(reqSocket, errorMessage);
          return;
        }

        if(jrfFile.equals("")){
          String errorMessage =  "ER0603#Parameter(jrffile) is none";
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[INIT JOB] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
          sendError(reqSocket, errorMessage);
          return;
        }

        if(!sheetName.equals("") && reqType == exportExcelType){

        }else if(reqType == exportExcel2Type){

        }

        //정의 : 리소스 설정 정보 가져오기
        Element resourceconfig = null;
        resourceconfig = findResource(resId);
        if(resourceconfig == null){
          String errorCode = "ER0604";
          String errorMessage =  errorCode + "#Resid [" + resId + "] not exists";
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[INIT JOB] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
          sendError(reqSocket, errorMessage);
          return;
        }

        String exeType = null;

        if(reqType == urfReqType){
          exeType = "URF";
        }else if(reqType == pdfType){
          exeType = "PDF";
        }else if(reqType == imageType){
          exeType = "IMAGE";
        }else if(reqType == exportImageType){
          exeType = "EXPORT_IMAGE";
        }else if(reqType == exportPdfType){
          exeType = "EXPORT_PDF";
        }else if(reqType == exportExcelType){
          exeType = "EXPORT_EXCEL";
        }else if(reqType == exportExcel2Type){
          exeType = "EXPORT_EXCEL2";
        }else if(reqType == exportRtfType){
          exeType = "EXPORT_RTF";
        }else if(reqType == exportHwpType){
          exeType = "EXPORT_HWP";
        }else if(reqType == exportHmlType){
          exeType = "EXPORT_HML";
        }else if(reqType == exportPptxType){
          exeType = "EXPORT_PPTX";
        }else if(reqType == exportDocxType){
          exeType = "EXPORT_DOCX";
        }else if(reqType == exportUrfType){
          exeType = "EXPORT_URF";
        }else if(reqType == pageType){
          exeType = "PAGE";
        }else if(reqType == exportJobType){
          exeType = "EXPORT_JOB";
        }else if(reqType == exportResultType){
          exeType = "EXPORT_RESULT";
        }else if(reqType == totalPageType){
          exeType = "TOTALPAGE";
        }else{
          reqType = unknownType;
          exeType = "UNKNOWN";
        }

        if(reqType == unknownType){
          String errorMessage  = "ER0605#Parameter(reqtype) is none";
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[INIT JOB] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
          sendError(reqSocket, errorMessage);
          return;
        }

        //정의 : 입력 값 오류 확인
        if(reqType == exportJobType) {
          if(!StrUtil.isEmpty(reqSubType)) {
            try{
              reqSubTypeType = new Integer(reqSubType).intValue();
            }catch(Exception e) {}
          }
          if(reqSubTypeType == exportImageType) {
            if(StrUtil.isEmpty(reqImageType)) {
              String errorMessage = "ER0606#Parameter(reqimagetype) is none";
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[INIT JOB] > ERROR : " + errorMessage)
                ;
              logger.info(messageBuffer);
              messageBuffer.setLength(0);
              sendError(reqSocket, errorMessage);
              return;
            }
          }
        }


        //정의 : 기본 변수 설정
        String jrfDir = null;
        String masterFileDir = "";
        String resultDir = null;
        int limitedPage = 0;

        boolean useLog = false;
        boolean useDebug = false;
        boolean useDetail = false;

        try{
          useLog = resourceconfig.getAttributeValue("useLog").equalsIgnoreCase("true");
        }catch(Exception e){}
        try{
          useDebug = resourceconfig.getAttributeValue("useDebug").equalsIgnoreCase("true");
        }catch(Exception e){}
        try{
          useDetail = resourceconfig.getAttributeValue("useDetail").equalsIgnoreCase("true");
        }catch(Exception e){}

        try{
          jrfDir = normalizePath(resourceconfig.getAttributeValue("jrfDir").trim());
        }catch(Exception e){
          jrfDir = normalizePath(baseDir + pathSeparator + "jrf");
        }

        try{
          masterFileDir = normalizePath(resourceconfig.getAttributeValue("masterFileDir").trim());
        }catch(Exception e){
          masterFileDir = normalizePath(baseDir + pathSeparator + "jrf");
        }

        try{
          resultDir = normalizePath(resourceconfig.getAttributeValue("resultDir").trim());
        }catch(Exception e){
          resultDir = normalizePath(baseDir + pathSeparator + "results");
        }
        try{
          limitedPage = Integer.parseInt(resourceconfig.getAttributeValue("limitedPage"));
        }catch(Exception e){
          limitedPage = 0;
        }

        if(useLog){
          messageBuffer
            .append("********************************************************************************")
            .append(lineSeparator)
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][REQUEST INFO] > TYPE : " + exeType)
          ;


          if(reqType == urfReqType){
            messageBuffer
              .append(lineSeparator)
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][REQUEST INFO] > JRF : " + jrfFile)
              .append(lineSeparator)
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][REQUEST INFO] > ARG : " + arg)
              .append(lineSeparator)
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][REQUEST INFO] > KEY : " + key)
              .append(lineSeparator)
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][REQUEST INFO] > RESID : " + resId)
              .append(lineSeparator)
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][REQUEST INFO] > EXPORTSEQ : " + exportSeq)
            ;

            if(useDebug){
              messageBuffer
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > MULTIREPORT : " + isMultiReportBoolean)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > MULTICOUNT : " + multiCountInteger)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > ISSTREAMING : " + isStreamingBoolean)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > MASTERFILE : " + masterFileName)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > TITLE : " + reportTitle)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > SHEET : " + sheetName)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > CLIENTTYPE : " + clientType)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > URFFILETYPE : " + urfType)
                .append(lineSeparator)
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > PROTOCOLTYPE : " + gatewayProtocolType)
                ;
            }
          }

          if(useDebug && (reqType == pdfType
              || reqType == exportPdfType
              || (reqType == exportJobType && reqSubTypeType == exportPdfType)
             )
          ) {
            messageBuffer
              .append(lineSeparator)
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][REQUEST INFO] > ISVOICEYE : " + isVoiceyeBoolean);
          }

          if(useDebug && reqType == urfReqType){
            //정의 : 세션 정보 출력
            if(session != null && session.length() > 0){

              messageBuffer
                .append(lineSeparator);
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][REQUEST INFO] > SESSION DATA")
                .append(lineSeparator)
                .append("[" + session + "]")
                ;
            }
            if(useDetail){
              if(!StrUtil.isEmpty(streamData)) {
                messageBuffer
                  .append(lineSeparator)
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][REQUEST INFO] > STREAM DATA")
                  .append(lineSeparator)
                  .append("[" + streamData + "]")
                  ;
              }
              if(!StrUtil.isEmpty(runtimeData)) {
                messageBuffer
                  .append(lineSeparator)
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][REQUEST INFO] > RUNTIME DATA")
                  .append(lineSeparator)
                  .append("[" + runtimeData + "]")
                  ;
              }
              if(!StrUtil.isEmpty(datasetInfos)) {
                messageBuffer
                  .append(lineSeparator)
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][REQUEST INFO] > DATASET INFO")
                  .append(lineSeparator)
                  .append("[" + datasetInfos + "]")
                  ;
              }
            }
          }
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }

        if(reqType == urfReqType) {
          sendUrf(reqSocket
            ,resId,resourceconfig
            ,serviceId,urfType
            ,key,resultDir,jrfDir,jrfFile,masterFileDir,masterFileName,arg
            ,isMultiReportBoolean,multiCountInteger,isExportChartImageBoolean,adjustpageBoolean
            ,isStreamingBoolean,exportSeq,session,userHeader,streamData,useLog,clientType,runtimeData,datasetInfos,isVoiceyeBoolean,isSvgBoolean,fontElement
            ,isRedbcBoolean, isEFormBoolean, excelSheetPerMasterPageBoolean, excelOrgItemTypeBoolean,limitedPage,isMultiReportPagingBoolean
            ,dataBuffer,logId,useDebug,useDetail
          );
        }else if(reqType == exportUrfType){
          sendActiveXUrf(reqSocket,resId,resourceconfig,key,urfType,resultDir,jrfDir,jrfFile,isStreamingBoolean,exportSeq,useLog,dataBuffer,logId,useDebug,useDetail);
        }else if(reqType == pdfType){
          sendPdf(reqSocket,resId,resourceconfig,key,urfType,resultDir,jrfDir,jrfFile,arg,isStreamingBoolean,exportSeq,session,useLog,isVoiceyeBoolean,dataBuffer);
        }else if(reqType == imageType){
          sendImage(reqSocket,resId,key,resultDir,jrfDir,jrfFile,imageId,arg,isStreamingBoolean,exportSeq,session,useLog,dataBuffer);
        }else if(reqType == pageType) {
          sendPage(reqSocket,resId,key,urfType,resultDir,jrfFile,exportSeq,pageNum,isSvgBoolean,useLog,dataBuffer,logId,useDebug,useDetail);
        }else if(reqType == exportJobType || (reqType >= exportImageType && reqType <= exportDocxType)) {

          // REQTYPE 10-18 ask for the file itself: the export of that subtype, answered as a download
          final ByteArrayOutputStream exportReply = new ByteArrayOutputStream();
          Socket exportSocket = reqType == exportJobType ? reqSocket : new Socket() { public OutputStream getOutputStream() { return exportReply; } };
          reqType = reqType == exportJobType ? reqSubTypeType : reqType;
          int zoomValue = 100;
          if(reqType == exportImageType && !StrUtil.isEmpty(imageScale)){
            try{
              zoomValue = new Integer(imageScale).intValue();
            }catch(Exception e) {}
          }

          exportDocument(exportSocket, resId, resourceconfig, key, urfType, resultDir, jrfDir, jrfFile, arg, isStreamingBoolean, exportSeq, reportTitle, sheetName, session, streamData, useLog, clientType, runtimeData, datasetInfos, dataBuffer,
              reqType, reqImageType, zoomValue, isExportChartImageBoolean, adjustpageBoolean, excelExportLineItemBoolean, isVoiceyeBoolean, isRedbcBoolean, password, drmDocNumber, drmDocName, drmPageNames, excelPrintPaperSize, excelPrintFitWidth, excelPrintFitHeight,
              excelSheetPerReportBoolean, excelSheetPerMasterPageBoolean, excelSheetPerPageBoolean, excelSkipMasterItemBoolean, excelSheetPerPageCount, hmlTableProtectBoolean, hmlTextWrapString,
              tiffType, tiffPerPageBoolean, exportPageFrom, exportPageTo, exportAsOrgImageBoolean, excelOrgItemTypeBoolean, exportDs, excelExportUseUrfBoolean, clientAgent, logId, useDebug,useDetail);
          String exportAnswer = exportReply.toString("UTF-8");
          if(exportSocket != reqSocket && exportAnswer.indexOf("^filename#") >= 0) {
            sendDownload(reqSocket, resId, key, resultDir, jrfDir, jrfFile, exportAnswer.substring(exportAnswer.indexOf("^filename#") + 10), exportSeq, useLog, dataBuffer,logId,useDebug,useDetail);
          } else if(exportSocket != reqSocket) {
            sendError(reqSocket, exportAnswer.trim());
          }

        }else if(reqType == exportResultType) {
          sendDownload(reqSocket, resId, key, resultDir, jrfDir, jrfFile, exportFileName, exportSeq, useLog, dataBuffer,logId,useDebug,useDetail);
        }else if(reqType == totalPageType) {
          sendTotalPage(reqSocket,resId,key,urfType,resultDir,jrfFile,exportSeq,pageNum,limitedPage,clientAgent,useLog,dataBuffer,logId,useDebug,useDetail);
        }

      }catch(Exception e){

        //정의 : 에러 메시지 전달
        String errorCode     = "ER0609";
        String errorMessage  = errorCode + "#An unknown error occurred while processing request" + "[" + reqType + "]";
        messageBuffer
          .append(logger.format("UBISERVICE"))
          .append("[OUTPUT DATA] EXCEPTION : " + errorMessage + " - " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
        sendError(reqSocket, errorMessage);

      }
  }


  /***
   *
   * 버퍼에 한 줄 넣기
   *
   * @param sb StringBuffer
   * @param s String
   */
  private void appendLine(StringBuffer sb, String s){
    if(!StrUtil.isEmpty(s)){
      sb.append(s + lineSeparator);
    }
  }



  private String getParam(Hashtable ht, String key) {
    return getParamOrDefault(ht, key, "");
  }

  private String getParamOrDefault(Hashtable ht, String key, String defaultValue) {
    String value = (String)ht.get(key);
    if(value == null) value = defaultValue;
    return value;
  }

  private int getIntParam(Hashtable ht, String key, String defaultValue) {
    int reqInt = 0;
    String str = (String)ht.get(key);
    if(str != null && !"".equals(str)) {
      try {
        reqInt = (new Integer(str)).intValue();
      }
      catch (Exception e) {
        reqInt = 0;
      }
    }
    else {
      try {
        reqInt = (new Integer(defaultValue)).intValue();
      }
      catch (Exception e) {
        reqInt = 0;
      }
    }
    return reqInt;
  }

  /**
   * 요청 스트링에 담겨진 parameter 정보를 Parameter명과 값으로 추출하여 Hashtable에 담아 돌려준다.
   * ESC [ GS 와 ESC ] GS 사이가 Parameter명이고, 그 뒤부터 다음 ESC [ GS 전까지가 값이다.
   *
   * @param aInStr 추출할 요청 스트링
   * @return parameter 정보가 담겨진 Hashtable
   */
  private Hashtable parseParams(String aInStr) {
    Hashtable parmTable = new Hashtable();

    String sParamName="";
    String sParamValue="";
    String sCompName="";
    int k=0, nStart=0, sPos=0, ePos=0;
    boolean bOpened=false; //true:이전 Parameter 값이 아직 담기지 않은 상태
    int markLength = "\u001b[\u001d".length();

    //정의 : 각 Parameter 정보를 추출하여 Hashtable에 담는다.
    while ((sPos = aInStr.indexOf("\u001b[\u001d",k)) >= 0) {
      ePos = aInStr.indexOf("\u001b]\u001d", sPos);

      //정의 : 바로 이전 Parameter 값을 추출할 수 있는 상태
      if (bOpened) {
        parmTable.put(sParamName, aInStr.substring(nStart, sPos));
      }

      //정의 : Parameter명의 끝이 없으면 종료
      if(ePos < 0){
        sParamName = "";
        sParamValue = "";
        break;
      }

      //정의 : Parameter명 추출
      sParamName = aInStr.substring(sPos + markLength, ePos);
      sParamValue = "";
      bOpened = true;

      nStart = ePos + markLength;  //Parameter 값 시작 위치
      k = ePos + markLength;       //다음 검색 위치
    }

    //정의 : 마지막 Parameter 값 추출
    if(nStart > 0 && nStart < aInStr.length() && !sParamName.equals("")) {
      parmTable.put(sParamName, aInStr.substring(nStart, aInStr.length()));
    }

    return parmTable;
  }



  /***
   * 클라이언트에게 에러를 보낸다.
   *
   * @param reqSocket java.net.Socket
   * @param errorMessage String(에러 메시지)
   ***/
  private void sendError(Socket reqSocket, String errorMessage) {
    BufferedWriter bout = null;

    try {
      bout = new BufferedWriter(new OutputStreamWriter(reqSocket.getOutputStream(), "UTF-8"));

      //정의 : 오류 메시지 보내기
      bout.write(errorMessage);
      bout.flush();
    } catch(Exception re){
    } finally{
      if(bout != null){
        try{
          bout.close();
          bout = null;
        }catch(Exception e){
        }
      }
    }

    return;
  }



  /***
   * 전문을 보낸다.
   *
   * @param reqSocket java.net.Socket
   * @param resp String
   *
   ***/
  private void sendText(Socket reqSocket, String resp){
    BufferedWriter bout = null;

    try{
      bout = new BufferedWriter(new OutputStreamWriter(reqSocket.getOutputStream(), "UTF-8"));

      //정의 : 파일의 내용을 전달
      bout.write(resp);
      bout.flush();

    }catch(Exception e){
    }finally{
      if(bout != null){
        try{
          bout.close();
          bout = null;
        }catch(Exception e){
        }
      }
    }

    return;
  }



  /***
   *
   * 전체 페이지 정보를 보낸다.
   *
   ***/
  private void sendTotalPage(Socket reqSocket, String resId, String key, String urfType, String resultDir, String jrfFile, String exportSeq, int pageNum
      ,int limitedPage, String clientAgent, boolean useLog, StringBuffer dataBuffer, String logId,boolean useDebug,boolean useDetail){

    String protocolType = "";
    StringBuffer messageBuffer = new StringBuffer();

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][TOTALPAGE] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }



    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    //정의 : URF 파일의 절대 경로 입력
    String baseDirectory = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;

    //정의 : 파일 및 스트림 개체 준비
    BufferedWriter bout = null;
    BufferedOutputStream out = null;

    //정의 : 파일 읽어들이기 준비
    String infoFileFullName = baseDirectory + "/" + "urf" + "/" + jrf_base + ".xmlinfo";
    RandomAccessFile infoFile = null;

    if(useLog && useDebug){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][TOTALPAGE] > INFO FILE : " + infoFileFullName)
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][TOTALPAGE][RESPONSE] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    int pageInfo = -1;

    try{
      if(!isPathInside(normalizePath(resultDir + "/" + resId), infoFileFullName)) {
        throw new FileNotFoundException(infoFileFullName);
      }
      infoFile = new RandomAccessFile(infoFileFullName, "r");

      if(urfType.equals("gzip")) {
        out = new BufferedOutputStream(reqSocket.getOutputStream());
      } else {
        bout = new BufferedWriter(new OutputStreamWriter(reqSocket.getOutputStream(), "UTF-8"));
      }

      boolean isFirst = true;
      byte[] lfBuffer = new byte[1];
      char[] empty = new char[1];

      while(true) {
        infoFile.seek(0);

        int totalPage = infoFile.readInt();
        int pageStatus = infoFile.readInt();
        pageInfo = infoFile.readInt();

        if(urfType.equals("gzip")) {
          if(isFirst && !isLegacyIe(clientAgent)) {
            out.write(lfBuffer);
            out.flush();
            isFirst = false;
          }
          out.write(("^" + totalPage + "#" + pageStatus + "#" + pageInfo).getBytes());
          out.flush();
        } else {
          if(isFirst && !isLegacyIe(clientAgent)) {
            bout.write(empty);
            bout.flush();
            isFirst = false;
          }
          bout.write("^" + totalPage + "#" + pageStatus + "#" + pageInfo);
          bout.flush();
        }

        //정의 : 파일 읽기 완료 상태에 따라 루프를 빠져나가거나 다시 읽기
        if(pageStatus == 0){
          if(useLog && useDebug){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][TOTALPAGE][RESPONSE] > TOTAL PAGE : " + totalPage)
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          break;
        }else if(pageStatus == 9){
          String reason = "ER0818#Exceeded number of viewable pages.";
          if(useLog && useDebug){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][TOTALPAGE][RESPONSE] > EXCEEDED_NUMBER_PAGE : " + reason)
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          sendError(reqSocket, reason);
          break;
        }else{
          Thread.currentThread().sleep(100);
        }
      }

    }catch(FileNotFoundException fnfe) {
      String errorCode     = "ER0631";
      String errorMessage =  errorCode + "#Info file not found";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][TOTALPAGE][RESPONSE] > FILE_NOT_FOUND_EXCEPTION : " + errorMessage)
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);

    }catch(Exception e){
      String errorCode     = "ER0639";
      String errorMessage =  errorCode + "#An unknown error occurred while sending totalpage";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][TOTALPAGE][RESPONSE] > EXCEPTION : " + errorMessage + "["+urfType+","+isLegacyIe(clientAgent)+","+pageInfo+"]")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);

    }finally{
      if(bout != null){
        try{
          bout.close();
          bout = null;
        }catch(Exception e){
        }
      }
      if(out != null){
        try{
          out.close();
          out = null;
        }catch(Exception e){
        }
      }
      if(infoFile != null){
        try{
          infoFile.close();
        }catch(IOException ie){
          ie.printStackTrace();
        }
      }
    }
    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][TOTALPAGE][RESPONSE] > END")
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][TOTALPAGE] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }


    return;
  }


  /***
   *
   * XML 파일의 페이지 정보를 생성하여 전달한다.
   *
   ***/
  private void sendPage(Socket reqSocket, String resId, String key, String urfType, String resultDir, String jrfFile, String exportSeq, int pageNum
      ,boolean isSvg, boolean useLog, StringBuffer dataBuffer, String logId, boolean useDebug,boolean useDetail){

    String errorMessage = "";
    StringBuffer messageBuffer = new StringBuffer();
    if(useLog && useDebug && useDetail) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][PAGE][" + pageNum + "] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    //정의 : URF 파일의 절대 경로 입력
    String baseDirectory = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;

    String xmlBaseDirectory = baseDirectory + "/" + "urf" + "/";
    String xmlFileFullName = xmlBaseDirectory + jrf_base + ".xml";
    String xmlInfoFileFullName = xmlBaseDirectory + jrf_base + ".xmlinfo";

    if(!isPathInside(normalizePath(resultDir + "/" + resId), xmlInfoFileFullName)) {
      sendError(reqSocket, "ER0699#An unknown error occurred while sending page contents" + " [" + pageNum + "]");
      return;
    }

    BufferedWriter bout = null;
    FileInputStream in = null;
    BufferedOutputStream out = null;

    if(isSvg){
      if(useLog && useDebug && useDetail) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][PAGE][" + pageNum + "][SVG][RESPONSE] > START")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      try{
        UbiViewer ubiviewer = new UbiViewer(false, false);
        if(!ubiviewer.sendSvgPage(reqSocket.getOutputStream(), xmlFileFullName, xmlInfoFileFullName, pageNum)){
          errorMessage = ubiviewer.getLastError();
        }
        ubiviewer = null;
        if(!"".equals(errorMessage) && useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][PAGE][" + pageNum + "][SVG][RESPONSE] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }catch(Exception e){
        errorMessage = "ER0691#Error sending page contents" + " [" + pageNum + "]";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][PAGE][" + pageNum + "][SVG][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }
      if(!"".equals(errorMessage)) {
        sendError(reqSocket, errorMessage);
      }
      if(useLog && useDebug && useDetail) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][PAGE][" + pageNum + "][SVG][RESPONSE] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      if(useLog && useDebug && useDetail) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][PAGE][" + pageNum + "] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }

      return;
    }

    //정의 : 파일 읽어들이기 준비
    RandomAccessFile file = null;
    final int page_metainfo_size = 40;
    final int page_start_offset_size = 8;
    long offset = -1;
    long endOffset = -1;
    long currLength = 0;

    if(useLog && useDebug && useDetail){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][PAGE][" + pageNum + "][RESPONSE] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    try{
      file = new RandomAccessFile(xmlInfoFileFullName, "r");

      //정의 : 페이지 번호가 페이지 파일의 페이지 번호보다 작은 경우 기다리기.
      boolean isLoop = false;
      long startTime = System.currentTimeMillis();
      do {
        //정의 : 페이지 번호를 가져옴
        file.seek(0);
        int totalPage = file.readInt();
        int pageStatus = file.readInt();

        //정의 : 요청된 페이지가 아직 생성되지 않았으면 기다리기 (생성이 끝났거나 페이지 제한이거나 연결시간이 지나면 오류)
        if(totalPage < pageNum || pageNum < 1) {
          if(pageStatus == 9) { sendError(reqSocket, "ER0818#Exceeded number of viewable pages."); return; }
          if(pageStatus == 0 || System.currentTimeMillis() - startTime > connectionTimeMillis) throw new IOException("No such page");

          try {
            Thread.currentThread().sleep(100);
          } catch (Exception threadException) {
          }

        } else {

          //정의 : 페이지 정보가 존재하므로, 빠져나감
          isLoop = true;

          if(pageNum == 1) {
            //정의 : 첫 페이지의 절대 위치
            offset = 0;

            //정의 : 현재 포인터를 1페이지 끝 위치 정보로 이동
            file.seek(page_metainfo_size);

            //정의 : 1페이지 끝 위치
            endOffset = file.readLong();

          } else {

            //정의 : 현재 포인터를 현재 페이지번호-1 위치로 이동
            file.seek(page_metainfo_size + page_start_offset_size * (pageNum -2));

            //정의 : 현재 페이지의 절대 위치 알아냄
            offset = file.readLong();

            //정의 : 다음 페이지의 시작 위치
            endOffset = file.readLong();

          }

          //정의 : 페이지 사이즈 구함
          currLength = endOffset - offset;

        }

      } while (!isLoop);



      //정의 : 지금 전송 환경이 압축 전송
      if (urfType.equals("gzip")) {

        byte[] buff = null;
        FileInputStream fin = null;
        int count = 0;
        Object dataObject = null;

        try {

          //정의 : 압축된 Urf로부터 페이지 내용을 읽어들이기 위함
          fin = new FileInputStream(xmlFileFullName);

          //정의 : 실제 읽기 시작
          fin.skip(offset);

          //정의 : 압축 전송 포맷
          out = new BufferedOutputStream(reqSocket.getOutputStream());

          //정의 : 한 페이지의 내용을 읽어들이기 위함
          while((count = fin.read(buff = new byte[bufferSize], 0, (int)Math.min(bufferSize, currLength))) != -1) {
            out.write(buff, 0, count);
            currLength -= count;
            if(currLength == 0) {
              break;
            }
          }

          out.flush();

          count = 0;
          buff = null;
          dataObject = null;

        }catch(Exception e){
          errorMessage = "ER0692#Error sending page contents" + " [" + pageNum + "]";
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][PAGE][" + pageNum + "][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          sendError(reqSocket, errorMessage);

        }finally{

          //정의 : 메시지 보내기가 끝났으므로 출력 스트림 폐기하기
          if(out != null){
            try{
              out.close();
              out = null;
            }catch(Exception e){
            }
          }

          //정의 : 파일 스트림 폐기하기
          if(fin != null)
            fin.close();
          fin = null;

        }

      //정의 : 일반 전송 포맷
      } else {

        String s = readPageContents(xmlFileFullName, offset, currLength);

        if(s == null || s.trim().equals("")){

          errorMessage = "ER0693#Page contents is blank" + " [" + pageNum + "]";
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][PAGE][" + pageNum + "][RESPONSE] > ERROR : " + errorMessage)
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          sendError(reqSocket, errorMessage);

        }else{
          sendText(reqSocket, s);
        }

      }

    }catch(Exception e){
      String errorCode     = "ER0699";
      errorMessage =  errorCode + "#An unknown error occurred while sending page contents" + " [" + pageNum + "]";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][PAGE][" + pageNum + "][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);

    }finally{
      if(bout != null){
        try{
          bout.close();
          bout = null;
        }catch(Exception e){
        }
      }
      if(out != null){
        try{
          out.close();
          out = null;
        }catch(Exception e){
        }
      }
      if(in != null){
        try{
          in.close();
          in = null;
        }catch(Exception e){
        }
      }
      if(file != null){
        try{
          file.close();
        }catch(IOException ie){
          ie.printStackTrace();
        }
      }
    }
    if(useLog && useDebug && useDetail) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][PAGE][" + pageNum + "][RESPONSE] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    if(useLog && useDebug && useDetail) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][PAGE][" + pageNum + "] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }


    return;
  }



  /***
   *
   * ActiveX용 urf 를 전달한다.
   *
   ***/
  private void sendActiveXUrf(Socket reqSocket, String resId, Element resourceconfig, String key, String urfType, String resultDir, String jrfDir, String jrfFile
      ,boolean isStreaming, String exportSeq, boolean useLog, StringBuffer dataBuffer, String logId, boolean useDebug,boolean useDetail){

    //정의 : 변수 정의
    String lastError = "";

    StringBuffer messageBuffer = new StringBuffer();


    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][ACTIVEXURF] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    String baseDirectory = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;
    String xmlFileFullName =baseDirectory
                            + pathSeparator + "urf"
                            + pathSeparator + jrf_base + ".xml";
    String xmlInfoFileFullName = baseDirectory
                        + pathSeparator + "urf"
                        + pathSeparator + jrf_base + ".xmlinfo";

    if(!isPathInside(normalizePath(resultDir + "/" + resId), xmlInfoFileFullName)) {
      sendError(reqSocket, "ER0651#Urf file not found");
      return;
    }

    // S3URF 다운로드
    if(s3Enabled) {
      if(useLog && useDebug) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][ACTIVEXURF][S3] > START")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      boolean isFile = new File(xmlFileFullName).exists();

      if (!isFile) {
        try {
          Method method = s3ClientClass.getMethod("doesObjectExist", new Class[]{String.class, String.class});
          if (method != null) {
            String s3Path = "results/" + resId  + "/" + key.trim()
                                       + "/" + jrf_base
                                       + "/" + exportSeq
                                       + "/" + "urf"
                                       + "/";
            Object obj = method.invoke(s3Client, new Object[]{s3BucketName, s3Path + jrf_base + ".xml"});
            if(obj != null) {
              boolean exist = new Boolean(obj.toString()).booleanValue();
              if (exist) {
                File urfDir = new File(baseDirectory + "/" + "urf" + "/");
                if(!urfDir.exists()) {
                  if(!urfDir.mkdirs() && useLog) {
                    messageBuffer
                      .append(logger.format(logId, "UBISERVICE"))
                      .append("[E][ACTIVEXURF][S3] > ERROR : URF DIRECTORY CREATE FAIL")
                      ;
                    logger.info(messageBuffer);
                    messageBuffer.setLength(0);
                  }
                }
                Method method2 = s3ClientClass.getMethod("fileDownloadAll", new Class[]{String.class, String.class, String.class});
                if(method2 != null) {
                  method2.invoke(s3Client, new Object[]{s3BucketName, s3Path, baseDirectory + "/" + "urf" + "/"});
                }
              } else {
                if(useLog) {
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[E][ACTIVEXURF][S3] > ERROR : URF FILE DOES NOT EXIST")
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
              }
            }
          }
        } catch (Exception e) {
          if(useLog) {
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][ACTIVEXURF][S3] > FILE DOWNLOAD FAIL EXCEPTION : " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
        }
      }
      if(useLog && useDebug) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][ACTIVEXURF][S3] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    RandomAccessFile infoFile = null;

    if(isStreaming) {
      //정의 : xml이 있는지 확인
      File xmlFile = new File(xmlFileFullName);
      if(!xmlFile.exists()) {
        String errorCode     = "ER0651";
        String errorMessage =  errorCode + "#Urf file not found";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][ACTIVEXURF] > ERROR : " + errorMessage + " - " + xmlFileFullName)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][ACTIVEXURF] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }

      //정의 : infoFile이 있는지 확인
      File infoFileFormat = new File(xmlInfoFileFullName);
      if(!infoFileFormat.exists()) {
        String errorCode     = "ER0652";
        String errorMessage  = errorCode + "#Info file not found";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][ACTIVEXURF] > ERROR : " + errorMessage + " - " + xmlInfoFileFullName)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][ACTIVEXURF] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }

      try{
        infoFile = new RandomAccessFile(xmlInfoFileFullName, "r");
        long startTime = System.currentTimeMillis();
        while(true) {
          infoFile.seek(0);
          int totalPage = infoFile.readInt();
          int pageStatus = infoFile.readInt();
          if(pageStatus == 0 || pageStatus == 9){
            break;
          }
          if(System.currentTimeMillis() - startTime > connectionTimeMillis) throw new IOException("Timeout");
          Thread.currentThread().sleep(100);
        }
      }catch(Exception e){
        String errorCode     = "ER0653";
        String errorMessage =  errorCode + "#Error accessing info file";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][ACTIVEXURF] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][ACTIVEXURF] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }finally{
        if(infoFile != null){
          try{
            infoFile.close();
          }catch(IOException ie){ie.printStackTrace();}
        }
      }
    }

    if(useLog){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][ACTIVEXURF][RESPONSE] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    FileInputStream in = null;
    BufferedOutputStream out = null;

    try{
      if(reqSocket.isConnected() && !reqSocket.getKeepAlive()){
        if(isStreaming) {
          int count = 0;

          infoFile = new RandomAccessFile(xmlInfoFileFullName, "r");
          infoFile.seek(0);
          int totalPage = infoFile.readInt();
          long currOffSet = -1;
          long nextOffSet = -1;
          long currLength = 0;
          final int page_metainfo_size = 40;
          final int page_start_offset_size = 8;

          in = new FileInputStream(xmlFileFullName);
          String pageContents = "";
          ByteArrayOutputStream pageBaos = null;
          ByteArrayInputStream pageBais = null;
          GZIPInputStream gzin = null;
          BufferedInputStream bfin = null;
          byte[] buff = null;

          try{

            out = new BufferedOutputStream(reqSocket.getOutputStream());

            //정의 : 전체 페이지 수 전송
            out.write(ByteUtil.toBytes(totalPage), 0, 4);

            for(int i = 1; i <= totalPage; i++){
              if(i == 1) {

                //정의 : 첫 페이지의 절대 위치 알아냄
                currOffSet = 0;

                //정의 : 현재 포인터를 1페이지 끝 위치 정보로 이동
                infoFile.seek(page_metainfo_size);

                //정의 : 다음페이지 절대 위치 알아냄
                nextOffSet = infoFile.readLong();
              } else {
                infoFile.seek(page_metainfo_size + page_start_offset_size * (i -2));
                //정의 : 현재 페이지의 절대 위치 알아냄
                currOffSet = infoFile.readLong();

                //정의 : 다음 페이지의 시작 위치
                nextOffSet = infoFile.readLong();

              }

              //정의 : 페이지 사이즈 구함
              currLength = nextOffSet - currOffSet;
              buff = null;
              count = 0;
              pageBaos = new ByteArrayOutputStream();

              while((count = in.read(buff = new byte[bufferSize], 0, (int)Math.min(bufferSize, currLength))) > 0) {
                pageBaos.write(buff, 0, count);

                currLength -= count;
                if(currLength == 0)
                  break;
              }


              pageBaos.close();

              pageContents = "";
              StringBuffer docBuffer = new StringBuffer();

              if(urfType.equals("gzip")) {
                pageBais = new ByteArrayInputStream(pageBaos.toByteArray());
                gzin = new GZIPInputStream(pageBais);
                bfin = new BufferedInputStream(gzin);
                ByteArrayOutputStream out_data = new ByteArrayOutputStream();
                count = 0;
                buff = null;
                //정의 : 압축을 해제해서 실제 읽어들이기
                while((count = bfin.read(buff = new byte[bufferSize], 0, bufferSize)) > 0) {
                  out_data.write(buff,0,count);
                }
                bfin.close();
                gzin.close();
                out_data.close();
                pageBais.close();
                docBuffer.append(new String(out_data.toByteArray(), "UTF-8"));


              } else {
                if(i > 1) docBuffer.append("<Doc>");
                docBuffer.append(new String(pageBaos.toByteArray(), "UTF-8"));
                docBuffer.append("</Doc>");
              }
              ByteArrayOutputStream temp_pageBaos = new ByteArrayOutputStream();
              Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
              DeflaterOutputStream dio = new DeflaterOutputStream(temp_pageBaos, deflater); //압축객체
              if(docBuffer.length() > 0) {
                dio.write(docBuffer.toString().getBytes("utf-8"));
              }
              dio.close();
              deflater.end();
              temp_pageBaos.close();
              dio = null;
              int temp_num = temp_pageBaos.size();

              //정의 : 페이지 정보 보내기
              out.write(ByteUtil.toBytes(i), 0, 4);
              out.write(ByteUtil.toBytes(temp_num), 0, 4);
              if(temp_num > 0) {
                out.write(temp_pageBaos.toByteArray(), 0, temp_num);
              }
              out.flush();
            }
          }catch(Exception e){
            String errorCode     = "ER0654";
            String errorMessage  = errorCode + "#Error sending urf file";
            if(useLog){
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
                ;
              logger.info(messageBuffer);
              messageBuffer.setLength(0);
            }
            sendError(reqSocket, errorMessage);
            if(useLog) {
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][ACTIVEXURF][RESPONSE] > END")
                .append(lineSeparator)
                ;
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][ACTIVEXURF] > END")
                ;
              logger.info(messageBuffer);
              messageBuffer.setLength(0);
            }
            return;
          }
        } else {

          int count = 0;
          byte[] buff = null;
          DeflaterOutputStream deos = new DeflaterOutputStream(reqSocket.getOutputStream(), new Deflater(Deflater.BEST_COMPRESSION)); //압축객체
          if(urfType.equals("gzip")) {
            try{
              UbiViewer ubiviewer = new UbiViewer(false, false);
              ubiviewer.debugKey = logId;

              if(!ubiviewer.sendGzipUrf(deos,xmlFileFullName, xmlInfoFileFullName, isStreaming)){
                lastError = ubiviewer.getLastError();
              }
              ubiviewer = null;
              if(!"".equals(lastError)) {
                if(useLog) {
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[E][ACTIVEXURF][RESPONSE] > ERROR : " + lastError)
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
                sendError(reqSocket, lastError);
                if(useLog) {
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[I][ACTIVEXURF][RESPONSE] > END")
                    .append(lineSeparator)
                    ;
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[I][ACTIVEXURF] > END")
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
                return;
              }
            }catch(Exception e){
              String errorCode     = "ER0655";
              String errorMessage  = errorCode + "#Error sending urf file";
              if(useLog){
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
              sendError(reqSocket, errorMessage);
              if(useLog) {
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][ACTIVEXURF][RESPONSE] > END")
                  .append(lineSeparator)
                  ;
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][ACTIVEXURF] > END")
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
              return;
            }finally{
              if(deos != null){
                try{
                  deos.close();
                }catch(Exception e){}
              }
            }
          } else {
            //정의 : xml이 있는지 확인
            File xmlFile = new File(xmlFileFullName);
            if(xmlFile.exists()) {
              try{
                in = new FileInputStream(xmlFileFullName);
                while((count = in.read(buff = new byte[bufferSize], 0, bufferSize)) != -1){
                  deos.write(buff, 0, count);
                }
              }catch(Exception e){
                String errorCode     = "ER0656";
                String errorMessage  = errorCode + "#Error sending urf file";
                if(useLog){
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
                sendError(reqSocket, errorMessage);
                if(useLog) {
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[I][ACTIVEXURF][RESPONSE] > END")
                    .append(lineSeparator)
                    ;
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[I][ACTIVEXURF] > END")
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
                return;
              }finally{
                if(deos != null){
                  try{
                    deos.close();
                  }catch(Exception e){}
                }
              }
            } else {
              String errorCode     = "ER0657";
              String errorMessage  = errorCode + "#Urf file not found";
              if(useLog){
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[E][ACTIVEXURF][RESPONSE] > ERROR : " + errorMessage + " - " + xmlFileFullName)
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
              sendError(reqSocket, errorMessage);
              if(useLog) {
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][ACTIVEXURF][RESPONSE] > END")
                  .append(lineSeparator)
                  ;
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[I][ACTIVEXURF] > END")
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
              return;
            }
          }
        }
      }else{
        String errorCode     = "ER0658";
        String errorMessage =  errorCode + "#Socket connection is closed";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][ACTIVEXURF][RESPONSE] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][ACTIVEXURF][RESPONSE] > END")
            .append(lineSeparator)
            ;
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][ACTIVEXURF] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }

    }catch(Exception e){
      String errorCode     = "ER0659";
      String errorMessage =  errorCode + "#An unknown error occurred while sending urf file for print";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
        ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);
    }finally{
      //정의 : 메시지 보내기가 끝났으므로 출력 스트림 폐기하기
      if(out != null){
        try{
          out.close();
          out = null;
        }catch(Exception e){
        }
      }

      //정의 : 파일 읽어들이기가 끝났으므로 파일 폐기하기
      if(in != null){
        try{
          in.close();
          in = null;
        }catch(Exception e){
        }
      }
      if(infoFile != null){
        try{
          infoFile.close();
          infoFile = null;
        }catch(Exception e){
        }
      }
    }
    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][ACTIVEXURF][RESPONSE] > END")
        .append(lineSeparator)
        ;
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][ACTIVEXURF] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    return;
  }



  /***
   *
   * 엔진을 실행하여 xml 자료를 만들어 클라이언트에게 전달한다.
   *
   */
  private void sendUrf(Socket reqSocket, String resId, Element resourceconfig, String serviceId, String urfType, String key, String resultDir, String jrfDir, String jrfFile
      ,String masterFileDir, String masterFileName, String arg, boolean isMultiReport, int multiCount,boolean isExportChartImage,boolean adjustpage,boolean isStreaming
      ,String exportSeq, String session, String userHeader, String streamData, boolean useLog, String clientType, String runtimeData, String datasetInfos, boolean isVoiceye,boolean isSvg
      ,String fontElement,boolean isRedbc, boolean isEForm, boolean excelSheetPerMasterPage, boolean excelOrgItemType,int limitedPage, boolean isMultiReportPaging, StringBuffer dataBuffer, String logId, boolean useDebug,boolean useDetail){

    String errorCode     = "";
    String errorMessage  = "";
    StringBuffer messageBuffer = new StringBuffer();

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    String jrffile = null;
  //정의: 파일 이름에 , 붙은경우 예외처리 로직
    int commaIndex = -1;
    try{
      commaIndex = jrfFile.lastIndexOf(",");
    //정의 : 단위리포트일경우
      if(commaIndex < 0) {
        jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    //정의 : 멀티리포트일경우 첫번째 파일 기준
      } else {
        String firstJrfFile = jrfFile.substring(0, jrfFile.indexOf(","));
        jrffile  = firstJrfFile.substring(0, firstJrfFile.lastIndexOf("."));
      }
    }catch(Exception e){
      errorCode = "ER0611";
      errorMessage = errorCode + "#Invalid jrf file name [" + jrfFile + "]";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][URF] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }

      sendError(reqSocket, errorMessage);

      if(useLog) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      return;

    }

    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0){
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/')+1);
    }

    boolean isLocalFile = true;

    String newIsLocalFile = resourceconfig.getAttributeValue("isLocalFile");

    if(newIsLocalFile != null && newIsLocalFile.equalsIgnoreCase("false")){
      isLocalFile = false;
    }

    String baseDir = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;
    String baseHttpDir = "/results/" + resId + "/" + key.trim() + "/" + jrf_base + "/" + exportSeq + "/" + "urf";

    boolean isExistJrf = false;
    String fileExistCheckPath = "";
    String jrfFileTemp = jrfFile.toUpperCase();

    String jrfDirTemp = jrfDir.toUpperCase();

    if("".equals(jrfDir) && (jrfFileTemp.indexOf("HTTP://") == 0 || jrfFileTemp.indexOf("HTTPS://") == 0) || jrfDirTemp.indexOf("HTTP://") == 0 || jrfDirTemp.indexOf("HTTPS://") == 0) {
      isExistJrf = true;
    } else if(!isLocalFile){
      isExistJrf = true;
    } else {
      if(isMultiReport || commaIndex > 0) {
        String[] arrFiles = jrfFile.split(",");
        for(int x = 0; x < arrFiles.length; x++){
          File jrfF = new File(normalizePath(jrfDir) + "/" + arrFiles[x]);
          isExistJrf = jrfF.exists() && isPathInside(jrfDir, jrfF.getPath());
          if(!isExistJrf){
            fileExistCheckPath = jrfF.getAbsolutePath();
            break;
          }
        }
      } else {
        File jrfF = new File(normalizePath(jrfDir) + "/" + jrfFile);
        isExistJrf = jrfF.exists() && isPathInside(jrfDir, jrfF.getPath());
        fileExistCheckPath = jrfF.getAbsolutePath();
      }
    }



    if(useLog && useDebug) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF] > JRF FILE : [" + jrfDir + "][" + jrfFile + "][" + isLocalFile + "]")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
  //정의 : JRF 파일이 존재하지 않을 경우
    if(!isExistJrf){
      errorCode     = "ER0612";
      errorMessage =  errorCode + "#Jrf file not found [" + jrfFile + "]";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][URF] > ERROR : " + errorMessage + " - " + normalizePath(fileExistCheckPath))
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);
      if(useLog) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      return;
    }

    String urfFileFullName    = baseDir + "/" + "urf" + "/" + jrf_base + ".urf";
    String xmlFileFullName    = baseDir + "/" + "urf" + "/" + jrf_base + ".xml";
    String xmlInfoFileFullName = baseDir + "/" + "urf" + "/" + jrf_base + ".xmlinfo";

    if(!isPathInside(normalizePath(resultDir + "/" + resId), xmlInfoFileFullName)) {
      sendError(reqSocket, "ER0614#An unknown error occurred while creating urf");
      return;
    }

    //정의 : 해당 결과 URF 파일 삭제 (작업전의 파일이 전송되지 않도록 처음부터 삭제)
    File oldUrfFile = new File(urfFileFullName);
    if(oldUrfFile.exists()){
      oldUrfFile.delete();
    }
    oldUrfFile = null;

    //정의 : 해당 결과 XML 파일 삭제
    File oldXmlFile = new File(xmlFileFullName);
    if(oldXmlFile.exists()){
      oldXmlFile.delete();
    }
    oldXmlFile = null;

    //정의 : 해당 Info 파일 삭제
    if(isStreaming) {
      File oldInfoFile = new File(xmlInfoFileFullName);
      if(oldInfoFile.exists()) {
        oldInfoFile.delete();
      }
    }

    //정의 : urf 디렉토리 생성
    File f = new File(baseDir + "/" + "urf");
    if(!f.exists()){
      if(!f.mkdirs()){
        errorCode     = "ER0613";
        errorMessage  = errorCode + "#Urf directory creation failed";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][URF] > ERROR : " + errorMessage + " - " + normalizePath(f.getAbsolutePath()))
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);

        }else{
          System.out.println(errorMessage + " - " + normalizePath(f.getAbsolutePath()));
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][URF] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }
    }

    //정의 : 유비뷰어 엔진 수행
    if(useLog){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF][UBIVIEWER] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    UbiViewer ubiviewer = new UbiViewer(false, false);
    boolean ubiviewerResult = true;

    ubiviewer.debugKey = logId;
    ubiviewer.isDebug = useDebug;
    ubiviewer.isCommonItemLogEnabled = useDetail;
    ubiviewer.logId = "[URF]";

    boolean resource = true;

    try {
      String resourceStr = resourceconfig.getAttributeValue("resource");
      if(resourceStr.equals("false")) {
        resource  = false;
      }
    } catch(Exception e) {
    }

    if(!resource) {
      ubiviewer.resource = "fixed";
    } else {
      ubiviewer.resource ="true";
    }

    ubiviewer.limitedPage = limitedPage;

    // 파일에 정의되야 할 속성
    ubiviewer.fileURL          = resourceconfig.getAttributeValue("fileUrl");
    ubiviewer.servletRootURL   = resourceconfig.getAttributeValue("servletRoot");
    ubiviewer.servletURL1      = "";
    ubiviewer.servletURL2      = "";
    ubiviewer.ubiServerURL     = resourceconfig.getAttributeValue("ubiserverUrl");

    // 파일에 정의되야 할 속성
    ubiviewer.jrfFileDir      = jrfDir + "/";
    ubiviewer.jrfFileName     = jrfFile;
    ubiviewer.arg    = arg;

    if(streamData != null && !streamData.equals("null") && !streamData.equals("")) {
      ubiviewer.servletURL2 = "";
      ubiviewer.isLocalData = true;
      ubiviewer.dataSource = streamData;
    } else {
      ubiviewer.dataSource = resourceconfig.getAttributeValue("dataSource");
    }

    // 파일에 정의되야 할 속성
    ubiviewer.isLocalFile       = isLocalFile;
    ubiviewer.exectype       = "TYPE6";

    //정의 : pivot
    try{
      ubiviewer.coldim = resourceconfig.getAttributeValue("coldim").trim();
      ubiviewer.rowdim = resourceconfig.getAttributeValue("rowdim").trim();
    }catch(Exception e){}

    //정의 : multi Report
    ubiviewer.isMultiReport     = isMultiReport;
    ubiviewer.isMultiReportPaging = isMultiReportPaging;
    ubiviewer.multiCount        = multiCount;

    //정의 : 사용자 정보 및 식별 정보
    ubiviewer.session      = session;
    ubiviewer.sessionid       = key;
    ubiviewer.extraInfo  = userHeader;

    ubiviewer.gatewayProtocolType = gatewayProtocolType;
    ubiviewer.serviceId = serviceId;

    ubiviewer.isVoiceye       = isVoiceye;
    if(isVoiceye) {
      ubiviewer.voiceyeClassName= resourceconfig.getAttributeValue("voiceyeClassName").trim();
    }

    String httpConnectionClassName = "";
    try{
      String httpConnectionClassNameValue = StrUtil.nvl(resourceconfig.getAttributeValue("httpConnectionClassName"), "").trim();
      if(!"".equals(httpConnectionClassNameValue)) {
        ubiviewer.setHttpConnectionClassName(httpConnectionClassNameValue);
      }
    }catch(Exception e){}

    ubiviewer.fontElement = fontElement;

    //정의 : 유알에프에서 마스터 폴더 로컬 디렉토리 지정
    ubiviewer.masterFileDir = masterFileDir;

    //정의 : 유알에프에서 마스터 파일명 지정
    ubiviewer.masterFileName = masterFileName;

    ubiviewer.isRedbc = isRedbc;
    ubiviewer.isEForm = isEForm;

    try {
      ubiviewer.extraMessage    = resourceconfig.getAttributeValue("metaDataUrl").trim();
    } catch(Exception e) {
    }

    if(clientType == null || "".equals(clientType)) {
    } else if(clientType.equals("nexacro")) {
      ubiviewer.clientType = "nexacro";
      if(runtimeData == null || runtimeData.equals("")) {
      } else {
        ubiviewer.isRuntimeReport = true;
        ubiviewer.runtimeReportSrc = runtimeData;
      }
      ubiviewer.datasetInfos = datasetInfos;
    } else if(clientType.equals("spreadjs")) {
      ubiviewer.clientType = "spreadjs";
      if(runtimeData == null || runtimeData.equals("")) {
      } else {
        ubiviewer.isRuntimeReport = true;
        ubiviewer.runtimeReportSrc = runtimeData;
      }
    } else if(clientType.equals("html")) {
      ubiviewer.clientType = "html";
      if(runtimeData == null || runtimeData.equals("")) {
      } else {
        ubiviewer.isRuntimeReport = true;
        ubiviewer.runtimeReportSrc = runtimeData;
      }
    }

    try{
      ubiviewer.isExportChartImage = isExportChartImage;
    }catch(Exception e){}
    //정의 : adjustpage
    try{
      ubiviewer.adjustpage             = adjustpage;
      ubiviewer.excelSheetPerMasterPage = excelSheetPerMasterPage;
      ubiviewer.excelOrgItemType        = excelOrgItemType;
    }catch(Exception e){}

    if(urfType == null || "".equals(urfType) || urfType.equals("normal")) {
      if(isStreaming) {
        ubiviewer.setExportParams("URFIPA", urfFileFullName);
      } else {
        ubiviewer.setExportParams("URFIA", urfFileFullName);
      }
    } else if(urfType.equals("gzip")) {
      if(isStreaming) {
        ubiviewer.setExportParams("URFIPGA", urfFileFullName);
      } else {
        ubiviewer.setExportParams("URFIGA", urfFileFullName);
      }
    }

  //정의 : 스레드로 수행
    ViewerThread viewerThread = null;
    int thread_cnt = 0;
    long num_millis = 0;
    long currLength = 0;

    if((isStreaming || isSvg)) {
      try{
          //정의 : 유비뷰어를 이용해서 xml 생성
          ubiviewer.isStreaming = true;
          ubiviewer.isSvg = isSvg;

          ubiviewer.socketOutput = reqSocket.getOutputStream();
          ubiviewer.loadReport();
          errorMessage = ubiviewer.getLastError();

      }catch(Exception e){
          errorCode     = "ER0614";
          errorMessage =  errorCode + "#An unknown error occurred while creating urf";
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][URF][UBIVIEWER] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
      }
    } else {
      //정의 : 스레드 생성
      viewerThread = new ViewerThread(this, ubiviewer);
      try{
        //정의 : 유비뷰어를 이용해서 xml 생성

        //정의 : 스레드 수행
        viewerThread.start();

        //정의 : 스레드 체크
        long startTime = System.currentTimeMillis();
        while(true){

          if(System.currentTimeMillis() - startTime > connectionTimeMillis){
            errorMessage     = "ER0615#Error connection timeout " + "[" + connectionTimeMillis + "]";
            if(useLog){
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[E][URF][UBIVIEWER] > ERROR : " + errorMessage)
              ;
              logger.info(messageBuffer);
              messageBuffer.setLength(0);
            }
            viewerThread.interrupt();
            viewerThread.stop();
            ubiviewerResult = false;
            break;
          }

          viewerThread.join(500 * 10);
          if(!viewerThread.isAlive()) {
            break;
          }
        }

        if("".equals(errorMessage)){
          errorMessage = viewerThread.getErrorMessage();
        }
      }catch(Exception e){
          errorCode     = "ER0616";
          errorMessage =  errorCode + "#An unknown error occurred while creating urf";
          if(viewerThread.isAlive()){
            viewerThread.interrupt();
            viewerThread.stop();
            ubiviewerResult = false;
          }
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][URF][UBIVIEWER] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
      }finally{
        if(ubiviewer != null){
          ubiviewer = null;
        }
        if(viewerThread != null){
          viewerThread = null;
        }
        Runtime.getRuntime().gc();
      }
    }

    if(useLog){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF][UBIVIEWER] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    if(!"".equals(errorMessage) && errorMessage.indexOf("ER0") == 0) {
      sendError(reqSocket, errorMessage);
      if(useLog) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      return;
    }

    //정의 : xml 파일이 존재하면 urf 디렉토리를 S3로 업로드한다.
    if(s3Enabled) {
      if(useLog && useDebug) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF][S3] > START")
          .append(lineSeparator)
          ;
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF][S3] > LOCAL PATH : " + baseDir + "/" + "urf")
          .append(lineSeparator)
          ;
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF][S3] > S3 PATH : " + baseHttpDir)
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      boolean isFile = new File(xmlFileFullName).exists();
      if(isFile) {
        try {
          Method method = s3ClientClass.getMethod("fileUploadAll", new Class[]{String.class, String.class, String.class});
          if(method != null) {
            method.invoke(s3Client, new Object[]{s3BucketName, baseHttpDir, baseDir + "/" + "urf"});
          }
        } catch (Exception e) {
          if(useLog) {
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][URF][S3] > UPLOAD EXCEPTION : " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
        }
      } else {
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][URF][S3] > UPLOAD ERROR : URF NOT EXISTS")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }
      if(useLog && useDebug) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][URF][S3] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF][RESPONSE] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    BufferedWriter bout = null;
    FileInputStream in = null;
    BufferedOutputStream out = null;

    try{
      //정의 : 소켓의 연결이 끊겨있는지 확인
      if(!isStreaming && ubiviewerResult && reqSocket.isConnected() && !reqSocket.getKeepAlive()){

        File f1 = new File(xmlFileFullName);
        if(f1.exists()){
          //정의 : gzip 방식이면
          if(!isStreaming && urfType.equals("gzip")) {
            if(f1.length() == 0) {
              errorCode = "ER0617";
              errorMessage = errorCode + "#Urf contents is none";
              if(useLog){
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[E][URF][RESPONSE] > ERROR : " + errorMessage + " - File size : " + f1.length())
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
              sendError(reqSocket, errorMessage);
            } else {
              int count = 0;
              byte[] buff = null;
              in = new FileInputStream(xmlFileFullName);
              out = new BufferedOutputStream(reqSocket.getOutputStream());

              while ((count = in.read(buff = new byte[bufferSize], 0, bufferSize)) != -1) {
                out.write(buff, 0, count);
              }
              out.flush();
            }
          } else {
            //정의 : xml 파일 내용을 문자열로 전송
            String s = "";
            if(isStreaming && thread_cnt == 1) {
              s = readPageContents(xmlFileFullName, 0l, currLength);
            } else {
              s = readFileText(xmlFileFullName);
            }

            if(s == null || s.trim().equals("")){
              errorCode = "ER0617";
              errorMessage = errorCode + "#Urf contents is none";
              if(useLog){
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[E][URF][RESPONSE] > ERROR : " + errorMessage + " - " + xmlFileFullName)
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
              sendError(reqSocket, errorMessage);
            }else{
              sendText(reqSocket, s);
            }
          }
        }else{
          errorCode     = "ER0618";
          errorMessage =  errorCode + "#Urf file not found";
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][URF][RESPONSE] > ERROR : " + errorMessage + " - " + xmlFileFullName)
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          sendError(reqSocket, errorMessage);
        }
      }
    }catch(Exception e){
      errorCode     = "ER0619";
      errorMessage =  errorCode + "#An unknown error occurred while sending urf";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][URF][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);
    }finally{
      if(bout != null){
        try{
          bout.close();
          bout = null;
        }catch(Exception e){
        }
      }
      if(out != null){
        try{
          out.close();
          out = null;
        }catch(Exception e){
        }
      }
      if(in != null){
        try{
          in.close();
          in = null;
        }catch(Exception e){
        }
      }
    }
    if(useLog){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF][RESPONSE] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    if(useLog){
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][URF] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
  }


  /***
   * 엔진을 실행하여 pdf 자료를 만들어 클라이언트에게 전달한다.
   *
   ***/
  private void sendPdf(Socket reqSocket, String resId, Element resourceconfig, String key, String urfType, String resultDir, String jrfDir, String jrfFile
      ,String arg, boolean isStreaming, String exportSeq, String session, boolean useLog, boolean isVoiceye, StringBuffer messageBuffer){

    //정의 : 변수 정의
    if(useLog){
      appendLine(messageBuffer, "------------------------------------------------------------");
      appendLine(messageBuffer, "> PDF START.");
    }
    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    //정의 : URF 파일의 절대 경로 입력
    String baseDirectory = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;
    String xmlFileFullName = baseDirectory + "/" + "urf" + "/" + jrf_base + ".xml";
    String xmlInfoFileFullName = baseDirectory + "/" + "urf" + "/" + jrf_base + ".xmlinfo";

    if(!isPathInside(normalizePath(resultDir + "/" + resId), xmlInfoFileFullName)) {
      if(useLog) {
        appendLine(messageBuffer, "> Error : [OUTPUT_PDF] INVALID PATH.");
      }
      sendError(reqSocket, "ER0618#Urf file not found");
      return;
    }

    // S3URF 확인
    if(s3Enabled && !new File(xmlFileFullName).exists()) {
      try {
        Method method = s3ClientClass.getMethod("doesObjectExist", new Class[]{String.class, String.class});
        if (method != null) {
          String s3Path = "results/" + resId + "/" + key.trim() + "/" + jrf_base + "/" + exportSeq + "/" + "urf" + "/";
          Object obj = method.invoke(s3Client, new Object[]{s3BucketName, s3Path + jrf_base + ".xml"});
          if(obj != null) {
            boolean exist = new Boolean(obj.toString()).booleanValue();
            if (exist) {
              File urfDir = new File(baseDirectory + "/" + "urf" + "/");
              if(!urfDir.exists()) {
                if(!urfDir.mkdirs()) {
                  appendLine(messageBuffer, "> Error : [OUTPUT_PDF] URF DIRECTORY CREATE FAIL.");
                }
              }
              s3ClientClass.getMethod("fileDownloadAll", new Class[]{String.class, String.class, String.class}).invoke(s3Client, new Object[]{s3BucketName, s3Path, baseDirectory + "/" + "urf" + "/"});
            } else {
              appendLine(messageBuffer, "> Error : [OUTPUT_PDF] S3 URF FILE DOES NOT EXIST.");
            }
          }
        }
      } catch (Exception e) {
        appendLine(messageBuffer, "> Error : [OUTPUT_PDF] S3 FILE DOWNLOAD FAIL - EXCEPTION [" + e.getMessage() + "]");
      }
    }

    String pdfFileFullName = baseDirectory + "/" + "pdf" + "/" + jrf_base + "_" + exportSeq + ".pdf";
    if(!isPathInside(normalizePath(resultDir + "/" + resId), pdfFileFullName)) {
      if(useLog) {
        appendLine(messageBuffer, "> Error : [OUTPUT_PDF] INVALID PATH.");
      }
      sendError(reqSocket, "ER0677#An unknown error occurred while creating file");
      return;
    }
    File tf = new File(baseDirectory + "/" + "pdf");

    if(!tf.exists()){
      if(!tf.mkdirs()){
        if(useLog) {
          appendLine(messageBuffer, "> PDF Directory creation fail : " + baseDirectory + "/" + "pdf");
        }else{
          System.out.println("PDF Directory creation fail : " + baseDirectory + "/" + "pdf");
        }
      }
    }

    if(isStreaming) {
      RandomAccessFile infoFile = null;
      try{
        infoFile = new RandomAccessFile(xmlInfoFileFullName, "r");
        long startTime = System.currentTimeMillis();
        while(true) {
          infoFile.seek(0);
          int totalPage = infoFile.readInt();
          int pageStatus = infoFile.readInt();
          if(pageStatus == 0 || pageStatus == 9){
            break;
          }
          if(System.currentTimeMillis() - startTime > connectionTimeMillis) throw new IOException("Timeout");
          Thread.currentThread().sleep(100);
        }
      }catch(Exception e){
      }finally{
        if(infoFile != null){
          try{
            infoFile.close();
          }catch(IOException ie){ie.printStackTrace();}
        }
      }
    }

    //정의 : 유비뷰어 엔진 수행
    UbiViewer ubiviewer = new UbiViewer(false, false);
    boolean ubiviewerResult = true;

    //정의 : 설정 파일로 부터 서블릿 경로와 센드 스트림을 입력
    ubiviewer.servletRootURL = resourceconfig.getAttributeValue("servletRoot").trim();
    ubiviewer.servletURL1    = "";
    ubiviewer.servletURL2    = "";

    //정의 : jrf 의 부모 디렉토리 입력
    ubiviewer.jrfFileDir     = "";

    //정의 : 생성된 xml 파일과 아규먼트 정보를 입력
    ubiviewer.setJrfFileName(xmlFileFullName);
    ubiviewer.arg    = arg;
    ubiviewer.exectype       = "TYPE6";

    //정의 : 유알에프에게 생성할 파일 information 입력
    ubiviewer.setExportParams("PDF", pdfFileFullName);
    ubiviewer.session      = session;
    ubiviewer.sessionid       = key;
    ubiviewer.isVoiceye = isVoiceye;

    try {
      ubiviewer.extraMessage    = resourceconfig.getAttributeValue("metaDataUrl").trim();
    } catch(Exception e) {
    }

    String fileDrmClassName = "";
    try{
      fileDrmClassName = StrUtil.nvl(resourceconfig.getAttributeValue("fileDrmClassName"), "");
    }catch(Exception e){}
    ubiviewer.setFileDrmClassName(fileDrmClassName.trim());

    String httpConnectionClassName = "";
    try{
      String httpConnectionClassNameValue = StrUtil.nvl(resourceconfig.getAttributeValue("httpConnectionClassName"), "").trim();
      if(!"".equals(httpConnectionClassNameValue)) {
        ubiviewer.setHttpConnectionClassName(httpConnectionClassNameValue);
      }
    }catch(Exception e){}

    //정의 : Windows가 아닌 경우 폰트 경로 설정
    if(System.getProperty("os.name").indexOf("Win") == -1){
      if(StrUtil.nullToEmpty(System.getProperty("sun.java2d.fontpath")).equals("")){
        ubiviewer.setFontPath(normalizePath(System.getProperty("java.home")) + pathSeparator + "lib" + pathSeparator + "fonts");
      }else{
        ubiviewer.setFontPath(normalizePath(System.getProperty("sun.java2d.fontpath")));
      }
    }

    //정의 : 엔진 수행
    if(useLog){
      appendLine(messageBuffer, "> Create.");
    }

    ViewerThread viewerThread = new ViewerThread(this, ubiviewer);

    if(urfType.equals("gzip") && isStreaming) {
      ViewerThread.setGzipStreaming(viewerThread, true);
      ViewerThread.setXmlFileName(viewerThread, xmlFileFullName);
      ViewerThread.setXmlInfoFileName(viewerThread, xmlInfoFileFullName);
    }

    //정의 : 스레드 수행
    viewerThread.start();
    long startTime = System.currentTimeMillis();
    String engineError = "";

    try{
      while(true){
        if(System.currentTimeMillis() - startTime > connectionTimeMillis){
          appendLine(messageBuffer, "> Connection Timeout.");
          engineError = "ER0615#Error connection timeout " + "[" + connectionTimeMillis + "]";
          viewerThread.interrupt();
          viewerThread.stop();
          ubiviewerResult = false;
          break;
        }
        viewerThread.join(500 * 20);
        if(!viewerThread.isAlive()) {
          break;
        }
      }
      if("".equals(engineError)) engineError = viewerThread.getErrorMessage();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      if(ubiviewer != null){
        ubiviewer = null;
      }
      if(viewerThread != null){
        viewerThread = null;
      }
    }

    if(!"".equals(engineError)) {
      appendLine(messageBuffer, "> Error : " + engineError);
      if(useLog) logger.info(messageBuffer);
      sendError(reqSocket, engineError);
      return;
    }

    //정의 : PDF 전송시작
    FileInputStream in = null;
    BufferedOutputStream out = null;
    try{
      //정의: 소켓의 연결이 끊겨있는지 확인
      if(ubiviewerResult && reqSocket.isConnected() && !reqSocket.getKeepAlive()){
        //정의: PDF 파일 전송시작
        byte[] buff = null;
        int count = 0;

        if(useLog){
          appendLine(messageBuffer, "> Transfer.");
        }

        long fileLength = new File(pdfFileFullName).length();

        in = new FileInputStream(pdfFileFullName);
        out = new BufferedOutputStream(reqSocket.getOutputStream());

        //정의: PDF 파일의 크기를 4바이트로 만듬
        byte[] size = toBytes((int)fileLength);

        //정의: 파일 크기를 먼저 보냄
        out.write(size);

        while ((count = in.read(buff = new byte[bufferSize], 0, bufferSize)) != -1){
          out.write(buff, 0, count);
        }

        //정의: 웹으로 전송되어 나가는 과정 모두 마무리 시키기
        out.flush();
      }
    }catch(SocketException ie){}catch(Exception e){
      if(useLog){
        appendLine(messageBuffer, "> Error : " + e.getMessage());
      }else{
        e.printStackTrace();
      }
      if(out == null) sendError(reqSocket, "ER0619#An unknown error occurred while sending pdf");
    }finally{
      //정의: 메시지 보내기가 끝났으므로 출력 스트림 폐기하기
      if(out != null){
        try{
          out.close();
          out = null;
        }catch(Exception e){
        }
      }
      //정의: 파일 읽어들이기가 끝났으므로 파일 폐기하기
      if(in != null){
        try{
          in.close();
          in = null;
        }catch(Exception e){
        }
      }
    }

    if(useLog){
      appendLine(messageBuffer, "> PDF END.");
      logger.info(messageBuffer);
    }

    return;
  }



  /***
   * 이미지 파일을 클라이언트에게 전달한다.
   *
   ***/
  private void sendImage(Socket reqSocket, String resId, String key, String resultDir, String jrfDir, String jrfFile, String imageId
            ,String arg, boolean isStreaming, String exportSeq,  String session, boolean useLog, StringBuffer messageBuffer){
    //정의 : 변수 정의
    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    //정의 : URF 파일의 절대 경로 입력
    String baseDirectory = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;

    String imageFileFullName = baseDirectory + "/" + "urf" + "/" + imageId;

    //정의 : S3 URF 다운로드
    if(s3Enabled) {
      File tempXmlFile = new File(baseDirectory + "/" + "urf" + "/" + jrf_base + ".xml");
      if(!tempXmlFile.exists() && isPathInside(normalizePath(resultDir + "/" + resId), tempXmlFile.getPath())) {
        try {
          Method method = s3ClientClass.getMethod("doesObjectExist", new Class[]{String.class, String.class});
          if (method != null) {
            String s3Path = "results/" + resId + "/" + key.trim() + "/" + jrf_base + "/" + exportSeq + "/" + "urf" + "/";
            Object obj = method.invoke(s3Client, new Object[]{s3BucketName, s3Path + jrf_base + ".xml"});
            if(obj != null) {
              boolean exist = new Boolean(obj.toString()).booleanValue();
              if (exist) {
                File urfDir = new File(baseDirectory + "/" + "urf" + "/");
                if(!urfDir.exists()) {
                  if(!urfDir.mkdirs()) {
                    appendLine(messageBuffer, "> Error : [OUTPUT_IMAGE] URF DIRECTORY CREATE FAIL.");
                  }
                }
                Method method2 = s3ClientClass.getMethod("fileDownloadAll", new Class[]{String.class, String.class, String.class});
                if(method2 != null) {
                  method2.invoke(s3Client, new Object[]{s3BucketName, s3Path, baseDirectory + "/" + "urf" + "/"});
                }
              } else {
                appendLine(messageBuffer, "> Error : [OUTPUT_IMAGE] S3 URF FILE DOES NOT EXIST.");
              }
            }
          }
        } catch (Exception e) {
          appendLine(messageBuffer, "> Error : [OUTPUT_IMAGE] S3 FILE DOWNLOAD FAIL - EXCEPTION [" + e.getMessage() + "]");
        }
      }
    }
    File file = new File(imageFileFullName);
    FileInputStream in = null;
    BufferedOutputStream out = null;
    try{

      byte[] buff = null;
      int count = 0;

      out = new BufferedOutputStream(reqSocket.getOutputStream());

      long fileLength = -1;

      if(file.exists() && imageFileFullName != null && new File(imageFileFullName).exists()
          && isPathInside(normalizePath(resultDir + "/" + resId), imageFileFullName)){

        fileLength = file.length();

        //정의 : 이미지 표시와 파일 크기를 먼저 보냄
        out.write("%IMAGE".getBytes());
        out.write(toBytes((int)fileLength)); //보내지는 파일과 동일한 크기

        //정의 : 실제 이미지 전송
        in = new FileInputStream(imageFileFullName);

        while ((count = in.read(buff = new byte[bufferSize], 0, bufferSize)) != -1){
          out.write(buff, 0, count);
        }

        //정의 : 웹으로 전송되어 나가는 과정 모두 마무리 시키기
        out.flush();
      }
    }catch(SocketException ie){
      ie.printStackTrace();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      //정의 : 메시지 보내기가 끝났으므로 출력 스트림 폐기하기
      if(out != null){
        try{
          out.close();
          out = null;
        }catch(Exception e){
        }
      }
      //정의 : 파일 읽어들이기가 끝났으므로 파일 폐기하기
      if(in != null){
        try{
          in.close();
          in = null;
        }catch(Exception e){
        }
      }
    }
    return;
  }



  /***
   * 엔진을 실행하고 이미지/pdf/excel 자료를 만들어 클라이언트에게 전달한다.
   *
   ***/
  private void exportDocument(Socket reqSocket, String resId, Element resourceconfig, String key, String urfType, String resultDir, String jrfDir, String jrfFile
      ,String arg, boolean isStreaming, String exportSeq, String reportTitle, String sheetName, String session, String streamData, boolean useLog, String clientType
          , String runtimeData, String datasetInfos, StringBuffer dataBuffer, int reqSubType, String reqImageType, int imageScale
          ,boolean isExportChartImage,boolean adjustpage,boolean exportLineItem, boolean isVoiceye, boolean isRedbc
          ,String password, String drmDocNumber, String drmDocName, String drmPageNames
          ,String excelPrintPaperSize, int fitWidth, int fitHeight, boolean sheetPerReport, boolean masterPage, boolean sheetPerPage, boolean skipMasterItem, int pageCount
          ,boolean hmlTableProtect, String hmlTextWrap, String tiffType, boolean tiffPerPage, int exportPageFrom, int exportPageTo, boolean asOrgImage, boolean orgItemType, int exportDs, boolean excelExportUseUrf, String clientAgent
          ,String logId, boolean useDebug, boolean useDetail){
    String errorCode = "";
    String errorMessage = "";

    StringBuffer messageBuffer = new StringBuffer();

    if(useLog) {
    	messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][EXPORT] > START")
        ;
    	logger.info(messageBuffer);
    	messageBuffer.setLength(0);
    }

    //정의 : 변수 정의
    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    //정의 : 출력 파일로 이동할 경로
    String baseDirectoryFile = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;

    String urfFileFullName = baseDirectoryFile + "/" + "urf" + "/" + jrf_base + ".xml";
    String xmlInfoFileFullName = baseDirectoryFile + "/" + "urf" + "/" + jrf_base + ".xmlinfo";
    String baseHttpDir = "/results/" + resId + "/" + key.trim() + "/" + jrf_base + "/" + exportSeq + "/" + "export";

    if(!isPathInside(normalizePath(resultDir + "/" + resId), xmlInfoFileFullName)) {
      sendError(reqSocket, "ER0674#Urf file not found");
      return;
    }

    // The Excel made from the form reads a local form only from inside jrfDir
    if((reqSubType == exportExcel2Type || (!excelExportUseUrf && reqSubType == exportExcelType))
        && !"false".equalsIgnoreCase(resourceconfig.getAttributeValue("isLocalFile")) && jrfDir.toUpperCase().indexOf("HTTP") != 0) {
      String[] arrFiles = jrfFile.split(",");
      for(int x = 0; x < arrFiles.length; x++){
        if(!isPathInside(jrfDir, jrfDir + "/" + arrFiles[x])) {
          sendError(reqSocket, "ER0612#Jrf file not found [" + jrfFile + "]");
          return;
        }
      }
    }

    if(isStreaming) {
      RandomAccessFile infoFile = null;
      try{
        infoFile = new RandomAccessFile(xmlInfoFileFullName, "r");
        long startTime = System.currentTimeMillis();
        while(true){
          infoFile.seek(0);
          int totalPage = infoFile.readInt();
          int pageStatus = infoFile.readInt();
          if(pageStatus == 0 || pageStatus == 9){
            break;
          }
          if(System.currentTimeMillis() - startTime > connectionTimeMillis) throw new IOException("Timeout");
          Thread.currentThread().sleep(100);
        }
      }catch(Exception e){
        if(!s3Enabled) {
          errorCode     = "ER0672";
          errorMessage =  errorCode + "#Error accessing info file";
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][EXPORT] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          sendError(reqSocket, errorMessage);
          if(useLog) {
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[I][EXPORT] > END")
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          return;
        }
      }finally{
        if(infoFile != null){
          try{
            infoFile.close();
          }catch(IOException ie){ie.printStackTrace();}
        }
      }
    }

    File tf = new File(baseDirectoryFile + "/" + "export");

    File f = new File(urfFileFullName);

    if(s3Enabled && !f.exists()) {
      if(useLog && useDebug) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT][S3] > START")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      try {
        Method method = s3ClientClass.getMethod("doesObjectExist", new Class[]{String.class, String.class});
        if (method != null) {
          String s3Path = "results/" + resId + "/" + key.trim() + "/" + jrf_base + "/" + exportSeq + "/" + "urf" + "/";
          Object obj = method.invoke(s3Client, new Object[]{s3BucketName, s3Path + jrf_base + ".xml"});
          if(obj != null) {
            boolean exist = new Boolean(obj.toString()).booleanValue();
            if (exist) {
              File urfDir = new File(baseDirectoryFile + "/" + "urf" + "/");
              if(!urfDir.exists()) {
                if(!urfDir.mkdirs()) {
                  if(useLog) {
                    messageBuffer
                      .append(logger.format(logId, "UBISERVICE"))
                      .append("[E][EXPORT][S3] > ERROR : URF DIRECTORY CREATE FAIL - " + baseDirectoryFile + "/" + "urf" + "/")
                      ;
                    logger.info(messageBuffer);
                    messageBuffer.setLength(0);
                  }
                }
              }
              Method method2 = s3ClientClass.getMethod("fileDownloadAll", new Class[]{String.class, String.class, String.class});
              if(method2 != null) {
                method2.invoke(s3Client, new Object[]{s3BucketName, s3Path, baseDirectoryFile + "/" + "urf" + "/"});
              }
            } else {
              if(useLog) {
                messageBuffer
                  .append(logger.format(logId, "UBISERVICE"))
                  .append("[E][EXPORT][S3] > ERROR : URF FILE DOES NOT EXIST")
                  ;
                logger.info(messageBuffer);
                messageBuffer.setLength(0);
              }
            }
          }
        }
      } catch (Exception e) {
        errorCode     = "ER0673";
        errorMessage =  errorCode + "#Error downloading urf file [S3]";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][EXPORT][S3] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        if(useLog && useDebug) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][EXPORT][S3] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][EXPORT] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }
      if(useLog && useDebug) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT][S3] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    //정의 : URF 파일 존재 유무 확인
    if(!f.exists()){
      if("".equals(errorMessage)) {
        errorCode     = "ER0674";
        errorMessage =  errorCode + "#Urf file not found";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][EXPORT] > ERROR : " + errorMessage)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }
      sendError(reqSocket, errorMessage);
      if(useLog) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      return;
    }

    //정의 : Export 파일 이름
    String exportFileName = null;

    //정의 : JRF 이름
    String jrfname = jrf_base;

    String hmlType = "hml";

    //정의 : 확장자 체크
    if(reqSubType == exportPdfType) {
      exportFileName = jrfname + ".pdf";
    } else if(reqSubType == exportExcelType){
      exportFileName = jrfname + ".xlsx";
    } else if(reqSubType == exportExcel2Type) {
      exportFileName = jrfname + ".xlsx";
    } else if(reqSubType == exportRtfType) {
      exportFileName = jrfname + ".rtf";
    } else if(reqSubType == exportHwpType) {
      reqSubType = exportHmlType;
      exportFileName = jrfname + ".hwp";
      hmlType = "hwp";
    } else if(reqSubType == exportHmlType) {
      exportFileName = jrfname + ".hml";
    } else if(reqSubType == exportPptxType) {
      exportFileName = jrfname + ".pptx";
    } else if(reqSubType == exportDocxType) {
      exportFileName = jrfname + ".docx";
    } else if(reqSubType == exportXlsType) {
      exportFileName = jrfname + ".xls";
    } else if(reqSubType == exportImageType){
      exportFileName = jrfname + "." + reqImageType;
    } else {
      errorCode     = "ER0675";
      errorMessage =  errorCode + "#An unknown export type [" + reqSubType + "]";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][EXPORT] > ERROR : " + errorMessage)
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);
      if(useLog) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      return;
    }

    String exportFileFullName = baseDirectoryFile
                                + "/" + "export"
                                + "/" + exportFileName;
    File exportFile = new File(exportFileFullName);

    if(!isPathInside(normalizePath(resultDir + "/" + resId), exportFileFullName)) {
      sendError(reqSocket, "ER0677#An unknown error occurred while creating file");
      return;
    }

    if(useLog && useDebug) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][EXPORT] > EXPORT FILE : " + exportFileFullName)
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    if(exportFile.exists()) {
      exportFile.delete();
    }

    if(!tf.exists()){
      if(!tf.mkdirs()){
        errorCode     = "ER0676";
        errorMessage = errorCode + "#Export directory creation fail";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][EXPORT] > ERROR : " + errorMessage + " - " + normalizePath(tf.getAbsolutePath()))
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }else{
          System.out.println(errorMessage + " - " + normalizePath(tf.getAbsolutePath()));
        }
        sendError(reqSocket, errorMessage);
        if(useLog) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][EXPORT] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        return;
      }
    }

    String fileDrmClassName = "";
    try{
      fileDrmClassName = StrUtil.nvl(resourceconfig.getAttributeValue("fileDrmClassName"), "");
    }catch(Exception e){
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][EXPORT] > SET FILE_DRM_CLASS_NAME EXCEPTION : " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][EXPORT][UBIVIEWER] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    //정의 : 유비뷰어 엔진 수행
    UbiViewer ubiviewer = new UbiViewer(false, false);

    ubiviewer.debugKey = logId;
    ubiviewer.isDebug = useDebug;
    ubiviewer.isCommonItemLogEnabled = useDetail;
    ubiviewer.logId = "[EXPORT]";

    ubiviewer.setExportPassword(password);

    if(reqSubType == exportExcel2Type || (!excelExportUseUrf && reqSubType == exportExcelType)) {

      boolean resource = true;

      try {
        String resourceStr = resourceconfig.getAttributeValue("resource");
        if(resourceStr.equals("false")) {
          resource  = false;
        }
      } catch(Exception e) {
      }

      if(!resource) {
        ubiviewer.resource = "fixed";
      }

      //정의: 파일이름
      ubiviewer.fileURL          = resourceconfig.getAttributeValue("fileUrl").trim();

      //정의: 서블릿 URL
      ubiviewer.servletRootURL   = resourceconfig.getAttributeValue("servletRoot").trim();
      ubiviewer.servletURL1      = "";
      ubiviewer.servletURL2      = "";

      //정의: 엔진 URL
      ubiviewer.ubiServerURL     = resourceconfig.getAttributeValue("ubiserverUrl").trim();

      //정의: jrf 경로
      ubiviewer.jrfFileDir      = jrfDir + "/";
      ubiviewer.jrfFileName     = jrfFile;

      ubiviewer.arg    = arg;

      if(streamData != null && !streamData.equals("null") && !streamData.equals("")) {
        ubiviewer.servletURL2 = "";
        ubiviewer.isLocalData = true;
        ubiviewer.dataSource = streamData;
      } else {
        ubiviewer.dataSource = resourceconfig.getAttributeValue("dataSource").trim();
      }

      //정의: 메타데이터URL
      try {
        ubiviewer.extraMessage    = resourceconfig.getAttributeValue("metaDataUrl").trim();
      } catch(Exception e) {
      }

      //정의: 로컬 파일 여부
      String newIsLocalFile = resourceconfig.getAttributeValue("isLocalFile");
      if(newIsLocalFile != null && newIsLocalFile.equalsIgnoreCase("false")){
        ubiviewer.isLocalFile = false;
      }else{
        ubiviewer.isLocalFile = true;
      }

      //정의: 넥사크로
      if(clientType != null && clientType.equals("nexacro")) {
        ubiviewer.clientType = "nexacro";
        if(runtimeData == null || runtimeData.equals("")) {
        } else {
          ubiviewer.isRuntimeReport = true;
          ubiviewer.runtimeReportSrc = runtimeData;
        }
        ubiviewer.datasetInfos = datasetInfos;
      }else if(clientType != null && clientType.equals("html")) {
        ubiviewer.clientType = "html";
        if(runtimeData == null || runtimeData.equals("")) {
        } else {
          ubiviewer.isRuntimeReport = true;
          ubiviewer.runtimeReportSrc = runtimeData;
        }
      }

      //정의 : 엑셀 리포트
      ubiviewer.exectype       = "TYPE6";
      try{
        ubiviewer.coldim = resourceconfig.getAttributeValue("coldim").trim();
        ubiviewer.rowdim = resourceconfig.getAttributeValue("rowdim").trim();
      }catch(Exception e){}

      if(!sheetName.equals("")){
        ubiviewer.sheetName = sheetName;
      }

      //정의 : adjustpage
      try{
        ubiviewer.adjustpage             = adjustpage;
        ubiviewer.excelExportLineItem     = exportLineItem;
        ubiviewer.isExportChartImage     = isExportChartImage;
        ubiviewer.excelPrintPaperSize     = excelPrintPaperSize;
        ubiviewer.excelPrintfitWidth     = fitWidth;
        ubiviewer.excelPrintfitHeight     = fitHeight;
        ubiviewer.excelOrgItemType        = orgItemType;

      }catch(Exception e){}

      if(!excelExportUseUrf && reqSubType == exportExcelType) {
        ubiviewer.setExportParams("EXCEL_XML", exportFileFullName);
      } else {
        if(skipMasterItem) {
          ubiviewer.setExportParams("EXCEL_XML_NO_OMIT", exportFileFullName);
        } else {
          ubiviewer.setExportParams("EXCEL_xml_no", exportFileFullName);
        }
      }
    } else {


      //정의: 설정 파일로 부터 서블릿 경로와 센드 스트림을 입력
      ubiviewer.servletRootURL = resourceconfig.getAttributeValue("servletRoot").trim();
      ubiviewer.servletURL1    = "";
      ubiviewer.servletURL2    = "";

      //정의: jrf 의 부모 디렉토리를 입력
      ubiviewer.jrfFileDir     = "";

      //정의: 생성된 xml 파일과 아규먼트 정보를 입력
      ubiviewer.setJrfFileName(urfFileFullName);
      ubiviewer.exectype       = "TYPE6";
      ubiviewer.arg    = arg;

      //정의: 메타데이터URL
      try {
        ubiviewer.extraMessage    = resourceconfig.getAttributeValue("metaDataUrl").trim();
      } catch(Exception e) {
      }

      //정의 : export 옵션
      try{
        ubiviewer.excelExportLineItem     = exportLineItem;
        ubiviewer.isExportChartImage     = isExportChartImage;
        ubiviewer.adjustpage             = adjustpage;
        ubiviewer.isVoiceye = isVoiceye;
        if(isVoiceye) {
          ubiviewer.voiceyeClassName = resourceconfig.getAttributeValue("voiceyeClassName").trim();
        }
        ubiviewer.excelPrintPaperSize     = excelPrintPaperSize;
        ubiviewer.excelPrintfitWidth     = fitWidth;
        ubiviewer.excelPrintfitHeight     = fitHeight;
        ubiviewer.excelSheetPerReport     = sheetPerReport;
        ubiviewer.excelSheetPerMasterPage = masterPage;
        ubiviewer.excelSheetPerPage       = sheetPerPage;
        ubiviewer.excelSheetPerPageCount  = pageCount;
        ubiviewer.excelOrgItemType        = orgItemType;
        ubiviewer.hml_TableProtect        = hmlTableProtect;
        ubiviewer.defaultExportType       = hmlType;
        ubiviewer.floatingTextMode        = hmlTextWrap;
        ubiviewer.exportAsOrgImage        = asOrgImage;
        if(!asOrgImage) {
          ubiviewer.exportDataScale = exportDs;
        }
      }catch(Exception e){}

      String multiLanguageSupport = resourceconfig.getAttributeValue("multiLanguageSupport");
      if(!StrUtil.isEmpty(multiLanguageSupport)) {
        String multiLanguageSupportValue = multiLanguageSupport.trim();
        try{
          ubiviewer.setMultiLanguageSupport(new Boolean(multiLanguageSupportValue));
        }catch(Exception e){}
      }

      //정의: 생성하려고 하는 포맷을 알려줄것 .
      if(reqSubType == exportPdfType){

        ubiviewer.isRedbc = isRedbc;
        if(isRedbc) {
          ubiviewer.drmDocNumber = drmDocNumber;
          ubiviewer.drmDocName = drmDocName;
          ubiviewer.drmPageNames = drmPageNames;

          Element redbcInfo = document.getRootElement().getChild(redbcTag);
          if(redbcInfo != null){
            ubiviewer.drmCopyProtectFileName = StrUtil.nvl(redbcInfo.getAttributeValue("drmCopyProtectFileName"),"");
            ubiviewer.drmBarcodeType = StrUtil.nvl(redbcInfo.getAttributeValue("drmBarcodeType"),"");
            int drmBarcodeCount = 1;
            try{
              drmBarcodeCount = (Integer.parseInt(redbcInfo.getAttributeValue("drmBarcodeCount")));
            }catch(Exception e){}
            ubiviewer.startPage = drmBarcodeCount;
          }
        }

        ubiviewer.setExportParams("PDF", exportFileFullName);

      }else if(reqSubType == exportRtfType){
        ubiviewer.setExportParams("RTF", exportFileFullName);

      }else if(reqSubType == exportImageType){
        if(reqImageType.equals("tif")) {
          ubiviewer.setExportParams("IMAGE", exportFileFullName, tiffType);
        }else {
          ubiviewer.setExportParams("IMAGE", exportFileFullName);
        }
        ubiviewer.setImageScale(imageScale);
        ubiviewer.isZipExportFile = true;
        if(tiffPerPage) {
          ubiviewer.isTiffPerPage = true;
        }
      }else if(reqSubType == exportHmlType){
        ubiviewer.setExportParams("HML", exportFileFullName);
      } else if(reqSubType == exportPptxType){
        ubiviewer.setExportParams("PPTX", exportFileFullName);
      } else if(reqSubType == exportDocxType){
        ubiviewer.setExportParams("DOCX", exportFileFullName);
      } else if(reqSubType == exportExcelType || reqSubType == exportXlsType) {
        if(!sheetName.equals("")){
          ubiviewer.sheetName = sheetName;
        }

        //정의: 생성하려고 하는 엑셀 포맷 알려줄것
        if(reqSubType == exportXlsType){
          ubiviewer.setExportParams("EXCEL", exportFileFullName);
        } else {
          ubiviewer.setExportParams("EXCEL_xml", exportFileFullName);
        }
      }

      //정의 : 내보낼 페이지 범위 지정
      if((exportPageFrom > 0) && (exportPageTo > 0)) {
        ubiviewer.setExportPages(exportPageFrom, exportPageTo);
        if(useLog && useDebug && useDetail) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][EXPORT][UBIVIEWER] > SET EXPORT_PAGE : " + exportPageFrom + " ~ " + exportPageTo)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }
    }

    if(key != null && !"".equals(key)) {
      ubiviewer.sessionid = key;
    }

    //정의 : JVM이 Windows가 아닐경우 폰트 셋팅
    if(System.getProperty("os.name").indexOf("Win") == -1){
      String tt = "";
      String fontPath = "";
      if(StrUtil.nullToEmpty(System.getProperty("sun.java2d.fontpath")).equals("")){
        fontPath = normalizePath(System.getProperty("java.home")) + pathSeparator + "lib" + pathSeparator + "fonts";
      }else{
        fontPath = normalizePath(System.getProperty("sun.java2d.fontpath"));
      }
      ubiviewer.setFontPath(fontPath);
      if(useLog && useDebug && useDetail) {
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT][UBIVIEWER] > SET FONTPATH : " + fontPath)
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }
    ubiviewer.setFileDrmClassName(fileDrmClassName.trim());

    String httpConnectionClassName = "";
    try{
      String httpConnectionClassNameValue = StrUtil.nvl(resourceconfig.getAttributeValue("httpConnectionClassName"), "").trim();
      if(!"".equals(httpConnectionClassNameValue)) {
        ubiviewer.setHttpConnectionClassName(httpConnectionClassNameValue);
      }
    }catch(Exception e){
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][EXPORT][UBIVIEWER] > SET HTTP_CONNECTION_CLASS_NAME EXCEPTION : " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    try{

      //정의 : 유비레포트 엔진 가동
      ubiviewer.socketOutput = reqSocket.getOutputStream();
      int count = 0;

      //정의 : LF 전송
      if(!isLegacyIe(clientAgent)) {
        reqSocket.getOutputStream().write(new byte[1]);
        reqSocket.getOutputStream().flush();
      }
      if(reqSubType == exportExcelType || reqSubType == exportExcel2Type || reqSubType == exportXlsType) {
        if(reqSubType != exportExcel2Type && urfType.equals("gzip") && isStreaming && excelExportUseUrf) {
          ubiviewer.RetrieveGZipUrf(urfFileFullName, xmlInfoFileFullName, true);
        } else {
          ubiviewer.loadReport();
        }
      } else {
        ubiviewer.exportHtmlUrf(urfFileFullName, xmlInfoFileFullName, isStreaming, urfType);
      }

      errorMessage = ubiviewer.getLastError();

    }catch(Exception e){
      errorCode = "ER0677";
      errorMessage = errorCode + "#An unknown error occurred while creating file";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][EXPORT][UBIVIEWER] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][EXPORT][UBIVIEWER] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    if(!"".equals(errorMessage)) {
      sendError(reqSocket, errorMessage);
    } else {

      // EXPORT FILE S3 UPLOAD
      if(s3Enabled) {
        if(useLog && useDebug) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][EXPORT][S3] > START")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        try {
          Method method = s3ClientClass.getMethod("fileUpload", new Class[]{String.class, String.class, File.class});
          if(method != null) {
            method.invoke(s3Client, new Object[]{s3BucketName, baseHttpDir, new File(exportFileFullName)});
            Thread.currentThread().sleep(100);
          }
        } catch (Exception e) {
          if(useLog) {
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][EXPORT][S3] > EXPORT FILE UPLOAD EXCEPTION : " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
        }
        if(useLog && useDebug) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][EXPORT][S3] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }

      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT][RESPONSE] > START")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }

      String exportFileNameSend = exportFileName;
      try{

        if(reqSubType == exportImageType) {
          exportFileNameSend = jrfname + "." + "zip";
        }

        //정의 : 클라이언트로 다운로드 파일 이름 전송
        reqSocket.getOutputStream().write(("^filename#" + exportFileNameSend).getBytes("UTF-8"));

      }catch(Exception e){
        errorCode     = "ER0678";
        errorMessage =  errorCode + "#Error sending export file name";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][EXPORT][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage() + " : " + exportFileNameSend)
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        sendError(reqSocket, errorMessage);
      }finally{
        //정의 : 메시지 보내기가 끝났으므로 출력 스트림 폐기하기
        if("".equals(errorMessage)){
          try{
            if(reqSocket != null && reqSocket.getOutputStream() != null){
              reqSocket.getOutputStream().close();
            }
          }catch(Exception e){
            if(useLog){
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[E][EXPORT][RESPONSE] > OUTPUT STREAM EXCEPTION : " + e.getMessage())
                ;
              logger.info(messageBuffer);
              messageBuffer.setLength(0);
            }
          }
        }
      }

      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][EXPORT][RESPONSE] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][EXPORT] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    return;
  }



  /***
   * 다운로드를 위한 파일을 클라이언트에게 전달한다.
   *
   ***/
  private void sendDownload(Socket reqSocket, String resId, String key, String resultDir, String jrfDir, String jrfFile, String exportFileName, String exportSeq,
      boolean useLog, StringBuffer dataBuffer, String logId, boolean useDebug,boolean useDetail){

    String protocolType = "";

    StringBuffer messageBuffer = new StringBuffer();

    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][DOWNLOAD] > START")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }

    String jrffile = "";
    if(jrfFile.lastIndexOf(",") < 0) {
      jrffile  = jrfFile.substring(0, jrfFile.lastIndexOf("."));
    } else {
      jrffile  = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.substring(0, jrfFile.indexOf(",")).lastIndexOf("."));
    }
    String jrf_base = normalizePath(jrffile);
    if(jrf_base.lastIndexOf('/') > 0) {
      jrf_base = jrf_base.substring(jrf_base.lastIndexOf('/') + 1);
    }

    String baseDirectory = normalizePath(resultDir + "/" + resId + "/" + key.trim()) + "/" + jrf_base + "/" + exportSeq;
    String xmlFileFullName = baseDirectory + "/" + "export" + "/" + exportFileName;
    // S3 다운로드
    File downloadFile = new File(xmlFileFullName);
    boolean isFile = downloadFile.exists();
    boolean isInside = isPathInside(normalizePath(resultDir + "/" + resId), xmlFileFullName);
    if(useLog && useDebug) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][DOWNLOAD] > FILE : [" + xmlFileFullName + "][" + isFile + "]")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    if(!isFile && isInside) {
      if(s3Enabled) {
        if(useLog && useDebug) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][DOWNLOAD][S3] > START")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
        try {
          Method method = s3ClientClass.getMethod("doesObjectExist", new Class[]{String.class, String.class});
          if (method != null) {
            String s3Path = "results/" + resId + "/" + key.trim() + "/" + jrf_base + "/" + exportSeq + "/" + "export";
            if(useLog && useDebug) {
              messageBuffer
                .append(logger.format(logId, "UBISERVICE"))
                .append("[I][DOWNLOAD][S3] > BUCKET : [" + s3BucketName + "], PATH : [" + s3Path + "/" + exportFileName + "]")
                ;
              logger.info(messageBuffer);
              messageBuffer.setLength(0);
            }
            Object obj = method.invoke(s3Client, new Object[]{s3BucketName, s3Path + "/" + exportFileName});
            if(obj != null) {
              boolean exist = new Boolean(obj.toString()).booleanValue();
              if (exist) {
                File exportDir = new File(baseDirectory + "/" + "export" + "/");
                if(!exportDir.exists()) {
                  if(!exportDir.mkdirs()) {
                    if(useLog) {
                      messageBuffer
                        .append(logger.format(logId, "UBISERVICE"))
                        .append("[E][DOWNLOAD][S3] > ERROR : EXPORT DIRECTORY CREATE FAIL.")
                        ;
                      logger.info(messageBuffer);
                      messageBuffer.setLength(0);
                    }
                  }
                }
                Method methodDown = s3ClientClass.getMethod("fileDownload", new Class[]{String.class, String.class, String.class, String.class});
                if(methodDown != null) {
                  methodDown.invoke(s3Client, new Object[]{s3BucketName, "/" + s3Path, exportFileName, baseDirectory + "/" + "export" + "/"});
                }
                if(useLog && useDebug) {
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[I][DOWNLOAD][S3] > FILE DOWNLOAD SUCCESS.")
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
              } else {
                if(useLog) {
                  messageBuffer
                    .append(logger.format(logId, "UBISERVICE"))
                    .append("[E][DOWNLOAD][S3] > ERROR : FILE DOES NOT EXISTS.")
                    ;
                  logger.info(messageBuffer);
                  messageBuffer.setLength(0);
                }
              }
            }
          }
        } catch (Exception e) {
          if(useLog) {
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][DOWNLOAD][S3] > EXCEPTION : EXPORT FILE DOWNLOAD FAIL - " + e.getMessage())
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
        }
        if(useLog && useDebug) {
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[I][DOWNLOAD][S3] > END")
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }
      }
    }

    String errorCode     = "";

    String errorMessage  = "";
    if(!isInside || !downloadFile.exists()){
      errorCode     = "ER0681";
      errorMessage =  errorCode + "#File not found" + " [" + exportFileName + "]";
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[E][DOWNLOAD] > ERROR : " + errorMessage)
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
      sendError(reqSocket, errorMessage);
    }else{
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][DOWNLOAD][RESPONSE] > START")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }

      //정의 : 출력스트림과 읽어 들이기 위한 파일 정의
      BufferedOutputStream out = null;
      FileInputStream in = null;
      try{
        if(reqSocket.isConnected() && !reqSocket.getKeepAlive()){
          int count = 0;
          byte[] buff = null;

          in = new FileInputStream(downloadFile);
          out = new BufferedOutputStream(reqSocket.getOutputStream());

          while((count = in.read(buff = new byte[bufferSize], 0, bufferSize)) != -1){
            out.write(buff, 0, count);
          }

          out.flush();

        }else{
          errorCode     = "ER0682";
          errorMessage =  errorCode + "#Socket connection is closed";
          if(useLog){
            messageBuffer
              .append(logger.format(logId, "UBISERVICE"))
              .append("[E][DOWNLOAD][RESPONSE] > ERROR : " + errorMessage)
              ;
            logger.info(messageBuffer);
            messageBuffer.setLength(0);
          }
          sendError(reqSocket, errorMessage);
        }
      }catch(Exception e){
        errorCode     = "ER0683";
        errorMessage =  errorCode + "#An unknown error occurred while sending file";
        if(useLog){
          messageBuffer
            .append(logger.format(logId, "UBISERVICE"))
            .append("[E][DOWNLOAD][RESPONSE] > EXCEPTION : " + errorMessage + " - " + e.getMessage())
            ;
          logger.info(messageBuffer);
          messageBuffer.setLength(0);
        }else{
          e.printStackTrace();
        }
        sendError(reqSocket, errorMessage);
      }finally{
        if(out != null){
          try{
            out.close();
            out = null;
          }catch(Exception e){
          }
        }
        if(in != null){
          try{
            in.close();
            in = null;
          }catch(Exception e){
          }
        }
      }
      if(useLog){
        messageBuffer
          .append(logger.format(logId, "UBISERVICE"))
          .append("[I][DOWNLOAD][RESPONSE] > END")
          ;
        logger.info(messageBuffer);
        messageBuffer.setLength(0);
      }
    }
    if(useLog) {
      messageBuffer
        .append(logger.format(logId, "UBISERVICE"))
        .append("[I][DOWNLOAD] > END")
        ;
      logger.info(messageBuffer);
      messageBuffer.setLength(0);
    }
    return;
  }



  /***
   * xml 파일의 지정 구간(페이지)을 읽어 문자열로 돌려준다.
   *
   * @param xmlFileName String
   * @param position long
   * @param length long
   *
   ***/
  private synchronized String readPageContents(String xmlFileName, long position, long length) {
    String pageContents = "";
    FileInputStream input = null;

    ByteArrayOutputStream bab = new ByteArrayOutputStream();

    try{
      input = new FileInputStream(new File(xmlFileName));
      input.skip(position);

      byte []buff = null;
      int count = 0;

      if(position != 0) {
        bab.write("<Doc>".getBytes());
      }
      while((count = input.read(buff = new byte[bufferSize], 0, (int)Math.min(bufferSize, length))) > 0){
        bab.write(buff, 0, count);
        length -= count;
        if(length == 0){
          break;
        }
      }
      bab.write("</Doc>".getBytes());
      pageContents = bab.toString("UTF-8"); //스트링 페이지 변환
      bab.close();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      if(input != null){
        try{
          input.close();
        }catch(Exception e){}
      }
    }
    return pageContents;
  }



  /***
   * 파일 전체를 UTF-8 문자열로 읽어 돌려준다.
   *
   * @param fileName String
   *
   ***/
  private synchronized String readFileText(String fileName) {
    StringBuffer sbuff = new StringBuffer();

    //정의 : 파일 읽어들이기 준비
    BufferedReader in = null;

    //정의 : 파일 읽어들이기 시작
    try {
      int count = 0;
      char[] buff = null;

      //정의 : 파일 읽어들이기
      in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)), "UTF-8"));

      //정의 : 실제 읽기 시작
      while ((count = in.read(buff = new char[bufferSize], 0, bufferSize)) != -1) {
        sbuff.append(buff, 0, count);
      }
      in.close();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      if(in != null){
        try{
          in = null;
        }catch(Exception e){}
      }
    }

    return sbuff.toString().trim();
  }







  /*********************************************************
   * 기본 지원 함수
   *********************************************************/

  /***
   *
   * 비어 있는 문자열인가 확인
   *
   */
  private boolean isBlank(String s){
    if(s==null) return true;
    else return s.trim().length() == 0;
  }

  /***
   *
   * 경로 구분자를 '/'로 바꾸고 끝의 '/'를 제거
   *
   */
  private String normalizePath(String path){
    if(!isBlank(path)){
      path = ReplaceUtil.replace(path, backslash, pathSeparator);
      while(path.lastIndexOf(pathSeparator) == path.length() - 1){
        path = path.substring(0,path.lastIndexOf(pathSeparator));
      }
    }
    return path;
  }

  /***
   *
   * 경로가 기준 디렉토리 안에 있는지 확인
   *
   */
  private boolean isPathInside(String dir, String path){
    try{
      String base = new File(dir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.equals(base) || target.startsWith(base + File.separator);
    }catch(IOException e){
      return false;
    }
  }

  /**
   *
   * legacy ie인가 아닌가?
   *
   */
  private boolean isLegacyIe(String agent) {
    if(agent.indexOf("MSIE 6.0") != -1) return true;
    if(agent.indexOf("MSIE 7.0") != -1) return true;
    if(agent.indexOf("MSIE 8.0") != -1) return true;
    return false;
  }


  /***
   *
   * 정수를 바이트로 변환하기
   *
   * @param i int
   *
   */
  public final byte[] toBytes(int i) {
    byte[] result = new byte[4];

    result[0] = (byte)(i >> 24 & 0xFF);
    result[1] = (byte)(i >> 16 & 0xFF);
    result[2] = (byte)(i >> 8 & 0xFF);
    result[3] = (byte)(i & 0xFF);

    return result;
  }



  /*********************************************************
   * 다른 클래스에서 사용하는 접근 함수
   *********************************************************/
  static final String getLineSeparator(UbiService service) {
    return service.lineSeparator;
  }

  static final boolean isS3Enabled(UbiService service) {
    return service.s3Enabled;
  }

  static final Class getS3ClientClass(UbiService service) {
    return service.s3ClientClass;
  }

  static final String getS3BucketName(UbiService service) {
    return service.s3BucketName;
  }

  static final Object getS3Client(UbiService service) {
    return service.s3Client;
  }

  static final Element findResourceOf(UbiService service, String resId) {
    return service.findResource(resId);
  }

  static final String normalizePathOf(UbiService service, String path) {
    return service.normalizePath(path);
  }

}
