/*
 * Shows a photo scaled to fit inside the view and lets the user drag the four edges of a crop box
 * over it, then cuts either one rectangle or a three-by-three set of tiles out of the scaled
 * image. setImgUris reads the measured width and height to scale the picture and to place both the
 * image bounds and the first box, so it must run after the view is measured. A press picks one
 * edge, and the drag that follows moves only that edge. onDraw repaints the image, box, handles
 * and optional grid from the same shared box fields.
 */
package com.galrilor.camera.jiaoshe.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galrilor.camera.jiaoshe.util.SizeUtils;

import java.util.ArrayList;

public class CropView extends View {

    /**
     * Sets the handle radius (margin / 2), the size of the touch zones (two or four margins), the
     * smallest gap kept between opposite edges, and the inset from the view border when the image
     * is scaled.
     */
    private int margin;
    private Paint paint;
    // 记录起始位置坐标值
    private int startX, startY;
    // 方框四个位置
    private int top, bottom, left, right;
    // 1-上边；2-下边；3-左边；4-右边
    private int location = 0;
    private Paint rectPaint;
    // 裁剪图自定义view的宽高
    private int width, height;
    // 原始图片
    private Bitmap sourceBitmap;
    // 编辑图片
    private Bitmap bitmap;
    // 裁剪后的图片
    private Bitmap cropBitmap;

    /**
     * Bounds of the scaled image in view coordinates. Box edges are clamped to them, and
     * subtracting imageLeft and imageTop turns box coordinates into bitmap pixels.
     */
    private int imageTop, imageBottom, imageLeft, imageRight;
    /**
     * Only the value 9 adds the grid lines in onDraw. It does not change what either getter
     * returns.
     */
    private int cropType = 1;
    private ArrayList<Bitmap> bitmaps;
    private Paint linePaint;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // 四周框
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(SizeUtils.dp2px(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // 线条
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#FFFFFF"));
        linePaint.setStrokeWidth(SizeUtils.dp2px(1));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        // 图片及四边中点圆点
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#ffffff"));
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        margin = SizeUtils.dp2px(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes stored here are the ones setImgUris uses for scaling and centring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取控件的宽度和高度
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    // 绘制图形
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The offset is the same centring formula used for imageLeft and imageTop, so the box
            // coordinates line up with the drawn pixels.
            canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2, rectPaint);
            // 画四周边
            canvas.drawRect(left, top, right, bottom, paint);
            // 画四边中点
            canvas.drawCircle(left / 2 + right / 2, top, margin / 2, rectPaint);
            // Handles sit at the middle of each edge. The midpoint is left/2 + right/2, for
            // example left 31 and right 1050 give 15 + 525 = 540.
            canvas.drawCircle(right, top / 2 + bottom / 2, margin / 2, rectPaint);
            canvas.drawCircle(left / 2 + right / 2, bottom, margin / 2, rectPaint);
            canvas.drawCircle(left, top / 2 + bottom / 2, margin / 2, rectPaint);
            // 画九宫格线
            if (cropType == 9) {
                // 画竖线
                canvas.drawLine(left + (right - left) / 3, top, left + (right - left) / 3, bottom, linePaint);
                // Lines sit at one and two thirds of the box. For left 30 and right 1050 that is
                // 30 + 340 = 370 and 30 + 680 = 710.
                canvas.drawLine(left + (right - left) * 2 / 3, top, left + (right - left) * 2 / 3, bottom, linePaint);
                // 画横线
                canvas.drawLine(left, top + (bottom - top) * 1 / 3, right, top + (bottom - top) * 1 / 3, linePaint);
                canvas.drawLine(left, top + (bottom - top) * 2 / 3, right, top + (bottom - top) * 2 / 3, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int moveX, moveY;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                //判断触摸选中哪一条边
                location = 0;
                // The zones are checked in order and the first match wins. Top and bottom zones
                // are 4*margin wide around the horizontal midpoint, while left and right zones are
                // 8*margin wide. When the box is short enough for zones to overlap, top beats
                // bottom. A press outside every zone leaves location 0, so the drag is ignored.
                if (startX > (left / 2 + right / 2) - margin * 2 && startX < (left / 2 + right / 2) + margin * 2 && startY > top - margin * 2 && startY < top + margin * 2){
                    location = 1;
                } else if (startX > (left / 2 + right / 2) - margin * 2 && startX < (left / 2 + right / 2) + margin * 2 && startY > bottom - margin * 2 && startY < bottom + margin * 2){
                    location = 2;
                } else if (startX > left - margin * 4 && startX < left + margin * 4 && startY > (top / 2 + bottom / 2) - margin * 2 && startY < (top / 2 + bottom / 2) + margin * 2){
                    location = 3;
                } else if (startX > right - margin * 4 && startX < right + margin * 4 && startY > (top / 2 + bottom / 2) - margin * 2 && startY < (top / 2 + bottom / 2) + margin * 2){
                    location = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑动过程中改变方框边距
                switch (location) {
                    case 1:
                        moveY = (int) event.getY();
                        // A move that would put the top above the image or within margin of the
                        // bottom is dropped rather than clamped, so the edge stays at its last
                        // accepted position.
                        if (moveY >= imageTop && moveY < bottom - margin) {
                            top = moveY;
                            invalidate();
                        }
                        break;
                    case 2:
                        moveY = (int) event.getY();
                        // The bottom edge may reach imageBottom but must stay more than margin
                        // below top.
                        if (moveY > top + margin && moveY <= imageBottom) {
                            bottom = moveY;
                            invalidate();
                        }
                        break;
                    case 3:
                        moveX = (int) event.getX();
                        if (moveX >= imageLeft && moveX < right - margin) {
                            left = moveX;
                            invalidate();
                        }
                        break;
                    case 4:
                        moveX = (int) event.getX();
                        // The right edge follows the same rule as the bottom: it may reach
                        // imageRight but must stay more than margin past left.
                        if (moveX > left + margin && moveX <= imageRight) {
                            right = moveX;
                            invalidate();
                        }
                        break;
                }
                Log.e("123:", "location:" + location + "===top:" + top + "===bottom:" + bottom + "===left:" + left + "===right:" + right);
                break;
        }
        // Returning true for every event keeps the MOVE events arriving after a DOWN.
        return true;
    }


    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + width + "===height:" + height);
        // The path must decode to a bitmap, since its size is read straight away.
        sourceBitmap = BitmapFactory.decodeFile(path);
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        // The image keeps its aspect ratio and fits the view less a margin on each side. For
        // example, a 1080x1920 view with a 30 px margin and a 3000x4000 photo gives min(1020/3000,
        // 1860/4000) = 0.34, so the image is 1020x1360.
        double scale = Math.min((width - margin * 2) * 1.0 / sourceWidth * 1.0, (height - margin * 2) * 1.0 / sourceHeight * 1.0);
        bitmap = Bitmap.createScaledBitmap(
                sourceBitmap, (int) (sourceWidth * scale),
                (int) (sourceHeight * scale), true);
        // The box starts on the whole image. With the numbers above: top 960-680 = 280, bottom
        // 1640, left 540-510 = 30, right 1050.
        top = height / 2 - bitmap.getHeight() / 2;
        bottom = height / 2 + bitmap.getHeight() / 2;
        left = width / 2 - bitmap.getWidth() / 2;
        right = width / 2 + bitmap.getWidth() / 2;

        imageTop = height / 2 - bitmap.getHeight() / 2;
        imageBottom = height / 2 + bitmap.getHeight() / 2;
        imageLeft = width / 2 - bitmap.getWidth() / 2;
        imageRight = width / 2 + bitmap.getWidth() / 2;
        invalidate();
    }

    //获取裁剪后的图片
    public Bitmap getCropBitmap() {
        // Cuts from the scaled bitmap, so the result has screen resolution, not the source file's.
        // It needs setImgUris to have run first.
        cropBitmap = Bitmap.createBitmap(bitmap, left - imageLeft, top - imageTop, right - left, bottom - top);
        return cropBitmap;
    }

    //获取九宫格裁剪图
    public ArrayList<Bitmap> getCrop9Bitmap() {
        bitmaps = new ArrayList<>();
        // Integer thirds, so a 1000 px wide box gives 333 px tiles and the last pixel column is
        // left out.
        int width = (right - left) * 1 / 3;
        int height = (bottom - top) * 1 / 3;
        // Tiles are added row by row, left to right, starting at the box's top-left corner in
        // bitmap coordinates.
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft, top - imageTop, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft + width, top - imageTop, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft + width * 2, top - imageTop, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft, top - imageTop + height, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft + width, top - imageTop + height, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft + width * 2, top - imageTop + height, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft, top - imageTop + height * 2, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft + width, top - imageTop + height * 2, width, height));
        bitmaps.add(Bitmap.createBitmap(bitmap, left - imageLeft + width * 2, top - imageTop + height * 2, width, height));
        return bitmaps;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    //回收bitmap
    public void recycle() {
        // After this, onDraw draws nothing and the getters need a new setImgUris call.
        if (cropBitmap != null) {
            cropBitmap.recycle();
            cropBitmap = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (bitmaps != null){
            bitmaps.clear();
            bitmaps = null;
        }
    }
}
