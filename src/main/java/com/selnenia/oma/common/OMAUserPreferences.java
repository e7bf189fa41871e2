/*
 * Loads four e-mail values from the omprv ini when constructed and lets callers change them in
 * memory only. The values reach the file only through the two store methods. Each store method
 * rereads the file in a fresh Inimodifier, updates or appends its keys in the [email] section, and
 * flushes.
 */
package com.selnenia.oma.common;

/**
 * E-mail preferences kept in the omprv ini: SMTP host, delimiter and DNS suffix for the whole
 * server, and each user's own to-address.
 */
public class OMAUserPreferences {

	private static final String SECTION = "email";

	private final String user;
	private String smtpHost;
	private String delimiter;
	private String dnsSuffix;
	private String toAddress;

	public OMAUserPreferences(String user) {
		this.user = user;
		Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
		// getContent finds a key in any section of the ini; a missing key becomes "" through
		// orEmpty.
		smtpHost = OMADiscovery.orEmpty(ini.getContent("smtphost"));
		delimiter = OMADiscovery.orEmpty(ini.getContent("delimiter"));
		dnsSuffix = OMADiscovery.orEmpty(ini.getContent("dnssuffix"));
		toAddress = OMADiscovery.orEmpty(ini.getContent(toAddressKey()));
	}

	public String getSMTPHost() {
		return smtpHost;
	}

	public void setSMTPHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getDNSSuffix() {
		return dnsSuffix;
	}

	public void setDNSSuffix(String dnsSuffix) {
		this.dnsSuffix = dnsSuffix;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void storeServerPreferences() {
		Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
		// Only the three server-wide keys are written here; the user's to-address is saved on its
		// own by storePreferences.
		ini.storecontent(SECTION, "smtphost", smtpHost);
		ini.storecontent(SECTION, "delimiter", delimiter);
		ini.storecontent(SECTION, "dnssuffix", dnsSuffix);
		ini.flush();
	}

	public void storePreferences() {
		Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
		ini.storecontent(SECTION, toAddressKey(), toAddress);
		ini.flush();
	}

	private String toAddressKey() {
		// Gives one key per user: user admin gets toaddress.admin.
		return "toaddress." + user;
	}
}
