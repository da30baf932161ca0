/*
 * Checks several utilities with native graphics, so bitmaps hold real pixels. GIF frames are
 * encoded and decoded back, BitmapUtils' RGB bytes and size prefix are checked, and a view is
 * saved and read back as an image file. PagerGridLayoutManager's paging and page callbacks are
 * also checked. Every expected value below is worked out from the fixed sizes and colours each
 * test uses.
 */
package com.yj.led.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.gifencoder.AnimatedGifEncoder;
import com.yj.led.utils.page.PagerGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void encodedGifDecodesBackToTheSameFrames() {
        // 16 colours at random over 128x64 pixels: the LZW table fills and is cleared
        Random random = new Random(7);
        int[][] frames = new int[3][128 * 64];
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.start(out);
        encoder.setRepeat(0);
        encoder.setQuality(20);
        for (int[] pixels : frames) {
            // Red and blue each take one of 0, 85, 170 or 255, which gives at most 16 colours.
            // These fit a GIF palette exactly, so decoded pixels must equal the input.
            for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(random.nextInt(4) * 85, 0, random.nextInt(4) * 85);
            encoder.setDelay(120);
            encoder.addFrame(Bitmap.createBitmap(pixels, 128, 64, Bitmap.Config.ARGB_8888));
        }
        encoder.finish();

        GifDecoderUtils decoder = new GifDecoderUtils();
        // 0 is the success status read returns.
        assertEquals(0, decoder.read(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(3, decoder.getFrames().size());
        for (int f = 0; f < 3; f++) {
            GifDecoderUtils.GifFrame frame = decoder.getFrames().get(f);
            int[] decoded = new int[128 * 64];
            frame.image.getPixels(decoded, 0, 128, 0, 0, 128, 64);
            assertArrayEquals(frames[f], decoded);
            assertEquals(120, frame.delay);
        }
    }

    @Test
    public void frameBytesAreRgbAndSizeIsPrefixedLittleEndian() {
        Bitmap bitmap = Bitmap.createBitmap(new int[]{Color.RED, Color.rgb(1, 2, 3)}, 2, 1, Bitmap.Config.ARGB_8888);
        // Each pixel becomes three bytes, red, green and blue, with alpha dropped: RED gives
        // 255,0,0 and rgb(1,2,3) gives 1,2,3.
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, 1, 2, 3}, BitmapUtils.INSTANCE.save(bitmap));
        // 262 is 0x106, written as four little-endian bytes 6,1,0,0, followed by the given payload
        // 9.
        assertArrayEquals(new byte[]{6, 1, 0, 0, 9}, BitmapUtils.INSTANCE.getPictureSize(262, new byte[]{9}));
    }

    @Test
    public void viewShotIsAReadablePngOfTheView() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        view.setBackgroundColor(Color.GREEN);
        // layout alone gives the view its 30×20 size.
        view.layout(0, 0, 30, 20);
        Bitmap shot = BitmapFactory.decodeFile(ScreenShotsUtils.INSTANCE.viewShotSave(view, context));
        assertEquals(30, shot.getWidth());
        // The bottom-right pixel (29,19) is green, so the whole view was drawn into the file.
        assertEquals(Color.GREEN, shot.getPixel(29, 19));
    }

    @Test
    public void pagerGridHasOnePagePerNineItemsAndScrollsToAPage() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> events = new ArrayList<>();
        // 3 rows by 3 columns makes 9 items per page.
        PagerGridLayoutManager manager = new PagerGridLayoutManager(3, 3, PagerGridLayoutManager.HORIZONTAL);
        manager.setPageListener(new PagerGridLayoutManager.PageListener() {
            public void onPageSizeChanged(int pageSize) {
                events.add(pageSize);
            }

            public void onPageSelect(int pageIndex) {
                // Page numbers are stored negated so they can be told apart from page counts in
                // one list; page 0 is recorded as 0.
                events.add(-pageIndex);
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 20;
            }
        });
        layout(list);
        // 20 items need 3 pages (9 + 9 + 2), and page 0 is selected first.
        assertEquals(List.of(3, 0), events);
        assertEquals(9, list.getChildCount());

        manager.scrollToPage(2);
        layout(list);
        assertEquals(List.of(3, 0, -2), events);
        // Page 2 holds the last two items, 18 and 19.
        assertEquals(2, list.getChildCount());
        // Each cell is 60 / 3 = 20 pixels wide, so the second item on the page starts at 20.
        assertEquals(20, list.getChildAt(1).getLeft());
    }

    /**
     * A 60×30 box gives 20×10 cells for the 3×3 grid.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 30);
    }
}
