/*
 * Shows the photo passed in and sends it off to be turned into a video, which then plays in its
 * place and can be saved to the album. loadVideo shows a loading dialog, compresses the image with
 * Luban, Base64-encodes the bytes and calls VolcengineUtil.loadHS. Its callbacks switch to the UI
 * thread, close the dialog through unLoading and, on success, pass the Base64 answer to
 * loadFinish. loadFinish writes videoFile, which saveVideo and onRestart both check before acting.
 * onPause pauses playback and onRestart starts it again.
 */
package com.galrilor.camera.jiaoshe.tools

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ext.showLongToast
import com.galrilor.camera.jiaoshe.tools.dialog.LoadingDialog
import com.galrilor.camera.jiaoshe.tools.dialog.LoadingFailDialog
import com.galrilor.camera.jiaoshe.tools.utils.Base64Util
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.tools.utils.VolcengineCallBack
import com.galrilor.camera.jiaoshe.tools.utils.VolcengineUtil
import com.galrilor.camera.jiaoshe.tools.view.CustomerVideoView
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import java.io.File
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

class TpldActivity : BaseActivity() {
    // 添加成员变量保存视频文件引用
    private var videoFile: File? = null
    /**
     * Created once by loading and reused on later calls.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Passed to loadHS as its first argument; the value 23 also switches the background to white.
     */
    private var homeDisplayType = 1
    private var imagePath: String? = null
    override fun setLayoutId() = R.layout.qt_activity_picture_hzp

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, this@TpldActivity.findViewById(R.id.rl_picture_hzp_all))

        intent?.let {
            homeDisplayType = it.getIntExtra("camera_type", 1)
            imagePath = it.getStringExtra("selected_image")
        }
        if (homeDisplayType == 23) {
            this@TpldActivity.findViewById<FrameLayout>(R.id.bg_hzp).setBackgroundColor(resources.getColor(R.color.color_ffffff))
        }

        // The request starts as soon as the view is set up, while Glide shows the still photo
        // below.
        loadVideo()


        Glide.with(this).load(imagePath)
            .into(this@TpldActivity.findViewById<ImageView>(R.id.iv_picture_hzp_picture))

        // The save click goes through RxUtils.doubleClick and runs saveVideo inside loadFull's
        // block.
        RxUtils.doubleClick(this@TpldActivity.findViewById<TextView>(R.id.tv_picture_hzp_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadFull(this@TpldActivity) {
                    saveVideo()
                }
            }
        })

        this@TpldActivity.findViewById<ImageView>(R.id.iv_picture_hzp_close).setOnClickListener {
            finish()
        }

    }


    /**
     * 保存视频到相册
     */
     fun saveVideo() {
        // videoFile stays null until loadFinish runs, so saving before a successful answer only
        // shows a toast.
        if (videoFile != null) {
            if (FileUtil.saveVideoToAlbum(this, videoFile?.absolutePath)) {
                showLongToast(this, "保存完成")
                // Only a successful save closes the screen; after a failed save the screen stays
                // open for another try.
                finish()
            }else{
                showLongToast(this, "保存失败")
            }
        } else {
            showLongToast(this, "图像合成失败，请重新合成")
        }
    }

    private fun loadVideo() {
        loading()
        // The compressed copy, not the original file, is what gets encoded and sent.
        Luban.compress(this, FileUtil.getFileByPath(imagePath))
            .putGear(4).launch(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File?) {
                    val base64 = Base64Util.encode(FileUtil.readFileByBytes(file?.absolutePath!!))
                    // The callbacks may arrive off the main thread, so both of them post their UI
                    // work through runOnUiThread.
                    VolcengineUtil().loadHS(homeDisplayType, base64, "", object : VolcengineCallBack {
                        override fun finish(result: String) {
                            runOnUiThread {
                                // The loading dialog is closed before loadFinish builds the video
                                // file.
                                unLoading(true)
                                loadFinish(result)
                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                unLoading(false)
                            }
                        }

                    })
                }

                // A compression error is handled like a failed request, and the failure dialog is
                // shown.
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }
            })

    }

    /**
     * 图片合成完成
     */
    fun loadFinish(videoBase64Str: String?) {
        // A late answer to a screen the user has left (finishing or destroyed) is dropped.
        if (isFinishing || isDestroyed) return
        // The Base64 answer is decoded to bytes and written out as a video file.
        videoFile = FileUtil.bytes2Video(Base64Util.decode(videoBase64Str))
        this@TpldActivity.findViewById<ImageView>(R.id.iv_picture_hzp_picture).visibility = View.GONE
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).visibility =
            View.VISIBLE
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
            .setVideoPath(videoFile?.absolutePath)
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
        // On the first completion the player restarts and is set to loop, so this block does
        // nothing on later completions.
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
            .setOnCompletionListener { mp ->
                if (!mp.isLooping) {
                    mp.start()
                    mp.setLooping(true)
                }
            }
    }

    override fun initData() {}
    override fun onRestart() {
        super.onRestart()
        // Before any answer has arrived there is nothing to replay.
        if (videoFile == null) return
        // The path is set and playback started again, because onPause paused the view when the
        // screen was left.
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
            .setVideoPath(videoFile?.absolutePath)
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
            .setOnCompletionListener { mp ->
                if (!mp.isLooping) {
                    mp.start()
                    mp.setLooping(true)
                }
            }
    }

    /**
     * 暂停播放
     */
    override fun onPause() {
        super.onPause()
        this@TpldActivity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).pause()
    }

    /**
     * loading
     */
    private fun loading() {
        // A later call, while the dialog already exists, shows the same instance again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * unLoading
     */
     fun unLoading(status: Boolean) {
        // A screen the user has left (finishing or destroyed) shows and dismisses nothing.
        if (isFinishing || isDestroyed) return
        // A false status also shows the failure dialog; in both cases the loading dialog is
        // dismissed if it is showing.
        if (!status) LoadingFailDialog(this).show()
        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
    }
}
