/*
 * Robolectric tests that open each photo tool, let it send its picture over HTTP, and check the
 * dialogs, the toast and the image or video written to the album. setUp calls ToolsKit.startServer
 * and ToolsKit.setUpDevice before opening the tools tab, and tearDown stops the server again.
 * Waits poll through ToolsKit.waitFor on the dialogs Robolectric has recorded as shown. saved()
 * reads the album's only file, so a test that saves twice or not at all fails there.
 */
package com.galrilor.camera.jiaoshe.tools

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.galrilor.camera.jiaoshe.tools.dialog.LoadingDialog
import com.galrilor.camera.jiaoshe.tools.dialog.LoadingFailDialog
import com.galrilor.camera.jiaoshe.tools.view.CustomerVideoView
import java.io.File
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each tool sends the chosen picture to the visual service (the stand-in server) and keeps, shows and saves the answer. */
@RunWith(RobolectricTestRunner::class)
class ToolsServiceTest {
    /**
     * The tools tab activity opened in setUp; every tool here is launched from it, by a tile or
     * through openType's intro.
     */
    private lateinit var main: Activity

    @Before
    fun setUp() {
        ToolsKit.startServer()
        ToolsKit.setUpDevice()
        main = ToolsKit.openToolsTab()
    }

    @After
    fun tearDown() = ToolsKit.stopServer()

    /**
     * Every LoadingDialog shown since the test began, in show order, whether or not it is still on
     * screen; the tests count one per request.
     */
    private fun loadings() = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>()

    /** Waits for the service's answer: the loading dialog has come and gone, and no failure dialog. */
    private fun awaitAnswer() {
        // Holds only once exactly one loading dialog has ever been shown and it has been
        // dismissed, so a second or repeated request would keep this condition false.
        ToolsKit.waitFor("the answer") { loadings().size == 1 && !loadings()[0].isShowing && shadowOf(loadings()[0]).hasBeenDismissed() }
        // The loading dialog also closes on failure (see the failure test), so this check keeps a
        // failed request from passing as an answer.
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingFailDialog })
    }

    /**
     * single() throws if the album holds no file or more than one, so each test may save exactly
     * once.
     */
    private fun saved(): BufferedImage = ImageIO.read(ToolsKit.album().single())

    @Test
    fun hairstyleShowsKeepsAndSavesTheRestyledPhoto() {
        val tool = openTool(main, R.id.iv_camera_bbfx, BbfxActivity::class.java)
        // Tapping this style tile sends the request; awaitAnswer then requires it to be the only
        // request so far.
        tool.findViewById<View>(R.id.rl_bbfx_changfa).performClick()
        awaitAnswer()
        // After the answer, the chosen tile's selection view is visible.
        assertTrue(tool.findViewById<View>(R.id.view_changfa_select).isShown)
        // back to the original and again to the style: kept, no second request
        Thread.sleep(1100) // a tile takes one tap a second
        // Going to the original and back must reuse the kept result: single() below fails if a
        // second loading dialog appeared.
        tool.findViewById<View>(R.id.rl_bbfx_yuantu).performClick()
        tool.findViewById<View>(R.id.rl_bbfx_changfa).performClick()
        ToolsKit.idle()
        assertFalse(loadings().single().isShowing)
        tool.findViewById<View>(R.id.tv_bbfx_save).performClick()
        ToolsKit.idle()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // Saving also closes the tool.
        assertTrue(tool.isFinishing)
        // the red/blue photo, its top third recoloured for the style, the rest as sent
        val image = saved()
        // The result comes back at the size that was sent.
        assertEquals(640 to 480, image.width to image.height)
        // assertNear allows 40 per channel for JPEG loss; the samples at y=400 lie below the
        // recoloured top third.
        assertNear(0xD02020, image.getRGB(100, 400))
        assertNear(0x2020D0, image.getRGB(540, 400))
        // Masking each channel to its top three bits with 0xE0E0E0 hides small JPEG noise, so the
        // two rows differ only if the top was really recoloured.
        assertNotEquals(image.getRGB(100, 50) and 0xE0E0E0, image.getRGB(100, 400) and 0xE0E0E0)
    }

    @Test
    fun portraitCartoonShowsAndSavesTheCartoon() {
        val tool = openTool(main, R.id.iv_camera_rxmh, RxmhActivity::class.java, 1)
        tool.findViewById<View>(R.id.rl_rxmh_riman).performClick()
        awaitAnswer()
        // The dismissed loading dialog alone does not show the image view is filled, so the test
        // also waits for a drawable before saving.
        ToolsKit.waitFor("the cartoon on screen") { tool.findViewById<ImageView>(R.id.iv_rxmh_picture).drawable != null }
        tool.findViewById<View>(R.id.tv_rxmh_save).performClick()
        ToolsKit.idle()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        val image = saved()
        assertEquals(300 to 400, image.width to image.height)
        // The left and right samples differ, so the saved cartoon is not one flat colour.
        assertNotEquals(image.getRGB(50, 200), image.getRGB(250, 200))
    }

    @Test
    fun portraitEffectSavesTheEffectOfTheCompressedPhoto() {
        val tool = openTool(main, R.id.iv_camera_rxtx, RxtxActivity::class.java, 2)
        tool.findViewById<View>(R.id.rl_rxtx_tians).performClick()
        awaitAnswer()
        tool.findViewById<View>(R.id.tv_rxtx_save).performClick()
        ToolsKit.idle()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // the 1600x1200 photo went compressed to 800x600
        assertEquals(800 to 600, saved().let { it.width to it.height })
    }

    @Test
    fun oldPhotoRepairStretchesTheColoursAndSaves() {
        val tool = openTool(main, R.id.iv_camera_lzpxf, LzpxfActivity::class.java)
        // This tool sends its request as soon as it opens, with no style tap.
        awaitAnswer()
        tool.findViewById<View>(R.id.tv_lzpxf_save).performClick()
        ToolsKit.idle()
        // red and blue stretched to their full range
        val (left, right) = saved().let { it.getRGB(100, 240) to it.getRGB(540, 240) }
        // Bits 16–23 hold red and bits 0–7 blue: the left point must be near full red with little
        // blue, and the right point the reverse.
        assertTrue((left shr 16 and 0xff) > 240 && (left and 0xff) < 40)
        assertTrue((right and 0xff) > 240 && (right shr 16 and 0xff) < 40)
    }

    /** The user leaves the tool before its answer and opens it again: the first answer, coming first, touches nothing. */
    private fun leftBeforeTheAnswer(tool: Activity, back: Int, again: () -> Unit) {
        // Taps the tool's back button, reopens through again, and then waits for the second
        // request to finish.
        tool.findViewById<View>(back).performClick()
        assertTrue(tool.isFinishing)
        // Robolectric does not destroy a finishing activity on its own, so pause, stop and destroy
        // are called through instrumentation to tear it down fully.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().run { callActivityOnPause(tool); callActivityOnStop(tool); callActivityOnDestroy(tool) }
        Thread.sleep(1100) // a tile takes one tap a second
        again()
        // Waits for the second loading dialog, at index 1, to close; a failure dialog at that
        // point means the first answer disturbed the second request.
        ToolsKit.waitFor("the second answer") { loadings().size == 2 && !loadings()[1].isShowing }
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingFailDialog })
    }

    @Test
    fun portraitEffectLeftBeforeItsAnswerIsNotTouchedByIt() {
        val tool = openTool(main, R.id.iv_camera_rxtx, RxtxActivity::class.java, 2)
        // The effect tool sends its request only after a style tap, so the tap comes before
        // leaving.
        tool.findViewById<View>(R.id.rl_rxtx_tians).performClick()
        leftBeforeTheAnswer(tool, R.id.iv_rxtx_back) {
            // The reopened tool repeats the same tap to start the second request.
            openTool(main, R.id.iv_camera_rxtx, RxtxActivity::class.java, 2).findViewById<View>(R.id.rl_rxtx_tians).performClick()
        }
    }

    @Test
    fun oldPhotoRepairLeftBeforeItsAnswerIsNotTouchedByIt() {
        val tool = openTool(main, R.id.iv_camera_lzpxf, LzpxfActivity::class.java)
        // Repair requests as soon as it opens, so leaving at once leaves its request in flight.
        leftBeforeTheAnswer(tool, R.id.iv_lzpxf_back) { openTool(main, R.id.iv_camera_lzpxf, LzpxfActivity::class.java) }
    }

    /** Types 5 and 10 have intros but no tile; they open as CameraFragment opens the others. */
    private fun <T : Activity> openType(type: Int, tool: Class<T>, picture: Int): T {
        // Builds the intro with CAMERA_TYPE set to type, then goes through the picker to the tool
        // with the given picture index.
        val pre = org.robolectric.Robolectric.buildActivity(CameraPreActivity::class.java,
            Intent(main, CameraPreActivity::class.java).putExtra(CameraFragment.CAMERA_TYPE, type)).setup().get()
        return throughPicker(pre, tool, picture)
    }

    @Test
    fun skySegmentShowsAndSavesTheSkyMask() {
        // Type 10 opens the same LzpxfActivity as repair and also requests straight away.
        val tool = openType(10, LzpxfActivity::class.java, 1)
        awaitAnswer()
        tool.findViewById<View>(R.id.tv_lzpxf_save).performClick()
        ToolsKit.idle()
        // green half: no sky; white half: sky
        assertNear(0x000000, saved().getRGB(50, 200))
        assertNear(0xFFFFFF, saved().getRGB(250, 200))
    }

    @Test
    fun styleConversionSavesASketchOfThePhoto() {
        // Type 5 also uses LzpxfActivity, here with picture 0.
        val tool = openType(5, LzpxfActivity::class.java, 0)
        awaitAnswer()
        tool.findViewById<View>(R.id.tv_lzpxf_save).performClick()
        ToolsKit.idle()
        assertNear(0xFFFFFF, saved().getRGB(100, 240))
        // A blue channel under 200 at x=319 means a darker stroke there, while x=100 stays near
        // white.
        assertTrue((saved().getRGB(319, 240) and 0xff) < 200)
    }

    @Test
    fun pictureFlowPlaysAndSavesTheVideo() {
        // Type 9 opens TpldActivity, which plays the answer as a video.
        val tool = openType(9, TpldActivity::class.java, 0)
        awaitAnswer()
        val video = tool.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        assertTrue(video.isShown)
        val path = shadowOf(video).videoPath
        // In an MP4 file, bytes 4–7 hold the ASCII box type ftyp, so this checks that the played
        // file is an MP4 container.
        assertEquals("ftyp", File(path).readBytes().copyOfRange(4, 8).toString(Charsets.US_ASCII))
        tool.findViewById<View>(R.id.tv_picture_hzp_save).performClick()
        ToolsKit.idle()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // Saving copies the played file byte for byte into the album.
        assertTrue(File(path).readBytes().contentEquals(ToolsKit.album().single().readBytes()))
    }

    @Test
    fun aFailedAnswerShowsTheFailureDialogAndSaveAsksToTryAgain() {
        ToolsKit.stopServer()
        // Binding port 0 picks a free loopback port, and use closes the socket at once, so nothing
        // listens there afterwards.
        val closed = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        // Points stub.server at that closed port, so the tool's request cannot connect.
        System.setProperty("stub.server", "http://127.0.0.1:$closed")
        val tool = openType(9, TpldActivity::class.java, 0)
        ToolsKit.waitFor("the failure") { ShadowDialog.getLatestDialog() is LoadingFailDialog }
        // Once the failure dialog is up, no loading dialog may still be showing.
        assertFalse(loadings().any { it.isShowing })
        tool.findViewById<View>(R.id.tv_picture_hzp_save).performClick()
        ToolsKit.idle()
        // With no answer, save only shows the retry toast.
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        // The failure dialog's cancel button closes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_fail_cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
