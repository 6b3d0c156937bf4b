/*
 * Answers one client socket request for a generated report by reading files under
 * request.resultDir that are still being written while the request waits. run turns REQTYPE into a
 * call to one of three senders: a single page (91), a stream of running page counts (99), or the
 * whole print output (1). Each sender builds the same directory from RESID, KEY, the JRFFILE stem
 * and EXPORTSEQ, and rejects it through isInsideDir if it escapes resultDir. Each then polls a
 * binary .xmlinfo file, whose header holds the page count and a status, while it reads the
 * matching .xml data file. Failures go back through sendError on the same socket, and one
 * StringBuffer per call collects each log entry before logger.info and setLength(0) clear it.
 */
package com.quadebex.service;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * <pre>
 * Socket Connection을 관리하며 각각의 요청을 처리하는 Thread.
 * 이 Class에는 Socket을 이용하여 페이지 결과, 전체 페이지 값 등 다양한 요청을 처리하기 위한 메쏘드가 있다.
 * </pre>
 */
public class ReportResponder extends BaseRequestHandler implements Runnable
{
	// Request로 넘어오는 모든 파라메터 정보
	private Hashtable requestParams = null;
	
	// 서버 설정값
	private ServerConfig config = null;
	
	// 로거
	private ReportLogger logger = null;
	
	// 클라이언트와의 Socket
	private Socket socket = null;

	
	
    /**
     * Constructor
     * 
     * @param socket Socket 객체
     * @param config 공통설정
     * @param requestParams 클라이언트에서 넘어온 Parmeter들(key:parameter name/value:parameter value)
     * @param logger Logger 객체
     */
    public ReportResponder(Socket socket, ServerConfig config, Hashtable requestParams, ReportLogger logger)
    {
    	super();

		// The instance keeps this socket for its whole run; every sender writes both its data and
		// its error replies to it, so replies and errors share one stream.
		this.socket = socket;
		this.config = config;
		this.requestParams = requestParams;
		this.logger = logger;
    }
    

    
    /**
     * Thread 실행 메쏘드.
     * 요청타입(REQTYPE 파라메터로 판별)에 따라 해당 메쏘드를 호출한다
     */
	@Override
	public final void run()
	{
		// RESID selects the ReportRequest settings and is also the first directory level under
		// resultDir, so the same value reappears in every path the senders build.
		String resId = getParam(requestParams, "RESID");						// 리포트ID
		String reqTypeText = getParam(requestParams, "REQTYPE");				// 요청타입
		ReportRequest request = config.getReportRequest(resId);		// 리포트별 요청설정값
		
		// -1 stays when REQTYPE is empty and matches none of the branches, so the thread ends
		// without writing anything; a non-numeric REQTYPE makes the Integer constructor throw
		// NumberFormatException out of run.
		int reqType = -1;
		
		if (!StrUtil.isEmpty(reqTypeText))
			reqType = (new Integer(reqTypeText)).intValue();
		
		
		// 타입별로 처리하는 메쏘드 호출
		if( reqType == 91 )				// 페이지 결과
		{
			sendPage(resId, request);
		} 
		else if( reqType == 99 )	// 전체 페이지
		{
			// Unlike a page request, this reply keeps sending progress records until generation
			// ends, fails or times out.
			sendTotalPage(resId, request);
		} 
		else if( reqType == 1 )		// 프린터 출력(activex = 1)
		{	
			// REQTYPE 1 streams every page of the finished output, or one deflated copy of the
			// whole file, depending on ISSTREAMING.
			sendPrintUrf(resId, request);			
		}
	}
	

	
    /**
     * 페이지 결과를 만들고 전송하는 메쏘드.  REQTYPE = PAGE(91)
     */
    private void sendPage(String resId, ReportRequest request)
    {

        // In the SVG branch an empty error means success; a non-empty value is both logged and
        // handed to sendError.
        String error = "";

        
        // 클라이언트에서 넘어온 파라메터값들을 읽는다.
        String jrfFile = getParam(requestParams, "JRFFILE");
        String key = getParam(requestParams, "KEY");											// 요청 Key
        String exportSeq = getParam(requestParams, "EXPORTSEQ");								// Export Value
        String logId = getParamOrDefault(requestParams, "LOGID", "");									// 로그ID
        // pageNum counts from 1; page 1 is looked up differently from later pages in the offset
        // table below.
        int pageNum = getIntParam(requestParams, "PAGENUM", "-1");		// 페이지번호
        String urfType = getParamOrDefault(requestParams, "URFTYPE", "normal");
        

        // ISSVG defaults to the text false. Boolean's string constructor yields true only for
        // 'true' in any letter case, so a value such as 'yes' leaves isSvg false.
        String svgText = getParamOrDefault(requestParams, "ISSVG", "false");
        boolean isSvg = false;

        if(!"".equals(svgText))
        	try{ isSvg = new Boolean(svgText).booleanValue(); }catch (Exception e) {}
        
        
        
        // 로그
        StringBuffer buffer = new StringBuffer();
        // START and END trace entries need all three switches, logEnabled, detailLog and debugLog,
        // while the error entries further down need only logEnabled.
        if( request.logEnabled && request.detailLog && request.debugLog )
        {
        	buffer.append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append("********************************************************************************").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][REQ] > TYPE : PAGE").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "] > START");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
        
        
        /////////////////////////////////////////////////////////////////////////////////////////
        //                                                                                     //
        // urf결과물이 저장될 경로를 찾는다.                                                 //
        //                                                                                     //
        String fileName = "";                               // jrfFile명(.jrf문자를 제거한다.)  //
        String extendPath = "";                             // 전체경로                        //
        String urfPath = "";                                // urf 파일의 전체경로             //
        String infoPath = "";                               // info 파일의 전체경로            //
        // tokenStr becomes the JRFFILE stem, e.g. 'sales.jrf' gives 'sales'. With a comma list
        // only the first entry is used, so 'a.jrf,b.jrf' gives 'a'. A value without '.' makes
        // substring throw, and nothing in this method catches it, so the exception leaves run.
        String tokenStr = "";                               // 특정문자열을 파싱한다.          //
        /////////////////////////////////////////////////////////////////////////////////////////
        
        // jrfFile 명에서 파일명만 parsing
        if(jrfFile.lastIndexOf(",") < 0)                                  // , 가 포함되지 않는다면...
            tokenStr = jrfFile.substring( 0 , jrfFile.lastIndexOf( "." ) );// .문자 이전까지의 문자열을 파싱한다.
        else                                                              // , 가 포함된다면...
            tokenStr = jrfFile.substring( 0 , jrfFile.indexOf( "," ) ).substring( 0 , jrfFile.substring( 0 , jrfFile.indexOf( "," ) ).lastIndexOf( "." ) );  // .문자 이전까지의 문자열을 파싱한다.

        
        // 디렉토리 경로에 파일명이 포함되어 있을 경우 파일명만 추출
        tokenStr = PathUtil.normalize(tokenStr);
        // Only the part after the last '/' is kept, so a stem 'rpt/monthly/sales' becomes 'sales'.
        // Because the test is > 0, a stem whose only '/' is at index 0 is kept as it is.
        if( tokenStr.lastIndexOf('/') > 0 )
        	tokenStr = tokenStr.substring( tokenStr.lastIndexOf('/')+1 );
        
        
        // The directory is resultDir/RESID/KEY, normalized, followed by /stem/EXPORTSEQ. KEY is
        // trimmed first, so ' k9 ' contributes 'k9'; with RESID 'r1', stem 'sales' and EXPORTSEQ
        // '2' the tail is r1/k9/sales/2.
        extendPath = PathUtil.normalize(request.resultDir + "/" + resId + "/" + key.trim())
                   + "/" + tokenStr + "/" + exportSeq;
        
        // Rejects any RESID, KEY or EXPORTSEQ whose canonical form leaves resultDir, such as a KEY
        // of '../..'. The client receives the generic ER0699 rather than a message that names the
        // path.
        if( !isInsideDir(request.resultDir + "/", extendPath) )
        {
        	sendError(socket, "ER0699#An unknown error occurred while sending page contents [" + pageNum + "]");
        	return;
        }
        
        // urf , jrfinfo의 full경로를 구한다.
        urfPath = extendPath + "/urf/";
        // For stem 'sales', urfPath ends in urf/sales.xml, and infoPath replaces everything from
        // the last '.' to give urf/sales.xmlinfo.
        fileName = tokenStr;
        urfPath = urfPath + fileName + ".xml";
        infoPath = urfPath.substring(0, urfPath.lastIndexOf( "." )) + ".xmlinfo";
        
        
        
        /////////////////////////////////////////
        //                                     //
        // 실제로 웹브라우저로 뷰 결과를 전송  //
        //                                     //
        /////////////////////////////////////////
        
        BufferedWriter writer = null;
        FileInputStream fis = null;
        // bos is declared outside the try so the outer finally can close it. The gzip branch
        // closes it and sets it to null in its own finally, so the outer close is then skipped.
        BufferedOutputStream bos = null;
        
        // The SVG branch hands the whole reply to UbiViewer, which writes straight to the socket
        // from the same urf and info paths. It returns before any of the offset polling below.
        if(isSvg){
            if( request.logEnabled && request.detailLog && request.debugLog )
            {
	            buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "][SVG RESPONSE] > START");
	            logger.info(buffer);
	            buffer.setLength(0);
            }

			try {
				UbiViewer viewer = new UbiViewer(false, false);

				// sendSvgPage signals failure by returning false; the reason is then fetched
				// through getLastError.
				if(!viewer.sendSvgPage(socket.getOutputStream(), urfPath, infoPath, pageNum)) {
					error = viewer.getLastError();
				}

				viewer = null;
				
	            // Only a non-empty error is logged here; the trace entries at the end of the
	            // branch run whether or not it failed.
	            if( !"".equals(error) && request.logEnabled )
	            {
	            	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE][" + pageNum + "][SVG RESPONSE] > ERROR : " + error);
	            	logger.info(buffer);
		        	buffer.setLength(0);
	            }
			} catch (Exception e) {
				error = "ER0691#Error sending page contents [" + pageNum + "]";
	            if( request.logEnabled )
	            {
	            	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE][" + pageNum + "][SVG RESPONSE] > EXCEPTION : " + error);
	            	logger.info(buffer);
		        	buffer.setLength(0);
	            }
			}

        	// When an error is set, its text goes out on the same socket the viewer was writing
        	// to; either way the socket is closed.
        	sendError(socket, error);

            if( request.logEnabled && request.detailLog && request.debugLog )
            {
	            buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "][SVG RESPONSE] > END").append(Constants.Chars.LINE_SEPARATOR);
	            buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "] > END");
	            logger.info(buffer);
	            buffer.setLength(0);
            }
        	
        	return;
        }

        
        RandomAccessFile file = null;
        // readPos and readEndPos are byte offsets into the .xml file; needRead is their
        // difference, the length in bytes of the requested page.
        long readPos = -1;			// 실제 데이타가 읽혀지는 곳의 위치 (Byte)
        long readEndPos = -1;		// 실데이타의 종료 위치 (Byte)
        long needRead = 0L;			// 읽을 Byte 수
        
        
        if( request.logEnabled && request.detailLog && request.debugLog )
        {
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "][RESPONSE] > START");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
        
        
        try 
        {
        	// If the report run has not created the info file yet, this constructor throws
        	// FileNotFoundException, which reaches the outer catch and becomes ER0699 without any
        	// waiting.
        	file = new RandomAccessFile( infoPath , "r" );
        	

            // Polls every 100 ms until enough pages are finished. It ends with ER0818 when the page
            // limit stopped the report, and with ER0699 when the report finished without the page or
            // config.timeout passed.
            long startTime = System.currentTimeMillis();
            application_loop : 
        	while(true)
        	{
        		// RandomAccessFile.seek 메소드로 이동할 위치를 지시하고, 읽기는 RandomAccessFil.read 메소드로 수행합니다.
        		// 앞에서 4Byte 읽음
        		file.seek( 0 );
        		

        		// int readInt() 메소드는 파일에서 4 바이트를 읽어 int형으로 변환하여 반환
        		int totalPageNum = file.readInt();
        		
        		// 뒤에서 4Byte 읽음
        		int status = file.readInt();
        		
        		// 실제 시작위치를 구한다.
        		if( totalPageNum >= pageNum )
        		{
        			// The info file is read here as an int page count at offset 0, an int status
        			// at offset 4, and from offset 40 one long per page holding that page's end
        			// offset in the .xml. Page 1 runs from 0 to the long at 40. Page n starts at
        			// the long at 40+8*(n-2), which is page n-1's end, and ends at the next long.
        			// For page 3 that gives a start read at 48 and an end read at 56.
        			if( pageNum == 1 )
        			{
        				readPos = 0;
        				file.seek(40);
        				readEndPos = file.readLong();
        			}
        			else
        			{
        				file.seek(40+( 8 * ( pageNum - 2 ) ) );
        				readPos = file.readLong();
        				readEndPos = file.readLong();
        			}
        			
        			// For example, a start of 1200 and an end of 3400 give needRead 2200, which a
        			// single 8 KB read covers.
        			needRead = readEndPos - readPos;
        			break;
        		}
        		else
        		{
        			if( status == 9 ) { sendError(socket, "ER0818#Exceeded number of viewable pages."); return; }
        			if( status == 0 || System.currentTimeMillis() - startTime > config.timeout ) throw new IOException("No page " + pageNum);
        			// 정지 (0.1초간)
        			try 
        			{
            			// An interrupted sleep is ignored, so an interrupt only shortens one 100
            			// ms wait and the loop keeps polling.
            			Thread.sleep(100);
        			}
        			catch(Exception ee){}
        		}
        	}
        	
        	
            // For gzip the stored bytes of the page are copied unchanged, so the client receives
            // the compressed span exactly as it sits in the file. Other types go through readText
            // and sendText.
            if(urfType.equals("gzip"))
            {
                FileInputStream in = null;
            	int bufferSize = 8*1024;
            	byte[] rb = null;
                
                try
                {
                	in = new FileInputStream(urfPath);
                	// Skipping to readPos makes the copy loop below send only the bytes from
                	// readPos up to readEndPos.
                	in.skip(readPos);
                	
                	bos = new BufferedOutputStream(socket.getOutputStream());
                	
                	int read_result;
	                // Each read asks for at most min(8192, needRead) bytes and allocates a new
	                // array. For a 20000-byte page the reads are 8192, 8192 and 3616, after which
	                // needRead reaches 0 and the loop breaks.
	                while((read_result = in.read(rb = new byte[bufferSize], 0, (int) Math.min(bufferSize, needRead))) != -1)
	                {
		                bos.write(rb, 0, read_result);
	                    needRead -= read_result;
	                    
	                    if(needRead  == 0)
	                    	break;
	                }
	                
	                // The flush pushes the last partial buffer before the finally closes bos and
	                // with it the socket's output stream.
	                bos.flush();
                }
                catch (Exception e)
                {
                	error = "ER0692#Error sending page contents [" + pageNum + "]";
                	
                	if( request.logEnabled )
                	{
                		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE][" + pageNum + "][RESPONSE] > EXCEPTION : " + error + " - " + e.getMessage());
                        logger.info(buffer);
                        buffer.setLength(0);
                	}
                    
                	sendError(socket, error);
                }
                finally
                {
                	if(bos != null)
                    {
                		try
                		{
                    		bos.close();
                    		bos = null;
                		}
                		catch (Exception e) {}
                    }
                	
                	// This close is not wrapped in a try, so an IOException here propagates to the
                	// outer catch and is reported as ER0699.
                	if(in != null)
                		in.close();
                }
            }
            else
            {
                // readText and sendText come from the base handler. A null or whitespace-only
                // result from readText is answered with ER0693 instead of being sent.
                String pageText = readText(urfPath, readPos, needRead);
                
                if( pageText != null && !pageText.trim().equals("") )
                {
                    sendText(socket, pageText);
                }
                else
                {
                	String msg = "ER0693#Page contents is blank [" + pageNum + "]";
                    
                	if( request.logEnabled )
                	{
                		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE][" + pageNum + "][RESPONSE] > ERROR : " + msg);
                        logger.info(buffer);
                        buffer.setLength(0);
                	}
                	
                	sendError(socket, msg);
                }
            }
        }
        catch(Exception e)
        {
        	// Every exception from the info polling, including the 'No page' IOException raised on
        	// status 0 or on timeout, ends here as ER0699.
        	error = "ER0699#An unknown error occurred while sending page contents [" + pageNum + "]";
        	
        	if( request.logEnabled )
        	{
            	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE][" + pageNum + "][RESPONSE] > EXCEPTION : " + error + " - " + e.getMessage());
                logger.info(buffer);
                buffer.setLength(0);
        	}
            
        	sendError(socket, error);
        }
        finally 
        {
        	if(writer != null)
        	{
        		try
        		{
        			writer.close();
                	writer = null;
        		}
        		catch (Exception e) {}
        	}
        	
        	if(bos != null)
        	{
        		try
        		{
        			bos.close(); 
                	bos = null;
        		}
        		catch (Exception e) {}
        	}
        	
        	if(fis != null)
        	{
        		try
        		{
        			fis.close(); 
                	fis = null;
        		}
        		catch (Exception e) {}
        	}
        	
			// A failed close of the info file is only printed to standard error; it never reaches
			// the client or the report log.
			if(file != null)
				try { file.close(); }
				catch (IOException e) { e.printStackTrace(); }
		}
    
        // The early returns for a rejected path and for ER0818 skip this END entry; every other
        // outcome reaches it, errors included.
        if( request.logEnabled && request.detailLog && request.debugLog )
        {
	        buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "][RESPONSE] > END").append(Constants.Chars.LINE_SEPARATOR);
	        buffer.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE][" + pageNum + "] > END");
	        logger.info(buffer);
	        buffer.setLength(0);
        }
    }
	
	
	
    /**
     * 전체 페이지 값을 만들고 전송하는 메쏘드.  REQTYPE = TOTALPAGE(99)
     */
	private void sendTotalPage(String resId, ReportRequest request)
	{
        String error = "";
        
        
        // 클라이언트에서 넘어온 파라메터값들을 읽는다.
        String jrfFile = getParam(requestParams, "JRFFILE");
        String key = getParam(requestParams, "KEY");											// 요청 Key
        String exportSeq = getParam(requestParams, "EXPORTSEQ");								// Export Value
        String logId = getParamOrDefault(requestParams, "LOGID", "");									// 로그ID
        String urfType = getParamOrDefault(requestParams, "URFTYPE", "normal");							// urf 압축여부
        // CLIENTAGENT only decides, through isNoPaddingAgent, whether one padding unit is sent
        // before the first progress record.
        String clientAgent = getParam(requestParams, "CLIENTAGENT");							// 클라이언트 정보
        
        
		// 로그
        StringBuffer buffer = new StringBuffer();
        // Unlike sendPage, the TOTALPAGE trace entries need only logEnabled.
        if( request.logEnabled )
        {
        	buffer.append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append("********************************************************************************").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][REQ] > TYPE : TOTALPAGE").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE] > START");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
        
		
		
        /////////////////////////////////////////////////////////////////////////////////////////
        //                                                                                     //
        // info 파일이 저장될 경로를 찾는다.					                               //
        //                                                                                     //
        String fileName = "";                               // jrfFile명(.jrf문자를 제거한다.)  //
        String extendPath = "";                             // 전체경로                        //
        String tokenStr = "";                               // 특정문자열을 파싱한다.          //
        //                                                                                     //
        /////////////////////////////////////////////////////////////////////////////////////////
        
        
        // jrfFile 명에서 파일명만 parsing
        if(jrfFile.lastIndexOf(",") < 0)                                  // , 가 포함되지 않는다면...
            tokenStr = jrfFile.substring( 0 , jrfFile.lastIndexOf( "." ) );// .문자 이전까지의 문자열을 파싱한다.
        else                                                              // , 가 포함된다면...
            tokenStr = jrfFile.substring( 0 , jrfFile.indexOf( "," ) ).substring( 0 , jrfFile.substring( 0 , jrfFile.indexOf( "," ) ).lastIndexOf( "." ) );  // .문자 이전까지의 문자열을 파싱한다.

        
        // 디렉토리 경로에 파일명이 포함되어 있을 경우 파일명만 추출
        tokenStr = PathUtil.normalize(tokenStr);
        if( tokenStr.lastIndexOf('/') > 0 )
        	tokenStr = tokenStr.substring( tokenStr.lastIndexOf('/')+1 );
        
        
        extendPath = PathUtil.normalize(request.resultDir + "/" + resId + "/" + key.trim())
                   + "/" + tokenStr + "/" + exportSeq;
        

        // This is the same containment check as in sendPage. A rejected path is answered with
        // ER0632, the same code the client gets when the info file is missing.
        if( !isInsideDir(request.resultDir + "/", extendPath) )
        {
        	sendError(socket, "ER0632#Info file not found");
        	return;
        }
        
        // info 를 구한다.
        fileName = tokenStr;
        
        
        /////////////////////////////////////////
        //                                     //
        // 실제로 웹브라우저로 총페이지를 전송 //
        //                                     //
        /////////////////////////////////////////
        BufferedWriter writer = null;
        BufferedOutputStream bos = null;
        
        // info, read
        String infoPath = extendPath + "/urf/" + fileName + ".xmlinfo";
        
        RandomAccessFile file = null;
        
        
        if( request.logEnabled )
        {
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE] > INFO FILE : " + infoPath).append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE][RESPONSE] > START");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
        
        
        // 완료된 페이지수 - 루틴 빠져나올때 페이지수 저장하기 위해
        int totalRequestPage = -1; 
        
        try
        {
	        // totalpage info파일에서 총페이지를 구한다. 
	        // 생성이 완료될 때까지 0.1초씩 쉬면서 대기한다.
	        file = new RandomAccessFile(infoPath,"r");

	        // URFTYPE chooses the stream kind. Gzip clients get raw bytes from String.getBytes in
	        // the platform charset, and other clients get a UTF-8 writer. Exactly one of bos and
	        // writer is opened, and the finally closes whichever is set.
	        if(urfType.equals("gzip"))
	        	bos = new BufferedOutputStream(socket.getOutputStream());
	        else
	        	writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
	        
	        
        	// isFirst lets the padding go out at most once. space and c_space hold Java's default
        	// zero values, so the padding is a single 0 byte or a single NUL char.
        	boolean isFirst = true;
        	byte[] space = new byte[1];
        	char[] c_space = new char[1];
	        
        	// startTime limits the whole polling loop to config.timeout milliseconds, counted from
        	// the first pass.
        	long startTime = System.currentTimeMillis();
        	
	        break_loop:
	        while(true)
	        {
	            // The header is reread from offset 0 on every pass because the loop expects it to
	            // change between passes. It holds an int page count at 0, an int status at 4 and
	            // an int totalRequestPage at 8.
	            file.seek(0);
	            
	            // 4Byte 읽음
	            int totalPageNum = file.readInt();
	            
	            // 상태값 4Byte를 읽음
	        	int status = file.readInt();
	        	
	        	// 마지막 4Byte 를 읽음
	            totalRequestPage = file.readInt();
	            
        		// gzip일 경우 byte Stream으로 보냄
        		if( urfType.equals("gzip") )
        		{
        			// 클라이언트 정보에 따라 처음에 1Byte를 먼저 보낸다
                	if( isFirst && !isNoPaddingAgent(clientAgent) )
            		{
        				bos.write(space);
        				bos.flush();
        				isFirst = false;
            		}
        			
        			// Each pass appends one record with no line break, for example 3 pages ready,
        			// status 1 and 10 requested give '^3#1#10'. Records are delimited only by
        			// their leading '^'.
        			bos.write(("^" + totalPageNum + "#" + status + "#" + totalRequestPage).getBytes());
        			bos.flush();
        		}
        		else
        		{
        			if( isFirst && !isNoPaddingAgent(clientAgent) )
            		{
        				writer.write(c_space);
        				writer.flush();
        				isFirst = false;
            		}
        			
        			writer.write("^" + totalPageNum + "#" + status + "#" + totalRequestPage);
        			writer.flush();
        		}
	            
        		// The record for this pass has already been written, so on status 0 the final
        		// record the client sees carries the finished page count. Status 9 likewise sends
        		// its record first and then ER0818.
        		if(status == 0)
	            {
	            	if( request.logEnabled )
	                {
	            		buffer.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE][RESPONSE] > TOTAL PAGE : " + totalPageNum);
	                	logger.info(buffer);
	                	buffer.setLength(0);
	                }
        			
        			break break_loop;
	            }
	            else if(status == 9)
	            {
            		String msg = "ER0818#Exceeded number of viewable pages.";
            		
            		if( request.logEnabled )
                    {
                		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][TOTALPAGE][RESPONSE] > EXCEEDED_NUMBER_PAGE : " + msg);
                    	logger.info(buffer);
                    	buffer.setLength(0);
                    }
            		
	                sendError(socket, msg);

    				break break_loop;
	            }
	            
	            // 대기 시간을 검사
			    long currentTime = System.currentTimeMillis();
			    // The timeout is tested only after this pass's record is sent, so a client that
			    // times out has already received the latest counts before ER0631.
			    if(currentTime - startTime > config.timeout)
			    {
            		String msg = "ER0631#Error connection timeout [" + config.timeout + "]";
            		
            		if( request.logEnabled )
                    {
                		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][TOTALPAGE][RESPONSE] > ERROR : " + msg);
                    	logger.info(buffer);
                    	buffer.setLength(0);
                    }
            		
                	sendError(socket, msg);
                    break break_loop;
			    }
        		
        		// This sleep is not wrapped in its own try, so an interrupt ends the loop through
        		// the outer catch as ER0639.
        		Thread.sleep(100);
	        }
        }
        catch(FileNotFoundException e)
        {
    		// Reached only when the info file does not exist at open time; this method does not
    		// wait for the file to appear.
    		String msg = "ER0632#Info file not found";
            
    		if( request.logEnabled )
    		{
    			buffer.append(logger.format(logId, "UBISERVICE")).append("[E][TOTALPAGE][RESPONSE] > FILE_NOT_FOUND_EXCEPTION : " + msg);
                logger.info(buffer);
                buffer.setLength(0);
    		}
            
        	sendError(socket, msg);
        }
        catch(Exception e)
        {
        	String msg = "ER0639#An unknown error occurred while sending totalpage";
        	
        	if( request.logEnabled )
        	{
        		// The log adds URFTYPE, the padding decision and the last totalRequestPage.
        		// totalRequestPage is still -1 if no header was read before the failure.
        		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][TOTALPAGE][RESPONSE] > EXCEPTION : " + msg + "[" + urfType + "," + isNoPaddingAgent(clientAgent)+ "," + totalRequestPage + "]");
            	logger.info(buffer);
            	buffer.setLength(0);
        	}
        	
            sendError(socket, msg);
        }
        finally
        {
        	if(writer != null)
        	{
        		try
        		{
            		writer.close();
                	writer = null;
        		}
        		catch (Exception e) {}
        	}
        	
        	if(bos != null)
        	{
        		try
        		{
        			bos.close(); 
                	bos = null;
        		}
        		catch (Exception e) {}
        	}
        	
        	if(file != null)
				try { file.close(); }
				catch (IOException e) { e.printStackTrace(); }
        }
    

        // Unlike sendPage, these END entries are written after every outcome except the rejected
        // directory, which returns earlier.
        if( request.logEnabled )
        {
	        buffer.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE][RESPONSE] > END").append(Constants.Chars.LINE_SEPARATOR);
	        buffer.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE] > END");
	        logger.info(buffer);
	        buffer.setLength(0);
        }
	}



    /**
     * 클라이언트 출력요청을 처리하는 메쏘드.  Activex ActiveX 이미지 출력을 위한 메서드
     */
	private void sendPrintUrf(String resId, ReportRequest request)
	{
        String error = "";

        
        // 클라이언트에서 넘어온 파라메터값들을 읽는다.
        String jrfFile = getParam(requestParams, "JRFFILE");
        String key = getParam(requestParams, "KEY");											// 요청 Key
        String exportSeq = getParam(requestParams, "EXPORTSEQ");								// Export Value
        String logId = getParamOrDefault(requestParams, "LOGID", "");									// 로그ID
        String urfType = getParamOrDefault(requestParams, "URFTYPE", "normal");
        
        

        // ISSTREAMING defaults to true. Once a value is given, only text equal to 'true' in any
        // letter case keeps it true, so 'yes' switches to the non-streaming path.
        String streamingText = getParamOrDefault(requestParams, "ISSTREAMING", "true");
        boolean isStreaming = true;

        if(!"".equals(streamingText))
        	try{ isStreaming = new Boolean(streamingText).booleanValue(); }catch (Exception e) {}
        
        
        // 로그
        StringBuffer buffer = new StringBuffer();
        // As in sendTotalPage, ACTIVEXURF trace entries need only logEnabled; the S3 entries also
        // need detailLog.
        if( request.logEnabled )
        {
        	buffer.append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append("********************************************************************************").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][REQ] > TYPE : ACTIVEXURF").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF] > START");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
        
        
        /////////////////////////////////////////////////////////////////////////////////////////
        //                                                                                     //
        // urf결과물이 저장될 경로를 찾는다.                                                 //
        //                                                                                     //
        String fileName = "";                               // jrfFile명(.jrf문자를 제거한다.)  //
        String extendPath = "";                             // 전체경로                        //
        String urfPath = "";                                // urf 파일의 전체경로             //
        String infoPath = "";                               // info 파일의 전체경로            //
        String tokenStr = "";                               // 특정문자열을 파싱한다.          //
        /////////////////////////////////////////////////////////////////////////////////////////
        
        
        // jrfFile 명에서 파일명만 parsing
        if(jrfFile.lastIndexOf(",") < 0)								// , 가 포함되지 않는다면...
            tokenStr = jrfFile.substring( 0 , jrfFile.lastIndexOf( "." ) );// .문자 이전까지의 문자열을 파싱한다.
        else																// , 가 포함된다면...
        	tokenStr = jrfFile.substring( 0 , jrfFile.indexOf( "," ) ).substring( 0 , jrfFile.substring( 0 , jrfFile.indexOf( "," ) ).lastIndexOf( "." ) );  // .문자 이전까지의 문자열을 파싱한다.
        
        
        // 디렉토리 경로에 파일명이 포함되어 있을 경우 파일명만 추출
        tokenStr = PathUtil.normalize(tokenStr);
        if( tokenStr.lastIndexOf('/') > 0 )
        	tokenStr = tokenStr.substring( tokenStr.lastIndexOf('/')+1 );
        
        
        extendPath = PathUtil.normalize(request.resultDir + "/" + resId + "/" + key.trim())
        		   + "/" + tokenStr + "/" + exportSeq;
        
        // urf , jrfinfo의 full경로를 구한다.
        urfPath = extendPath + "/" + "urf" + "/"; 
        fileName = tokenStr;
        urfPath = urfPath + fileName + ".xml";
        // Same naming as in sendPage: urf/stem.xml for the data and urf/stem.xmlinfo for the page
        // table and status.
        infoPath = urfPath.substring(0, urfPath.lastIndexOf( "." )) + ".xmlinfo";
        
        
        ////////////////////////////////////////////////////////////////////////////
        //                                                                        //
        // S3 스토리지를 사용하는 경우                                             //
        //                                                                        //
        ////////////////////////////////////////////////////////////////////////////
        if( !isInsideDir(request.resultDir + "/", extendPath) )
        {
        	// The check comes before any S3 work, so a path outside resultDir never causes a
        	// download or directory creation. The client sees ER0651, the same code as a missing
        	// urf file.
        	sendError(socket, "ER0651#Urf file not found");
        	return;
        }
        
        // With S3 enabled and no local .xml, the urf folder is fetched first. The S3 client is
        // reached only by reflection through config.s3ClientClass and config.s3Client, so this
        // class names no S3 type.
        if( config.useS3 )
        {
        	if( request.logEnabled && request.detailLog )
            {
            	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF][S3] > START");
            	logger.info(buffer);
            	buffer.setLength(0);
            }
        	
        	
        	boolean isExistUrf = new File(urfPath).exists();
        	if(!isExistUrf)
        	{
        		try
        		{
        			// getMethod throws NoSuchMethodException instead of returning null when the
        			// method is absent. That lands in the catch below, which only logs, and the
        			// request then continues with whatever is on disk.
        			Method methodObj = config.s3ClientClass.getMethod("doesObjectExist", new Class[] { String.class, String.class } );
        			if(methodObj != null)
        			{
        				
        				// The object key mirrors the local layout under a 'results/' prefix:
        				// results/RESID/KEY/stem/EXPORTSEQ/urf/. The existence check appends stem
        				// plus '.xml'.
        				String pre = "results/" + resId + "/" + key.trim() + "/" + tokenStr + "/" + exportSeq + "/" + "urf" + "/";
        				Object result = methodObj.invoke(config.s3Client, new Object[] { config.s3BucketName, pre + tokenStr +  ".xml" } );
        				if(result != null)
        				{
        					// The reflective result is converted through its text, so only a value
        					// whose toString is 'true' in some letter case counts as present.
        					Boolean exist = new Boolean(result.toString());
        					if( exist.booleanValue())
        					{
        						File urfFileDir = new File(extendPath + "/" + "urf"  + "/" );
        		                if(!urfFileDir.exists())
        		                {
        		                    // A failed mkdirs is only logged; the download call below
        		                    // still runs.
        		                    if( !urfFileDir.mkdirs() && request.logEnabled ) 
        		                    {
        		                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][S3] > ERROR : URF DIRECTORY CREATE FAIL");
        		                    	logger.info(buffer);
        		                    	buffer.setLength(0);
        		                    }
        		                }
        		                
        		                // fileDownloadAll receives the bucket, the key prefix and the
        		                // local urf directory. The streaming checks below then look for
        		                // both the .xml and the .xmlinfo in that directory.
        		                methodObj = config.s3ClientClass.getMethod("fileDownloadAll", new Class[] { String.class, String.class, String.class });
        		                if(methodObj != null)
        		                {
        		                	// bucket 정보와 파일 위치정보를 넘겨주어 urf 디렉토리로 다운로드 처리함
        		                	methodObj.invoke(config.s3Client, new Object[] { config.s3BucketName, pre, extendPath + "/" + "urf" + "/" } );
        		                }
        					}
        					else
        					{
        						if( request.logEnabled )
	    	                    {
	    	                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][S3] > ERROR : URF FILE DOES NOT EXIST");
	    	                        logger.info(buffer);
	    	                        buffer.setLength(0);
	    	                    }
        					}
        				}
        			}
        		}
        		catch (Exception e)
        		{
        			if( request.logEnabled )
                    {
                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][S3] > FILE DOWNLOAD FAIL EXCEPTION : " + e.getMessage());
                        logger.info(buffer);
                        buffer.setLength(0);
                    }
        		}
        	}
        	

        	if( request.logEnabled && request.detailLog )
            {
            	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF][S3] > END");
            	logger.info(buffer);
            	buffer.setLength(0);
            }
        }
        
        
        RandomAccessFile file = null;
        
        
        /////////////////////////////////////////
        //                                     //
        // 실제 파일 확인과 파일생성 처리      //
        //                                     //
        /////////////////////////////////////////
        
        if (isStreaming) 
        {
	        // Streaming needs both files locally. A missing .xml gives ER0651 and a missing
	        // .xmlinfo gives ER0652, and either one ends the request before any data is sent.
	        if(new File(urfPath).exists())
	        {
	            if(new File(infoPath).exists())
	            {
	                // urf파일 및 info파일이 있다면 생성이 완료되는 처리로 진행하기 위해
	                try 
	                {
	    				// This handle serves only the wait and is closed in the finally. The
	    				// sending step below reopens the info file to read the page table.
	    				file = new RandomAccessFile( infoPath , "r" );
	    				

	    				// Waits, polling every 100 ms, until the int at offset 4 becomes 0 (done) or
	    				// 9 (page limit reached); past config.timeout it ends with ER0653.
	    				long startTime = System.currentTimeMillis();
	    				loop_block:
		            	while(true)
		            	{
		            		file.seek( 0 );
		            		// Only the status int at offset 4 matters here; the page count is read
		            		// and discarded to move to the status.
		            		file.readInt();
		            		int status = file.readInt();
		            		// Status 9 lets sending proceed just like 0, so the pages produced
		            		// before the limit stopped the report are still sent.
		            		if(status == 0 || status == 9)
		            		{
		            			break loop_block;
		            		}
		            		else
		            		{
		            			if(System.currentTimeMillis() - startTime > config.timeout) throw new IOException("Timeout");
		            			Thread.sleep(100);
		            		}
		            	}
	    			} 
	                catch (Exception e)
	                {
	                    String errorTxt = "ER0653#Error accessing info file";
	                    
	                    if( request.logEnabled )
	                    {
	                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF] > EXCEPTION : " + errorTxt + " - " + e.getMessage()).append(Constants.Chars.LINE_SEPARATOR);
	                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF] > END");
	                    	logger.info(buffer);
	                    	buffer.setLength(0);
	                    }
                    
	                    // Returning here skips the RESPONSE START and END entries, so the END line
	                    // is appended to the error entry instead.
	                    sendError(socket, errorTxt);
	                    return;
	                } 
	                finally 
	                {
	                	if(file != null)
	    				{
	                		try { file.close(); }
	                		catch (IOException e) { e.printStackTrace(); }
	    				}
	                }
	            }
	            else 
	            {
	                String errorTxt = "ER0652#Info file not found";
	                
	                if( request.logEnabled )
	                {
	                	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF] > ERROR : " + errorTxt + " - " + infoPath).append(Constants.Chars.LINE_SEPARATOR);
	                	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF] > END");
	                	logger.info(buffer);
	                	buffer.setLength(0);
	                }
	            	
                	sendError(socket, errorTxt);
	                return;
	            }
	        }
	        else
	        {
	        	String errorTxt = "ER0651#Urf file not found";
	            
	        	if( request.logEnabled )
	        	{
	        		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF] > ERROR : " + errorTxt + " - " + urfPath).append(Constants.Chars.LINE_SEPARATOR);
	        		buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF] > END");
	        		logger.info(buffer);
	        		buffer.setLength(0);
	        	}
	        	
            	sendError(socket, errorTxt);
	            return;
	        }
        }
        
        
        // 실제로 urf파일을 전송해준다. - 프린트 출력되거나 이미지 다운로드후 사용자 저장
        if( request.logEnabled )
        {
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF][RESPONSE] > START");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
        
        
        BufferedOutputStream bos = null;
        FileInputStream fis = null;
        
        try 
        {
            // 클라이언트 socket이 살아 있는지 체크하고 전송한다.
            if( socket.isConnected() && !socket.getKeepAlive() )
            {
                if (isStreaming) 
                {
                	int bufferSize = 8*1024;
                    int	pageTotal = 0;			// 전체 페이지 수
                    long readPos = -1;			// 실제 데이타가 읽혀지는 곳의 위치 (Byte)
    				long readEndPos = -1;		// 실데이타의 종료 위치 (Byte)
    				long needRead = 0L;			// 읽을 Byte 수
    				byte[] rb = null;
                	
    				
                	// 전체페이지 구하기
                	file = new RandomAccessFile(infoPath,"r");
                    file.seek(0);
                    // pageTotal, read from offset 0, decides how many pages are sent. It is also
                    // written first as a 4-byte count.
                    pageTotal = file.readInt();
                    
                    // One FileInputStream serves every page and is never repositioned. Each page's
                    // bytes are therefore taken sequentially, which matches the table because each
                    // page starts where the previous one ended.
                    fis = new FileInputStream(urfPath);
                    
                    
    				try 
    				{
		                bos = new BufferedOutputStream(socket.getOutputStream());
    					

		                // 총 페이지 만큼 전송한다.
		                bos.write(ByteUtil.toBytes(pageTotal), 0, 4);
		                // Stream layout: a 4-byte page count, then for each page a 4-byte page
		                // number, a 4-byte length and that many deflated bytes. With pageTotal 0,
		                // only the count is sent.
		                for(int i = 1; i <= pageTotal; i++)
		                {
			                if( i == 1 )
			                {
			                	// 첫페이지는 0이 시작위치이고 40 위치에서 종료위치를 읽는다.
			                	readPos = 0;
			                	file.seek(40);
			                	readEndPos = file.readLong();
			                }
			                else
			                {
			                	// 40 + (페이지-2)*8 위치에서 시작위치와 종료위치를 읽는다.
			                	file.seek(40+((i-2)*8) );
			                	readPos = file.readLong();
			                	readEndPos = file.readLong();
			                }
			                
			                // 이번 페이지에서 읽을 Byte 수를 계산
			                needRead = readEndPos - readPos;

			            	ByteArrayOutputStream baos = null;
		            		int read_result;
		            		
			            	baos = new ByteArrayOutputStream();
			            	// The loop test here is > 0, so a needRead of 0 issues a zero-length
			            	// read and the loop ends at once, leaving the page empty.
			            	while((read_result = fis.read(rb = new byte[bufferSize], 0, (int) Math.min(bufferSize, needRead))) > 0)
			            	{
			            		baos.write(rb, 0, read_result);
			            		needRead -= read_result;
			            		
			            		if(needRead  == 0)
			            			break;
			            	}
		            		baos.close();
			            	
		            		rb = null;
			            	
		            		
		            		String urfData = "";
		            		StringBuffer urfBuffer = new StringBuffer();
		            		// Gzip pages are fully inflated in memory and kept as UTF-8 text.
		            		// Other pages are wrapped so that every page after the first gains
		            		// '<Doc>' in front and every page gains '</Doc>' at the end.
		            		if(urfType.equals("gzip"))
		                    {
			            		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			            		GZIPInputStream gzip = new GZIPInputStream(bais);

			            		BufferedInputStream bis = new BufferedInputStream(gzip);
			            			

			            		ByteArrayOutputStream baoss = new ByteArrayOutputStream();
			            		int read;
			            		
			            		
			                       
		            			// Inflation continues until read returns no positive count, so the
		            			// whole gzip member of this page is expanded in 8 KB steps.
		            			while((read = bis.read(rb = new byte[bufferSize], 0, bufferSize)) > 0)
		            			{
		            				baoss.write(rb, 0, read);
		            			}

		            			rb = null;
			            		
			            			
		            			bis.close();
		            			gzip.close();
			            		baoss.close();
			            		bais.close();
		                        
		            			
		            			// After inflation the page is UTF-8 text, so both branches hand
		            			// the same kind of content to the recompression step.
		            			urfBuffer.append(new String(baoss.toByteArray(), "UTF-8"));
		                    }
		            		else
		            		{
		            			if(i > 1)
		            				urfBuffer.append("<Doc>");
		            			
		            			urfBuffer.append(new String(baos.toByteArray(), "UTF-8"));
		                        
		            			urfBuffer.append("</Doc>");
		            		}
		            		
		            		baos = null;


			            	// 최대압축으로 압축한다
		            		baos = new ByteArrayOutputStream();
                        	// Every page is recompressed with zlib deflate at level 9, whatever
                        	// URFTYPE was, and the length header carries the compressed size.
                        	// deflater.end is called separately because closing a
                        	// DeflaterOutputStream does not end a Deflater supplied by the caller.
                        	Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
                        	DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
                        	
                        	if(urfBuffer.length() > 0)
		                    	dos.write(urfBuffer.toString().getBytes("utf-8"));
		                        
		                    dos.close();
		                    deflater.end();
		                    
		            		baos.close();
		            		
		                    // size is read after close, which is fine because closing a
		                    // ByteArrayOutputStream has no effect on its contents.
		                    int sizeOfpageStr = baos.size();

							
		                    // 페이지 번호와 길이를 먼저 보낸다
		                    bos.write(ByteUtil.toBytes(i), 0, 4);  // 페이지 번호를 보냄
		                    // The page number and length use the same 4-byte ByteUtil form as the
		                    // page count, so each page's header is 8 bytes before its data.
		                    bos.write(ByteUtil.toBytes(sizeOfpageStr), 0, 4);  // 문자열 길이
		
		                    if(sizeOfpageStr > 0)
		                    	bos.write(baos.toByteArray(), 0, sizeOfpageStr);
		
			                //현재 페이지 전송한 내용 flush
			                bos.flush();
		                }
		            } 
    				catch(Exception e)
		            {
    					String errorTxt = "ER0654#Error sending urf file";
    					
	                	if( request.logEnabled )
	                	{
	                		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorTxt + " - " + e.getMessage());
	                		logger.info(buffer);
	                		buffer.setLength(0);
	                	}
                    
	                    sendError(socket, errorTxt);
		            }
                }
                else
                {
                	// The non-streaming path sends the whole output through one deflate stream on
                	// the socket, with no count and no page framing. This dos is closed in the
                	// branch finally blocks, not in the method's final cleanup.
                	int bufferSize = 8*1024;
                    byte[] rb = null;
                	int read_result;
                		
                    // Activex용 Normal
                    DeflaterOutputStream dos = new DeflaterOutputStream(socket.getOutputStream(), new Deflater(Deflater.BEST_COMPRESSION));
                    
                    
                    if(urfType.equals("gzip"))
                    {
                        try
                        {
                    		UbiViewer viewer = new UbiViewer(false, false);
                    		// sendGzipUrf writes into dos itself; a false return hands back its
                    		// reason through getLastError, which is then logged and sent.
                    		if(!viewer.sendGzipUrf(dos, urfPath, infoPath, isStreaming))
                    		{
                    			error = viewer.getLastError();
                    		}
                    		
                    		viewer = null;
                    		
                        	if(!"".equals(error))
    	                    {
                        		if( request.logEnabled )
	                        	{
	                        		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > ERROR : " + error);
	                        		logger.info(buffer);
	                        		buffer.setLength(0);
	                        	}
                        		
                        		sendError(socket, error);
    	                    }
                        }
                        catch(Exception ex)
                        {
                        	String errorTxt = "ER0655#Error sending urf file";
                        	
	                        if( request.logEnabled )
	                        {
	                        	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorTxt + " - " + ex.getMessage());
	                        	logger.info(buffer);
	                        	buffer.setLength(0);
	                        }
                    	
	                        sendError(socket, errorTxt);
                        }
                        finally
                        {
                            try
                            {
                            	if(dos != null)
                            		dos.close();
                            }
                            catch (Exception e) {}
                        }
                    } 
                    else
                    {
                    	// The normal type copies the .xml file byte for byte into the deflate
                    	// stream in 8 KB reads until end of file. Nothing waits on the info status
                    	// in this path.
                    	if (new File(urfPath).exists()) 
    					{
                    		try
                    		{
        						fis = new FileInputStream(urfPath);
        						
        		            	
        						while((read_result = fis.read(rb = new byte[bufferSize], 0, bufferSize)) != -1) 
        		                {
        							dos.write(rb,0,read_result);							
        		                }
                    		}
        					catch(Exception e)
        					{
        						String errorTxt = "ER0656#Error sending urf file";
        						
        	                    if( request.logEnabled )
        	                    {
        	                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorTxt + " - " + e.getMessage());
        	                    	logger.info(buffer);
        	                    	buffer.setLength(0);
        	                    }
                    		
        	                    sendError(socket, errorTxt);
        					}
                    		finally
                            {
                                try
                                {
                                	if(dos != null)
                                		dos.close();
                                }
                                catch (Exception e) {}
                            }
    					}
    					else
    					{
    						// Reached only when the .xml is missing in the non-streaming path,
    						// since the streaming path checks both files earlier.
    						String errorTxt = "ER0657#Urf file not found";
    						
    	                    if( request.logEnabled )
    	                    {
    	                    	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > ERROR : " + errorTxt + " - " + urfPath);
    	                    	logger.info(buffer);
    	                    	buffer.setLength(0);
    	                    }
    						
    	                    sendError(socket, errorTxt);
    					}
                    }
                }
            }
            else 
            {
            	// Any socket that failed the connection test above receives only this error and no
            	// data.
            	String errorTxt = "ER0658#Socket connection is closed";
            	
            	if( request.logEnabled )
            	{
            		buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > ERROR : " + errorTxt);
            		logger.info(buffer);
            		buffer.setLength(0);
            	}
            	
            	sendError(socket, errorTxt);
            }
        }
        catch(Exception e)
        {
        	String errorTxt = "ER0659#An unknown error occurred while sending urf file for print";
        	
        	if( request.logEnabled )
        	{
	        	buffer.append(logger.format(logId, "UBISERVICE")).append("[E][ACTIVEXURF][RESPONSE] > EXCEPTION : " + errorTxt + " - " + e.getMessage());    	
	        	logger.info(buffer);
	        	buffer.setLength(0);
        	}
        	
        	sendError(socket, errorTxt);
        }
        finally 
        {
        	// Closing bos closes the socket's output stream, which in Java also closes the socket,
        	// so nothing more can be written after this block.
        	if(bos != null)
			{
        		try
        		{
		        	bos.close(); 
		            bos = null;
        		}
        		catch (Exception e) {}
			}
        	
        	if(fis != null)
    		{
        		try
        		{
    		        fis.close();
    		        fis = null;
        		}
        		catch (Exception e) {}
    		}
        	
        	// This closes the info handle opened for the streaming send; the handle used for
        	// waiting was already closed earlier.
        	if(file != null)
    		{
        		try
        		{
    		        file.close();
    		        file = null;
        		}
        		catch (Exception e) {}
    		}
        }
        
        
        // The END entries are reached after every send outcome, but not after the early returns in
        // the file checks above.
        if( request.logEnabled )
        {
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF][RESPONSE] > END").append(Constants.Chars.LINE_SEPARATOR);
        	buffer.append(logger.format(logId, "UBISERVICE")).append("[I][ACTIVEXURF] > END");
        	logger.info(buffer);
        	buffer.setLength(0);
        }
	}



	/**
	 * 경로가 기준 디렉토리 하위에 있는지 확인한다.
	 */
	private static boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			// Both paths are made canonical, which resolves '.', '..' and symbolic links, so a
			// path like /data/res/r1/../../etc is compared as /data/etc.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added before the prefix test so that /data/res2 does not count as
			// inside /data/res. A target equal to the base itself also passes.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A failure to resolve either path counts as outside, so every caller answers with its
			// error code instead of touching the file.
			return false;
		}
	}
}
