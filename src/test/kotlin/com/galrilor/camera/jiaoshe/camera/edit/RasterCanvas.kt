/*
 * Shadows Canvas for Robolectric so that text, paths, rectangles and bitmaps drawn by app code
 * become real pixels in the target bitmap's BufferedImage, through java.awt Graphics2D. It keeps
 * its own AffineTransform in step with save, restore, translate and rotate. Each draw builds a
 * fresh Graphics2D from that transform and the Paint, draws, and disposes it. Where the legacy
 * shadow has the method, it is called first so its recorded drawing history is still kept.
 */
package com.galrilor.camera.jiaoshe.camera.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.util.ReflectionHelpers
import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Shape
import java.awt.geom.AffineTransform
import java.awt.geom.Path2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage

/**
 * Stand-in for the graphics engine in tests (no native graphics; the legacy Canvas keeps no pixels
 * for text, paths, rectangles or scaled bitmaps): draws them into the bitmap's pixels with java.awt, with
 * save/restore, translate, rotate and the DST_OUT eraser. Text is one filled box per character.
 */
@Implements(Canvas::class)
class RasterCanvas : ShadowLegacyCanvas() {

    /**
     * This mirrors the canvas matrix. Only translate and rotate change it; scale and other matrix
     * calls leave it as it is.
     */
    private var transform = AffineTransform()
    /**
     * save pushes a copy here and restore pops one. A restore with nothing saved leaves the
     * transform unchanged.
     */
    private val saved = ArrayDeque<AffineTransform>()

    /**
     * Returns null, so the caller draws nothing, when there is no target bitmap or its shadow
     * holds no BufferedImage. The Paint's alpha is kept in the colour. The stroke width is at
     * least 1, so a 0-width hairline still shows.
     */
    private fun graphics(paint: Paint?): Graphics2D? {
        val bitmap = ReflectionHelpers.getField<Bitmap?>(this, "targetBitmap") ?: return null
        val image = ReflectionHelpers.getField<BufferedImage?>(Shadow.extract(bitmap), "bufferedImage") ?: return null
        val g = image.createGraphics()
        g.transform = transform
        if (paint != null) {
            g.color = Color(paint.color, true)
            g.stroke = BasicStroke(
                paint.strokeWidth.coerceAtLeast(1f),
                if (paint.strokeCap == Paint.Cap.ROUND) BasicStroke.CAP_ROUND else BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER
            )
            val mode = (paint.xfermode as? PorterDuffXfermode)?.let { ReflectionHelpers.getField<Int>(it, "porterDuffMode") }
            // DST_OUT is recognised by comparing the xfermode's stored mode with that enum's
            // nativeInt. It switches to AlphaComposite.DstOut, so the shape erases alpha from the
            // target; any other mode draws normally.
            if (mode == ReflectionHelpers.getField<Int>(PorterDuff.Mode.DST_OUT, "nativeInt")) g.composite = AlphaComposite.DstOut
        }
        return g
    }

    private fun paintShape(shape: Shape, paint: Paint) {
        val g = graphics(paint) ?: return
        // FILL and FILL_AND_STROKE both fill the shape without stroking it.
        if (paint.style == Paint.Style.STROKE) g.draw(shape) else g.fill(shape)
        g.dispose()
    }

    private fun image(bitmap: Bitmap): BufferedImage? =
        ReflectionHelpers.getField<BufferedImage?>(Shadow.extract(bitmap), "bufferedImage")

    @Implementation
    override fun save(): Int {
        // A copy is pushed because translate and rotate mutate transform in place.
        saved.addLast(AffineTransform(transform))
        return super.save()
    }

    @Implementation
    override fun restore() {
        saved.removeLastOrNull()?.let { transform = it }
        super.restore()
    }

    @Implementation
    override fun translate(dx: Float, dy: Float) {
        transform.translate(dx.toDouble(), dy.toDouble())
        super.translate(dx, dy)
    }

    @Implementation
    protected fun rotate(degrees: Float) {
        // The rotation turns about the current origin, with degrees converted because
        // AffineTransform works in radians. No super call is made here.
        transform.rotate(Math.toRadians(degrees.toDouble()))
    }

    @Implementation
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        super.drawText(text, x, y, paint)
        val size = paint.textSize
        // Each character takes a 0.9 × size cell. For example, "ab" at size 20 is 36 px wide, so
        // with CENTER at x = 100 the text starts at 82.
        val width = text.length * size * 0.9f
        val left = when (paint.textAlign) {
            Paint.Align.CENTER -> x - width / 2
            Paint.Align.RIGHT -> x - width
            else -> x
        }
        val g = graphics(paint) ?: return
        // Each box is 0.8 × size wide, with a 0.05 × size margin on either side, and 0.75 × size
        // tall, ending on baseline y. At size 20 the first box is 16 × 15 px, starting 1 px in
        // from left.
        text.indices.forEach { g.fill(Rectangle2D.Float(left + it * size * 0.9f + size * 0.05f, y - size * 0.75f, size * 0.8f, size * 0.75f)) }
        g.dispose()
    }

    @Implementation
    override fun drawPath(path: Path, paint: Paint) {
        super.drawPath(path, paint)
        // The shape comes from the java.awt Path2D kept in the path's shadow under mPath.
        paintShape(ReflectionHelpers.getField<Path2D>(Shadow.extract(path), "mPath"), paint)
    }

    @Implementation
    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        super.drawRect(left, top, right, bottom, paint)
        paintShape(Rectangle2D.Float(left, top, right - left, bottom - top), paint)
    }

    @Implementation
    override fun drawRect(r: Rect, paint: Paint) = drawRect(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat(), paint)

    @Implementation
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
        // The image is drawn at the truncated integer position with no paint, so any alpha or
        // xfermode on the Paint is ignored.
        val src = image(bitmap) ?: return
        val g = graphics(null) ?: return
        g.drawImage(src, left.toInt(), top.toInt(), null)
        g.dispose()
    }

    @Implementation
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
        val img = image(bitmap) ?: return
        // A null src means the whole bitmap.
        val s = src ?: Rect(0, 0, bitmap.width, bitmap.height)
        val g = graphics(null) ?: return
        // The corner form of drawImage scales the source rectangle into dst. Both rectangles are
        // truncated to ints.
        g.drawImage(img, dst.left.toInt(), dst.top.toInt(), dst.right.toInt(), dst.bottom.toInt(), s.left, s.top, s.right, s.bottom, null)
        g.dispose()
    }
}
