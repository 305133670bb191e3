/*
 * Shows a bottom-sheet grid of fifteen mark modes in three columns and keeps at most one of them
 * flagged as selected. At creation it flags the entry whose type matches selectBean. A tap on a
 * cell flags only that entry and reports it through OnSelectModeListener. The off button clears
 * every flag and calls onRemoveMode. The listener is only read when a click happens, so setting it
 * any time before the first tap is enough; with none set, clicks still update the grid but report
 * nothing.
 */
package com.galrilor.camera.jiaoshe.camera.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.adapter.CameraMark2Adapter
import com.galrilor.camera.jiaoshe.camera.bean.MarkMode

/**
 * 把底部的 剪贴画 控制面板放到BottomSheetDialog里面去
 */
class Mark2Dialog(context: Context, var selectBean: MarkMode?) : BottomSheetDialog(context, R.style.bottom_sheet_dialog) {
    /**
     * Null until onCreate runs, so notifyData and the off button do nothing before that.
     */
    private var adapter: CameraMark2Adapter? = null
    private var listener: OnSelectModeListener? = null
    /**
     * Backing list for the grid, filled once in init; its select flags are the selection state.
     */
    private val mData = mutableListOf<MarkMode>()

    /**
     * Types 1 to 15 are unique and start unselected, so the preselection below can flag at most
     * one entry.
     */
    init {
        // 初始化数据
        mData.add(MarkMode(1, false, "考勤打卡"))
        mData.add(MarkMode(2, false, "甜心小兔熊"))
        mData.add(MarkMode(3, false, "新年好柿"))
        mData.add(MarkMode(4, false, "五彩小花"))
        mData.add(MarkMode(5, false, "蓝色剪贴板"))
        mData.add(MarkMode(6, false, "春日踏青"))
        mData.add(MarkMode(7, false, "恭喜发财"))
        mData.add(MarkMode(8, false, "粉色气泡框"))
        mData.add(MarkMode(9, false, "蛇年发财"))
        mData.add(MarkMode(10, false, "好物安利"))
        mData.add(MarkMode(11, false, "鸭鸭打气"))
        mData.add(MarkMode(12, false, "线条小狗"))
        mData.add(MarkMode(13, false, "橙色贴板"))
        mData.add(MarkMode(14, false, "生日快乐"))
        mData.add(MarkMode(15, false, "财神送福"))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.qt_bottom_dialog_shuiyin)
        super.onCreate(savedInstanceState)

        // This only sets flags and never clears them, so a selectBean type outside 1 to 15 leaves
        // nothing selected.
        if (selectBean != null) {
            mData.forEach {
                if (it.type == selectBean?.type) {
                    it.select = true
                }
            }
        }

        // Back press and outside taps cannot close the sheet; only camera_iv_off_down does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The listener is told first, and then the adapter's items are unflagged and redrawn.
        findViewById<ImageView>(R.id.camera_iv_off)!!.setOnClickListener {
            listener?.onRemoveMode()
            adapter?.let {
                it.data.forEach {
                    it.select = false
                }
                it.notifyDataSetChanged()
            }
        }

        findViewById<ImageView>(R.id.camera_iv_off_down)!!.setOnClickListener {
            dismiss()
        }

        findViewById<RecyclerView>(R.id.camera_recycler_view)!!.layoutManager = GridLayoutManager(getContext(), 3)
        adapter = CameraMark2Adapter(context)
        findViewById<RecyclerView>(R.id.camera_recycler_view)!!.adapter = adapter
        // The click makes the selection single: for example, tapping index 2 clears all flags,
        // flags the type 3 entry, reports it, then redraws every cell.
        adapter!!.setOnItemClickListener { baseQuickAdapter, view, i ->
            val list = baseQuickAdapter.data as MutableList<MarkMode>
            list.forEach { item ->
                item.select = false
            }
            val markMode = list[i]
            markMode.select = true
            listener?.onSelectMode(markMode)
            baseQuickAdapter.notifyDataSetChanged()
        }

        // The data is attached last, after the preselection flags and the click handler are in
        // place.
        adapter!!.setNewInstance(mData)

    }

    fun setOnSelectModeListener(listener: OnSelectModeListener) {
        this.listener = listener
    }

    fun notifyData() {
        adapter?.notifyDataSetChanged()
    }

    interface OnSelectModeListener {
        fun onRemoveMode()
        fun onSelectMode(mode: MarkMode)
    }
}
