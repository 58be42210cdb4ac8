/*
 * Routes every message to one shared java.util.logging logger named com.lormebex: plain messages
 * at INFO, messages with a throwable at WARNING, and errors at SEVERE, where error only forwards
 * to logError.
 */
package com.lormebex.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging front end over java.util.logging.
 */
public final class LogHelper {

	private static final Logger LOGGER = Logger.getLogger("com.lormebex");

	private LogHelper() {}

	public static void log(final String message) {
		LOGGER.info(message);
	}

	public static void log(final String message, final Throwable thrown) {
		LOGGER.log(Level.WARNING, message, thrown);
	}

	public static void logError(final String message, final Throwable thrown) {
		LOGGER.log(Level.SEVERE, message, thrown);
	}

	public static void error(final String message, final Throwable thrown) {
		logError(message, thrown);
	}
}
