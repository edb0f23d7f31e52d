package com.rentavik.lib.util;

import android.util.Log;

import com.rentavik.lib.constants.Constants;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class LoggerExt {

	/**
	 * Levels match the android.util.Log priority values; a message is printed when its level is at
	 * or above sLogLevel, so NONE_LEVEL, being highest, silences every message.
	 */
	public static final int NONE_LEVEL = 7;
	public static final int DEBUG_LEVEL = 3;
	public static final int INFO_LEVEL = 4;
	public static final int WARN_LEVEL = 5;
	public static final int ERROR_LEVEL = 6;

	private static int sLogLevel = DEBUG_LEVEL;

    private static final String SDK_VERSION = "Rentavik SDK v." + Constants.SDK_VERSION;

	private static final Map<Integer, String> LOG_LEVEL_NAMES;

	private LoggerExt() {
	}

	private static final LoggerExt INSTANCE = new LoggerExt();

	static {
		LOG_LEVEL_NAMES = new HashMap<Integer, String>(10);
		LOG_LEVEL_NAMES.put(NONE_LEVEL, "Logger.NONE_LEVEL");
		LOG_LEVEL_NAMES.put(DEBUG_LEVEL, "Logger.DEBUG_LEVEL");
		LOG_LEVEL_NAMES.put(INFO_LEVEL, "Logger.INFO_LEVEL");
		LOG_LEVEL_NAMES.put(WARN_LEVEL, "Logger.WARN_LEVEL");
		LOG_LEVEL_NAMES.put(ERROR_LEVEL, "Logger.ERROR_LEVEL");
	}

	/**
	 * A null format string is dropped silently; arguments are applied with MessageFormat only when
	 * present, so a message without arguments keeps literal braces and quotes.
	 */
	private void log(int logLevel, String tag, String formatString,
			Object... args) {
		if (formatString == null) {
			return;
		}
		if (fitsLogLevel(logLevel)) {
			if (args.length != 0) {
				formatString = MessageFormat.format(formatString, args);
			}
			// A new SimpleDateFormat is made per call because that class is not thread-safe and
			// this method may be called from any thread.
			String currentDate = (new SimpleDateFormat("dd-MM-yy HH:mm:ss:SSS"))
					.format(new Date());
			formatString = currentDate + " " + formatString;
            final String completeTag = SDK_VERSION + " " + tag;
            switch (logLevel) {
				case DEBUG_LEVEL:
					Log.d(completeTag, formatString);
				    break;
				case INFO_LEVEL:
					Log.i(completeTag, formatString);
					break;
				case WARN_LEVEL:
					Log.w(completeTag, formatString);
					break;
				// ERROR_LEVEL and any other value reach Log.e.
				default:
					Log.e(completeTag, formatString);
					break;
			}
		}
	}

	/**
	 * logs info message
	 * 
	 * @param tag
	 *            tag
	 * @param formatString
	 *            log message
	 * @param args
	 *            format message arguments
	 */
	public void logInfo(String tag, String formatString, Object... args) {
		log(INFO_LEVEL, tag, formatString, args);
	}

	/**
	 * logs error message
	 * 
	 * @param tag
	 *            tag
	 * @param formatString
	 *            log message
	 * @param args
	 *            format message arguments
	 */
	public void logError(String tag, String formatString, Object... args) {
		log(ERROR_LEVEL, tag, formatString, args);
	}

	/**
	 * logs debug message
	 * 
	 * @param tag
	 *            tag
	 * @param formatString
	 *            log message
	 * @param args
	 *            format message arguments
	 */
	public void logDebug(String tag, String formatString, Object... args) {
		log(DEBUG_LEVEL, tag, formatString, args);
	}

	/**
	 * logs warning message
	 * 
	 * @param tag
	 *            tag
	 * @param formatString
	 *            log message
	 * @param args
	 *            format message arguments
	 */
	public void logWarning(String tag, String formatString, Object... args) {
		log(WARN_LEVEL, tag, formatString, args);
	}

	private static boolean fitsLogLevel(int messageLogLevel) {
		return messageLogLevel >= sLogLevel;
	}

	/**
	 * logs stacktrace of exception in error message
	 * 
	 * @param tag
	 *            tag
	 * @param e
	 *            exception whose stacktrace is logged
	 */
	public void logThrowable(String tag, Throwable e) {
		// Goes through logError, so stack traces are hidden when the level is NONE_LEVEL.
		final String stringStackTrace = Log.getStackTraceString(e);
		logError(tag, stringStackTrace);
	}

	public static LoggerExt getInstance() {
		return INSTANCE;
	}

	/**
	 * Set SDK log level
	 * 
	 * @param logLevel
	 *            - log level
	 */
	public void setLogLevel(int logLevel) {
		sLogLevel = checkLogLevel(logLevel);
		Log.i("Logger", "Log level has been set to "
				+ LOG_LEVEL_NAMES.get(sLogLevel));
	}

	private static int checkLogLevel(int newLogLevel) {
		// Values outside 3..7 fall back to WARN_LEVEL; values inside the range, including the
		// unused 2-free gaps such as NONE_LEVEL, are accepted as given.
		if (newLogLevel > NONE_LEVEL || newLogLevel < DEBUG_LEVEL) {
			Log.w(
					"Logger",
					new StringBuilder()
							.append("Provided log level ")
							.append(newLogLevel)
							.append(" is not ")
							.append("NONE_LEVEL, DEBUG_LEVEL, INFO_LEVEL, WARN_LEVEL or ERROR_LEVEL. ")
							.append("Skipped invalid log level. Log level has been set to WARN_LEVEL.")
							.toString());
			return WARN_LEVEL;
		}
		return newLogLevel;
	}

	/**
	 * Method to get current log level in SDK
	 * 
	 * @return Log level
	 */
	public static int getLogLevel() {
		return sLogLevel;
	}
}
