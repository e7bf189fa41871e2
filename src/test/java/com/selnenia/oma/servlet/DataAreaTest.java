/*
 * Starts one embedded Jetty server for the whole class. It serves src/main/webapp with basic
 * sign-in from stubs/realm.properties, on a copy of the sample install, and the tests drive the
 * DataArea servlet over HTTP. The tests check page markup, the files written under the install,
 * the command log and the csda data agent. All tests share one install and one server, so values
 * saved by one test remain for the next.
 */
package com.selnenia.oma.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnenia.oma.common.OMSAUpgradeUtilityTest;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dataagent.DataAgent;

/**
 * The console's pages over HTTP, signed in through the sample realm, on a copy of the sample
 * install.
 */
class DataAreaTest {

	private static final String PLUGIN = "plugin=com.selnenia.oma.webplugins.";

	@TempDir
	static Path install;

	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		OMSAUpgradeUtilityTest.copyInstall(install);
		// The properties are set before the server starts, so classes that read them into static
		// fields when first loaded see the copied install.
		System.setProperty("omprv", install + "/etc/openmanage/oma/ini/omprv64.ini");
		System.setProperty("catalina.base", install + "/lib/openmanage/apache-tomcat");
		System.setProperty("cmdlog", install + "/cmdlog.txt");
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = new Server(0);
		server.addBean(new HashLoginService("OMA", "stubs/realm.properties"));
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the web application use the test's own loaded classes, so the
		// tests' DataAgent calls and the servlet's calls go to the same classes.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** Sends the request signed in as the user (password = name), following the redirect. */
	private static HttpResponse<String> send(String user, String query, String form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "/DataArea?" + query));
		if (user != null) {
			request.header("Authorization",
					"Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
		}
		if (form != null) {
			request.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form));
		}
		// A new client for each call keeps no cookies, so each request starts its own session.
		// Redirects from submit plugins are followed, so the response is the final page and
		// page.uri() gives its address.
		return HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(request.build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/** @return the page's input tag of that name */
	private static String input(String page, String name) {
		// Finds the first input tag with that exact name and returns "" when there is none, so a
		// missing field counts as unchecked.
		Matcher tag = Pattern.compile("<input[^>]*name=\"" + name + "\"[^>]*>").matcher(page);
		return tag.find() ? tag.group() : "";
	}

	private static String read(String path) throws Exception {
		return Files.readString(install.resolve(path));
	}

	/** The server preferences form, as the page sends it, with the given fields in front: they win. */
	private static String svrPrefForm(String fields) {
		// The defaults ask for no restart, no cipher, protocol or JRE change, all addresses, a
		// timer of 30, and the sample's support link and e-mail settings.
		return fields + "&restart=false&clbrowser=false&isCiphersChanged=false&isProtocolChanged=false&isJREChanged=false"
				+ "&supportflag=false&oldcustomdelimiter=%40&sessionvalue=enable&timer=30&ipaddr=all&IPAddress="
				+ "&ciphers=&sslEnabledProtocols=&setSignAlgo=SHA256withRSA&jre=default&JREList="
				+ "&supportLink=https%3A%2F%2Fsupport.example.com%2F&smtp=mail.example.com&newcustomdelimiter=%40"
				+ "&dns=example.com&mailto=";
	}

	@Test
	void adminSeesTheAccessSettings() throws Exception {
		// Sets the command log size and the access rights directly through csda, then expects the
		// admin's page to show them.
		DataAgent.sendCmd("csda", new String[] { "omacmd=setcmdlogmaxsize", "logsize=6" });
		DataAgent.sendCmd("csda", new String[] { "omacmd=setuseraccess", "AccessRights=3" });
		HttpResponse<String> page = send("admin", PLUGIN + "AccessconfgWebPlugin", null);

		assertEquals(200, page.statusCode());
		assertTrue(input(page.body(), "accessusrmask").contains("checked"));
		assertTrue(input(page.body(), "cmdlog").contains("value=\"6\""));
	}

	@Test
	void pagesAreRefusedWithoutTheirRights() throws Exception {
		// Without credentials the request gets 401. user lacks the rights that
		// AccessconfgWebPlugin needs, and poweruser lacks the ADMIN bit in SvrPrefWebPlugin's 7.
		// String fails asSubclass and gets 404.
		assertEquals(401, send(null, PLUGIN + "AccessconfgWebPlugin", null).statusCode());
		assertEquals(403, send("user", PLUGIN + "AccessconfgWebPlugin", null).statusCode());
		assertEquals(403, send("poweruser", PLUGIN + "SvrPrefWebPlugin", null).statusCode());
		assertEquals(404, send("admin", "plugin=java.lang.String", null).statusCode());
	}

	@Test
	void savedAccessSettingsAreShown() throws Exception {
		// With all five modified flags sent, each setting in the form is applied.
		String flags = "usermsk_modified=true&cmdlog_modified=true&msgformat_modified=true"
				+ "&OSlogfilter_modified=true&autoarchivesellogfilter_modified=true";
		String page = send("admin", PLUGIN + "SetAccessconfgWebPlugin", flags + "&accesspwrusrmask=on&cmdlog=9"
				+ "&Enhanced=1&Legacy=0&loginformational=informational&AutoArchiveSELLogFilter=Enable").body();

		assertFalse(input(page, "accessusrmask").contains("checked"));
		assertTrue(input(page, "accesspwrusrmask").contains("checked"));
		assertTrue(input(page, "cmdlog").contains("value=\"9\""));
		assertTrue(input(page, "Legacy").contains("checked"));
		assertTrue(input(page, "loginformational").contains("checked"));
		assertFalse(input(page, "logcritical").contains("checked"));
		assertTrue(page.contains("<option value=\"Enable\" selected>"));

		// neither mask takes the access away; a setting whose flag is not sent keeps its value
		page = send("admin", PLUGIN + "SetAccessconfgWebPlugin", "usermsk_modified=true&cmdlog=77").body();
		assertFalse(input(page, "accesspwrusrmask").contains("checked"));
		assertTrue(input(page, "cmdlog").contains("value=\"9\""));
	}

	@Test
	void savedServerPreferencesAreWrittenLoggedAndShown() throws Exception {
		int port;
		// Binding port 0 and closing at once yields a port that is most likely still free when the
		// plugin tries it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String page = send("admin", PLUGIN + "SetSvrPrefWebPlugin", svrPrefForm("timer=20&httpsport=" + port
				+ "&ipaddr=specific&IPAddress=127.0.0.1&isCiphersChanged=true&ciphers=C1&isProtocolChanged=true"
				+ "&sslEnabledProtocols=TLSv1.3&setSignAlgo=SHA384withRSA&smtp=smtp.example.org&dns=example.org"
				+ "&newcustomdelimiter=.&mailto=ops&supportLink=https%3A%2F%2Fhelp.example.org%2F")).body();

		// The redirect lands on the preferences page, which shows the saved values.
		assertTrue(page.contains("name=\"timer\" value=\"20\""));
		assertTrue(page.contains("name=\"httpsport\" value=\"" + port + "\""));
		assertTrue(page.contains("name=\"setSignAlgo\" value=\"SHA384withRSA\""));
		assertTrue(page.contains("name=\"mailto\" value=\"ops\""));
		String serverXml = read("lib/openmanage/apache-tomcat/conf/server.xml");
		assertTrue(serverXml.contains("port=\"" + port + "\""));
		assertTrue(serverXml.contains("address=\"127.0.0.1\""));
		assertTrue(serverXml.contains("ciphers=\"C1\""));
		assertTrue(serverXml.contains("sslEnabledProtocols=\"TLSv1.3\""));
		assertTrue(read("lib/openmanage/apache-tomcat/webapps/omsa/WEB-INF/web.xml")
				.contains("<session-timeout>20</session-timeout>"));
		String ini = read("etc/openmanage/oma/ini/omprv64.ini");
		assertTrue(ini.contains("key_signing_algorithm=SHA384withRSA\n"));
		assertTrue(ini.contains("default=https://help.example.org/\n"));
		// The e-mail keys sit together in the ini: the three server-wide values first, then the
		// user's toaddress.admin.
		assertTrue(ini.contains("smtphost=smtp.example.org\ndelimiter=.\ndnssuffix=example.org\ntoaddress.admin=ops\n"));
		String cmdlog = read("cmdlog.txt");
		// oldval 1311 is the sample install's port, captured when the request's session began.
		assertTrue(cmdlog.contains("<Parameter name=\"HttpsPort\" oldval=\"1311\" newval=\"" + port + "\"/>"));
		assertTrue(cmdlog.contains("<Parameter name=\"SMTPServerName\" oldval=\"mail.example.com\" newval=\"smtp.example.org\"/>"));

		// a timeout out of range is saved as 30; an unsupported algorithm leaves the ini; the JRE goes to csda
		send("admin", PLUGIN + "SetSvrPrefWebPlugin", svrPrefForm("timer=99&httpsport=" + port
				+ "&setSignAlgo=MD5&isJREChanged=true&jre=specific&JREList=%2Fopt%2Fjre"));
		assertTrue(read("lib/openmanage/apache-tomcat/webapps/omsa/WEB-INF/web.xml")
				.contains("<session-timeout>30</session-timeout>"));
		assertTrue(read("etc/openmanage/oma/ini/omprv64.ini").contains("key_signing_algorithm=SHA384withRSA\n"));
		assertTrue(DataAgent.sendCmd("csda", new String[] { "omacmd=getjre" }).contains("<setting>/opt/jre</setting>"));
	}

	@Test
	void aPortThatCannotBeUsedLeadsToTheFailurePage() throws Exception {
		// Holding the socket keeps its port busy, and 70000 is above the largest TCP port, 65535,
		// so both values must be rejected.
		try (ServerSocket held = new ServerSocket(0)) {
			String serverXml = read("lib/openmanage/apache-tomcat/conf/server.xml");
			for (int port : new int[] { held.getLocalPort(), 70000 }) {
				HttpResponse<String> page = send("admin", PLUGIN + "SetSvrPrefWebPlugin",
						svrPrefForm("timer=5&httpsport=" + port));

				// Each attempt is expected to redirect to FailureWebPlugin, whose page names the
				// port, and to leave server.xml unchanged.
				assertTrue(page.uri().toString().contains("FailureWebPlugin"));
				assertTrue(page.body().contains("Port " + port + " could not be used"));
				assertEquals(serverXml, read("lib/openmanage/apache-tomcat/conf/server.xml"));
			}
		}
	}
}
