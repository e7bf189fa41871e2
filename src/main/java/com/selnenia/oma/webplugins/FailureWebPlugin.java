package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The page that tells why a setting could not be saved: mode=port says that the port in msg
 * could not be used.
 */
public class FailureWebPlugin extends OMADataAreaWebPlugin {

	@Override
	public int getRequiredUserRights() {
		return 7;
	}

	@Override
	public String getXSLPath() {
		return getXSLDocPath("oma", "common", "Failure.xsl");
	}

	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest req) {
		return OMACSUtil.toXMLElement("mode", req.getParameter("mode"))
				+ OMACSUtil.toXMLElement("msg", req.getParameter("msg"));
	}
}
