/*
 * Compares dotted version strings, and reports and clears the app's cache. getCacheSize and
 * clearCache each visit the internal cache directory, and add the external one only while external
 * storage reports mounted. The private recursive helpers getFolderSize and deleteDir walk the
 * directory trees. getFormatSize turns the summed byte count into a two-decimal string with a
 * binary unit.
 */
package com.galrilor.camera.jiaoshe.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

class AppSizeUtils private constructor() {

    companion object {
        /**
         * Compares dot-separated numeric parts from left to right, and the first differing part
         * decides, a missing part counting as 0. So "1.2.10" is newer than "1.2.9" and "1.2.1"
         * than "1.2". Equal versions or a null argument return false.
         */
        fun isUpdate(oldVersion: String?, newVersion: String?): Boolean {
            if (oldVersion == null || newVersion == null) return false
            val vNow = oldVersion.split("\\.".toRegex()).toTypedArray()
            val vNew = newVersion.split("\\.".toRegex()).toTypedArray()
            // Only the new version's parts are walked, so extra trailing parts of the old version
            // are ignored: old "1.2.1" against new "1.2" compares two equal parts and returns
            // false. A non-numeric part makes toInt throw NumberFormatException.
            for (i in vNew.indices) {
                val oldPart = vNow.getOrElse(i) { "0" }.toInt()
                val newPart = vNew[i].toInt()
                if (newPart > oldPart) return true
                if (newPart < oldPart) return false
            }
            return false
        }

        fun getCacheSize(context: Context): String {
            var cacheSize = getFolderSize(context.cacheDir)
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                cacheSize += getFolderSize(context.externalCacheDir)
            }
            return getFormatSize(cacheSize)
        }

        /**
         * Divides by 1024 until the value is under 1024 or TB is reached, then rounds half up to
         * two places. So 500 gives "500.00B", 1536 becomes 1.5 and gives "1.50KB", and anything of
         * 1024 GB or more is shown in TB.
         */
        fun getFormatSize(cacheSize: Long): String {
            val KB_1: Double = 1024.0
            if (cacheSize / KB_1 < 1) { //如果换算单位为KB 结果小于一 即 显示B单位
                return BigDecimal(cacheSize).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "B"
            } else {
                var size = cacheSize / KB_1
                if (size / KB_1 < 1) {
                    return BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
                } else {
                    size /= KB_1
                    if (size / KB_1 < 1) {
                        return BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
                    } else {
                        size /= KB_1
                        return if (size / KB_1 < 1) {
                            BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
                        } else {
                            BigDecimal(size / KB_1).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
                        }
                    }
                }
            }
        }

        /**
         * A null file, or one whose listFiles returns null (a plain file or an unreadable
         * directory), counts as 0. So only files found inside directories add their length.
         */
        private fun getFolderSize(file: File?): Long {
            var size = 0L
            if (file != null) {
                val fileList = file.listFiles()
                if (fileList != null) {
                    for (aFileList in fileList) {
                        if (aFileList.isDirectory) {
                            size += getFolderSize(aFileList)
                        } else {
                            size += aFileList.length()
                        }
                    }
                }
            }
            return size
        }

        fun clearCache(context: Context) {
            deleteDir(context.cacheDir)
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                deleteDir(context.externalCacheDir)
            }
        }

        /**
         * Deletes children depth-first because File.delete removes only empty directories. The
         * first child that fails stops the walk and returns false, leaving the rest in place. The
         * directory itself is deleted too, and clearCache ignores the result.
         */
        private fun deleteDir(dir: File?): Boolean {
            if (dir == null) return false
            if (dir.isDirectory) {
                val children = dir.list()
                if (children != null) {
                    for (s in children) {
                        if (!deleteDir(File(dir, s))) {
                            return false
                        }
                    }
                }
            }
            return dir.delete()
        }
    }
}
