package com.yj.led.gifencoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Bitmaps as an animated GIF89a. Each frame gets its own 256-colour table, made by a median
 * cut over a sample of its pixels, and its colour indices are LZW-compressed.
 * Use: start, the setters, addFrame for each frame, finish.
 */
public class AnimatedGifEncoder {
    private OutputStream out;
    private int width, height;
    private int repeat = -1;      // -1: no loop block; 0: loop forever; n: n more times
    private int delay;            // hundredths of a second, for the next frames
    private int quality = 10;     // every quality-th pixel is sampled for the colour table
    private boolean firstFrame;
    // LZW bit packing into data sub-blocks
    private int bitBuffer, bitCount, blockLength;
    private final byte[] block = new byte[255];

    public boolean start(OutputStream os) {
        if (os == null) return false;
        out = os;
        firstFrame = true;
        try {
            out.write("GIF89a".getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    public void setDelay(int ms) {
        delay = Math.round(ms / 10f);
    }

    /** 1 samples every pixel (best colours); larger values are faster. */
    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    /** Size of the animation; frames of another size are scaled to it. Default: the first frame's size. */
    public void setSize(int w, int h) {
        if (firstFrame || out == null) {
            width = w;
            height = h;
        }
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null || frame == null) return false;
        try {
            if (firstFrame) {
                if (width <= 0 || height <= 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                }
                writeShort(width);
                writeShort(height);
                out.write(new byte[]{0x70, 0, 0}); // no global colour table, 8-bit colour resolution
                if (repeat >= 0) {
                    out.write(new byte[]{0x21, (byte) 0xFF, 11});
                    out.write("NETSCAPE2.0".getBytes());
                    out.write(new byte[]{3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
                firstFrame = false;
            }
            Bitmap image = frame.getWidth() == width && frame.getHeight() == height
                    ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] palette = palette(pixels);

            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0}); // graphic control: no transparency
            writeShort(delay);
            out.write(new byte[]{0, 0});
            out.write(0x2C);                                // image descriptor
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0x87);                                // local colour table of 256 entries
            for (int c : palette) {
                out.write(c >> 16);
                out.write(c >> 8);
                out.write(c);
            }
            compress(indices(pixels, palette));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) return false;
        try {
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Median cut: the sampled colours start as one box; the box with the widest channel range is
     * sorted on that channel and split at its middle, until there are 256 boxes or every box holds
     * a single colour. Each entry is the mean colour of a box; unused entries stay black.
     */
    private int[] palette(int[] pixels) {
        int n = (pixels.length + quality - 1) / quality;
        long[] samples = new long[n];
        for (int i = 0; i < n; i++) samples[i] = pixels[i * quality] & 0xFFFFFF;
        List<int[]> boxes = new ArrayList<>();
        boxes.add(new int[]{0, n});
        while (boxes.size() < 256) {
            int best = -1, bestRange = 0, bestShift = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255, max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int v = (int) (samples[i] >> shift) & 0xFF;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = b;
                        bestShift = shift;
                    }
                }
            }
            if (best < 0) break;
            int[] box = boxes.get(best);
            // the sort key (the channel) goes above the 24 colour bits
            for (int i = box[0]; i < box[1]; i++) {
                samples[i] = (((samples[i] >> bestShift) & 0xFF) << 24) | (samples[i] & 0xFFFFFF);
            }
            Arrays.sort(samples, box[0], box[1]);
            int middle = (box[0] + box[1]) / 2;
            boxes.add(new int[]{middle, box[1]});
            box[1] = middle;
        }
        int[] palette = new int[256];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += (samples[i] >> 16) & 0xFF;
                g += (samples[i] >> 8) & 0xFF;
                bl += samples[i] & 0xFF;
            }
            int count = Math.max(1, box[1] - box[0]);
            palette[b] = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (bl / count);
        }
        return palette;
    }

    /** Index of the nearest palette colour (squared RGB distance) for each pixel. */
    private static byte[] indices(int[] pixels, int[] palette) {
        byte[] result = new byte[pixels.length];
        Map<Integer, Integer> nearest = new HashMap<>();
        for (int p = 0; p < pixels.length; p++) {
            int rgb = pixels[p] & 0xFFFFFF;
            Integer index = nearest.get(rgb);
            if (index == null) {
                int bestDistance = Integer.MAX_VALUE;
                index = 0;
                for (int i = 0; i < palette.length; i++) {
                    int dr = (rgb >> 16 & 0xFF) - (palette[i] >> 16 & 0xFF);
                    int dg = (rgb >> 8 & 0xFF) - (palette[i] >> 8 & 0xFF);
                    int db = (rgb & 0xFF) - (palette[i] & 0xFF);
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        index = i;
                    }
                }
                nearest.put(rgb, index);
            }
            result[p] = (byte) (int) index;
        }
        return result;
    }

    /**
     * GIF LZW of 8-bit indices: codes start at 9 bits, 256 clears, 257 ends. A code is written at
     * the current width; the width grows once the next free code no longer fits it (the decoder
     * adds its table entry one code later); a full 4096-entry table is cleared.
     */
    private void compress(byte[] data) throws IOException {
        final int clear = 256, end = 257;
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9, next = 258;
        out.write(8);
        bitBuffer = bitCount = blockLength = 0;
        writeCode(clear, codeSize);
        int prefix = data[0] & 0xFF;
        for (int i = 1; i < data.length; i++) {
            int c = data[i] & 0xFF;
            Integer code = table.get(prefix << 8 | c);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (next >= 1 << codeSize && codeSize < 12) codeSize++;
            if (next < 4096) {
                table.put(prefix << 8 | c, next++);
            } else {
                writeCode(clear, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = c;
        }
        writeCode(prefix, codeSize);
        if (next >= 1 << codeSize && codeSize < 12) codeSize++;
        writeCode(end, codeSize);
        if (bitCount > 0) writeByte(bitBuffer);
        if (blockLength > 0) flushBlock();
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockLength);
        out.write(block, 0, blockLength);
        blockLength = 0;
    }
}
