package handler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A handler the dispatcher servlet makes for one request: it answers the request on the response. */
public interface RequestHandler {

	boolean responseData(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
