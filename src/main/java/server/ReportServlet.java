package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import codec.ParamNameCodec;
import com.quadebex.common.util.TextUtil;

/**
 * The web side's dispatcher. It reads the config file named by the init parameter "config" into a
 * {@link ReportContext}, then answers each request: the engine's form request (encoded procid=FORM) with the
 * form file, the engine's data requests (paramType, or an encoded dbid) through a {@link DataResponder}, and
 * every other request, a report request with its reqtype, through a {@link GatewayRequestHandler}. When a
 * handler fails before it has written its reply, the reply is the handler's error text (ERnnnn#...).
 */
public class ReportServlet extends HttpServlet {

	private static long requests = 0;

	private ReportContext context;

	@Override
	public void init() throws ServletException {
		String path = getInitParameter("config");
		try {
			ReportConfig config = new ReportConfig(new File(path));
			GatewayLogger.setTarget(config.getLogConfig().getPath());
			context = new ReportContext(config, getServletContext().getServerInfo());
		} catch (Exception e) {
			throw new ServletException("The config file can't be read: " + path, e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ParamNameCodec codec = new ParamNameCodec();
		String logId = "WEB" + nextRequest();
		if ("FORM".equals(request.getParameter(codec.encode("procid".getBytes())))) {
			sendForm(request, response, codec);
		} else if (request.getParameter("paramType") != null || request.getParameter(codec.encode("dbid".getBytes())) != null) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataResponder responder = new DataResponder(context, logId);
			if (responder.responseData(request, new BufferedResponse(response, body))) {
				body.writeTo(response.getOutputStream());
			} else {
				sendError(response, responder.getErrorMessage());
			}
		} else {
			GatewayRequestHandler handler = new GatewayRequestHandler(context, logId);
			if (!handler.responseData(request, response)) {
				sendError(response, handler.getStatusMessage());
			}
		}
	}

	private static synchronized long nextRequest() {
		return requests++;
	}

	/**
	 * Answers the form request: status 1, the form file's length and bytes (a .jrf is zlib already), then the
	 * length and the zlib bytes of the common items (length 0 when there are none); status 0 and the zlib error
	 * text when the form file is missing. Relative paths are taken from the environment's base path.
	 */
	private void sendForm(HttpServletRequest request, HttpServletResponse response, ParamNameCodec codec) throws IOException {
		String name = TextUtil.decode(request.getParameter(codec.encode("filename".getBytes())));
		File form = resolve(name);
		File common = resolve(TextUtil.decode(request.getParameter(codec.encode("commonFileName".getBytes()))));
		DataOutputStream out = new DataOutputStream(response.getOutputStream());
		if (name.isEmpty() || !form.isFile()) {
			out.write(0);
			out.write(zlib(("ER0612#Jrf file not found [" + name + "]").getBytes(StandardCharsets.UTF_8)));
		} else {
			byte[] data = Files.readAllBytes(form.toPath());
			out.write(1);
			out.writeInt(data.length);
			out.write(data);
			data = common.isFile() ? zlib(Files.readAllBytes(common.toPath())) : new byte[0];
			out.writeInt(data.length);
			out.write(data);
		}
		out.close();
	}

	private File resolve(String name) {
		File file = new File(name);
		return file.isAbsolute() ? file : new File(context.getConfig().getEnvironment().getBasePath(), name);
	}

	private static byte[] zlib(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
			out.write(data);
		}
		return bos.toByteArray();
	}

	/** Writes the handler's error as the reply, unless the handler has sent its reply already. */
	private static void sendError(HttpServletResponse response, String message) throws IOException {
		if (response.isCommitted()) {
			return;
		}
		response.reset();
		if (message == null || message.isEmpty()) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		response.setContentType("text/plain; charset=UTF-8");
		response.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
	}

	/** Keeps a handler's reply in memory, so that an error found late can still take its place. */
	private static class BufferedResponse extends HttpServletResponseWrapper {
		private final ServletOutputStream stream;

		BufferedResponse(HttpServletResponse response, final OutputStream body) {
			super(response);
			stream = new ServletOutputStream() {
				public void write(int b) throws IOException {
					body.write(b);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					body.write(b, off, len);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener listener) {
				}
			};
		}

		@Override
		public ServletOutputStream getOutputStream() {
			return stream;
		}
	}
}
