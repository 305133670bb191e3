/*
 * Shows one grid screen that lists either stickers or watermark styles, chosen by the
 * "edit_more_type" intent extra. Both lists are filled when the object is built, and initView
 * attaches only the matching adapter, column count, title and click handler. A sticker tap goes
 * through a storage permission check before opening the picture picker through toEditType. That
 * check can also finish in onActivityResult when the manage-external-storage request returns. A
 * watermark tap opens HomeCamera2Activity straight away, with no permission step.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrilor.camera.jiaoshe.camera.adapter.EditStickerAdapter
import com.galrilor.camera.jiaoshe.camera.adapter.WatermarkAdapter
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode
import com.galrilor.camera.jiaoshe.ext.checkManagePermissionOnActivityResult
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.loadGGNative
import com.galrilor.camera.jiaoshe.ext.manageExternalStorageRequestCode
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

/**
 * 贴纸or水印
 */
class StickerWatermarkActivity : BaseActivity() {

    //1 贴纸 2水印
    private var editMoreType: Int = 1
    /**
     * Drawable resource ids for the 30 stickers, added in init in the order the grid shows them.
     */
    private val stickerDatas: MutableList<Int> = mutableListOf()
    /**
     * The 15 watermark entries, each built with a running number from 1 to 15, false, and its
     * display label.
     */
    private val watermarkDatas: MutableList<MarkMode> = mutableListOf()
    /**
     * Both adapters are created with the activity, but each instance attaches only one of them,
     * depending on editMoreType.
     */
    private val stickerAdapter: EditStickerAdapter = EditStickerAdapter()
    private val watermarkAdapter: WatermarkAdapter = WatermarkAdapter()

    override fun setLayoutId(): Int  = R.layout.activity_sticker_watermark

    /**
     * Runs during construction, before onCreate, so both lists are full by the time initView hands
     * one of them to an adapter.
     */
    init {
        stickerDatas.add(R.mipmap.sticker_1)
        stickerDatas.add(R.mipmap.sticker_2)
        stickerDatas.add(R.mipmap.sticker_3)
        stickerDatas.add(R.mipmap.sticker_4)
        stickerDatas.add(R.mipmap.sticker_5)
        stickerDatas.add(R.mipmap.sticker_6)
        stickerDatas.add(R.mipmap.sticker_7)
        stickerDatas.add(R.mipmap.sticker_8)
        stickerDatas.add(R.mipmap.sticker_9)
        stickerDatas.add(R.mipmap.sticker_10)
        stickerDatas.add(R.mipmap.sticker_11)
        stickerDatas.add(R.mipmap.sticker_12)
        stickerDatas.add(R.mipmap.sticker_13)
        stickerDatas.add(R.mipmap.sticker_14)
        stickerDatas.add(R.mipmap.sticker_15)
        stickerDatas.add(R.mipmap.sticker_16)
        stickerDatas.add(R.mipmap.sticker_17)
        stickerDatas.add(R.mipmap.sticker_18)
        stickerDatas.add(R.mipmap.sticker_19)
        stickerDatas.add(R.mipmap.sticker_20)
        stickerDatas.add(R.mipmap.sticker_21)
        stickerDatas.add(R.mipmap.sticker_22)
        stickerDatas.add(R.mipmap.sticker_23)
        stickerDatas.add(R.mipmap.sticker_24)
        stickerDatas.add(R.mipmap.sticker_25)
        stickerDatas.add(R.mipmap.sticker_26)
        stickerDatas.add(R.mipmap.sticker_27)
        stickerDatas.add(R.mipmap.sticker_28)
        stickerDatas.add(R.mipmap.sticker_29)
        stickerDatas.add(R.mipmap.sticker_30)

        watermarkDatas.add(MarkMode(1, false, "经典时间地点"))
        watermarkDatas.add(MarkMode(2, false, "电子时钟"))
        watermarkDatas.add(MarkMode(3, false, "考勤打卡"))
        watermarkDatas.add(MarkMode(4, false, "会议记录"))
        watermarkDatas.add(MarkMode(5, false, "假日生活"))
        watermarkDatas.add(MarkMode(6, false, "时间水印"))
        watermarkDatas.add(MarkMode(7, false, "专属日历"))
        watermarkDatas.add(MarkMode(8, false, "爱心地点"))
        watermarkDatas.add(MarkMode(9, false, "新闻风"))
        watermarkDatas.add(MarkMode(10, false, "地点水印"))
        watermarkDatas.add(MarkMode(11, false, "经纬度水印"))
        watermarkDatas.add(MarkMode(12, false, "平安喜乐"))
        watermarkDatas.add(MarkMode(13, false, "杂志风"))
        watermarkDatas.add(MarkMode(14, false, "日记本"))
        watermarkDatas.add(MarkMode(15, false, "会议时钟"))
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        loadGGNative(findViewById(R.id.camera_fy_sticker))

        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.camera_rl_sticker_watermark_top))
        StatusBarUtil.darkMode(this)

        // A missing extra falls back to 1, which gives the sticker grid. Any value other than 1 or
        // 2 matches no branch below, so the title, layout manager and adapter are never set.
        editMoreType = intent.getIntExtra("edit_more_type", 1)

        findViewById<ImageView>(R.id.camera_iv_sticker_watermark_back).setOnClickListener{ finish()}

        when(editMoreType){
            1 -> {
                findViewById<TextView>(R.id.camera_tv_sticker_watermark_title).text = "精美贴纸"


                // Four columns for 30 stickers gives 8 rows: 7 full rows and a last row holding 2.
                val gridLayoutManager = GridLayoutManager(this, 4)
                gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark).layoutManager = gridLayoutManager
                findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark).adapter = stickerAdapter


                // The click arguments are ignored, so every sticker leads to the same permission
                // check and the same picker screen.
                stickerAdapter.setOnItemClickListener { _, _, _ ->

                    checkAndRequestPermission()
                }
                // The adapter starts showing the list prepared in init.
                stickerAdapter.setNewInstance(stickerDatas)
            }
            2 -> {
                findViewById<TextView>(R.id.camera_tv_sticker_watermark_title).text = "炫酷水印"


                // Three columns for 15 watermarks gives exactly 5 full rows.
                val gridLayoutManager = GridLayoutManager(this, 3)
                gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark).layoutManager = gridLayoutManager
                findViewById<RecyclerView>(R.id.camera_recycler_sticker_watermark).adapter = watermarkAdapter


                // No extras are put on this intent, so the camera screen is not told which
                // watermark was tapped.
                watermarkAdapter.setOnItemClickListener { _, _, _ ->
                    startActivity(Intent(this, HomeCamera2Activity::class.java))
                }
                watermarkAdapter.setNewInstance(watermarkDatas)
            }
        }
    }
    private fun checkAndRequestPermission() {
        // toEditType is passed as the callback for the storage permission check under
        // CODE_STORAGE.
        checkPermission(permissionExternal, PermissionCode.CODE_STORAGE) {
            toEditType()
        }
    }
    /**
     * This is the second way into toEditType: the manage-external-storage flow comes back here.
     * Results with any other request code go only to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == manageExternalStorageRequestCode) {
            checkManagePermissionOnActivityResult {
                toEditType()
            }
        }
    }

    /**
     * Opens the picture picker with "type" set to 14. This is the only extra passed, so the picker
     * is not told which sticker was chosen.
     */
    private fun toEditType() {
        val intent = Intent(this, SelectPictureBaseVMActivity::class.java)
        intent.putExtra("type", 14)
        startActivity(intent)
    }
}
