package com.braneria.android.sdk;

import android.util.Log;

/**
 * Wraps android.util.Log with a minimum priority per instance. level uses Log priorities, VERBOSE
 * 2 up to ASSERT 7. A message is written only when its priority is at or above level, so 8 or more
 * suppresses everything.
 */
public final class Logger {
    private String tag;
    private int level = 8;
    
    private Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }
    
    public Logger(Class<?> cls, int level) {
        this(cls.getName(), level);
    }
    
    public final void setLevel(int level) {
        this.level = level;
    }
    
    public final void verbose(String msg, Object... args) {
        if(level <= Log.VERBOSE) {
            writeLog(Log.VERBOSE, null, msg, args);
        }
    }
    
    public final void debug(String msg, Object... args) {
        if(level <= Log.DEBUG) {
            writeLog(Log.DEBUG, null, msg, args);
        }
    }
    
    public final void info(String msg, Object... args) {
        if(level <= Log.INFO) {
            writeLog(Log.INFO, null, msg, args);
        }
    }
    
    public final void warn(String msg, Object... args) {
        if(level <= Log.WARN) {
            writeLog(Log.WARN, null, msg, args);
        }
    }
    
    public final void error(String msg, Object... args) {
        if(level <= Log.ERROR) {
            writeLog(Log.ERROR, null, msg, args);
        }
    }
    
    public final void fatal(String msg, Object... args) {
        if(level <= Log.ASSERT) {
            writeLog(Log.ASSERT, null, msg, args);
        }
    }
    
    public final void logThrowable(Throwable t, String msg, Object... args) {
        if(level <= Log.ERROR) {
            writeLog(Log.ERROR, t, msg, args);
        }
    }
    
    private void writeLog(int level, Throwable t, String msg, Object... args) {
        // The throwable's message and stack trace are written before msg.
        if(t != null) {
            if(t.getMessage() != null) {
                Log.println(level, tag, t.getMessage());
            }
            Log.println(level, tag, Log.getStackTraceString(t));
        }
        if(msg != null) {
            // With no args the message is printed unformatted, so a literal % needs no escaping.
            if(args.length > 0) {
                try {
                    msg = String.format(msg, args);
                }
                catch(Exception e) {
                    msg = String.format("Error formating log message (level=%d): %s", level, msg);
                    level = Log.ERROR;
                }
            }
            Log.println(level, tag, msg);
        }
    }
    
}
