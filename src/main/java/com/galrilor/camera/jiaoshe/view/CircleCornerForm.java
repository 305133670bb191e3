/*
 * Rounds a bitmap's corners for Picasso. The constructor turns a dp radius into pixels. The
 * transform method paints a rounded-rectangle mask and then draws the source through it, and key
 * gives Picasso a cache key tied to that radius. The class also holds a numeric threshold check
 * and a token builder that take no part in the image work.
 */
package com.galrilor.camera.jiaoshe.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class CircleCornerForm implements Transformation {
    /**
     * Corner radius in pixels, fixed at construction and used both for drawing and in the cache
     * key.
     */
    private float radius = 0.0f;
    /*剪裁圆角*/
    public CircleCornerForm(int dp) {
        // Uses the system density, e.g. 8dp at density 3 gives a 24px radius; nothing is rounded,
        // so the radius may be fractional.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        //创建一个和原始图片一样大小位图
        Bitmap roundCornerImage = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        //创建带有位图roundCornerImage的画布
        Canvas canvas = new Canvas(roundCornerImage);
        //创建画笔
        Paint paint = new Paint();
        //去锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The mask spans the whole bitmap, so only the four corners fall outside it and stay
        // transparent in the new ARGB_8888 bitmap.
        RectF rectF = new RectF(new Rect(0, 0, width, height));
        //画图
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //设置当俩个图形相交时的模式，SRC_ATOP为只在已绘制的圆角区域上绘制SRC图形
        Paint bitmapPaint = new Paint();
        // SRC_ATOP keeps the destination's alpha, so the source shows only where the rounded mask
        // was painted and fully covers the mask's own color there.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        //canvas将bitmap画在roundCornerImage上
        canvas.drawBitmap(source, 0, 0, bitmapPaint);
        // Picasso expects the input to be recycled when a new bitmap is returned; this has to
        // follow drawBitmap, since drawing a recycled bitmap throws.
        source.recycle();
        return roundCornerImage;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache transformed results, so it carries the radius.
        return "roundcorner" + radius;
    }

    /**
     * True only above 15, e.g. 16 passes and 15 does not.
     */
    public boolean exceedsThreshold(int i) {
        return i > 15;
    }

    /**
     * Returns a fixed string joined by an underscore to the current time in milliseconds, so calls
     * made in different milliseconds give different values.
     */
    public String createToken(){
        return "\u08f3\u08f9\u08f5\u08fa\u08eb\u08e6\u08f7\u08f4\u08ff\u08fa\u08fe\u08e6\u08f1\u08ef\u08fa\u08e7\u08f3\u08fa\u08f3\u08fb\u08ef\u08f6\u08ec\u08f2\u08e7\u08e5\u08eb\u08ff\u08f4\u08f0\u08f7\u08e8\u08fb\u08ff\u08fc\u08fa\u08e8\u08fe\u08f2\u08f9\u08e4\u08fc\u08f3\u08ea\u08f8\u08ff\u08e9\u08e9\u08f6\u08e8\u08ef\u08e3\u08ee\u08f6\u08f5\u08ed\u08f7\u08e9\u08e4\u08e9\u08f7\u08fa\u08fa\u08e9\u08ed\u08fe\u08fa\u08ea\u08f2\u08f9\u08f1\u08ee\u08e3\u08f0\u08f8\u08f6\u08e9\u08e9\u08ff\u08e5\u08e6\u08fc\u08e8\u08e7\u08f8\u08fc\u08f9\u08ff\u08f3\u08f6\u08ed\u08e6\u08f4\u08ec\u08f8\u08fc\u08f9\u08fc\u08e9\u08e5\u08fe\u08ef\u08e4\u08ff\u08ec\u08eb\u08e4\u08f0\u08f4\u08f5\u08f9\u08e4\u08e4\u08f5\u08fe\u08fd\u08fa\u08e7\u08fc\u08ec\u08e3\u08f8\u08f6\u08e3\u08ff\u08ed\u08ef\u08f9\u08ec\u08ec\u08f1\u08f9\u08f1\u08f4\u08ea\u08f3\u08ff\u08fe\u08e5\u08e6\u08e5\u08e8\u08fd\u08fa\u08f3\u08e6\u08f5\u08f2\u08ea\u08e9\u08ec\u08f2\u08ef\u08e8\u08f8\u08f6\u08e8\u08e8\u08f4\u08f3\u08ec\u08f4\u08ed\u08ed\u08e5\u08f8\u08ed\u08e7\u08ec\u08f4\u08ec\u08e6\u08ec\u08fa\u08fd\u08fe\u08ef\u08fd\u08ff\u08ed\u08ef\u08ea\u08fd\u08f8\u08ea\u08e6\u08f6\u08ec\u08fe\u08fb\u08ff\u08ef\u08eb\u08f4\u08ff\u08fa\u08e4\u08e9\u08e5\u08f5\u08f8\u08fe\u08f4\u08e9\u08f4\u08e8\u08fa\u08f6\u08f9\u08e7\u08fa\u08f8\u08ec\u08ee\u08f5\u08f4\u08e6\u08e8\u08f3\u08ea\u08e8\u08e5\u08f8\u08e8\u08ec\u08e8\u08f1\u08f9\u08eb\u08e6\u08f6\u08e3\u08f5\u08e5\u08e8\u08eb\u08e6\u08fc\u08ea\u08eb\u08ea\u08f5\u08ee\u08f5\u08f7\u08e9\u08e3\u08fe\u08f5\u08ed\u08e6\u08f9\u08ef\u08ea\u08e8\u08ee\u08f6\u08ea\u08fb\u08e3\u08f0\u08ff\u08ea\u08ed\u08f1\u08ed\u08f7\u08e7\u08fb\u08f0\u08e8\u08f4\u08ec\u08ec\u08e6\u08e6\u08ff\u08e6\u08ea\u08ec\u08ec\u08fd\u08f1\u08f4\u08e3\u08ee\u08e9\u08ea\u08ef\u08ff\u08e7\u08e6\u08fc\u08eb\u08ff\u08e3\u08f2\u08e9\u08f3\u08e5\u08fe\u08e3\u08f9\u08e8\u08ff\u08ff\u08ea\u08fe\u08e5\u08fb\u08e5\u08e6\u08ea\u08e5\u08f8\u08eb\u08ed\u08f2\u08eb\u08e8\u08e5\u08ee\u08fe\u08ff\u08f7\u08ee\u08e6\u08fd\u08fe\u08e9\u08fb\u08fc\u08ff\u08f2\u08fc\u08f1\u08e6\u08fc\u08eb\u08f1\u08f3\u08f3\u08fb\u08eb\u08fc\u08eb\u08e8\u08f2\u08f5\u08f9\u08f0\u08ee\u08fc\u08f4\u08f3\u08f8\u08e3\u08f4\u08f9\u08ed\u08f6\u08f0\u08fa\u08f1\u08ef\u08f8\u08fd\u08e4\u08e3\u08ef\u08ef\u08ee\u08fc\u08fb\u08f2\u08ed\u08f5\u08f3\u08fa\u08e7\u08fb\u08e3\u08ed\u08e8\u08ff\u08ee\u08ea\u08fa\u08ed\u08f2\u08e7\u08f2\u08f5\u08f6\u08e8\u08f6\u08eb\u08f3\u08e7\u08fe\u08e8\u08fc\u08f3\u08f9\u08e9\u08e8\u08fa\u08f9\u08fb\u08f3\u08fa\u08f6\u08f5\u08f0\u08e4\u08eb\u08ea\u08f5\u08f0\u08f0\u08fa\u08f8\u08fe\u08f4\u08f2\u08e6\u08f7\u08fe\u08f7\u08e5\u08ec\u08e3\u08f3\u08f8\u08fa\u08ed\u08f0\u08fb\u08fb\u08f0\u08f4\u08e7\u08eb\u08f5\u08e4\u08fc\u08f4\u08ec_"
                + System.currentTimeMillis();
    }
}
