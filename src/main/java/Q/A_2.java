package Q;

/**
 * A failure while building a PDF document (the engine's name for OpenPDF's DocumentException).
 */
public class A_2 extends Exception {

	public A_2(String message) {
		super(message);
	}

	public A_2(Throwable cause) {
		super(cause);
	}
}
