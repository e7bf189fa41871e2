/*
 * Handles the access configuration form. For each section whose "_modified" request flag is
 * "true", one set command is sent to the csda or hipda data agent and the reply is logged.
 * Sections run in a fixed order: user access, command log size, message format, auto archive SEL
 * filter, OS log filter. Each reply overwrites the previous one and goes only to the log, and the
 * same redirect URL back to the access page is returned whatever the outcomes.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetAccessconfgWebPlugin extends OMASubmitWebPlugin {
	/**
	 * PURPOSE: Send the responsibility for doing the rights checking to the
	 * individual plugins
	 * 
	 * Interface method, must Override
	 * 
	 */
	@Override
	public int getRequiredUserRights() {
		// The plugin framework compares this rights level against the user before the form is
		// processed.
		return 7;
	}

	@Override
	public String setDataFromForm(HttpServletRequest req) {

		String reply = "";
		String rights = "3";
		// getSession(false) returns null when no session exists; sess is dereferenced only in the
		// command log branch.
		HttpSession sess = req.getSession(false);
		String accesspwrusrmsk = req.getParameter("accesspwrusrmask");

		String accessusrmsk = req.getParameter("accessusrmask");

		String usrmsk_modified = req.getParameter("usermsk_modified");
		String cmdlog_modified = req.getParameter("cmdlog_modified");
		String msgfmt_modified = req.getParameter("msgformat_modified");
		String oslogfilter_modified = req.getParameter("OSlogfilter_modified");
		String autoarchivesellogfilter_modified = req.getParameter("autoarchivesellogfilter_modified");

		// A Boolean built from a String is true only for "true", in any case, so a missing
		// parameter or any other text leaves that section untouched.
		boolean usrmsk_flg = new Boolean(usrmsk_modified).booleanValue();
		boolean cmdlog_flg = new Boolean(cmdlog_modified).booleanValue();
		boolean msgfmt_flg = new Boolean(msgfmt_modified).booleanValue();
		boolean oslogfilter_flg = new Boolean(oslogfilter_modified).booleanValue();
		boolean autoarchivesellogfilter_flg = new Boolean(autoarchivesellogfilter_modified).booleanValue();

		if (usrmsk_flg) {
			// Rights mapping: both checkboxes absent gives "0", only the power user box present
			// gives "2", and every other combination, including only accessusrmask present, keeps
			// "3".
			if (accesspwrusrmsk == null && accessusrmsk == null) {
				rights = "0";
			} else if (accesspwrusrmsk != null && accessusrmsk == null) {
				rights = "2";
			}
			reply = sendCmdToDA("csda", new String[] { "omacmd=setuseraccess", "AccessRights="
					+ rights });
			OMALogging.getInstance().write(9,
					"SetAccessConfig Webplugin: Set User Access:" + reply);
		}
		if (cmdlog_flg) {
			OMAUserPreferences user_pref = (OMAUserPreferences) sess
					.getAttribute("Preferences");
			String cmdlog = req.getParameter("cmdlog");
			if (null != cmdlog) {
				user_pref = null;
				reply = sendCmdToDA("csda", new String[] { "omacmd=setcmdlogmaxsize", "logsize="
						+ cmdlog });
				OMALogging.getInstance().write(9,
						"SetAccessConfig Webplugin: Set Cmd Log size:" + reply);
			}
		}

		if (msgfmt_flg) {
			String enhformat = req.getParameter("Enhanced");
			String legacyformat = req.getParameter("Legacy");
			int msgFormat = 0;
			// Enhanced "1" sets 1, but Legacy "0" is checked afterwards and forces 0, so Legacy
			// wins when both are sent; with neither, 0 is sent.
			if (enhformat != null && enhformat.compareTo("1") == 0) {
				msgFormat = 1;
			}

			if (legacyformat != null && legacyformat.compareTo("0") == 0) {
				msgFormat = 0;
			}
			reply = sendCmdToDA("hipda", new String[] { "omacmd=setmsgformat",
					"instance=0", "msgPref=" + msgFormat });
			OMALogging.getInstance().write(9,
					"SetAccessConfig Webplugin: Set Message Format:" + reply);
		}

		if (autoarchivesellogfilter_flg) {
			String autoArchiveSELLogfilter = req
					.getParameter("AutoArchiveSELLogFilter");
			int arch = 0;

			// Only the exact, case-sensitive value "Enable" archives (1); anything else, including
			// absence, sends 0.
			if (autoArchiveSELLogfilter != null
					&& autoArchiveSELLogfilter.compareTo("Enable") == 0) {
				arch = 1;
			}

			reply = sendCmdToDA("hipda", new String[] { "omacmd=setautoarchivesellogfilter",
					"instance=0",
					"autoArchiveSELLogFilter=" + arch });
			OMALogging
					.getInstance()
					.write(9,
							"SetAccessConfig Webplugin: Set Auto Archive SEL Log Filter:"
									+ reply);
		}

		if (oslogfilter_flg) {
			String critical = req.getParameter("logcritical");
			String warning = req.getParameter("logwarning");
			String info = req.getParameter("loginformational");
			String logCritical = "0";
			String logWarning = "0";
			String logInformational = "0";

			// Each level is sent as 1 only when its parameter equals its own level name exactly,
			// so unchecked or absent boxes send 0.
			if (critical != null && critical.equals("critical")) {
				logCritical = "1";
			}

			if (warning != null && warning.equals("warning")) {
				logWarning = "1";
			}

			if (info != null && info.equals("informational")) {
				logInformational = "1";
			}
			reply = sendCmdToDA("hipda", new String[] { "omacmd=setoslogfilter",
					"instance=0", "logcritical=" + logCritical,
					"logwarning=" + logWarning, "loginformational="
							+ logInformational });
			OMALogging.getInstance().write(9,
					"SetAccessConfig Webplugin: In OS logging Filter : " + reply);
		}
		// The reply strings from the data agents do not affect this URL, which reloads the access
		// page with its help topic.
		return "./DataArea?plugin=com.selnenia.oma.webplugins.AccessconfgWebPlugin&help=access";
	}

	// Implementing the abstract method defined in base plugin class
	@Override
	public String getXMLStringFromWebPlugin(HttpServletRequest request) {
		// This submit plugin produces its output through setDataFromForm, so no XML is returned
		// here.
		return null;
	}
}
