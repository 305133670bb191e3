/*
 * Keeps the wish list as one Gson JSON string under the "wish" key in MmkvUtil. Each change reads
 * the whole list through wishList, edits it in memory by matching id, and writes it all back
 * through setWishList. An empty list is stored as an empty string, which the getter turns back
 * into a new empty ArrayList.
 */
package com.galrilor.camera.jiaoshe.wish.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import com.galrilor.camera.jiaoshe.wish.bean.WriteWishBean

object WishUtils {

    /**
     * Every entry with the same id is removed before the append, so inserting also replaces and
     * moves the item to the end.
     */
    fun insertWish(item: WriteWishBean) {
        val wishList = wishList
        val it = wishList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.id == item.id) {
                it.remove()
            }
        }
        wishList.add(item)
        setWishList(wishList)
    }

    /**
     * Matches are replaced in place, keeping order. An unmatched id is not added.
     */
    fun updateWish(item: WriteWishBean) {
        val wishList = wishList
        val size = wishList.size
        for (index in 0 until size) {
            val value = wishList.get(index)
            if (value.id == item.id) {
                wishList.set(index, item)
            }
        }
        setWishList(wishList)
    }

    fun deleteWish(item: WriteWishBean) {
        val wishList = wishList
        val it = wishList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.id == item.id) {
                it.remove()
            }
        }
        setWishList(wishList)
    }

    private fun setWishList(list: List<WriteWishBean>) {
        // Storing "" lets the getter's isEmpty check skip parsing.
        if (list.isEmpty()) {
            MmkvUtil.set("wish", "")
            return
        }
        MmkvUtil.set("wish", Gson().toJson(list))
    }

    fun clearWish() {
        val wishList = wishList
        val it = wishList.iterator()
        while (it.hasNext()) {
            it.next()
            it.remove()
        }
        setWishList(wishList)
    }

    @JvmStatic
    val wishList: ArrayList<WriteWishBean>
        /**
         * @Description  获取祈愿数据
         */
        get() {
            val json = MmkvUtil.getString("wish")
            return if (TextUtils.isEmpty(json)) {
                ArrayList()
            } else {
                val listType = object : TypeToken<List<WriteWishBean?>?>() {
                }.type
                // For a List type, Gson builds an ArrayList, and this cast relies on that.
                Gson().fromJson<Any>(json, listType) as ArrayList<WriteWishBean>
            }
        }
}
