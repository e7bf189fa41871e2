/*
 * Handles every GET and POST to the servlet. It instantiates the plugin class named by the
 * request, fills the session with the user's rights and preferences on its first request, and
 * checks the plugin's required rights. It then either redirects for a submit plugin or renders the
 * plugin's XML through its stylesheet.
 */
package com.selnenia.oma.servlet;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAServerPreferences;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.webplugins.OMADataAreaWebPlugin;
import com.selnenia.oma.webplugins.OMASubmitWebPlugin;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Serves the console's pages: ./DataArea?plugin=CLASS runs that plugin for a signed-in user who
 * holds the rights it asks for.
 */
public class DataArea extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		OMADataAreaWebPlugin plugin;
		try {
			// A missing parameter, an unknown class or a class that does not extend
			// OMADataAreaWebPlugin throws here, and the request ends with 404.
			plugin = Class.forName(req.getParameter("plugin")).asSubclass(OMADataAreaWebPlugin.class)
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		HttpSession session = req.getSession();
		// UserInfo is set last, so the session is filled once; later requests in the same session
		// reuse the stored rights and preferences.
		if (session.getAttribute("UserInfo") == null) {
			OMAUserPreferences prefs = new OMAUserPreferences(req.getRemoteUser());
			session.setAttribute("UserRights", rightsOf(req));
			session.setAttribute("Preferences", prefs);
			session.setAttribute("OMAServPrefs", new OMAServerPreferences(prefs));
			session.setAttribute("UserInfo", req.getRemoteUser());
		}
		int rights = (Integer) session.getAttribute("UserRights");
		// Every required bit must be held: SvrPrefWebPlugin asks for 7, so a poweruser holding 3
		// gets 7 & 3 = 3, which differs from 7, and is refused.
		if ((plugin.getRequiredUserRights() & rights) != plugin.getRequiredUserRights()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		if (plugin instanceof OMASubmitWebPlugin) {
			// Submit plugins render no page; the browser follows the address they return.
			resp.sendRedirect(((OMASubmitWebPlugin) plugin).setDataFromForm(req));
			return;
		}
		String xml = "<oma>" + plugin.getXMLStringFromWebPlugin(req) + "</oma>";
		resp.setContentType("text/html;charset=UTF-8");
		try {
			TransformerFactory.newInstance()
					.newTransformer(new StreamSource(getServletContext().getResource(plugin.getXSLPath()).toString()))
					.transform(new StreamSource(new StringReader(xml)), new StreamResult(resp.getWriter()));
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Forms post here and take the same path as GET.
		doGet(req, resp);
	}

	/**
	 * Roles add up: admin gets all three bits (7), poweruser gets 3, and every other signed-in
	 * user gets 1.
	 */
	private static int rightsOf(HttpServletRequest req) {
		if (req.isUserInRole("admin")) {
			return OMACSUtil.USER | OMACSUtil.POWERUSER | OMACSUtil.ADMIN;
		}
		if (req.isUserInRole("poweruser")) {
			return OMACSUtil.USER | OMACSUtil.POWERUSER;
		}
		return OMACSUtil.USER;
	}
}
