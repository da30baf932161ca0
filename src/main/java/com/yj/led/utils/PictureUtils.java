/*
 * Loads, resizes, centres, tiles and saves bitmaps. The resize and layout methods draw the source
 * into a new bitmap of the requested size, though scaleImage and scaleImage2 can return their
 * input instead; repeatGif and gifRepeatImage tile a source over a bitmap sized by
 * Constant.INSTANCE.getScreenWidth() and getScreenHeight(); saveBitmap and saveToBitmap compress
 * bitmaps into files. The only shared state is saveCounter, which numbers saveBitmap's files. New
 * bitmaps are RGB_565 and start black, except in gifImage, which alone allocates ARGB_8888.
 */
package com.yj.led.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;

import com.light.body.CompressArgs;
import com.light.body.Light;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具类
 */
public class PictureUtils {
    /**
     * Incremented before each use, so the first file is numbered 1; as a static field it starts
     * again at 1 in each new process.
     */
    private static int saveCounter =0;
    /**
     * 加载图片
     */
    public static Bitmap readBitmapById(Context context, int resid) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resid);
        try {
            // The stream is closed in finally whether decoding returns or throws; decodeStream
            // returns null for data it cannot decode.
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调整图片尺寸
     */
    public static Bitmap scaleImage(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        // At equal size the very same instance comes back, so recycling the input also recycles
        // the result; any other size is stretched regardless of aspect ratio, e.g. 32×16 to 64×64
        // doubles the width and quadruples the height.
        if (bitmap.getWidth() != dstWidth
                || bitmap.getHeight() != dstHeight) {
            Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dst);
            RectF dst_f = new RectF(0, 0, dstWidth, dstHeight);
            canvas.drawBitmap(bitmap, null, dst_f, null);
            return dst;
        } else {
            return bitmap;
        }
    }

    public static Bitmap scaleImage2(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        CompressArgs compressArgs = new CompressArgs
                .Builder()
                .width(dstWidth)
                .height(dstHeight)
                .ignoreSize(false)
                .autoRecycle(true)
                .build();

        bitmap = Light.getInstance().compress(bitmap, compressArgs);
        // If the compressed bitmap still differs from the requested size it is drawn unscaled at
        // the top-left of a new black bitmap, so larger sides are cropped and smaller ones leave
        // black margins at the right or bottom.
        if (bitmap.getWidth() != dstWidth
                || bitmap.getHeight() != dstHeight) {
            Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(bitmap, 0, 0, null);
            return dst;
        } else {
            return bitmap;
        }
    }

    /**
     * 画动图
     */
    public static Bitmap gifImage(Bitmap bitmap, int dstWidth, int dstHeight) {
        // Unlike scaleImage, this always allocates, even at equal sizes, and the ARGB_8888 target
        // keeps the source's alpha.
        Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        RectF dst_f = new RectF(0, 0, dstWidth, dstHeight);
        canvas.drawBitmap(bitmap, null, dst_f, null);
        return dst;
    }

    /**
     * Centres the source on a black target, shrinking oversized sides or enlarging a fitting
     * source until one side meets the target.
     */
    public static Bitmap gifCenter(Bitmap bitmap, int dstWidth, int dstHeight) {

        Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dst);

        // Each oversized side is clamped to the target and the other kept, so proportions can
        // change; 200×50 into 128×64 gives a 128×50 rect at left 0, top 7.
        if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
            int bmpW = bitmap.getWidth();
            int bmpH = bitmap.getHeight();
            if (bitmap.getWidth() > dstWidth) {
                bmpW = dstWidth;
            }
            if (bitmap.getHeight() > dstHeight) {
                bmpH = dstHeight;
            }
            int paddingTop = (dstHeight - bmpH) / 2;
            int paddingLeft = (dstWidth - bmpW) / 2;
            RectF dst_f = new RectF(paddingLeft, paddingTop, paddingLeft + bmpW, paddingTop + bmpH);
            canvas.drawBitmap(bitmap, null, dst_f, null);
        } else {
            // A fitting source takes the target's shorter side in full and derives the other from
            // its own ratio; 16×16 into 128×64 derives width 64 and sits at left 32.
            int tempWidth = 0;
            int tempHeight = 0;
            if (dstWidth < dstHeight) {
                //如果屏幕的宽小于屏幕的高
                tempHeight = (int) (((float) dstWidth / (float) bitmap.getWidth()) * (float) bitmap.getHeight());
                if (tempHeight <= dstHeight) {
                    //如果绘制的高没有超出屏幕,取屏幕的宽
                    tempWidth = dstWidth;
                } else {
                    //如果绘制的高超出屏幕,取屏幕的高
                    tempHeight = dstHeight;
                    tempWidth = dstWidth;
                }
            } else {
                //如果屏幕的宽大于屏幕的高
                tempWidth = (int) (((float) dstHeight / (float) bitmap.getHeight()) * (float) bitmap.getWidth());
                // An overflowing derived side falls back to the full target size; 120×20 into
                // 128×64 derives width 384, so the image stretches to 128×64.
                if (tempWidth <= dstWidth) {
                    //如果绘制的宽没有超出屏幕,取屏幕的高
                    tempHeight = dstHeight;
                } else {
                    //如果绘制的宽超出屏幕,取屏幕的宽
                    tempWidth = dstWidth;
                    tempHeight = dstHeight;
                }
            }
            int paddingTop = (dstHeight - tempHeight) / 2;
            int paddingLeft = (dstWidth - tempWidth) / 2;
            RectF dst_f = new RectF(paddingLeft, paddingTop, paddingLeft + tempWidth, paddingTop + tempHeight);
            canvas.drawBitmap(bitmap, null, dst_f, null);
        }
        return dst;
    }

    /**
     * Lays out like gifCenter; the fitting branch yields the same rectangles, and only square
     * sources taller than the target differ.
     */
    public static Bitmap gifImage2(Bitmap bitmap, int dstWidth, int dstHeight) {

        Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dst);
        if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
            int bmpW = bitmap.getWidth();
            int bmpH = bitmap.getHeight();
            if (bitmap.getWidth() > dstWidth) {
                bmpW = dstWidth;
            }
            if (bitmap.getHeight() > dstHeight) {
                // A square source becomes a dstHeight-sided square, replacing any width clamp
                // above; 100×100 into 64×32 draws 32×32 at left 16, top 0.
                if (bitmap.getWidth() == bitmap.getHeight()) {
                    //正方形图片按屏幕的高绘制成正方形
                    bmpW = dstHeight;
                    bmpH = bmpW;
                } else {
                    bmpH = dstHeight;
                }
            }
            int paddingTop = (dstHeight - bmpH) / 2;
            int paddingLeft = (dstWidth - bmpW) / 2;
            RectF dst_f = new RectF(paddingLeft, paddingTop, paddingLeft + bmpW, paddingTop + bmpH);
            canvas.drawBitmap(bitmap, null, dst_f, null);
        } else {
            int tempWidth = 0;
            int tempHeight = 0;
            if (dstWidth < dstHeight) {
                //如果屏幕的宽小于屏幕的高
                tempHeight = (int) (((float) dstWidth / (float) bitmap.getWidth()) * (float) bitmap.getHeight());
                if (tempHeight <= dstHeight) {
                    //如果绘制的高没有超出屏幕,取屏幕的宽
                    tempWidth = dstWidth;
                } else {
                    //如果绘制的高超出屏幕,取屏幕的高
                    tempHeight = dstHeight;
                    tempWidth = dstWidth;
                }
            } else {
                //如果屏幕的宽大于屏幕的高
                tempWidth = (int) (((float) dstHeight / (float) bitmap.getHeight()) * (float) bitmap.getWidth());
                if (tempWidth > dstWidth) {
                    //如果绘制的宽超出屏幕,取屏幕的宽
                    tempWidth = dstWidth;
                }
                tempHeight = dstHeight;
            }
            int paddingTop = (dstHeight - tempHeight) / 2;
            int paddingLeft = (dstWidth - tempWidth) / 2;
            RectF dst_f = new RectF(paddingLeft, paddingTop, paddingLeft + tempWidth, paddingTop + tempHeight);
            canvas.drawBitmap(bitmap, null, dst_f, null);
        }
        return dst;

    }

    public static Bitmap repeatGif(Bitmap bitmap) {
        Bitmap dst = Bitmap.createBitmap(Constant.INSTANCE.getScreenWidth(), Constant.INSTANCE.getScreenHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dst);
        // Row count is an integer ceiling of screen height over bitmap height: a 16-high bitmap on
        // a 40-high screen gives (16+40-1)/16 = 3 rows, the last cropped.
        int number = (bitmap.getHeight() + Constant.INSTANCE.getScreenHeight() - 1) / bitmap.getHeight();
        for (int j = 0; j < number; j++) {
            // A source narrower than the screen repeats at natural size along the row, e.g. 30
            // wide on 64 gives copies at x 0, 30 and 60; otherwise it is scaled to exactly the
            // screen width.
            if (bitmap.getWidth() < Constant.INSTANCE.getScreenWidth()) {
                int num = (bitmap.getWidth() + Constant.INSTANCE.getScreenWidth() - 1) / bitmap.getWidth();
                for (int i = 0; i < num; i++) {
                    int startWidth = bitmap.getWidth() * i;
                    int startHeight = bitmap.getHeight() * j;
                    canvas.drawBitmap(bitmap, startWidth, startHeight, null);
                }
                canvas.drawBitmap(bitmap, 0, bitmap.getHeight() * j, null);
            } else {
                RectF dst_f = new RectF(0, bitmap.getHeight() * j,
                        Constant.INSTANCE.getScreenWidth(), bitmap.getHeight() * j + bitmap.getHeight());
                canvas.drawBitmap(bitmap, null, dst_f, null);
            }
        }
        return dst;
    }

    /**
     * 保存bitmap
     */
    public  static  void saveBitmap(Bitmap mBitmap) {

        FileOutputStream fos = null;
        try {
            saveCounter++;
            // The LED folder under external storage must already exist, because FileOutputStream
            // creates no directories; failures are only printed and no file is written.
            fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory().toString()+"/LED/", "date3"+ saveCounter +".png"));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存bitmap
     */
    public  static  File saveToBitmap(Context context ,Bitmap mBitmap,String path) {
        File file=null;
        FileOutputStream fos = null;
        try {
            // The picture folder under Constant.INSTANCE.getCacheDir(context) must already exist;
            // the File comes back even when opening or writing failed, so the return value alone
            // does not show success.
            file=new File(Constant.INSTANCE.getCacheDir(context)+"/picture/",path);
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect here.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }



    public static Bitmap gifRepeatImage(Bitmap bitmap) {
        Bitmap dst = Bitmap.createBitmap(Constant.INSTANCE.getScreenWidth(), Constant.INSTANCE.getScreenHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dst);
        // Row count rounds down, so space under the last full row stays black and a bitmap taller
        // than the screen draws nothing; height 24 on a 64-high screen fills 48 pixel rows.
        int number =  Constant.INSTANCE.getScreenHeight()/bitmap.getHeight();
        LogUtils.e("----次数："+number);
        for (int j=0;j<number;j++) {
            LogUtils.e("---height:"+(bitmap.getHeight() * j+bitmap.getHeight()));
            // Each row stretches the source to the full screen width whatever its own width.
            RectF dst_f = new RectF(0, bitmap.getHeight() * j,
                    Constant.INSTANCE.getScreenWidth(), bitmap.getHeight() * j +bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, dst_f, null);
        }
        return dst;
    }
}
