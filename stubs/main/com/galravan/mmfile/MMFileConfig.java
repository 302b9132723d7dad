/* Stand-in for the vendor's log-file library (not available): the settings MMFileHelper.install
 * takes. MMFileHelper uses logDir, filePrefix and uploader; the other settings are kept only. */
package com.galravan.mmfile;

public class MMFileConfig {
    String cacheDir;
    String appId;
    String deviceId;
    MMLogInfo commonInfo;
    String logDir;
    DefaultMMFileUploader uploader;
    boolean crypt;
    boolean compress;
    int logUploadStrategy;
    String filePrefix = "";

    private MMFileConfig() {
    }

    public static class Builder {
        private final MMFileConfig config = new MMFileConfig();

        public Builder cacheDir(String cacheDir) {
            config.cacheDir = cacheDir;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder commonInfo(MMLogInfo commonInfo) {
            config.commonInfo = commonInfo;
            return this;
        }

        public Builder logDir(String logDir) {
            config.logDir = logDir;
            return this;
        }

        public Builder uploader(DefaultMMFileUploader uploader) {
            config.uploader = uploader;
            return this;
        }

        public Builder isCrypt(boolean crypt) {
            config.crypt = crypt;
            return this;
        }

        public Builder isCompress(boolean compress) {
            config.compress = compress;
            return this;
        }

        public Builder logUploadStrategy(int seconds) {
            config.logUploadStrategy = seconds;
            return this;
        }

        public Builder filePrefix(String filePrefix) {
            config.filePrefix = filePrefix == null ? "" : filePrefix;
            return this;
        }

        public MMFileConfig build() {
            return config;
        }
    }
}
