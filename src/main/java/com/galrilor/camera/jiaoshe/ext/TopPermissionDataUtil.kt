/*
 * Holds the fixed texts and icon for each permission-explanation prompt, keyed by the integer
 * codes in PermissionCode. Each TopPermissionBean carries a short topTitle and topContent, a
 * longer bottomContent, an icon resource from the base module and a short permissionType label.
 * Callers look entries up with map[code], and a code with no entry gives null, which the caller
 * has to handle. The map is built once, when the object is first accessed, and three of its texts
 * read the app name through MyApplication.CONTEXT at that moment, so that context must be ready
 * before any first access.
 */
package com.galrilor.camera.jiaoshe.ext

import com.galrilor.camera.jiaoshe.app.MyApplication
import com.galrilor.camera.jiaoshe.bean.TopPermissionBean

/**
 * As a Kotlin object this has a single instance, and the map initializer below runs when the
 * object is first accessed, not when the app starts.
 */
object TopPermissionDataUtil {

    //权限集合
    var map: Map<Int, TopPermissionBean> = buildMap {
        // buildMap gives a read-only Map that keeps insertion order, and put replaces any earlier
        // value for the same key. If two PermissionCode constants share a value, only the later
        // entry survives. Because map is a var, code can swap in a whole new map, but it cannot
        // edit entries through this Map type.
        put(
            PermissionCode.CODE_CAMERA,
            TopPermissionBean(
                topTitle = "相机权限使用说明",
                topContent = "用于拍摄图片和视频，请开启权限，方便您继续使用功能",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_camera,
                bottomContent = "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能",
                permissionType = "相机"
            )
        )
        // The label "存储" here is also used by CODE_CALL_SHOW and CODE_CLEAN, so permissionType
        // cannot pick out a single entry.
        put(
            PermissionCode.CODE_STORAGE,
            TopPermissionBean(
                topTitle = "存储权限使用说明",
                topContent = "用于读取和写入相册内容，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_storage,
                bottomContent = "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限",
                permissionType = "存储"
            )
        )
        // This entry's icon, icon_permission_phone, is also used by the CODE_CLEAN entry further
        // down.
        put(
            PermissionCode.CODE_PHONE,
            TopPermissionBean(
                topTitle = "电话权限使用说明",
                topContent = "来电秀功能需要开启电话权限，以拨打和管理通话，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_phone,
                bottomContent = "来电秀功能需要开启电话权限，以拨打和管理通话，请开启权限",
                permissionType = "电话"
            )
        )
        // Uses the wallpaper icon, the same one as CODE_WALLPAPER. Like most entries here, its
        // topContent and bottomContent are the same text.
        put(
            PermissionCode.CODE_ALBUM,
            TopPermissionBean(
                topTitle = "相册权限使用说明",
                topContent = "用于读取相册内容，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_wallpaper,
                bottomContent = "用于读取相册内容，请开启权限",
                permissionType = "相册"
            )
        )
        // The app name in bottomContent is read with getString once, during object initialization.
        // The text therefore stays in the locale that was active at first access, and a later
        // language change does not update it.
        put(
            PermissionCode.CODE_SMS,
            TopPermissionBean(
                topTitle = "短信权限使用说明",
                topContent = "用于用户快捷发送短信",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_ls,
                bottomContent = "“${MyApplication.CONTEXT.getString(com.galrilor.camera.jiaoshe.base.R.string.app_name)}”请求访问您的短信权限，用于用户快捷发送短信",
                permissionType = "信息"
            )
        )
        // Wallpaper entry, labelled "壁纸", sharing its icon with CODE_ALBUM above.
        put(
            PermissionCode.CODE_WALLPAPER,
            TopPermissionBean(
                topTitle = "修改桌面壁纸权限使用说明",
                topContent = "用于更换桌面壁纸，需要您授权相应的权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_wallpaper,
                bottomContent = "用于更换桌面壁纸，需要您授权相应的权限",
                permissionType = "壁纸"
            )
        )

        // Shares icon_permission_ls with the SMS and music entries. Only the texts and label tell
        // these three apart.
        put(
            PermissionCode.CODE_ADDRESS_BOOK,
            TopPermissionBean(
                topTitle = "开启通讯录权限使用说明",
                topContent = "通讯录传输功能需要开启通讯录权限，以获取和写入通讯录，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_ls,
                bottomContent = "通讯录传输功能需要开启通讯录权限，以获取和写入通讯录，请开启权限",
                permissionType = "通讯录"
            )
        )

        // Music entry, labelled "音乐", for reading and writing local audio files. It uses the same
        // shared icon_permission_ls.
        put(
            PermissionCode.CODE_MUSIC,
            TopPermissionBean(
                topTitle = "音乐权限使用说明",
                topContent = "用于读取和写入本地音频文件，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_ls,
                bottomContent = "用于读取和写入本地音频文件，请开启权限",
                permissionType = "音乐"
            )
        )
        // CODE_MICROPHONE and CODE_AUDIO below both carry the label "麦克风" and the microphone icon.
        // Only their texts differ: this one is for recording voices and pet sounds, and CODE_AUDIO
        // is for monitoring recordings.
        put(
            PermissionCode.CODE_MICROPHONE,
            TopPermissionBean(
                topTitle = "麦克风权限说明",
                topContent = "用于录制人声，宠物声音，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_microphone,
                bottomContent = "用于录制人声，宠物声音，请开启权限",
                permissionType = "麦克风"
            )
        )
        // Unlike its neighbours, topContent here is the longer text and bottomContent is the
        // shorter one.
        put(
            PermissionCode.CODE_AUDIO,
            TopPermissionBean(
                topTitle = "麦克风权限使用说明",
                topContent = "需要访问您的“麦克风权限”，用于监控录制声音，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_microphone,
                bottomContent = "用于监控录制声音，请开启权限",
                permissionType = "麦克风"
            )
        )
        // The clipboard prompt explains reading the clipboard to speed up sending feedback emails.
        put(
            PermissionCode.CODE_CLIPBOARD,
            TopPermissionBean(
                topTitle = "剪贴板权限使用说明",
                topContent = "是否允许读取剪切板功能，便于您更快发送相关反馈邮件！",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_clipboard,
                bottomContent = "是否允许读取剪切板功能，便于您更快发送相关反馈邮件！",
                permissionType = "剪贴板"
            )
        )
        //alarm
        put(
            PermissionCode.CODE_ALARM,
            TopPermissionBean(
                topTitle = "闹钟存储权限使用说明",
                topContent = "为确保闹钟正常响铃，需要您授权相应的存储权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_alarm,
                bottomContent = "为确保闹钟正常响铃，需要您授权相应的存储权限",
                permissionType = "闹钟"
            )
        )
        // The second of the three entries that format the app name at initialization. The label
        // "设备信息" differs from the topTitle wording.
        put(
            PermissionCode.CODE_SYSTEM,
            TopPermissionBean(
                topTitle = "修改系统权限弹窗使用说明",
                topContent = "用于读取设备号码，保证您的图片、音视频在手机上正常使用，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_system,
                bottomContent = "“${MyApplication.CONTEXT.getString(com.galrilor.camera.jiaoshe.base.R.string.app_name)}”需要获取您的设备信息权限,用于读取设备号码，保证您的图片、音视频在手机上正常使用",
                permissionType = "设备信息"
            )
        )

        // The two literals in bottomContent are joined with +, which gives one constant string,
        // the same as a single literal.
        put(
            PermissionCode.CODE_APP_LIST,
            TopPermissionBean(
                topTitle = "应用列表权限使用说明",
                topContent = "用于识别不同软件以进行针对化病毒查杀，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_app,
                bottomContent = "需要访问您的“应用列表权限”，" +
                        "用于识别不同软件以进行针对化病毒查杀，请开启权限",
                permissionType = "应用列表"
            )
        )
        // The third entry that formats the app name at initialization. It carries the label "存储",
        // shared with CODE_STORAGE and CODE_CLEAN.
        put(
            PermissionCode.CODE_CALL_SHOW,
            TopPermissionBean(
                topTitle = "来电秀存储权限使用说明",
                topContent = "用于用户来电视频、铃声的播放和显示，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_call,
                bottomContent = "“${MyApplication.CONTEXT.getString(com.galrilor.camera.jiaoshe.base.R.string.app_name)}”请求访问您的照片与音视频，用于用户来电视频、铃声的播放和显示", permissionType = "存储"
            )
        )
        // CODE_CALL_SHOW_RING and CODE_RING share the same topTitle and the label "铃声", so only
        // the content texts tell them apart.
        put(
            PermissionCode.CODE_CALL_SHOW_RING,
            TopPermissionBean(
                topTitle = "铃声权限使用说明",
                topContent = "若设置有声音的来电秀，需打开声音开关",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_call,
                bottomContent = "若设置有声音的来电秀，需打开声音开关（需注意下设置里面的声音与振动及铃声也需要打开哦）", permissionType = "铃声"
            )
        )
        // The storage-cleaning entry, which reuses icon_permission_phone.
        put(
            PermissionCode.CODE_CLEAN,
            TopPermissionBean(
                topTitle = "清理存储权限使用说明",
                topContent = "提供全面的管理文件服务，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_phone,
                bottomContent = "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限",
                permissionType = "存储"
            )
        )
        // Ring entry, whose texts are about reading call state and mobile network information.
        put(
            PermissionCode.CODE_RING,
            TopPermissionBean(
                topTitle = "铃声权限使用说明",
                topContent = "用于访问读取通话状态和移动网络信息，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_ring,
                bottomContent = "需要访问您的“铃声权限”，访问读取通话状态和移动网络信息，请开启权限",
                permissionType = "铃声"
            )
        )
        // This is the first of five location entries (WiFi, weather, navigation, watermark, bus).
        // All five share the topTitle, the location icon and the label "位置", and only the content
        // texts name the feature.
        put(
            PermissionCode.CODE_LOCATION_WIFI,
            TopPermissionBean(
                topTitle = "位置权限使用说明",
                topContent = "基于您的位置信息提供附近WiFi信息，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_location,
                bottomContent = "需要访问您的“定位权限”，基于您的位置信息提供附近WiFi信息，请开启权限",
                permissionType = "位置"
            )
        )
        // Weather variant of the shared location prompt.
        put(
            PermissionCode.CODE_LOCATION_WEATHER,
            TopPermissionBean(
                topTitle = "位置权限使用说明",
                topContent = "基于您的位置信息提供当地天气信息，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_location,
                bottomContent = "需要访问您的“定位权限”，基于您的位置信息提供当地天气信息，请开启权限",
                permissionType = "位置"
            )
        )
        // Navigation variant of the shared location prompt.
        put(
            PermissionCode.CODE_LOCATION_NAVIGATION,
            TopPermissionBean(
                topTitle = "位置权限使用说明",
                topContent = "用于提供精确的定位导航类服务，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_location,
                bottomContent = "需要访问您的“定位权限”，用于提供精确的定位导航类服务，请开启权限",
                permissionType = "位置"
            )
        )
        // Watermark variant, used for check-in watermark settings.
        put(
            PermissionCode.CODE_LOCATION_WATERMARK,
            TopPermissionBean(
                topTitle = "位置权限使用说明",
                topContent = "基于您的位置信息提供打卡水印设置，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_location,
                bottomContent = "需要访问您的“定位权限”，基于您的位置信息提供打卡水印设置，请开启权限",
                permissionType = "位置"
            )
        )
        // The last entry. Any code not put into this map returns null from map[code].
        put(
            PermissionCode.CODE_LOCATION_BUS,
            TopPermissionBean(
                topTitle = "位置权限使用说明",
                topContent = "用于提供精确的定位公交类服务，请开启权限",
                iconRes = com.galrilor.camera.jiaoshe.base.R.mipmap.icon_permission_location,
                bottomContent = "需要访问您的“定位权限”，用于提供精确的定位公交类服务，请开启权限",
                permissionType = "位置"
            )
        )

    }

}
