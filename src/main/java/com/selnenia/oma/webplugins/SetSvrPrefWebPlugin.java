/*
 * Handles the submit of the server preferences form. It reads the request parameters, clamps the
 * session timeout, and checks a changed HTTPS port by trying to bind a ServerSocket on it. It then
 * writes the ciphers, protocols, signing algorithm, timeout, bind address, port and support link
 * through OMADiscovery, and the SMTP host, delimiter, DNS suffix and mail address through the
 * session's OMAUserPreferences. Next it compares the submitted values with the
 * OMAServerPreferences held in the session and appends one command log entry of Parameter elements
 * with a restart flag. The returned string is the redirect target: the preferences page, a port
 * failure page or a reload page.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAServerPreferences;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.WebServerConfigModifier;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import security.X509.common.OSClass;

/**
 * Keeps no fields, so every value of one submit lives in locals of setDataFromForm and nothing
 * carries over between requests.
 */
public class SetSvrPrefWebPlugin extends OMASubmitWebPlugin {

    public SetSvrPrefWebPlugin() {
    }

    /**
     * Get required user rights for this plugin.
     *
     * @return int One or any combination of the values defined by OMACSUtil.
     */
    @Override
    public int getRequiredUserRights() {
        // A fixed rights value that does not depend on the request.
        return 7;
    }

    /**
     * Performs functions necessary to set preferences data.
     *
     * @param req
     *            HttpServletRequest
     * @return String page to redirect to
     */
    @Override
    public String setDataFromForm(HttpServletRequest req) {
        // With false, getSession returns null instead of creating a session; the session is
        // dereferenced below without a check, so an existing session is a precondition.
        HttpSession session = req.getSession(false);
        OMACSUtil csUtil = new OMACSUtil();
        OMAWPUtil myUtil = new OMAWPUtil();
        OMADiscovery discovery = new OMADiscovery();

        // Stays "-1" unless sessionvalue is "enable", and is written to OMADiscovery below either
        // way.
        String timer = "-1";
        String sessionvalue = req.getParameter("sessionvalue");
        String default_session_value = "30";
        int session_value_max = 30;
        int session_value_min = -1;
        String ipAddrToBindTo = "";
        String redirectPage = "";
        String restart = req.getParameter("restart");
        String clbrowser = req.getParameter("clbrowser");
        String logoutBtn = req.getParameter("logoutBtn");
        // 1 when the command log entry should report a required restart
        int restartNeeded = 0;
        String jre = null;
        Inimodifier inimodifier = null;
        String SigningAlgoCmdLogStr = "";
        String oldSigningAlgo = null;
        boolean signingAlgoChanged = false;
        boolean toAddressFlag = false;
        // page to redirect when all the values written
        redirectPage = "./DataArea?plugin=com.selnenia.oma.webplugins.SvrPrefWebPlugin";
        String currentProgram = (String) session
                .getAttribute("CurrentProgram");
        if (currentProgram == null) {
            currentProgram = "";
        }
        String supportFlag = req.getParameter("supportflag");
        if (supportFlag == null)
            supportFlag = "false";
        if (logoutBtn == null)
            logoutBtn = "true";
        session.setAttribute("logoutBtn", logoutBtn);

        // sessionvalue must be present, since compareTo on null throws. Example: timer "45" is
        // above 30 and becomes "30"; "-1" and "0" are kept.
        if (sessionvalue.compareTo("enable") == 0) {
            timer = req.getParameter("timer");
            // A non-numeric timer throws NumberFormatException here, before any setting has been
            // written.
            int tim = new Integer(timer).intValue();
            if (tim > session_value_max || tim < session_value_min) {
                timer = default_session_value;
            }
        }
        String httpsport = req.getParameter("httpsport");
        String bindToAllAddress = req.getParameter("ipaddr");
        ipAddrToBindTo = "";
        // Only ipaddr "specific" reads IPAddress. The choice "All", or any other ipaddr value,
        // leaves an empty string, which the code below treats as binding to all addresses.
        if (bindToAllAddress.compareTo("specific") == 0) {
            ipAddrToBindTo = req.getParameter("IPAddress");
            if (ipAddrToBindTo.compareTo("All") == 0) {
                ipAddrToBindTo = "";
            }
        }
        String mail_to = req.getParameter("mailto");
        if (mail_to == null) {
            mail_to = "";
        }
        String smtp = req.getParameter("smtp");
        String oldDelimiter = req.getParameter("oldcustomdelimiter");
        String customDelimiter = req.getParameter("newcustomdelimiter");
        String dnsSuffix = req.getParameter("dns");
        String customSupportLink = req.getParameter("supportLink");

        // The port is only checked when it differs from the port this request came in on. If the
        // bind fails, the method returns the failure page with the port as msg before any setting
        // is written. If it succeeds, the finally block closes the socket at once, so the port is
        // free again.
        ServerSocket sersock = null;
        // To check whether the port is valid, and available. If
        // all the port string are same as currently used port, then leave it
        // else
        // throw appropriate error messages
        if (req.getServerPort() != Integer.parseInt(httpsport)) {
            try {
                // Open a socket to become a server.
                sersock = new ServerSocket(Integer.parseInt(httpsport));

            } catch (IOException ioe1) {
                return "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg="
                       + httpsport;
            } catch (SecurityException | IllegalArgumentException se) {
                return "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg="
                       + httpsport;
            } catch (Exception e) {
                // Other exceptions are only logged, and processing goes on as if the port were
                // usable.
                OMALogging.getInstance().write(
                        1,
                        e.toString());
            } finally {
                try {
                    if (sersock != null)
                        sersock.close();
                } catch (Exception ne) {
                }
            }
        } // Port string validation check end

        String ciphers = req.getParameter("ciphers");

        String isCiphersChanged = req.getParameter("isCiphersChanged");
        // The comparison ignores case, and a missing flag leaves the ciphers untouched.
        if (isCiphersChanged != null
                && isCiphersChanged.equalsIgnoreCase("true")) {
            discovery.setCiphers(ciphers);
            OMALogging.getInstance().write(9, "set ciphers value to "+ciphers);
        }
        String sslEnabledProtocols = req.getParameter("sslEnabledProtocols");
        
        String isProtocolChanged = req.getParameter("isProtocolChanged");
        // isProtocolChanged is dereferenced directly, so the form must always send it.
        if (isProtocolChanged.equalsIgnoreCase("true")
                && sslEnabledProtocols != null) {
            discovery.setSSLEnabledProtocols(sslEnabledProtocols);
            OMALogging.getInstance().write(9, "set SSLEnabledProtocols value to "+sslEnabledProtocols);
        }

        String signingAlgoParam = req.getParameter("setSignAlgo");

        if (signingAlgoParam != null) {
            // The current setting is wrapped in an oma root element so that getAstrFromXML can
            // pull out the keysignalgorithm value for comparison.
            String signingAlgo = csUtil
                    .getSigningAlgorithm(false);
            String xml = "<oma>" + signingAlgo + "</oma>";
            String signAlgo = OMACSUtil.getInstance().getAstrFromXML(
                    xml, "keysignalgorithm");

            // Submitting the current algorithm, in any letter case, changes nothing and adds
            // nothing to the command log.
            if (!signingAlgoParam.equalsIgnoreCase(signAlgo)) {
                boolean signingAlgoStatus = csUtil
                        .setSigningAlgorithm(signingAlgoParam);
                // On failure the log string is still built, but signingAlgoChanged stays false, so
                // the string is never added to prefValues below.
                if (false == signingAlgoStatus) {
                    signingAlgoChanged = false;
                    oldSigningAlgo = signAlgo;
                    SigningAlgoCmdLogStr = "<Parameter name=\"SigningAlgorithm\" oldval=\""
                                   + oldSigningAlgo
                                   + "\" newval=\""
                                   + signingAlgoParam + "\"/>";
                    OMALogging.getInstance().write(9,
                            "SetSvrPrefWebPlugin: Setting signing algo failed");
                    restartNeeded = 0; // No change was made, so no restart is reported

                }
                else
                {
                    signingAlgoChanged = true;
                    oldSigningAlgo = signAlgo;
                    SigningAlgoCmdLogStr = "<Parameter name=\"SigningAlgorithm\" oldval=\""
                                   + oldSigningAlgo
                                   + "\" newval=\""
                                   + signingAlgoParam + "\"/>";
                    restartNeeded = 1; // The new signing algo takes effect on a restart
                }
            }
        } // signigingAlgoParam != null end

        // These writes run on every submit, even when a value equals what is stored.
        discovery.setSessionTimeout(timer);
        discovery.setServerIPAddr(ipAddrToBindTo);
        discovery.setServerPort(httpsport);
        discovery.setSupportLink("",customSupportLink);
        OSClass osClass = new OSClass();
        int systemType = osClass.getSystemType();
        if (systemType == 4) {
            inimodifier = new Inimodifier(
                    "/opt/dell/srvadmin/share/applications/srvadmin.desktop");
            String ip = ipAddrToBindTo;
            if (ip.contains(":"))
                ip = "[" + ip + "]";
            else if (ip.compareTo("") == 0)
                ip = "localhost";

            inimodifier.modifycontent("Desktop Entry", "Exec", "xdg-open https://" + ip
                         + ":" + httpsport);
            inimodifier.flush();
        }

        OMAUserPreferences prefs = (OMAUserPreferences) session
                .getAttribute("Preferences");
        // Read before setToAddress, so oldTo holds the address that was in effect before this
        // submit.
        String oldTo = prefs.getToAddress();
        String prefix = "";

        if (prefs != null)
            prefs.setSMTPHost(smtp);
        if (prefs != null)
            prefs.setDelimiter(customDelimiter);
        if (prefs != null)
            prefs.setDNSSuffix(dnsSuffix);
        if (prefs != null)
            prefs.setToAddress(mail_to);
        // Persists the four setters above, first as server preferences and then as user
        // preferences.
        prefs.storeServerPreferences();
        prefs.storePreferences();
        String curTo = mail_to;
        String newTo = prefs.getToAddress();
        // The submitted address is compared with the old one, while newval records the value read
        // back from prefs after it was stored.
        if (oldTo.compareTo(curTo) != 0) {
            toAddressFlag = true;
            prefix = prefix + "<Parameter name=\"toaddress\" oldval=\""
                     + oldTo + "\"" + " newval=\"" + newTo + "\"/>";
        }

        String manageFlag = (String) session.getAttribute("manageDWS");
        // The command log size is sent to "csda" only when the session marks manageDWS as "true"
        // and cmdlog is present; the reply is only logged.
        if (manageFlag != null && manageFlag.equalsIgnoreCase("true")) {
            // Save the command log size
            String cmdLogSize = req.getParameter("cmdlog");
            if (cmdLogSize != null) {
                String resElt = sendCmdToDA("csda", new String[] { "omacmd=setcmdlogmaxsize",
                                        "logsize=" + cmdLogSize });
                OMALogging.getInstance().write(9,
                        "SetSvrPrefWebplugin: Set Cmd Log size:" + resElt);
            }
        }

        // Set OEM Info
        csUtil.setOEMInfo();
        // Called after all OMADiscovery setters, so the saved parameters include this submit's
        // values.
        WebServerConfigModifier.getInstance().saveParameters();

        String jreChanged = req.getParameter("isJREChanged");
        // isJREChanged must be present. With jre set to "specific", the JREList choice is sent in
        // place of the radio value.
        if (jreChanged.equals("true")) {
            jre = req.getParameter("jre");
            if (jre.equals("specific")) {
                jre = req.getParameter("JREList");
            }
            String resElt = sendCmdToDA("csda", new String[] { "omacmd=setjre", "setting=" + jre });
            OMALogging.getInstance().write(9,
                    "SetSvrPrefWebplugin: Set JRE:" + resElt);
        }
        // Any restart value other than "false" sets the service restart flag; restart must be
        // present, since compareTo on null throws.
        if (restart.compareTo("false") != 0) {
            myUtil.setServiceRstFlag(req, "true");
        }

        // Only the exact string "false" clears the close-browser flag; any other value sets it.
        if (clbrowser.compareTo("false") == 0) {
            myUtil.setCloseBrowserFlag(req, "false");
        } else {
            myUtil.setCloseBrowserFlag(req, "true");
        }

        String userPrefs = "";
        OMAUserPreferences preferences = null;
        if (session != null) {
            try {
                userPrefs = (String) session.getAttribute("UserInfo");
            } catch (Exception e) {
            }
        }
        // The UserInfo string also serves as the user argument of the command log entry below.
        preferences = new OMAUserPreferences(userPrefs);

        // Read back after the writes above, so the newval attributes show what OMADiscovery and
        // the preferences actually hold.
        String sessionTimeValue = discovery.getSessionTimeout();
        String ipAddrBind = discovery.getServerIPAddr();
        String port = discovery.getServerPort();
        String supportLink = discovery.getSupportLink("");
        String smtpHost = preferences.getSMTPHost();
        String toDNS = preferences.getDNSSuffix();

        // Adding data to parameter
        String prefValues = "";
        boolean addData = false;
        boolean isTime = false;
        boolean isPort = false;
        boolean isIPAdd = false;
        boolean isMail = false;
        boolean isCusDelim = false;
        boolean isDNSSuffix = false;
        boolean isSLink = false;
        String timeVal = "";
        String PortVal = "";
        String IPAddVal = "";
        String MailVal = "";
        String CusDelimVal = "";
        String DNSVal = "";
        String SLinkVal = "";
        // Without an OMAServPrefs session attribute, this whole comparison is skipped and no
        // command log entry is written.
        OMAServerPreferences serverPrefs = (OMAServerPreferences) session
                .getAttribute("OMAServPrefs");
        if (serverPrefs != null) {
            try {
                // Example: stored timeout 30 and submitted "-1" differ, so an entry is built.
                // restartNeeded becomes 1 only if the value read back from OMADiscovery differs
                // from the submitted timer. A non-numeric value only logs and skips the entry.
                if (serverPrefs.getSessionTimeOut() != Integer
                        .parseInt(timer)) {
                    isTime = true;
                    timeVal = "<Parameter name=\"SessionTimeout\" "
                                   + "oldval=\"" + serverPrefs.getSessionTimeOut()
                                   + "\" newval=\"" + sessionTimeValue + "\"/>";
                    if (timer.compareTo(sessionTimeValue) != 0) {
                        restartNeeded = 1;
                    }
                }

            } catch (NumberFormatException ne) {
                OMALogging.getInstance().write(7, "Number Format Exception," +
                					" could not write to Command Log: Session Timout = " + timer);
            }

            try {
                // Same scheme as the timeout: the stored port is compared with the submitted one,
                // and the read-back port decides whether a restart is reported.
                if (serverPrefs.getHttpsPort() != Integer
                        .parseInt(httpsport)) {
                    isPort = true;
                    PortVal = "<Parameter name=\"HttpsPort\" "
                                  + "oldval=\"" + serverPrefs.getHttpsPort()
                                  + "\" newval=\"" + port + "\"/>";
                    if (httpsport.compareTo(port) != 0) {
                        restartNeeded = 1;
                    }
                }

            } catch (NumberFormatException ne) {
                OMALogging.getInstance().write(7, "Number Format Exception," +
                		" could not write to Command Log: Https Port = " + httpsport);
            }

            // An empty submitted address counts as unchanged when the stored value is "All"; any
            // other stored value produces an IpAddrBind entry.
            if (ipAddrToBindTo.compareTo("") == 0) {
                if (serverPrefs.getIpAddressToBindTo().compareTo("All") != 0) {
                    isIPAdd = true;
                    IPAddVal = "<Parameter name=\"IpAddrBind\" "
                                   + "oldval=\"" + serverPrefs.getIpAddressToBindTo()
                                   + "\" newval=\"" + ipAddrBind + "\"/>";
                    if (ipAddrToBindTo.compareTo(ipAddrBind) != 0) {
                        restartNeeded = 1;
                    }
                }
            } else {
                if ((serverPrefs.getIpAddressToBindTo())
                        .compareTo(ipAddrToBindTo) != 0) {
                    isIPAdd = true;
                    IPAddVal = "<Parameter name=\"IpAddrBind\" "
                                   + "oldval=\"" + serverPrefs.getIpAddressToBindTo()
                                   + "\" newval=\"" + ipAddrBind + "\"/>";
                    if (ipAddrToBindTo.compareTo(ipAddrBind) != 0) {
                        restartNeeded = 1;
                    }
                }
            }

            if ((serverPrefs.getSmtpServerName()).compareTo(smtp) != 0) {
                isMail = true;
                MailVal = "<Parameter name=\"SMTPServerName\" "
                              + "oldval=\"" + serverPrefs.getSmtpServerName()
                              + "\" newval=\"" + smtpHost + "\"/>";
                if (smtp.compareTo(smtpHost) != 0) {
                    restartNeeded = 1;
                }
            }

            // The old value in this entry comes from the form's oldcustomdelimiter field, not from
            // serverPrefs.
            if ((serverPrefs.getDelimiter()).compareTo(customDelimiter) != 0) {
                isCusDelim = true;
                CusDelimVal = "<Parameter name=\"CustomDelimiter\" "
                                  + "oldval=\"" + oldDelimiter + "\"" + " newval=\""
                                  + customDelimiter + "\"/>";
                if (customDelimiter.compareTo(oldDelimiter) != 0) {
            }
            }

            // Compared against the submitted suffix; newval is the suffix read back from the
            // freshly built OMAUserPreferences.
            if ((serverPrefs.getDnsSuffix()).compareTo(dnsSuffix) != 0) {
                isDNSSuffix = true;
                DNSVal = "<Parameter name=\"DNSSuffix\" "
                             + "oldval=\"" + serverPrefs.getDnsSuffix() + "\"" + " newval=\""
                             + toDNS + "\"/>";
                if (dnsSuffix.compareTo(toDNS) != 0) {
                    restartNeeded = 1;
                }
            }

            // customSupportLink is dereferenced when the stored link differs, so the supportLink
            // parameter must be present.
            if ((serverPrefs.getSupportLink()).compareTo(customSupportLink) != 0) {
                isSLink = true;
                SLinkVal = "<Parameter name=\"SupportLink\" "
                              + "oldval=\"" + serverPrefs.getSupportLink()
                              + "\" newval=\"" + supportLink + "\"/>";
                if (customSupportLink.compareTo(supportLink) != 0) {
                    restartNeeded = 1;
                }

            }

            // ProductName always comes first, so prefValues is never empty once this block runs.
            prefValues = "<Parameter name=\"ProductName\" value=\""
                    + csUtil.getProductName(currentProgram.toLowerCase())
                    + "\"/>";

            // Elements are appended in a fixed order: timeout, port, bind address, SMTP,
            // delimiter, DNS, support link, signing algorithm, then mail address.
            if (isTime) {
                prefValues = prefValues + timeVal;
                addData = true;
            }
            if (isPort) {
                prefValues = prefValues + PortVal;
                addData = true;
            }
            if (isIPAdd) {
                prefValues = prefValues + IPAddVal;
                addData = true;
            }
            if (isMail) {
                prefValues = prefValues + MailVal;
                addData = true;
            }
            if (isCusDelim) {
                prefValues = prefValues + CusDelimVal;
                addData = true;
            }
            if (isDNSSuffix) {
                prefValues = prefValues + DNSVal;
                addData = true;
            }
            if (isSLink) {
                prefValues = prefValues + SLinkVal;
                addData = true;
            }
            if (signingAlgoChanged) {
                prefValues = prefValues + SigningAlgoCmdLogStr;
                addData = true;
            }
            // A changed mail address adds its entry, and reports a restart only when the read-back
            // address differs from the submitted one.
            if (toAddressFlag) {
                prefValues = prefValues + prefix;
                addData = true;
                if (newTo.compareTo(curTo) != 0) {
                    restartNeeded = 1;
                }
            }
            // Cipher and JRE changes mark the entry for writing but add no Parameter element, so
            // such an entry can hold only ProductName. This check is case-sensitive, unlike the
            // one that applied the ciphers.
            if ("true".equals(isCiphersChanged))
            {
                addData = true;
            }
            if (jreChanged.equals("true")){
              
                addData = true;
            }

            // Add data to Command Log
            if (addData)
                csUtil.appendToCmdLog(5910,
                        userPrefs, "OMASERVER",
                        prefValues, restartNeeded);
        }

        // The default redirect back to the preferences page is replaced only when restart is
        // "false" and supportflag is "true". The current program "pref", in any case, reloads the
        // preferences page, and any other program reloads the current one.
        if (restart.compareTo("false") == 0) {
            if ((supportFlag.compareTo("true") == 0)
                    && (currentProgram.toLowerCase().compareTo("pref") == 0)) {
                redirectPage = "/oma/reloadpref.html";
            } else if ((supportFlag.compareTo("true") == 0)
                    && (currentProgram.toLowerCase().compareTo("pref") != 0)) {
                redirectPage = "/oma/reloadcur.html";
            }
        }

        return redirectPage;
    }

    /**
     * Generate an XML string from this WebPlugin.
     *
     * @param req
     *            HttpServletRequest
     * @return null
     */
    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest req) {
        // Always returns null; this plugin only processes the submitted form.
        return null;
    }

}
