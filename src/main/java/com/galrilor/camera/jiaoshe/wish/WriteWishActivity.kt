/*
 * Drives a screen for writing a new wish or editing an existing one. initData chooses create or
 * edit from the bean's id and fills the form. The click handlers in initView change the fields,
 * the tag list and the completion date. Saving copies those values into the shared bean and passes
 * it to WishUtils to insert or update. A counter kept in MmkvUtil under "wish_id" supplies new
 * ids. Most actions run inside the loadInter or loadFull wrappers.
 */
package com.galrilor.camera.jiaoshe.wish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson
import com.galrilor.camera.jiaoshe.ext.loadFull
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.loadNative
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.DateUtils
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.TitleView
import com.galrilor.camera.jiaoshe.view.roundview.RoundRadioGroup
import com.galrilor.camera.jiaoshe.view.roundview.RoundTextView
import com.galrilor.camera.jiaoshe.wish.adapter.TagAdapter
import com.galrilor.camera.jiaoshe.wish.bean.WriteWishBean
import com.galrilor.camera.jiaoshe.wish.utils.WishUtils

import java.text.SimpleDateFormat
import java.util.Calendar

class WriteWishActivity: BaseActivity() {
    
    /**
     * Set in initData. It chooses updateWish or insertWish on save, and whether the id counter
     * moves on.
     */
    private var isEdit = false//false 为创建，true为编辑
    
    private var wishId = 0//默认初始值 0
    private var time: String = ""//时间
    private var content: String? = ""//内容
    /**
     * Filled once, when the activity is built. An edit that has no saved completion date falls
     * back to this day.
     */
    private var cDate: IntArray = getCurrentDate()
    /**
     * In create mode these three stay 0 until the picker sets them. A new wish marked complete
     * without a picked date saves 0/0/0, which a later edit treats as no date.
     */
    var mYear: Int = 0
    var mMonth: Int =0
    var mDay: Int = 0
    /**
     * Changed only by initData and the radio group. On save it decides whether the three date
     * fields are kept or reset to 0.
     */
    var complete:Boolean=false//false 为心愿未完成

    companion object {
        /**
         * The bean reaches this screen through this static field, so actionStart must set it
         * before the activity starts; a copy rides in the Intent for a screen recreated after the
         * process was killed. Saving writes the form values into this object and then passes it
         * to WishUtils.
         */
        var wishBean : WriteWishBean ?= null

        /**
         * The Intent copy is a Gson snapshot taken at launch, so later changes to the bean object
         * do not reach it.
         */
        fun actionStart(activity: Activity, wishBean: WriteWishBean) {
            WriteWishActivity.wishBean = wishBean
            val intent = Intent(activity, WriteWishActivity::class.java)
            intent.putExtra("wishBean", Gson().toJson(wishBean))
            activity.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_write_wish
    }

    var tagAdapter : TagAdapter? = null
    /**
     * Holds the user tags with the "add" entry last. The adapter draws that entry as the add
     * button. New tags go in at index 0, so "add" always stays at the end.
     */
    val tags :MutableList<String> = mutableListOf()

    override fun initView(savedInstanceState: Bundle?) {
        // The callback is empty here, so only the wrapper's own work runs when the screen opens.
        loadInter {

        }
        val title = findViewById<TitleView>(R.id.wish_rl_write_top)
        StatusBarUtil.setPaddingSmart(this, title)

        findViewById<RecyclerView>(R.id.wish_rv_tag).setLayoutManager(FlexboxLayoutManager(this))
        tagAdapter = TagAdapter(this,1)
        findViewById<RecyclerView>(R.id.wish_rv_tag).setAdapter(tagAdapter)

        // The edit branch of initData inserts the saved tags at index 0, ahead of this entry.
        tags.add("add")
        tagAdapter?.setNewInstance(tags)

        tagAdapter?.setOnItemChildClickListener{ adapter, view, position ->
            when(view.id){
                R.id.wish_ll_tag->{
                    val tag = tags[position]
                    // Tapping an ordinary tag does nothing; only the "add" entry opens the dialog.
                    if (tag=="add"){
                        loadInter {
                            val dialog = AddTagDialog(this)
                            dialog.setOnSureListener(object : AddTagDialog.OnClickListener {
                                override fun sure(res: String) {
                                    // Inserting at the front puts the newest tag first and keeps
                                    // "add" last.
                                    tags.add(0, res)
                                    tagAdapter?.notifyDataSetChanged()
                                }

                            })
                            dialog.show()
                        }
                    }
                }
                R.id.wish_iv_delete->{
                    loadInter {
                        tagAdapter?.remove(position)
                    }
                }
            }
        }

        // Choosing "yes" shows the completion-date row and sets complete. Choosing "no" hides the
        // row, but the chosen date stays in mYear/mMonth/mDay until save drops it.
        findViewById<RoundRadioGroup>(R.id.wish_rg_complete).setOnCheckedChangeListener { _, checkedId ->
            loadInter {
                when(checkedId){
                    R.id.wish_tv_yes -> {
                         findViewById<LinearLayout>(R.id.wish_ll_complete_time).visibility = View.VISIBLE
                         complete = true


                    }

                    R.id.wish_tv_no -> {
                        findViewById<LinearLayout>(R.id.wish_ll_complete_time).visibility = View.GONE
                        complete = false


                    }
                }
            }
        }
        
        val tvCompleteTime = findViewById<TextView>(R.id.wish_tv_complete_time)
        RxUtils.doubleClick(tvCompleteTime, object : RxUtils.OnEvent {
            override fun onEventClick() {
                this@WriteWishActivity.loadInter {
                    
                    // The picker opens on the current date fields. In create mode, before any
                    // pick, they are 0, 0, 0.
                    val selectTimeDialog = SelectTimeDialog(this@WriteWishActivity, mYear, mMonth, mDay)
                    selectTimeDialog.setOnSureListener(object : SelectTimeDialog.OnClickListener{
                        override fun sure(year: Int, month: Int, day: Int) {
                            mYear = year
                            mMonth = month
                            mDay = day
                            // There is no zero padding, so month 3 and day 5 show as "-3-5".
                            findViewById<TextView>(R.id.wish_tv_complete_time).text = "$mYear-$mMonth-$mDay"
                        }

                    })
                    selectTimeDialog.show()
                    
                }
            }

        })



        // This button is made visible only in edit mode, in initData.
        val tvDelete = findViewById<RoundTextView>(R.id.wish_tv_delete)
        RxUtils.doubleClick(tvDelete, object : RxUtils.OnEvent {
            override fun onEventClick() {
                this@WriteWishActivity.loadInter {
                    val dialog = DeleteWishDialog(this@WriteWishActivity)
                    dialog.setOnSelectButtonListener(object : DeleteWishDialog.OnSelectQuitListener {
                        override fun sure() {
                            // The toast and finish run even when there is no bean to delete.
                            val bean = wishBean
                            if (bean != null) {
                                WishUtils.deleteWish(bean)
                            }
                            ToastUtils.showShort("删除成功")
                            finish()
                        }

                    })
                    dialog.show()
                }
            }

        })
        
        val tvSave = findViewById<RoundTextView>(R.id.wish_tv_save)
        RxUtils.doubleClick(tvSave, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Saving goes through loadFull, while the other actions use loadInter.
                this@WriteWishActivity.loadFull {
                    toSave()
                }
            }

        })
        loadNative(findViewById<FrameLayout>(R.id.wish_fl_dfsdifj))




    }

    override fun initData() {
        // The static field is empty again when the process was killed: the Intent's copy stands in.
        if (wishBean == null) wishBean = Gson().fromJson(intent.getStringExtra("wishBean"), WriteWishBean::class.java)
        // An id of 0 marks a new wish. Any other id takes the edit branch, which reads the bean's
        // fields.
        if (wishBean?.id == 0) {//新建
            isEdit = false
            findViewById<TitleView>(R.id.wish_rl_write_top).setTitle("记录心愿")
            // Example: with wishes already listed and a stored counter of 5, the new id is 6. If
            // the list is empty, the id is 1 whatever the counter holds.
            wishId = if (WishUtils.wishList.size == 0) 1 else getWishId() + 1
            // Creation stamps the time once, to the minute. The edit branch reuses the bean's
            // stored time, so editing never restamps it.
            time = SimpleDateFormat("yyyy-MM-dd HH:mm").format(DateUtils.getCurrentTime())
            findViewById<TextView>(R.id.wish_tv_date).text = "写于$time"


        } else {
            isEdit = true
            findViewById<TitleView>(R.id.wish_rl_write_top).setTitle("编辑心愿")
            wishId = wishBean?.id ?: 0
            time = wishBean?.time.toString()
            findViewById<TextView>(R.id.wish_tv_date).text = time
            content = wishBean?.content
            findViewById<EditText>(R.id.wish_et_content).setText(content)

            if (wishBean?.tags != null && wishBean?.tags?.isNotEmpty()!!){
                val beanTags = wishBean?.tags
                if (beanTags != null) {
                    tags.addAll(0,beanTags)
                }
            }

            // Throws if the bean is null at this point.
            complete = wishBean?.complete!!


            // A stored 0 means no completion date was saved, so today's value from cDate fills in.
            if (wishBean?.mYear !=0){
                mYear = wishBean?.mYear!!
            }else{
                mYear = cDate[0]
            }
            if (wishBean?.mMonth!=0){
                mMonth = wishBean?.mMonth!!
            }else{
                mMonth= cDate[1]
            }
            if (wishBean?.mMonth!=0){
                mDay = wishBean?.mDay!!
            }else{
                mDay= cDate[2]
            }
            findViewById<TextView>(R.id.wish_tv_complete_time).text = "$mYear-$mMonth-$mDay"
            // The completion section is shown only when editing, so a new wish cannot be marked
            // complete on this screen.
            findViewById<LinearLayout>(R.id.wish_ll_wish_complete).setVisibility(View.VISIBLE)
            if (complete){
                findViewById<RadioButton>(R.id.wish_tv_yes).isChecked = true
                findViewById<RadioButton>(R.id.wish_tv_no).isChecked = false
                findViewById<LinearLayout>(R.id.wish_ll_complete_time).visibility = View.VISIBLE
            }else{
                findViewById<RadioButton>(R.id.wish_tv_yes).isChecked = false
                findViewById<RadioButton>(R.id.wish_tv_no).isChecked = true
            }


            findViewById<RoundTextView>(R.id.wish_tv_delete).visibility = View.VISIBLE
        }





    }

    
    /**
     * The local content hides the field of the same name. TextUtils.isEmpty rejects only a
     * zero-length text, so a text of spaces passes.
     */
    fun toSave(){
        val content = findViewById<EditText>(R.id.wish_et_content).text.toString()
        if (TextUtils.isEmpty(content)){
            Toast.makeText(this,"愿望内容不能为空~",Toast.LENGTH_SHORT).show()
            return
        }
        toAddWish()
    }

    private fun toAddWish() {
        // Only a new wish moves the id counter on, so an edit cannot pull it back onto a used id.
        if (!isEdit) setWishId(wishId)
        // Takes the first "add" entry out so that the button is not saved as a tag.
        tags.remove("add")
        wishBean?.id = wishId
        wishBean?.time = time
        wishBean?.content = findViewById<EditText>(R.id.wish_et_content).text.toString()
        // The bean receives this same list object, not a copy.
        wishBean?.tags = tags
        wishBean?.complete = complete

        // Example: with complete false and a picked date of 2024-3-5, the bean still stores 0, 0,
        // 0.
        if (complete){
            wishBean?.mYear = mYear
            wishBean?.mMonth = mMonth
            wishBean?.mDay = mDay
        }else{
            wishBean?.mYear = 0
            wishBean?.mMonth = 0
            wishBean?.mDay = 0
        }

        // If the bean is null, nothing is stored, yet the screen still finishes.
        if (wishBean!=null){
            if (isEdit) {
                WishUtils.updateWish(wishBean!!)
            } else {
                WishUtils.insertWish(wishBean!!)
            }
        }
        finish()
    }

     /**
      * Returns {year, month 1–12, day of month} from the device clock.
      */
     private fun getCurrentDate(): IntArray {
        val calendar: Calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))//获取的当前月数从0开始，0为1月，9为10月，需要加1才是正常月份
    }


    /**
     * Stores the last id handed out. toAddWish calls it only for new wishes.
     */
    fun setWishId(number: Int){
        MmkvUtil.set("wish_id",number)
    }
    fun getWishId(): Int {
        return MmkvUtil.getInt("wish_id")
    }


}
