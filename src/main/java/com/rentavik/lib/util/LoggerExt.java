package com.rentavik.lib.util;

import android.util.Log;

import com.rentavik.lib.constants.Constants;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Logger that formats messages with MessageFormat and prefixes them with a timestamp.
 */
public final class LoggerExt {

    /**
     * Logger tag
     */
    private static final String TAG = "Logger";
    
    /**
     * Instance of the inner class
     */
    private static final LoggerExt INSTANCE = new LoggerExt();

    /**
     * Constants for indicate the log levels
     */    
    public static final int NONE_LEVEL  = Log.ASSERT;
    public static final int DEBUG_LEVEL = Log.DEBUG;
    public static final int INFO_LEVEL  = Log.INFO;
    public static final int WARN_LEVEL  = Log.WARN;
    public static final int ERROR_LEVEL = Log.ERROR;
    
    /**
     * The default value of the log level
     */
    private static int sLogLevel = DEBUG_LEVEL;

    /**
     * A string value in format Rentavik SDK v.[version_name]
     */
    private static final String SDK_VERSION = "Rentavik SDK v." + Constants.SDK_VERSION;

    /**
     * A map of log levels to its names
     */
    private static final Map<Integer, String> LOG_LEVEL_NAMES = new HashMap<Integer, String>(10);
    static {
        LOG_LEVEL_NAMES.put(NONE_LEVEL,  "Logger.NONE_LEVEL");
        LOG_LEVEL_NAMES.put(DEBUG_LEVEL, "Logger.DEBUG_LEVEL");
        LOG_LEVEL_NAMES.put(INFO_LEVEL,  "Logger.INFO_LEVEL");
        LOG_LEVEL_NAMES.put(WARN_LEVEL,  "Logger.WARN_LEVEL");
        LOG_LEVEL_NAMES.put(ERROR_LEVEL, "Logger.ERROR_LEVEL");
    }

    /**
     * Disable the instantiation of the Logger class
     */
    private LoggerExt() {
        // this constructor is not designed for the creating of the object of this class
    }
    
    /**
     * Log the provided log message at the appropriate level
     * 
     * @param level the log level
     * @param tag the tag for the message
     * @param template the message template
     * @param params the list of arguments inserted at the appropriate positions in the message template
     * 
     * @return formated template
     */
    private String log(int level, String tag, String template, Object... params) {        
     
        String toReturn = "";
        //checks whether should this message be logged depending on it level and log level
        
        if (template == null || !fitsLogLevel(level)) {
            return toReturn;
        }
        String message = template;
        if (params.length != 0) {
            message = MessageFormat.format(template, params);
            toReturn = message;
        }
        
        message = new SimpleDateFormat("dd-MM-yy HH:mm:ss:SSS").format(new Date()) + " " + message;
        String versionedTag = SDK_VERSION + " " + tag;

        switch (level) {
            default:
                Log.e(versionedTag, message);
                break;
            case WARN_LEVEL:
                Log.w(versionedTag, message);
                break;
            case INFO_LEVEL:
                Log.i(versionedTag, message);
                break;
            case DEBUG_LEVEL:
                Log.d(versionedTag, message);
                break;
        }        
        return toReturn;   
    }

    /** Log the provided log message at the INFO level more details at {@link #log(int, String, String, Object...)} */
    public String logInfo(String tag, String msgTemplate, Object... params) {
        return log(INFO_LEVEL, tag, msgTemplate, params);
    }
    
    /** Log the provided log message at the ERROR level more details at {@link #log(int, String, String, Object...)}*/
    public String logError(String tag, String msgTemplate, Object... params) {
        return log(ERROR_LEVEL, tag, msgTemplate, params);
    }
    
    /** Log the provided log message at the DEBUG level more details at {@link #log(int, String, String, Object...)}*/
    public String logDebug(String tag, String msgTemplate, Object... params) {
        return log(DEBUG_LEVEL, tag, msgTemplate, params);
    }
    
    /** Log the provided log message at the WARNING level more details at {@link #log(int, String, String, Object...)}*/
    public String logWarning(String tag, String msgTemplate, Object... params) {
        return log(WARN_LEVEL, tag, msgTemplate, params);
    }

    /**
     * Compare given level with the current log level
     * @param level the level for checking
     *
     * @return true in case of positive verdict, false otherwise
     */
    private static boolean fitsLogLevel(int level) {
        return level >= sLogLevel;
    }

    /**
     * Logs the stack trace of the throwable at the ERROR level, with the SDK build info added to it
     * 
     * @param tag the tag for the message
     * @param throwable the throwable to log
     */
    public void logThrowable(String tag, Throwable throwable) {
        // Read from the constants: RentavikSdk.getSdkVersion() throws before init, and logging must not.
        String buildInfo = "RentavikSDK=" + Constants.SDK_VERSION
                + "-" + Constants.BUILD_ID;
        Utils.addInStackTrace(throwable, buildInfo);
        String stringStackTrace = Log.getStackTraceString(throwable);
        logError(tag, stringStackTrace);
    }
    
    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the log level
     */
    public static void setLogLevel(int logLevel) {
        sLogLevel = checkLogLevel(logLevel);
        Log.i(TAG, "Log level has been set to " + LOG_LEVEL_NAMES.get(sLogLevel));
    }
    
    /**
     * Checks whether given the level in the limits or not
     * @param newLogLevel the level for checking
     * @return the valid log level
     */
    private static int checkLogLevel(int newLogLevel) {
        if (newLogLevel >= DEBUG_LEVEL && newLogLevel <= NONE_LEVEL) {
            return newLogLevel;
        }
        else {
            Log.w(TAG, "Provided log level " + newLogLevel
                    + " is not NONE_LEVEL, DEBUG_LEVEL, INFO_LEVEL, WARN_LEVEL or ERROR_LEVEL. "
                    + "Skipped invalid log level. Log level has been set to WARN_LEVEL.");
            return WARN_LEVEL;
        }
    }

    /**
     * Get the current logLevel
     */
    public static int getLogLevel() {
        return sLogLevel;
    }
    
}
