/*
 * Shows an intro screen for one image feature, picked by the integer "type" extra. It sets a
 * title, a tagline and a Lottie animation, then hands the same type to SelectPictureBaseVMActivity
 * once storage permission is held. initView stores the extra in intentType, fills the views and
 * wires the back and "use now" buttons. The use button goes through checkPermission, and
 * onActivityResult re-enters for manageExternalStorageRequestCode; both paths end in toEditType.
 * The animation view is looked up by id on each use, and its playback follows the lifecycle:
 * played in onResume, paused in onPause and cancelled in onDestroy, while onPause also writes two
 * flags through PlateMmkvUtils.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.androidx.utils.PlateMmkvUtils
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkManagePermissionOnActivityResult
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ext.manageExternalStorageRequestCode
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

/**
 * 功能展示
 */
class FunctionalDisplayActivity : BaseActivity() {

    /**
     * Selected feature code, read from the "type" extra in initView and forwarded unchanged to the
     * next screen by toEditType. Both the field and the getIntExtra call default to 1, so a launch
     * without the extra shows and opens feature 1.
     */
    private var intentType = 1

    /**
     * The returned layout must contain every view id looked up in this class, because the
     * findViewById results are dereferenced without null checks and a missing id would throw when
     * the view is first touched.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_functional_display
    }

    override fun initView(savedInstanceState: Bundle?) {
        val llAll = findViewById<LinearLayout>(R.id.camera_ll_functional_display_all)
        StatusBarUtil.setPaddingSmart(this, llAll)
        // The button listeners are registered inside this block as well, so both the feature
        // content and the click handling depend on intent being non-null here.
        intent?.let {
            intentType = it.getIntExtra("type", 1)
            // Each handled case sets the title and tagline and then loads a Lottie animation from
            // assets: it sets the images folder display_xxx/images before loading
            // display_xxx/data.json from the same folder, then starts playback. Only codes 1 to
            // 13, 23 and 25 are handled. Any other value, such as 14, falls to the empty else
            // branch, so the layout's own texts stay and no animation is loaded.
            when (intentType) {
                1 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.camera_functional_display_message).text =
                        "一键生成专属你的漫画神颜"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_mhl/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_mhl/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                2 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.camera_functional_display_message).text =
                        "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_lzpxf/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_lzpxf/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                3 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.camera_functional_display_message).text =
                        "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_znbm/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_znbm/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                4 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "人像年龄变换"
                    // Codes 4, 8 and 9 set the tagline to an empty string rather than leaving the
                    // layout's default text.
                    findViewById<TextView>(R.id.camera_functional_display_message).text = ""
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_nlbh/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_nlbh/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                5 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.camera_functional_display_message).text =
                        "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_hzp/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_hzp/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                6 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.camera_functional_display_message).text =
                        "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_rxkt/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_rxkt/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                7 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.camera_functional_display_message).text =
                        "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_rxrh/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_rxrh/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                8 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.camera_functional_display_message).text = ""
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_bbfx/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_bbfx/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                9 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "希区柯克"
                    findViewById<TextView>(R.id.camera_functional_display_message).text = ""
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_xqkk/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_xqkk/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                10 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "图片流动"
                    findViewById<TextView>(R.id.camera_functional_display_message).text ="让图片动起来，焕发自然活力"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_tpld/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_tpld/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                11 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "图片拉伸修复"
                    findViewById<TextView>(R.id.camera_functional_display_message).text = "自动识别图像，修复过度拉伸"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_lsxf/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_lsxf/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                12 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "风格转换"
                    findViewById<TextView>(R.id.camera_functional_display_message).text ="转换图片风格，打造艺术效果"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_fgzh/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_fgzh/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                13 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "人像特效"
                    findViewById<TextView>(R.id.camera_functional_display_message).text = "多种风格特效，自拍更吸睛"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_rxtx/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_rxtx/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                23 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "图片超分辨率"
                    findViewById<TextView>(R.id.camera_functional_display_message).text = "无损放大优化，图片瞬间清晰"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).imageAssetsFolder =
                        "display_tpcfbl/images"
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setAnimation(
                        "display_tpcfbl/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
                }
                25 -> {
                    findViewById<TextView>(R.id.camera_functional_display_title).text = "图片评分"
                    findViewById<TextView>(R.id.camera_functional_display_message).text ="AI智能打分，精确解析图片质量"
                    // Code 25 is the one case that shows a static mipmap drawable in the Lottie
                    // view instead of loading an animation, and it does not call playAnimation.
                    // The playAnimation call in onResume still runs for this case, on a view with
                    // no animation loaded.
                    findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).setImageResource(
                        R.mipmap.im_tppf_bg
                    )
                }
                else -> {

                }
            }
            // Back closes this screen through finish without starting the feature or setting a
            // result.
            val ivBack = findViewById<ImageView>(R.id.camera_functional_display_back)
            RxUtils.doubleClick(ivBack, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    finish()
                }

            })
            // The "use now" button does not open the feature directly. It first goes through the
            // storage permission check, and navigation happens only from that check's callback.
            val rtvImmediateUse = findViewById<RoundTextView>(R.id.camera_tv_functional_display_immediate_use)
            RxUtils.doubleClick(rtvImmediateUse, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    checkAndRequestPermission()
                }

            })
        }
    }


    /**
     * The lambda is what runs once the external storage permission is held. Refusals are handled
     * inside checkPermission.
     */
    private fun checkAndRequestPermission() {
        checkPermission(
            permissionExternal, PermissionCode.CODE_STORAGE
        ) {
            toEditType()
        }
    }

    /**
     * Only manageExternalStorageRequestCode is acted on. Every other request code is passed to
     * super and otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            //来自权限设置
            manageExternalStorageRequestCode -> {
                // This is the second way into toEditType, after the storage-management settings
                // screen returns. The lambda passed here is the navigation step, the same one that
                // checkAndRequestPermission passes to checkPermission.
                checkManagePermissionOnActivityResult {
                    toEditType()
                }
            }
        }
    }

    /**
     * Left empty because all setup, including reading the type extra, happens in initView.
     */
    override fun initData() {

    }

    /**
     * onResume runs after every pause, stopped or not. This resumes the animation that onPause
     * paused.
     */
    override fun onResume() {
        super.onResume()
        // This runs on the first resume as well, so for the handled animated cases play is
        // requested twice: once in initView and once here. For code 25 and for the unhandled codes
        // there is no animation loaded for this call to play.
        findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).playAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Both flags are set to true on every pause, not only the first one, and are set even when
        // the user simply leaves this screen through back or navigation. Only the keys and values
        // written here are known from this class.
        PlateMmkvUtils.set("isFirst", true)
        PlateMmkvUtils.set("isFirst1", true)
        // Paused rather than cancelled, so onResume can continue from the same frame.
        findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).pauseAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling in onDestroy stops the animation that onResume started and onPause only
        // paused, so nothing keeps playing once the activity is gone.
        findViewById<LottieAnimationView>(R.id.camera_lottie_functional_display).cancelAnimation()
    }

    /**
     * 打开功能页
     */
    private fun toEditType() {
        // The navigation runs inside the loadFull block, so the next screen opens only when
        // loadFull invokes that lambda. Both entry paths, the permission callback and
        // onActivityResult, share this step.
        loadFull {
            // The next screen gets the same type code this screen displayed; for example,
            // launching here with type 12 opens SelectPictureBaseVMActivity with type 12.
            // isCameraToGallery is always false from this screen.
            val intent = Intent(this, SelectPictureBaseVMActivity::class.java)
            intent.putExtra("type", intentType)
            intent.putExtra("isCameraToGallery",false)
            startActivity(intent)
            // finish runs after startActivity, so this intro screen is removed and pressing back
            // on the next screen does not return here.
            finish()
        }
    }


}
