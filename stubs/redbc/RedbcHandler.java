package redbc;

/**
 * Stand-in for the vendor's DRM output buffer (UbiViewer.outputBuffer), which can't be had;
 * nothing uses it here.
 */
public class RedbcHandler {
}
