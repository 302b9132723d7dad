/* Stand-in for the vendor's file log appender (not available): after open(...) and
 * MDLog.setLogImp(new XLogImpl()), log lines are appended to files in the given folder whose names
 * start with the given prefix; a new file is started once the current one would pass the size set
 * by appenderSetMaxFileSize (0 = no limit). */
package com.galravan.mdlog;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLogImpl {
    private static boolean enabled;
    private static int fileLevel;
    private static File dir;
    private static String prefix = "";
    private static long maxFileSize;
    private static File current;
    private static int fileCount;

    /**
     * @param enabled   false writes no files
     * @param fileLevel lowest level written to the files
     * @param cacheDir  not used (may be null): lines go straight to path
     * @param path      the folder of the log files
     * @param prefix    the start of each log file's name
     */
    public static synchronized void open(boolean enabled, int fileLevel, String cacheDir, String path, String prefix) {
        XLogImpl.enabled = enabled && path != null;
        XLogImpl.fileLevel = fileLevel;
        XLogImpl.dir = path == null ? null : new File(path);
        XLogImpl.prefix = prefix == null ? "" : prefix;
        XLogImpl.current = null;
    }

    public static synchronized void appenderSetMaxFileSize(long size) {
        maxFileSize = size;
    }

    void append(int level, String tag, String msg) {
        synchronized (XLogImpl.class) {
            if (!enabled || level < fileLevel) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            byte[] line = (time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, level - Log.VERBOSE)))
                    + "/" + tag + ": " + msg + "\n").getBytes(StandardCharsets.UTF_8);
            if (current == null || (maxFileSize > 0 && current.length() > 0
                    && current.length() + line.length > maxFileSize)) {
                dir.mkdirs();
                current = new File(dir, prefix + System.currentTimeMillis() + "_" + (fileCount++) + ".log");
            }
            try (FileOutputStream out = new FileOutputStream(current, true)) {
                out.write(line);
            } catch (IOException e) {
                Log.e("XLogImpl", "cannot write " + current, e);
            }
        }
    }
}
