// Stand-in for com.light.body.CompressArgs of the Light image compressor (library not served by any registry).
package com.light.body;

/** Target size of Light.compress: the largest width and height, or the bitmap's own size when ignoreSize. */
public class CompressArgs {
    final int width;
    final int height;
    final boolean ignoreSize;
    final boolean autoRecycle;

    private CompressArgs(Builder b) {
        width = b.width;
        height = b.height;
        ignoreSize = b.ignoreSize;
        autoRecycle = b.autoRecycle;
    }

    public static class Builder {
        private int width;
        private int height;
        private boolean ignoreSize;
        private boolean autoRecycle;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder ignoreSize(boolean ignoreSize) {
            this.ignoreSize = ignoreSize;
            return this;
        }

        /** Recycle the source bitmap when compress made a new one. */
        public Builder autoRecycle(boolean autoRecycle) {
            this.autoRecycle = autoRecycle;
            return this;
        }

        public CompressArgs build() {
            return new CompressArgs(this);
        }
    }
}
