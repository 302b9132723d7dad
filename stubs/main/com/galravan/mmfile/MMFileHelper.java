/* Stand-in for the vendor's log-file library (not available): after install, write(name, line)
 * appends the line to <logDir>/<filePrefix><name>.log; forceUploadMMFile(name) closes that file
 * (renamed <filePrefix><name>_<millis>_<n>.log) and hands every closed file of that name to the
 * config's uploader. Only installed names are written. */
package com.galravan.mmfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class MMFileHelper {
    private static MMFileConfig config;
    private static final Set<String> names = new HashSet<>();
    private static int closedCount;

    private MMFileHelper() {
    }

    public static synchronized boolean install(MMFileConfig newConfig, String[] newNames) {
        if (newConfig == null || newConfig.logDir == null || newNames == null) {
            return false;
        }
        File dir = new File(newConfig.logDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        config = newConfig;
        names.clear();
        names.addAll(Arrays.asList(newNames));
        return true;
    }

    public static synchronized void write(String name, String line) {
        if (config == null || !names.contains(name)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(currentFile(name), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // a lost log line is not worth failing the caller
        }
    }

    public static synchronized void forceUploadMMFile(String name) {
        if (config == null || !names.contains(name)) {
            return;
        }
        File current = currentFile(name);
        String closedStart = config.filePrefix + name + "_";
        if (current.length() > 0) {
            current.renameTo(new File(current.getParentFile(), closedStart + System.currentTimeMillis() + "_" + (closedCount++) + ".log"));
        }
        File[] closed = current.getParentFile().listFiles(
                f -> f.isFile() && f.getName().startsWith(closedStart) && f.getName().endsWith(".log"));
        if (closed == null || config.uploader == null) {
            return;
        }
        Arrays.sort(closed);
        for (File f : closed) {
            config.uploader.upload(f.getAbsolutePath());
        }
    }

    private static File currentFile(String name) {
        return new File(config.logDir, config.filePrefix + name + ".log");
    }
}
