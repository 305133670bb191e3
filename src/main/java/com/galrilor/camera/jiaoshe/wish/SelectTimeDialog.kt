/*
 * A date-picker dialog that holds a year, month and day, with the month counted from 1 to 12. The
 * picker starts at the date passed to the constructor. Each date change overwrites the three
 * fields. Confirm reports the current fields to the listener, which is the constructor date if the
 * picker never reported a change, and cancel just closes the dialog.
 */
package com.galrilor.camera.jiaoshe.wish

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import com.galrilor.camera.jiaoshe.ext.click
import com.galrilor.camera.jiaoshe.ui.base.BaseDialog
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.galrilor.camera.jiaoshe.wish.widget.GregorianLunarCalendarView
import java.util.Calendar

@SuppressLint("SetTextI18n")
class SelectTimeDialog(
    var mContext: Context,
    private var year: Int,
    private var month: Int,
    private var day: Int
) : BaseDialog(mContext) {

    override fun getContentViewId() = R.layout.dialog_wish_select_time

    override fun init() {
        val calendar = Calendar.getInstance()
        // Calendar counts months from 0, so month 3 (March) is set as 2.
        calendar.set(year, month - 1, day)
        findViewById<GregorianLunarCalendarView>(R.id.wish_select_year_month_day).init(calendar)
        findViewById<GregorianLunarCalendarView>(R.id.wish_select_year_month_day).setOnDateChangedListener { data ->
            val choiceCalendar = data.calendar
            year = choiceCalendar.get(Calendar.YEAR)
            // Adds 1 back so the listener gets a 1-based month again.
            month = choiceCalendar.get(Calendar.MONTH) + 1
            day = choiceCalendar.get(Calendar.DAY_OF_MONTH)
        }


        click(findViewById<RoundTextView>(R.id.wish_tv_cancel)){
            dismiss()
        }
        click(findViewById<RoundTextView>(R.id.wish_tv_sure)){
            // Passes the stored fields as they are, so a date the Calendar would roll over is not
            // normalised here unless the picker has reported a change.
            onClickListener?.sure(year,month,day)
            dismiss()
        }
    }


    private var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun sure(year: Int, month: Int, day: Int)
    }

    fun setOnSureListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    override fun setWidthScale(): Float = 0.8f

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null
}
