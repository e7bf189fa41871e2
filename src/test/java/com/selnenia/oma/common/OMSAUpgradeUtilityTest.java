/*
 * Checks the upgrade tool end to end. Each test copies stubs/install into its own temporary
 * folder, prepares backup files, and runs OMSAUpgradeUtility in a separate java process on that
 * folder. It then reads the resulting files and the upgrade log. upgrade() always seeds
 * keystore.db and keystore.db.bak, so every mode is expected to move the backup keystore into
 * place. copyInstall is public so DataAreaTest can build the same install.
 */
package com.selnenia.oma.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the upgrade tool as the installer does, in a JVM of its own, on a copy of the sample
 * install.
 */
public class OMSAUpgradeUtilityTest {

	/**
	 * Each test gets a new empty folder, which matters because Files.copy without options fails on
	 * an existing file.
	 */
	@TempDir
	Path root;

	/** Copies stubs/install to the folder. */
	public static void copyInstall(Path target) throws IOException {
		Path install = Paths.get("stubs/install");
		try (Stream<Path> files = Files.walk(install)) {
			// A for loop over the stream's iterator lets the checked IOException of
			// createDirectories and copy propagate, which a forEach lambda could not. Files.walk
			// lists a folder before its contents, so each parent exists before its files are
			// copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				// Resolving the string form avoids mixing Path objects of different file system
				// providers; the start folder itself maps to target.
				Path copy = target.resolve(install.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy);
				}
			}
		}
	}

	private Path tomcat() {
		return root.resolve("lib/openmanage/apache-tomcat");
	}

	/** Runs the tool as the README says: iwstotomcat finds the web server through catalina.base. */
	private void upgrade(String... mode) throws Exception {
		Files.writeString(tomcat().resolve("conf/keystore.db"), "old keystore");
		Files.writeString(tomcat().resolve("conf/keystore.db.bak"), "new keystore");
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		if (mode.length > 0) {
			command.add("-Dcatalina.base=" + tomcat());
		}
		// The child runs with the test's class path and gets the install root as its first
		// argument, followed by the mode when one is given.
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), OMSAUpgradeUtility.class.getName(),
				root.toString()));
		command.addAll(List.of(mode));
		// The child's output and errors go to out.txt in the install folder; a nonzero exit code
		// fails the test.
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(root.resolve("out.txt").toFile()).start();
		assertEquals(0, process.waitFor());
	}

	private String read(String path) throws IOException {
		return Files.readString(root.resolve(path));
	}

	@Test
	void defaultModeCarriesBackedUpSettingsIntoTheNewFiles() throws Exception {
		copyInstall(root);
		Path server = tomcat().resolve("conf/server.xml");
		Path web = tomcat().resolve("webapps/omsa/WEB-INF/web.xml");
		// The backup differs from the live file in port, address and cipher list, so the
		// assertions can tell which copy ended up in server.xml.
		Files.writeString(Paths.get(server + ".bak"), Files.readString(server).replace("1311", "1443")
				.replace("address=\"\"", "address=\"127.0.0.2\"").replace("TLS_AES_128_GCM_SHA256,", ""));
		Files.writeString(Paths.get(web + ".bak"), Files.readString(web).replace(">30<", ">12<"));

		upgrade();

		String serverXml = Files.readString(server);
		assertTrue(serverXml.contains("port=\"1443\""));
		assertTrue(serverXml.contains("address=\"127.0.0.2\""));
		assertTrue(serverXml.contains("ciphers=\"TLS_AES_256_GCM_SHA384\""));
		assertTrue(Files.readString(web).contains("<session-timeout>12</session-timeout>"));
		// Both backups are expected to be consumed, and the keystore backup to have replaced
		// keystore.db.
		assertFalse(Files.exists(Paths.get(server + ".bak")));
		assertFalse(Files.exists(Paths.get(web + ".bak")));
		assertEquals("new keystore", Files.readString(tomcat().resolve("conf/keystore.db")));
		assertFalse(Files.exists(tomcat().resolve("conf/keystore.db.bak")));
		assertTrue(read("var/log/openmanage/upgrade.log").contains("upgrade successful"));
	}

	@Test
	void defaultModeWithoutBackupsLeavesTheFiles() throws Exception {
		copyInstall(root);
		String server = read("lib/openmanage/apache-tomcat/conf/server.xml");
		String web = read("lib/openmanage/apache-tomcat/webapps/omsa/WEB-INF/web.xml");

		upgrade();

		assertEquals(server, read("lib/openmanage/apache-tomcat/conf/server.xml"));
		assertEquals(web, read("lib/openmanage/apache-tomcat/webapps/omsa/WEB-INF/web.xml"));
		assertTrue(read("var/log/openmanage/upgrade.log").contains("backup files are not available"));
	}

	@Test
	void iwsModeCarriesTheOldIniSettingsOver() throws Exception {
		copyInstall(root);
		Path ini = root.resolve("etc/openmanage/oma/ini/omprv64.ini");
		// a missing supported list is appended to [certificates]
		Files.writeString(ini, Files.readString(ini).replaceAll("supported_key_signing_algorithms=.*\n", ""));
		Files.createDirectories(root.resolve("backup"));
		// ip_address=* is expected to become an empty address attribute, and ssl=Y to become an
		// https scheme.
		Files.writeString(root.resolve("backup/iws.ini"), "[iws]\nport=2443\nip_address=*\nssl=Y\n");
		Files.writeString(root.resolve("backup/session.ini"), "[session]\ntimeout=7\n");
		Files.writeString(root.resolve("backup/keystore.ini"), "[keystore]\ncipher_suites=C1,C2\n"
				+ "supported_key_signing_algorithms=SHA256withRSA,SHA512withRSA\nkey_signing_algorithm=SHA512withRSA\n");

		upgrade("iwstotomcat");

		String serverXml = read("lib/openmanage/apache-tomcat/conf/server.xml");
		assertTrue(serverXml.contains("port=\"2443\""));
		assertTrue(serverXml.contains("address=\"\""));
		assertTrue(serverXml.contains("scheme=\"https\""));
		assertTrue(serverXml.contains("ciphers=\"C1,C2\""));
		assertTrue(read("lib/openmanage/apache-tomcat/webapps/omsa/WEB-INF/web.xml")
				.contains("<session-timeout>7</session-timeout>"));
		Inimodifier omprv = new Inimodifier(ini.toString());
		assertEquals("SHA512withRSA", omprv.getContent("key_signing_algorithm"));
		assertEquals("SHA256withRSA,SHA512withRSA", omprv.getContent("supported_key_signing_algorithms"));
		// The ini text must show the signing algorithm right after the [certificates] header,
		// followed by the appended supported list.
		assertTrue(Files.readString(ini).contains("[certificates]\nkey_signing_algorithm=SHA512withRSA\n"
				+ "supported_key_signing_algorithms="));
		assertFalse(new File(root.toFile(), "backup").exists());
		assertEquals("new keystore", Files.readString(tomcat().resolve("conf/keystore.db")));
		assertTrue(read("var/log/openmanage/upgrade.log").contains("upgrade successful for iwstotomcat"));
	}
}
