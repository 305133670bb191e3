/*
 * Shows a photo whose path arrives in the intent and lets the user choose between the original and
 * five cartoon styles, then save the chosen result to storage. A style other than the original is
 * produced by compressing the photo with Luban, Base64-encoding it and passing it to
 * VolcengineUtil.loadHS; the Base64 reply is decoded into a Bitmap and cached per style index.
 * Switching style refreshes the indicators and clears the preview, then shows the original, a
 * cached bitmap or starts a request. Saving writes the image, asks the media scanner to index it
 * and closes the screen.
 */
package com.galrilor.camera.jiaoshe.tools

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View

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

import kotlinx.android.synthetic.main.activity_rxmh.*

import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

class RxmhActivity : BaseActivity(){

    /**
     * Path from the "selected_image" extra; it is the Glide source for the original and the file
     * that is compressed and saved.
     */
    private var selectedImage = ""
    /**
     * Overwritten in initView from the "camera_type" extra (default 1) and passed unchanged as the
     * first argument of loadHS.
     */
    private var currentType = 2
    /**
     * Style index from 0 to 5, where 0 is the original photo; the same numbers pick the click
     * target, the indicator view and the name in getCartoonTypeByStyle.
     */
    private var currentCartoonStyle = 0
    /**
     * Holds each decoded result keyed by style index, so returning to a style already produced
     * shows it again without a new request.
     */
    private val cartoonStyleBitmaps = mutableMapOf<Int, Bitmap>()
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun setLayoutId(): Int = R.layout.activity_rxmh

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rxmh_header)
        StatusBarUtil.darkMode(this, true)
        selectedImage = intent?.getStringExtra("selected_image").toString()
        currentType = intent!!.getIntExtra("camera_type", 1)
        initImageDisplay()
        setupClickListeners()
    }
    /**
     * The original-style thumbnail gets a placeholder while loading; the main preview does not.
     * The screen starts on style 0.
     */
    private fun initImageDisplay() {
        Glide.with(this).load(selectedImage).into(iv_rxmh_picture)
        Glide.with(this).load(selectedImage).placeholder(R.mipmap.glide_error_img).into(iv_rxmh_yuantu)
        currentCartoonStyle = 0
        updateSelectionUI()
    }

    /**
     * Each style button sets currentCartoonStyle before calling switchCartoonStyle, which reads
     * that field.
     */
    private fun setupClickListeners() {
        RxUtils.doubleClick(iv_rxmh_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(tv_rxmh_save, object : RxUtils.OnEvent {
            override fun onEventClick() {
                saveCurrentImage()
            }
        })
        RxUtils.doubleClick(rl_rxmh_yuantu, object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentCartoonStyle = 0
                switchCartoonStyle()
            }
        })
        RxUtils.doubleClick(rl_rxmh_mengman, object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentCartoonStyle = 1
                switchCartoonStyle()
            }
        })
        RxUtils.doubleClick(rl_rxmh_riman, object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentCartoonStyle = 2
                switchCartoonStyle()
            }
        })
        RxUtils.doubleClick(rl_rxmh_gangman, object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentCartoonStyle = 3
                switchCartoonStyle()
            }
        })
        RxUtils.doubleClick(rl_rxmh_fugu, object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentCartoonStyle = 4
                switchCartoonStyle()
            }
        })
        RxUtils.doubleClick(rl_rxmh_meng, object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentCartoonStyle = 5
                switchCartoonStyle()
            }
        })
    }
    /**
     * Exactly one indicator is visible for an index in 0..5; any other value hides all six.
     */
    private fun updateSelectionUI() {
        view_yuantu_select.visibility = if (currentCartoonStyle == 0) View.VISIBLE else View.GONE
        view_mengman_select.visibility = if (currentCartoonStyle == 1) View.VISIBLE else View.GONE
        view_riman_select.visibility = if (currentCartoonStyle == 2) View.VISIBLE else View.GONE
        view_gangman_select.visibility = if (currentCartoonStyle == 3) View.VISIBLE else View.GONE
        view_fugu_select.visibility = if (currentCartoonStyle == 4) View.VISIBLE else View.GONE
        view_meng_select.visibility = if (currentCartoonStyle == 5) View.VISIBLE else View.GONE
    }
    /**
     * Style 0 reads the original file and saves it again through saveBitmap. Other styles save the
     * cached bitmap. If that style's request has not finished or has failed, the bitmap is null
     * and saveProcessedImage shows a toast asking the user to create it again.
     */
    private fun saveCurrentImage() {
        if (currentCartoonStyle == 0) {
            // Original image
            val fileByBytes = FileUtil.readFileByBytes(selectedImage)

            val saveBitmap = FileUtil.bytes2Bitmap(fileByBytes)
            val path = FileUtil.saveBitmap(saveBitmap,this)
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )
            showLongToast("保存完成")
            finish()
        } else {
            saveProcessedImage(cartoonStyleBitmaps[currentCartoonStyle])
        }
    }
    /**
     * Exceptions thrown by saveBitmap or by the broadcast are caught here and reported with a
     * toast.
     */
    private fun saveProcessedImage(resultBitmap: Bitmap? = null) {
        try {
            if (resultBitmap != null) {
                val path = FileUtil.saveBitmap(resultBitmap,this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                showLongToast("保存完成")
                finish()
            } else {
                showLongToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showLongToast("保存失败")
        }
    }
    /**
     * Called on the UI thread from the loadHS callback. It decodes the Base64 image and caches it
     * under whatever style is selected when the reply arrives. A null decode result throws at the
     * !! check.
     */
    internal fun processCartoonStyleResult(data: String?) {
        val decodeData = Base64Util.decode(data)
        val resultBitmap = FileUtil.bytes2Bitmap(decodeData!!)
        cartoonStyleBitmaps[currentCartoonStyle] = resultBitmap
        Glide.with(this).load(resultBitmap).into(iv_rxmh_picture)
    }
    /**
     * The indicators are updated and the preview is cleared before any request starts, so the
     * earlier style does not stay on screen during loading.
     */
    private fun switchCartoonStyle() {
        resetImageDisplay()

        if (currentCartoonStyle == 0) {
            // Original image
            Glide.with(this).load(selectedImage).into(iv_rxmh_picture)
        } else {
            val cachedBitmap = cartoonStyleBitmaps[currentCartoonStyle]
            // A cache miss starts a service request; a cache hit only displays the stored bitmap.
            if (cachedBitmap == null) {
                loadCartoonStyleProcess()
            } else {
                Glide.with(this).load(cachedBitmap).into(iv_rxmh_picture)
            }
        }
    }
    private fun resetImageDisplay() {
        updateSelectionUI()
        Glide.with(this).load("").into(iv_rxmh_picture)
    }
    /**
     * Shows the loading dialog, compresses the photo, Base64-encodes the compressed file and sends
     * it with currentType and the style name. The compressor and service callbacks post their UI
     * work through runOnUiThread.
     */
    private fun loadCartoonStyleProcess() {
        showLoading()
        val cartoonType = getCartoonTypeByStyle()
        // The name is empty only for an index outside 1..5. In that case the failure dialog is
        // shown and no request is made.
        if (cartoonType.isEmpty()){
            hideLoading(false)
            return
        }
        Luban.compress(this, FileUtil.getFileByPath(selectedImage))
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {

                    val imageStr: String =
                        Base64Util.encode(FileUtil.readFileByBytes(file!!.absolutePath))
                    VolcengineUtil().loadHS(
                        currentType,
                        imageStr,
                        cartoonType,
                        object : VolcengineCallBack {
                            override fun finish(data: String) {
                                runOnUiThread {
                                    // The loading dialog is dismissed before the reply is decoded
                                    // and displayed.
                                    hideLoading(true)
                                    processCartoonStyleResult(data)
                                }
                            }

                            override fun error() {
                                runOnUiThread {
                                  hideLoading(false)
                                }
                            }
                        })
                }

                // A compression error ends like a service error: the loading dialog closes and the
                // failure dialog appears.
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        hideLoading(false)
                    }
                }

            })
    }
    /**
     * Example: index 3 gives "hkcartoon". Index 0 and any value outside 1..5 give an empty string.
     */
    private fun getCartoonTypeByStyle(): String {
        return when (currentCartoonStyle) {
            1 -> "jpcartoon_head"
            2 -> "jpcartoon"
            3 -> "hkcartoon"
            4 -> "classic_cartoon"
            5 -> "tccartoon"
            else -> ""
        }
    }

    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        } else {
            loadingDialog?.show()
        }
    }
    /**
     * Each failure opens a new LoadingFailDialog. The isShowing check means that calling this
     * while the loading dialog is hidden or was never created leaves it untouched.
     */
    internal fun hideLoading(isSuccess: Boolean) {
        if (!isSuccess){
            LoadingFailDialog(this).show()
        }
       loadingDialog?.let {
           if (it.isShowing) it.dismiss()
       }
    }

    /**
     * All setup happens in initView, so this is empty.
     */
    override fun initData() {

    }

}
