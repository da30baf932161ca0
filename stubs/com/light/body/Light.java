// Stand-in for com.light.body.Light, the Light image compressor (library not served by any registry).
package com.light.body;

import android.graphics.Bitmap;

/** Shrinks bitmaps to fit a size, keeping their aspect ratio (never enlarges). */
public class Light {
    private static final Light INSTANCE = new Light();

    public static Light getInstance() {
        return INSTANCE;
    }

    /** bitmap scaled down to fit args' width x height, or bitmap itself when it fits already. */
    public Bitmap compress(Bitmap bitmap, CompressArgs args) {
        float scale = args.ignoreSize ? 1
                : Math.min((float) args.width / bitmap.getWidth(), (float) args.height / bitmap.getHeight());
        if (scale >= 1) return bitmap;
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (args.autoRecycle && result != bitmap) bitmap.recycle();
        return result;
    }
}
