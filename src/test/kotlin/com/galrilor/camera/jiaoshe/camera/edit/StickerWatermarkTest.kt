/*
 * Opens the sticker and watermark catalogue activity by class name with edit_more_type 1 or 2, and
 * checks its title, its item count and where tapping an item leads. Looking the class up by
 * reflection lets the file compile without it, and assumeTrue skips each test when the class is
 * absent. The manifest check fails a test when the class exists but no activity resolves for the
 * intent.
 */
package com.galrilor.camera.jiaoshe.camera.edit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 4: the sticker and watermark catalogue, opened by its intent. It opens HomeCamera2Activity
 * (camera-screen area): skipped until both are in one build (by class name, so it compiles).
 */
@RunWith(RobolectricTestRunner::class)
class StickerWatermarkTest {

    private fun open(type: Int): Activity {
        val name = "com.galrilor.camera.jiaoshe.camera.StickerWatermarkActivity"
        val cls = runCatching { Class.forName(name).asSubclass(Activity::class.java) }.getOrNull()
        assumeTrue("StickerWatermarkActivity is not in this build", cls != null)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app, name).putExtra("edit_more_type", type)
        assertNotNull("registered in the manifest", app.packageManager.resolveActivity(intent, 0))
        return Robolectric.buildActivity(cls!!, intent).setup().get()
    }

    private fun tapItem(activity: Activity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark)
        // Scrolling first brings the position into the laid-out range. relayout then binds it, so
        // the view holder lookup does not return null.
        list.scrollToPosition(position)
        relayout(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun stickerOpensThePickerForTheStickerEditor() {
        allFilesAccess(true)
        val activity = open(1)
        assertEquals("精美贴纸", activity.findViewById<TextView>(R.id.camera_tv_sticker_watermark_title).text)
        // Type 1 shows the sticker title and 30 items.
        assertEquals(30, activity.findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark).adapter!!.itemCount)
        tapItem(activity, 5)
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals("com.galrilor.camera.jiaoshe.camera.SelectPictureBaseVMActivity", picker.component!!.className)
        // Tapping sticker 5 opens the picker with type 14, the type the picker uses to lead on to
        // the sticker editor.
        assertEquals(14, picker.getIntExtra("type", 0))
    }

    @Test
    fun watermarkOpensTheCameraScreen() {
        // No all-files access is granted for type 2, because a watermark tap goes to the camera
        // screen and not to the picker.
        val activity = open(2)
        assertEquals("炫酷水印", activity.findViewById<TextView>(R.id.camera_tv_sticker_watermark_title).text)
        assertEquals(15, activity.findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark).adapter!!.itemCount)
        tapItem(activity, 3)
        assertEquals("com.galrilor.camera.jiaoshe.camera.HomeCamera2Activity", shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.camera_iv_sticker_watermark_back).performClick()
        // The back control finishes the catalogue.
        assertEquals(true, activity.isFinishing)
    }
}
