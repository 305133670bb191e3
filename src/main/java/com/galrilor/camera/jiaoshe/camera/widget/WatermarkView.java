/*
 * Shows a photo scaled to fit the measured view, centered, and paints the area around it with the
 * background color. setImgUris must run after measurement because it fits the photo to width and
 * height. getCropBitmap then returns the same scaled bitmap object that onDraw draws and that
 * recycle releases.
 */
package com.galrilor.camera.jiaoshe.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 水印
 */
public class WatermarkView extends View {

    private Bitmap bitmap, sourceBitmap;


    /**
     * 背景画笔
     */
    private Paint rectPaint;
    /**
     * 间距
     */
    private int margin = 0;

    /**
     * Measured size from onMeasure; zero until the view is measured.
     */
    private int width;
    private int height;
    private String colorStr = "#101628";

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#f5f5f5"));
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            /**
             * 图片对齐
             */
            canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2, rectPaint);
            // Four overlapping bands that together cover everything outside the photo rectangle.
            Rect rect1 = new Rect(0, 0, width, height / 2 - bitmap.getHeight() / 2);
            Rect rect2 = new Rect(0, 0, width / 2 - bitmap.getWidth() / 2, height);
            Rect rect3 = new Rect(width / 2 - bitmap.getWidth() / 2 + bitmap.getWidth(), 0, width, height);
            Rect rect4 = new Rect(0, height / 2 - bitmap.getHeight() / 2 + bitmap.getHeight(), width, height);
            canvas.drawRect(rect1, rectPaint);
            canvas.drawRect(rect2, rectPaint);
            canvas.drawRect(rect3, rectPaint);
            canvas.drawRect(rect4, rectPaint);
        }
    }

    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + width + "===height:" + height);
        sourceBitmap = BitmapFactory.decodeFile(path);
        if (sourceBitmap == null) {
            // A file that cannot be decoded leaves the previous photo in place.
            return;
        }
        int viewWidth, viewHeight, bitmapWidth, bitmapHeight;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        // margin is 0, so the photo fits the whole view: a 1080x1500 view and a 4000x3000 photo
        // give scale min(0.27, 0.5) = 0.27 and a 1080x810 bitmap.
        viewWidth = width - (2 * margin);
        viewHeight = height - (2 * margin);
        //背景容纳的区域坐标集合
        double scale = Math.min(viewWidth * 1.0 / bitmapWidth, viewHeight * 1.0 / bitmapHeight);//缩放的比例
        //设置进行缩放的图片，只能保持它们图片的高和宽在比例不变的基础上进行缩放。
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (bitmapWidth * scale), (int) (bitmapHeight * scale), true);

        bitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);

        invalidate();
    }



    /**
     * 返回缩放后的图片
     */
    public Bitmap getCropBitmap() {
        // Not a copy: recycle later recycles this same object, and calls after it return null.
        return bitmap;
    }

    /**
     * 释放bitmap
     */
    public void recycle() {
        // Releases both bitmaps and clears the fields, so onDraw draws nothing afterwards.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }
}
