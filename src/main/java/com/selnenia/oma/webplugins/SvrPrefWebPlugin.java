/*
 * Builds the server preferences page's XML from three sources: the web server settings held in
 * WebServerConfigModifier's loaded documents, the support link and signing algorithms in the omprv
 * ini, and the session's e-mail preferences.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMAUserPreferences;

import javax.servlet.http.HttpServletRequest;

/**
 * Read side of the server preferences page; the submit side is SetSvrPrefWebPlugin.
 */
public class SvrPrefWebPlugin extends OMADataAreaWebPlugin {

	@Override
	public int getRequiredUserRights() {
		// 7 needs all three rights bits, which DataArea grants only to the admin role.
		return 7;
	}

	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "SvrPref.xsl");
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest req) {
		OMADiscovery discovery = new OMADiscovery();
		// DataArea puts Preferences into the session before calling this method.
		OMAUserPreferences prefs = (OMAUserPreferences) req.getSession().getAttribute("Preferences");
		// toXMLElement escapes markup and turns null into an empty element;
		// getSigningAlgorithm(true) adds both the current and the supported algorithms.
		return OMACSUtil.toXMLElement("sessiontimeout", discovery.getSessionTimeout())
				+ OMACSUtil.toXMLElement("ipaddress", discovery.getServerIPAddr())
				+ OMACSUtil.toXMLElement("port", discovery.getServerPort())
				+ OMACSUtil.toXMLElement("ciphers", discovery.getCiphers())
				+ OMACSUtil.toXMLElement("sslprotocols", discovery.getSSLEnabledProtocols())
				+ OMACSUtil.toXMLElement("supportlink", discovery.getSupportLink(""))
				+ OMACSUtil.toXMLElement("smtp", prefs.getSMTPHost())
				+ OMACSUtil.toXMLElement("delimiter", prefs.getDelimiter())
				+ OMACSUtil.toXMLElement("dnssuffix", prefs.getDNSSuffix())
				+ OMACSUtil.toXMLElement("toaddress", prefs.getToAddress())
				+ new OMACSUtil().getSigningAlgorithm(true);
	}
}
