// Stand-in, under Robolectric, for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif behind GifInfoHandle).
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the GIF with Glide's Java decoder and shows its first frame, still (registered in
 * robolectric.properties). A missing or undecodable file throws IOException, as the native decoder does.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private Bitmap frame;

    /** There is no native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            decode(in);
        }
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        try (InputStream in = afd.createInputStream()) {
            decode(in);
        }
    }

    private void decode(InputStream in) throws IOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        if (decoder.read(in.readAllBytes()) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0)
            throw new IOException("not a GIF");
        decoder.advance();
        frame = decoder.getNextFrame();
        if (frame == null) throw new IOException("undecodable GIF");
    }

    @Implementation
    protected int getWidth() {
        return frame.getWidth();
    }

    @Implementation
    protected int getHeight() {
        return frame.getHeight();
    }

    @Implementation
    protected boolean isRecycled() {
        return false;
    }

    /** Copies the first frame into the drawable's buffer; -1 tells the drawable there is no next frame. */
    @Implementation
    protected long renderFrame(Bitmap buffer) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        buffer.setPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return -1;
    }
}
