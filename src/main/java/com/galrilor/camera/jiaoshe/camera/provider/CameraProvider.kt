/*
 * Marks the AMap location SDK's privacy notice as shown and agreed when this provider initializes;
 * any exception is printed and otherwise ignored.
 */
package com.galrilor.camera.jiaoshe.camera.provider

import com.amap.api.location.AMapLocationClient
import com.galrilor.camera.jiaoshe.ui.base.BaseInitContentProvider

class CameraProvider : BaseInitContentProvider() {

    override fun initData() {
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
