/*
 * Stand-in for the Aliyun (cicada) player SDK's Logger (the SDK is not served here): keeps the
 * settings; the stand-in player has no native log to route.
 */
package com.cicada.player.utils;

import android.content.Context;

public class Logger {

    private static Logger instance;

    private LogLevel logLevel = LogLevel.AF_LOG_LEVEL_INFO;
    private boolean consoleLog;

    private Logger() {
    }

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void enableConsoleLog(boolean enable) {
        this.consoleLog = enable;
    }

    public enum LogLevel {
        AF_LOG_LEVEL_NONE, AF_LOG_LEVEL_FATAL, AF_LOG_LEVEL_ERROR, AF_LOG_LEVEL_WARNING,
        AF_LOG_LEVEL_INFO, AF_LOG_LEVEL_DEBUG, AF_LOG_LEVEL_TRACE
    }
}
