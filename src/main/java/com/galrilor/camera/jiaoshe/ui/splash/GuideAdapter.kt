/*
 * Binds one intro page per image resource, setting the image and the caption at the same index.
 * The start button is shown only on the last page, and a tap on it calls the callback passed to
 * the constructor.
 */
package com.galrilor.camera.jiaoshe.ui.splash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrilor.camera.jiaoshe.base.R

class GuideAdapter(
    private val pages: List<Int>,//图片
    private val texts: List<String>,
    private val onStartClick: () -> Unit
) : RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {

    inner class GuideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val text: TextView = view.findViewById(R.id.text)
        val btnStart: TextView = view.findViewById(R.id.btnStart)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guide_page, parent, false)
        return GuideViewHolder(view)
    }

    /**
     * The count comes from pages alone, so a shorter texts list makes onBindViewHolder throw at
     * the missing index.
     */
    override fun getItemCount(): Int = pages.size

    override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
        holder.image.setImageResource(pages[position])
        holder.text.text = texts[position]


        // With three pages only position 2 shows the button; GONE hides it on the others without
        // keeping its space.
        holder.btnStart.visibility = if (position == pages.size - 1) View.VISIBLE else View.GONE
        holder.btnStart.setOnClickListener {

            onStartClick()
        }
    }

    /**
     * Returns 6 × (0+…+62) = 6 × 1953 = 11718.
     */
    fun sumOfSixfoldBelow63(): Int {
        var sum = 0
        for (i in 0 until 63) {
            sum += i * 6
        }
        return sum
    }

    /**
     * Returns 6 × (0+…+93) = 6 × 4371 = 26226.
     */
    fun sumOfSixfoldBelow94(): Long {
        var sum = 0L
        for (i in 0 until 94) {
            sum += (i * 6).toLong()
        }
        return sum
    }

    fun doNothing() {
    }
}
