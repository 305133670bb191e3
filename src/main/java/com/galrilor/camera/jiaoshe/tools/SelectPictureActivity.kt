/*
 * Lets the user pick one photo from the device's image store, or take a new one, and sends its
 * path to the screen chosen by the incoming camera_type. initView reads the type, builds a
 * four-column grid and fills imageList through loadSystemImages, whose first entry is always the
 * camera button, so album photos start at position 1. Tapping a photo records the selection in the
 * adapter and updates the next button. A photo returned by TakePictureActivity is added to the
 * media store below Android Q, and the whole list is reloaded a second later.
 */
package com.galrilor.camera.jiaoshe.tools

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.permissionCamera
import com.galrilor.camera.jiaoshe.ext.showShortToast
import com.galrilor.camera.jiaoshe.tools.adapter.SelectPictureAdapter
import com.galrilor.camera.jiaoshe.tools.bean.SelectPictureBean
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import java.io.File
import org.jetbrains.anko.startActivity

/**
 * 选择图片页面
 */
class SelectPictureActivity : BaseActivity() {

    companion object {
        /**
         * Key with the same text as the literal "selected_image" that onNextStep passes to the
         * next screen.
         */
        const val EXTRA_SELECTED_IMAGE = "selected_image"
        /**
         * Request code that onActivityResult checks to recognise the return from
         * TakePictureActivity.
         */
        const val REQUEST_TAKE_PHOTO = 1001
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_select_picture
    }

    override fun initData() {
    }


    private var imageAdapter: SelectPictureAdapter? = null


    /**
     * Value onNextStep uses to pick the target screen; initView replaces it before any click can
     * read it.
     */
    private var currentType = 15

    /**
     * 照片列表数据
     */
    private val imageList = mutableListOf<SelectPictureBean>()

    /**
     * 初始化操作
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.select_picture_header))
        StatusBarUtil.darkMode(this, true)


        // A missing extra gives 1, which onNextStep sends to BbfxActivity.
        currentType = intent.getIntExtra("camera_type", 1)

        // The adapter is created here before loadSystemImages runs, so its null-safe
        // notifyDataSetChanged call actually reaches an adapter.
        initRecyclerView()
        initClickListeners()
        // 加载系统相册图片
        loadSystemImages()
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        // Every span size is fixed at 1 below, so four spans give four photos per row.
        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_select_picture_recycler).layoutManager = layoutManager
        // With no animator, no item animations run when the selection changes or the list is
        // reloaded.
        findViewById<RecyclerView>(R.id.rv_select_picture_recycler).itemAnimator = null
        imageAdapter = SelectPictureAdapter(imageList)
        findViewById<RecyclerView>(R.id.rv_select_picture_recycler).adapter = imageAdapter


        imageAdapter?.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                return 1 // 每个占一列
            }
        })

        // Clicks on child views of a grid cell arrive here by view id, and the item's type decides
        // whether anything happens.
        imageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as SelectPictureBean
            when (view.id) {
                R.id.iv_image,R.id.iv_image_selected -> {
                    // TYPE_IMAGE marks album photos. TYPE_CAMERA marks the camera button, which
                    // only ever sits at position 0.
                    if (item.type == SelectPictureBean.TYPE_IMAGE) { // 只处理照片类型

                        selectImage( position)
                    }
                }

                R.id.iv_image_button -> {
                    if (item.type == SelectPictureBean.TYPE_CAMERA) { // 只处理拍照按钮类型
                        // 获得相机权限后拍照
                        checkPermission(permissionCamera, PermissionCode.CODE_CAMERA) {
                            startTakePhoto()
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化点击监听器
     */
    private fun initClickListeners() {
        // 返回按钮
        findViewById<ImageView>(R.id.iv_select_picture_back).setOnClickListener {
            finish()
        }

        // 下一步按钮
        findViewById<TextView>(R.id.tv_select_picture_next).setOnClickListener {
            onNextStep()
        }
    }


    /**
     * 选择图片
     */
    private fun selectImage( position: Int) {
        // 通知适配器更新选中状态
        imageAdapter?.setSelectedPosition(position)

        // 更新下一步按钮状态
        findViewById<TextView>(R.id.tv_select_picture_next).isEnabled = imageAdapter?.hasSelectedImage() == true
    }

    /**
     * 开始拍照
     */
    fun startTakePhoto() {
            // 启动自定义拍照界面
            val intent = Intent(this, TakePictureActivity::class.java)
            // The taken photo's path comes back through onActivityResult under this request code.
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
    }

    /**
     * 下一步操作
     */
    private fun onNextStep() {
        // The path is read from the adapter's selection state, not from imageList.
        val selectedImagePath = imageAdapter?.getSelectedImagePath()
        // Covers both a null adapter and an empty path, so the next step never starts without a
        // photo.
        if (selectedImagePath.isNullOrEmpty()) {
            showShortToast(this,"请选择一张图片")
            return
        }
        
        // 根据类型处理不同的逻辑
        when (currentType) {
            // Types 10, 5 and 4 all go to LzpxfActivity. Each branch passes the same two extras
            // and then finishes this screen. Any other type starts nothing and leaves the user
            // here.
            10 -> {
                startActivity<LzpxfActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
            9->{
                startActivity<TpldActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
            5 -> {
                startActivity<LzpxfActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
            4 -> {
                startActivity<LzpxfActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
            3 -> {
               startActivity<RxtxActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
            2 -> {
               startActivity<RxmhActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
            1 -> {
                startActivity<BbfxActivity>("selected_image" to selectedImagePath,"camera_type" to currentType)
                finish()
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera screen, or any other request code, leaves the grid as it is.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The "imageUri" extra is used as a file path; when it is missing, nothing happens.
            data?.getStringExtra("imageUri")?.let { imagePath ->
                handleTakenPhoto(imagePath)
            }
        }
    }

    /**
     * 处理拍摄的照片
     */
    private fun handleTakenPhoto(imagePath: String) {

        // 通知媒体库更新，确保系统相册可以显示新照片
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android Q a row holding the file's DATA path and a JPEG MIME type is inserted
            // so that the image query can find the new photo. On Q and above no insert is made.
            // Any failure is printed, and the delayed reload still runs.
            try {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, imagePath)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 延迟1秒后重新加载相册
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main thread 1000 ms later and rebuilds the whole list rather than
            // inserting the one new photo.
            loadSystemImages()
        }, 1000)
    }

    /**
     * 加载系统相册图片
     */
    private fun loadSystemImages() {
        // Each load starts from an empty list, so repeated reloads do not duplicate entries.
        imageList.clear()

        // 第一项：拍照按钮
        imageList.add(SelectPictureBean("", SelectPictureBean.TYPE_CAMERA, false))

        // 加载系统相册图片
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

        // A null projection returns all columns. Sorting by DATE_ADDED DESC puts the newest photos
        // right after the camera button. A null cursor leaves only the camera button in the list.
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            sortOrder
        )
        cursor?.use {
            // Throws if the DATA column is absent from the result.
            val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val imagePaths = mutableListOf<String>()

            while (it.moveToNext()) {
                val path = it.getString(columnIndex)
                // 只添加图片文件
                val fileExtension = path.substring(path.lastIndexOf(".") + 1).lowercase()
                // The text after the last dot is lowercased, so "IMG_1.JPG" gives "jpg" and is
                // kept while "clip.mp4" is dropped. A path without a dot is compared whole and
                // fails the check.
                if (fileExtension in listOf("jpg", "png", "jpeg", "bmp")) {
                    // 检查文件是否存在
                    val file = File(path)
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        imagePaths.add(path)
                    }
                }
            }

            // 转换为SelectPictureBean列表
            val systemImages = imagePaths.map { path ->
                SelectPictureBean(path, SelectPictureBean.TYPE_IMAGE, false)
            }

            // Photos follow the camera button, so the photo at query index i lands at grid
            // position i + 1.
            imageList.addAll(systemImages)
        }

        // 通知适配器数据更新
        imageAdapter?.notifyDataSetChanged()
    }
}
