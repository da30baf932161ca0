// Stands in for FastBle's BleScanRuleConfig (com.clj.fastble, served by no registry).
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private boolean autoConnect;
    /** Milliseconds; -1 scans until cancelScan(). */
    private long scanTimeOut = 10000;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        /**
         * Returns the same config on every call, unlike FastBle, which builds a new one.
         */
        public BleScanRuleConfig build() {
            return config;
        }
    }
}
