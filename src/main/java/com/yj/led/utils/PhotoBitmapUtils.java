/*
 * Decodes an image file at reduced resolution: a bounds-only decode fills outWidth and outHeight,
 * calculateInSampleSize turns them into a sample factor for a 16×16 target, and a second full
 * decode applies it.
 */
package com.yj.led.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoBitmapUtils {
    /**
     * 根据path返回压缩后的bitmap
     */
    public static Bitmap getSmallBitmap(String filePath) {
        Bitmap bm;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // 计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, 16, 16);

        // 完整解析图片返回bitmap
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(filePath, options);
        return bm;
    }
    /**
     * 根据宽、高计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 计算出实际宽高和目标宽高的比率
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

}
