/*
 * Robolectric tests of the tools tab: its tiles, the banner's camera, a tool's intro screen and
 * the picture picker, checking which screen each tap starts and what the intent carries. setUp
 * prepares the device pictures, installs StandInCamera and grants CAMERA before any activity
 * opens. tearDown waits for ProcessCameraProvider.shutdown to complete. assertNear, at the end,
 * compares colours channel by channel and is also used by ToolsServiceTest.
 */
package com.galrilor.camera.jiaoshe.tools

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.airbnb.lottie.LottieAnimationView
import com.galrilor.camera.jiaoshe.dialog.StorePermissionDialog
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubdevice.StandInCamera
import stubdevice.StandInImage
import stubdevice.StandInRegionDecoder
import stubdevice.StandInSession
import stubdevice.StandInSurfaceView

/** The tools tab, a photo from its banner, a tool's intro and the picture picker. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInSession::class, StandInImage::class, StandInSurfaceView::class, StandInRegionDecoder::class])
class ToolsTabTest {
    /**
     * The picker's pictures as setUpDevice returned them; the intro test expects pictures[1]'s
     * path when picture index 1 is chosen.
     */
    private lateinit var pictures: List<File>

    @Before
    fun setUp() {
        pictures = ToolsKit.setUpDevice()
        StandInCamera.install(RuntimeEnvironment.getApplication())
        // Only CAMERA is granted, and the intro test still expects StorePermissionDialog when Use
        // is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // shutdown returns a future; waiting until it is done means the next test starts after
        // CameraX has finished closing.
        val done = ProcessCameraProvider.shutdown()
        ToolsKit.waitFor("CameraX shut down") { done.isDone }
    }

    @Test
    fun toolsTabShowsTheBannerAndFourToolTiles() {
        val main = ToolsKit.openToolsTab()
        // The banner, rl_top, and all four tool tiles must be visible.
        for (id in listOf(R.id.rl_top, R.id.iv_camera_bbfx, R.id.iv_camera_rxmh, R.id.iv_camera_rxtx, R.id.iv_camera_lzpxf)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
        main.findViewById<View>(R.id.iv_camera_lzpxf).performClick()
        // The old-photo tile opens the intro with camera_type 4; the default of 0 would show if
        // the extra were missing.
        assertEquals(4, ToolsKit.next(main, CameraPreActivity::class.java).intent.getIntExtra("camera_type", 0))
    }

    @Test
    fun hairstyleTileHidesOnAXiaomiChannel() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the channel value in the package's metadata before the tab opens.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi_store")
        val main = ToolsKit.openToolsTab()
        // The tile is INVISIBLE, not GONE, so it keeps its space while the next tile still shows.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.iv_camera_bbfx).visibility)
        assertTrue(main.findViewById<View>(R.id.iv_camera_rxmh).isShown)
    }

    @Test
    fun bannerTakesAPhotoShowsItAndSavesItIntoTheAppFolder() {
        val main = ToolsKit.openToolsTab()
        main.findViewById<View>(R.id.rl_top).performClick()
        val camera = ToolsKit.next(main, TakePictureActivity::class.java)
        // Waits for StandInSession.streaming to read "1", then "0" after the switch; the second
        // wait is named for the back lens.
        ToolsKit.waitFor("the camera") { StandInSession.streaming == "1" }
        camera.findViewById<View>(R.id.iv_take_picture_switch).performClick()
        ToolsKit.waitFor("the back lens") { StandInSession.streaming == "0" }
        camera.findViewById<View>(R.id.iv_photograph).performClick()
        // The save button shows only once the shot is on screen.
        ToolsKit.waitFor("the shot") { camera.findViewById<View>(R.id.iv_photo_save).isShown }
        assertTrue(camera.findViewById<View>(R.id.iv_take_picture_pre).isShown)
        camera.findViewById<View>(R.id.iv_photo_save).performClick()
        ToolsKit.idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // the back lens's frame (the test card, cropped to 9:16), unmirrored, in <storage>/<app_name> (the app reworks front-lens shots only)
        val shot = ImageIO.read(ToolsKit.album().single())
        // 810x1440 is 9:16, since 810/1440 = 0.5625 = 9/16.
        assertEquals(810 to 1440, shot.width to shot.height)
        // Yellow at x=60 and red at x=750 show the frame kept its left-to-right order; a mirrored
        // frame would swap them.
        assertNear(0xFFFF00, shot.getRGB(60, 320))
        assertNear(0xFF0000, shot.getRGB(750, 320))
    }

    @Test
    fun toolIntroAsksForStorageThenThePickersNextOpensTheTool() {
        val main = ToolsKit.openToolsTab()
        main.findViewById<View>(R.id.iv_camera_rxmh).performClick()
        val pre = ToolsKit.next(main, CameraPreActivity::class.java)
        assertEquals("人像漫画", pre.findViewById<TextView>(R.id.tv_camera_pre_title).text)
        // Lottie loads its composition asynchronously, so the test waits for it before tapping
        // Use.
        ToolsKit.waitFor("the demo") { pre.findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).composition != null }
        pre.findViewById<View>(R.id.tv_camera_pre_use).performClick()
        ToolsKit.idle()
        // Use asks for storage first: StorePermissionDialog shows, and no activity has been
        // started yet.
        assertTrue(ShadowDialog.getLatestDialog() is StorePermissionDialog)
        assertNull(shadowOf(pre).nextStartedActivity)
        // Dismissing the dialog lets throughPicker carry on from the same intro.
        ShadowDialog.getLatestDialog().dismiss()
        val cartoon = throughPicker(pre, RxmhActivity::class.java, 1)
        assertEquals(pictures[1].path, cartoon.intent.getStringExtra("selected_image"))
        // The cartoon tool receives the picked file's path and camera_type 2.
        assertEquals(2, cartoon.intent.getIntExtra("camera_type", 0))
    }

    @Test
    fun introShowsEachToolsTitleAndTagline() {
        val app = RuntimeEnvironment.getApplication()
        // Type 1 has an empty tagline, and each other type has its own.
        for ((type, title, message) in listOf(Triple(1, "百变发型", ""), Triple(3, "人像特效", "多种风格特效，自拍更吸睛"),
                Triple(4, "老照片修复", "无损修复高清画质，还原你记忆中的色彩"), Triple(9, "图片流动", "让图片动起来，焕发自然活力"))) {
            // Each type gets a fresh intro, built straight from an Intent without the tab.
            val pre = Robolectric.buildActivity(CameraPreActivity::class.java, Intent(app, CameraPreActivity::class.java).putExtra("camera_type", type)).setup().get()
            assertEquals(title, pre.findViewById<TextView>(R.id.tv_camera_pre_title).text)
            assertEquals(message, pre.findViewById<TextView>(R.id.tv_camera_pre_message).text.toString())
        }
    }

    @Test
    fun pickerNeedsAChoiceAndItsCameraTileBringsTheNewPhotoBack() {
        val app = RuntimeEnvironment.getApplication()
        val picker = Robolectric.buildActivity(SelectPictureActivity::class.java, Intent(app, SelectPictureActivity::class.java).putExtra("camera_type", 1)).setup().get()
        // Next with nothing picked only shows a toast.
        picker.findViewById<View>(R.id.tv_select_picture_next).performClick()
        ToolsKit.idle()
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast())
        laidOut(picker).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_image_button).performClick()
        // The camera is started for a result; its intent is reused to build the
        // TakePictureActivity.
        val request = shadowOf(picker).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(TakePictureActivity::class.java, request.intent).setup().get()
        ToolsKit.waitFor("the camera") { StandInSession.streaming != null }
        camera.findViewById<View>(R.id.iv_photograph).performClick()
        // Opened from the picker, the camera finishes itself after the shot and returns the file
        // path under imageUri.
        ToolsKit.waitFor("the shot") { camera.isFinishing }
        val path = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        // The camera's result is handed back to the picker, which then reloads its album.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        ToolsKit.waitFor("the album reload") { laidOut(picker).adapter!!.itemCount == 5 }
        // Position 1 holds the new photo, as the path check on the next screen shows.
        laidOut(picker).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
        picker.findViewById<View>(R.id.tv_select_picture_next).performClick()
        assertEquals(path, ToolsKit.next(picker, BbfxActivity::class.java).intent.getStringExtra("selected_image"))
    }
}

/** Colours within a JPEG's error of each other. */
fun assertNear(expected: Int, actual: Int, tolerance: Int = 40) {
    // Compares red, green and blue separately; with the default of 40, 0xD02020 matches 0xF00000
    // (each channel off by 32) but not 0x800000 (red off by 80).
    for (shift in listOf(16, 8, 0)) {
        // Kotlin's infix shr and and have equal precedence and group left to right, so this reads
        // (expected shr shift) and 0xff.
        val e = expected shr shift and 0xff
        val a = actual shr shift and 0xff
        // The message prints both colours as six hex digits, with alpha masked off.
        assertTrue("expected %06x, got %06x".format(expected and 0xffffff, actual and 0xffffff), Math.abs(e - a) <= tolerance)
    }
}
