/*
 * Run at upgrade time with an install root path, this class migrates web server settings into the
 * Tomcat configuration. The constructor attaches an upgrade.log file handler to a static logger,
 * and main then picks one of two paths by its second argument. With "iwstotomcat", settings are
 * read from ini files in a backup folder into WebServerConfigModifier and the omprv ini, and the
 * folder is emptied. Otherwise, port, address, ciphers and session timeout are copied from
 * server.xml.bak and web.xml.bak into the live files. Both paths end with a keystore migration.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class OMSAUpgradeUtility {

	/**
	 * Shared by all instances and logInfo; stays null until a constructor opens its FileHandler
	 * without an IOException.
	 */
	public static Logger logger;

	/**
	 * Becomes true only after the handler is attached, so logInfo never touches a null logger when
	 * the log file could not be opened.
	 */
	private static boolean initialized = false;

	/**
	 * filePath is the install root prefix: the log goes to filePath/oma/log on Windows and
	 * filePath/var/log/openmanage elsewhere, and each directory must already exist.
	 */
	public OMSAUpgradeUtility(String filePath) {
		FileHandler filehandler = null;
		String logName;
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")) {
			logName = filePath + "/oma/log/upgrade.log";
		} else {
			logName = filePath + "/var/log/openmanage/upgrade.log";
		}
		try {
			// An IOException here, for example from a missing log directory, is only printed, so
			// the upgrade continues with logging silently disabled.
			filehandler = new FileHandler(logName);
			filehandler.setFormatter(new SimpleFormatter());
			// Logger.getLogger returns the same named logger within one JVM, so each further
			// construction adds another handler and every message is then written once per
			// handler.
			logger = Logger.getLogger("DellUpgrade");
			logger.addHandler(filehandler);
			initialized = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The keystore migration is left entirely to OMAKeystore.migrate; main calls this last on both
	 * paths.
	 */
	private void migrateKeystore() {
		OMAKeystore keystore = new OMAKeystore();
		keystore.migrate();
		keystore = null;
	}

	/*
	 * To migrate web server details from iws.ini,session.ini,keystore.ini into
	 * server.xml and web.xml
	 * 
	 * @param filePath
	 */
	public void migrateWebserverProperties(String filePath) {
		logInfo("In migrateWebserverProperties method");
		logInfo("filePath:" + filePath);

		// Resolves to omprv32.ini, or to omprv64.ini when the 32 file is missing; the result is
		// used for both reading and writing below.
		String omprviniPath = getOmprvPath(filePath);
		logInfo("omprviniPath:" + omprviniPath);
		String webserverrootPath = null;
		String backupPath = filePath + "/backup";
		// Uses the shared instance from getInstance; the set calls below only collect values,
		// which reach disk when saveParameters runs at the end.
		WebServerConfigModifier mod = WebServerConfigModifier.getInstance();
		Inimodifier omprvIniMod = new Inimodifier(omprviniPath);
		if (omprvIniMod != null) {
			// Reads the root path from the omprv ini and appends "apache-tomcat"; here the result
			// is only logged.
			webserverrootPath = omprvIniMod.getContent("webserverrootpath")
					+ "apache-tomcat";
		}
		logInfo("webserverrootPath:" + webserverrootPath);
		logInfo("backupPath:" + backupPath);
		Inimodifier iwsIniMod = new Inimodifier(backupPath + "/iws.ini");
		if (iwsIniMod != null) {
			String iws_portNum = iwsIniMod.getContent("port");
			logInfo("iws_portNum:" + iws_portNum);
			String iws_ipaddress = iwsIniMod.getContent("ip_address");
			// An asterisk in iws.ini is stored as an empty server "address".
			if (iws_ipaddress.equals("*")) {
				iws_ipaddress = "";
			}
			String ssl = iwsIniMod.getContent("ssl");
			String scheme;
			// Only "y" or "Y" selects https; any other ssl value gives http.
			if (ssl.equalsIgnoreCase("y")) {
				scheme = "https";
			} else {
				scheme = "http";
			}
			mod.setServerConfiguration("port", iws_portNum);
			mod.setServerConfiguration("address", iws_ipaddress);
			mod.setServerConfiguration("scheme", scheme);
			iwsIniMod.flush();
			iwsIniMod = null;
			iws_portNum = null;
			iws_ipaddress = null;
			ssl = null;
		}

		Inimodifier sessionIniMod = new Inimodifier(backupPath + "/session.ini");
		if (sessionIniMod != null) {
			String iws_sessionTimeout = sessionIniMod.getContent("timeout");
			logInfo("iws_sessionTimeout :" + iws_sessionTimeout);
			mod.setWebConfiguration("session-timeout", iws_sessionTimeout);
			sessionIniMod.flush();
			iws_sessionTimeout = null;
			sessionIniMod = null;
		}
		String ciphersuites = null;
		String supportedkeysigningalgo = null;
		String keysigningalgo = null;
		Inimodifier keystoreIniMod = new Inimodifier(backupPath
				+ "/keystore.ini");
		if (keystoreIniMod != null) {
			// The two signing algorithm values are kept for the omprv ini below, while the cipher
			// suites go straight into the server configuration.
			ciphersuites = keystoreIniMod.getContent("cipher_suites");
			supportedkeysigningalgo = keystoreIniMod
					.getContent("supported_key_signing_algorithms");
			keysigningalgo = keystoreIniMod.getContent("key_signing_algorithm");
			mod.setServerConfiguration("ciphers", ciphersuites);
			keystoreIniMod.flush();
			keystoreIniMod = null;
			ciphersuites = null;
		}
		if (omprvIniMod != null) {
			logInfo("Modifying ini file contents as required");
			omprvIniMod.modifycontent("certificates",
					"supported_key_signing_algorithms",
					supportedkeysigningalgo);
			omprvIniMod.modifycontent("certificates", "key_signing_algorithm",
					keysigningalgo);
			logInfo("omprvIniMod.getContent : key_signing_algorithm: "
					+ omprvIniMod.getContent("key_signing_algorithm"));
			// The return value of this repeated modifycontent call decides the fallback: on false,
			// the line "supported_key_signing_algorithms=<value>" is appended to the certificates
			// section. key_signing_algorithm gets no such fallback.
			if (false == omprvIniMod.modifycontent("certificates",
					"supported_key_signing_algorithms", supportedkeysigningalgo)) {
				omprvIniMod.appendcontent("certificates",
						"supported_key_signing_algorithms="
								+ supportedkeysigningalgo);
			}
			omprvIniMod.flush();
			omprvIniMod = null;
			omprviniPath = null;
		}
		// Must follow all the set calls, because it writes everything collected in the shared
		// modifier at once, and it must come before the backup files are removed.
		mod.saveParameters();
		File backupDir = new File(backupPath);
		if (backupDir.exists()) {
			if (backupDir.isDirectory()) {
				File[] files = backupDir.listFiles();
				// Each entry is deleted without checking the result; the folder itself is removed
				// only when the list afterwards is empty, yet "Files deleted" is logged either
				// way.
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				if (backupDir.list().length == 0) {
					backupDir.delete();
				}
				logInfo("Files deleted");
			}
		}
	}

	/**
	 * Static so that main can log, but it drops every message until a constructor has succeeded.
	 */
	public static void logInfo(String msg) {
		if (initialized) {
			logger.info(msg);
		}
	}

	/*
	 * Merge server.xml and web.xml configuration files while upgrading
	 */
	public void mergeServerWebConfigurations(String filePath) {

		logInfo("In mergeServerWebConfigurations method");
		logInfo("In mergeServerWebConfigurations:filePath-" + filePath);
		String sessionTimeout = "";
		String port = "";
		String address = "";
		String webserverrootPath = "";
		String os = System.getProperty("os.name");
		String ciphers="";

		// The static omprv path is set before any WebServerConfigModifier is built here.
		OMACSUtil.omprv = getOmprvPath(filePath);

		// Picks the Tomcat root: filePath/apache-tomcat on Windows; otherwise lib64/openmanage
		// when filePath/lib64 exists, else lib/openmanage. For example, filePath "/opt" with
		// /opt/lib64 present gives "/opt/lib64/openmanage/apache-tomcat".
		if (os.startsWith("Windows")) {
			webserverrootPath = filePath + "/apache-tomcat";
		} else {
			if (new File(filePath + "/lib64").exists()) {
				webserverrootPath = filePath + "/lib64/openmanage/apache-tomcat";
			} else {
				webserverrootPath = filePath + "/lib/openmanage/apache-tomcat";
			}
		}

		logInfo("In mergeServerWebConfigurations method:webserverrootPath-"
				+ webserverrootPath);

		String webBakFilepath = webserverrootPath
				+ "/webapps/omsa/WEB-INF/web.xml.bak";
		String serverBakFilepath = webserverrootPath + "/conf/server.xml.bak";

		File webBakFile = new File(webBakFilepath);
		File serverBakFile = new File(serverBakFilepath);

		boolean serverFileExists = false;
		boolean webFileExists = false;

		if (webBakFile.exists()) {
			webFileExists = true;
			logInfo("In mergeServerWebConfigurations method:web.xml.bak file is available:"
					+ webBakFilepath);
		} else {
			logInfo("In mergeServerWebConfigurations method:web.xml.bak file not available");
		}

		if (serverBakFile.exists()) {
			serverFileExists = true;
			logInfo("In mergeServerWebConfigurations method:server.xml.bak file is available:"
					+ serverBakFilepath);
		} else {
			logInfo("In mergeServerWebConfigurations method:server.xml.bak file not available");
		}

		// With neither backup present, nothing is read, written or deleted.
		if (webFileExists == false && serverFileExists == false) {
			logInfo("In mergeServerWebConfigurations method:Both web.xml and server.xml backup files are not available");
		} else {

			/*
			 * These code block is for preparation to retrieve the old
			 * configuration details from web.xml.bak and server.xml.bak files
			 */

			if (webFileExists == true) {
				// The static paths must be set before the constructor and loadParameters run, so
				// this first modifier reads each backup where it exists and the live file
				// otherwise. Values read from a live file are not carried over below.
				WebServerConfigModifier.webConfigFile = webBakFilepath;
			} else {
				WebServerConfigModifier.webConfigFile = webserverrootPath
						+ "/webapps/omsa/WEB-INF/web.xml";
			}

			if (serverFileExists == true) {
				WebServerConfigModifier.serverConfigFile = serverBakFilepath;
			} else {
				WebServerConfigModifier.serverConfigFile = webserverrootPath
						+ "/conf/server.xml";
			}

			WebServerConfigModifier mod = new WebServerConfigModifier();

			/*
			 * Retrieval of old configuration details from web.xml.bak and
			 * server.xml.bak files
			 */
			mod.loadParameters();

			// Only the values from a file that had a backup are kept for writing back.
			if (webFileExists == true) {
				sessionTimeout = mod.getWebConfiguration("session-timeout");
				logInfo("In mergeServerWebConfigurations method:sessionTimeout value from web.xml.bak-"
						+ sessionTimeout);
			}

			if (serverFileExists == true) {
				port = mod.getServerConfiguration("port");
				logInfo("In mergeServerWebConfigurations method:port value from server.xml.bak-"
						+ port);
				address = mod.getServerConfiguration("address");
				logInfo("In mergeServerWebConfigurations method:address value from server.xml.bak-"
						+ address);
				ciphers=mod.getServerConfiguration("ciphers");
				logInfo("In mergeServerWebConfigurations method:ciphers value from server.xml.bak-"
						+ ciphers);
			}
			mod = null;

			/*
			 * Code block for handling retrieval and writing of old
			 * configurations into web.xml and server.xml files
			 */
			WebServerConfigModifier.serverConfigFile = webserverrootPath
					+ "/conf/server.xml";
			WebServerConfigModifier.webConfigFile = webserverrootPath
					+ "/webapps/omsa/WEB-INF/web.xml";
			// The paths now point at the live files before this second modifier is built, so
			// loadParameters reads the current configuration and saveParameters writes the
			// retained values into it rather than into the backups.
			mod = new WebServerConfigModifier();
			mod.loadParameters();
			if (webFileExists == true) {
				mod.setWebConfiguration("session-timeout", sessionTimeout);
			}
			if (serverFileExists == true) {
				mod.setServerConfiguration("port", port);
				mod.setServerConfiguration("address", address);
				mod.setServerConfiguration("ciphers", ciphers);

				/*
				 * modifying srvadmin.desktop file with the retained ip and port
				 */

				if (os.startsWith("Linux")) {
					// The desktop launcher is rewritten only on Linux, and only when
					// server.xml.bak existed.
					Inimodifier desktopIniMod = new Inimodifier(
							"/opt/dell/srvadmin/share/applications/srvadmin.desktop");
					String ip = "localhost";
					if (address == null) {
						ip = "localhost";
					} else if (address.equals("")) {
						ip = "localhost";
					} else if (address.contains(":")) {
						ip = "[" + address + "]";
					} else {
						ip = address;
					}
					logInfo("In mergeServerWebConfigurations method: IP address value getting set into srvadmin.desktop file -"
							+ ip);
					logInfo("In mergeServerWebConfigurations method:port value getting set into srvadmin.desktop file -"
							+ port);
					desktopIniMod.modifycontent("Desktop Entry", "Exec",
							"xdg-open https://" + ip + ":" + port);
					desktopIniMod.flush();
					desktopIniMod = null;
				}
			}
			mod.saveParameters();
			logInfo("In mergeServerWebConfigurations method:server.xml and web.xml parameters are retained successfully");
			// The backups are deleted only after saveParameters returns; if any step throws, the
			// exception reaches main and the backups remain.
			if (webFileExists == true) {
				webBakFile.delete();
			}
			if (serverFileExists == true) {
				serverBakFile.delete();
			}
			logInfo("In mergeServerWebConfigurations method:backed up files deleted");
			mod = null;
			webBakFile = null;
			serverBakFile = null;
		}
	}

	/**
	 * Falls back to the 64 path whenever the 32 file is missing, without checking that the 64 file
	 * exists. For example, Linux with "/mnt/root" gives
	 * "/mnt/root/etc/openmanage/oma/ini/omprv32.ini" when that file exists.
	 */
	public String getOmprvPath(String filePath) {
		String path = "";
		String os = System.getProperty("os.name");
		if(os.startsWith("Windows")) {
			path = filePath +  "/oma/ini/omprv32.ini";
		} else {
			path = filePath + "/etc/openmanage/oma/ini/omprv32.ini";
		}
		File file = new File(path);
		if(!file.exists()) {
			if(os.startsWith("Windows"))  {
				path = filePath + "/oma/ini/omprv64.ini";
			} else {
				path = filePath + "/etc/openmanage/oma/ini/omprv64.ini";
			}
		}
		file = null;
		return path;

	}
	/**
	 * args[0] is the install root, and a missing argument throws before the constructor runs, so
	 * only the stack trace appears. The second argument is matched case-insensitively.
	 */
	public static void main(String args[]) {
		try {
			OMSAUpgradeUtility upgradeUtility = new OMSAUpgradeUtility(args[0]);
			if (args.length > 1 && args[1] != null
					&& args[1].equalsIgnoreCase("iwstotomcat")) {
				logInfo("Command arguments:" + args[0] + ";" + args[1]);
				logInfo("calling migrateWebserverProperties for iwstotomcat");
				upgradeUtility.migrateWebserverProperties(args[0]);
				logInfo("calling migrateKeystore for iwstotomcat");
				upgradeUtility.migrateKeystore();
				logInfo("upgrade successful for iwstotomcat");
			} else {
				logInfo("calling mergeServerWebConfigurations");
				upgradeUtility.mergeServerWebConfigurations(args[0]);
				logInfo("calling migrateKeystore");
				upgradeUtility.migrateKeystore();
				logInfo("upgrade successful");
			}
			upgradeUtility = null;
		} catch (Exception e) {
			// An exception from any step skips the remaining steps, including the keystore
			// migration; it is logged and printed, and main returns normally.
			logInfo("upgrade unsuccessful");
			e.printStackTrace();
		}
	}
}
