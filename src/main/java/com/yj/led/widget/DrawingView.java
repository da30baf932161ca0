/*
 * A drawing surface that lets the user paint freehand strokes onto an offscreen bitmap, which
 * onDraw scales to fit the view's height. In draw mode each touch gesture builds a smoothed Path
 * drawn onto mCanvas. Each stroke is stored twice: as a DrawPath in savePath, so undo and
 * loadImage can replay it, and as a PointBean in pointList, so it can be exported and later
 * replayed from JSON by setPointList. initializePen must run before touch input or any pen setter,
 * because it creates mPaint and eraserPaint.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.led.R;
import com.yj.led.bean.PointBean;
import com.yj.led.utils.Constant;
import com.yj.led.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DrawingView extends View {
    private static final String TAG = "DrawingView";
    /**
     * Minimum move, in bitmap pixels along either axis, before a point extends the path;
     * setPointList applies the same test so replayed strokes match the originals.
     */
    private static final float TOUCH_TOLERANCE = 4f ;
    private float mPaintBarPenSize;
    /** 画板颜色 */
    private int mPaintBarPenColor;
    private Matrix matrix;
    /**
     * Scale factor last used by onDraw; 0 means the bitmap is drawn unscaled, and touch
     * coordinates are then used as they are.
     */
    private float mProportion = 0;
    //创造PointBean实体的集合
    private List<PointBean> pointList =new ArrayList<>();
    PointBean point;

    /**
     * Move points collected during the current gesture, including ones below the tolerance; it is
     * cleared on ACTION_UP.
     */
    List<PointBean.Points> list =new ArrayList<>();
    private Context context;
    private boolean isEraser;
    /** 当前绘画颜色 */
    private int paintColor = 0;

    public DrawingView(@NonNull Context context) {
        this(context,null);
    }

    public DrawingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DrawingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Only the bitmap paint, the path history and the matrix are created here; the stroke paints
     * wait for initializePen.
     */
    private void init(){
        Log.d(TAG, "init: ");
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        mDrawMode = false;
        savePath = new LinkedList<>();
        matrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a bitmap loaded, the view keeps the bitmap's aspect ratio. For example, a 1000x2000
        // bitmap with a height limit of 1000 gets width 1000*1000/2000 = 500.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if(mBitmap != null){
            if(mBitmap.getHeight() > heightSize && mBitmap.getHeight() > mBitmap.getWidth()){
                widthSize = heightSize*mBitmap.getWidth()/mBitmap.getHeight();
            }else if(mBitmap.getWidth() > widthSize && mBitmap.getWidth() > mBitmap.getHeight()){
                heightSize = widthSize*mBitmap.getHeight()/mBitmap.getWidth();
            }else {
                heightSize = mBitmap.getHeight();
                widthSize = mBitmap.getWidth();
            }
        }
        Log.d(TAG, "onMeasure: heightSize: "+heightSize+" widthSize: "+widthSize);
        setMeasuredDimension(widthSize,heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //创建一个与该View相同大小的缓存区
        if(mBitmap==null){
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.TRANSPARENT);// 画布背景透明
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the bitmap is taller than the canvas, it is shrunk to fit the height and centred
        // horizontally. For example, a canvas of height 1000 and a bitmap of height 2000 give v =
        // 0.5, and the offset is (canvasWidth − 0.5*bitmapWidth)/2.
        float v = (float) canvas.getHeight() / mBitmap.getHeight();
        if (v < 1){
            mProportion = v;
            matrix.reset();
            matrix.postScale(v,v);
            matrix.postTranslate((canvas.getWidth() - v * mBitmap.getWidth()) / 2,0);
            canvas.drawBitmap(mBitmap,matrix,mBitmapPaint);
        }else {
            mProportion = 0;
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
    }
    //记录X，Y坐标
    private float mX, mY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before initializePen lets touches pass through to other views.
        if(!mDrawMode){
            return false;
        }

        float x,y ;
        // Maps view coordinates back to bitmap pixels. At scale 0.5, a touch at x=100 lands on
        // bitmap x=200. The horizontal centring offset from onDraw is not subtracted here.
        if (mProportion != 0){
            x =  event.getX() / mProportion;
            y =  event.getY() / mProportion;
        }else {
             x = event.getX();
             y = event.getY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //如果mLastDrawPath不为空则这里绘制的是一种新颜色的画笔，这里要用新颜色去设置mPaint
                if(mLastDrawPath!=null){
                    mPaint.setColor(mPaintBarPenColor);
                    mPaint.setStrokeWidth(mPaintBarPenSize);
                }

                mPath = new Path();
                point = new PointBean();

                //设置起点  
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                //这里把path放到保存所有点的canvas中。
                mCanvas.drawPath(mPath,isEraser ? eraserPaint : mPaint);
                point.setX(x);
                point.setY(y);


                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);

                // Smooths the line by using the previous accepted point as the control point and
                // the midpoint as the end.
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    //这里记录两次能触发 ACTION_MOVE 的点之间的距离。设值越大越卡，绘制的路线就越不平滑。  
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }

                //记录这两次ACTION_MOVE事件间的点

                list.add(new PointBean.Points(x,y));
                mCanvas.drawPath(mPath,isEraser ? eraserPaint : mPaint);
                break;
            case MotionEvent.ACTION_UP:
                // Closes the stroke at the last accepted point, not at the raw lift position.
                mPath.lineTo(mX, mY);
                //这里把一段路径抬笔后就存储起来。
                point.setPoints(list);
                point.setEndX(mX);
                point.setEndY(mY);
                point.setEraser(isEraser);
                point.setPaintColor(paintColor);
                point.setPaintWidth(mPaint.getStrokeWidth());
                pointList.add(point);
                list.clear();

                // commit the path to our offscreen
                mCanvas.drawPath(mPath, isEraser ? eraserPaint : mPaint);
                // Stores the colour and width actually used, so undo and loadImage can redraw this
                // stroke after the pen changes.
                mLastDrawPath = new DrawPath(isEraser,mPath,mPaint.getColor(),mPaint.getStrokeWidth());
                savePath.add(mLastDrawPath);
                mPath=null;

                break;
        }
        invalidate();
        return true;
    }

    /** 绘制画笔 */
    private Path mPath;
    /** 画笔 */
    private Paint mPaint;
    /** 橡皮擦 */
    private Paint eraserPaint;
    /**画布*/
    private Canvas mCanvas;
    /** 画布位图 */
    private Bitmap mBitmap;
    /** 位图画笔 */
    private Paint mBitmapPaint;

    /**
     * The unmodified image from loadImage; undo and removeAllPaint restore from it before
     * redrawing the remaining strokes.
     */
    private Bitmap mOriginBitmap;

    private boolean mDrawMode;

    /**
     * Stroke history in drawing order; undo removes from the end.
     */
    private LinkedList<DrawPath> savePath;

    private DrawPath mLastDrawPath;

    /**
     * Turns on draw mode and creates both paints with round joins and caps. Calling it again
     * resets the pen colour and width to Paint defaults.
     */
    public void initializePen(){
        mDrawMode = true;
        mPaint = null;
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));//设置相交处颜色混合模式
        // The eraser clears pixels to transparency at a fixed width of 25, whatever the pen size
        // is.
        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(25);
        eraserPaint.setColor(0);
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        eraserPaint.setXfermode(mode);

        setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
    }

    /**
     * Also records the size as the pen bar value so it can be restored after replays.
     */
    public void setPenSize(float size){
        mPaintBarPenSize = size;
        mPaint.setStrokeWidth(size);
    }

    public float getPenSize(){
        return mPaint.getStrokeWidth();
    }

    public void setPenColor(int color){
        mPaintBarPenColor = color;
        mPaint.setColor(color);
    }
    public int getPenColor(){
        return mPaint.getColor();
    }
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * Draws onto a mutable ARGB_8888 copy, so the original bitmap stays unchanged for undo and
     * removeAllPaint.
     */
    public void loadImage(Bitmap b,boolean isReDraw) {
        Log.d(TAG, "loadImage: "+(b==null));
        mOriginBitmap = b;
        mBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
        LogUtils.e("wtf: "+isEraser);
        // When redrawing, the saved strokes are painted over the new image, which keeps the
        // drawing when only the picture behind it changes.
        if (isReDraw){
            for (DrawPath path:
                    savePath){
                mPaint.setColor(path.getPaintColor());
                mPaint.setStrokeWidth(path.getPaintWidth());
                mCanvas.drawPath(path.path,path.isEraser() ? eraserPaint : mPaint);
            }
        }
        invalidate();
    }

    /**
     * 绘制痕迹记录类
     */
    private class DrawPath {
        /** 当前路径 */
        Path path;
        /** 当前路径画笔颜色 */
        int paintColor;
        /** 当前路径画笔尺寸 */
        float paintWidth;

        boolean isEraser;
        /**
         * A snapshot of one finished stroke: the path shape plus the paint state and eraser flag
         * it was drawn with.
         */
        DrawPath(boolean isEraser,Path path, int paintColor, float paintWidth) {
            this.path = path;
            this.paintColor = paintColor;
            this.paintWidth = paintWidth;
            this.isEraser = isEraser;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public int getPaintColor() {
            return paintColor;
        }

        public void setPaintColor(int paintColor) {
            this.paintColor = paintColor;
        }

        public float getPaintWidth() {
            return paintWidth;
        }

        public void setPaintWidth(float paintWidth) {
            this.paintWidth = paintWidth;
        }

        public boolean isEraser() {
            return isEraser;
        }

        public void setEraser(boolean eraser) {
            isEraser = eraser;
        }
    }

    /**
     * Maps a type code to a colour resource; code 10 switches to the eraser and leaves the pen
     * colour unchanged. Any code not listed clears the eraser flag but keeps the current colour.
     */
    public void setPaintType(int paintType) {
        isEraser = false;
        paintColor = paintType;
        switch (paintType){
            case 1 :
                setPenColor(ContextCompat.getColor(context, R.color.colorWhite));
                break;
            case 8 :
                setPenColor(ContextCompat.getColor(context, R.color.colorBlack));
                break;
            case 9 :
                setPenColor(ContextCompat.getColor(context, R.color.colorA9));
                break;
            case 2 :
                setPenColor(ContextCompat.getColor(context, R.color.borderRed));
                break;
            case 3 :
                setPenColor(ContextCompat.getColor(context, R.color.borderGreen));
                break;
            case 0 :
                setPenColor(ContextCompat.getColor(context, R.color.colorOranges));
                break;
            case 4 :
                setPenColor(ContextCompat.getColor(context, R.color.borderBlue));
                break;
            case 5 :
                setPenColor(ContextCompat.getColor(context, R.color.borderPurple));
                break;
            case 6 :
                setPenColor(ContextCompat.getColor(context, R.color.borderCyan));
                break;
            case 7 :
                setPenColor(ContextCompat.getColor(context, R.color.borderYellow));
                break;
            case 10 :
                isEraser = true;
                break;

        }
    }

    public void setBackGround(int id){
        setBackgroundColor(ContextCompat.getColor(context, id));
    }

    /**
     * Rebuilds the picture rather than erasing one stroke: it clears the canvas, reloads the
     * original image if there is one, drops the last stroke from both histories, and redraws the
     * rest in order.
     */
    public void undo() {
        Log.d(TAG, "undo: recall last path");
        if(savePath!=null && savePath.size()>0){
            // This clear is what empties the canvas when no original image was loaded; otherwise
            // loadImage replaces the bitmap anyway.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mOriginBitmap != null) loadImage(mOriginBitmap,false);
            savePath.removeLast();
            if (pointList.size() > 0)
                pointList.remove(pointList.size() - 1);
            for (DrawPath path:
                    savePath) {
                mPaint.setColor(path.getPaintColor());
                mPaint.setStrokeWidth(path.getPaintWidth());
                mCanvas.drawPath(path.path,path.isEraser() ? eraserPaint : mPaint);
            }
            invalidate();
        }
    }

    /**
     * Does nothing when there are no strokes, so an empty canvas keeps any content drawn by other
     * means.
     */
    public void removeAllPaint() {
        if(savePath!=null && savePath.size()>0){
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            savePath.clear();
            pointList.clear();
            if (mOriginBitmap != null) loadImage(mOriginBitmap,false);
            invalidate();
        }

    }
    public void cancelEraser(){
        isEraser = false;
    }

    /**
     * Writes the current bitmap as a PNG under the cache folder and returns its absolute path, or
     * an empty string if writing fails.
     */
    public String saveBitmap(){
        FileOutputStream fileOutputStream = null;
        String picturePath = "";
        try {
            // Names have one-second resolution, so two saves within the same second write to the
            // same file.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String filename = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            File fileFolder = new File(Constant.INSTANCE.getCacheDir(context)+"/picture");
            File file = new File(Constant.INSTANCE.getCacheDir(context)+"/picture/", filename + ".png");
            if (!fileFolder.exists()){
                fileFolder.mkdir();
            }
            fileOutputStream = new FileOutputStream(file);
            Bitmap bitmap = getImageBitmap();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // The path is returned only if the file is really there after compressing.
            if (file.exists()){
                picturePath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return picturePath;
    }

    public void cleanBackGround() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public List<PointBean> getPointList() {
        return pointList;
    }

    /**
     * Replaces the stroke list with the JSON content and redraws each stroke onto the current
     * canvas, adding it to savePath as well. mCanvas and the paints must already exist.
     */
    public void setPointList(String json){
        Gson gson = new Gson();
        List<PointBean> finalPointList = gson.fromJson(json, new TypeToken<List<PointBean>>() {}.getType());
        pointList.clear();
        pointList.addAll(finalPointList);
        // setPaintType and setPenSize below overwrite the pen bar state and type code, so these
        // are saved and restored after the loop.
        int savedPenColor = mPaintBarPenColor;
        float savedPenSize = mPaintBarPenSize;
        int savedPaintType = paintColor;
        for (PointBean point:pointList){
            mPath =new Path();
            mPath.reset();
            mPath.moveTo(point.getX(), point.getY());

            mX = point.getX();
            mY = point.getY();

            List<PointBean.Points> points = point.getPoints();
            // The same tolerance and midpoint smoothing as ACTION_MOVE, so the rebuilt path
            // matches the one drawn by touch.
            for (int i =0;i<points.size();i++){

                float dx = Math.abs(points.get(i).getTx() - mX);
                float dy = Math.abs(points.get(i).getTy() - mY);

                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    //这里记录两次能触发 ACTION_MOVE 的点之间的距离。设值越大越卡，绘制的路线就越不平滑。
                    mPath.quadTo(mX, mY, (points.get(i).getTx() + mX) / 2, (points.get(i).getTy() + mY) / 2);
                    mX = points.get(i).getTx();
                    mY = points.get(i).getTy();
                }

            }

            mPath.lineTo(mX, mY);
            // Sets colour and eraser mode from the stored type code, so the colour comes from the
            // resource, not from a stored ARGB value.
            setPaintType(point.getPaintColor());
            setPenSize(point.getPaintWidth());
            mCanvas.drawPath(mPath, point.isEraser() ? eraserPaint : mPaint);

            mLastDrawPath = new DrawPath(isEraser,mPath,mPaint.getColor(),mPaint.getStrokeWidth());
            savePath.add(mLastDrawPath);
            mPath=null;
        }
        // Puts the user's pen back and leaves eraser mode off, whatever the last replayed stroke
        // used.
        mPaintBarPenColor = savedPenColor;
        mPaintBarPenSize = savedPenSize;
        paintColor = savedPaintType;
        mPaint.setColor(savedPenColor);
        mPaint.setStrokeWidth(savedPenSize);
        isEraser = false;
        invalidate();
    }
}
