// Stand-in for Meituan-Dianping Logan's LoganConfig (com.dianping.android.sdk:logan; no registry serves it):
// the members the app calls.
package com.dianping.logan;

public class LoganConfig {
    String cachePath;
    String path;
    byte[] encryptKey16;
    byte[] encryptIv16;
    long day;
    long maxFile;

    public static class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.encryptKey16 = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.encryptIv16 = iv;
            return this;
        }

        /** How many days log files are kept; held in milliseconds. */
        public Builder setDay(long day) {
            config.day = day * 24 * 60 * 60 * 1000;
            return this;
        }

        /** The largest size of one day's file, in MB. */
        public Builder setMaxFile(long maxFile) {
            config.maxFile = maxFile;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
