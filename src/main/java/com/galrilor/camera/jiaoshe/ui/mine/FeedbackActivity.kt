/*
 * Collects a feedback message, an 11-character phone number and a category, then passes a
 * FeedbackBean to the view model. The radio-group listener writes feedbackType, and the submit
 * handler later copies it into the bean. startObserve shows each message that the view model's
 * feedback stream emits and then closes the screen. showContact opens a reusable dialog for
 * copying a contact value.
 */
package com.galrilor.camera.jiaoshe.ui.mine

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.bean.FeedbackBean
import com.galrilor.camera.jiaoshe.ui.base.BaseVMActivity
import com.galrilor.camera.jiaoshe.util.AppUtils
import com.galrilor.camera.jiaoshe.util.ColorUtil
import com.galrilor.camera.jiaoshe.util.DeviceUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.StringUtils
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.vm.FeedbackViewModel
import kotlinx.android.synthetic.main.activity_feedback.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈
 */
class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    override fun setLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Category code sent with the feedback: 1, 2 or 3 for the first three radio buttons and 99 for
     * the last. It stays 1 until another button is checked.
     */
    var feedbackType = 1

    private var mDialog: Dialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.title_root))
        StatusBarUtil.darkMode(this)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit, including deletions, so the toast repeats for as long as the
                // field holds 200 or more characters.
                if (et_idea.length() >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {}
        })

        // All four buttons are first reset to the unselected colour, so only the checked one ends
        // up darker. An unmatched id leaves feedbackType unchanged.
        rg_feedback.setOnCheckedChangeListener { _, checkedId ->
            rb_jy.setTextColor(ColorUtil.getColor("#888888"))
            rb_ts.setTextColor(ColorUtil.getColor("#888888"))
            rb_gz.setTextColor(ColorUtil.getColor("#888888"))
            rb_qt.setTextColor(ColorUtil.getColor("#888888"))

            if (checkedId == R.id.rb_jy) {
                feedbackType = 1
                rb_jy.setTextColor(ColorUtil.getColor("#383838"))
            } else if (checkedId == R.id.rb_ts) {
                feedbackType = 2
                rb_ts.setTextColor(ColorUtil.getColor("#383838"))
            } else if (checkedId == R.id.rb_gz) {
                feedbackType = 3
                rb_gz.setTextColor(ColorUtil.getColor("#383838"))
            } else if (checkedId == R.id.rb_qt) {
                feedbackType = 99
                rb_qt.setTextColor(ColorUtil.getColor("#383838"))
            }

        }
        // The length check uses the raw text, so surrounding spaces count toward the 11
        // characters. After it passes, the else branch below fires only when the idea or phone
        // text is empty after trimming, for example eleven spaces in the phone field.
        tv_commit.setOnClickListener { _ ->
            if (et_phone.text.toString().length != 11) {
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // trim { it <= ' ' } strips spaces and every control character below the space
            // character.
            if (!StringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) && !StringUtils.isEmpty(et_phone.text.toString().trim { it <= ' ' }) && et_phone.text.toString().length == 11) {
                val feedbackBean = FeedbackBean()
                feedbackBean.appSource = "jsxj"
                feedbackBean.appVersion = AppUtils.getAppVersionName()
                feedbackBean.deviceId = DeviceUtils.getUniqueDeviceId()
                feedbackBean.content = et_idea.text.toString().trim { it <= ' ' }
                feedbackBean.contactInformation = et_phone.text.toString().trim { it <= ' ' }
                feedbackBean.feedbackType = feedbackType
                getMViewModel().getFeedback(feedbackBean)
            } else {
                ToastUtils.showShort("反馈内容或者联系人不能为空")
            }
        }

        tv_lxkf.setOnClickListener {
            showContact()
        }

    }

    override fun initData() {
    }


    override fun initVM(): FeedbackViewModel {
        return getViewModel()
    }

    override fun startObserve() {
        // Each emitted value is shown as a toast and the activity then finishes, so the first
        // emission ends the screen.
        getMViewModel().getFeedback().observe(this) {
            ToastUtils.showShort(it)
            finish()
        }
    }

    private fun showContact() {
        // The dialog object is kept between calls, but the content view and click listeners below
        // are set again on each call.
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.DialogTheme2)
        }

        mDialog!!.setContentView(R.layout.dialog_customer_service)

        val ivFock = mDialog!!.findViewById<View>(R.id.iv_fock)
        ivFock.setOnClickListener { mDialog!!.dismiss() }

        val tvCopy = mDialog!!.findViewById<View>(R.id.tv_copy)
        tvCopy.setOnClickListener {
            // Replaces the clipboard's primary clip with fixed plain text labelled "Label" and
            // confirms with a toast built from the application context.
            val clipboard = getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
            //创建一个新的文本clip对象
            val clip = ClipData.newPlainText("Label", "123456789")
            //把clip对象放在剪贴板中
            clipboard.setPrimaryClip(clip)

            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }

        // Lets a tap outside close the dialog as well as the close icon.
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }
}
