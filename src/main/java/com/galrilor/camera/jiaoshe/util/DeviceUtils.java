/*
 * Reports the device maker and a device id that is kept in MmkvUtil after the first call makes it.
 */
package com.galrilor.camera.jiaoshe.util;

import android.os.Build;
import android.provider.Settings;

import com.galrilor.camera.jiaoshe.app.MyApplication;

import java.util.UUID;

/**
 * Device facts: the maker, and an id that stays the same for this install.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getUniqueDeviceId() {
        String id = MmkvUtil.getString("unique_device_id");
        // Nothing is stored yet. ANDROID_ID is used, or a random UUID with its dashes removed (32
        // hex characters) when ANDROID_ID is missing. The result is saved so that later calls
        // return the same id.
        if (id.isEmpty()) {
            String androidId = Settings.Secure.getString(MyApplication.Companion.getCONTEXT().getContentResolver(), Settings.Secure.ANDROID_ID);
            id = androidId != null && !androidId.isEmpty() ? androidId : UUID.randomUUID().toString().replace("-", "");
            MmkvUtil.set("unique_device_id", id);
        }
        return id;
    }
}
