/*
 * Corrects a captured photo's orientation in place. processCapturedImage reads the JPEG's EXIF
 * rotation, adds a per-device angle from CameraDeviceConfig, and adds 180 degrees more for the
 * front camera. applyImageTransform then decodes the file, rotates it, may mirror it, and
 * overwrites the same path. No state is kept between calls, and device identity is read from Build
 * each time.
 */
package com.galrilor.camera.jiaoshe.tools.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.util.Log
import androidx.camera.core.CameraSelector
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Camera图片处理工具类
 * 处理拍摄照片的图片旋转和镜像
 */
class CameraImageProcessor {
    
    companion object {
        private const val TAG = "CameraImageProcessor"
        
        /**
         * 处理拍摄的图片，应用正确的旋转和镜像
         */
        fun processCapturedImage(
            imagePath: String,
            context: Context,
            lensFacing: CameraSelector
        ): String {
            // Only a selector equal to the default front selector counts as front; every other
            // selector takes the rear path.
            val isFrontCamera = lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA
            val manufacturer = Build.MANUFACTURER.lowercase()
            val model = Build.MODEL.lowercase()
            
            Log.d(TAG, "处理图片: $imagePath")
            Log.d(TAG, "设备信息: $manufacturer, $model")
            Log.d(TAG, "摄像头类型: ${if (isFrontCamera) "前置" else "后置"}")
            
            // Any exception from these steps is logged and swallowed, so the caller still gets the
            // unchanged path and the file may be left as it was.
            try {
                // 1. 读取EXIF旋转信息
                val exifRotation = getExifRotation(imagePath)
                Log.d(TAG, "EXIF旋转角度: $exifRotation")
                
                // 2. 获取设备特定的旋转角度
                val deviceRotation = getDeviceSpecificRotation(manufacturer, model, isFrontCamera)
                Log.d(TAG, "设备特定旋转角度: $deviceRotation")
                
                // 3. 计算最终旋转角度
                val finalRotation = calculateFinalRotation(exifRotation, deviceRotation, isFrontCamera)
                Log.d(TAG, "最终旋转角度: $finalRotation")
                
                applyImageTransform(imagePath, finalRotation, isFrontCamera)
                
            } catch (e: Exception) {
                Log.e(TAG, "处理图片失败", e)
            }
            
            return imagePath
        }
        
        /**
         * 获取EXIF旋转信息
         */
        private fun getExifRotation(imagePath: String): Int {
            // A missing tag defaults to normal, and flip or transpose values also give 0, so
            // mirrored orientations are not handled here. Only IOException is caught; other
            // failures reach the caller's catch.
            return try {
                val exif = ExifInterface(imagePath)
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: IOException) {
                Log.e(TAG, "读取EXIF信息失败", e)
                0
            }
        }
        
        /**
         * 获取设备特定的旋转角度
         */
        private fun getDeviceSpecificRotation(manufacturer: String, model: String, isFrontCamera: Boolean): Int {
            return CameraDeviceConfig.getRotationAngle(manufacturer, model, isFrontCamera)
        }
        
        /**
         * 计算最终旋转角度
         */
        private fun calculateFinalRotation(exifRotation: Int, deviceRotation: Int, isFrontCamera: Boolean): Int {
            // Example: EXIF 90 plus device 270 gives 360 % 360 = 0, and for the front camera that
            // becomes 180.
            var finalRotation = (exifRotation + deviceRotation) % 360
            
            if (isFrontCamera ) {
                // 前置摄像头额外旋转180度
                finalRotation = (finalRotation + 180) % 360
            }
            
            return finalRotation
        }
        
        /**
         * 应用图片变换
         */
        @Throws(IOException::class)
        private fun applyImageTransform(imagePath: String, rotation: Int, isFrontCamera: Boolean) {
            val file = File(imagePath)
            // Both early returns leave the file untouched and throw nothing, so the caller sees
            // them only in the log.
            if (!file.exists()) {
                Log.e(TAG, "图片文件不存在: $imagePath")
                return
            }
            
            val originalBitmap = BitmapFactory.decodeFile(imagePath)
            if (originalBitmap == null) {
                Log.e(TAG, "无法解码图片: $imagePath")
                return
            }
            
            val matrix = Matrix()
            
            // 应用旋转
            if (rotation != 0) {
                // Rotation is posted first, so the mirror below flips the already rotated image
                // horizontally. Swapping the order would flip along the other axis for 90 and 270.
                matrix.postRotate(rotation.toFloat())
            }

            val manufacturer = Build.MANUFACTURER.lowercase()
            val model = Build.MODEL.lowercase()
            // 应用镜像（前置摄像头）
            val needMirror = CameraDeviceConfig.needMirror(manufacturer, model)
            if (isFrontCamera && needMirror) {
                matrix.postScale(-1f, 1f)
            }
            
            // 创建变换后的bitmap
            val transformedBitmap = Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                originalBitmap.width,
                originalBitmap.height,
                matrix,
                true
            )
            
            // 保存变换后的图片
            val outputStream = FileOutputStream(file)
            // Width and height are swapped for 90 or 270. The original file is replaced,
            // re-encoded at JPEG quality 90.
            transformedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            outputStream.flush()
            outputStream.close()
            
            // 清理资源
            originalBitmap.recycle()
            // Recycled only after compress, which still reads the transformed bitmap.
            transformedBitmap.recycle()
            
            Log.d(TAG, "图片变换完成: $imagePath")
        }
    }
}
