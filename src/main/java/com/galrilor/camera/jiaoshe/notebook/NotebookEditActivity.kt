/*
 * Lets the user write a note's title and content, pick a picture, then save or delete the note
 * through NotebookUtils. initData checks the bean's id to decide between a new and an existing
 * note, then fills the fields and the id to save under. toPictureState keeps the picture views in
 * step with pictureBean. toAddNotebook writes the screen's values back into the bean, stores it,
 * calls the callback and finishes. The save button is enabled only while both text fields hold
 * text, and the click checks both again before saving.
 */
package com.galrilor.camera.jiaoshe.notebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.galrilor.camera.jiaoshe.ext.loadGGIn
import com.galrilor.camera.jiaoshe.ext.loadGGVideo
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookBean
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookPictureBean
import com.galrilor.camera.jiaoshe.notebook.util.NotebookConstant
import com.galrilor.camera.jiaoshe.notebook.util.NotebookUtils
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.TitleView
import com.galrilor.camera.jiaoshe.view.roundview.RoundImageView

/**
 * Edits one note, new or existing, handed over through actionStart; the Intent carries only a
 * copy for a screen recreated after the process was killed.
 */
class NotebookEditActivity : BaseActivity() {
    companion object {

        /**
         * Stays null when the caller passed no callback; saving then only stores the note and
         * finishes.
         */
        private var editDiaryInterface: NotebookEditInterface? = null

        private var notebookBean: NotebookBean? = null
        /**
         * The note and callback go into companion fields before starting; the Intent carries a
         * copy of the note only. A later call replaces them for every instance, and saving mutates
         * this same bean.
         */
        fun actionStart(
            activity: Activity,
            notebookBean: NotebookBean,
            editDiaryInterface: NotebookEditInterface? = null
        ) {
            this.notebookBean = notebookBean
            this.editDiaryInterface = editDiaryInterface
            activity.startActivity(Intent(activity, NotebookEditActivity::class.java).putExtra("notebookBean", Gson().toJson(notebookBean)))
        }
    }

    private var deleteNotebookDialog: NotebookDeleteDialog? = null
    /**
     * Holds the id the note is saved under: the next id for a new note, or the bean's own id for
     * an existing one.
     */
    private var diaryId: Int = 0
    private var notebookPictureDialog: NotebookPictureDialog? = null
    private var pictureBean: NotebookPictureBean? = null
    /**
     * Copied from the bean in initData and written back unchanged on save; nothing on this screen
     * edits it.
     */
    private var time: IntArray? = null
    /**
     * Filled only for an existing note, to seed the text fields; saving reads the EditTexts
     * instead of these fields.
     */
    private var title: String? = ""
    private var content: String? = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_notebook_edit
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<TitleView>(R.id.notebook_rl_add_notebook_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TitleView>(R.id.notebook_rl_add_notebook_top).setMenuVisible(View.GONE)
        // The menu is hidden here, and initData shows it again only for an existing note, so the
        // bean deleted below has a nonzero id.
        findViewById<TitleView>(R.id.notebook_rl_add_notebook_top).setMenuListener {
            loadGGIn(this) {
                if (deleteNotebookDialog == null) {
                    deleteNotebookDialog = NotebookDeleteDialog(this)
                }
                // The dialog is created once and reused, and its listener is set again each time
                // the menu is clicked. The dialog calls delete before dismissing itself, so finish
                // runs while the dialog is still showing.
                deleteNotebookDialog!!.setOnDeleteListener(object : NotebookDeleteDialog.OnClickListener {
                    override fun delete() {
                        NotebookUtils.deleteNotebook(notebookBean!!)
                        finish()
                    }
                })
                deleteNotebookDialog!!.show()
            }
        }
        RxUtils.doubleClick(findViewById<RoundImageView>(R.id.notebook_iv_notebook_picture_add), object : RxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn(this@NotebookEditActivity) {
                    toDialog()
                }
            }
        })
        // Both watchers recompute the save button's enabled state. For an existing note, the
        // setText calls in initData also fire them, so the button is enabled when both stored
        // texts are non-empty.
        findViewById<EditText>(R.id.notebook_et_add_notebook_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.notebook_tv_add_notebook_save).isEnabled = isCanAddNotebook()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.notebook_et_add_notebook_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.notebook_tv_add_notebook_save).isEnabled = isCanAddNotebook()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.notebook_tv_add_notebook_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The checks run again at click time, title first, so when both fields are empty
                // only the title toast appears. The save runs, inside the loadGGVideo block, only
                // when both fields hold text.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.notebook_et_add_notebook_title).text.toString())) {
                    ToastUtils.showShort("请编辑云签标题")
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.notebook_et_add_notebook_content).text.toString())) {
                    ToastUtils.showShort("请编辑云签内容")
                    return
                }
                this@NotebookEditActivity.loadGGVideo {
                    toAddNotebook()
                }
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.notebook_iv_notebook_picture_delete), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Clearing the picture here also removes it from the note on save, because
                // toAddNotebook writes pictureBean back as it stands.
                pictureBean = null
                toPictureState()
            }
        })
    }

    override fun initData() {
        // The companion field is empty again when the process was killed: the Intent's copy stands in.
        if (notebookBean == null) notebookBean = Gson().fromJson(intent.getStringExtra("notebookBean"), NotebookBean::class.java)
        // A bean with id 0 is a new note, otherwise an existing one is edited
        if (notebookBean?.id == 0) {
            findViewById<TitleView>(R.id.notebook_rl_add_notebook_top).setMenuVisible(View.GONE)
            // Worked example: with saved notes and a stored KEY_NOTEBOOK_ID of 5, the new note
            // gets id 6. With no saved notes, the id is 1 whatever value is stored.
            diaryId = if (NotebookUtils.getNotebookList().size == 0) {
                1
            } else {
                MmkvUtil.getInt(NotebookConstant.KEY_NOTEBOOK_ID) + 1
            }
            time = notebookBean?.time
        } else {
            diaryId = notebookBean?.id ?: 0
            time = notebookBean?.time
            title = notebookBean?.title
            content = notebookBean?.content
            findViewById<TitleView>(R.id.notebook_rl_add_notebook_top).setMenuVisible(View.VISIBLE)
            // An existing note without a picture is given the icon_notebook_one picture, so it is
            // saved with that picture unless the user removes it.
            pictureBean = if (notebookBean?.pictureBean != null) {
                notebookBean?.pictureBean
            } else {
                NotebookPictureBean(R.mipmap.icon_notebook_one)
            }
            findViewById<EditText>(R.id.notebook_et_add_notebook_title).setText(title)
            findViewById<EditText>(R.id.notebook_et_add_notebook_content).setText(content)
            findViewById<EditText>(R.id.notebook_et_add_notebook_title).clearFocus()
            findViewById<EditText>(R.id.notebook_et_add_notebook_content).clearFocus()
        }
        // Runs for both cases; for a new note pictureBean is still null here, so only the add
        // button shows.
        toPictureState()
    }

    /**
     * Mirrors the click-time checks but tests the raw text with isNotEmpty; both treat
     * whitespace-only text as content.
     */
    private fun isCanAddNotebook(): Boolean {
        return findViewById<EditText>(R.id.notebook_et_add_notebook_title).text.isNotEmpty()
                && findViewById<EditText>(R.id.notebook_et_add_notebook_content).text.isNotEmpty()
    }

    /**
     * Changes the bean in place, so when it came from actionStart, any holder of that same object
     * sees the new id, time, texts and picture.
     */
    private fun toAddNotebook() {
        // notebook_id is advanced only by new notes, so an edit cannot pull it back onto a used id.
        if (notebookBean?.id == 0) MmkvUtil.set(NotebookConstant.KEY_NOTEBOOK_ID, diaryId)
        notebookBean?.id = diaryId
        notebookBean?.time = time
        notebookBean?.title = findViewById<EditText>(R.id.notebook_et_add_notebook_title).text.toString()
        notebookBean?.content = findViewById<EditText>(R.id.notebook_et_add_notebook_content).text.toString()
        notebookBean?.pictureBean = pictureBean
        if (notebookBean != null) {
            NotebookUtils.insertNotebook(notebookBean!!)
        }
        // The callback receives "add" for new and edited notes alike.
        editDiaryInterface?.edit("add")
        finish()
    }

    /**
     * The picker is created once and reused; its listener is replaced on each open.
     */
    private fun toDialog() {
        if (notebookPictureDialog == null) {
            notebookPictureDialog = NotebookPictureDialog.newInstance()
        }
        notebookPictureDialog!!.setOnChooseListener(object : NotebookPictureDialog.OnChooseListener {
            override fun checkImage(picture: NotebookPictureBean?) {
                // The picker closes at once, and the chosen picture is applied only inside the
                // loadInter block. A null choice clears the picture, just as the delete button
                // does.
                notebookPictureDialog!!.dismiss()
                loadInter(this@NotebookEditActivity) {
                    pictureBean = picture
                    toPictureState()
                }
            }
        })
        // Once finish has begun, the picker is not shown.
        if (!isFinishing) {
            notebookPictureDialog!!.showAllowingStateLoss(supportFragmentManager, "notebookPictureDialog")
        }
    }

    /**
     * This is the one place that maps pictureBean to the views. When it is null, only the add
     * button shows and the image is cleared; otherwise the add button hides and the picture's
     * iconId is shown next to its delete button.
     */
    private fun toPictureState() {
        if (pictureBean == null) {
            findViewById<ImageView>(R.id.notebook_iv_notebook_picture_show).visibility = View.GONE
            findViewById<ImageView>(R.id.notebook_iv_notebook_picture_delete).visibility = View.GONE
            findViewById<RoundImageView>(R.id.notebook_iv_notebook_picture_add).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.notebook_iv_notebook_picture_show).setImageDrawable(null)
        } else {
            findViewById<ImageView>(R.id.notebook_iv_notebook_picture_show).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.notebook_iv_notebook_picture_delete).visibility = View.VISIBLE
            findViewById<RoundImageView>(R.id.notebook_iv_notebook_picture_add).visibility = View.GONE
            findViewById<ImageView>(R.id.notebook_iv_notebook_picture_show).setImageResource(pictureBean!!.iconId)
        }
    }

}
