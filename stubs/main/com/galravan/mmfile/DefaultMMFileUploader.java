/* Stand-in for the vendor's log-file uploader (not available): instead of sending a closed log
 * file to the maker's log server, it moves the file into an "uploaded" folder beside it. */
package com.galravan.mmfile;

import java.io.File;

public class DefaultMMFileUploader {
    /** deviceId and appId named the uploads on the log server; nothing here reads them. */
    public DefaultMMFileUploader(String deviceId, String appId) {
    }

    /** Moves file to uploaded/ beside it; true on success. */
    public boolean upload(String file) {
        File src = new File(file);
        File dir = new File(src.getParentFile(), "uploaded");
        return src.isFile() && (dir.isDirectory() || dir.mkdirs()) && src.renameTo(new File(dir, src.getName()));
    }
}
