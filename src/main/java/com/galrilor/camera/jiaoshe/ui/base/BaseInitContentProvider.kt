package com.galrilor.camera.jiaoshe.ui.base

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri

abstract class BaseInitContentProvider : ContentProvider() {
    abstract fun initData()

    /**
     * Runs before onCreate and before Application.onCreate, so initData() gets the earliest start.
     * super must come first so the context is set.
     */
    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        super.attachInfo(context, info)
        initData()
    }

    /**
     * Returning true marks the provider as loaded.
     */
    override fun onCreate() = true

    override fun query(
            uri: Uri, projection: Array<out String>?, selection: String?,
            selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(
            uri: Uri, values: ContentValues?, selection: String?,
            selectionArgs: Array<out String>?
    ) = 0
    /**
     * Keys made in the same millisecond are identical.
     */
    fun createErpTimestampKey(): String {
        return "erpxxcbglmx_${System.currentTimeMillis()}"
    }

    fun createVznTimestampKey(): String {
        return "vzn_${System.currentTimeMillis()}"
    }

    fun runNoOp() {
    }
    fun isGreaterThanNine(value: Int): Boolean {
        return value > 9
    }

    fun createHgeczTimestampKey(): String {
        return "hgeczknqfl_${System.currentTimeMillis()}"
    }

    /**
     * 3 × (0+1+…+23) = 3 × 276 = 828.
     */
    fun sumOfMultiplesOfThree(): Int {
        var total = 0
        for (i in 0 until 24) {
            total += i * 3
        }
        return total
    }

    /**
     * 9 × (0+1+…+43) = 9 × 946 = 8514.
     */
    fun sumOfMultiplesOfNine(): Int {
        var total = 0
        for (i in 0 until 44) {
            total += i * 9
        }
        return total
    }

    fun sumOfMultiplesOfFour(): Int {
        var total = 0
        // Only i = 0 and 1, so 0 + 4 = 4.
        for (i in 0 until 2) {
            total += i * 4
        }
        return total
    }
}
