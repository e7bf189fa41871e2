package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * A form's target: it saves what the form sent, and the browser is redirected to the page that
 * setDataFromForm answers.
 */
public abstract class OMASubmitWebPlugin extends OMADataAreaWebPlugin {

	public abstract String setDataFromForm(HttpServletRequest req);

	@Override
	public String getXSLPath() {
		return null;
	}
}
