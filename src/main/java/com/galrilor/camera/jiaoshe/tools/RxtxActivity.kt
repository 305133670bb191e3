/*
 * Shows a photo picked elsewhere, lets the user pick one of eight styles (the original or seven
 * cartoon effects), and saves the chosen result to storage. A tap on a style tile sets
 * currentEffectStyle and calls switchEffectStyle. That shows either the original, a bitmap already
 * stored in effectStyleBitmaps, or starts loadEffectStyleProcess. That path compresses the photo
 * with Luban, Base64-encodes it, and sends it through VolcengineUtil.loadHS. The answer returns on
 * the UI thread to hideLoading and processEffectStyleResult, which store and show the decoded
 * bitmap. saveCurrentImage later writes either the original or the stored bitmap for the current
 * style.
 */
package com.galrilor.camera.jiaoshe.tools

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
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

class RxtxActivity : BaseActivity() {
    
    /**
     * Shared by the tile handlers, updateSelectionUI, switchEffectStyle, getEffectTypeByStyle,
     * processEffectStyleResult and saveCurrentImage, so all of them act on whichever style was
     * tapped last.
     */
    private var currentEffectStyle = 0 // 0=原图, 1=皮克斯, 2=3D立体, 3=天使, 4=魔鬼, 5=美式卡通, 6=波普风卡通, 7=浮世绘卡通
    /**
     * Built on the first showLoading call and reused afterwards, which is why hideLoading checks
     * isInitialized before touching it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * initView overwrites this with the intent value, falling back to 1, and it is passed
     * unchanged as the first argument of loadHS.
     */
    private var currentType = 3
    /**
     * Path of the source photo; it feeds Glide, the style-0 save and the Luban compression.
     */
    private var selectedImage = ""
    
    // 存储各样式的本地合成图片缓存
    private val effectStyleBitmaps = mutableMapOf<Int, Bitmap?>()
    
    override fun setLayoutId(): Int {
        return R.layout.activity_rxtx
    }

    @SuppressLint("MissingInflatedId")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rxtx_header))
        StatusBarUtil.darkMode(this,true)
        
        // Must run before initImageDisplay, which loads this path into both image views.
        selectedImage = intent?.getStringExtra("selected_image").toString()
        currentType = intent.getIntExtra("camera_type", 1)
        
        initImageDisplay()
        setupClickListeners()
        
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {

    }


    /**
     * 初始化图片显示
     */
    private fun initImageDisplay() {
        // 显示原图
        Glide.with(this).load(selectedImage).into(findViewById<ImageView>(R.id.iv_rxtx_picture))
        // Second view is the thumbnail on the original-style tile, with a placeholder while it
        // loads or if it fails.
        Glide.with(this).load(selectedImage).placeholder(R.mipmap.glide_error_img).into(findViewById<ImageView>(R.id.iv_rxtx_yuantu))
        // Resetting to 0 here makes updateSelectionUI mark only the original tile on first
        // display.
        currentEffectStyle = 0
        updateSelectionUI()
    }
    
    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // Every tile handler below sets currentEffectStyle before calling switchEffectStyle,
        // because that method and everything after it read the field rather than taking a
        // parameter.
        RxUtils.doubleClick(findViewById(R.id.iv_rxtx_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_rxtx_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                saveCurrentImage()
            }
        })
        
        // 原图
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_yuantu), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 0
                switchEffectStyle()
            }
        })
        
        // 皮克斯
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_pes), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 1
                switchEffectStyle()
            }
        })
        
        // 3D立体
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_3d), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 2
                switchEffectStyle()
            }
        })
        
        // 天使
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_tians), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 3
                switchEffectStyle()
            }
        })
        
        // 魔鬼
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_meim), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 4
                switchEffectStyle()
            }
        })
        
        // 美式卡通
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_bopu), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 5
                switchEffectStyle()
            }
        })
        
        // 波普风卡通
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_emo), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 6
                switchEffectStyle()
            }
        })
        
        // 浮世绘卡通
        RxUtils.doubleClick(findViewById(R.id.rl_rxtx_fushih), object : RxUtils.OnEvent {
            override fun onEventClick() {
                currentEffectStyle = 7
                switchEffectStyle()
            }
        })
    }
    
    /**
     * 更新选中样式UI - 确保只有一个样式被选中
     */
    private fun updateSelectionUI() {
        // One indicator per index 0 to 7; only the one equal to currentEffectStyle is visible, and
        // an index outside that range would hide them all.
        findViewById<View>(R.id.view_yuantu_select).visibility = if (currentEffectStyle == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_pes_select).visibility = if (currentEffectStyle == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_3d_select).visibility = if (currentEffectStyle == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_tians_select).visibility = if (currentEffectStyle == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_meim_select).visibility = if (currentEffectStyle == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_bopu_select).visibility = if (currentEffectStyle == 5) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_emo_select).visibility = if (currentEffectStyle == 6) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_fushih_select).visibility = if (currentEffectStyle == 7) View.VISIBLE else View.GONE

    }

    /**
     * 保存当前图片
     */
    private fun saveCurrentImage() {
      when(currentEffectStyle){
            0->{
                val newImageFile = FileUtil.saveBitmap(FileUtil.bytes2Bitmap(FileUtil.readFileByBytes(selectedImage)),this)
                sendBroadcast(Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$newImageFile")
                ))
                showLongToast(this,"保存完成")
                finish()
            }
          else ->{
              // 对于其他样式，检查是否有本地合成结果
              val localBitmap = effectStyleBitmaps[currentEffectStyle]
              // The value is null when no result has arrived for this style yet;
              // saveProcessedImage then keeps the screen open and asks the user to retry.
              saveProcessedImage(localBitmap)
          }

      }
    }
    
    /**
     * 保存处理后的图片
     */
    private fun saveProcessedImage(localBitmap: Bitmap? = null) {
        // Any exception from writing or broadcasting is caught and shown as a failure toast, and
        // the activity stays open.
        try {
            // 使用本地合成的图片
            if (localBitmap != null) {
                val newImageFile = FileUtil.saveBitmap(localBitmap,this)
                sendBroadcast(Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$newImageFile")
                ))
                showLongToast(this,"保存完成")
                finish()

            }else{
                showLongToast(this,"图像合成失败，请重新合成")
            }


        } catch (e: Exception) {
            e.printStackTrace()
            showLongToast(this,"保存失败")
        }
    }

    /**
     * Called from the loadHS success callback inside runOnUiThread, so the view and map updates
     * run on the main thread.
     */
    fun processEffectStyleResult(data: String?) {
        // A late answer to a screen the user has left (finishing or destroyed) is dropped.
        if (isFinishing || isDestroyed) return
        // 保存合成的图片到本地
        val synthesizedBitmap = FileUtil.bytes2Bitmap(Base64Util.decode(data))
        // Stored under the style current at the time the reply is handled, so a later tap on this
        // tile shows it without another request.
        effectStyleBitmaps[currentEffectStyle] = synthesizedBitmap
        Glide.with(this)
            .load(synthesizedBitmap)
            .into(findViewById<ImageView>(R.id.iv_rxtx_picture))
    }
    
    /**
     * 切换样式效果
     */
    private fun switchEffectStyle() {

            // 重置图片显示并更新选择UI
        resetImageDisplay()
        
        // Style 0 never goes through the network path; it always reloads the source file.
        if (currentEffectStyle == 0) {
            // 原图样式：加载原始图与UI匹配
            Glide.with(this).load(selectedImage).into(findViewById<ImageView>(R.id.iv_rxtx_picture))
        } else {
            // 其他样式：检查是否已有本地合成结果
            val localSynthesisResult = effectStyleBitmaps[currentEffectStyle]
            // Finding a stored bitmap skips compression, upload and the loading dialog entirely.
            if (localSynthesisResult != null) {
                // 有本地合成结果，直接显示与UI匹配
                Glide.with(this).load(localSynthesisResult).into(findViewById<ImageView>(R.id.iv_rxtx_picture))
            } else {
                // 没有本地合成结果，请求在线合成
                loadEffectStyleProcess()
            }
        }
    }
    
    /**
     * 重置图片显示
     */
    private fun resetImageDisplay() {
        // 更新选中样式的UI指示器
        updateSelectionUI()
        // 重置图片显示
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_rxtx_picture))
    }
    
    /**
     * 加载效果风格处理
     */
    private fun loadEffectStyleProcess() {
        // 显示loading
        showLoading()
        
        // Empty only when the index is 0 or outside 1 to 7; the early return closes the spinner
        // just shown and opens the failure dialog.
        val option = getEffectTypeByStyle()
        if (option.isEmpty()) {
            hideLoading(false)
            return
        }
        
        // Luban writes a compressed copy of the source photo and passes it to onSuccess; the
        // original file is what saveCurrentImage uses for style 0.
        Luban.compress(this, FileUtil.getFileByPath(selectedImage))
            .putGear(4)
            .launch(object : OnCompressListener {
                override fun onStart() {
                }
                override fun onSuccess(file: File?) {
                    // The compressed file's bytes are Base64-encoded, since loadHS takes the image
                    // as a string.
                    val encode = Base64Util.encode(FileUtil.readFileByBytes(file!!.absolutePath))
                    // Arguments are the type read from the intent, the encoded image, the style
                    // option string and the result callback.
                    VolcengineUtil().loadHS(currentType,encode, option,object :VolcengineCallBack{
                        override fun finish(data: String) {
                            // 处理成功的情况
                            runOnUiThread {
                                // The spinner is dismissed before the result is decoded and shown.
                                hideLoading(true)
                                processEffectStyleResult(data)
                            }
                        }

                        override fun error() {
                            // 处理失败的情况
                            runOnUiThread {
                                // Failure from the service opens LoadingFailDialog and dismisses
                                // the spinner; nothing is stored, so tapping the tile again
                                // repeats the request.
                                hideLoading(false)
                            }
                        }

                    })


                }
                // A compression failure ends the same way as a service failure, and no request is
                // sent.
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        hideLoading(false)
                    }
                }
            })
    }
    
    /**
     * 根据样式获取对应的属性值
     */
    private fun getEffectTypeByStyle(): String {
        // Example: a tap on the angel tile sets index 3, so "angel" is sent as the option.
        return when (currentEffectStyle) {
            1 -> "pixar"      // 皮克斯
            2 -> "3d_cartoon" // 3D立体
            3 -> "angel"      // 天使
            4 -> "demon"      // 魔鬼
            5 -> "amcartoon"  // 美式卡通
            6 -> "bopu_cartoon"     // 波普风卡通
            7 -> "ukiyoe_cartoon"   // 浮世绘卡通
            else -> ""
        }
    }
    
    /**
     * 显示loading
     */
    private fun showLoading() {
        // Only one LoadingDialog is ever created; later calls show the same instance again.
        if (!::loadingDialog.isInitialized) {
            loadingDialog = LoadingDialog(this)
            loadingDialog.show()
        }else{
            loadingDialog.show()
        }
    }
    
    /**
     * 隐藏loading
     */
    fun hideLoading(isSuccess: Boolean) {
        // Every failure shows a new failure dialog. The isShowing check keeps dismiss from running
        // on a dialog that is not visible. A screen the user has left (finishing or destroyed)
        // shows and dismisses nothing.
        if (isFinishing || isDestroyed) return
        // Example: hideLoading(false) after an error opens a new LoadingFailDialog, then dismisses
        // the spinner if it is visible.
        if(!isSuccess){
            LoadingFailDialog(this).show()
        }
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

}
