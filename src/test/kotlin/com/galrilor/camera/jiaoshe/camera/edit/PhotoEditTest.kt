/*
 * Robolectric tests of the photo editor in modes 13 to 16, which the tests drive as text,
 * stickers, brush with eraser, and tiled watermark. Each test opens the editor through the picker
 * on the seeded pictures and acts through clicks, synthetic MotionEvents and forced draws under
 * the RasterCanvas shadow. It then taps save and reads back the file newly added to the album.
 * Checks are by pixel colour and position, taking the saved picture as centred in the view. Two
 * tests overwrite the chosen file first, so their save must report failure.
 */
package com.galrilor.camera.jiaoshe.camera.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.camera.PhotoEditBaseActivity
import com.galrilor.camera.jiaoshe.camera.widget.EditView
import com.galrilor.camera.jiaoshe.dialog.EditContentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubdevice.PictureStore
import java.awt.image.BufferedImage
import java.io.File
import kotlin.math.abs

/** Job 3: the photo editor in its four modes, opened from the picker, saving into the album. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RasterCanvas::class])
class PhotoEditTest {

    /**
     * idleUntil { true } returns after a single idle of the main looper, which runs whatever the
     * editor posted during setup.
     */
    private fun openEditor(type: Int): PhotoEditBaseActivity {
        PictureStore.withPictures()
        allFilesAccess(true)
        val editor = Robolectric.buildActivity(PhotoEditBaseActivity::class.java, pickNewest(type)).setup().get()
        idleUntil { true }
        return editor
    }

    /**
     * Scrolling creates no view holder until the next layout pass, so the list is laid out again
     * before the lookup; without it the !! fails for off-screen items.
     */
    private fun clickItem(rv: RecyclerView, position: Int) {
        rv.scrollToPosition(position)
        relayout(rv)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** One frame of the view, as the screen would draw it after each change. */
    private fun frame(view: View) = view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))

    private fun touch(view: View, action: Int, x: Int, y: Int) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x.toFloat(), y.toFloat(), 0))
    }

    /**
     * A frame is drawn after the move and before the up, as the screen would redraw between the
     * two events.
     */
    private fun drag(view: View, fromX: Int, fromY: Int, toX: Int, toY: Int) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(view, MotionEvent.ACTION_MOVE, toX, toY)
        frame(view)
        touch(view, MotionEvent.ACTION_UP, toX, toY)
    }

    /** Saves with 保存 and returns the picture written into the album. */
    private fun save(editor: PhotoEditBaseActivity): BufferedImage {
        // albumFiles() sorts by modification time, so with n files before the save the new one is
        // at index n; with 3 earlier files it is albumFiles()[3].
        val before = albumFiles().size
        editor.findViewById<View>(R.id.camera_tv_save).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
        return readImage(albumFiles()[before])
    }

    /**
     * Each RGB channel must differ by strictly less than tolerance, and alpha is ignored. With the
     * default 30, 0xFF994A matches (0xFF, 0x7C, 0x4A) since 0x99 − 0x7C = 29, but 0xFF9A4A does
     * not, at 30.
     */
    private fun near(rgb: Int, r: Int, g: Int, b: Int, tolerance: Int = 30) =
        abs((rgb shr 16 and 0xff) - r) < tolerance && abs((rgb shr 8 and 0xff) - g) < tolerance && abs((rgb and 0xff) - b) < tolerance

    private fun pixels(img: BufferedImage, match: (Int) -> Boolean) =
        (0 until img.height).flatMap { y -> (0 until img.width).filter { x -> match(img.getRGB(x, y)) }.map { x -> x to y } }

    @Test
    fun textIsTypedColouredDraggedAndSaved() {
        val editor = openEditor(13)
        val view = editor.findViewById<View>(R.id.camera_crop_view)
        assertEquals("文字", editor.findViewById<TextView>(R.id.camera_tv_title).text)
        editor.findViewById<EditText>(R.id.camera_et_text_content).setText("你好")
        editor.findViewById<View>(R.id.camera_iv_sure).performClick()
        val colours = editor.findViewById<RecyclerView>(R.id.camera_recycler_view)
        // 18 colour swatches are expected; swatch 2 gives the colour the saved text is later
        // searched for.
        assertEquals(18, colours.adapter!!.itemCount)
        clickItem(colours, 2)
        frame(view)
        val cx = view.width / 2
        val cy = view.height / 2
        // The drag ends at (cx + 30, cy + 20); the mean x of the saved text must land at that x
        // within 6 pixels.
        drag(view, cx - 15, cy + 10, cx + 30, cy + 20)

        val saved = save(editor)
        val text = pixels(saved) { near(it, 0xFF, 0x7C, 0x4A) }
        assertTrue("text pixels: ${text.size}", text.size > 100)
        // View x minus left gives picture x. With a 1080-wide view and an 800-wide picture, left
        // is 140, and cx + 30 = 570 maps to 430.
        val left = cx - saved.width / 2
        assertEquals((cx + 30 - left).toDouble(), text.map { it.first }.average(), 6.0)
    }

    @Test
    fun textHandlesTurnAndEnlargeOrDeleteTheText() {
        val editor = openEditor(13)
        val view = editor.findViewById<View>(R.id.camera_crop_view)
        editor.findViewById<EditText>(R.id.camera_et_text_content).setText("水")
        editor.findViewById<View>(R.id.camera_iv_sure).performClick()
        frame(view)
        val cx = view.width / 2
        val cy = view.height / 2
        // the turn handle sits on the frame's bottom-right corner; dragging it away turns and enlarges
        val remote = ReflectionHelpers.getField<android.graphics.Rect>(view, "remoteDst")
        drag(view, remote.centerX(), remote.centerY(), cx + 90, cy + 10)
        val turned = pixels(save(editor)) { near(it, 0xFF, 0xFF, 0xFF, 12) }
        // After the turn and enlargement, the white pixels of the single character must span more
        // than 40 rows.
        val height = turned.maxOf { it.second } - turned.minOf { it.second }
        assertTrue("height $height", height > 40)

        val second = openEditor(13)
        val view2 = second.findViewById<View>(R.id.camera_crop_view)
        second.findViewById<EditText>(R.id.camera_et_text_content).setText("水")
        second.findViewById<View>(R.id.camera_iv_sure).performClick()
        frame(view2)
        val delete = ReflectionHelpers.getField<android.graphics.Rect>(view2, "deleteDst")
        touch(view2, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY())
        assertEquals("", (view2 as EditView).text)
    }

    /** Opens the editor on the newest picture after its file has become unreadable, as a damaged file is on a phone. */
    private fun openOnUnreadable(type: Int): PhotoEditBaseActivity {
        PictureStore.withPictures()
        allFilesAccess(true)
        val intent = pickNewest(type)
        // The file is overwritten only after the picker has listed and chosen it, so the editor
        // gets a valid path to unreadable bytes.
        File(intent.getStringExtra("imageUri")!!).writeText("not a picture")
        // Robolectric turns any bytes into a bitmap by default; with this off, decoding the text
        // file fails as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val editor = Robolectric.buildActivity(PhotoEditBaseActivity::class.java, intent).setup().get()
        idleUntil { true }
        return editor
    }

    @Test
    fun textOnAnUnreadablePictureDrawsAndItsSaveFails() {
        val editor = openOnUnreadable(13)
        editor.findViewById<EditText>(R.id.camera_et_text_content).setText("你好")
        editor.findViewById<View>(R.id.camera_iv_sure).performClick()
        frame(editor.findViewById(R.id.camera_crop_view))
        editor.findViewById<View>(R.id.camera_tv_save).performClick()
        assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stickersAreAddedMovedUpToTenAndSaved() {
        val editor = openEditor(14)
        val view = editor.findViewById<View>(R.id.camera_sticker_view)
        val list = editor.findViewById<RecyclerView>(R.id.camera_recycler_view2)
        // 30 stickers are listed; items 0 to 9 fill the limit of ten, so the click on item 10 only
        // shows the limit toast.
        assertEquals(30, list.adapter!!.itemCount)
        val cx = view.width / 2
        val cy = view.height / 2
        clickItem(list, 0)
        frame(view)
        // The first sticker is moved 60 pixels right before the others are added. The checks below
        // expect its colour at cx + 60 and the tenth sticker's colour at the centre, using HSB
        // hues 0 and 0.3.
        drag(view, cx + 14, cy - 14, cx + 74, cy - 14)
        for (i in 1..9) clickItem(list, i)
        clickItem(list, 10)
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())

        val saved = save(editor)
        val left = cx - saved.width / 2
        val top = cy - saved.height / 2
        val first = java.awt.Color.HSBtoRGB(0f, 0.85f, 0.95f)
        val tenth = java.awt.Color.HSBtoRGB(0.3f, 0.85f, 0.95f)
        assertTrue(near(saved.getRGB(cx + 60 - left, cy - top), first shr 16 and 0xff, first shr 8 and 0xff, first and 0xff))
        assertTrue(near(saved.getRGB(cx - left, cy - top), tenth shr 16 and 0xff, tenth shr 8 and 0xff, tenth and 0xff))
    }

    @Test
    fun aStickerOnAnUnreadablePictureDrawsAndItsSaveFails() {
        val editor = openOnUnreadable(14)
        clickItem(editor.findViewById(R.id.camera_recycler_view2), 0)
        frame(editor.findViewById(R.id.camera_sticker_view))
        editor.findViewById<View>(R.id.camera_tv_save).performClick()
        assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun brushDrawsInColourAndWidthAndTheEraserTakesStrokesOff() {
        val editor = openEditor(15)
        val view = editor.findViewById<View>(R.id.camera_draw_paint_view)
        // Colour swatch 6 and seekbar progress 8 set the brush colour and width that the checks
        // below expect, with the colour as 0xC3528C.
        clickItem(editor.findViewById(R.id.camera_recycler_view3), 6)
        editor.findViewById<SeekBar>(R.id.camera_seekbar).progress = 8
        idleUntil { true }
        val x0 = view.width / 2 - 40
        val y = view.height / 2
        // The stroke runs 80 pixels along y, from 40 left of the centre to 40 right of it, with a
        // frame after each move.
        touch(view, MotionEvent.ACTION_DOWN, x0, y)
        touch(view, MotionEvent.ACTION_MOVE, x0 + 40, y); frame(view)
        touch(view, MotionEvent.ACTION_MOVE, x0 + 80, y); frame(view)
        touch(view, MotionEvent.ACTION_UP, x0 + 80, y)
        val eraser = editor.findViewById<TextView>(R.id.camera_tv_eraser)
        eraser.performClick()
        assertEquals("退出擦除", eraser.text)
        // The erase pass runs from 4 right of the centre to 4 past the stroke's end, so the left
        // half of the stroke stays and the right half goes.
        touch(view, MotionEvent.ACTION_DOWN, x0 + 44, y)
        touch(view, MotionEvent.ACTION_MOVE, x0 + 84, y); frame(view)
        eraser.performClick()
        assertEquals("擦除", eraser.text)

        val saved = save(editor)
        val left = view.width / 2 - saved.width / 2
        val top = view.height / 2 - saved.height / 2
        // x0 + 20 lies in the kept half; the second check needs the stroke to reach at least 3
        // pixels above its centre line.
        assertTrue(near(saved.getRGB(x0 + 20 - left, y - top), 0xC3, 0x52, 0x8C))
        assertTrue(near(saved.getRGB(x0 + 20 - left, y - 3 - top), 0xC3, 0x52, 0x8C))
        // x0 + 64 lies in the erased half. It must be far from the brush colour even at tolerance
        // 60, and its blue channel must be above 100.
        assertTrue(!near(saved.getRGB(x0 + 64 - left, y - top), 0xC3, 0x52, 0x8C, 60))
        assertTrue("erased ${Integer.toHexString(saved.getRGB(x0 + 64 - left, y - top))}", saved.getRGB(x0 + 64 - left, y - top) and 0xff > 100)
    }

    @Test
    fun watermarkTextIsTiledOverThePicture() {
        val editor = openEditor(16)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.camera_rl_bottom_mark).visibility)
        editor.findViewById<View>(R.id.camera_tv_wate_matermark).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText("机密")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { true }

        val saved = save(editor)
        // Grey within 8 of 0xBFBFBF counts as watermark. It must cover more than 1/40 of the area
        // and more than a third of the rows; for a 400×300 picture that means over 3000 pixels in
        // over 100 rows.
        val grey = pixels(saved) { near(it, 0xBF, 0xBF, 0xBF, 8) }
        assertTrue("watermark pixels ${grey.size}", grey.size > saved.width * saved.height / 40)
        val rows = grey.map { it.second }.toSet()
        assertTrue(rows.size > saved.height / 3)
    }

    @Test
    fun aPresetTextLongerThanTheLimitIsCutWithTheCursorAtItsEnd() {
        val editor = openEditor(16)
        editor.findViewById<View>(R.id.camera_tv_wate_matermark).performClick()
        val dialog = ShadowDialog.getLatestDialog() as EditContentDialog
        // 40 characters go in; the field must keep the first 30 (15 repeats), with the selection
        // end after the last kept character.
        dialog.setContent("添加水印", content = "机密".repeat(20))
        val field = dialog.findViewById<EditText>(R.id.tv_content)
        assertEquals("机密".repeat(15), field.text.toString())
        assertEquals(30, field.selectionEnd)
    }

    @Test
    fun anEmptyWatermarkTextLeavesThePictureAndTheEditorStaysUsable() {
        val editor = openEditor(16)
        val picture = editor.findViewById<EditView>(R.id.camera_crop_view).cropBitmap
        editor.findViewById<View>(R.id.camera_tv_wate_matermark).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { true }
        // An empty text must leave the very same bitmap, not recycled, and a save afterwards must
        // still succeed.
        assertTrue(editor.findViewById<EditView>(R.id.camera_crop_view).cropBitmap === picture && !picture.isRecycled)
        save(editor)
    }
}
