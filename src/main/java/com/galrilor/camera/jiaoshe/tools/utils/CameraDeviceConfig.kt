/*
 * Picks a per-device front and back rotation and a mirror flag for captured pictures, based on the
 * manufacturer and model strings. getDeviceRotationConfig matches the manufacturer by substring
 * and then, for some brands, checks the model. getRotationAngle and needMirror call it again each
 * time and pick out one field, so nothing is cached. In every branch the back rotation is 0 and
 * needMirror is true, so only the front rotation (90, 180 or 270) varies.
 */
package com.galrilor.camera.jiaoshe.tools.utils

/**
 * 相机设备配置工具类
 * 用于处理不同手机型号的图片旋转和镜像配置
 */
object CameraDeviceConfig {
    
    /**
     * 设备旋转配置数据类
     */
    data class DeviceRotationConfig(
        val frontCameraRotation: Int,
        val backCameraRotation: Int,
        val needMirror: Boolean = true // 是否需要特殊处理镜像
    )
    
    /**
     * 获取设备的旋转配置
     * @param manufacturer 制造商
     * @param model 设备型号
     * @return 设备旋转配置
     */
    fun getDeviceRotationConfig(manufacturer: String, model: String): DeviceRotationConfig {
        /**
         * The branches are tested in order with case-sensitive contains, and the first match wins.
         * Because every pattern is lowercase, callers must pass lowercased strings: a capitalised
         * manufacturer name skips all of these branches and gets the fallback (270, 0, true).
         */
        return when {
            // 小米系列
            manufacturer.contains("xiaomi") || manufacturer.contains("redmi") -> {
                when {
                    // The model is also matched by substring, so any model string that contains
                    // this code gets 90 and all others under this manufacturer get 270.
                    model.contains("2211133c") -> DeviceRotationConfig(90, 0, true)
                    else -> DeviceRotationConfig(270, 0, true)
                }
            }
            
            // 华为系列
            manufacturer.contains("huawei") -> {
                // The listed models get 180 and every other model of this manufacturer gets 90.
                when {
                    // 部分华为机型
                    model.contains("ctr-al20") || model.contains("tas-al00") || model.contains("lya-al00") || model.contains("jer-tn10") -> 
                        DeviceRotationConfig(180, 0, true)
                    else -> DeviceRotationConfig(90, 0, true)
                }
            }

            // 荣耀系列
            manufacturer.contains("honor") -> {
                // This branch is checked after the one above, so a manufacturer string containing
                // both names takes the earlier branch.
                when {
                    // 部分荣耀机型
                    model.contains("any-an00") || model.contains("ntn-an20") || model.contains("chl-an00") ->
                        DeviceRotationConfig(180, 0, true)
                    else -> DeviceRotationConfig(90, 0, true)
                }
            }
            
            // OPPO系列
            manufacturer.contains("oppo") -> {
                // The 180 group is tested before the 90 group; a model string matching codes in
                // both would get 180. Unlisted models fall to 270.
                when {
                    // 部分OPPO机型
                    model.contains("pdnm00") || model.contains("phf110") || model.contains("pepm00") -> DeviceRotationConfig(
                        180,
                        0,
                        true
                    )
                    // For example, a model containing "pks110" gives a front rotation of 90, so
                    // getRotationAngle returns 90 for the front camera and 0 for the back.
                    model.contains("pegm00") || model.contains("pks110") || model.contains("pcgm00") -> DeviceRotationConfig(
                        90,
                        0,
                        true
                    )
                    else -> DeviceRotationConfig(270, 0, true)
                }
            }
            
            // VIVO系列
            manufacturer.contains("vivo") -> {
                // Only the five listed model codes get 180, and the rest of this manufacturer gets
                // 90.
                when {
                    // 部分VIVO机型
                    model.contains("v2244a") || model.contains("v2001a") || model.contains("v2183a") || model.contains("v2072a") || model.contains("v2055a") -> 
                        DeviceRotationConfig(180, 0, true)
                    else -> DeviceRotationConfig(90, 0, true)
                }
            }
            
            // 三星系列
            manufacturer.contains("samsung") -> {
                // This and each branch below it, down to the fallback, return the same (270, 0,
                // true) as the default. Editing one of them changes only the manufacturers that
                // match it and reach it first.
                DeviceRotationConfig(270, 0, true)
            }
            
            // 一加系列
            manufacturer.contains("oneplus") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 魅族系列
            manufacturer.contains("meizu") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 联想系列
            manufacturer.contains("lenovo") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 中兴系列
            manufacturer.contains("zte") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 努比亚系列
            manufacturer.contains("nubia") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 锤子系列
            manufacturer.contains("smartisan") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 360系列
            manufacturer.contains("360") -> {
                // Plain substring matching applies here, so any manufacturer string that contains
                // these digits lands in this branch unless an earlier one matched.
                DeviceRotationConfig(270, 0, true)
            }
            
            // 乐视系列
            manufacturer.contains("letv") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 酷派系列
            manufacturer.contains("coolpad") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 金立系列
            manufacturer.contains("gionee") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // Dowe系列
            manufacturer.contains("dowe") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 天语系列
            manufacturer.contains("k-touch") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 海信系列
            manufacturer.contains("hisense") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 康佳系列
            manufacturer.contains("konka") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 长虹系列
            manufacturer.contains("changhong") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 创维系列
            manufacturer.contains("skyworth") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // TCL系列
            manufacturer.contains("tcl") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 海尔系列
            manufacturer.contains("haier") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 格力系列
            manufacturer.contains("gree") -> {
                // Any manufacturer string that contains these four letters matches here if no
                // branch above it matched first.
                DeviceRotationConfig(270, 0, true)
            }
            
            // 美的系列
            manufacturer.contains("midea") -> {
                DeviceRotationConfig(270, 0, true)
            }
            
            // 默认配置
            else -> {
                // Empty strings, and any manufacturer not matched above, end here.
                DeviceRotationConfig(270, 0, true)
            }
        }
    }
    
    /**
     * 获取旋转角度
     * @param manufacturer 制造商
     * @param model 设备型号
     * @param isFrontCamera 是否为前置摄像头
     * @return 旋转角度
     */
    fun getRotationAngle(manufacturer: String, model: String, isFrontCamera: Boolean): Int {
        // The table is looked up again on each call; for ("samsung", anything, true) this returns
        // 270, and with false it returns 0.
        val config = getDeviceRotationConfig(manufacturer, model)
        return if (isFrontCamera) {
            config.frontCameraRotation
        } else {
            config.backCameraRotation
        }
    }
    
    /**
     * 检查是否需要特殊处理镜像
     * @param manufacturer 制造商
     * @param model 设备型号
     * @return 是否需要特殊处理镜像
     */
    fun needMirror(manufacturer: String, model: String): Boolean {
        // Every branch sets this to true, so the result is true for any input.
        return getDeviceRotationConfig(manufacturer, model).needMirror
    }
}
