/*
 * Keeps the recycle-bin entries as a JSON array string under the MMKV key "dustbin". Every read
 * decodes it with Gson, and every write re-encodes the whole list. Each operation reads, changes
 * and writes the list with no caching, and it matches entries only by id. An empty list is stored
 * as an empty string, which reads back as a new empty list.
 */
package com.galrilor.camera.jiaoshe.dustbin.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galrilor.camera.jiaoshe.dustbin.bean.DustbinBean
import com.galrilor.camera.jiaoshe.util.MmkvUtil

object DustbinUtils {

    /**
     * Drops every entry with the same id, then puts the item first; for example [A(1), B(2)] plus
     * B'(2) gives [B', A], so the latest save is on top and ids stay unique.
     */
    fun insertDustbin(item: DustbinBean) {
        val list = getDustbinList()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }
        list.add(0, item)
        setDustbinList(list)
    }


    fun delDustbin(item: DustbinBean) {
        val list = getDustbinList()
        // Removes only the first entry with a matching id and then breaks out, so the loop never
        // indexes into the shortened list; with no match the list is written back unchanged.
        for (i in list.indices) {
            if (list[i].id == item.id) {
                list.removeAt(i)
                break
            }
        }

        setDustbinList(list)
    }

    //回收站列表
    @JvmStatic
    fun getDustbinList(): ArrayList<DustbinBean> {
        val dustbin = MmkvUtil.getString("dustbin")
        return if (TextUtils.isEmpty(dustbin)) {
            ArrayList()
        } else {
            val type = object : TypeToken<List<DustbinBean?>?>() {}.type
            Gson().fromJson(dustbin, type)
        }
    }

    private fun setDustbinList(dustbinList: List<DustbinBean>) {
        // Storing "" instead of "[]" makes getDustbinList take its empty branch.
        if (dustbinList.isEmpty()) {
            MmkvUtil.set("dustbin", "")
            return
        }
        val json = Gson().toJson(dustbinList)
        MmkvUtil.set("dustbin", json)
    }

    //清空回收站
    fun clearDustbin() {
        val dustbinList = getDustbinList()
        // Removing every element leaves an empty list, which setDustbinList stores as "".
        dustbinList.iterator().apply {
            while (hasNext()) {
                next()
                remove()
            }
        }
        setDustbinList(dustbinList)
    }

}
