package com.galrilor.camera.jiaoshe.camera.edit

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.Executor
import javax.imageio.ImageIO

/**
 * Stand-in for the camera device in tests, for the CameraX calls the app makes. Under Robolectric
 * CameraX cannot start on the shadowed camera2 service (its initialisation retries and fails on
 * device quirks), and no frame would ever reach a capture. So ProcessCameraProvider.getInstance
 * hands out a provider at once, binding records the use cases, and ImageCapture.takePicture of a
 * bound capture writes a real JPEG of a scene (640x480, striped gradient with a bright disc) to the
 * requested file and answers onImageSaved on the caller's executor, as CameraX does for a file.
 */
object CameraStandIn {
    val bound = mutableListOf<UseCase>()

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion")
    class ProviderCompanion {
        @Implementation
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(
            ReflectionHelpers.callConstructor(ProcessCameraProvider::class.java, ClassParameter.from(LifecycleCameraProviderImpl::class.java, LifecycleCameraProviderImpl()))
        )
    }

    @Implements(ProcessCameraProvider::class)
    class Provider {
        @Implementation
        fun unbindAll() = bound.clear()

        @Implementation
        fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, useCases: Array<UseCase>): Camera? {
            bound.addAll(useCases)
            return null
        }
    }

    @Implements(ImageCapture::class)
    class Capture {
        @org.robolectric.annotation.RealObject
        lateinit var capture: ImageCapture

        @Implementation
        fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
            check(capture in bound) { "not bound to a camera" }
            ImageIO.write(PictureStore.pattern(640, 480).apply {
                for (y in 0 until 480) for (x in 0 until 640) if ((x - 320) * (x - 320) + (y - 240) * (y - 240) < 90 * 90) setRGB(x, y, 0xF0F0A0)
            }, "jpg", options.file!!)
            executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(null)) }
        }
    }
}
