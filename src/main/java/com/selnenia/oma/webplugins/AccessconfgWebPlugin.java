package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMALogging;

import javax.servlet.http.HttpServletRequest;

/**
 * Read side of the access settings page; the submit side is SetAccessconfgWebPlugin.
 */
public class AccessconfgWebPlugin extends OMADataAreaWebPlugin {

	/**
	 * PURPOSE: Send the responsibility for doing the rights checking to the
	 * individual plugins
	 * 
	 * Interface method, must Override
	 * 
	 */
	@Override
	public int getRequiredUserRights() {
		return 7;
	}

	/*
	 * * Interface Method, must override
	 */
	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "Access.xsl");
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest req) {
		// Five replies are concatenated in this order: user access and command log size from csda,
		// then message format, OS log filter and auto-archive filter from hipda for poid=1.
		String reply;

		// get user access info, like permissions, etc
		reply = sendCmdToDA("csda", new String[] { "omacmd=getuseraccess", "productid=omsa" });
		reply += sendCmdToDA("csda", new String[] { "omacmd=getcmdlogmaxsize" });
		reply += sendCmdToDA("hipda", new String[] { "omacmd=getmsgformat", "poid=1" });
		reply += sendCmdToDA("hipda", new String[] { "omacmd=getoslogfilter", "poid=1" });
		reply += sendCmdToDA("hipda", new String[] { "omacmd=getautoarchivesellogfilter", "poid=1" });
		OMALogging.getInstance().write(9,
				"GetAccessConfig Webplugin: Get User Access:" + reply);

		return reply;
	}
}
