package com.galrilor.camera.jiaoshe.camera

import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.view.PreviewView
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.imageResource

class HomeCamera2Activity : BaseActivity() {

    internal var cameraView: View? = null
    private var currentPhotographNumber: Int = 0
    private var layoutParams: FrameLayout.LayoutParams? = null
    internal var photographType: Int = 0
    internal lateinit var cameraSize: Size

    /*
     * 照片保存以及显示
     * @param savedUri 照片存储的uri
    */
    internal fun saveImage(savedUri: Uri, view: View? = null) {
        loadFull {
            view?.visibility = View.GONE
            initHomeCameraView()
        }
    }

    /*
     * 清除照片缓存
    */
    internal fun cleanImageCache() {
        // Only types 0 to 6 are handled; any other value leaves every view and the counter as they
        // are. Type 0 clears just the single home image and keeps the counter and layout params.
        when (photographType) {
            0 -> {
                findViewById<ImageView>(R.id.camera_home_camera_image_show).imageResource = 0
            }

            1 -> {
                // For types 1 to 6, cameraView must already be set: if it is null, the "as
                // ImageView" casts throw instead of skipping.
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_2) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            2 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_3) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_4) as ImageView).imageResource = 0
                // START and TOP use separate bits, so adding them gives the same value as
                // combining them with "or".
                layoutParams?.gravity = Gravity.START + Gravity.TOP
                layoutParams?.topMargin = 0
            }
            3 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_2) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.START
                layoutParams?.topMargin = 0
            }
            4 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_3) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
            }
            5 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_3) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.TOP
                layoutParams?.topMargin = 0
                // cameraSize is lateinit, so it must be assigned before a type 5 clean, or this
                // line throws.
                layoutParams?.width = cameraSize.width
                // Integer division gives half the height, rounded down: for example 1080 becomes
                // 540, and 1081 also becomes 540.
                layoutParams?.height = cameraSize.height / 2
                // Only type 5 assigns layoutParams back to the preview; the other branches change
                // the fields on the object but do not reassign it.
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
            }
            6 -> {
                currentPhotographNumber = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_1) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_2) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_3) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_4) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_5) as ImageView).imageResource = 0
                (cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_6) as ImageView).imageResource = 0
                layoutParams?.gravity = Gravity.START + Gravity.TOP
                layoutParams?.topMargin = 0
            }
        }
    }

    /**
     * 初始化显示相机的内部视图
     */
    internal fun initHomeCameraView() {
        // The coroutine runs on the main thread, so it can touch views. Each call starts a
        // separate coroutine in a new scope.
        CoroutineScope(Dispatchers.Main).launch {
            // The controls become visible 200 ms after the call, not straight away.
            delay(200)
            findViewById<ImageView>(R.id.camera_home_camera_image_back).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.camera_home_camera_image_proportion).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.camera_home_camera_image_switch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.camera_home_camera_left_all).visibility = View.VISIBLE
            findViewById<PreviewView>(R.id.camera_home_camera_previewView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.camera_home_camera_complete_all).visibility = View.GONE
            findViewById<ImageView>(R.id.camera_home_camera_image_take_picture).visibility = View.VISIBLE
            // The watermark, location and mark views are shown only for type 0. Other types leave
            // them as they are.
            if (photographType == 0) {
                findViewById<LinearLayout>(R.id.camera_ll_shuiyin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.camera_ll_weizhi).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.camera_home_camera_mark).visibility = View.VISIBLE
            }
        }
    }
}
