/*
 * Robolectric tests that run the picture effect screen against a local HTTP server, a seeded
 * picture store, all-files access and a login token, all prepared in @Before. Each test builds the
 * screen with a type and a picture, then pumps the main looper until savePath is set or the screen
 * is finishing. It then compares the written file's pixels with the source and follows the started
 * intent to the result screen. Last, it checks button text, toasts, MediaStore rows or the album
 * folder.
 */
package com.galrilor.camera.jiaoshe.camera.edit

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.camera.PictureBaseActivity
import com.galrilor.camera.jiaoshe.camera.ResultCameraBaseActivity
import com.galrilor.camera.jiaoshe.camera.utils.SharedPreUtils
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubdevice.PictureStore
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Job 5: AI effects computed by the image service's stand-in, shown, then saved into the gallery. */
@RunWith(RobolectricTestRunner::class)
class AiEffectTest {
    private lateinit var server: HttpServer
    private lateinit var pictures: List<String>

    @Before
    fun start() {
        // Port 0 is passed, and the next line reads the bound port back from server.address, so
        // the property names the port actually in use.
        server = StubServer.start(0)
        System.setProperty("stub.server", "http://127.0.0.1:${server.address.port}")
        pictures = PictureStore.withPictures()
        allFilesAccess(true)
        MmkvUtil.set("login_token", "signed-in") // a signed-in user's token; nothing in this app writes one
    }

    @After
    fun stop() {
        System.clearProperty("stub.server")
        server.stop(0)
    }

    /**
     * Builds the effect screen straight from an intent carrying type and imageUri, skipping the
     * picker; setup() takes it through create, start and resume.
     */
    private fun effect(type: Int, picture: String) = Robolectric.buildActivity(
        PictureBaseActivity::class.java, Intent().putExtra("type", type).putExtra("imageUri", picture)
    ).setup().get()

    /**
     * Samples every third pixel in both directions over the overlapping top-left area and counts
     * ARGB mismatches. For two 300×300 images that is 100×100 = 10,000 samples, so a threshold of
     * 1000 asks for about a tenth of them to differ.
     */
    private fun differing(a: BufferedImage, b: BufferedImage): Int =
        (0 until minOf(a.height, b.height) step 3).sumOf { y -> (0 until minOf(a.width, b.width) step 3).count { x -> a.getRGB(x, y) != b.getRGB(x, y) } }

    @Test
    fun selfieAnimeIsComputedShownAndSaved() {
        // Goes through the picker with type 1 rather than effect(), so the intent is the one the
        // picker really starts; the checks below treat pictures[2] as the picture it chose.
        val activity = Robolectric.buildActivity(PictureBaseActivity::class.java, pickNewest(1)).setup().get()
        // Waits until the effect file has been written and its path stored, or fails after
        // idleUntil's default ten seconds.
        idleUntil { activity.savePath != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.camera_tv_composition_tip).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.camera_ly_title_top).visibility)
        val source = ImageIO.read(File(pictures[2]))
        val result = ImageIO.read(File(activity.savePath!!))
        assertEquals(source.width, result.width)
        assertTrue(differing(source, result) > 1000)

        activity.findViewById<View>(R.id.camera_ly_view_unlock_video).performClick()
        // The started intent must carry the same savePath, so the result screen works on this
        // file.
        val shown = shadowOf(activity).nextStartedActivity
        assertEquals(activity.savePath, shown.getStringExtra("savePath"))
        val screen = Robolectric.buildActivity(ResultCameraBaseActivity::class.java, shown).setup().get()
        screen.findViewById<View>(R.id.camera_tv_complte).performClick()
        // Two seconds of device time let work that the save posted with a delay run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("完成", screen.findViewById<TextView>(R.id.camera_tv_complte).text)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val gallery = RuntimeEnvironment.getApplication().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        // Reads column 1 of every row as the stored path; generateSequence stops at the first
        // null, which comes when moveToNext() runs out of rows.
        val paths = generateSequence { if (gallery.moveToNext()) gallery.getString(1) else null }.toList()
        assertTrue(paths.contains(activity.savePath))
    }

    @Test
    fun aResultTheGalleryRefusesIsNotReportedSaved() {
        val activity = effect(2, pictures[0])
        idleUntil { activity.savePath != null }
        activity.findViewById<View>(R.id.camera_ly_view_unlock_video).performClick()
        val screen = Robolectric.buildActivity(ResultCameraBaseActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Refusal is switched on only after the result screen is built, so only the gallery save
        // is refused, not the effect.
        PictureStore.current.refuse = true
        screen.findViewById<View>(R.id.camera_tv_complte).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("保存", screen.findViewById<TextView>(R.id.camera_tv_complte).text.toString())
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertFalse(SharedPreUtils.getInstance().getDataList<String>("templates").contains(activity.savePath))
    }

    @Test
    fun eachTypeGetsItsOwnEffectAndOpensTheResult() {
        // results holds types 2 to 5 in order, so results[2] is type 4 and results[0] and
        // results[1] are types 2 and 3.
        val results = (2..5).map { type ->
            val activity = effect(type, pictures[0])
            idleUntil { activity.savePath != null }
            activity.findViewById<View>(R.id.camera_ly_view_unlock_video).performClick()
            assertEquals(ResultCameraBaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            ImageIO.read(File(activity.savePath!!))
        }
        val source = ImageIO.read(File(pictures[0]))
        assertEquals(source.width * 2, results[2].width) // 4: quality enhance doubles the size
        results.forEach { assertTrue(differing(source, it) > 500) }
        // Types 2 and 3 must give different colours at pixel (10, 10), so they are not the same
        // effect.
        assertNotEquals(results[0].getRGB(10, 10), results[1].getRGB(10, 10))
    }

    @Test
    fun refusedPictureEndsInTheErrorToast() {
        // A new TYPE_INT_RGB image is all black, so this 200×200 file has one uniform colour
        // throughout.
        val flat = File(File(pictures[0]).parentFile, "blank.png")
        ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", flat)
        val album = albumFiles()
        val activity = effect(1, flat.path)
        // On failure the screen closes itself, so finishing, not savePath, is the signal to wait
        // for.
        idleUntil { activity.isFinishing }
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        assertEquals(null, activity.savePath)
        assertEquals(album, albumFiles())
    }

    @Test
    fun withoutATokenTheServiceRefusesAndTheScreenCloses() {
        // Overwrites the token set in start() with an empty one; the test expects the same toast
        // and outcome as for the refused picture.
        MmkvUtil.set("login_token", "")
        val activity = effect(2, pictures[0])
        idleUntil { activity.isFinishing }
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
        assertEquals(null, activity.savePath)
    }
}
