/*
 * Shows the saved notebook entries in a single-column list and opens the edit screen for a new
 * entry or a tapped one. showAdapter rebuilds the list from NotebookUtils on initData, on every
 * onResume, and when the edit screen reports "add" through NotebookEditInterface. Because of this,
 * realList keeps the same order the adapter displays. The add button and item taps both pass this
 * fragment to NotebookEditActivity as the callback.
 */
package com.galrilor.camera.jiaoshe.notebook

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.ext.loadGGIn
import com.galrilor.camera.jiaoshe.notebook.adapter.NotebookAdapter
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookBean
import com.galrilor.camera.jiaoshe.notebook.util.NotebookUtils
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

class NotebookFragment : BaseFragment(), NotebookEditInterface {
    private var notebookAdapter: NotebookAdapter? = null
    /**
     * Read once when the fragment is created and never refreshed, so every entry created from the
     * add button takes this value as its time.
     */
    var cDate = NotebookUtils.getCurrentDate()
    /**
     * Item clicks index into this list by adapter position, which is valid because showAdapter
     * passes this same list to setList.
     */
    private var realList: List<NotebookBean> = ArrayList()
    override fun setLayoutResId(): Int {
        return R.layout.fragment_notebook
    }

    override fun initView() {
        val context: Context = requireActivity()
        val notebookRl = requireView().findViewById<RelativeLayout>(R.id.notebook_rl_notebook_top)
        StatusBarUtil.setPaddingSmart(context, notebookRl)

        val notebookIv = requireView().findViewById<ImageView>(R.id.notebook_iv_notebook_add)
        RxUtils.doubleClick(notebookIv, object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    NotebookEditActivity.actionStart(
                        requireActivity(),
                        NotebookBean(time = cDate),
                        this@NotebookFragment
                    )
                }
            }
        })
        // A single span in vertical orientation gives one column, and this layout manager refuses
        // vertical scrolling on its own.
        val layoutManager = object : StaggeredGridLayoutManager(
            1,
            StaggeredGridLayoutManager.VERTICAL
        ) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook).layoutManager =
            layoutManager
        notebookAdapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook).adapter = notebookAdapter
        notebookAdapter?.setOnItemClickListener { _, _, position ->
            NotebookEditActivity.actionStart(
                requireActivity(),
                realList[position],
                this
            )
        }

    }

    override fun initData() {
        showAdapter()
    }

    /**
     * Gives BaseFragment the FrameLayout from this layout when it asks for a group view.
     */
    override fun getAdGroupView(): ViewGroup? {
        return requireView().findViewById<FrameLayout>(R.id.notebook_fl_container)
    }

    /**
     * Callback from the edit screen: only the "add" status triggers a reload, and any other value
     * is ignored.
     */
    override fun edit(status: String) {
        if (status == "add") {
            showAdapter()
        }
    }

    private fun showAdapter() {
        // Reverses the order returned by NotebookUtils, so the last stored entry appears at
        // position 0.
        realList = NotebookUtils.getNotebookList().reversed()
        if (realList.isNotEmpty()) {
            notebookAdapter?.setList(realList)
        } else {
            // The empty list is still handed over so stale rows are cleared before the empty
            // layout is set.
            notebookAdapter?.setList(realList)
            notebookAdapter?.setEmptyView(R.layout.item_notebook_empty)
        }
    }

    override fun onResume() {
        super.onResume()
        showAdapter()
    }

    override fun darkMode(): Boolean {
        return true
    }
}
