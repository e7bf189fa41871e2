package com.selnenia.oma.common;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Puts back the keystore that the installer set aside: KEYSTORE.bak beside the Connector's
 * keystoreFile.
 */
public class OMAKeystore {

	public void migrate() {
		try {
			String keystoreFile = WebServerConfigModifier.getInstance().getServerConfiguration("keystoreFile");
			File keystore = new File(keystoreFile);
			if (!keystore.isAbsolute()) {
				// relative to the server root, the folder above conf/server.xml
				File root = new File(WebServerConfigModifier.serverConfigFile).getAbsoluteFile()
						.getParentFile().getParentFile();
				keystore = new File(root, keystoreFile);
			}
			File backup = new File(keystore.getPath() + ".bak");
			if (backup.exists()) {
				Files.move(backup.toPath(), keystore.toPath(), StandardCopyOption.REPLACE_EXISTING);
				OMSAUpgradeUtility.logInfo("keystore migrated from " + backup);
			} else {
				OMSAUpgradeUtility.logInfo("no keystore to migrate: " + backup + " not found");
			}
		} catch (Exception e) {
			OMSAUpgradeUtility.logInfo("keystore not migrated: " + e);
		}
	}
}
