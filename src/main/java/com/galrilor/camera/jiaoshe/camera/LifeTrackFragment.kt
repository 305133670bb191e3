/*
 * Shows a screen whose settings icon, top area and four function tiles each open another screen,
 * with every tap going through RxUtils.doubleClick. The settings icon, the top area and the fourth
 * tile navigate inside the callback of requireActivity().loadInter. Tiles one to three first pass
 * through checkAndRequestPermission. When that check runs its callback, toPhotoAlbum is called
 * directly; when the answer comes back through onActivityResult instead, the SDK test there
 * decides whether toPhotoAlbum runs. Both paths end in LifePhotoAlbumActivity with a contentType
 * of 1, 2 or 3.
 */
package com.galrilor.camera.jiaoshe.camera

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.loadInter
import com.galrilor.camera.jiaoshe.ext.permissionExternal
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import com.galrilor.camera.jiaoshe.ui.mine.SettingActivity
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import org.jetbrains.anko.startActivity

class LifeTrackFragment : BaseFragment() {
    /**
     * The container is looked up in the inflated view, so this may only be called once the
     * fragment has a view; requireView throws otherwise.
     */
    override fun getAdGroupView(): ViewGroup {
        return requireView().findViewById(R.id.camera_fl_container)
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_life_track
    }

    /**
     * Nothing is loaded here; all wiring happens in initView.
     */
    override fun initData() {

    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.camera_rl_top))
        RxUtils.doubleClick(requireView().findViewById(R.id.camera_im_setting), object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The settings screen is started from loadInter's callback, so the start follows
                // whatever loadInter does first.
                requireActivity().loadInter {
                    requireActivity().startActivity<SettingActivity>()
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.camera_v_top), object : RxUtils.OnEvent{
            override fun onEventClick() {
                requireActivity().loadInter {
                    requireActivity().startActivity<HomeCamera2Activity>()
                }
            }
        })

        // Request codes 1001–1003 choose the album content type (1–3) in toPhotoAlbum, and are the
        // code of the all-files settings screen, whose result the main screen hands on here.
        RxUtils.doubleClick(requireView().findViewById(R.id.camera_iv_fun1), object : RxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestPermission(1001)
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.camera_iv_fun2), object : RxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestPermission(1002)
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.camera_iv_fun3), object : RxUtils.OnEvent{
            override fun onEventClick() {
                checkAndRequestPermission(1003)
            }
        })
        RxUtils.doubleClick(requireView().findViewById(R.id.camera_iv_fun4), object : RxUtils.OnEvent{
            override fun onEventClick() {
                requireActivity().loadInter {
                    // This target is reached by ARouter path string, not by class, so it must be
                    // registered under "/notebook/main" to open.
                    ARouter.getInstance().build("/notebook/main").navigation()
                }

            }
        })
    }

    /**
     * Maps the request code to the album's contentType extra: 1001 gives 1, 1002 gives 2 and 1003
     * gives 3. Any other code matches no branch, so loadInter's callback starts nothing.
     */
    private fun toPhotoAlbum(requestCode: Int) {
        requireActivity().loadInter {
            when (requestCode) {
                1001 -> startActivity(
                    Intent(
                        requireActivity(),
                        LifePhotoAlbumActivity::class.java
                    )
                        .putExtra("contentType", 1)
                )
                1002 -> startActivity(
                    Intent(
                        requireActivity(),
                        LifePhotoAlbumActivity::class.java
                    )
                        .putExtra("contentType", 2)
                )
                1003 -> startActivity(
                    Intent(
                        requireActivity(),
                        LifePhotoAlbumActivity::class.java
                    )
                        .putExtra("contentType", 3)
                )
            }
        }
    }

    /**
     * Only codes 1001–1003 are handled here; any other code is seen by super and then ignored. For
     * example, code 1002 on Android 10 fails the SDK test, so the album opens with contentType 2.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // On Android 11 (R) and later, the album opens only if all-files access was granted;
        // otherwise a toast is shown.
        when (requestCode) {
            1001, 1002, 1003 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    ToastUtils.showLong("无法使用文件权限")
                } else {
                    toPhotoAlbum(requestCode)
                }
            }
        }
    }

    /**
     * The permission check always uses PermissionCode.CODE_STORAGE. requestCode picks the album type
     * once storage access is given, and comes back with the settings screen's result.
     */
    private fun checkAndRequestPermission(requestCode: Int = 1001, then: (() -> Unit)? = null) {
        // The same requestCode goes to checkPermission for the result round trip and to
        // toPhotoAlbum in the callback, so both paths open the same album type.
        requireActivity().checkPermission(permissionExternal, PermissionCode.CODE_STORAGE, requestCode) {
            toPhotoAlbum(requestCode)
        }
    }
}
