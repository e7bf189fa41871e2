package com.selnenia.oma.common;

/**
 * The web server's settings as the console shows them: session timeout from web.xml; address,
 * port, ciphers and SSL protocols from server.xml's Connector; support links from the omprv ini.
 * Web server setters only stage: the caller saves through WebServerConfigModifier.
 */
public class OMADiscovery {

	public String getSessionTimeout() {
		return orEmpty(WebServerConfigModifier.getInstance().getWebConfiguration("session-timeout"));
	}

	public void setSessionTimeout(String timeout) {
		WebServerConfigModifier.getInstance().setWebConfiguration("session-timeout", timeout);
	}

	public String getServerIPAddr() {
		return orEmpty(WebServerConfigModifier.getInstance().getServerConfiguration("address"));
	}

	public void setServerIPAddr(String address) {
		WebServerConfigModifier.getInstance().setServerConfiguration("address", address);
	}

	public String getServerPort() {
		return orEmpty(WebServerConfigModifier.getInstance().getServerConfiguration("port"));
	}

	public void setServerPort(String port) {
		WebServerConfigModifier.getInstance().setServerConfiguration("port", port);
	}

	public String getCiphers() {
		return orEmpty(WebServerConfigModifier.getInstance().getServerConfiguration("ciphers"));
	}

	public void setCiphers(String ciphers) {
		WebServerConfigModifier.getInstance().setServerConfiguration("ciphers", ciphers);
	}

	public String getSSLEnabledProtocols() {
		return orEmpty(WebServerConfigModifier.getInstance().getServerConfiguration("sslEnabledProtocols"));
	}

	public void setSSLEnabledProtocols(String protocols) {
		WebServerConfigModifier.getInstance().setServerConfiguration("sslEnabledProtocols", protocols);
	}

	/** @param programId "" for the default link */
	public String getSupportLink(String programId) {
		return orEmpty(new Inimodifier(OMACSUtil.omprv).getContent(supportKey(programId)));
	}

	public void setSupportLink(String programId, String link) {
		Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
		ini.storecontent("supportlink", supportKey(programId), link);
		ini.flush();
	}

	private static String supportKey(String programId) {
		return programId.isEmpty() ? "default" : programId;
	}

	static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
