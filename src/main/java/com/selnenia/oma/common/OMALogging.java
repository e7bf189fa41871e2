/*
 * Writes console messages to the java.util.logging logger named OMALogging through one shared
 * instance.
 */
package com.selnenia.oma.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The console's log. Levels: 1 error, 7 warning, 9 trace.
 */
public class OMALogging {

	private static final OMALogging instance = new OMALogging();

	private final Logger logger = Logger.getLogger("OMALogging");

	public static OMALogging getInstance() {
		return instance;
	}

	public void write(int level, String msg) {
		// Maps level numbers onto logging levels, keeping the number as a "[n]" prefix: 1 or less
		// is SEVERE, 2 to 7 WARNING, and anything above 7 is FINE (e.g. 9).
		logger.log(level <= 1 ? Level.SEVERE : level <= 7 ? Level.WARNING : Level.FINE,
				"[" + level + "] " + msg);
	}
}
