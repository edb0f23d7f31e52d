/*
 * Wraps android.util.Log with a per-instance minimum priority and printf-style formatting. Each
 * public method compares the threshold with its own Log priority and, if it passes, hands off to
 * print. print first writes an optional throwable's message and stack trace, then the formatted
 * message, all under the tag fixed at construction. A formatting failure is logged as an error
 * rather than thrown to the caller.
 */
package com.braneria.android.sdk;

import android.util.Log;

/**
 * A simple class to aid with android logging.
 */

public final class Logger {
    
    /**
     * A message is printed only when its priority is at least this value; for example, Log.ERROR
     * lets error, errorWithCause and wtf through and drops warnings.
     */
    private int level = 8;
    private String tag;
    
    /**
     * The tag becomes the class's fully qualified name.
     */
    public Logger(Class clazz, int level) {
        this(clazz.getName(), level);
    }
    
    private Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }
    
    public final void setLevel(int level) {
        this.level = level;
    }
    
    public final void verbose(String msg, Object ... a) {
        if (level <= Log.VERBOSE)
            print(Log.VERBOSE, null, msg, a);
    }
    
    public final void debug(String msg, Object ... a) {
        if (level <= Log.DEBUG)
            print(Log.DEBUG, null, msg, a);
    }
    
    public final void info(String msg, Object ... a) {
        if (level <= Log.INFO)
            print(Log.INFO, null, msg, a);
    }
    
    public final void warn(String msg, Object ... a) {
        if (level <= Log.WARN)
            print(Log.WARN, null, msg, a);
    }

    public final void error(String msg, Object ... a) {
        if (level <= Log.ERROR)
            print(Log.ERROR, null, msg, a);
    }
    
    public final void wtf(String msg, Object ... a) {
        if (level <= Log.ASSERT)
            print(Log.ASSERT, null, msg, a);
    }

    public final void errorWithCause(Throwable cause, String msg, Object ... a) {
        if (level <= Log.ERROR)
            print(Log.ERROR, cause, msg, a);
    }
    
    private void print(int level, Throwable cause, String msg, Object ... a) {
        if (cause != null) {
            // log the message and the stack trace
            if (cause.getMessage() != null)
                Log.println(level, tag, cause.getMessage());
            Log.println(level, tag, Log.getStackTraceString(cause));
        }
        if (msg != null) {
            // Formatting is skipped when no arguments are given, so a message with a literal % and
            // no arguments prints unchanged.
            if (a.length > 0) {
                try {
                    msg = String.format(msg, a);
                    
                } catch (Exception e) {
                    // If the pattern does not fit the arguments, String.format throws; the raw
                    // pattern is then logged with the requested priority number, and the message's
                    // priority is raised to ERROR.
                    msg = String.format("Error formating log message (" +
                                        "level=%d): %s", level, msg);
                    level = Log.ERROR;
                }
            }
            
            Log.println(level, tag, msg);
        }
    }
    
}
