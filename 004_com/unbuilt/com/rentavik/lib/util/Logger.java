package com.rentavik.lib.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Logger which handles log messages.
 *
 * @deprecated replaced by {@link LoggerExt}
 *
 */
@Deprecated
public final class Logger {
    /**
     * Built at class load, so the constructor reads the isLoggable property once per process.
     */
    private static final Logger INSTANCE = new Logger();

    /** Logging level that provides appearing of no log messages */
    public static final int NONE_LEVEL  = 2;
    /** Logging level that provides appearing of Log.DEBUG, Log.INFO, Log.WARN and Log.ERROR */
    public static final int DEBUG_LEVEL = Log.DEBUG;
    /** Logging level that provides appearing of Log.INFO, Log.WARN and Log.ERROR */
    public static final int INFO_LEVEL  = Log.INFO;
    /** Logging level that provides appearing of Log.WARN and Log.ERROR */
    public static final int WARN_LEVEL  = Log.WARN;
    /** Logging level that provides appearing of Log.ERROR */
    public static final int ERROR_LEVEL = Log.ERROR;

    /**
     * Sets default Logging level that provides appearing of Log.DEBUG, Log.INFO, Log.WARN
     * and Log.ERROR log messages. Type: Integer.
     */
    private static int sLogLevel = DEBUG_LEVEL;

    // keep it for backward compability.
    private boolean isLoggable;

    /** Version of Rentavik SDK.*/
    private static final String SDK_VERSION = "Rentavik SDK v." + Constants.SDK_VERSION;

    /*
     * Map for mapping log level numbers to names.
     * Needed to print log level names to device log.
     */
    private static final Map<Integer, String> LOG_LEVEL_NAMES = new HashMap<Integer, String>(8);
    static {
        LOG_LEVEL_NAMES.put(NONE_LEVEL, "Logger.NONE_LEVEL");
        LOG_LEVEL_NAMES.put(DEBUG_LEVEL, "Logger.DEBUG_LEVEL");
        LOG_LEVEL_NAMES.put(INFO_LEVEL, "Logger.INFO_LEVEL");
        LOG_LEVEL_NAMES.put(WARN_LEVEL, "Logger.WARN_LEVEL");
        LOG_LEVEL_NAMES.put(ERROR_LEVEL, "Logger.ERROR_LEVEL");
    }

    private Logger() {
        // obtains value of isLoggable flag
        isLoggable = Boolean.parseBoolean(ProjectProperties.getString("isLoggable"));
    }

    /**
     * The heart of the logging utility.
     * For example, it takes a message, tag, and priority arguments then adds a
     * date/time prefix to the message and outputs it using the standard Android
     * logging utility.
     *
     * @param logLevel logging level with which message is posted
     * @param prefixTag Logger tag
     * @param message The message you would like logged
     */
    private void log(final int logLevel, final String prefixTag, final String message) {
        // Both the flag and the level gate output; a null message is dropped silently.
        if (isLoggable && fitsLogLevel(logLevel) && message != null) {
            // add rentavik prefix to tag
            final String tag = SDK_VERSION + " " + prefixTag;
            // A new formatter per call; SimpleDateFormat instances are not thread-safe, so sharing
            // one would need locking.
            final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy HH:mm:ss:SSS");
            final String formatedMessage = format.format(new Date()) + " " + message;
            switch (logLevel) {
                case Log.INFO:
                    Log.i(tag, formatedMessage);
                    break;
                case Log.DEBUG:
                    Log.d(tag, formatedMessage);
                    break;
                case Log.WARN:
                    Log.w(tag, formatedMessage);
                    break;
                case Log.ERROR:
                // Any level other than INFO, DEBUG or WARN is written as an error.
                default:
                    Log.e(tag, formatedMessage);
            }
        }
    }

    /**
     * Logs information messages.
     *
     * @param prefixTag Prefix string for tag.
     * @param message information message
     */
    public void logInfo(final String prefixTag, final String message) {
        log(Log.INFO, prefixTag, message);
    }

    /**
     * Logs error message.
     *
     * @param tag Tag which points to part of application where error message
     * appeared
     * @param message error message
     */
    public void logError(final String tag, final String message) {

        log(Log.ERROR, tag, message);
    }

    /**
     * Logs debug message with appearance of TAG.
     *
     * @param prefixTag Tag which points to part of application where debug message
     * appeared, can be null.
     * @param message debug message
     */
    public void logDebug(final String prefixTag, final String message) {
        log(Log.DEBUG, prefixTag, message);
    }

    /**
     * Logs Warning messages.
     *
     * @param tag Subsystem which handles event.
     * @param message error message
     */
    public void logWarning(final String tag, final String message) {
        log(Log.WARN, tag, message);
    }

    /**
     * Checks that event should appears in logger.
     *
     * @param logLevel type of event
     * @return true - if message should be logged
     */
    private boolean fitsLogLevel(final int logLevel) {
        // Levels are Android priorities, so higher is more severe: with WARN (5) set, INFO (4) is
        // dropped and ERROR (6) passes.
        return (isLoggable && logLevel >= sLogLevel);
    }

    /**
     * Logs exception. Adds to provided tag rentavik tag.
     *
     * @param tag Tag which points to part of application where error appeared,
     * can be null.
     * @param exception Exception which appeared in application
     */
    public void logThrowable(final String tag, final Throwable exception) {
        final String stringStackTrace = Log.getStackTraceString(exception);
        logError(tag, stringStackTrace);
    }

    /**
     * Returns the only one instance of this logger in the system.
     * @return instance of logger
     */
    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * Gets isLoggable flag.
     * If the flag value is false, then no messages are put to log
     * by this logger.
     *
     * @return value of the isLoggable flag.
     */
    public boolean isLoggable() {
        return isLoggable;
    }

    /**
     * Operates with the isLoggable flag. If the flag value is false, then no
     * messages are put to log by this logger.
     * <p>Recommendation is not to change isLoggable property while application running.</p>
     *
     * @param isLoggable the new value of isLoggable flag.
     * @deprecated replaced by
     *             {@link #setLogLevel(int)}
     */
    @Deprecated
    public void setLoggable(final boolean isLoggable) {
        this.isLoggable = isLoggable;
        Log.w("Logger", "Usage of deprecated method setLoggable. Please use setLogLevel(int) instead.");
        // Enabling maps to WARN, not the DEBUG default, so debug and info output stay hidden after
        // this call.
        sLogLevel = isLoggable ? WARN_LEVEL : NONE_LEVEL;
    }

    /**
     * Allows to set log level. Prints to device log the name of log level
     * you set. Allows to turn off, turn on and filter logging messages by type.
     * Checks log level value in order to avoid level errors. In case of level error,
     * WARN_LEVEL log level will be set as default log level.
     * <p>Recommendation is not to change Logging level while application running.
     * It may cause appearance of the missed log messages.</p>
     *
     * Example of allowed values:<br>
     * 1) Logger.NONE_LEVEL || <br>
     * 2) Logger.DEBUG_LEVEL|| <br>
     * 3) Logger.INFO_LEVEL || <br>
     * 4) Logger.WARN_LEVEL || <br>
     * 5) Logger.ERROR_LEVEL
     *
     * @param logLevel New log level
     */
    public void setLogLevel(final int logLevel) {
        sLogLevel = checkLogLevel(logLevel);

        // keep isLoggable value for backward compability
        isLoggable = sLogLevel == NONE_LEVEL ? false : true;
        Log.i("Logger", "Log level has been set to " + LOG_LEVEL_NAMES.get(sLogLevel));
    }

    /**
     * Checks correctness of provided log level.
     *
     * @param newLogLevel Provided log level.
     *
     * @return Correct log level.
     */
    private static int checkLogLevel(final int newLogLevel) {
        int checkedLogLevel = newLogLevel;
        // Accepted range is NONE (2) through ERROR (6); for example 7 or 1 becomes WARN.
        if (checkedLogLevel > ERROR_LEVEL || checkedLogLevel < NONE_LEVEL) {
            checkedLogLevel = WARN_LEVEL;
            Log.w("Logger", "Provided log level " + newLogLevel +
                " is not NONE_LEVEL, DEBUG_LEVEL, INFO_LEVEL, WARN_LEVEL or ERROR_LEVEL. " +
                    "Skipped invalid log level. Log level has been set to WARN_LEVEL.");
        }
        return checkedLogLevel;
    }

    /**
     * Gets logging level.
     * Shows which level of logging messages user wants to see.
     *
     * @return logging level
     */
    public static int getLogLevel() {
        return sLogLevel;
    }
}
