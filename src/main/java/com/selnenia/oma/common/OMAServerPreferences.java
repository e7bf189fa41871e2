/*
 * Takes a one-time snapshot of the session timeout, HTTPS port, bind address and default support
 * link from the web server settings and the omprv ini. It also copies the e-mail values from the
 * given user preferences. All are kept in final fields, so later changes to the files or
 * preferences do not reach them.
 */
package com.selnenia.oma.common;

/**
 * The server's settings as they were when the session began; the command log compares new
 * values with these.
 */
public class OMAServerPreferences {

	private final int sessionTimeOut;
	private final int httpsPort;
	private final String ipAddressToBindTo;
	private final String smtpServerName;
	private final String delimiter;
	private final String dnsSuffix;
	private final String supportLink;

	public OMAServerPreferences(OMAUserPreferences prefs) {
		OMADiscovery discovery = new OMADiscovery();
		// Both parse calls need numeric text; a missing value arrives as "" through orEmpty, and
		// Integer.parseInt then throws NumberFormatException.
		sessionTimeOut = Integer.parseInt(discovery.getSessionTimeout());
		httpsPort = Integer.parseInt(discovery.getServerPort());
		String address = discovery.getServerIPAddr();
		// An absent or empty Connector address is kept as "All".
		ipAddressToBindTo = address.isEmpty() ? "All" : address;
		smtpServerName = prefs.getSMTPHost();
		delimiter = prefs.getDelimiter();
		dnsSuffix = prefs.getDNSSuffix();
		supportLink = discovery.getSupportLink("");
	}

	public int getSessionTimeOut() {
		return sessionTimeOut;
	}

	public int getHttpsPort() {
		return httpsPort;
	}

	public String getIpAddressToBindTo() {
		return ipAddressToBindTo;
	}

	public String getSmtpServerName() {
		return smtpServerName;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public String getDnsSuffix() {
		return dnsSuffix;
	}

	public String getSupportLink() {
		return supportLink;
	}
}
