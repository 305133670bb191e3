/*
 * Shows a photo scaled to fit inside the view and lets the user lay one line of text over it in a
 * framed label that can be dragged, rotated, resized and deleted, then draws that text into the
 * photo. setImgUris loads and scales the image once the view has been measured, and setText and
 * setTextColor supply the label. onDraw paints the image, the rotated frame and text, two handle
 * icons, and then background strips that hide anything spilling past the image. onTouchEvent
 * chooses a mode on touch-down from the geometry onDraw last produced and rewrites that geometry
 * on each move, so drawing and touch handling share the same fields. getCropBitmap draws the text
 * at its current size, colour and angle into the displayed bitmap and returns it.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galrilor.camera.jiaoshe.camera.R;
import com.galrilor.camera.jiaoshe.util.SizeUtils;

import java.util.ArrayList;

public class EditView extends View {

    private int width, height;
    private Paint rectPaint;
    private Paint rectFPaint;
    /**
     * Handle rectangles in view coordinates, never rotated with the frame. remoteDst is placed
     * once at the frame corner and then follows the finger while rotating; deleteDst is recomputed
     * on every draw as its mirror image through the text centre.
     */
    private Rect deleteDst, remoteDst;
    /**
     * Pivot of the label: the frame is built around it, rotation turns about it, and moving sets
     * it to the finger. (0, 0) counts as unset, so setImgUris then places it at the image centre.
     */
    private int textCenterX, textCenterY;
    private Bitmap deleteBitmap, remoteBitmap;
    /**
     * Label frame in unrotated coordinates, centred on the text centre; when it is null, onDraw
     * rebuilds it from the text width. tempRectF is the frame as it was at the start of a rotate
     * gesture.
     */
    private RectF rectF, tempRectF;
    private Paint textPaint;
    /**
     * Angle in degrees about the text centre, applied to the frame and text but not to the
     * handles.
     */
    private int degrees;
    private int margin;
    private int defSize;
    private int defHeight;
    /**
     * Text size captured at the start of a rotate gesture; moves scale from it, so the size
     * follows the finger distance instead of compounding with each event.
     */
    private int tempSize;
    private Bitmap bitmap, bitmap1, sourceBitmap;
    private ArrayList<Bitmap> bitmaps;

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#f5f5f5"));//初始背景色
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        rectFPaint = new Paint();
        rectFPaint.setColor(Color.parseColor("#FFFFFF"));//框颜色
        rectFPaint.setTextSize(SizeUtils.dp2px(2));
        rectFPaint.setAntiAlias(true);
        rectFPaint.setStyle(Paint.Style.STROKE);


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        margin = SizeUtils.dp2px(10);

        // Default frame height of 50 dp and text size of half that; clear() restores both.
        defHeight = SizeUtils.dp2px(50);
        defSize = defHeight / 2;

        dp10 = SizeUtils.dp2px(10);

        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_edit_delect);
        remoteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_edit_remote);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the spec sizes whatever the measure mode; centring and setImgUris's scaling depend
        // on them being set first.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, height / 2 - bitmap.getHeight() / 2, rectPaint);
        }
        // With no text, no frame or handles are ever created, so touches are ignored until text is
        // set.
        if (TextUtils.isEmpty(content) || bitmap == null) {
            return;
        }

        canvas.save();
        canvas.rotate(degrees, textCenterX, textCenterY);
        textPaint.setTextSize(defSize);


        Rect bounds = new Rect();
        textPaint.getTextBounds(content, 0, content.length(), bounds);
        int textW = bounds.width();
        int textH = bounds.height();

        //文本中心居中
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离

        // Built only while null, from the text bounds plus 25 dp on each side and defHeight tall,
        // centred on the text centre; for example, 200 px of text at 25 dp = 75 px gives a 350 px
        // wide frame.
        if (rectF == null) {
            rectF = new RectF(textCenterX - textW / 2 - SizeUtils.dp2px(25), textCenterY - defHeight / 2,
                    textCenterX + textW / 2 + SizeUtils.dp2px(25), textCenterY + defHeight / 2);
        }
        //绘制圆角背景
        canvas.drawRoundRect(rectF, SizeUtils.dp2px(4), SizeUtils.dp2px(4), rectFPaint);

        // FontMetrics.top is negative and bottom positive, so this centres the glyph box; top -30
        // and bottom 8 put the baseline 15 - 4 = 11 px below the frame centre.
        int baseLineY = (int) (rectF.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式


        canvas.drawText(content, rectF.centerX(), baseLineY, textPaint);
        // Restoring here keeps the handles unrotated, in plain view coordinates.
        canvas.restore();


        //叠加图片
        Rect src_copy = new Rect(0, 0, remoteBitmap.getWidth(), remoteBitmap.getHeight());
        // Initially a 20 dp square centred on the frame's bottom-right corner; while rotating it
        // is centred on the finger instead.
        if (remoteDst == null) {
            remoteDst = new Rect((int) (rectF.right - SizeUtils.dp2px(10)),
                    (int) (rectF.bottom - SizeUtils.dp2px(10)),
                    (int) (rectF.right + SizeUtils.dp2px(10)),
                    (int) (rectF.bottom + SizeUtils.dp2px(10)));
        }
        canvas.drawBitmap(remoteBitmap, src_copy, remoteDst, rectPaint);


        //rectF的半宽与半高
        float ax = rectF.right / 2f - rectF.left / 2f;
        float by = rectF.bottom / 2f - rectF.top / 2f;

        //根据勾股定理求出斜边的长
        double distance = Math.sqrt(ax * ax + by * by);

        Rect srcDelete = new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight());

        // Both helpers give 2 * text centre minus the rotate handle's centre, so the delete icon
        // sits opposite that handle: centre x 200 and handle centre x 300 give 100.
        int deleteX = getDeleteX(rectF, remoteDst);
        int deleteY = getDeleteY(rectF, remoteDst);

        deleteDst = new Rect(
                (int) (deleteX - SizeUtils.dp2px(10)),
                (int) (deleteY - SizeUtils.dp2px(10)),
                (int) (deleteX + SizeUtils.dp2px(10)),
                (int) (deleteY + SizeUtils.dp2px(10))
        );
        canvas.drawBitmap(deleteBitmap, srcDelete, deleteDst, rectPaint);


        // Repaints everything outside the image in the background colour, which clips any part of
        // the frame, text or handles past the image edges.
        Rect rectTopStrip = new Rect(0, 0, width, height / 2 - bitmap.getHeight() / 2);
        Rect rectLeftStrip = new Rect(0, 0, width / 2 - bitmap.getWidth() / 2, height);
        Rect rectRightStrip = new Rect(width / 2 - bitmap.getWidth() / 2 + bitmap.getWidth(), 0, width, height);
        Rect rectBottomStrip = new Rect(0, height / 2 - bitmap.getHeight() / 2 + bitmap.getHeight(), width, height);
        canvas.drawRect(rectTopStrip, rectPaint);
        canvas.drawRect(rectLeftStrip, rectPaint);
        canvas.drawRect(rectRightStrip, rectPaint);
        canvas.drawRect(rectBottomStrip, rectPaint);
    }

    /**
     * @param rectF
     * @param remoteDst
     * @return 获取delete的位置
     */
    private int getDeleteX(RectF rectF, Rect remoteDst) {
        // remoteDst.left + 10 dp is the handle's centre x, and both branches reduce to 2 *
        // textCenterX minus that centre.
        if (remoteDst.left > textCenterX) {
            return (int) (textCenterX - (remoteDst.left + SizeUtils.dp2px(10) - textCenterX));
        } else {
            return (int) (textCenterX + (textCenterX - SizeUtils.dp2px(10) - remoteDst.left));
        }
    }

    /**
     * Same reflection as getDeleteX on the y axis, with remoteDst.top + 10 dp as the handle's
     * centre.
     */
    private int getDeleteY(RectF rectF, Rect remoteDst) {
        if (remoteDst.top > textCenterY) {
            return (int) (textCenterY - (remoteDst.top + SizeUtils.dp2px(10) - textCenterY));
        } else {
            return (int) (textCenterY + (textCenterY - remoteDst.top - SizeUtils.dp2px(10)));
        }
    }

    /**
     * 计算角度
     * c*c=a*a+b*b-2ab*cos
     * <p>
     * rectF的中心：textCenterX，textCenterY
     *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @return
     */
    private double getRotate(double startX, double startY, double endX, double endY) {
        //c*c=a*a+b*b-2ab*cos
        double c = Math.hypot(textCenterX - startX, textCenterY - startY);
        Log.e("TAG", "c == " + c);
        double b = Math.hypot(textCenterX - endX, textCenterY - endY);
        Log.e("TAG", "b == " + b);
        double a = Math.hypot(endX - startX, endY - startY);
        Log.e("TAG", "a == " + a);
        // Law of cosines for the angle at the text centre, with c and b the two points' distances
        // from the centre and a the distance between them; points at (100, 0) and (0, 100) from
        // the centre give a ≈ 141.4 and cos ≈ 0, so 90 degrees.
        double cos = (c * c + b * b - a * a) / (2 * b * c);
        Log.e("TAG", "cos == " + cos);
        //防止出现NAN
        if (cos >= 1) {
            cos = 1;
        } else if (cos <= -1) {
            cos = -1;
        }
        // acos yields 0 to 180 degrees with no sign, so the caller chooses the direction.
        double degrees = Math.toDegrees(Math.acos(cos));

        return degrees;
    }

    /**
     * Half size of the rotate handle while it follows the finger, the same 10 dp onDraw uses when
     * first placing it.
     */
    private int dp10 = 0;

    // 0 无状态   1:旋转，触摸remoteDst.left，remoteDst.top
    // 2:删除，触摸deleteDst.left, deleteDst.top
    // 3:移动，触摸rectF
    private int location = 0;

    private int startX;
    private int startY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // deleteDst comes from the same onDraw pass that creates the frame and rotate
                // handle.
                if (remoteDst == null || rectF == null) {
                    return true;
                }

                startX = touchX;
                startY = touchY;
                location = 0;
                // Handles accept touches up to 20 px outside their rectangles; they are tested in
                // the order rotate, delete, move, so an overlap goes to rotate.
                int dim = 20;

                //如果在 remoteDst 中则旋转
                if (startX > remoteDst.left - dim && startX < remoteDst.right + dim && startY > remoteDst.top - dim && startY < remoteDst.bottom + dim) {
                    // Captures the frame's half-diagonal, the frame and the text size, so every
                    // move scales from the touch-down state; because the frame is centred on the
                    // text centre, this is also the distance from the centre to the corner.
                    location = 1;
                    //计算边框的斜角
                    startRadius = Math.sqrt((rectF.right / 2f - rectF.left / 2f) * (rectF.right / 2f - rectF.left / 2f)
                            + (rectF.bottom / 2f - rectF.top / 2f) * (rectF.bottom / 2f - rectF.top / 2f));
                    // 旋转
                    tempRectF = rectF;
                    tempSize = defSize;


                } else if (startX > deleteDst.left - dim && startX < deleteDst.right + dim && startY > deleteDst.top - dim && startY < deleteDst.bottom + dim) {
                    // onDraw then returns before drawing a frame or handles.
                    location = 2;
                    //清空
                    content = "";
                    clear();
                    invalidate();
                } else if (startY > rectF.top && startY < rectF.bottom && startX > (textCenterX - (rectF.right - rectF.left) / 2f) && startX < (textCenterX + (rectF.right - rectF.left) / 2f)) {//如果在 sticker 中则移动
                    location = 3;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (location == 1) {
                    //更新 RectF
                    int endX = (int) event.getX();
                    int endY = (int) event.getY();

                    //x*x +y*y = a*a
                    double distance = Math.sqrt((endX - textCenterX) * (endX - textCenterX) + (endY - textCenterY) * (endY - textCenterY));

                    // Scales the half-extents captured at touch-down by current distance /
                    // starting half-diagonal. For example, with startRadius 100 and a finger 150 px
                    // from the centre, a half-width of 60 becomes 90.
                    int db = (int) ((tempRectF.right - textCenterX) * distance / startRadius);
                    // The corner (textCenterX + db, textCenterY + db2) lies at the finger's
                    // distance from the centre, so getRotate measures the angle from the unrotated
                    // bottom-right corner to the finger.
                    int db2 = (int) ((tempRectF.bottom - textCenterY) * distance / startRadius);

                    //计算弧度与角度
                    int delta = (int) getRotate(textCenterX + db, textCenterY + db2, endX, endY);
                    //newRadius
                    int textSize = (int) (tempSize * distance / startRadius);
                    //newRadius
                    if (textSize < SizeUtils.dp2px(8)) {
                        // Skips the whole move below 8 dp, so the label cannot shrink further; at
                        // density 1, tempSize 60, startRadius 100 and a finger 10 px away give 6.
                        return true;
                    }

                    defSize = textSize;

                    // The handle is recentred on the finger and the frame rebuilt, unrotated,
                    // around the unchanged text centre.
                    remoteDst = new Rect(endX - dp10, endY - dp10, endX + dp10, endY + dp10);
                    rectF = new RectF(textCenterX - db, textCenterY - db2, textCenterX + db, textCenterY + db2);

                    //当前触摸点x,y如果比矩形上边的y还小，或者xy比矩形右边的x还大，当前角度为以Y轴为起始边的角度
                    if (endY < rectF.top || endX > rectF.right) {
                        // Which side of the new frame the finger is on picks the sign of the
                        // unsigned angle.
                        degrees = -delta;
                    } else {
                        degrees = delta;
                    }

                    Log.e("123:", "degrees:" + degrees);
                    invalidate();
                } else if (location == 3) {
                    // 移动
                    int endX = (int) event.getX();
                    int endY = (int) event.getY();
                    // Offset from the text centre to the finger, so the centre jumps to the
                    // finger: centre (200, 300) with the finger at (220, 310) shifts everything by
                    // (20, 10).
                    int dx = endX - textCenterX;
                    int dy = endY - textCenterY;

                    textCenterX += dx;
                    textCenterY += dy;

                    // Frame and rotate handle shift together; deleteDst follows on the next draw.
                    rectF = new RectF(rectF.left + dx, rectF.top + dy, rectF.right + dx, rectF.bottom + dy);
                    remoteDst = new Rect(remoteDst.left + dx, remoteDst.top + dy, remoteDst.right + dx, remoteDst.bottom + dy);
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the move events of each gesture coming to this view.
        return true;
    }

    private double startRadius = 0;
    private int editType = 1;

    //数据，
    private String content = "";
    /**
     * Last colour passed to setTextColor, which setText applies again.
     */
    private String colorStr = "#ffffff";

    /**
     * Image bounds in view coordinates.
     */
    private int top, left, right, bottom;

    public void setImgUris(String imgUris) {
        Log.e("123:。。。", "width:" + width + "===height:" + height);
        // If decoding fails, the method returns and the previous image stays.
        sourceBitmap = BitmapFactory.decodeFile(imgUris);
        if (sourceBitmap == null) {
            return;
        }

        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        // Fits the image inside the view minus margin on every side, keeping its aspect ratio:
        // view 1080 x 1500, margin 30 and image 4000 x 3000 give 0.255 and 0.48, so 0.255 and a
        // 1020 x 765 bitmap.
        double scaleW = (width - margin * 2) * 1.00d / sourceWidth;//压缩比例
        double scaleH = (height - margin * 2) * 1.00d / sourceHeight;//四周各留出margin
        double scale = Math.min(scaleW, scaleH);

        int bitW = (int) (sourceWidth * scale);
        int bitH = (int) (sourceHeight * scale);


        // Mutable, because getCropBitmap draws into it through a Canvas.
        bitmap = Bitmap.createScaledBitmap(sourceBitmap, bitW, bitH, true).copy(Bitmap.Config.ARGB_8888, true);
        //图片在控件中居中后的位置
        top = height / 2 - bitmap.getHeight() / 2;
        bottom = height / 2 + bitmap.getHeight() / 2;

        left = width / 2 - bitmap.getWidth() / 2;
        right = width / 2 + bitmap.getWidth() / 2;
        // Only the first image places the label at its centre; later images keep the existing
        // position.
        if (textCenterX == 0 && textCenterY == 0) {
            textCenterX = left + (right - left) / 2;
            textCenterY = top + (bottom - top) / 2;
        }


        invalidate();

    }

    public Bitmap getCropBitmap() {
        // Writes the text directly into the displayed bitmap, without the frame or handles. View
        // coordinates are shifted by the image's offset into bitmap coordinates. Null while no image
        // has been loaded.
        if (bitmap == null) {
            return null;
        }
        // Each call adds the text again, and the returned object is the one recycle() frees.
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        int left = width / 2 - bitmap.getWidth() / 2;
        int top = height / 2 - bitmap.getHeight() / 2;
        // Same pivot as onDraw, moved into bitmap coordinates by the image's centring offset.
        canvas.rotate(degrees, textCenterX - left, textCenterY - top);
        textPaint.setTextSize(defSize);

        //文本中心居中
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float topY = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离

        // Same centring as onDraw, using the text centre, which matches the frame centre.
        int baseLineY = (int) (textCenterY - top - topY / 2 - bottom / 2);//基线中间点的y轴计算公式
        canvas.drawText(content, textCenterX - left, baseLineY, textPaint);
        canvas.restore();

        return bitmap;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void recycle() {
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
        if (bitmaps != null) {
            bitmaps.clear();
            bitmaps = null;
        }
    }

    public void setText(String string) {
        // Applies the stored colour, and clear() makes onDraw fit a new frame around the new text
        // at the current centre.
        textPaint.setColor(Color.parseColor(colorStr));
        this.content = string;
        clear();
        invalidate();
    }

    private void clear() {
        // Drops the frame and rotate handle so onDraw rebuilds both, while the text centre stays.
        defHeight = SizeUtils.dp2px(50);
        defSize = defHeight / 2;
        rectF = null;
        remoteDst = null;
        degrees = 0;
    }

    public String getText() {
        return content;
    }


    public void setTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, before the
        // colour is stored.
        textPaint.setColor(Color.parseColor(color));
        this.colorStr = color;
        invalidate();
    }

    public void clearAll() {
        this.content = "";
        clear();
        invalidate();
    }
}
