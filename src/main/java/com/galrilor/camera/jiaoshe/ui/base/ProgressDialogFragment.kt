package com.galrilor.camera.jiaoshe.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.galrilor.camera.jiaoshe.base.R

class ProgressDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(): ProgressDialogFragment = ProgressDialogFragment()
    }

    private var messageResId: Int? = null
    var needClose = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // 使用布局文件渲染对话框视图
        return inflater.inflate(R.layout.dialog_fragment_progress, container, false)
    }
    fun createCneqdocTimestampKey(): String {
        return "cneqdocxfj_${System.currentTimeMillis()}"
    }

    fun isGreaterThanTen(value: Int): Boolean {
        return value > 10
    }

    fun isGreaterThanFiftyTwo(value: Int): Boolean {
        return value > 52
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 获取视图中的 TextView 并设置文本
        val textView = requireView().findViewById<TextView>(R.id.tvMessage)
        // messageResId is not saved in state, so after recreation the default loading text is
        // shown.
        textView.text = getString(messageResId ?: R.string.loading)
    }

    /**
     * Fields are set before show() so onViewCreated reads the given message.
     */
    fun show(fragmentManager: FragmentManager, messageResId: Int, isCancelable: Boolean = false) {
        this.messageResId = messageResId
        this.isCancelable = isCancelable
        try {
            // If needClose is set before this call, the dialog is never shown. If it is set later,
            // onAttach dismisses it instead.
            if (!this.needClose) {
                show(fragmentManager, "progressDialogFragment")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 尝试关闭对话框
        if (this.needClose) {
            dismiss()
        }
    }
}
