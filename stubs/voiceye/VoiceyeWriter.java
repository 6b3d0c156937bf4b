package voiceye;

import java.util.Hashtable;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * Stand-in for the vendor's Voiceye 2-D barcode encoder, which can't be had: it keeps the viewer
 * and the document facts the encoder would print into its codes, and encodes nothing.
 */
public class VoiceyeWriter {

	private final UbiViewer viewer;
	private Hashtable documentInfo = new Hashtable();

	public VoiceyeWriter(UbiViewer viewer) {
		this.viewer = viewer;
	}

	public void setDocumentInfo(Hashtable documentInfo) {
		this.documentInfo = documentInfo;
	}
}
