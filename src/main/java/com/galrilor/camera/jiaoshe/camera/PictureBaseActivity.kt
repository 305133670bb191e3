/*
 * Shows a picked photo with a running animation, sends a compressed Base64 copy of it to one of
 * several image-processing web endpoints chosen by the intent's type, and saves the returned image
 * to a file. initView reads the image path and type from the intent and starts the preview.
 * initData then reads imageUris, which initView set, compresses that file and picks the request
 * method. Each request method runs in a main-dispatcher coroutine held in launchJob, stores the
 * response in configs, writes the decoded image to savePath and calls updateUi to stop the
 * animation. The unlock button passes savePath on to ResultCameraBaseActivity; network and
 * decoding failures show a toast and close the screen.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.camera.api.CameraRetrofitClient
import com.galrilor.camera.jiaoshe.camera.bean.ComicBean
import com.galrilor.camera.jiaoshe.camera.utils.Base64Util
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundLinearLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File
import java.net.UnknownHostException

class PictureBaseActivity : BaseActivity() {
    /**
     * Selects the processing endpoint; defaults to 1 when the intent has no "type" extra.
     */
    var type: Int = 1
    /**
     * Last response body from whichever request method ran; it is read with !! right after
     * assignment.
     */
    var configs: ComicBean? = null
    /**
     * Path of the picked image from the intent; initData compresses this file, so it must be set
     * before initData runs.
     */
    var imageUris:String?=null
    /**
     * Path of the saved result bitmap; it stays null until a request succeeds, and while it is
     * null toPictureComposition does nothing.
     */
    var savePath:String?=null
    private val mHandler = Handler()
    var mImageUri: String? = null //选择的图片路径
    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_composition_wm
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.camera_ll_bg))
        type = intent.getIntExtra("type", 1)
        imageUris=intent?.getStringExtra("imageUri")
        // The same extra is read again only to start the preview; if it is missing, no preview or
        // animation starts.
        intent ?.getStringExtra("imageUri")?.also {
            toCreateComicImage(it)
        }
        // RxUtils.doubleClick wraps the unlock button's listener; the click only proceeds once
        // savePath exists.
        RxUtils.doubleClick(findViewById<RoundLinearLayout>(R.id.camera_ly_view_unlock_video), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toPictureComposition()
            }
        })
        findViewById<ImageView>(R.id.camera_iv_close).setOnClickListener {
            finish()
        }
    }

    private fun toPictureComposition() {
        savePath ?.also {
            // Types 1 to 5 open the result screen; any other type just closes this screen.
            when (type) {
                1, 2, 3, 4, 5 -> {
                    val intent = Intent(this@PictureBaseActivity, ResultCameraBaseActivity::class.java)
                    intent.putExtra("savePath", it)
                    startActivity(intent)
                }
                else -> {

                }
            }
            // finish comes after startActivity, so the result screen opens over this one and going
            // back does not return here.
            finish()
        }
    }

    override fun initData() {
        // The picked file is compressed before Base64 encoding, so the request body carries the
        // smaller file rather than the original.
        Luban.compress(this, FileUtil.getFileByPath(imageUris))
                .putGear(4)
                .launch(object : OnCompressListener {
                    override fun onSuccess(file: File?) {
                        // encode is the Base64 text of the compressed file's bytes; each branch
                        // puts it under "image" in an insertion-ordered map together with the
                        // stored login token.
                        var encode = Base64Util.encode(FileUtil.readFileByBytes(file?.absolutePath))
                        // Type picks the endpoint: 1 selfie anime, 2 style transfer with option
                        // "cartoon", 3 colourize, 4 image quality enhance, 5 dehaze. Any other type sends no
                        // request and the animation keeps running.
                        when (type) {
                            1 -> {
                                val postMap = LinkedHashMap<String, Any>()
                                postMap["image"] = encode!!
                                postMap["access_token"] = MmkvUtil.getString("login_token")
                                getSelfieAnime(postMap)

                            }//自拍动漫
                            2 -> {
                                val postMap = LinkedHashMap<String, Any>()
                                postMap["image"] = encode!!
                                postMap["option"] = "cartoon"
                                postMap["access_token"] = MmkvUtil.getString("login_token")
                                getStyleTrans(postMap)

                            }//风格转换
                            3 -> {
                                val postMap = LinkedHashMap<String, Any>()
                                postMap["image"] = encode!!
                                postMap["access_token"] = MmkvUtil.getString("login_token")
                                getColourize(postMap)

                            }//黑白上色
                            5 -> {
                                val postMap = LinkedHashMap<String, Any>()
                                postMap["image"] = encode!!
                                postMap["access_token"] = MmkvUtil.getString("login_token")
                                getDehaze(postMap)

                            }// 图像去雾
                            4 -> {
                                val postMap = LinkedHashMap<String, Any>()
                                postMap["image"] = encode!!
                                postMap["access_token"] = MmkvUtil.getString("login_token")
                                getImageQualityEnhance(postMap)
                            }

                        }

                    }

                    // On compression failure no request is sent; the screen says so and closes, as
                    // a failed request does.
                    override fun onError(e: Throwable) {
                        dismissProgressDialog()
                        ToastUtils.showShort("图像识别失败，请重新选择图片")
                        finish()

                    }

                    // Nothing happens at start, because toCreateComicImage has already started the
                    // animation.
                    override fun onStart() {


                    }

                })

    }

    fun getStyleTrans(map: Map<String, Any>) {
        // Each call replaces launchJob, so onDestroy can cancel only the most recently started
        // request.
        launchJob= CoroutineScope(Dispatchers.Main).launch {
            // Catch order matters: CancellationException is caught first and ignored, so a job
            // cancelled in onDestroy does not reach the general catch, which would toast and call
            // finish.
            try {
                // A new client is built for each request, all pointing at the same base host.
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getStyleTrans(map.toMutableMap())
                // The image is decoded only when log_id is null or differs from 18. For example, a
                // response with log_id 5 or no log_id is decoded and saved, while log_id 18 closes
                // the screen with no toast.
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    // The Base64 image text becomes bytes, then a bitmap, then a saved file whose
                    // path is kept for the unlock button.
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                // UnknownHostException, typically raised when the host name cannot be resolved
                // (for example with no network), gets its own message before the general catch.
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }


    /**
     * Same flow as getStyleTrans, sending the selfie anime request that initData uses for type 1.
     */
    fun getSelfieAnime(map: Map<String, Any>) {
        launchJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getSelfieAnime(map.toMutableMap())
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                ToastUtils.showShort("请检查网络")
                finish()
            }catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }


    /**
     * Same flow as getStyleTrans, sending the colourize request that initData uses for type 3.
     */
    fun getColourize(map: Map<String, Any>) {
        launchJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getColourize(map.toMutableMap())
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                ToastUtils.showShort("请检查网络")
                finish()
            }catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }
    /**
     * Same flow as getStyleTrans, sending the dehaze request that initData uses for type 5.
     */
    fun getDehaze(map: Map<String, Any>) {
        launchJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getDehaze(map.toMutableMap())
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                ToastUtils.showShort("请检查网络")
                finish()
            }catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }


    /**
     * Same flow as getStyleTrans, calling the service's contrast enhance method.
     */
    fun getContrastEnhance(map: Map<String, Any>) {
        launchJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getContrastEnhance(map.toMutableMap())
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                ToastUtils.showShort("请检查网络")
                finish()
            }catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getStyleTrans, calling the service's stretch restore method.
     */
    fun getStretchRestore(map: Map<String, Any>) {
        launchJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getStretchRestore(map.toMutableMap())
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                ToastUtils.showShort("请检查网络")
                finish()
            }catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as getStyleTrans, sending the quality enhance request that initData uses for type
     * 4.
     */
    fun getImageQualityEnhance(map: Map<String, Any>) {
        launchJob=CoroutineScope(Dispatchers.Main).launch {
            try {
                val retrofitClient = CameraRetrofitClient("https://aip.baidubce.com/")
                configs = retrofitClient.service.getImageQualityEnhance(map.toMutableMap())
                if (configs!!.log_id==null||configs!!.log_id!=18L){
                    savePath=FileUtil.saveBitmap(FileUtil.bytes2Bitmap(Base64Util.decode(configs!!.image)),this@PictureBaseActivity)
                    updateUi()
                }else{
                    finish()
                }

            }catch (e: CancellationException){
            }catch (e:UnknownHostException){
                ToastUtils.showShort("请检查网络")
                finish()
            }catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Holds only the most recent request job; every request method assigns it and onDestroy
     * cancels it.
     */
    var launchJob: Job?=null

    /**
     * Keeps the path, loads it into the preview ImageView with Glide and starts the Lottie
     * animation from an asset. The animation runs until updateUi pauses it or onDestroy cancels
     * it.
     */
    private fun toCreateComicImage(imageUri: String) {
        mImageUri = imageUri
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.camera_iv_picture))
        findViewById<LottieAnimationView>(R.id.camera_iv_composition).setAnimation("xjsm.json")
        findViewById<LottieAnimationView>(R.id.camera_iv_composition).playAnimation()

    }


    /**
     * Called only after savePath has been set. It pauses and hides the animation, hides the tip
     * text and shows the top title bar.
     */
    fun updateUi() {
        findViewById<LottieAnimationView>(R.id.camera_iv_composition).pauseAnimation()
        findViewById<LottieAnimationView>(R.id.camera_iv_composition).setVisibility(View.GONE)
        findViewById<TextView>(R.id.camera_tv_composition_tip).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.camera_ly_title_top).setVisibility(View.VISIBLE)

    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.camera_iv_composition).cancelAnimation()
        // Cancelling makes the running request throw CancellationException, which the request
        // methods swallow, so no toast or finish follows destruction.
        launchJob?.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

}
