/* Stand-in for the vendor's log-file library (not available): the settings MMFileHelper.install
 * takes. MMFileHelper uses logDir, filePrefix and uploader; the other settings are accepted and ignored. */
package com.galravan.mmfile;

/**
 * The builder fills one config object, returned by every build call, so later setters still change
 * it; a null filePrefix becomes empty.
 */
public class MMFileConfig {
    String logDir;
    DefaultMMFileUploader uploader;
    String filePrefix = "";

    private MMFileConfig() {
    }

    public static class Builder {
        private final MMFileConfig config = new MMFileConfig();

        public Builder cacheDir(String cacheDir) {
            return this;
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder deviceId(String deviceId) {
            return this;
        }

        public Builder commonInfo(MMLogInfo commonInfo) {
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
            return this;
        }

        public Builder isCompress(boolean compress) {
            return this;
        }

        public Builder logUploadStrategy(int seconds) {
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
