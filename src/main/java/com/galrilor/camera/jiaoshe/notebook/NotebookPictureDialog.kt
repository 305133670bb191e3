/*
 * Shows a full-width dialog with a two-column grid of eight notebook pictures. The user can check
 * at most one picture, and tapping save hands that pick to the listener. The pick is kept in step
 * across three places: choosePicture maps the grid position to true, chooseOnePicIdList holds that
 * item's iconId, and the adapter keeps its own position map. onResume builds the adapter, replays
 * choosePicture into it and calls initView, whose click handler rewrites all three together.
 * Cancelling or destroying the dialog empties both fields.
 */
package com.galrilor.camera.jiaoshe.notebook

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrilor.camera.jiaoshe.notebook.adapter.NotebookPictureAdapter
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookPictureBean
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.ToastUtils

class NotebookPictureDialog : DialogFragment() {
    /**
     * requireContext() throws IllegalStateException when the fragment is not attached. It is read
     * only from onResume and the click handlers.
     */
    private val mContext: Context get() = requireContext()
    private var notebookPictureAdapter: NotebookPictureAdapter? = null
    /**
     * Holds at most one entry, because every path that adds to it clears it first. Its keys are
     * indexes into notebookList, 0 to 7.
     */
    private val choosePicture: MutableMap<Int, Boolean> =
        LinkedHashMap() // key:图片position   val:是否选中
    /**
     * Holds the iconId of the picked picture, with at most one element. It is non-empty exactly
     * when choosePicture has its entry, and the save handler reads element 0.
     */
    private val chooseOnePicIdList: MutableList<Int> = ArrayList()

    companion object {
        fun newInstance(): NotebookPictureDialog {// 设置参数
            val fragment = NotebookPictureDialog()
            // The arguments are an empty Bundle, and nothing in this class reads them.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * 选择图片回调, 把选中的图片传给外部
     */
    interface OnChooseListener {
        fun checkImage(picture: NotebookPictureBean?)
    }

    /**
     * May be null, in which case tapping save with a pick has no effect.
     */
    var listener: OnChooseListener? = null


    fun setOnChooseListener(listener: OnChooseListener?) {
        this.listener = listener
    }

    /**
     * 替换show(FragmentManager manager, String tag)
     * 通过commitAllowingStateLoss提交, Activity已保存状态时不抛出IllegalStateException
     * @param manager
     * @param tag
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Sets DialogFragment's private mDismissed and mShownByMe by reflection to the values
        // show() sets, so the dialog's own dismiss bookkeeping treats this as a normal show. A
        // missing or inaccessible field only prints a stack trace, and the show goes on.
        try {
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        // If a fragment with this tag is already in the manager, that fragment is made visible and
        // this instance is not added. Otherwise this instance is added under the tag.
        val prevFragment = manager.findFragmentByTag(tag)
        if (prevFragment != null) {
            ft.show(prevFragment)
        } else {
            ft.add(this, tag)
        }
        ft.commitAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_notebook_picture, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.notebook_popwindowDialog)
    }


    override fun onResume() {
        super.onResume()

        val window = dialog?.window
        val dm = activity!!.resources
            .displayMetrics
        val lp = window!!.attributes
        //设置dialog屏幕占比
        lp.width = dm.widthPixels * 1 //设置dialog宽度为屏幕宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT //设置dialog高度为自适应
        window.attributes = lp

        // A new adapter is built on every resume, with the current pick marked. initView attaches
        // the list and the click handler to it again.
        notebookPictureAdapter = NotebookPictureAdapter()
        choosePicture.forEach { (position, checked) -> notebookPictureAdapter?.setChooseOnePicture(position, checked) }
        // Only taps on the picture view reach the child-click handler that initView sets.
        notebookPictureAdapter?.addChildClickViewIds(
            R.id.notebook_iv_notebook_picture
        )
        // 图片列表
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.notebook_recycler_notebook_picture)
        recyclerView.adapter = notebookPictureAdapter
        // Two columns, laid out vertically, so positions 0 and 1 form the first row.
        recyclerView.layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)

        // initView is what loads notebookList into the new adapter and sets its click handler, so
        // while the fragment is hidden the new adapter stays empty.
        if (!isHidden)
            initView()

        // 保存图片
        RxUtils.doubleClick(view!!.findViewById(R.id.notebook_tv_notebook_picture_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (chooseOnePicIdList.size > 0) {
                    listener?.checkImage(NotebookPictureBean(chooseOnePicIdList[0]))
                } else {
                    ToastUtils.showShort("请选择图片")
                }
            }
        })
    }


    /**
     * The order here fixes the grid positions: index 0 is icon_notebook_one and index 7 is
     * icon_notebook_eight. Being a property initializer, it is filled at construction, before
     * onResume runs.
     */
    private val notebookList: ArrayList<NotebookPictureBean> = arrayListOf(
        NotebookPictureBean(R.mipmap.icon_notebook_one),
        NotebookPictureBean(R.mipmap.icon_notebook_two),
        NotebookPictureBean(R.mipmap.icon_notebook_three),
        NotebookPictureBean(R.mipmap.icon_notebook_four),
        NotebookPictureBean(R.mipmap.icon_notebook_five),
        NotebookPictureBean(R.mipmap.icon_notebook_six),
        NotebookPictureBean(R.mipmap.icon_notebook_seven),
        NotebookPictureBean(R.mipmap.icon_notebook_eight)
    )

    private fun initView() {

        notebookPictureAdapter?.setNewInstance(notebookList)

        notebookPictureAdapter?.setOnItemChildClickListener { mAdapter, mView, position ->
            val bean = mAdapter?.data?.get(position) as NotebookPictureBean
            when (mView.id) {
                R.id.notebook_iv_notebook_picture -> {
                    // Tapping the checked picture unchecks it: both fields and the adapter's map
                    // are emptied. Only this row is redrawn, because it was the only checked one.
                    if (choosePicture.containsKey(position)) {
                        choosePicture.clear()
                        notebookPictureAdapter!!.deleteAllChoosePicture()

                        chooseOnePicIdList.clear()

                        mAdapter.notifyItemChanged(position)
                    } else {
                        // Tapping any other picture moves the check. With position 2 checked,
                        // tapping 5 leaves choosePicture as {5=true} and the list as [iconId of
                        // item 5]. A full redraw is used because row 2 must lose its check, and
                        // its position is gone after the clear.
                        choosePicture.clear()
                        notebookPictureAdapter!!.deleteAllChoosePicture()
                        chooseOnePicIdList.clear()
                        choosePicture[position] = true
                        chooseOnePicIdList.add(bean.iconId)
                        notebookPictureAdapter!!.setChooseOnePicture(position, true)
                        mAdapter.notifyDataSetChanged()
                    }
                    // 保存按钮
                    if (chooseOnePicIdList.size > 0) {
                        view!!.findViewById<TextView>(R.id.notebook_tv_notebook_picture_save).isEnabled = true
                        view!!.findViewById<TextView>(R.id.notebook_tv_notebook_picture_save)
                            .setTextColor(mContext.resources.getColor(R.color.color_333333))
                    } else {
                        view!!.findViewById<TextView>(R.id.notebook_tv_notebook_picture_save).isEnabled = false
                        view!!.findViewById<TextView>(R.id.notebook_tv_notebook_picture_save)
                            .setTextColor(mContext.resources.getColor(R.color.white))
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        choosePicture.clear()
        chooseOnePicIdList.clear()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling drops an unsaved pick, so if this instance resumes again, onResume replays an
        // empty map and nothing is checked.
        choosePicture.clear()
        chooseOnePicIdList.clear()
    }
}
