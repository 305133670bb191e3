/*
 * Keeps every notebook entry as one Gson JSON array under a single MmkvUtil key. Each change reads
 * the whole list, edits it in memory, and writes it back through setNotebookList. Entries are
 * matched by id alone.
 */
package com.galrilor.camera.jiaoshe.notebook.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galrilor.camera.jiaoshe.notebook.bean.NotebookBean
import com.galrilor.camera.jiaoshe.util.MmkvUtil
import java.util.ArrayList
import java.util.Calendar

object NotebookUtils {
    /**
     * Every stored entry with the same id is removed before the append, so saving an edited entry
     * replaces it and moves it to the end of the list.
     */
    fun insertNotebook(item: NotebookBean){
        val list = getNotebookList()
        var it = list.iterator()
        while (it.hasNext()){
            if(it.next().id == item.id){
                it.remove()
            }
        }
        list.add(item)
        setNotebookList(list)
    }

    @JvmStatic
    fun getNotebookList():ArrayList<NotebookBean>{
        val json = MmkvUtil.getString(NotebookConstant.KEY_NOTEBOOK)
        // An empty stored string means no entries; it is the value setNotebookList writes for an
        // empty list.
        if(TextUtils.isEmpty(json)){
            return ArrayList()
        }
        val type = object : TypeToken<List<NotebookBean>>() {}.type
        return Gson().fromJson<ArrayList<NotebookBean>>(json,type)
    }

    fun deleteNotebook(item: NotebookBean){
        val list = getNotebookList()
        var it = list.iterator()
        while (it.hasNext()){
            if(it.next().id == item.id){
                it.remove()
            }
        }
        setNotebookList(list)
    }

    private fun setNotebookList(list:List<NotebookBean>){
        // An empty list is stored as an empty string rather than "[]", and getNotebookList reads
        // that back as a new empty list.
        if(list.isEmpty()){
            MmkvUtil.set(NotebookConstant.KEY_NOTEBOOK,"")
            return
        }
        val json = Gson().toJson(list)
        MmkvUtil.set(NotebookConstant.KEY_NOTEBOOK,json)

    }

    /**
     * Returns the first entry whose id matches, or null when none does.
     */
    fun getNotebookWithId(id:Int):NotebookBean?{
        getNotebookList().forEach {
            if(it.id == id){
                return it
            }
        }
        return null
    }

    /**
     * Emptying the list makes setNotebookList store the empty string.
     */
    fun clearNotebook(){
        var list = getNotebookList()
        var it = list.iterator()
        while (it.hasNext()){
            it.next()
            it.remove()
        }
        setNotebookList(list)
    }

    /**
     * Layout is year, month, day, 24-hour hour, 12-hour hour, minute. Calendar.MONTH starts at 0,
     * so January becomes 1. At 15:07, index 3 is 15 and index 4 is 3.
     */
    fun getCurrentDate():IntArray{
        val calendar = Calendar.getInstance()
        val result = IntArray(6)
        result[0] = calendar.get(Calendar.YEAR)
        result[1] = calendar.get(Calendar.MONTH) + 1
        result[2] = calendar.get(Calendar.DAY_OF_MONTH)
        result[3] = calendar.get(Calendar.HOUR_OF_DAY)
        result[4] = calendar.get(Calendar.HOUR)
        result[5] = calendar.get(Calendar.MINUTE)
        return result
    }
}
