/*
 * Runs single-shot, high-accuracy AMap location through a lazily created singleton. The
 * constructor builds the client and options once. startLocation stores the caller's listener and
 * restarts the client. The shared callback fills one reused CityBean, reports it to that listener
 * and stops the client.
 */
package com.galrilor.camera.jiaoshe.camera.utils

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.camera.bean.CityBean
import kotlin.LazyThreadSafetyMode

/**
 *  说明:  定位工具类（单次定位）
 */
class WTLocationUtils private constructor() {

    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    private var mListener: OnCityListener? = null
    /**
     * This one object is mutated in place on every fix, so branches that set only some fields
     * leave the other fields holding values from earlier fixes.
     */
    public var city = CityBean()

    var mLocationListener: AMapLocationListener = AMapLocationListener {
        if (it != null) {
            if (it.errorCode == 0) {//定位成功回调信息，设置相关消息
                Log.e("123:", "province:" + it.province + "=city:" + it.city + "=district" + it.district)
                Log.e("123:", "poiName:" + it.poiName + "=aoiName:" + it.aoiName)
                Log.e("123:", "amapLocation:" + it)

                // An empty adCode gives state 0. Hong Kong and Macau get the fixed codes 810000
                // and 820000 in place of the SDK adCode.
                if (TextUtils.isEmpty(it.adCode)) {
                    city.state = 0;
                } else if (it.city!!.contains("香港")) {
                    city.city = it.city
                    city.state = 1
                    city.setCode("810000")
                    city.setLatitude(it.latitude)
                    city.setLongitude(it.longitude)
                } else if (it.city!!.contains("澳门")) {
                    city.setCity(it.city)
                    city.setState(1)
                    city.setCode("820000")
                    city.setLatitude(it.latitude)
                    city.setLongitude(it.longitude)
                } else {
                    city.province = it.province
                    city.city = it.city
                    city.district = it.district
                    city.aoiName = it.aoiName
                    city.latitude = it.latitude
                    city.longitude = it.longitude
                    city.state = 1
                    city.code = it.adCode
                }
            } else {
                // A nonzero errorCode also gives state 0, so state alone does not tell a failure
                // from a missing adCode.
                city.state = 0
            }
            if (mListener != null) {
                mListener!!.onCity(city)
            }
        }
        // The stop runs even when the callback location is null, which ends the single-shot
        // request in every case.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    private fun init() {
        //初始化Client
        mLocationClient = AMapLocationClient(MyApplication.CONTEXT);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationOption.setOnceLocation(true);//设置只定位一次
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);//设置返回地址信息
        mLocationOption.setHttpTimeOut(10000);//设置网络请求超时时间
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * 获取定位信息
     */
    public fun startLocation(listener: OnCityListener) {
        // mListener is replaced here, so only the latest caller is notified.
        if (mLocationClient != null) {
            mListener = listener
            mLocationClient.stopLocation(); //停止之前的定位
            mLocationClient.startLocation(); //启动定位
        }
    }

    public interface OnCityListener {
        fun onCity(city: CityBean)
    }

    companion object {
        /**
         * The client is built on first access to instance and uses the application context.
         */
        val instance: WTLocationUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WTLocationUtils() }
    }

    /**
     * This init block runs after the property initializers, so mLocationListener is already
     * assigned when init() registers it.
     */
    init {
        init()
    }
}
