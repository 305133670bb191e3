/*
 * Runs one of four edits on a single photo: text, sticker, paint or watermark. The intent's
 * edit_type picks the mode and imageUri supplies the image. initView shows only the canvas view
 * and bottom panel for that mode, and hands the image URI to that view through post. It also wires
 * a picker list whose taps push a colour or a sticker id into the view. editType is the state that
 * every click handler and every save branch checks. save takes the visible view's cropBitmap,
 * writes it to a file, asks the media scanner to index it, recycles the bitmap and the view, and
 * closes the screen.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrilor.camera.jiaoshe.camera.adapter.DrawPaintSelectAdapter
import com.galrilor.camera.jiaoshe.camera.adapter.StickerSelectAdapter
import com.galrilor.camera.jiaoshe.camera.adapter.TextColorSelectAdapter
import com.galrilor.camera.jiaoshe.camera.bean.TextColorBean
import com.galrilor.camera.jiaoshe.camera.widget.DrawPaintView
import com.galrilor.camera.jiaoshe.camera.widget.EditView
import com.galrilor.camera.jiaoshe.camera.widget.StickerView
import com.galrilor.camera.jiaoshe.dialog.EditContentDialog
import com.galrilor.camera.jiaoshe.ext.drawTextToBitmap
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.FileUtil
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView

import org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener

class PhotoEditBaseActivity : BaseActivity() {
    /**
     * Holds the raw URI string from the imageUri extra. Views receive it unchanged through
     * setImgUris. addMarket points EditView at a newly saved file path and leaves this field as it
     * was.
     */
    private var imageUris: String = ""
    /**
     * Mode selector, as labelled in the branches below: 1 text, 2 sticker, 3 paint, 4 watermark.
     * The default of 1 matches the getIntExtra default, so a missing extra opens text mode. Any
     * other value leaves every panel as the layout declares it and makes save do nothing.
     */
    private var editType: Int = 1;

    override fun setLayoutId(): Int = R.layout.qt_activity_photo_edit

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.camera_rl_top))
        StatusBarUtil.darkMode(this)
        editType = intent.getIntExtra("edit_type", 1)
        // The `!!` throws NullPointerException here when the imageUri extra is absent, so every
        // caller that starts this screen must supply it.
        imageUris = intent.getStringExtra("imageUri")!!
        RxUtils.doubleClick(findViewById<RoundTextView>(R.id.camera_tv_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // save runs inside the block handed to loadFull, so it happens only if and when
                // loadFull invokes that block.
                loadFull {
                    //保存图片
                    save()
                }
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.camera_iv_sure), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    //确认字体内容
                    if (editType == 1 || editType == 4) {
                        var content = findViewById<EditText>(R.id.camera_et_text_content).text.toString();
                        if (content.isNotEmpty()) {
                            findViewById<EditView>(R.id.camera_crop_view).setText(content)
                        }
                    }
                }
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.camera_iv_clear), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    if (editType == 1 || editType == 4) {
                        var content = findViewById<EditText>(R.id.camera_et_text_content).text.toString();
                        // clearAll depends on the input box holding text, not on whether the view
                        // has content. Clear therefore does nothing while the box is empty.
                        if (content.isNotEmpty()) {
                            findViewById<EditView>(R.id.camera_crop_view).clearAll()
                        }
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.camera_iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.camera_tv_wate_matermark), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // A new dialog is built on each click. On confirm it passes EditView's current
                // cropBitmap into addMarket whatever editType is, and the Boolean result is not
                // used.
                var editContentDialog = EditContentDialog(this@PhotoEditBaseActivity, "添加水印")
                editContentDialog.setConfirmListen(object : EditContentDialog.OnClickListen {
                    override fun onClickConfirm(content: String) {
                        addMarket(findViewById<EditView>(R.id.camera_crop_view).cropBitmap, content)
                    }
                })
                editContentDialog.show()
            }
        })
        // Each branch sets visibility on all three canvases and their bottom panels, so exactly
        // one canvas/panel pair is shown. Mode 4 also shows camera_rl_bottom_mark, which the other
        // branches leave as the layout sets it.
        if (editType == 1) {//文字
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.VISIBLE
            findViewById<EditView>(R.id.camera_crop_view).visibility = View.VISIBLE
            findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.GONE
            findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.GONE
            findViewById<TextView>(R.id.camera_tv_title).text = "文字"
            // post queues this work to run after initView returns. setEditType is called before
            // setImgUris, the same order addMarket uses when it reloads the view.
            findViewById<EditView>(R.id.camera_crop_view).post {
                findViewById<EditView>(R.id.camera_crop_view).setEditType(editType)
                findViewById<EditView>(R.id.camera_crop_view).setImgUris(imageUris)
            }
            var layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.camera_recycler_view).layoutManager = layoutManager
            var textColorSelectAdapter = TextColorSelectAdapter()
            findViewById<RecyclerView>(R.id.camera_recycler_view).adapter = textColorSelectAdapter
            // A tap on the entry that is already selected does nothing. Otherwise every flag is
            // cleared, the tapped entry is marked, and its colour goes to EditView. Example: with
            // #ffffff selected, tapping position 3 sets index 0 to false and index 3 to true,
            // sends "#71C297", then redraws the whole list. A null isSelect throws at the `!!`.
            textColorSelectAdapter.setOnItemClickListener { adapter, view, position ->
                var textColorBean = adapter.data[position] as TextColorBean
                if (!textColorBean.isSelect!!) {
                    for (datum in adapter.data) {
                        var itemData = datum as TextColorBean
                        itemData.isSelect = false
                    }
                    textColorBean.isSelect = true
                    findViewById<EditView>(R.id.camera_crop_view).setTextColor(textColorBean.colorStr)
                    adapter.notifyDataSetChanged()
                }
            }
            textColorSelectAdapter.setNewInstance(colorDatas)
        } else if (editType == 2) {//贴纸
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.GONE
            findViewById<EditView>(R.id.camera_crop_view).visibility = View.GONE
            findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.VISIBLE
            findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.GONE
            findViewById<TextView>(R.id.camera_tv_title).text = "贴纸"
            // The sticker view gets only the image URI. setEditType has no counterpart here.
            findViewById<StickerView>(R.id.camera_sticker_view).post { findViewById<StickerView>(R.id.camera_sticker_view).setImgUris(imageUris) }
            var layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.camera_recycler_view2).layoutManager = layoutManager
            var stickerSelectAdapter = StickerSelectAdapter()
            findViewById<RecyclerView>(R.id.camera_recycler_view2).adapter = stickerSelectAdapter
            stickerSelectAdapter.setOnItemClickListener { adapter, view, position ->
                var item = adapter.data[position] as Int
                // For sticker_7 to sticker_10 the handler stores true in MMKV under the matching
                // "sticker_N" key before adding. Every other sticker id goes straight to
                // addSticker.
                if (item == R.mipmap.sticker_7) {
                    MmkvUtil.getBoolean("sticker_7")
                    MmkvUtil.set("sticker_7", true)
                } else if (item == R.mipmap.sticker_8) {
                    MmkvUtil.getBoolean("sticker_8")
                    MmkvUtil.set("sticker_8", true)
                } else if (item == R.mipmap.sticker_9) {
                    MmkvUtil.getBoolean("sticker_9")
                    MmkvUtil.set("sticker_9", true)
                } else if (item == R.mipmap.sticker_10) {
                    MmkvUtil.getBoolean("sticker_10")
                    MmkvUtil.set("sticker_10", true)
                }
                // Like save, adding a sticker is routed through loadFull and happens only when
                // that block runs.
                loadFull {
                    addSticker(item)
                }
            }
            stickerSelectAdapter.setNewInstance(stickerDatas)
        } else if (editType == 3) {// 画笔
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.GONE
            findViewById<EditView>(R.id.camera_crop_view).visibility = View.GONE
            findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.GONE
            findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.camera_tv_title).text = "画笔"
            findViewById<DrawPaintView>(R.id.camera_draw_paint_view).post { findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setImgUris(imageUris) }
            // progress is passed to setStrokeWidth unchanged, so the SeekBar's range in the layout
            // bounds the stroke width.
            findViewById<SeekBar>(R.id.camera_seekbar).onSeekBarChangeListener {
                onProgressChanged { seekBar, progress, fromUser ->
                    findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setStrokeWidth(progress)
                }
            }
            findViewById<TextView>(R.id.camera_tv_eraser).setOnClickListener {
                loadInter {
                    // The button's label doubles as the eraser state. The two strings compared
                    // here must match the layout's initial text and each other's assignments
                    // exactly. If either is renamed in one place only, neither branch matches and
                    // taps do nothing.
                    if (findViewById<TextView>(R.id.camera_tv_eraser).text == "擦除") {
                        findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setEraser()
                        findViewById<TextView>(R.id.camera_tv_eraser).text = "退出擦除"
                    } else if (findViewById<TextView>(R.id.camera_tv_eraser).text == "退出擦除") {
                        findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setUnEraser()
                        findViewById<TextView>(R.id.camera_tv_eraser).text = "擦除"
                    }
                }

            }
            // Two spans with horizontal orientation lay the colours out in two rows that scroll
            // sideways. The 18 entries in colorDatas fill 9 columns. GridLayoutManager extends
            // LinearLayoutManager, so the HORIZONTAL constant applies.
            var layoutManager = GridLayoutManager(this, 2)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.camera_recycler_view3).layoutManager = layoutManager
            var drawPaintSelectAdapter = DrawPaintSelectAdapter()
            findViewById<RecyclerView>(R.id.camera_recycler_view3).adapter = drawPaintSelectAdapter
            // Uses the same single-selection logic as the text picker, but sends the colour to
            // DrawPaintView.setTextColor.
            drawPaintSelectAdapter.setOnItemClickListener { adapter, view, position ->
                var textColorBean = adapter.data[position] as TextColorBean
                if (!textColorBean.isSelect!!) {
                    for (datum in adapter.data) {
                        var itemData = datum as TextColorBean
                        itemData.isSelect = false
                    }
                    textColorBean.isSelect = true
                    findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setTextColor(textColorBean.colorStr)
                    adapter.notifyDataSetChanged()
                }
            }
            // This is the same colorDatas list the text branches use. Only one branch runs per
            // activity, so the shared flags never serve two pickers at once.
            drawPaintSelectAdapter.setNewInstance(colorDatas)
        } else if (editType == 4) {//水印
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.GONE
            findViewById<EditView>(R.id.camera_crop_view).visibility = View.VISIBLE
            findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.GONE
            findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.GONE
            // Only the watermark branch makes this panel visible. camera_rl_bottom_1 stays hidden,
            // so the text colour list in it is configured but not shown.
            findViewById<RelativeLayout>(R.id.camera_rl_bottom_mark).visibility = View.VISIBLE
            findViewById<TextView>(R.id.camera_tv_title).text = "水印"
            findViewById<EditView>(R.id.camera_crop_view).post {
                findViewById<EditView>(R.id.camera_crop_view).setEditType(editType)
                findViewById<EditView>(R.id.camera_crop_view).setImgUris(imageUris)
            }
            var layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.camera_recycler_view).layoutManager = layoutManager
            var textColorSelectAdapter = TextColorSelectAdapter()
            findViewById<RecyclerView>(R.id.camera_recycler_view).adapter = textColorSelectAdapter
            // Mirrors the mode-1 handler: single selection, with the chosen colour sent to
            // EditView.
            textColorSelectAdapter.setOnItemClickListener { adapter, view, position ->
                var textColorBean = adapter.data[position] as TextColorBean
                if (!textColorBean.isSelect!!) {
                    for (datum in adapter.data) {
                        var itemData = datum as TextColorBean
                        itemData.isSelect = false
                    }
                    textColorBean.isSelect = true
                    findViewById<EditView>(R.id.camera_crop_view).setTextColor(textColorBean.colorStr)
                    adapter.notifyDataSetChanged()
                }
            }
            textColorSelectAdapter.setNewInstance(colorDatas)
        }
    }

    /**
     * Returns false and leaves the bitmap untouched when the content is empty (nothing to tile) or
     * drawTextToBitmap yields null. On success the passed bitmap is recycled, so the caller must
     * not use it afterwards.
     */
    fun addMarket(bitmap: Bitmap, content: String): Boolean {
        if (content.isEmpty()) return false
        var watermarkBitmap = drawTextToBitmap(this, bitmap, content)
        if (watermarkBitmap == null) return false
        bitmap.recycle()
        // The watermarked image is written to a file, and EditView reloads from that path rather
        // than holding watermarkBitmap itself.
        val localPath = FileUtil.saveBitmap(watermarkBitmap, this)
        // setEditType is reapplied before setImgUris, matching the order in initView.
        findViewById<EditView>(R.id.camera_crop_view).post {
            findViewById<EditView>(R.id.camera_crop_view).setEditType(editType)
            findViewById<EditView>(R.id.camera_crop_view).setImgUris(localPath)
        }
        // Recycling right after the save is possible because the deferred setImgUris reads the
        // file path, not this bitmap.
        watermarkBitmap.recycle()
        return true
    }

    /**
     * Intentionally empty: all setup happens in initView.
     */
    override fun initData() {
    }

    /**
     * The same list instance feeds the text colour adapter and the paint colour adapter. The
     * selection flags are shared, which works because editType picks only one of them per
     * activity. The first entry starts selected.
     */
    private val colorDatas: MutableList<TextColorBean> = run {
        var textColorDatas = mutableListOf<TextColorBean>()
        // This true flag only sets the initial highlight. No setTextColor call is made for it, so
        // each view keeps its own starting colour until a different entry is tapped. Tapping this
        // entry first does nothing because it is already selected.
        textColorDatas.add(TextColorBean(true, "#ffffff"))
        textColorDatas.add(TextColorBean(false, "#FF9C8D"))
        textColorDatas.add(TextColorBean(false, "#FF7C4A"))
        textColorDatas.add(TextColorBean(false, "#71C297"))
        textColorDatas.add(TextColorBean(false, "#5FCAF9"))
        textColorDatas.add(TextColorBean(false, "#BF87A7"))
        textColorDatas.add(TextColorBean(false, "#C3528C"))
        textColorDatas.add(TextColorBean(false, "#008EC7"))
        textColorDatas.add(TextColorBean(false, "#7BB7D2"))
        textColorDatas.add(TextColorBean(false, "#FF9E6B"))
        textColorDatas.add(TextColorBean(false, "#6CC5BD"))
        textColorDatas.add(TextColorBean(false, "#DFB9CB"))
        textColorDatas.add(TextColorBean(false, "#FFC7A6"))
        textColorDatas.add(TextColorBean(false, "#D2A351"))
        textColorDatas.add(TextColorBean(false, "#ABE5E5"))
        textColorDatas.add(TextColorBean(false, "#F0E8D6"))
        textColorDatas.add(TextColorBean(false, "#007E81"))
        textColorDatas.add(TextColorBean(false, "#7B83D2"))
        textColorDatas
    }

    /**
     * A false return from addResouceId is the only trigger for the toast, whose text names a limit
     * of ten stickers.
     */
    fun addSticker(resouceId: Int) {
        if (!findViewById<StickerView>(R.id.camera_sticker_view).addResouceId(resouceId)) {
            ToastUtils.showLong("最多添加10张贴图")
        }
    }

    /**
     * Drawable resource ids shown by the sticker adapter. The click handler casts each item back
     * to Int and compares it with sticker_7 to sticker_10. Like colorDatas, this is a property
     * initializer, so it is built when the activity is constructed, before initView uses it.
     */
    private val stickerDatas: MutableList<Int> = run {
        var stickerDatas = mutableListOf<Int>()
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
        stickerDatas
    }

    /**
     * Each mode saves from the view it made visible. On a null cropBitmap the failure toast is
     * shown and the activity stays open so the user can retry. An editType outside 1 to 4 matches
     * no branch and nothing happens.
     */
    fun save() {
        if (editType == 1) {
            var cropBitmap = findViewById<EditView>(R.id.camera_crop_view).cropBitmap;
            if (cropBitmap != null) {
                // The album write must finish before the bitmap is recycled. Otherwise FileUtil
                // would receive a recycled bitmap.
                saveBitmapAlbum(cropBitmap)
                cropBitmap!!.recycle()
                // The view is released only after its bitmap has been saved, and just before
                // finish, so nothing draws it afterwards.
                findViewById<EditView>(R.id.camera_crop_view).recycle()
                ToastUtils.showLong("保存成功")
                finish()
            } else {
                ToastUtils.showLong("保存失败了")
            }
        } else if (editType == 2) {
            var cropBitmap = findViewById<StickerView>(R.id.camera_sticker_view).cropBitmap;
            if (cropBitmap != null) {
                saveBitmapAlbum(cropBitmap)
                cropBitmap!!.recycle()
                findViewById<StickerView>(R.id.camera_sticker_view).recycle()
                ToastUtils.showLong("保存成功")
                finish()
            } else {
                ToastUtils.showLong("保存失败了")
            }
        } else if (editType == 3) {
            var cropBitmap = findViewById<DrawPaintView>(R.id.camera_draw_paint_view).cropBitmap;
            if (cropBitmap != null) {
                saveBitmapAlbum(cropBitmap)
                cropBitmap!!.recycle()
                findViewById<DrawPaintView>(R.id.camera_draw_paint_view).recycle()
                ToastUtils.showLong("保存成功")
                finish()
            } else {
                ToastUtils.showLong("保存失败了")
            }
        } else if (editType == 4) {
            var cropBitmap = findViewById<EditView>(R.id.camera_crop_view).cropBitmap;
            if (cropBitmap != null) {
                saveBitmapAlbum(cropBitmap)
                cropBitmap!!.recycle()
                findViewById<EditView>(R.id.camera_crop_view).recycle()
                ToastUtils.showLong("保存成功")
                finish()
            } else {
                ToastUtils.showLong("保存失败了")
            }
        }
    }

    private fun saveBitmapAlbum(bitmap: Bitmap?) {
        val localPath = FileUtil.saveBitmap(bitmap, this)
        try {
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system scanner to index the new file so
            // gallery apps can list it. Any exception from sending is caught and printed, and the
            // saved file stays where it is.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$localPath")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
