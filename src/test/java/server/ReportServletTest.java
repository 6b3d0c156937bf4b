package server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.common.util.StrUtil;
import com.quadebex.service.UbiService;
import com.quadebex.service.UrfFixture;

import crypto.ParamNameCodec;

/** The web side as Jetty calls it: report requests relayed to a running UbiService, data requests on H2, form requests. */
class ReportServletTest {
	@TempDir
	static File base;
	static Server jetty;
	static String url;
	static final String[] PAGES = UrfFixture.pages(3);
	static final String DB = "jdbc:h2:mem:servlettest;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void boot() throws Exception {
		int port = freePort();
		File results = new File(base, "results");
		Files.writeString(new File(base, "ubiservice.xml").toPath(), "<UbiService port=\"" + port + "\"><LogInfo logPath=\""
				+ new File(base, "logs").getPath() + "\" backupSize=\"2\"/><Resources><Resource id=\"r1\" jrfDir=\"" + base.getPath()
				+ "\" resultDir=\"" + results.getPath() + "\"/></Resources></UbiService>");
		new UbiService(base.getPath()).start();
		UrfFixture.write(new File(results, "r1/k1/list/1/urf/list"), PAGES, false);
		UrfFixture.write(new File(results, "r1/k1/gz/1/urf/gz"), PAGES, true);

		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(DB);
		ds.setUser("sa");
		new org.eclipse.jetty.plus.jndi.Resource("jdbc/test", ds);
		try (java.sql.Connection c = ds.getConnection()) {
			c.createStatement().execute("create table t (id int, name varchar(20), pic varbinary(8));"
					+ "insert into t values (1, 'a#b', X'010203'), (2, 'c', null), (3, 'd', null)");
		}
		String down = "<Active id=\"s0\" host=\"localhost\" port=\"" + freePort() + "\"/>";
		String services = down + "<Active id=\"s1\" host=\"localhost\" port=\"" + port + "\"/></Services>";
		String config = "<ReportServer><Log enabled=\"true\" verbose=\"true\" path=\"" + new File(base, "logs/web.log").getPath()
				+ "\"/><Environment basePath=\"" + base.getPath() + "\"/><DataSources>"
				+ "<DataSource id=\"h2\" type=\"direct\" driver=\"org.h2.Driver\" url=\"" + DB + "\" user=\"sa\"/>"
				+ "<DataSource id=\"jndi\" type=\"nonlookup\" name=\"jdbc/test\"/></DataSources>";
		Files.writeString(new File(base, "web.xml").toPath(), config + "<Services>" + services + "</ReportServer>");
		Files.writeString(new File(base, "webgz.xml").toPath(), config + "<Services urfType=\"gzip\">" + services + "</ReportServer>");

		jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(holder(new File(base, "web.xml")), "/report");
		context.addServlet(holder(new File(base, "webgz.xml")), "/gz");
		jetty.setHandler(context);
		jetty.start();
		url = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	static ServletHolder holder(File config) {
		ServletHolder holder = new ServletHolder(ReportServlet.class);
		holder.setInitParameter("config", config.getPath());
		return holder;
	}

	static int freePort() throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	static HttpURLConnection call(String path, String query) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
		return conn;
	}

	static String text(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String report(String query) throws Exception {
		return text(call("/report", query));
	}

	/** Names and values encoded as the engine sends them. */
	static String encoded(String... pairs) throws Exception {
		ParamNameCodec codec = new ParamNameCodec();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(codec.encode(pairs[i].getBytes())).append('=')
					.append(URLEncoder.encode(codec.encode(pairs[i + 1].getBytes(StandardCharsets.UTF_8)), "UTF-8")).append('&');
		}
		return sb.toString();
	}

	static String entry(String dbid, String dataSource, String sqlId, String qry) throws Exception {
		return encoded("dbid", dbid, "dataSource", dataSource, "dburl", "", "dbCharset", "", "sqlid", sqlId, "qry", qry, "type", "sql");
	}

	/** Reads the data stream back: each block as its id, then its rows, binary records as "<2:n bytes>". */
	static List<String> blocks(HttpURLConnection conn) throws Exception {
		byte[] body = conn.getInputStream().readAllBytes();
		DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(body)));
		List<String> all = new ArrayList<String>();
		for (int marker; (marker = in.read()) != -1;) {
			if (marker == 0) {
				all.add("end");
				continue;
			}
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			all.add(marker == 2 ? "<2:" + java.util.Arrays.toString(data) + ">" : marker + ":" + new String(data, StandardCharsets.UTF_8));
		}
		return all;
	}

	@Test
	void gatewayRelaysPageRequestsToTheServiceThatAnswers() throws Exception {
		assertEquals("\0^3#0#0", report("reqtype=99&resid=r1&jrffile=list.jrf&key=k1&exportseq=1"));
		HttpURLConnection page = call("/report", "reqtype=91%232&resid=r1&jrffile=list.jrf&key=k1&exportseq=1");
		assertEquals("<Doc>" + PAGES[1] + "</Doc>", text(page));
		assertEquals("1", page.getHeaderField("exportseq"));
	}

	@Test
	void reportsTakeTheirFormsAndRowsFromTheWebSide() throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(DB, "sa", "")) {
			c.createStatement().execute("RUNSCRIPT FROM 'samples/web/WEB-INF/sample.sql'");
		}
		String jrf = new File("samples/service/jrf").getAbsolutePath();
		String common = "servletRoot=\"" + url + "/report\" resultDir=\"" + new File(base, "results").getPath() + "\"";
		File config = new File(base, "ubiservice.xml");
		String text = Files.readString(config.toPath());
		Files.writeString(config.toPath(), text.replace("</Resources>", "<Resource id=\"web\" dataSource=\"h2\" jrfDir=\"" + jrf
				+ "\" " + common + "/><Resource id=\"typo\" dataSource=\"h2x\" jrfDir=\"" + jrf + "\" " + common + "/>"
				+ "<Resource id=\"remote\" dataSource=\"h2\" isLocalFile=\"false\" ubiserverUrl=\"" + url + "/report\" jrfDir=\""
				+ jrf + "\" " + common + "/></Resources>"));
		config.setLastModified(System.currentTimeMillis() + 2000);
		String query = "reqtype=0&jrffile=sales.jrf&key=w&exportseq=1&isstreaming=false&arg=min%252350&resid=";
		for (String resId : new String[] { "web", "remote" }) {
			String urf = report(query + resId);
			assertTrue(urf.contains(">Toner<") && urf.contains(">120.50<") && !urf.contains(">Folders<"), urf);
		}
		assertTrue(report(query + "typo").startsWith("ER0312#"));
	}

	@Test
	void gatewayRelaysServiceErrorsAndAnswersItsOwn() throws Exception {
		assertTrue(report("reqtype=99&jrffile=list.jrf").startsWith("ER0602#"));
		assertTrue(report("reqtype=99&resid=nope&jrffile=list.jrf").startsWith("ER0604#"));
		assertTrue(report("reqtype=0&resid=r1&jrffile=none.jrf&key=k2").startsWith("ER0612#"));
		assertTrue(report("reqtype=50&resid=r1&jrffile=list.jrf").startsWith("ER0110#"));
		assertTrue(report("reqtype=94&exportfilename=list&resid=r1&jrffile=list.jrf&key=k1&exportseq=1").startsWith("ER0681#"));
		assertEquals(500, call("/report", "reqtype=77&resid=r1&jrffile=list.jrf").getResponseCode());
	}

	@Test
	void gzipPagesComeBackGzipEncoded() throws Exception {
		HttpURLConnection page = call("/gz", "reqtype=91%232&resid=r1&jrffile=gz.jrf&key=k1&exportseq=1");
		assertEquals("gzip", page.getHeaderField("Content-Encoding"));
		try (InputStream in = new GZIPInputStream(page.getInputStream())) {
			assertEquals("<Doc>" + PAGES[1] + "</Doc>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		HttpURLConnection past = call("/gz", "reqtype=91%239&resid=r1&jrffile=gz.jrf&key=k1&exportseq=1");
		assertTrue(text(past).startsWith("ER0699#"));
		assertTrue(StrUtil.isEmpty(past.getHeaderField("Content-Encoding")));
	}

	@Test
	void dataRequestStreamsEveryEntryWithItsRowsAndBinaryColumns() throws Exception {
		HttpURLConnection conn = call("/report", entry("d1", "h2", "all", "select name, pic from t where id < ? order by id#int#3")
				+ entry("d2", "jndi", "count", "select count(*) from t where name <> ?#string#\b\bx") + encoded("coldim", "|"));
		assertEquals(List.of("80:all", "1:a\b\bb|BLOB_0|", "<2:[1, 2, 3]>", "1:c||", "end", "80:count", "1:3|", "end"), blocks(conn));
		conn = call("/report", entry("d1", "h2", "one", "select id from t where id = 2"));
		assertEquals(List.of("80:one", "1:2^t", "end"), blocks(conn));
	}

	@Test
	void dataErrorsTakeThePlaceOfTheRows() throws Exception {
		assertTrue(text(call("/report", entry("d1", "h3", "x", "select 1"))).startsWith("ER0312#DataSourceID [h3]"));
		assertTrue(text(call("/report", entry("d1", "h2", "bad", "select nope from t"))).startsWith("ER0329#Unknown error getting data [bad]"));
		String direct = encoded("dbid", "d1", "dataSource", "h2", "dburl", DB + ";USER=sa", "dbCharset", "", "sqlid", "x", "qry", "select 1", "type", "sql");
		assertTrue(text(call("/report", direct)).startsWith("ER0311#Uds connection is null"));
	}

	@Test
	void nexacroDataSetsAreAnsweredFromTheirDump() throws Exception {
		String dump = "SSV:utf-8\u001eDataset:ds1\u001e_RowType_\u001fID:INT(4)\u001fNAME:STRING(20)\u001eN\u001f1\u001fa\u001e"
				+ "D\u001f2\u001fb\u001eU\u001f3\u001f\u0003\u001e\u001e";
		HttpURLConnection conn = call("/report", "paramType=nexacro&" + encoded("dsinfos", dump, "sqlids", "ds1", "sqlcolumns", "NAME,ID"));
		assertEquals(List.of("80:ds1", "1:a^t1^t", "1:^t3^t", "end"), blocks(conn));
	}

	@Test
	void formRequestSendsTheFormAndCommonItemsAsTheEngineReadsThem() throws Exception {
		byte[] form = zlib("<Form name=\"list\"/>");
		Files.write(new File(base, "list.jrf").toPath(), form);
		new File(base, "property").mkdirs();
		Files.writeString(new File(base, "property/commonitem.xml").toPath(), "<CommonItems/>");
		String query = "procid=FORM&" + encoded("filename", "list.jrf", "commonFileName", "property/commonitem.xml");
		query = query.replaceFirst("procid", new ParamNameCodec().encode("procid".getBytes()));
		DataInputStream in = new DataInputStream(call("/report", query).getInputStream());
		assertEquals(1, in.read());
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		assertArrayEquals(form, data);
		data = new byte[in.readInt()];
		in.readFully(data);
		assertEquals("<CommonItems/>", new String(StrUtil.decompress(data), StandardCharsets.UTF_8));

		in = new DataInputStream(call("/report", query.replace(encoded("filename", "list.jrf"), encoded("filename", "no.jrf"))).getInputStream());
		assertEquals(0, in.read());
		assertEquals("ER0612#Jrf file not found [no.jrf]", new String(StrUtil.decompress(in.readAllBytes()), StandardCharsets.UTF_8));
	}

	static byte[] zlib(String text) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bos.toByteArray();
	}

	@Test
	void serviceChoiceIsStickyThenActiveThenStandby() throws Exception {
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			ServiceInfo.Server down = new ServiceInfo.Server("d", "localhost", freePort());
			ServiceInfo.Server up = new ServiceInfo.Server("a", "localhost", a.getLocalPort());
			ServiceInfo.Server standby = new ServiceInfo.Server("b", "localhost", b.getLocalPort());
			ServiceInfo.Server[] actives = { down, up };
			ServiceInfo.Server[] standbys = { standby };
			try (com.quadebex.server.ServiceSocket s = server.ServerConnector.connect("", actives, standbys)) {
				assertEquals("a", s.getServiceId());
			}
			try (com.quadebex.server.ServiceSocket s = server.ServerConnector.connect("b", actives, standbys)) {
				assertEquals(b.getLocalPort(), s.getServicePort());
			}
			try (com.quadebex.server.ServiceSocket s = server.ServerConnector.connect("", new ServiceInfo.Server[] { down }, standbys)) {
				assertEquals("b", s.getServiceId());
			}
			assertNull(server.ServerConnector.connect("a", new ServiceInfo.Server[] { down }, null));
		}
	}
}
