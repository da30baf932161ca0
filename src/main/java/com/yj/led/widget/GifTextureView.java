/*
 * Plays an animated GIF from the app's assets or shows a still bitmap on a SurfaceView, stretched
 * to the view or tiled in repeat mode. A Runnable posted on a Handler animates the GIF: each run
 * locks the surface, draws the current Movie frame, posts it, moves the Movie's time to the wall
 * clock and reschedules itself 30 ms later. surfaceCreated, setBitmap and clean render by calling
 * onDraw directly on the locked canvas. setPath and setBitmap both call clean first, and all
 * methods share path, movie, mBitmap, zx, zy and isRepeat.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yj.led.R;
import com.yj.led.utils.Constant;

import java.io.IOException;
import java.io.InputStream;

public class GifTextureView extends SurfaceView implements SurfaceHolder.Callback{
	/** 图片流 */
	private InputStream is = null;
	/** gif影片 */
	private Movie movie;
	/** 要读取的Gif图片路径 */
	private String path;
	/**
	 * Still image shown while no path is set; it begins as the icon_text_show_bg drawable and
	 * clean recycles it.
	 */
	private Bitmap mBitmap;
	/** 横向的放大倍数 */
	private float zx = 3f;
	/** 纵向的放大倍数 */
	private float zy = 3f;
	/** 是否重复显示 */
	private boolean isRepeat = false;
	/**
	 * handler and run together make up the animation loop; every stop is a removeCallbacks of run.
	 */
	private Handler handler;
	private Runnable run;
	/** 即将显示gif的宿主 */
	private SurfaceHolder holder; 

	public GifTextureView(Context context , AttributeSet attrs) {
		super(context, attrs);

		handler = new Handler();
		// One tick of the loop. An exception from the lock or the draw is printed, and the repost
		// is then skipped, which ends the animation.
		run = new Runnable() {
			@Override
			public void run() {
				Canvas canvas;
				try {
					canvas = holder.lockCanvas();// 锁定当前画布
					// 保存画布的状态
					canvas.save();
					if (isRepeat) { // 如果是重复播放动画
						canvas.scale(zx, zy);
						// 竖向的需要重复次数
						int tH = (getHeight() + movie.height() - 1) / movie.height();
						for (int i = 0; i < tH; i++) { // 竖向铺满画布
							// Columns are tiled only for a frame narrower than the view; each row
							// still gets a copy at x 0 afterwards.
							if (movie.width() < getWidth()) {
								// 当前行的横向需要重复数
								int tW = (getWidth() + movie.width() - 1) / movie.width();

								for (int j = 0; j < tW; j++) { // 横向铺满画布
									movie.draw(canvas, movie.width() * j, movie.height() * i);
								}
							}
							// 画不满的部分
							movie.draw(canvas, 0, movie.height() * i);
						}
					} else {
						canvas.scale(zx, zy);
						movie.draw(canvas, 0f, 0f);
					}
					canvas.restore();// 恢复画布
					holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
					// The time set here picks the frame for the next tick; with a clock of 5000 ms
					// and a 1200 ms GIF it is 5000 % 1200 = 200 ms.
					movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
					// 每隔30毫秒会重新绘制
					handler.removeCallbacks(run);
					// The preceding removeCallbacks leaves at most one queued tick, even when
					// setPath or onDraw also posted run.
					handler.postDelayed(run, 30);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		holder = getHolder();
		// Registering the callback ties the first paint and the loop's stop to the surface's
		// lifetime.
		holder.addCallback(this);
		mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_text_show_bg);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置GifView控件的宽高
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}



	/**
	 * Draws the initial content once the surface exists. The finally posts the canvas even if
	 * onDraw throws, and is skipped when no canvas was obtained.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			onDraw(canvas);
		} finally {
			if (canvas != null ) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int i1, int i2, int i3) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop so that no tick locks a destroyed surface.
		handler.removeCallbacks(run);
	}

	/** 设置Gif图片源(assets下的路径) */
	public void setPath(String path) {
		// clean recycles the previous bitmap, stops the loop and nulls path, so the new path is
		// stored only after it returns.
		clean();
		this.path = path;
		if (path != null) { // 如果路径不空
			try {
				is = getContext().getAssets().open(path);
				movie = Movie.decodeStream(is);// 获取流的所有帧
				is.close();
				// 设置完路径后再重绘GifView的宽高
				int tempMeasuredWidth = movie.width();// 获取当前帧的宽
				int tempMeasuredHeight = movie.height();// 获取当前帧的高
				// Repeat mode derives zx from the screen width in Constant when the frame is
				// narrower than the screen: a 200 px frame, 1080 px screen and 540 px view give zx
				// = 0.5. zy is view height over screen height.
				if (isRepeat) {
					if (tempMeasuredWidth< Constant.INSTANCE.getScreenWidth())
						zx = (float)this.getWidth()/ Constant.INSTANCE.getScreenWidth();
					else
						zx = (float)this.getWidth()/tempMeasuredWidth;
					zy = (float)this.getHeight()/ Constant.INSTANCE.getScreenHeight();
				} else {
					// Otherwise each axis is stretched to the view separately: a 64x32 frame in a
					// 640x320 view gives zx = zy = 10.
					zx = (float)this.getWidth()/movie.width(); // 获取横向的放大倍数
					zy = (float)this.getHeight()/movie.height();// 获取竖向的放大倍数
				}
				// The compound assignment truncates to int: 64 * 10.0 becomes 640.
				tempMeasuredWidth *= zx;	// 获取横向的最终的宽度
				tempMeasuredHeight *= zy;	// 获取竖向的最终的高度
				setMeasuredDimension(tempMeasuredWidth, tempMeasuredHeight);
				// Starts the animation loop.
				handler.post(run);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 设置是否重复显示 */
	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With a path set, the GIF is decoded from assets again on each call using the stored zx
		// and zy, and the loop is restarted; without one, the bitmap branch runs.
		if (path != null) {
			try {
				if (handler != null && movie != null){
					handler.removeCallbacks(run);
				}
				is = getContext().getAssets().open(path);
				movie = Movie.decodeStream(is);
				is.close();

				// 设置完路径后再重绘GifView的宽高
				int tempMeasuredWidth = movie.width();// 获取当前帧的宽
				int tempMeasuredHeight = movie.height();// 获取当前帧的高

				tempMeasuredWidth *= zx;	// 获取横向的最终的宽度
				tempMeasuredHeight *= zy;	// 获取竖向的最终的高度
				setMeasuredDimension(tempMeasuredWidth, tempMeasuredHeight);
				handler.post(run);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if(mBitmap != null){
				// Repeat mode tiles the unscaled bitmap with zoom factors computed as in setPath;
				// otherwise zoomImg supplies a copy stretched to the view.
				if (isRepeat) {
					if (mBitmap.getWidth() < Constant.INSTANCE.getScreenWidth())
						zx = (float)this.getWidth()/ Constant.INSTANCE.getScreenWidth();
					else
						zx = (float)this.getWidth()/mBitmap.getWidth();
					zy = (float)this.getHeight()/Constant.INSTANCE.getScreenHeight();
					canvas.scale(zx,zy);
					// 竖向的需要重复次数
					int tH = (getHeight() + mBitmap.getHeight() - 1) /mBitmap.getHeight();
					for (int i = 0; i < tH; i++) { // 竖向铺满画布
						if (mBitmap.getWidth() < getWidth()) {
							// 当前行的横向需要重复数
							int tW = (getWidth() + mBitmap.getWidth() - 1) / mBitmap.getWidth();

							for (int j = 0; j < tW; j++) { // 横向铺满画布
								canvas.drawBitmap(mBitmap,mBitmap.getWidth() * j, mBitmap.getHeight() * i,null);
							}
						}
						// 画不满的部分
						canvas.drawBitmap(mBitmap,0,mBitmap.getHeight() * i,null);
					}
				}else{
					canvas.drawBitmap(zoomImg(),0,0,null);
				}
			}else {
				// When clean has left mBitmap null, the default drawable is loaded again and drawn
				// stretched.
				mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_text_show_bg);
				canvas.drawBitmap(zoomImg(),0,0,null);
			}
		}
	}

	/**
	 * Replaces the GIF with the given bitmap. clean runs first, then the bitmap is stored and
	 * drawn with onDraw onto a surface cleared with a CLEAR-mode paint. The view recycles this
	 * bitmap on the next clean.
	 */
	public void setBitmap(Bitmap map) {
		clean();
		mBitmap = map;
		try {
			path = null;
			if (handler != null && movie != null){
				handler.removeCallbacks(run);
			}
			// A null canvas or any other exception is caught and printed; the stored bitmap is
			// then drawn by a later onDraw.
			Canvas canvas = holder.lockCanvas();
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a filtered copy of mBitmap scaled to exactly the view's size, so 100x50 in a 400x100
	 * view uses scales 4 and 2. Each call allocates a new bitmap, and mBitmap must not be null.
	 */
	public Bitmap zoomImg() {
		// 获取Bitmap资源的宽和高
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		// 获取宽高的缩放系数
		float scaleWidth = (float)this.getWidth() / width;
		float scaleHeight = (float)this.getHeight() / height;
		// 创建操作图片用的 matrix 对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(mBitmap, 0, 0, width, height,matrix, true);
	}

	/**
	 * Returns the view to its default picture by clearing path, recycling the bitmap, stopping the
	 * loop when a movie exists, and wiping and redrawing the surface. The redraw reaches onDraw's
	 * last branch, which loads the default drawable again.
	 */
	public void clean(){
		try {
			path = null;
			if(mBitmap != null){
				mBitmap.recycle();
				mBitmap = null;
			}
			if (handler != null && movie != null){
				handler.removeCallbacks(run);
			}
			Canvas canvas = holder.lockCanvas();
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
