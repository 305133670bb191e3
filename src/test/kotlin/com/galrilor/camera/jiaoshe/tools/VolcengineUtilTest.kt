/*
 * Robolectric tests of VolcengineUtil.loadHS, each call turned into a string by call() and checked
 * against either the server from ToolsKit.startServer or a one-answer HttpServer built here.
 * answering() points the stub.server system property at its new server each time, so within a test
 * each answer replaces the one before, in order. tearDown stops the ToolsKit server.
 */
package com.galrilor.camera.jiaoshe.tools

import android.graphics.Bitmap
import android.graphics.Color
import com.galrilor.camera.jiaoshe.tools.utils.Base64Util
import com.galrilor.camera.jiaoshe.tools.utils.VolcengineCallBack
import com.galrilor.camera.jiaoshe.tools.utils.VolcengineUtil
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The request VolcengineUtil makes for each type, and how it reads the answer, error paths included. */
@RunWith(RobolectricTestRunner::class)
class VolcengineUtilTest {

    @After
    fun tearDown() = ToolsKit.stopServer()

    /** "ok:<data>" or "error", as the callback reports it. */
    private fun call(type: Int, style: String, image: String = photo()): String {
        // The callback may come on another thread; the latch makes the test wait, and after 30
        // seconds the assert fails instead of hanging.
        var result = ""
        val done = CountDownLatch(1)
        VolcengineUtil().loadHS(type, image, style, object : VolcengineCallBack {
            // finish and error both count down, so whichever comes ends the wait.
            override fun finish(data: String) { result = "ok:$data"; done.countDown() }
            override fun error() { result = "error"; done.countDown() }
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return result
    }

    /** A 64x48 JPEG, left half red and right half blue, as Base64Util sends it. */
    private fun photo(): String {
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // Column 32 is the split: x 0–31 red, x 32–63 blue.
        for (y in 0 until 48) for (x in 0 until 64) bitmap.setPixel(x, y, if (x < 32) Color.RED else Color.BLUE)
        // A JPEG at quality 90, Base64-encoded by the app's own Base64Util.
        return Base64Util.encode(ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray())
    }

    @Test
    fun eachTypeSendsItsActionAndStyleFieldsSignedAndGetsItsKindOfAnswer() {
        ToolsKit.startServer()
        // Types 1 to 5, each with its style field; type 4 sends an empty style.
        for ((type, style) in listOf(1 to "901", 2 to "hkcartoon", 3 to "ukiyoe_cartoon", 4 to "", 5 to "jzcartoon")) {
            val answer = call(type, style)
            val image = ImageIO.read(ByteArrayInputStream(Base64Util.decode(answer.removePrefix("ok:"))))
            // Each image type answers at the 64x48 size that was sent.
            assertEquals("type $type", 64 to 48, image.width to image.height)
        }
        val mask = ImageIO.read(ByteArrayInputStream(Base64Util.decode(call(10, "").removePrefix("ok:"))))
        // Type 10 answers with a greyscale mask.
        assertEquals(java.awt.image.BufferedImage.TYPE_BYTE_GRAY, mask.type)
        // Type 9 answers with video bytes, which carry ftyp at offset 4 like any MP4.
        val video = Base64Util.decode(call(9, "").removePrefix("ok:"))!!
        assertEquals("ftyp", String(video, 4, 4))
    }

    @Test
    fun aStyleOrTypeTheServiceDoesNotKnowOrAPictureItCannotReadEndsInError() {
        ToolsKit.startServer()
        // An unknown style, an unknown type (7) and bytes that are not an image each end in
        // error().
        assertEquals("error", call(2, "watercolour"))
        assertEquals("error", call(7, "jpcartoon"))
        assertEquals("error", call(4, "", image = Base64Util.encode("not a picture".toByteArray())))
    }

    /** A server of the test's own that gives one fixed answer, to read the app's side of it. */
    private fun answering(status: Int, body: String) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            val bytes = body.toByteArray()
            // The length is that of the encoded bytes, not of the string.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("stub.server", "http://127.0.0.1:" + server.address.port)
    }

    @Test
    fun answersAreReadByCodeAndTheFieldOfTheType() {
        // One body serves all three: type 1 reads data.image, type 10 data.mask and type 9
        // data.video.
        answering(200, """{"code":10000,"data":{"image":"aW1n","mask":"bWFzaw==","video":"dmlk"}}""")
        assertEquals("ok:aW1n", call(1, "0"))
        assertEquals("ok:bWFzaw==", call(10, ""))
        assertEquals("ok:dmlk", call(9, ""))
        // code 10000 without the field: "error" as data, which decodes to nothing
        answering(200, """{"code":10000,"data":{}}""")
        // With code 10000 and no field, finish still gets the text error, which Base64Util.decode
        // turns into null.
        assertEquals("ok:error", call(3, "pixar"))
        assertNull(Base64Util.decode("error"))
        // A code other than 10000 goes to error(), even with status 200.
        answering(200, """{"code":50411,"message":"Pre Img Risk Not Pass"}""")
        assertEquals("error", call(1, "0"))
        // Status 500 goes to error(), even with a valid body.
        answering(500, """{"code":10000,"data":{"image":"aW1n"}}""")
        assertEquals("error", call(1, "0"))
        // A body that is not JSON goes to error().
        answering(200, "<html>busy</html>")
        assertEquals("error", call(1, "0"))
    }
}
