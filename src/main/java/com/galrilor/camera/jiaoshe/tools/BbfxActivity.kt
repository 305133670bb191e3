/*
 * Shows a chosen photo with a row of hair style options, fetches a restyled version for each
 * option through VolcengineUtil, and lets the user save either the original or the current result
 * to the gallery. The image path and a type number arrive in the launching Intent; initView stores
 * them, draws the original and wires the buttons. Picking an option sets currentHairStyle and
 * calls switchHairStyle, which shows the original, reuses a result cached in hairStyleBitmaps, or
 * starts loadHairStyleProcess. Results come back through processHairStyleResult, and
 * saveCurrentImage writes whichever image matches currentHairStyle.
 */
package com.galrilor.camera.jiaoshe.tools

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galrilor.camera.jiaoshe.ext.showLongToast
import com.galrilor.camera.jiaoshe.tools.dialog.LoadingDialog
import com.galrilor.camera.jiaoshe.tools.dialog.LoadingFailDialog
import com.galrilor.camera.jiaoshe.tools.utils.Base64Util
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.tools.utils.VolcengineCallBack
import com.galrilor.camera.jiaoshe.tools.utils.VolcengineUtil
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import java.io.File
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

class BbfxActivity : BaseActivity() {
    // 当前头发风格
    private var currentHairStyle = 0

    /**
     * Created on the first showLoading and reused after that, so every request shows and dismisses
     * the same dialog.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_bbfx
    }

    override fun initData() {

    }

    /**
     * Taken from the CAMERA_TYPE extra, or 1 when it is absent, and passed unchanged to loadHS
     * with every request.
     */
    private var currentType = 1
    /**
     * Path of the photo to restyle; Glide, FileUtil and Luban all read from it.
     */
    private var selectedImage = ""

    override fun initView(savedInstanceState: Bundle?) {
        val topTitle = findViewById<RelativeLayout>(R.id.bbfx_header)
        StatusBarUtil.setPaddingSmart(this, topTitle)
        StatusBarUtil.darkMode(
            this, true
        )
        selectedImage = intent?.getStringExtra("selected_image").toString()
        currentType = intent.getIntExtra(CameraFragment.CAMERA_TYPE, 1)
        initImageDisplay()
        setupClickListeners()
    }

    private fun initImageDisplay() {
        Glide.with(this).load(selectedImage).into(findViewById<ImageView>(R.id.iv_bbfx_picture))
        Glide.with(this).load(selectedImage).placeholder(R.mipmap.glide_error_img)
            .into(findViewById<ImageView>(R.id.iv_bbfx_yuantu))

        // 默认选中原图
        currentHairStyle = 0
        updateSelectionUI()
    }

    private fun setupClickListeners() {
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_bbfx_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_bbfx_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                saveCurrentImage()
            }
        })

        // 原图
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_bbfx_yuantu), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Each option writes its index before calling switchHairStyle, which reads
                // currentHairStyle to decide what to show, so the two lines must stay in this
                // order.
                currentHairStyle = 0
                switchHairStyle()
            }
        })

        // 刘海
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_bbfx_liuhai), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentHairStyle = 1
                switchHairStyle()
            }
        })

        // 长发
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_bbfx_changfa), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentHairStyle = 2
                switchHairStyle()
            }
        })

        // 刘海长发
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_bbfx_liuhaicf), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentHairStyle = 3
                switchHairStyle()
            }
        })

        // Z发
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_bbfx_zfa), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentHairStyle = 4
                switchHairStyle()
            }
        })

        // 直发
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_bbfx_zhifa), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentHairStyle = 5
                switchHairStyle()
            }
        })
    }

    /**
     * Exactly one marker is visible for any index 0–5; for example, currentHairStyle 3 shows only
     * view_liuhaicf_select.
     */
    private fun updateSelectionUI() {
        // 更新选择状态
        findViewById<View>(R.id.view_yuantu_select).visibility =
            if (currentHairStyle == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_liuhai_select).visibility =
            if (currentHairStyle == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_changfa_select).visibility =
            if (currentHairStyle == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_liuhaicf_select).visibility =
            if (currentHairStyle == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_zfa_select).visibility =
            if (currentHairStyle == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_zhifa_select).visibility =
            if (currentHairStyle == 5) View.VISIBLE else View.GONE
    }

    /**
     * Index 0 saves a re-encoded copy of the source file; any other index saves the cached result,
     * which is null until that style's request has succeeded.
     */
    private fun saveCurrentImage() {
        if (currentHairStyle == 0) {
            // 原图保存
            val localBitmap = FileUtil.bytes2Bitmap(FileUtil.readFileByBytes(selectedImage))
            val filePath = FileUtil.saveBitmap(localBitmap,this)
            // The media scanner broadcast with a file URI lets the gallery pick up the new file.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
            showLongToast(this, "保存完成")
            finish()
        } else {
            // For example, after option 2 is picked and its request fails, hairStyleBitmaps[2] is
            // null, so saveProcessedImage shows the retry toast and keeps the screen open.
            saveProcessedImage(hairStyleBitmaps[currentHairStyle])
        }
    }

    // 存储每个发型的Bitmap，避免重复加载
    private val hairStyleBitmaps = mutableMapOf<Int, Bitmap>()

    // 保存合成后的图片
    private fun saveProcessedImage(realBitmap: Bitmap? = null) {
        // Save, broadcast and toast sit inside the try, so an exception from saveBitmap ends in
        // the failure toast instead of a crash, and finish runs only after a successful save.
        try {
            if (realBitmap != null) {
                val filePath = FileUtil.saveBitmap(realBitmap,this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$filePath")
                    )
                )
                showLongToast(this, "保存完成")
                finish()
            } else {
                showLongToast(this, "图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showLongToast(this, "保存失败")
        }
    }

    /**
     * Called on the UI thread from the loadHS callback; it decodes the Base64 reply to a bitmap,
     * caches it under currentHairStyle so later switches skip the request, and shows it.
     */
    internal fun processHairStyleResult(data: String) {
        val bytes = Base64Util.decode(data)
        val bitmap = FileUtil.bytes2Bitmap(bytes)
        hairStyleBitmaps[currentHairStyle] = bitmap
        Glide.with(this).load(bitmap).into(findViewById<ImageView>(R.id.iv_bbfx_picture))
    }

    private fun switchHairStyle() {
        resetImageDisplay()
        if (currentHairStyle == 0) {
            Glide.with(this).load(selectedImage).into(findViewById<ImageView>(R.id.iv_bbfx_picture))
        } else {
            // A cached bitmap avoids a second compression and request for a style that was already
            // fetched.
            val cachedBitmap = hairStyleBitmaps[currentHairStyle]
            if (cachedBitmap == null) {
                loadHairStyleProcess()
            } else {
                Glide.with(this).load(cachedBitmap)
                    .into(findViewById<ImageView>(R.id.iv_bbfx_picture))
            }
        }
    }

    private fun resetImageDisplay() {
        updateSelectionUI()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_bbfx_picture))
    }

    /**
     * The loading dialog is shown before the style check, so the early return has to dismiss it
     * through hideLoading(false).
     */
    private fun loadHairStyleProcess() {
        showLoading()
        val hairType = getHairTypeByStyle()
        if (hairType.isEmpty()) {
            hideLoading(false)
            return
        }
        // The source photo is compressed with Luban first; the compressed file is then read,
        // Base64-encoded and sent with currentType and the style code, and every outcome ends in
        // hideLoading.
        Luban.compress(this, FileUtil.getFileByPath(selectedImage)).putGear(4)
            .launch(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    val filePath = file.absolutePath
                    val base64 = Base64Util.encode(FileUtil.readFileByBytes(filePath))
                    VolcengineUtil().loadHS(currentType, base64, hairType, object : VolcengineCallBack {
                        override fun finish(data: String) {
                            // runOnUiThread moves the dialog and view work to the main thread
                            // whichever thread the callback runs on; hideLoading(true) dismisses
                            // the dialog without showing the failure dialog.
                            runOnUiThread {
                                hideLoading(true)
                                processHairStyleResult(data)
                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                hideLoading(false)
                            }
                        }
                    })
                }
                override fun onStart() {}
                // A compression failure is handled like a request failure: the failure dialog is
                // shown and the loading dialog is dismissed.
                override fun onError(e: Throwable) {
                    runOnUiThread {
                        hideLoading(false)
                    }
                }
            })
    }

    private fun getHairTypeByStyle(): String {
        // For example, currentHairStyle 5 yields "901"; 0 and any other index yield an empty
        // result, which loadHairStyleProcess treats as nothing to request.
        return when (currentHairStyle) {
            1 -> "0" // 刘海
            2 -> "1" // 长发
            3 -> "2" // 刘海长发
            4 -> "3" // z发
            5 -> "901" // 直发
            else -> ""
        }
    }

    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * false shows a new LoadingFailDialog each time before the loading dialog is dismissed; the
     * isShowing check dismisses the loading dialog only while it is on screen.
     */
    internal fun hideLoading(result: Boolean) {
        if (!result) {
            val failureDialog = LoadingFailDialog(this)
            failureDialog.show()
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }
}
