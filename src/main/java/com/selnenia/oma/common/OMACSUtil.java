package com.selnenia.oma.common;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import dataagent.DataAgent;

/**
 * Shared helpers of the console: user rights, the product's ini file (omprv), the command log.
 */
public class OMACSUtil {

	public static final int USER = 1;
	public static final int POWERUSER = 2;
	public static final int ADMIN = 4;

	/** The product's ini file. */
	public static String omprv = System.getProperty("omprv");

	private static final OMACSUtil instance = new OMACSUtil();

	public static OMACSUtil getInstance() {
		return instance;
	}

	/** @return the text of the first element named tag, "" when there is none */
	public String getAstrFromXML(String xml, String tag) {
		try {
			Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag).item(0);
			return node == null ? "" : node.getTextContent();
		} catch (Exception e) {
			OMALogging.getInstance().write(1, "OMACSUtil: cannot read " + tag + ": " + e);
			return "";
		}
	}

	/** @return the element name holding the value, escaped; "" stands for null */
	public static String toXMLElement(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	public String getSigningAlgorithm(boolean withSupported) {
		Inimodifier ini = new Inimodifier(omprv);
		String xml = toXMLElement("keysignalgorithm", ini.getContent("key_signing_algorithm"));
		if (withSupported) {
			xml += toXMLElement("supportedkeysignalgorithms",
					ini.getContent("supported_key_signing_algorithms"));
		}
		return xml;
	}

	/** @return false when algo is not a supported one or the ini can't be written */
	public boolean setSigningAlgorithm(String algo) {
		Inimodifier ini = new Inimodifier(omprv);
		String supported = ini.getContent("supported_key_signing_algorithms");
		if (supported == null || !Arrays.asList(supported.split("\\s*,\\s*")).contains(algo)) {
			return false;
		}
		return ini.modifycontent("certificates", "key_signing_algorithm", algo) && ini.flush();
	}

	/** @return the [oem] name for the program, else the product name */
	public String getProductName(String programId) {
		Inimodifier ini = new Inimodifier(omprv);
		String name = ini.getContent(programId);
		if (name == null) {
			name = ini.getContent("productname");
		}
		return name == null ? "" : name;
	}

	/** Stages the product name as the web application's display name. */
	public void setOEMInfo() {
		WebServerConfigModifier.getInstance().setWebConfiguration("display-name", getProductName(""));
	}

	public void appendToCmdLog(int msgId, String user, String source, String params, int restartNeeded) {
		DataAgent.sendCmd("csda", new String[] { "omacmd=appendcmdlog", "msgid=" + msgId,
				"user=" + user, "source=" + source, "params=" + params, "restart=" + restartNeeded });
	}
}
