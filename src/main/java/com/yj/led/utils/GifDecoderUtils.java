package com.yj.led.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes all frames of a GIF, each as a full-size Bitmap with its delay, through Glide's GIF
 * decoder.
 */
public class GifDecoderUtils {

    public static class GifFrame {
        public Bitmap image;
        /** In milliseconds. */
        public int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private final List<GifFrame> frames = new ArrayList<>();

    /** Reads and closes the stream. Returns 0 when the GIF was read, else Glide's error status (no frames). */
    public int read(InputStream in) {
        frames.clear();
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            public void release(Bitmap bitmap) {
            }

            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            public void release(byte[] bytes) {
            }

            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            public void release(int[] array) {
            }
        });
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        int status = decoder.read(in, 0);
        if (status != GifDecoder.STATUS_OK) return status;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap image = decoder.getNextFrame();
            if (image != null) frames.add(new GifFrame(image, decoder.getDelay(i)));
        }
        return status;
    }

    public List<GifFrame> getFrames() {
        return frames;
    }
}
