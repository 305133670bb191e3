/*
 * Lets the user draw freehand strokes over a photo that is scaled to fit the view. Strokes go into
 * a transparent overlay bitmap the same size as the image, so erasing removes only overlay pixels
 * and leaves the photo intact. Each move event stores one line segment, and the next onDraw stamps
 * it onto the overlay before drawing image and overlay centred. The area around the image is
 * covered with a flat fill. getCropBitmap merges the overlay into the photo and returns it.
 */
package com.galrilor.camera.jiaoshe.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galrilor.camera.jiaoshe.util.SizeUtils;

public class DrawPaintView extends View {

    private int dp10 = 0;
    // 记录起始位置坐标值
    private int startX, startY;
    private Paint rectPaint;
    // 自定义view的宽高
    private int width, height;
    // 原始图片
    private Bitmap sourceBitmap;
    // 编辑图片
    private Bitmap bitmap;
    // 绘制路径的图层
    private Bitmap pathBitmap;

    private int imageTop, imageBottom, imageLeft, imageRight;
    private int margin;

    /**
     * Holds only the latest segment. Earlier segments already live in pathBitmap.
     */
    private Path mPath;

    /**
     * Stays null until setImgUris, which keeps onDraw from drawing before an image is loaded.
     */
    private Canvas pathCanvas;
    private Paint pathPaint;
    private String colorStr = "#ffffff";

    public DrawPaintView(Context context) {
        this(context, null);
    }

    public DrawPaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // 四周遮挡区域
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#f5f5f5"));
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        // 画笔
        pathPaint = new Paint();
        pathPaint.setColor(Color.parseColor(colorStr));
        pathPaint.setStrokeWidth(SizeUtils.dp2px(1));
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        //线帽样式
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        //连接处样式
        pathPaint.setStrokeJoin(Paint.Join.MITER);
        margin = SizeUtils.dp2px(10);
        dp10 = SizeUtils.dp2px(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取控件的宽度和高度
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    // 绘制图形
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && pathCanvas != null) {
            if (mPath == null){
                mPath = new Path();
            }
            // Drawing the segment here makes it part of the overlay, so it stays after mPath is
            // replaced.
            pathCanvas.drawPath(mPath, pathPaint);
            canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2, rectPaint);
            // The overlay uses the same offset as the image, which matches the bitmap coordinates
            // used for the path.
            canvas.drawBitmap(pathBitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2, rectPaint);
            // 遮挡图片四周区域
            Rect rect1 = new Rect(0, 0, width, height / 2 - bitmap.getHeight() / 2);
            // The four rectangles cover the bands above, left of, right of and below the image.
            Rect rect2 = new Rect(0, 0, width / 2 - bitmap.getWidth() / 2, height);
            Rect rect3 = new Rect(width / 2 + bitmap.getWidth() / 2, 0, width, height);
            Rect rect4 = new Rect(0, height / 2 + bitmap.getHeight() / 2, width, height);
            canvas.drawRect(rect1, rectPaint);
            canvas.drawRect(rect2, rectPaint);
            canvas.drawRect(rect3, rectPaint);
            canvas.drawRect(rect4, rectPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press only records the start point, so a tap without movement draws nothing.
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mPath = new Path();
                // Shifts view coordinates into overlay coordinates by subtracting the centring
                // offset. For example, in a 1080 px view with a 1020 px image, x 540 becomes 540 -
                // 30 = 510. This needs setImgUris to have run first.
                mPath.moveTo(startX - (width / 2 - bitmap.getWidth() / 2), startY - (height / 2 - bitmap.getHeight() / 2));
                mPath.lineTo(x - (width / 2 - bitmap.getWidth() / 2), y - (height / 2 - bitmap.getHeight() / 2));
                startX = x;
                startY = y;
                invalidate();
                break;
        }
        return true;
    }

    public void setImgUris(String imgUris) {
        Log.e("123:。。。", "width:" + width + "===height:" + height);
        sourceBitmap = BitmapFactory.decodeFile(imgUris);
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        double scale = Math.min((width - margin * 2) * 1.0 / sourceWidth * 1.0, (height - margin * 2) * 1.0 / sourceHeight * 1.0);
        // The mutable ARGB_8888 copy is needed because getCropBitmap draws into this bitmap
        // through a Canvas.
        bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceWidth * scale), (int) (sourceHeight * scale), true).copy(Bitmap.Config.ARGB_8888, true);
        imageTop = height / 2 - bitmap.getHeight() / 2;
        imageBottom = height / 2 + bitmap.getHeight() / 2;
        imageLeft = width / 2 - bitmap.getWidth() / 2;
        imageRight = width / 2 + bitmap.getWidth() / 2;
        pathCanvas = new Canvas();
        // A new ARGB_8888 bitmap starts fully transparent, so only strokes show over the photo.
        pathBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        pathCanvas.setBitmap(pathBitmap);
        invalidate();
    }

    //获取绘制后的图片
    public Bitmap getCropBitmap() {
        // Writes the overlay into the working bitmap and returns that same object, so a later
        // recycle() also recycles what was returned.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(pathBitmap, 0, 0, rectPaint);
        return bitmap;
    }

    //回收bitmap
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if (pathBitmap != null) {
            pathBitmap.recycle();
            pathBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    public void setTextColor(String colorStr) {
        this.colorStr = colorStr;
        pathPaint.setColor(Color.parseColor(colorStr));
    }

    public void setStrokeWidth(int width) {
        // The value is taken as dp and converted to pixels.
        pathPaint.setStrokeWidth(SizeUtils.dp2px(1.0f*width));
    }

    //橡皮擦
    public void setEraser() {
        // DST_OUT clears overlay pixels where the stroke passes. The photo beneath is a separate
        // bitmap and is not touched.
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    //绘图
    public void setUnEraser() {
        // Restores the last chosen colour and normal painting.
        pathPaint.setColor(Color.parseColor(colorStr));
        pathPaint.setXfermode(null);
    }
}
