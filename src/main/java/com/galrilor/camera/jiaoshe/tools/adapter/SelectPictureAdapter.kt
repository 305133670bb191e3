/*
 * Shows a grid for picking a picture, where a camera-button row sits alongside image rows built
 * from SelectPictureBean, and keeps at most one image marked as chosen. Each bean's type picks its
 * layout and binding in convert. Image rows load their path with Glide and show a chosen or
 * not-chosen badge. setSelectedPosition and clearSelection change the isSelected flags on the
 * beans themselves and then rebind every row. getSelectedImagePath and hasSelectedImage read those
 * same flags back, so the beans are the only record of what is selected.
 */
package com.galrilor.camera.jiaoshe.tools.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilor.camera.jiaoshe.tools.R
import com.galrilor.camera.jiaoshe.tools.bean.SelectPictureBean

/**
 * 选择图片适配器
 * 支持相机按钮和图片item显示
 */
class SelectPictureAdapter(data: MutableList<SelectPictureBean>) : 
    BaseMultiItemQuickAdapter<SelectPictureBean, BaseViewHolder>(data) {

    private var onItemClickListener: ((Int) -> Unit)? = null

    init {
        addItemType(SelectPictureBean.TYPE_CAMERA, R.layout.item_camera_button)
        addItemType(SelectPictureBean.TYPE_IMAGE, R.layout.item_image_selection)
        // These ids are registered with the base adapter, so taps on these child views go to its
        // child-click callback rather than only to the row click.
        addChildClickViewIds(R.id.iv_image_button)
        addChildClickViewIds(R.id.iv_image)
        addChildClickViewIds(R.id.iv_image_selected)
    }

    /**
     * 设置item点击监听器
     */
    fun setOnItemClickListener(listener: (Int) -> Unit) {
        // Only one listener is held; a later call replaces the earlier one.
        this.onItemClickListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: SelectPictureBean) {
        // The view type comes from SelectPictureBean.itemType, which is the bean's type field, so
        // each layout gets its matching bind path.
        when (holder.itemViewType) {
            SelectPictureBean.TYPE_CAMERA -> {
                // 相机按钮不需要特殊处理
            }
            SelectPictureBean.TYPE_IMAGE -> {
                bindImageItem(holder, item)
            }
        }
    }

    /**
     * 绑定图片item数据
     */
    private fun bindImageItem(holder: BaseViewHolder, item: SelectPictureBean) {
        val ivImage = holder.getView<ImageView>(R.id.iv_image)
        val ivSelected = holder.getView<ImageView>(R.id.iv_image_selected)

        // 加载图片
        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)

        // The same image stands in while loading and on failure, and centerCrop fills the square
        // cell.
        Glide.with(context)
            .load(item.path)
            .apply(options)
            .into(ivImage)

        // 更新选中状态
        if (item.isSelected) {
            ivSelected.setImageResource(R.mipmap.check_yes_choose)
            ivSelected.visibility = android.view.View.VISIBLE
        } else {
            ivSelected.setImageResource(R.mipmap.check_no_choose)
            ivSelected.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * 设置选中状态
     */
    fun setSelectedPosition(position: Int) {
        // The position is an index into data, which includes the camera row, and only image rows
        // are touched. For data [camera, img, img] and position 2, index 2 becomes selected and
        // index 1 is cleared. A position of -1, or one that points at the camera row, clears every
        // image.
        for (i in 0 until data.size) {
            if (data[i].type == SelectPictureBean.TYPE_IMAGE) {
                data[i].isSelected = (i == position)
            }
        }
        // The whole list is rebound, because the row that was selected before isn't tracked
        // separately.
        notifyDataSetChanged()
    }

    /**
     * 清除所有选中状态
     */
    fun clearSelection() {
        for (item in data) {
            if (item.type == SelectPictureBean.TYPE_IMAGE) {
                item.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 获取选中的图片路径
     */
    fun getSelectedImagePath(): String? {
        // If more than one bean arrives already flagged, the first one in list order wins; camera
        // rows never count.
        val selectedItem = data.find { it.type == SelectPictureBean.TYPE_IMAGE && it.isSelected }
        return selectedItem?.path
    }

    /**
     * 检查是否有选中的图片
     */
    fun hasSelectedImage(): Boolean {
        return getSelectedImagePath() != null
    }
}
