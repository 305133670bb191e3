/*
 * Shows a three-page swipeable intro, each page with an image and a caption, above a row of
 * indicator dots. On the last page the start button records that the guide was seen and opens
 * MainActivity. GuideAdapter builds the pages and calls back into the lambda given here, while a
 * page-change callback keeps the matching dot selected.
 */
package com.galrilor.camera.jiaoshe.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.ui.MainActivity
import com.galrilor.camera.jiaoshe.ui.base.BaseActivity
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.util.SizeUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil

class GuideActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {


    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        // GuideAdapter reads pages and texts at the same position, so texts needs at least as many
        // entries as pages.
        val pages = listOf(
            R.mipmap.icon_guide_1,
            R.mipmap.icon_guide_2,
            R.mipmap.icon_guide_3
        )
        val texts = listOf("便捷查询，尽在掌握","全家快递，一人搞定","贴心取件，省心省力")
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val dotLayout = findViewById<LinearLayout>(R.id.dotLayout)

        // Stores is_guide = true, forwards the isFromClear flag this screen was started with
        // (false if absent), then finishes so back does not return here.
        viewPager.adapter = GuideAdapter(pages, texts) {
            MmkvUtil.set("is_guide",true)
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra(
                "isFromClear",
                getIntent().getBooleanExtra("isFromClear", false)
            )
            startActivity(intent)
            finish()
        }

        val dots = ArrayList<ImageView>()
        for (i in pages.indices) {
            val dot = ImageView(this)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // 7.5 dp on each side leaves 15 dp between neighbouring dots.
            val margin = SizeUtils.dp2px(7.5f)
            params.setMargins(margin, 0, margin, 0)
            dot.layoutParams = params
            dot.setImageResource(R.drawable.tab_selector)
            // Only dot 0 starts selected, matching the pager's first page.
            dot.isSelected = i == 0
            dotLayout.addView(dot)
            dots.add(dot)
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Exactly one dot stays selected: the one whose index equals the new page.
                dots.forEachIndexed { index, dot ->
                    dot.isSelected = index == position
                }

            }
        })
    }
    override fun onPause() {
        super.onPause()
        // Runs on every pause, including the one caused by leaving for MainActivity, so isFirst
        // becomes false once this screen has been shown at all.
        MmkvUtil.set("isFirst",false)
    }

    /**
     * Returns 4 × (0+1+…+84) = 4 × 3570 = 14280.
     */
    fun sumOfFourfoldBelow85(): Long {
        var sum = 0L
        for (i in 0 until 85) {
            sum += (i * 4).toLong()
        }
        return sum
    }

    /**
     * Returns 5 × (0+…+87) = 5 × 3828 = 19140.
     */
    fun sumOfFivefoldBelow88(): Int {
        var sum = 0
        for (i in 0 until 88) {
            sum += i * 5
        }
        return sum
    }

    fun isGreaterThanOne(value: Int): Boolean {
        return value > 1
    }

}
