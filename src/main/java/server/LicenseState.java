package server;

/** The web side's licence state. Nothing sets the e-form licence, so e-form requests (reqtype 50) stay refused. */
public class LicenseState {

	public static boolean eformLicensed = false;
}
