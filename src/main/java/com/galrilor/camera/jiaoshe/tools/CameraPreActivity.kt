/*
 * Shows an intro screen for one photo effect chosen by the integer extra camera_type, then passes
 * that same type on to picture selection. initView reads the type once into cameraType. It fills
 * the title and message and plays a Lottie animation whose image folder and JSON both come from
 * one asset directory for that type. The use button asks for storage permission and, in the
 * granted callback, opens SelectPictureActivity with cameraType under the same key.
 */
package com.galrilor.camera.jiaoshe.tools

import android.os.Bundle
import android.widget.RelativeLayout
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_camera_pre.*
import org.jetbrains.anko.startActivity

class CameraPreActivity:BaseActivity(){
    /**
     * Kept as a field because the use button's click handler reads it after initView has returned.
     * It starts at 1, the same value as the intent fallback.
     */
    var cameraType=1
    override fun initView(savedInstanceState: Bundle?) {
        val header=findViewById<RelativeLayout>(R.id.camera_pre_header)
        StatusBarUtil.setPaddingSmart(this, header)
        StatusBarUtil.darkMode(this, true)
         // A missing extra falls back to 1, which selects the first branch below.
         cameraType=intent.getIntExtra("camera_type",1)
        // Only codes 1, 2, 3, 4, 5, 9 and 10 have a branch. Any other value matches none, so
        // title, message and animation stay as the layout sets them, yet the use button still
        // forwards that value.
        when (cameraType) {
            1 -> {
                tv_camera_pre_title.text = "百变发型"
                // The image folder and the JSON come from the same per-type directory, e.g.
                // camera_bbfx/images with camera_bbfx/data.json.
                lav_camera_pre_lottie.imageAssetsFolder="camera_bbfx/images"
                lav_camera_pre_lottie.setAnimation("camera_bbfx/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text=""
            }
            9 -> {
                tv_camera_pre_title.text="图片流动"
                lav_camera_pre_lottie.imageAssetsFolder="camera_tpld/images"
                lav_camera_pre_lottie.setAnimation("camera_tpld/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text = "让图片动起来，焕发自然活力"
            }
            2 -> {
                tv_camera_pre_title.text="人像漫画"
                lav_camera_pre_lottie.imageAssetsFolder="camera_rxmh/images"
                lav_camera_pre_lottie.setAnimation("camera_rxmh/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text = "打卡爆款漫画 一键化身动漫人物"
            }
            10 -> {
                tv_camera_pre_title.text="天空分割"
                lav_camera_pre_lottie.imageAssetsFolder="camera_tkfg/images"
                lav_camera_pre_lottie.setAnimation("camera_tkfg/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text = "更换图片背景，重现想象世界"
            }
            5 -> {
                tv_camera_pre_title.text="风格转换"
                lav_camera_pre_lottie.imageAssetsFolder="camera_fgzh/images"
                lav_camera_pre_lottie.setAnimation("camera_fgzh/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text = "转换图片风格，打造艺术效果"
            }
            3 -> {
                tv_camera_pre_title.text="人像特效"
                lav_camera_pre_lottie.imageAssetsFolder="camera_rxtx/images"
                lav_camera_pre_lottie.setAnimation("camera_rxtx/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text = "多种风格特效，自拍更吸睛"
            }
            4 -> {
                tv_camera_pre_title.text="老照片修复"
                lav_camera_pre_lottie.imageAssetsFolder="camera_lzpxf/images"
                lav_camera_pre_lottie.setAnimation("camera_lzpxf/data.json")
                lav_camera_pre_lottie.playAnimation()
                tv_camera_pre_message.text = "无损修复高清画质，还原你记忆中的色彩"
            }
        }
        iv_camera_pre_back.setOnClickListener {
            finish()
        }
        tv_camera_pre_use.setOnClickListener {
            // SelectPictureActivity is started only from the callback passed to checkPermission,
            // so picking begins only after that storage permission check.
            checkPermission(permissionExternal, PermissionCode.CODE_STORAGE) {
                startActivity<SelectPictureActivity>("camera_type" to cameraType)
            }
        }
    }

    override fun setLayoutId(): Int {
       return R.layout.activity_camera_pre
    }

    override fun initData() {

    }


}
