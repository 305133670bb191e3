// Stand-in for the phone's camera hardware under Robolectric, the app's host. Robolectric's own
// camera shadows let CameraX find the cameras, open one and configure a session, but a capture
// request never exposes a frame, so ImageCapture never delivers a picture and a SurfaceView
// preview never gets a Surface. These shadows fill exactly those gaps, below CameraX: the session
// answers every request with a capture result and, for a still capture, exposes one frame onto the
// request's ImageReader; that frame's plane holds a real JPEG (a colour test card of the stream's
// size, turned by the JPEG_ORIENTATION the request asks for, as a camera that rotates its JPEGs
// does); a SurfaceView gets a Surface of the size asked for. One more gap is in Robolectric's
// legacy graphics: its region decoder returns blank bitmaps, so CameraX, which crops a photo with
// one, would save a blank picture; the region decoder here keeps the region's pixels.
package stubdevice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession.CaptureCallback
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong

object StandInCamera {
    /** Puts a back camera "0" and a front camera "1" into the device, JPEG up to 1440x1080; none streams yet. */
    fun install(context: Context) {
        StandInSession.streaming = null
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
            shadow.set(CameraCharacteristics.LENS_FACING, facing)
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            val streams = StreamConfigurationMapBuilder.newBuilder()
            // HAL formats: 0x21 BLOB (JPEG), 0x22 implementation defined (preview), 0x23 YUV_420_888
            for (size in listOf(Size(1440, 1080), Size(640, 480), Size(320, 240))) {
                for (format in listOf(0x21, 0x22, 0x23)) streams.addOutputSize(format, size)
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build())
            shadowOf(manager).addCamera(id, characteristics)
        }
    }

    /** The picture the sensor sees: colour bars over a dark-to-light ramp, as JPEG bytes. */
    fun testCard(width: Int, height: Int): ByteArray {
        val bars = intArrayOf(Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE)
        val pixels = IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            if (y < height * 2 / 3) bars[x * bars.size / width] else Color.rgb(x * 255 / width, x * 255 / width, x * 255 / width)
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }
}

/** The capture session: each request gets a result; a still capture exposes a frame first. */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class StandInSession : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSessionImpl
    private var sequence = 0
    private var frame = 0L
    private val clock = Handler(Looper.getMainLooper())
    private var repeating: Runnable? = null
    private val requestField = CaptureResult::class.java.getDeclaredField("mRequest").also { it.isAccessible = true }

    init {
        opened++
    }

    companion object {
        /** How many capture sessions have been opened: each (re)binding opens one. */
        var opened = 0

        /** The id of the camera whose session last started streaming ("0" back, "1" front). */
        var streaming: String? = null

        /** The rotation the last still capture asked for; the JPEG's pixels come turned by it. */
        var jpegOrientation = 0
    }

    private fun answer(requests: List<CaptureRequest>, callback: CaptureCallback?, post: (Runnable) -> Unit, still: Boolean): Int {
        val id = ++sequence
        post(Runnable {
            for (request in requests) {
                val number = ++frame
                var timestamp = number
                if (still) {
                    jpegOrientation = request.get(CaptureRequest.JPEG_ORIENTATION) ?: 0
                    request.targets.forEach { expose(it)?.let { t -> timestamp = t } }
                }
                val result = TotalCaptureResultBuilder.newBuilder()
                    .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                    .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                    .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
                    .set(CaptureResult.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_OFF)
                    .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_INACTIVE)
                    .setSequenceId(id)
                    .build()
                requestField.set(result, request)
                callback?.onCaptureStarted(session, request, timestamp, number)
                callback?.onCaptureCompleted(session, request, result)
            }
            callback?.onCaptureSequenceCompleted(session, id, frame)
        })
        return id
    }

    /** One frame onto an ImageReader's surface; its timestamp, or null for any other surface. */
    private fun expose(target: Surface): Long? {
        if (target.javaClass.name != "org.robolectric.shadows.ShadowImageReader\$FakeSurface") return null
        target.unlockCanvasAndPost(target.lockCanvas(null))
        val reader = target.javaClass.getDeclaredField("this\$0").also { it.isAccessible = true }.get(target)
        val count = ShadowImageReader::class.java.getDeclaredField("imageCount").also { it.isAccessible = true }
        return (count.get(reader) as AtomicLong).get()
    }

    private fun on(handler: Handler?): (Runnable) -> Unit = { (handler ?: Handler(Looper.myLooper()!!)).post(it) }
    private fun on(executor: Executor): (Runnable) -> Unit = { executor.execute(it) }

    /** A repeating request is answered again every 100 ms until it is replaced or stopped. */
    private fun repeat(requests: List<CaptureRequest>, callback: CaptureCallback?, post: (Runnable) -> Unit): Int {
        stopRepeating()
        streaming = session.device.id
        val id = answer(requests, callback, post, false)
        repeating = object : Runnable {
            override fun run() {
                answer(requests, callback, post, false)
                clock.postDelayed(this, 100)
            }
        }.also { clock.postDelayed(it, 100) }
        return id
    }

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CaptureCallback?, handler: Handler?) =
        repeat(listOf(request), callback, on(handler))

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CaptureCallback?) =
        repeat(listOf(request), callback, on(executor))

    @Implementation
    protected fun setRepeatingBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CaptureCallback?) =
        repeat(requests, callback, on(executor))

    @Implementation
    override fun capture(request: CaptureRequest, callback: CaptureCallback?, handler: Handler?) =
        answer(listOf(request), callback, on(handler), true)

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CaptureCallback?) =
        answer(listOf(request), callback, on(executor), true)

    @Implementation
    protected fun captureBurst(requests: List<CaptureRequest>, callback: CaptureCallback?, handler: Handler?) =
        answer(requests, callback, on(handler), true)

    @Implementation
    protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CaptureCallback?) =
        answer(requests, callback, on(executor), true)

    @Implementation
    protected fun stopRepeating() {
        repeating?.let { clock.removeCallbacks(it) }
        repeating = null
    }

    @Implementation
    protected fun abortCaptures() = stopRepeating()

    @Implementation
    override fun close() {
        stopRepeating()
        super.close()
    }
}

/** A frame read from an ImageReader: a JPEG frame's one plane holds the test card. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class StandInImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject private lateinit var image: Image
    private var jpeg: ByteBuffer? = null

    @Implementation
    protected fun getPlanes(): Array<Image.Plane> {
        if (image.format != ImageFormat.JPEG) return emptyArray()
        val turned = StandInSession.jpegOrientation % 180 != 0
        val buffer = jpeg ?: ByteBuffer.wrap(StandInCamera.testCard(if (turned) image.height else image.width,
            if (turned) image.width else image.height)).also { jpeg = it }
        return arrayOf(object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = buffer
        })
    }
}

/** A SurfaceView whose holder has a Surface and reports it at the size the view asks for. */
@Implements(SurfaceView::class)
class StandInSurfaceView : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface() = surface
        override fun setFixedSize(width: Int, height: Int) {
            callbacks.toList().forEach { it.surfaceChanged(this, PixelFormat.RGBA_8888, width, height) }
        }
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}

/** Decodes a region of a JPEG with the region's own pixels. */
@Implements(BitmapRegionDecoder::class)
class StandInRegionDecoder {
    private lateinit var jpeg: Bitmap

    companion object {
        @JvmStatic
        @Implementation
        fun newInstance(data: ByteArray, offset: Int, length: Int, isShareable: Boolean): BitmapRegionDecoder {
            val decoder = ReflectionHelpers.callConstructor(BitmapRegionDecoder::class.java,
                ReflectionHelpers.ClassParameter.from(Long::class.javaPrimitiveType, 0L))
            Shadow.extract<StandInRegionDecoder>(decoder).jpeg = BitmapFactory.decodeByteArray(data, offset, length)
            return decoder
        }
    }

    @Implementation
    fun getWidth() = jpeg.width

    @Implementation
    fun getHeight() = jpeg.height

    @Implementation
    fun decodeRegion(rect: Rect, options: BitmapFactory.Options?): Bitmap =
        Bitmap.createBitmap(jpeg, rect.left, rect.top, rect.width(), rect.height())
}
