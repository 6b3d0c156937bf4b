/*
 * Starts one UbiService4 in boot from a config written into a temporary folder, then drives it
 * over TCP with framed key/value requests and checks each reply's bytes or error prefix. The port,
 * the config file and the folder tree are static and set once. The forms, URF files, image and
 * export under results/r1/k1 are laid down there, and the service reads them when requests arrive.
 * All tests share that one running service, so tests that add files use their own form names, and
 * the config-edit test rewrites the shared config. The connection-time test starts a second
 * service on another free port.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** UbiService4's jobs over its socket, on URF files made beforehand; one worker serves REQTYPE 1, 91 and 99. */
class UbiService4Test {
	/**
	 * JUnit fills this static folder once for the class, and every path in the config and every
	 * URF below lies under it.
	 */
	@TempDir
	static File base;
	/**
	 * Found free in boot and written into the config; send always targets it.
	 */
	static int port;
	/**
	 * The ubiservice4.xml the service is started on; writeConfig rewrites it in place.
	 */
	static File config;

	@BeforeAll
	static void boot() throws Exception {
		// Binds port 0 to learn a free port, then closes the probe so the service can bind it; the
		// number is only known to be free at that moment.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		new File(base, "bucket").mkdirs();
		new File(base, "jrf").mkdirs();
		// A form file whose content is not a form, for the cases that expect an ER08 reply.
		Files.writeString(new File(base, "jrf/broken.jrf").toPath(), "not a form");
		for (String form : new String[] { "long.jrf", "list.jrf", "logo.png" }) {
			Files.copy(new File("samples/service/jrf/" + form).toPath(), new File(base, "jrf/" + form).toPath());
		}
		// A valid form placed beside the jrf folder rather than inside it, so it can only be
		// reached through ../ in JRFFILE.
		Files.copy(new File("samples/service/jrf/list.jrf").toPath(), new File(base, "outside.jrf").toPath());
		Files.writeString(new File(base, "profile.xml").toPath(), "<Profile/>");
		config = new File(base, "ubiservice4.xml");
		writeConfig("results");
		new UbiService4().start(config.getPath());
		File urf = new File(base, "results/r1/k1/list/1/urf");
		// Results lie at resultDir/resId/KEY/form/EXPORTSEQ/urf/form, so list.jrf with RESID r1,
		// KEY k1 and EXPORTSEQ 1 reads this URF.
		UrfFixture.write(new File(urf, "list"), UrfFixture.pages(3), false);
		UrfFixture.write(new File(base, "results/r1/k1/my.list/1/urf/my.list"), UrfFixture.pages(3), false);
		// This one exists only under the folder the config gives as bucketName, so a request for
		// s3doc.jrf has to fetch it from there.
		UrfFixture.write(new File(base, "bucket/results/r1/k1/s3doc/1/urf/s3doc"), UrfFixture.pages(3), false);
		// r2 has three pages under results and two under results2, so the config-edit test can
		// tell from the count which folder the service reads.
		UrfFixture.write(new File(base, "results/r2/k1/list/1/urf/list"), UrfFixture.pages(3), false);
		UrfFixture.write(new File(base, "results2/r2/k1/list/1/urf/list"), UrfFixture.pages(2), false);
		// Three bytes that the image request must send back unchanged after its header.
		Files.write(new File(urf, "img1.png").toPath(), new byte[] { 1, 2, 3 });
		new File(urf, "../export").mkdirs();
		Files.writeString(new File(urf, "../export/list.pdf").toPath(), "%PDF-1.4 x");
	}

	/**
	 * Writes the whole config with r2's resultDir set to base/r2Results, while r1 always points at
	 * base/results. The quick test replaces the exact text port=... connectionTime="20000" written
	 * here, so if these attributes change, its replace matches nothing.
	 */
	static void writeConfig(String r2Results) throws Exception {
		Files.writeString(config.toPath(), "<UbiService port=\"" + port + "\" connectionTime=\"20000\" refreshPeriod=\"100\""
				+ " mainPoolSize=\"2\" dataPoolSize=\"2\" closePoolSize=\"1\">"
				+ "<LogInfo logPath=\"" + base + "/logs\" backupSize=\"2\"/>"
				+ "<S3Info useS3=\"true\" bucketName=\"" + base + "/bucket\" accessKey=\"a\" secretKey=\"s\"/>"
				+ "<Redbc configXml=\"" + base + "/profile.xml\"/><Resources>"
				+ "<Resource id=\"r1\" useLog=\"true\" useDebug=\"true\" useDetail=\"true\" jrfDir=\"" + base + "/jrf\" resultDir=\"" + base + "/results\"/>"
				+ "<Resource id=\"r2\" jrfDir=\"" + base + "/jrf\" resultDir=\"" + base + "/" + r2Results + "\"/>"
				+ "</Resources></UbiService>");
	}

	static Socket send(String... keyValues) throws Exception {
		return sendTo(port, keyValues);
	}

	/**
	 * Frames each pair as ESC [ GS key ESC ] GS value, appends the terminator and returns the
	 * socket still open with a 20 s read timeout. The caller reads the reply and closes the
	 * socket. keyValues needs an even length, or the loop reads past its end.
	 */
	static Socket sendTo(int port, String... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			sb.append("\u001b[\u001d").append(keyValues[i]).append("\u001b]\u001d").append(keyValues[i + 1]);
		}
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(20000);
		socket.getOutputStream().write(sb.append(Constants.MessageTerminator.VALUE).toString().getBytes(StandardCharsets.UTF_8));
		return socket;
	}

	/**
	 * Reads until the service closes the connection, decodes the bytes as UTF-8 and closes the
	 * socket.
	 */
	static String text(Socket socket) throws Exception {
		try (socket) {
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends the fixed REQTYPE, RESID, JRFFILE, KEY k1 and EXPORTSEQ 1 pairs first, then the extra
	 * pairs given in more.
	 */
	static String ask(String reqType, String resId, String jrf, String... more) throws Exception {
		String[] all = new String[] { "REQTYPE", reqType, "RESID", resId, "JRFFILE", jrf, "KEY", "k1", "EXPORTSEQ", "1" };
		String[] joined = java.util.Arrays.copyOf(all, all.length + more.length);
		System.arraycopy(more, 0, joined, all.length, more.length);
		return text(send(joined));
	}

	/** Rewrites the page count and status of a URF's .xmlinfo in place, as the engine does while it runs. */
	static void setInfo(File base, int pages, int status) throws Exception {
		// Overwrites the page count at offset 0 and the status at offset 4, and leaves the rest of
		// the file as it is.
		try (RandomAccessFile info = new RandomAccessFile(base.getPath() + ".xmlinfo", "rw")) {
			info.writeInt(pages);
			info.writeInt(status);
		}
	}

	@Test
	void bootConnectsTheBucketAndLoadsTheDrmProfile() throws Exception {
		String log = Files.readString(new File(base, "logs/ubiservice.log").toPath());
		assertTrue(log.contains("> CONNECTION SUCCESS.") && !log.contains("IS NOT EXISTS"), log);
		assertTrue(log.contains("> LOADPROFILE SUCCESS."), log);
	}

	/**
	 * Row data sent as STREAMDATA; first, second and last are the values the replies are searched
	 * for.
	 */
	static final String ROWS = "ds1#first^t1^nsecond^t2^nlast^t3";

	@Test
	void urfRequestReachesTheEngineAndAnswersAMissingForm() throws Exception {
		String urf = ask("0", "r1", "long.jrf", "ISSTREAMING", "false", "STREAMDATA", ROWS);
		assertTrue(urf.startsWith("<?xml") && urf.contains(">first<") && urf.contains(">last<"), urf);
		String svg = text(send("REQTYPE", "0", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "svg", "EXPORTSEQ", "1", "ISSVG", "true",
				"STREAMDATA", ROWS));
		assertTrue(svg.contains("<svg") && svg.contains("data:image/png;base64,"), svg);
		assertTrue(ask("0", "r1", "missing.jrf").startsWith("ER0612#"));
		// A form outside jrfDir answers ER0612 like a missing one, whether it is named alone
		// through ../ or second in a comma list.
		assertTrue(ask("0", "r1", "../outside.jrf", "STREAMDATA", ROWS).startsWith("ER0612#"));
		assertTrue(ask("0", "r1", "list.jrf,../outside.jrf", "STREAMDATA", ROWS).startsWith("ER0612#"));
		assertTrue(ask("0", "r1", "broken.jrf", "ISSTREAMING", "false").startsWith("ER08"));
	}

	@Test
	void responderSendsCountPageAndPrintStream() throws Exception {
		// The count reads the first form of the comma list, and my.list.jrf maps to the my.list
		// folder written in boot. The reply is NUL and ^, then 3#0#0.
		assertEquals("\0^3#0#0", ask("99", "r1", "my.list.jrf,other.jrf"));
		// PAGES index 1 is page 2, and pages after the first come back wrapped in <Doc>.
		assertEquals("<Doc>" + UrfFixture.pages(3)[1] + "</Doc>", ask("91", "r1", "list.jrf", "PAGENUM", "2"));
		assertTrue(ask("91", "r1", "list.jrf", "PAGENUM", "4").startsWith("ER0699#"));
		Socket print = send("REQTYPE", "1", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "k1", "EXPORTSEQ", "1");
		try (print) {
			// REQTYPE 1 opens its reply with the page count as a big-endian int.
			assertEquals(3, new DataInputStream(print.getInputStream()).readInt());
		}
	}

	@Test
	void aPageBeyondThePageLimitAnswersER0818() throws Exception {
		File limit = new File(base, "results/r1/k1/limit/1/urf/limit");
		UrfFixture.write(limit, UrfFixture.pages(1), false);
		// With one page written, page count 1 and status 9 make a request for page 2 answer
		// ER0818.
		setInfo(limit, 1, 9);
		assertTrue(ask("91", "r1", "limit.jrf", "PAGENUM", "2").startsWith("ER0818#"));
	}

	@Test
	void dataHandlerServesImageAndDownloadAndAnswersExportErrors() throws Exception {
		// ask has decoded the reply as UTF-8. Every byte here is below 0x80: the length 3 is 00 00
		// 00 03 and the image is 01 02 03. So re-encoding as ISO-8859-1 gives back the exact
		// bytes.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(ask("3", "r1", "list.jrf", "IMAGEID", "img1.png").getBytes(StandardCharsets.ISO_8859_1)));
		byte[] mark = new byte[6];
		in.readFully(mark);
		assertEquals("%IMAGE", new String(mark, StandardCharsets.US_ASCII));
		assertEquals(3, in.readInt());
		assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		// The download reads export/list.pdf, which lies beside the urf folder.
		assertEquals("%PDF-1.4 x", ask("94", "r1", "list.jrf", "EXPORTFILENAME", "list.pdf"));
		assertTrue(ask("93", "r1", "list.jrf", "REQSUBTYPE", "33").startsWith("ER0675#"));
	}

	@Test
	void eFormAnswersItsHtmlAMissingFormAndTheEnginesError() throws Exception {
		String html = ask("50", "r1", "long.jrf", "KEY", "eform", "STREAMDATA", ROWS);
		assertTrue(html.startsWith("<!DOCTYPE html>") && html.contains(">second<"), html);
		// The error message carries the normalized absolute path of the missing form.
		assertEquals("ER0201#" + PathUtil.normalize(new File(base, "jrf/missing.jrf").getAbsolutePath()) + " not found.", ask("50", "r1", "missing.jrf"));
		// The engine's own ER08 error comes back inside ER0201#.
		assertTrue(ask("50", "r1", "broken.jrf").startsWith("ER0201#ER08"));
	}

	@Test
	void aClientThatSendsNoTerminatorHoldsTheOthersUpOnlyForTheConnectionTime() throws Exception {
		int quickPort;
		try (ServerSocket probe = new ServerSocket(0)) {
			quickPort = probe.getLocalPort();
		}
		File quick = new File(base, "quick.xml");
		// A copy of the shared config with another port and a 500 ms connection time.
		Files.writeString(quick.toPath(), Files.readString(config.toPath()).replace("port=\"" + port + "\" connectionTime=\"20000\"",
				"port=\"" + quickPort + "\" connectionTime=\"500\""));
		new UbiService4().start(quick.getPath());
		try (Socket idle = new Socket("127.0.0.1", quickPort)) {
			// This connection sends part of a request with no terminator and stays open, yet the
			// second request must still get its count.
			idle.getOutputStream().write("\u001b[\u001dREQTYPE\u001b]\u001d99".getBytes(StandardCharsets.UTF_8));
			assertEquals("\0^3#0#0", text(sendTo(quickPort, "REQTYPE", "99", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "k1", "EXPORTSEQ", "1")));
		}
	}

	@Test
	void badRequestsAnswerTheirErrorCodes() throws Exception {
		// No RESID gives ER0602, an unknown RESID ER0604, an empty JRFFILE ER0603, an unknown
		// REQTYPE ER0605, and subtype 10 of REQTYPE 93 on r1 ER0606.
		assertTrue(text(send("REQTYPE", "99", "JRFFILE", "list.jrf")).startsWith("ER0602#"));
		assertTrue(ask("99", "nope", "list.jrf").startsWith("ER0604#"));
		assertTrue(ask("99", "r1", "").startsWith("ER0603#"));
		assertTrue(ask("77", "r1", "list.jrf").startsWith("ER0605#"));
		assertTrue(ask("93", "r1", "list.jrf", "REQSUBTYPE", "10").startsWith("ER0606#"));
	}

	@Test
	void aResultGoneLocallyIsFetchedFromTheBucket() throws Exception {
		// s3doc exists only in the bucket folder. The count of 3 shows it was fetched, and the
		// check below shows it was stored under results.
		Socket print = send("REQTYPE", "1", "RESID", "r1", "JRFFILE", "s3doc.jrf", "KEY", "k1", "EXPORTSEQ", "1");
		try (print) {
			assertEquals(3, new DataInputStream(print.getInputStream()).readInt());
		}
		assertTrue(new File(base, "results/r1/k1/s3doc/1/urf/s3doc.xml").isFile());
	}

	@Test
	void requestsBeyondThePoolWaitAndComplete() throws Exception {
		File grow = new File(base, "results/r1/k1/grow/1/urf/grow");
		UrfFixture.write(grow, UrfFixture.pages(2), false);
		// grow has two pages written, but its info says one page with status 1, so the page 2
		// request holds the one worker while it waits.
		setInfo(grow, 1, 1);
		Socket page = send("REQTYPE", "91", "RESID", "r1", "JRFFILE", "grow.jrf", "KEY", "k1", "EXPORTSEQ", "1", "PAGENUM", "2");
		// Gives the page request time to take the worker before the count request arrives.
		Thread.sleep(300);
		Socket count = send("REQTYPE", "99", "RESID", "r1", "JRFFILE", "list.jrf", "KEY", "k1", "EXPORTSEQ", "1");
		count.setSoTimeout(500);
		// With the worker held, the count request gets no byte within 500 ms.
		assertThrows(SocketTimeoutException.class, () -> count.getInputStream().read());
		count.setSoTimeout(20000);
		// Page count 2 and status 0 release the page request, and then the waiting count is
		// served.
		setInfo(grow, 2, 0);
		assertEquals("<Doc>" + UrfFixture.pages(2)[1] + "</Doc>", text(page));
		assertEquals("\0^3#0#0", text(count));
	}

	@Test
	void anEditedConfigChangesTheResultFolderOfTheNextRequest() throws Exception {
		assertEquals("\0^3#0#0", ask("99", "r2", "list.jrf"));
		writeConfig("results2");
		// Moves the modification time 5 s ahead, so it differs from the time already read even
		// where timestamps are coarse.
		config.setLastModified(System.currentTimeMillis() + 5000);
		String reply = "";
		// Polls up to 50 times, once every 100 ms (about 5 s), until the count from results2, 2
		// pages, comes back.
		for (int i = 0; i < 50 && !reply.equals("\0^2#0#0"); i++) {
			Thread.sleep(100);
			reply = ask("99", "r2", "list.jrf");
		}
		assertEquals("\0^2#0#0", reply);
	}
}
