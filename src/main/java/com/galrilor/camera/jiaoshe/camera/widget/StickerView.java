/*
 * Lets the user place, drag, rotate-scale and delete up to ten image stickers over a photo, then
 * renders them into the photo. setImgUris loads and fits the photo once the view has been
 * measured, and addResouceId appends a selected sticker at the view center. onTouchEvent edits the
 * selected sticker by putting a new StickerBean in its place in lists, at the same index. onDraw
 * paints the photo, each sticker rotated about its center and the handles of the selected one,
 * then masks everything outside the photo. getCropBitmap shifts sticker coordinates from view
 * space into photo space and draws them onto a copy of the photo.
 */
package com.galrilor.camera.jiaoshe.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galrilor.camera.jiaoshe.camera.R;
import com.galrilor.camera.jiaoshe.camera.bean.StickerBean;
import com.galrilor.camera.jiaoshe.util.SizeUtils;

import java.util.ArrayList;

/**
 * 贴纸
 */
public class StickerView extends View {

    /**
     * Scaled copy of the photo, centered in the view. getCropBitmap paints stickers into a copy of it.
     */
    private Bitmap bitmap;//底部背景图片
    private Bitmap bitmap1;
    /**
     * Full-size decoded photo that bitmap is scaled from; kept so recycle can release it.
     */
    private Bitmap sourceBitmap; //底部背景图片，没有规格

    /**
     * Rotate-and-scale handle image, drawn into the selected sticker's remoteDst.
     */
    private Bitmap remoteBitmap;
    /**
     * Delete handle image, drawn at the corner of the sticker opposite the rotate handle.
     */
    private Bitmap deleteBitmap;

    /**
     * Photo bounds in view coordinates, set by setImgUris; onDraw and getCropBitmap recompute the
     * same offsets from width, height and bitmap.
     */
    private int left, top, right, bottom;

    /**
     * Touch-down point; drag offsets in ACTION_MOVE are measured from it, not from the previous
     * move event.
     */
    private int startX, startY;   //开始

    /**
     * Gap kept between the fitted photo and each view edge, 10dp in pixels.
     */
    private int margin;

    /**
     * Half the side of a handle square, 10dp in pixels; handles are 2*dp10 wide and centered on
     * their anchor point.
     */
    private int dp10 = 0;

    /**
     * 按下位置：0 无，1 旋转缩放按钮，2 删除按钮，3 贴纸区域（拖动）
     */
    private int location = 0;

    //记录当前position
    private int position = -1;


    /**
     * 移动
     */
    private StickerBean tempSticker;


    /**
     * 存放贴纸的集合
     */
    private ArrayList<StickerBean> lists = new ArrayList<>();

    /**
     * 背景画笔
     */
    private Paint rectPaint;

    /**
     * 选中区域画笔
     */
    private Paint rectFPaint;

    /**
     * Measured view size from onMeasure; setImgUris, addResouceId and all drawing math depend on
     * these, so they are zero until the view is measured.
     */
    private int width;
    private int height;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Creates both paints and decodes both handle images once, so onDraw does no decoding.
     */
    private void initPaint() {
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#f5f5f5"));
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        rectFPaint = new Paint();
        rectFPaint.setColor(Color.parseColor("#FFFFFF"));
        rectFPaint.setTextSize(SizeUtils.dp2px(2));
        rectFPaint.setAntiAlias(true);
        rectFPaint.setStyle(Paint.Style.STROKE);

        margin = SizeUtils.dp2px(10);

        dp10 = SizeUtils.dp2px(10);

        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_edit_delect);
        remoteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_edit_remote);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec size whatever the mode, so width and height are the size offered by the
        // parent.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the photo: with a 1080x1500 view and a 1020x765 photo it is drawn at (30, 368).
        if (bitmap != null) {
            /**
             * 图片对齐
             */
            canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2, rectPaint);
        }
        if (lists != null && !lists.isEmpty()) {
            for (StickerBean sticker : lists) {
                // Rotation is applied about the sticker center, so the stored rectF stays
                // axis-aligned and only the drawing turns; save and restore keep the rotation from
                // leaking into the next sticker or the handles.
                canvas.save();
                canvas.rotate(sticker.getDegrees(), sticker.getCenterX(), sticker.getCenterY());
                Rect src = new Rect(0, 0, sticker.getBitmap().getWidth(), sticker.getBitmap().getHeight());
                canvas.drawBitmap(sticker.getBitmap(), src, sticker.getRectF(), rectPaint);
                // The selection border is drawn inside the rotation so it turns with the sticker.
                if (sticker.getSelect()) {
                    canvas.drawRoundRect(sticker.getRectF(), SizeUtils.dp2px(4), SizeUtils.dp2px(4), rectFPaint);
                }

                canvas.restore();
                // Handles are drawn after restore, unrotated, because remoteDst already holds the
                // screen position where the finger left the handle.
                if (sticker.getSelect()) {
                    Rect src1 = new Rect(0, 0, remoteBitmap.getWidth(), remoteBitmap.getHeight());
                    canvas.drawBitmap(remoteBitmap, src1, sticker.getRemoteDst(), rectPaint);

                    Rect src2 = new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight());


                    // The delete rectangle is recomputed on every draw and stored on the sticker,
                    // so ACTION_DOWN hit-tests it at its position from the latest frame.
                    int deleteX = getDeleteX(sticker, sticker.getRectF(), sticker.getRemoteDst());
                    int deleteY = getDeleteY(sticker, sticker.getRectF(), sticker.getRemoteDst());
                    Rect src3 = new Rect(deleteX - SizeUtils.dp2px(10), deleteY - SizeUtils.dp2px(10), deleteX + SizeUtils.dp2px(10), deleteY + SizeUtils.dp2px(10));
                    sticker.setDeleteDst(src3);
                    canvas.drawBitmap(deleteBitmap, src2, src3, rectPaint);
                }
            }

            // Paint everything outside the photo with the background color after the stickers, so
            // parts dragged off the photo are hidden, handles included, matching getCropBitmap,
            // which keeps only the photo area. Without a photo there is nothing to cover.
            if (bitmap != null) {
                // Four bands (top, left, right, bottom) that overlap at the corners and together
                // cover the view minus the photo rectangle.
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
    }




    /**
     * Both branches reduce to 2*centerX - (rect.left + dp10), the rotate handle's center mirrored
     * through the sticker center, which puts the delete handle on the opposite corner. Example:
     * centerX 540, handle left 650 and dp10 30 give 1080 - 680 = 400.
     */
    private int getDeleteX(StickerBean stickerBean, RectF rectF, Rect rect) {
        if (rect.left > stickerBean.getCenterX()) {
            return stickerBean.getCenterX() - (rect.left + SizeUtils.dp2px(10) - stickerBean.getCenterX());
        } else {
            return stickerBean.getCenterX() + (stickerBean.getCenterX() - SizeUtils.dp2px(10) - rect.left);
        }
    }

    /**
     * Same mirroring on the y axis: either branch gives 2*centerY - (rect.top + dp10); centerY
     * 750, handle top 850 and dp10 30 give 1500 - 880 = 620.
     */
    private int getDeleteY(StickerBean stickerBean, RectF rectF, Rect rect) {
        if (rect.top > stickerBean.getCenterY()) {
            return stickerBean.getCenterY() - (rect.top + SizeUtils.dp2px(10) - stickerBean.getCenterY());
        } else {
            return stickerBean.getCenterY() + (stickerBean.getCenterY() - rect.top - SizeUtils.dp2px(10));
        }
    }


    /**
     * Returns the unsigned angle in degrees, 0 to 180, at the sticker center between (x1, y1) and
     * (x2, y2), by the law of cosines on the triangle they form with the center. Example: center
     * (0, 0), points (10, 0) and (0, 10) give c = b = 10, a = sqrt(200), cos 0, angle 90. The
     * caller supplies the sign.
     */
    private double getRotate(StickerBean stickerBean, double x1, double y1, double x2, double y2) {
        double x = stickerBean.getCenterX() - x1;
        double y = stickerBean.getCenterY() - y1;
        double x3 = stickerBean.getCenterX() - x2;
        double y3 = stickerBean.getCenterY() - y2;
        double c = Math.hypot(x, y);
        Log.e("TAG", "c == " + c);
        double b = Math.hypot(x3, y3);
        Log.e("TAG", "b == " + b);
        double a = Math.hypot(x2 - x1, y2 - y1);
        Log.e("TAG", "a == " + a);
        double cosb = (c * c + b * b - a * a) / (2 * b * c);
        Log.e("TAG", "cos == " + cosb);
        // Rounding can push the cosine just above 1 for nearly equal points, or just below -1 for
        // nearly opposite ones, and acos would then return NaN.
        if (cosb >= 1) {
            cosb = 1;
        } else if (cosb <= -1) {
            cosb = -1;
        }
        double rad = Math.acos(cosb);
        double angle = Math.toDegrees(rad);
        return angle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no stickers the gesture is still consumed but nothing is armed.
                if (lists == null || lists.isEmpty()) {
                    return true;
                }

                startX = x;
                startY = y;

                StickerBean sticker = null;
                // Keeps the last selected sticker in list order; addResouceId, the delete branch
                // and the re-select loop below each leave at most one selected.
                for (StickerBean sticker1 : lists) {
                    if (sticker1.getSelect()) {
                        sticker = sticker1;
                    }
                }
                if (sticker != null) {
                    location = 0;
                    // Hit tests run in priority order: rotate handle, then delete handle, each
                    // with 20 pixels of slack on every side, then the selected sticker's unrotated
                    // rectF, so a handle overlapping the sticker wins.
                    if (startX > sticker.getRemoteDst().left - 20 && startX < sticker.getRemoteDst().right + 20 &&
                            startY > sticker.getRemoteDst().top - 20 && startY < sticker.getRemoteDst().bottom + 20) {
                        location = 1;
                        tempSticker = sticker;
                    } else if (startX > sticker.getDeleteDst().left - 20 && startX < sticker.getDeleteDst().right + 20 &&
                            startY > sticker.getDeleteDst().top - 20 && startY < sticker.getDeleteDst().bottom + 20) {
                        location = 2;
                        // Deleting passes the selection to the last sticker left in the list.
                        lists.remove(sticker);
                        if (lists.size() > 0) {
                            lists.get(lists.size() - 1).setSelect(true);
                        }
                        invalidate();
                        return true;
                    } else if (startY > sticker.getRectF().top && startY < sticker.getRectF().bottom && startX > sticker.getRectF().left && startX < sticker.getRectF().right) {
                        location = 3;
                        tempSticker = sticker;
                    }
                    // A touch outside the selected sticker and its handles selects the first
                    // sticker, in list order, whose unrotated rectF contains the point, and starts
                    // dragging it at once.
                    if (location == 0) {
                        for (StickerBean sticker1 : lists) {
                            if (startY > sticker1.getRectF().top && startY < sticker1.getRectF().bottom && startX > sticker1.getRectF().left && startX < sticker1.getRectF().right) {
                                location = 3;
                                sticker.setSelect(false);
                                sticker1.setSelect(true);
                                tempSticker = sticker1;
                                invalidate();
                                Log.e("123:", "===============:");
                                break;
                            }
                        }
                    }

                    // Index of the sticker being edited; ACTION_MOVE replaces the entry at this
                    // index.
                    position = lists.indexOf(tempSticker);


                    Log.e("123:", "location:" + location);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotate-scale: the finger's distance from the center becomes the new
                // half-diagonal, and its angle from the unrotated corner becomes the rotation.
                if (location == 1) {
                    x = (int) event.getX();
                    y = (int) event.getY();

                    // hypot is the finger's distance from the sticker center.
                    double hypot = Math.sqrt((x - tempSticker.getCenterX()) * (x - tempSticker.getCenterX()) + (y - tempSticker.getCenterY()) * (y - tempSticker.getCenterY()));
                    // hypotRec is the half-diagonal of the down-time box, from half its width and
                    // half its height, so hypot / hypotRec is the scale factor. Example: a 200x100
                    // box gives about 111.8, and a finger 223.6 from the center doubles the size.
                    double hypotRec = Math.sqrt((tempSticker.getRectF().right / 2 - tempSticker.getRectF().left / 2) * (tempSticker.getRectF().right / 2 - tempSticker.getRectF().left / 2) + (tempSticker.getRectF().bottom / 2 - tempSticker.getRectF().top / 2) * (tempSticker.getRectF().bottom / 2 - tempSticker.getRectF().top / 2));

                    // xo and yo are the new half width and half height, which keeps the aspect
                    // ratio; in the example 100 and 50 become 200 and 100.
                    int xo = (int) ((tempSticker.getRectF().right - tempSticker.getCenterX()) * hypot / hypotRec);
                    int yo = (int) ((tempSticker.getRectF().bottom - tempSticker.getCenterY()) * hypot / hypotRec);

                    // Unsigned angle between the new bottom-right corner, taken before rotation,
                    // and the finger.
                    int degrees = (int) getRotate(tempSticker, tempSticker.getCenterX() + xo, tempSticker.getCenterY() + yo, x, y);
                    // The rotate handle follows the finger exactly.
                    Rect remoteDst = new Rect(x - dp10, y - dp10, x + dp10, y + dp10);


                    RectF rectF = new RectF(tempSticker.getCenterX() - xo, tempSticker.getCenterY() - yo, tempSticker.getCenterX() + xo, tempSticker.getCenterY() + yo);

                    // The finger lies on the circle through the new corners; above the box or
                    // right of it, it is counterclockwise from the bottom-right corner, and since
                    // Canvas.rotate turns clockwise for positive degrees the angle is negated
                    // there.
                    if (y < rectF.top || x > rectF.right)
                        degrees = -degrees;

                    // A new StickerBean takes the entry's place and tempSticker is left as it is,
                    // so tempSticker keeps the down-time box and every move scales from it instead
                    // of compounding.
                    sticker = new StickerBean();
                    sticker.setSelect(tempSticker.getSelect());
                    sticker.setResId(tempSticker.getResId());
                    sticker.setCenterX(tempSticker.getCenterX());
                    sticker.setCenterY(tempSticker.getCenterY());
                    sticker.setDegrees(degrees);
                    sticker.setBitmap(tempSticker.getBitmap());
                    // The old deleteDst is carried over until onDraw recomputes it.
                    sticker.setDeleteDst(tempSticker.getDeleteDst());
                    sticker.setRemoteDst(remoteDst);
                    sticker.setRectF(rectF);

                    lists.remove(position);
                    lists.add(position, sticker);

                    Log.e("123:", "degrees:" + degrees);
                    invalidate();
                } else if (location == 3) {
                    x = (int) event.getX();
                    y = (int) event.getY();
                    // 相对按下位置的偏移，tempSticker 保持按下时的状态
                    int diffX = x - startX;
                    int diffY = y - startY;


                    // Example: down at (500, 600) and a move to (520, 590) shift the center, box
                    // and rotate handle by (20, -10) from their down-time values.
                    int centerX = tempSticker.getCenterX() + diffX;
                    int centerY = tempSticker.getCenterY() + diffY;
                    RectF rectF = new RectF(tempSticker.getRectF().left + diffX, tempSticker.getRectF().top + diffY, tempSticker.getRectF().right + diffX, tempSticker.getRectF().bottom + diffY);
                    Rect remoteDst = new Rect(tempSticker.getRemoteDst().left + diffX, tempSticker.getRemoteDst().top + diffY, tempSticker.getRemoteDst().right + diffX, tempSticker.getRemoteDst().bottom + diffY);


                    sticker = new StickerBean();
                    sticker.setSelect(tempSticker.getSelect());
                    sticker.setResId(tempSticker.getResId());
                    sticker.setCenterX(centerX);
                    sticker.setCenterY(centerY);
                    sticker.setDegrees(tempSticker.getDegrees());
                    sticker.setBitmap(tempSticker.getBitmap());
                    sticker.setDeleteDst(tempSticker.getDeleteDst());
                    sticker.setRemoteDst(remoteDst);
                    sticker.setRectF(rectF);

                    // Replaced at the same index, so drawing order and thus stacking stay
                    // unchanged.
                    lists.remove(position);
                    lists.add(position, sticker);


                    invalidate();
                }
                break;
        }

        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    /**
     * Needs the view measured first, since the fit uses width and height; if the file cannot be
     * decoded the previous photo stays.
     */
    public void setImgUris(String uris) {
        Log.e("123:。。。", "width:" + width + "===height:" + height);
        sourceBitmap = BitmapFactory.decodeFile(uris);
        if (sourceBitmap == null) {
            return;
        }
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        int viewWidth = width - (2 * margin);
        int viewHeight = height - (2 * margin);   //背景容纳的区域坐标集合
        // Largest scale that fits the photo inside the view less margin on each side, keeping its
        // aspect ratio. Example: a 1080x1500 view with margin 30 leaves 1020x1440, and a 4000x3000
        // photo gets min(0.255, 0.48) = 0.255, becoming 1020x765.
        double scale = Math.min(viewWidth * 1.0 / bitmapWidth, viewHeight * 1.0 / bitmapHeight);//缩放的比例
        //设置进行缩放的图片，只能保持它们图片的高和宽在比例不变的基础上进行缩放。
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (bitmapWidth * scale), (int) (bitmapHeight * scale), true);

        // Mutable ARGB_8888 copy; getCropBitmap copies it again before drawing on it.
        bitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Integer halving makes right - left one pixel short of the bitmap width when that width
        // is odd.
        top = height / 2 - bitmap.getHeight() / 2;
        bottom = height / 2 + bitmap.getHeight() / 2;
        left = width / 2 - bitmap.getWidth() / 2;
        right = width / 2 + bitmap.getWidth() / 2;
        invalidate();
    }

    /**
     * 将贴纸绘制到背景图片上并返回该图片
     */
    public Bitmap getCropBitmap() {

        // Draws into a copy of the bitmap onDraw shows and returns the copy, so the view keeps the
        // bare photo. Null while no photo has been set.
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (lists != null && !lists.isEmpty()) {
            for (StickerBean sticker : lists) {
                canvas.save();

                // xx and yy are the photo's top-left corner in view coordinates; subtracting them
                // moves the sticker center and box into photo pixels. Example: view width 1080 and
                // photo width 1020 give xx 30, so a center at x 540 lands at 510.
                int xx = (width / 2 - bitmap.getWidth() / 2);
                int yy = (height / 2 - bitmap.getHeight() / 2);

                canvas.rotate(sticker.getDegrees(), sticker.getCenterX() - xx, sticker.getCenterY() - yy);
                Rect src = new Rect(0, 0, sticker.getBitmap().getWidth(), sticker.getBitmap().getHeight());
                RectF dst = new RectF(sticker.getRectF().left - xx, sticker.getRectF().top - yy, sticker.getRectF().right - xx, sticker.getRectF().bottom - yy);
                // Only the sticker images are drawn, with no border or handles, and parts outside
                // the photo fall off the bitmap's bounds.
                canvas.drawBitmap(sticker.getBitmap(), src, dst, rectPaint);
                canvas.restore();
            }
        }

        return result;
    }

    /**
     * 释放bitmap
     */
    public void recycle() {

        // Releases the held photo bitmaps and clears the fields, so onDraw then shows no photo and
        // getCropBitmap returns null; sticker bitmaps and handle images are not touched.
        if (bitmap1 != null) {
            bitmap1.recycle();
            bitmap1 = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    public void clearAll() {
        clear();
        invalidate();
    }


    private void clear() {

    }

    public boolean addResouceId(int resId) {

        // Caps the list at ten stickers; when full it adds nothing and returns false.
        if(lists.size() >= 10){
            return false;
        }

        // Deselects the others so the new sticker is the only selected one.
        for (StickerBean sticker : lists) {
            sticker.setSelect(false);
        }

        StickerBean sticker = new StickerBean();
        sticker.setResId(resId);
        // Decoded at the resource's density-scaled size and copied into a mutable ARGB_8888
        // bitmap.
        Bitmap copy = BitmapFactory.decodeResource(getContext().getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);
        sticker.setBitmap(copy);
        // The new sticker starts unrotated at the view center, at the bitmap's own size.
        sticker.setCenterX(width / 2);
        sticker.setCenterY(height / 2);
        sticker.setDegrees(0);
        RectF rectF = new RectF(width / 2 - copy.getWidth() / 2, height / 2 - copy.getHeight() / 2, width / 2 + copy.getWidth() / 2, height / 2 + copy.getHeight() / 2);
        sticker.setRectF(rectF);
        // Rotate handle is a 2*dp10 square centered on the bottom-right corner of the box.
        Rect remoteDst = new Rect(width / 2 + copy.getWidth() / 2 - dp10, height / 2 + copy.getHeight() / 2 - dp10, width / 2 + copy.getWidth() / 2 + dp10, height / 2 + copy.getHeight() / 2 + dp10);
        sticker.setRemoteDst(remoteDst);

        sticker.setSelect(true);
        lists.add(sticker);
        invalidate();


        return true;
    }


}
