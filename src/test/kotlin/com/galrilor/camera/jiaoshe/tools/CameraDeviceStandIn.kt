package com.galrilor.camera.jiaoshe.tools

import android.content.Context
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.awt.image.BufferedImage
import java.util.concurrent.Executor
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the camera device under CameraX. CameraX 1.5.3 cannot start under Robolectric: its
 * Camera2 set-up fails on DeviceQuirks (null) before any camera of ShadowCameraManager is listed,
 * so nothing binds and no picture comes. These shadows keep the app's own path (getInstance,
 * bindToLifecycle, takePicture, onImageSaved) and stand in for what lies below it: the provider
 * starts at once and remembers the lens it is bound to, and a capture writes a real JPEG frame of
 * that lens into the file the app asked for.
 */
object CameraDeviceStandIn {
    var lensFacing: Int? = null
    var shots = 0

    /** The sensor's frame: 480x640, its halves in two colours, which tell the lens apart. */
    fun frame(lens: Int?): BufferedImage {
        val image = BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB)
        val (a, b) = if (lens == CameraSelector.LENS_FACING_BACK) 0xFF8000 to 0x008080 else 0xE0E000 to 0x6020A0
        for (y in 0 until 640) for (x in 0 until 480) image.setRGB(x, y, if (x < 240) a else b)
        return image
    }

    @Implements(ProcessCameraProvider::class)
    class ShadowProvider {
        @Implementation
        protected fun initAsync(context: Context): ListenableFuture<Void> = Futures.immediateFuture(null)

        @Implementation
        protected fun unbindAll() {
        }

        @Implementation
        protected fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera? {
            lensFacing = selector.lensFacing
            return null
        }
    }

    @Implements(ImageCapture::class)
    class ShadowCapture {
        @Implementation
        protected fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
            val file = options.file!!
            ImageIO.write(frame(lensFacing), "jpg", file)
            shots++
            executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
        }
    }
}
