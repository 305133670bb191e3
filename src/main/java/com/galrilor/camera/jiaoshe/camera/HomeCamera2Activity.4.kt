package com.galrilor.camera.jiaoshe.camera

import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.view.PreviewView
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import org.jetbrains.anko.imageResource

/**
 * The frame overlay, the preview and the image cells are all sized from cameraSize, so they line
 * up only while it holds the current camera dimensions.
 */
class HomeCamera2Activity : BaseActivity() {
    /**
     * 相机的视图
     */
    var cameraView: View? = null
    /**
     * Reused by every branch for the preview. While it is null, the preview keeps whatever size it
     * already had.
     */
    private var layoutParams: FrameLayout.LayoutParams? = null
    /**
     * 拍照类型
     */
    var photographType = 0
    /**
     * 相机尺寸
     */
    lateinit var cameraSize:Size
    /**
     * 初始化相机视图
     */
    fun initCameraView(){
        // Clears any previously shown image before the layout changes, so no old result sits over
        // the new preview.
        findViewById<ImageView>(R.id.camera_home_camera_image_show).imageResource = 0
        when (photographType){
            0->{
                // Type 0 adds no overlay. The preview and the shown image both take the full
                // cameraSize.
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                refreshMark()

                // This local shadows the layoutParams field, so the field is left untouched here.
                val layoutParams = findViewById<ImageView>(R.id.camera_home_camera_image_show).layoutParams

                layoutParams.width = cameraSize.width
                layoutParams.height = cameraSize.height
                findViewById<ImageView>(R.id.camera_home_camera_image_show).layoutParams = layoutParams
            }
            1->{
                // Emptying the frame first keeps only one overlay attached. Without it, switching
                // types would stack layouts on top of each other.
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                // Inflated with no parent, so the root's XML layout attributes are not applied.
                // addView then gives it the frame's default params.
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_one_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_one_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
            }
            2->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_two_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_two_camera_image_4)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }
            3->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_three_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height)
                cameraView?.findViewById<ImageView>(R.id.camera_type_three_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height)
            }
            4->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_four_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 3
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_four_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 3)
            }
            // Type 5 mixes sizes. Image 1 spans the full width, and images 2 and 3 take half the
            // width each, all at half the height.
            5->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_five_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width
                layoutParams?.height = cameraSize.height / 2
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
                cameraView?.findViewById<ImageView>(R.id.camera_type_five_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 2)
            }
            // Six cells of half width and a third of the height, e.g. 1080x1920 gives 540x640
            // each.
            6->{
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).removeAllViews()
                cameraView = LayoutInflater.from(this).inflate(R.layout.qt_type_six_camera_image, null)
                findViewById<FrameLayout>(R.id.camera_home_camera_frame_show).addView(cameraView)
                layoutParams?.width = cameraSize.width / 2
                layoutParams?.height = cameraSize.height / 3
                findViewById<PreviewView>(R.id.camera_home_camera_previewView).layoutParams = layoutParams
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_1)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_2)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_3)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_4)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_5)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
                cameraView?.findViewById<ImageView>(R.id.camera_type_six_camera_image_6)?.layoutParams = LinearLayout.LayoutParams(cameraSize.width / 2, cameraSize.height / 3)
            }
        }
    }

}
