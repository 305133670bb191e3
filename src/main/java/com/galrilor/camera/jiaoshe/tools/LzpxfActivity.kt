/*
 * Runs one photo-processing pass on a picked image and lets the user save the result. initView
 * reads the effect type and image path from the intent, shows the original picture and starts
 * processing straight away. The file is compressed with Luban, base64-encoded and sent through
 * VolcengineUtil.loadHS while a loading dialog stays up. The answer comes back as base64 text,
 * which is decoded into convertPhotoBitmap and replaces the shown picture; the save button writes
 * that bitmap to storage. convertPhotoBitmap stays null until a successful answer, so saving
 * before then only shows a failure toast.
 */
package com.galrilor.camera.jiaoshe.tools

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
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
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File

class LzpxfActivity:BaseActivity(){
    /**
     * Effect code sent with the request; 4 is both the starting value and the intent fallback.
     */
    private var currentType=4
    /**
     * Path of the picked image, used for the first preview and as the file to compress.
     */
    private var selectedImage=""
    /**
     * Set only by processCartoonStyleResult; null means no processed image is available yet.
     */
    private var convertPhotoBitmap:Bitmap?=null
    /**
     * Created lazily by showLoading and reused on later calls.
     */
    private var loadingDialog: LoadingDialog?=null
    override fun initView(savedInstanceState: Bundle?) {
        //处理沉浸式
        val header=findViewById<RelativeLayout>(R.id.lzpxf_header)
        StatusBarUtil.setPaddingSmart(this, header)
        StatusBarUtil.darkMode(this, true)

        //获取选择的图片和对应的处理类型
        currentType=intent.getIntExtra("camera_type",4)
        selectedImage=intent?.getStringExtra("selected_image").toString()
        // initImageDisplay also starts processing, so it must run after currentType and
        // selectedImage are read.
        initImageDisplay()
        setupClickListeners()
    }


    private fun initImageDisplay(){
        //展示照片
        Glide.with(this)
            .load(selectedImage)
            .into(findViewById<ImageView>(R.id.iv_lzpxf_picture))

            //开始进入老照片修复处理
            loadCartoonStyleProcess()

    }

    private fun setupClickListeners(){
        RxUtils.doubleClick(findViewById(R.id.iv_lzpxf_back), object:RxUtils.OnEvent{
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_lzpxf_save), object:RxUtils.OnEvent{
            override fun onEventClick() {
                // Passes whatever the field holds at click time. While processing is pending or
                // has failed it is null, and saveProcessedImage shows the failure toast.
                saveProcessedImage(convertPhotoBitmap)
            }
        })
    }


    private fun saveProcessedImage(bitmap: Bitmap? = null){
        try {

            if (bitmap!=null) {
                val path = FileUtil.saveBitmap(bitmap, this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                showLongToast(this@LzpxfActivity, "保存完成")
                // The screen closes only after a successful save; on a failure toast the user
                // stays here.
                finish()
            }else{
                showLongToast(this@LzpxfActivity, "图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showLongToast(this@LzpxfActivity, "保存失败")
        }

    }

    internal fun processCartoonStyleResult(data:String){
        // A late answer to a screen the user has left (finishing or destroyed) is dropped.
        if (isFinishing || isDestroyed) return
        // The service answer is base64 text. It is decoded to bytes, then to a bitmap, which is
        // both kept for saving and shown in place of the original.
        val bytes=Base64Util.decode(data)
        val bitmap=FileUtil.bytes2Bitmap(bytes)
        convertPhotoBitmap=bitmap
        Glide.with(this)
            .load(bitmap)
            .into(findViewById<ImageView>(R.id.iv_lzpxf_picture))

    }

    private fun loadCartoonStyleProcess(){
        showLoading()
        // The compressed copy Luban returns, not the picked file, is what gets encoded and sent.
        Luban.compress(this,FileUtil.getFileByPath(selectedImage)).putGear(4).launch(object: OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(file: File?) {
                //对图片进行压缩处理，调用接口产生对应类型的处理结果数据
                val filePath=file!!.absolutePath
                // NO_WRAP keeps the base64 text free of line breaks.
                val imageBase64 = Base64.encodeToString(FileUtil.readFileByBytes(filePath),Base64.NO_WRAP)
                // The fixed string jzcartoon goes along with currentType. Each callback below
                // moves onto the main thread with runOnUiThread before touching dialogs or views.
                VolcengineUtil().loadHS(currentType,imageBase64,"jzcartoon",object :VolcengineCallBack{
                    override fun finish(data: String) {
                        runOnUiThread {
                            // The loading dialog closes before the result is decoded and
                            // displayed.
                            hideLoading(true)
                            processCartoonStyleResult(data)
                        }
                    }

                    override fun error() {
                        runOnUiThread {
                            // A failed request shows the failure dialog and leaves
                            // convertPhotoBitmap unchanged.
                            hideLoading(false)
                        }
                    }

                })


            }

            override fun onError(e: Throwable?) {
                //异常处理，导致无法正确，加载数据
                runOnUiThread {
                    // A compression failure ends the same way as a failed request: the failure
                    // dialog appears and the loading dialog closes.
                    hideLoading(false)
                }

            }

        })

    }

    private fun showLoading(){
        // The dialog is created on the first call only; both branches show it, so later calls
        // reuse the same instance.
        if (loadingDialog==null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        }else{
            loadingDialog?.show()
        }
    }

    /**
     * The failure dialog is shown before the loading dialog closes. Dismissing only when showing
     * lets this run after the loading dialog was already closed, or was never created. A screen
     * the user has left (finishing or destroyed) shows and dismisses nothing.
     */
    internal fun hideLoading(isSuccess:Boolean){
        if (isFinishing || isDestroyed) return
        if (!isSuccess){
            LoadingFailDialog(this).show()
        }
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_lzpxf
    }

    override fun initData() {

    }

}
