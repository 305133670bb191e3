/*
 * A settings screen that wires each row of fragment_setting to an action: web pages for the two
 * agreements, About and Feedback activities, a server version check, and two exit flows. Every row
 * handler goes through RxUtils.doubleClick and then runs its body inside
 * requireActivity().loadGGIn. The agreement-revoke row and the two-step unregister flow both end
 * by posting the same delayed task on mHandler. That task clears stored consent and push, then
 * pops every activity. The dialogs are created on first use, kept in fields and reused on later
 * clicks.
 */
package com.galrilor.camera.jiaoshe.ui.mine

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.androidx.utils.PlateInsideActivityUtil
import com.google.gson.Gson
import com.galrilor.camera.jiaoshe.api.ApiResponse
import com.galrilor.camera.jiaoshe.api.CommonRetrofitClient
import com.galrilor.camera.jiaoshe.api.NEW_URL
import com.galrilor.camera.jiaoshe.base.R
import com.galrilor.camera.jiaoshe.bean.UpdateBean
import com.galrilor.camera.jiaoshe.bean.UpdateInfoBean
import com.galrilor.camera.jiaoshe.bean.UpdateRequest
import com.galrilor.camera.jiaoshe.dialog.DeleteDialog
import com.galrilor.camera.jiaoshe.dialog.DeleteUserDialog
import com.galrilor.camera.jiaoshe.dialog.UpdateVersionDialog
import com.galrilor.camera.jiaoshe.ext.AppConfig
import com.galrilor.camera.jiaoshe.ext.loadGGIn
import com.galrilor.camera.jiaoshe.ui.base.BaseFragmentActivity
import com.galrilor.camera.jiaoshe.ui.base.BaseVMFragment
import com.galrilor.camera.jiaoshe.ui.web.WebHelper
import com.galrilor.camera.jiaoshe.util.AppSizeUtils
import com.galrilor.camera.jiaoshe.util.AppUtils
import com.galrilor.camera.jiaoshe.util.ChannelUtil
import com.galrilor.camera.jiaoshe.util.RxUtils
import com.galrilor.camera.jiaoshe.util.SPUtils
import com.galrilor.camera.jiaoshe.util.StatusBarUtil
import com.galrilor.camera.jiaoshe.util.ToastUtils
import com.galrilor.camera.jiaoshe.view.TitleView
import com.galrilor.camera.jiaoshe.view.roundview.RoundFrameLayout
import com.galrilor.camera.jiaoshe.vm.MainViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SettingFragment : BaseVMFragment<MainViewModel>() {
    private var updateCheckJob: Job? = null
    /**
     * Created lazily and cached; the two DeleteDialog fields hold separate instances, built with
     * modes 0 and 1 for the first and second unregister step.
     */
    private var versionDialog: UpdateVersionDialog? = null
    private var deleteUserDialog: DeleteUserDialog? = null
    private var unregisterAccountDialog: DeleteDialog? = null
    private var unregisterAccountDialogTwo: DeleteDialog? = null

    /**
     * Bound to the main looper, so the delayed exit task runs on the UI thread whichever path
     * posted it.
     */
    internal var mHandler = Handler(Looper.getMainLooper())

    // Revokes the agreement, turns push off and closes all activities
    private val mRevokeAndExitTask = Runnable {
        // Clears anything still queued first; if the user confirmed twice within three seconds,
        // the first run removes the second posting, so the exit work happens once.
        mHandler.removeCallbacksAndMessages(null)
        AppConfig.saveAgreement(false)
        SPUtils.getInstance().put("push", false)
        PlateInsideActivityUtil.getInstance().popAllActivity()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_setting
    }


    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<ImageView>(R.id.iv_back))
        (activity as? BaseFragmentActivity<*>)?.findViewById<TitleView>(R.id.title_root)?.setBackRes(0)
        // The label is "V " plus the version name, so version name 1.2.0 shows as "V 1.2.0".
        requireView().findViewById<TextView>(R.id.iv_update_right).text = "V ${AppUtils.getAppVersionName()}"
        // The back icon finishes the host activity instead of popping a back stack.
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().finish()
            }
        })

        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_xy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The analytics event sits inside the lambda, so it is logged only when loadGGIn
                // runs the body.
                requireActivity().loadGGIn {
                    MobclickAgent.onEvent(requireActivity(), "yhxy")
                    // WebHelper receives a page key and the title to show.
                    WebHelper.showWeb1(requireActivity(), "user_agreement", "用户协议")
                }

            }
        })

        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_ys), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    MobclickAgent.onEvent(requireActivity(), "ysxy")
                    WebHelper.showWeb1(requireActivity(), "privacy_agreement", "隐私协议")
                }

            }
        })

        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.icon_gy_user), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    MobclickAgent.onEvent(requireActivity(), "gywm")
                  // Starts AboutUsActivity with no extras.
                  AnkoInternals.internalStartActivity(requireActivity(), AboutUsActivity::class.java, emptyArray())
                }

            }
        })


        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_update), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    MobclickAgent.onEvent(requireActivity(), "jcgx")
                    // A fresh request is built per click, carrying the app source, the current
                    // channel and the config key to look up.
                    val updateRequest = UpdateRequest()
                    updateRequest.appSource = "jsxj"
                    updateRequest.channelName = ChannelUtil.getChannel(requireActivity())
                    updateRequest.configKey = "version_message_info"
                    // This scope is not tied to the fragment lifecycle. updateCheckJob keeps only the
                    // most recent job, and each click replaces the reference.
                    updateCheckJob = CoroutineScope(Dispatchers.Main).launch {
                        // The response is assigned inside the first try so that a network failure
                        // returns early after its toast, before any parsing is attempted.
                        val response: ApiResponse<UpdateBean>
                        try {
                            // A new client is built against NEW_URL on every check; the call runs
                            // on the Main dispatcher of the launched scope.
                            response = CommonRetrofitClient(NEW_URL).service.getUpdate(updateRequest)
                        } catch (e: Exception) {
                            ToastUtils.showShort("检查更新失败，请稍后重试")
                            return@launch
                        }
                        try {
                            // An update is offered only for code 200 with a non-empty configValue
                            // and status 1. A failed request or an unreadable answer says so; every
                            // other outcome shows the up-to-date toast.
                            if (response.code == 200) {
                                val configValue = response.data?.configValue
                                if (!configValue.isNullOrEmpty()) {
                                    // configValue holds a JSON string that Gson maps to
                                    // UpdateInfoBean; malformed JSON throws and lands in the outer
                                    // catch.
                                    val updateInfoBean = Gson().fromJson(
                                        response.data?.configValue,
                                        UpdateInfoBean::class.java
                                    )
                                    val status = response.data?.status
                                    // Example: code 200 with a non-empty configValue but status 0
                                    // shows the up-to-date toast, even if configValue names a
                                    // newer version.
                                    if (status == 1) {
                                        // A missing bean or versionId ends the check silently,
                                        // with no toast at all.
                                        if (updateInfoBean == null) return@launch
                                        if (updateInfoBean.versionId == null) return@launch
                                        // The dialog appears only when isUpdate returns true for
                                        // the installed version name and the server's versionId;
                                        // false shows the up-to-date toast.
                                        if (AppSizeUtils.isUpdate(AppUtils.getAppVersionName(), updateInfoBean.versionId!!)) {
                                            // A null versionBody, downloadUrl or mustUpdate throws
                                            // here. The outer catch then shows the failure toast.
                                            versionDialog = UpdateVersionDialog(
                                                context as Activity,
                                                updateInfoBean.versionId!!,
                                                updateInfoBean.versionBody!!,
                                                updateInfoBean.downloadUrl!!,
                                                updateInfoBean.mustUpdate!!
                                            )
                                            // Each positive check builds a new dialog and
                                            // overwrites the field, so only the latest instance
                                            // stays referenced.
                                            versionDialog!!.show()
                                        } else {
                                            ToastUtils.showShort("您已是最新版本")
                                        }
                                    } else ToastUtils.showShort("您已是最新版本")

                                } else ToastUtils.showShort("您已是最新版本")
                            } else ToastUtils.showShort("检查更新失败，请稍后重试")
                        } catch (e: Exception) {
                            // Catches parse errors and anything thrown while building or showing
                            // the dialog, so such outcomes share the network failure toast.
                            ToastUtils.showShort("检查更新失败，请稍后重试")
                        }
                    }
                }

            }
        })

        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_yjfk_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    MobclickAgent.onEvent(requireActivity(), "yjfk")
                    // Starts FeedbackActivity with no extras.
                    AnkoInternals.internalStartActivity(requireActivity(), FeedbackActivity::class.java, emptyArray())
                }
            }
        })

        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_delete_user), object : RxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().loadGGIn {
                    // Built once, but the listener is set again on every click before the dialog
                    // is shown.
                    if (deleteUserDialog == null) {
                        deleteUserDialog = DeleteUserDialog(requireActivity())
                    }
                    deleteUserDialog!!.setSureListen(object : DeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // 3 * 1000 gives a 3000 ms delay, matching the three seconds announced
                            // in the toast.
                            mHandler.postDelayed(mRevokeAndExitTask, (3 * 1000).toLong())
                        }
                    })
                    deleteUserDialog!!.show()
                }

            }
        })
        // On the vivo channel the unregister row is hidden and removed from its parent, so it
        // never gets a click handler; other channels get the two-step dialog flow.
        if (ChannelUtil.isVivo(requireActivity())) {
            requireView().findViewById<LinearLayout>(R.id.rl_delete).visibility = View.GONE
            (requireView().findViewById<LinearLayout>(R.id.rl_delete).parent as ViewGroup).removeView(
                requireView().findViewById<LinearLayout>(R.id.rl_delete)
            )
        } else {
            RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.rl_delete), object : RxUtils.OnEvent {
                override fun onEventClick() {
                    requireActivity().loadGGIn {
                        if (unregisterAccountDialog == null) {
                            // Mode 0 is the first confirmation; agreeing there opens the second
                            // dialog instead of exiting.
                            unregisterAccountDialog = DeleteDialog(requireActivity(), 0)
                        }
                        unregisterAccountDialog!!.setSureListen(object : DeleteDialog.OnClickListen {
                            override fun onClickAgree() {
                                showUnregisterAccountTwo()
                            }
                        })
                        unregisterAccountDialog!!.show()
                    }

                }
            })
        }



    }

    /**
     * Hands the fl_container view to the base class through this override.
     */
    override fun getAdGroupView(): ViewGroup? {
        return requireView().findViewById<RoundFrameLayout>(R.id.fl_container)
    }

    /**
     * No data is loaded for this screen; every action starts from a click.
     */
    override fun initData() {
    }

    /**
     * Returning false opts this screen out of the base class dark mode handling.
     */
    override fun darkMode(): Boolean {
        return false
    }

    /**
     * The MainViewModel instance is obtained from Koin.
     */
    override fun initVM(): MainViewModel = getViewModel()

    /**
     * Nothing is observed on the view model here.
     */
    override fun startObserve() {
    }

    /**
     * Second unregister step, reached only from the mode 0 dialog; it ends with the same delayed
     * exit task as the agreement-revoke row.
     */
    fun showUnregisterAccountTwo() {
        if (unregisterAccountDialogTwo == null) {
            // Mode 1 marks the final confirmation; the instance is cached like the first one.
            unregisterAccountDialogTwo = DeleteDialog(requireActivity(), 1)
        }
        unregisterAccountDialogTwo!!.setSureListen(object : DeleteDialog.OnClickListen {
            override fun onClickAgree() {
                ToastUtils.showShort("已注销，3s后将自动退出应用")
                // Posts the shared exit task with the same 3000 ms delay as the revoke path.
                mHandler.postDelayed(mRevokeAndExitTask, (3 * 1000).toLong())
            }
        })
        unregisterAccountDialogTwo!!.show()
    }
}
