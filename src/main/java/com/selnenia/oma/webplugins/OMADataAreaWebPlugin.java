package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

import dataagent.DataAgent;

/**
 * A page of the console, reached as ./DataArea?plugin=CLASS. The DataArea servlet wraps the
 * plugin's XML in an oma element and renders it with the stylesheet at getXSLPath().
 */
public abstract class OMADataAreaWebPlugin {

	/**
	 * @return the rights a user must all hold: any combination of OMACSUtil.USER, POWERUSER and
	 *         ADMIN
	 */
	public abstract int getRequiredUserRights();

	/** @return the web application path of the page's stylesheet */
	public abstract String getXSLPath();

	public abstract String getXMLStringFromWebPlugin(HttpServletRequest req);

	public String getXSLDocPath(String product, String component, String file) {
		return "/" + product + "/" + component + "/" + file;
	}

	/**
	 * @param da the data agent, csda or hipda
	 * @param cmds "name=value" commands, the first "omacmd=..."
	 * @return the data agent's XML reply
	 */
	public String sendCmdToDA(String da, String[] cmds) {
		return DataAgent.sendCmd(da, cmds);
	}
}
