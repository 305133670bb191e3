/*
 * Binds a grid of picture items in three view types and keeps per-position selection flags that
 * decide whether each picture shows a checked or unchecked box. Two separate maps hold these
 * flags. homeDisplayType is fixed at construction and picks which map is read while binding: value
 * 7 reads chooseTwoPicture, and a listed set of other values reads chooseOnePicture. Callers
 * change the flags through the set, delete and clear methods, but the box image only changes when
 * convert runs again for that row.
 */
package com.galrilor.camera.jiaoshe.camera.adapter

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.camera.R
import com.galrilor.camera.jiaoshe.camera.bean.ChoosePicBean
import com.galrilor.camera.jiaoshe.util.SizeUtils

class CameraChoosePicAdapter(
    context: Context,
    data: MutableList<ChoosePicBean>?,
    homeDisplayType: Int
) : BaseMultiItemQuickAdapter<ChoosePicBean, BaseViewHolder>(data) {

    private var homeDisplayType = 1


    /**
     * Maps an adapter position to its selected flag. Entries stay keyed by their number when items
     * are inserted or removed.
     */
    private val chooseTwoPicture = mutableMapOf<Int, Boolean>()

    private val chooseOnePicture = mutableMapOf<Int, Boolean>()

    init {
        // Type 4 rows only inflate their layout, because convert sets nothing on them.
        addItemType(1, R.layout.qt_choose_pic_iv_wm)
        addItemType(2, R.layout.qt_choose_pic_a_wm)
        addItemType(4, R.layout.qt_choose_pic_photograph)
        // Registering these ids lets the adapter's child-click listener fire for taps on the
        // picture view and the camera view.
        addChildClickViewIds(R.id.camera_iv_choose_pic)
        addChildClickViewIds(R.id.camera_iv_choose_camera)
        this.homeDisplayType = homeDisplayType
    }

    /**
     * Returns the live map, not a copy, so edits made through it change what the next bind shows.
     */
    fun getChooseTwoPicture(): MutableMap<Int, Boolean> {
        return chooseTwoPicture
    }

    fun getChooseOnePicture(): MutableMap<Int, Boolean> {
        return chooseOnePicture
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePicBean) {
        when (holder.itemViewType) {
            1 -> {
                val options = RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img).transform(RoundedCorners(SizeUtils.dp2px(10f)))
                Glide.with(context).load(item.url).apply(options)
                    .into(holder.getView<ImageView>(R.id.camera_iv_choose_pic))
                val stateView = holder.getView<ImageView>(R.id.camera_iv_choose_state)
                // For example, with homeDisplayType 7 and chooseTwoPicture {3=true}, row 3 shows
                // check_box_yes and row 5 shows check_box_no. With a value such as 10, the state
                // view is left as it is.
                when (homeDisplayType) {
                    1, 2, 3, 4, 5, 6, 8, 9, 11, 12, 13, 14, 15 -> {
                        // An empty map means no row is selected, so every row gets the unchecked
                        // box.
                        if (chooseOnePicture.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                .into(stateView)
                        } else {
                            // The loop runs once per entry, but each pass looks up the same
                            // position, so the outcome equals a single lookup. True gives the
                            // checked box, while false or a missing entry gives the unchecked one.
                            for ((key, value) in chooseOnePicture) {
                                if (chooseOnePicture.containsKey(holder.adapterPosition)) {
                                    chooseOnePicture[holder.adapterPosition]?.let {
                                        if (it) {
                                            Glide.with(context)
                                                .load(context.resources.getDrawable(R.mipmap.check_box_yes))
                                                .into(stateView)
                                        } else {
                                            Glide.with(context)
                                                .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                                .into(stateView)
                                        }
                                    }
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                        .into(stateView)
                                }
                            }
                        }
                    }
                    7 -> {
                        if (chooseTwoPicture.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                .into(stateView)
                        } else {
                            for ((key, value) in chooseTwoPicture) {
                                if (chooseTwoPicture.containsKey(holder.adapterPosition)) {
                                    chooseTwoPicture[holder.adapterPosition]?.let {
                                        if (it) {
                                            Glide.with(context)
                                                .load(context.resources.getDrawable(R.mipmap.check_box_yes))
                                                .into(stateView)
                                        } else {
                                            Glide.with(context)
                                                .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                                .into(stateView)
                                        }
                                    }
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                        .into(stateView)
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
            2 -> {
                val frameLayout = holder.getView<FrameLayout>(R.id.camera_fl_a_container)
                val layoutParams = frameLayout.layoutParams
                // A height of 0 collapses the container, so these rows take no vertical space.
                layoutParams.height = 0
                frameLayout.layoutParams = layoutParams
            }
        }

    }

    /**
     * Converts dp to px by multiplying by the screen density and adding 0.5. At density 3, 10 dp
     * gives 30.5, which a caller truncating to Int gets as 30.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }

    /**
     * Overwrites any flag already stored for that position. The row shows the change only after it
     * is bound again.
     */
    fun setChooseTwoPicture(position: Int, choose: Boolean) {
        this.chooseTwoPicture[position] = choose
    }

    fun setChooseOnePicture(position: Int, choose: Boolean) {
        this.chooseOnePicture[position] = choose
    }

    /**
     * Removing the entry makes the row show unchecked, the same as storing false.
     */
    fun deleteChooseTwoPicture(position: Int) {
        this.chooseTwoPicture.remove(position)
    }

    /**
     * Clears both maps, whichever one homeDisplayType reads.
     */
    fun deleteAllChoosePicture() {
        this.chooseOnePicture.clear()
        this.chooseTwoPicture.clear()
    }


}
