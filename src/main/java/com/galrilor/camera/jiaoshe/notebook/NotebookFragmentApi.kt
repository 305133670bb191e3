/*
 * Lists saved notebook entries with a delete icon on each row, opens the edit screen for a new or
 * tapped entry, and confirms deletions through a NotebookDeleteDialog that is reused. Each of
 * these actions runs inside the activity's loadInter block before it navigates or shows the
 * dialog. showAdapter reloads the reversed list from NotebookUtils on initData, onResume,
 * unhiding, an "add" report from the edit screen, and after each confirmed delete.
 */
package com.galrilor.camera.jiaoshe.notebook

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.R
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.notebook.adapter.NotebookApiAdapter
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookBean
import com.galrilor.camera.jiaoshe.notebook.util.NotebookUtils
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.util.RxUtils

class NotebookFragmentApi : BaseFragment(), NotebookEditInterface {
    private var notebookAdapter: NotebookApiAdapter? = null
    var cDate = NotebookUtils.getCurrentDate()
    /**
     * Item clicks index into this list, and showAdapter keeps it in step with what the adapter
     * shows.
     */
    var realList: List<NotebookBean> = ArrayList()

    override fun setLayoutResId(): Int {
        return R.layout.fragment_notebook_api
    }

    var deleteNotebookDialog: NotebookDeleteDialog? = null

    override fun initView() {
        val notebookIv = requireView().findViewById<ImageView>(R.id.notebook_ll_notebook_add)
        RxUtils.doubleClick(notebookIv, object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadInter {
                    NotebookEditActivity.actionStart(
                        requireActivity(),
                        NotebookBean(time = cDate),
                        this@NotebookFragmentApi
                    )
                }
            }
        })

        notebookAdapter = NotebookApiAdapter()
        requireView().findViewById<RecyclerView>(R.id.notebook_recycler_notebook).adapter = notebookAdapter
        // Registers the delete icon so that taps on it are delivered to the child click listener
        // set below.
        notebookAdapter?.addChildClickViewIds(R.id.notebook_iv_notebook_delete)
        notebookAdapter?.setOnItemClickListener { _, _, position ->
            requireActivity().loadInter {
                NotebookEditActivity.actionStart(
                    requireActivity(),
                    realList[position],
                    this
                )
            }
        }
        notebookAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as NotebookBean
            when (view.id) {
                R.id.notebook_iv_notebook_delete -> {
                    requireActivity().loadInter {
                        // The dialog is built on the first delete and kept for every later one.
                        if (deleteNotebookDialog == null) {
                            deleteNotebookDialog = NotebookDeleteDialog(requireActivity())
                        }
                        // The listener is replaced on every tap, so confirming always deletes the
                        // most recently chosen bean, not one from an earlier tap.
                        deleteNotebookDialog!!.setOnDeleteListener(object :
                            NotebookDeleteDialog.OnClickListener {
                            override fun delete() {
                                NotebookUtils.deleteNotebook(bean)
                                // Reloads right away so the removed row disappears, and the empty
                                // layout appears if nothing is left.
                                showAdapter()
                            }
                        })
                        deleteNotebookDialog!!.show()


                    }
                }
            }
        }
    }

    fun showAdapter() {
        realList = NotebookUtils.getNotebookList().reversed()
        if (realList.isNotEmpty()) {
            notebookAdapter?.setList(realList)
        } else {
            notebookAdapter?.setList(realList)
            notebookAdapter?.setEmptyView(R.layout.item_notebook_empty)
        }
    }

    override fun initData() {
        showAdapter()
    }

    override fun onResume() {
        super.onResume()
        showAdapter()
    }

    /**
     * Show/hide transactions do not call onResume, so the list is refreshed here whenever the
     * fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) showAdapter()
    }

    override fun edit(status: String) {
        if (status == "add") {
            showAdapter()
        }
    }

    /**
     * Returns null, so this fragment offers BaseFragment no group view.
     */
    override fun getAdGroupView(): ViewGroup? {
        return null
    }
}
