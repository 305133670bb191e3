/*
 * Saves what a view shows as an image. It draws the view into a bitmap of the view's size and lays
 * the reference-line layer over it when that layer is visible. The result goes to the activity's
 * pre-Q or Q-and-later save method, with the app label passed as a name. Afterwards it shows a
 * saved toast, clears the image cache and returns to the home camera view. Any exception skips
 * those steps and shows a failure toast instead.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.View
import android.widget.FrameLayout

import com.galrilor.camera.jiaoshe.util.ToastUtils

class SaveImageAction(private val view: View?, private val activity: HomeCamera2Activity) : () -> Unit {
    override fun invoke() {
        try {
            // A null or unmeasured view gives a zero size, and createBitmap throws on that. The
            // outer catch says the save failed and leaves the shots on screen, with no reset.
            val bitmap = Bitmap.createBitmap(view?.width ?: 0, view?.height ?: 0, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view?.draw(canvas)

            // 判断参照线是否显示，显示时叠加到图片上
            if (activity.findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility == View.VISIBLE) {
                // The overlay is drawn into its own bitmap of the same size and placed at the
                // top-left corner with no offset or scaling.
                val markBitmap = Bitmap.createBitmap(view?.width ?: 0, view?.height ?: 0, Bitmap.Config.ARGB_8888)
                val markCanvas = Canvas(markBitmap)
                activity.findViewById<FrameLayout?>(R.id.camera_home_camera_mark)?.draw(markCanvas)
                canvas.drawBitmap(markBitmap, 0f, 0f, null)
            }

            if (bitmap != null) {
                try {
                    val packageManager = activity.packageManager
                    val applicationInfo =
                            packageManager.getApplicationInfo(activity.packageName, 0)
                    val appName = packageManager.getApplicationLabel(applicationInfo) as String

                    // Q is API 29, so devices below it take the first path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        activity.saveBitmapBeforeAndroidQ(appName, bitmap)
                    } else {
                        activity.saveBitmapAndroidQ(activity, appName, bitmap)
                    }
                    // The bitmap is recycled only after the chosen save method returns, so that
                    // method must be finished with it by then.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    System.gc()

                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            ToastUtils.showShort("已保存到相册")
            // The cache is cleared before the view is reset, the same order used after a
            // continuous-mode save.
            activity.cleanImageCache()
            activity.initHomeCameraView()
        } catch (e: Exception) {
            ToastUtils.showShort("保存失败")
        }
    }
}
