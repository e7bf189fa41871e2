/*
 * Stores the given strings as the session attributes ServiceRstFlag and CloseBrowserFlag, creating
 * a session when the request has none.
 */
package com.selnenia.oma.servlet.common;

import javax.servlet.http.HttpServletRequest;

/**
 * Flags the console keeps in the session.
 */
public class OMAWPUtil {

	public void setServiceRstFlag(HttpServletRequest req, String value) {
		req.getSession().setAttribute("ServiceRstFlag", value);
	}

	public void setCloseBrowserFlag(HttpServletRequest req, String value) {
		req.getSession().setAttribute("CloseBrowserFlag", value);
	}
}
