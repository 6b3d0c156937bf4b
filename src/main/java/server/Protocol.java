package server;

import com.quadebex.service.Constants;

/** The socket protocol between the gateway and the services. */
public final class Protocol {

	private Protocol() {
	}

	public static final class Delimiters {
		/** Ends a request; the same value the services wait for. */
		public static final String END_OF_REQUEST = Constants.MessageTerminator.END;
	}
}
