/* Stand-in for the vendor's logging library (not available): formatted lines at levels
 * i(4) < w(5) < e(6); a line is kept when its level >= setLevel (7 silences all). Kept lines go to
 * android.util.Log while the console is open, and to the XLogImpl set by setLogImp. */
package com.galravan.mdlog;

import android.util.Log;

import java.util.IllegalFormatException;

public final class MDLog {
    private static volatile XLogImpl logImp;
    private static volatile boolean openStackInfo;
    private static volatile boolean consoleLogOpen;
    private static volatile int level;

    private MDLog() {
    }

    public static void i(String tag, String fmt, Object... args) {
        log(Log.INFO, tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        log(Log.WARN, tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, format(fmt, args));
    }

    public static void printErrStackTrace(String tag, Throwable t) {
        log(Log.ERROR, tag, Log.getStackTraceString(t));
    }

    public static void setLogImp(XLogImpl imp) {
        logImp = imp;
    }

    public static void setOpenStackInfo(boolean open) {
        openStackInfo = open;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    // A lone Object[] argument (Kotlin's arrayOf passed without *) is spread into the arguments.
    private static String format(String fmt, Object[] args) {
        String text = String.valueOf(fmt);
        if (args != null && args.length == 1 && args[0] instanceof Object[]) {
            args = (Object[]) args[0];
        }
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }

    private static void log(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        if (openStackInfo) {
            msg = msg + " " + caller();
        }
        if (consoleLogOpen) {
            Log.println(priority, tag, msg);
        }
        XLogImpl imp = logImp;
        if (imp != null) {
            imp.append(priority, tag, msg);
        }
    }

    // The first stack frame outside this class, e.g. "[AuthManager.kt:51]".
    private static String caller() {
        for (StackTraceElement el : new Throwable().getStackTrace()) {
            if (!el.getClassName().equals(MDLog.class.getName())) {
                return "[" + el.getFileName() + ":" + el.getLineNumber() + "]";
            }
        }
        return "";
    }
}
