package com.selnenia.oma.common;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and stages the web server's settings: attributes of server.xml's first Connector and
 * elements of the web application's web.xml. Setters only stage; saveParameters() writes both
 * files.
 */
public class WebServerConfigModifier {

	/** The files the next instance loads. */
	public static String serverConfigFile = System.getProperty("catalina.base") + "/conf/server.xml";
	public static String webConfigFile = System.getProperty("catalina.base")
			+ "/webapps/omsa/WEB-INF/web.xml";

	private static WebServerConfigModifier instance;

	private String serverFile;
	private String webFile;
	private Document server;
	private Document web;

	public static synchronized WebServerConfigModifier getInstance() {
		if (instance == null) {
			instance = new WebServerConfigModifier();
			instance.loadParameters();
		}
		return instance;
	}

	public void loadParameters() {
		serverFile = serverConfigFile;
		webFile = webConfigFile;
		try {
			server = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(serverFile));
			web = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(webFile));
		} catch (Exception e) {
			OMALogging.getInstance().write(1, "WebServerConfigModifier: cannot load " + serverFile
					+ " and " + webFile + ": " + e);
		}
	}

	/** @return the attribute of the first Connector, null when it is absent */
	public String getServerConfiguration(String name) {
		Element connector = connector();
		return connector.hasAttribute(name) ? connector.getAttribute(name) : null;
	}

	/** A null value removes the attribute. */
	public void setServerConfiguration(String name, String value) {
		if (value == null) {
			connector().removeAttribute(name);
		} else {
			connector().setAttribute(name, value);
		}
	}

	/** @return the text of web.xml's first element of that name, null when there is none */
	public String getWebConfiguration(String name) {
		Node node = web.getElementsByTagName(name).item(0);
		return node == null ? null : node.getTextContent().trim();
	}

	public void setWebConfiguration(String name, String value) {
		Node node = web.getElementsByTagName(name).item(0);
		if (node != null) {
			node.setTextContent(value);
		}
	}

	public void saveParameters() {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(server),
					new StreamResult(new File(serverFile)));
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(web),
					new StreamResult(new File(webFile)));
		} catch (Exception e) {
			OMALogging.getInstance().write(1, "WebServerConfigModifier: cannot save: " + e);
		}
	}

	private Element connector() {
		return (Element) server.getElementsByTagName("Connector").item(0);
	}
}
