/*
 * Entry screen for the camera features: the top area opens TakePictureActivity once camera
 * permission is granted, and four image buttons open CameraPreActivity with CAMERA_TYPE set to 1,
 * 2, 3 or 4. BbfxActivity reads its type number under this same key.
 */
package com.galrilor.camera.jiaoshe.tools

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.galrilor.camera.jiaoshe.ext.PermissionCode
import com.galrilor.camera.jiaoshe.ext.checkPermission
import com.galrilor.camera.jiaoshe.ext.extClick
import com.galrilor.camera.jiaoshe.ext.getChannel
import com.galrilor.camera.jiaoshe.ext.permissionCamera
import com.galrilor.camera.jiaoshe.ui.base.BaseFragment
import org.jetbrains.anko.startActivity

class CameraFragment : BaseFragment() {
    companion object {
        /**
         * Extra key shared with BbfxActivity, which reads it with a default of 1.
         */
        const val CAMERA_TYPE = "camera_type"
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_camera
    }

    override fun getAdGroupView(): ViewGroup? {
        return null
    }

    override fun initView() {
        // When the app's channel name contains the checked substring, the first button is made
        // INVISIBLE, which keeps its layout space so the other buttons stay in place.
        if (requireContext().getChannel().contains("xiaomi")) {
            requireView().findViewById<ImageView>(R.id.iv_camera_bbfx).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_camera_bbfx).visibility = View.VISIBLE
        }
        // checkPermission is called on the host Activity through run, and TakePictureActivity is
        // started with enter_home set to 1.
        requireView().findViewById<RelativeLayout>(R.id.rl_top).extClick {
            requireActivity().run {
                checkPermission(
                    permissionCamera,
                    PermissionCode.CODE_CAMERA
                ) {
                    // Runs as the action given to checkPermission once the camera is granted.
                    startActivity<TakePictureActivity>("enter_home" to 1)
                }
            }
        }

        // Each button passes a fixed CAMERA_TYPE; iv_camera_bbfx sends 1, which matches the
        // default that BbfxActivity falls back to.
        requireView().findViewById<ImageView>(R.id.iv_camera_bbfx).setOnClickListener {
            requireActivity().startActivity<CameraPreActivity>(CAMERA_TYPE to 1)
        }
        requireView().findViewById<ImageView>(R.id.iv_camera_rxmh).setOnClickListener {
            requireActivity().startActivity<CameraPreActivity>(CAMERA_TYPE to 2)
        }
        requireView().findViewById<ImageView>(R.id.iv_camera_rxtx).setOnClickListener {
            requireActivity().startActivity<CameraPreActivity>(CAMERA_TYPE to 3)
        }
        requireView().findViewById<ImageView>(R.id.iv_camera_lzpxf).setOnClickListener {
            requireActivity().startActivity<CameraPreActivity>(CAMERA_TYPE to 4)
        }
    }


    override fun initData() {

    }
}
