/*
 * Builds the "my" page: it inflates its layout, sends every tappable row to one click handler,
 * shows the cache size and app version, and reloads the user's avatar, name and UID. onViewCreated
 * runs init once for each new view. onResume calls requestUserInfo, and its success callback hands
 * the UserDataBean to setData. Logout is not handled here; the page only posts Events.ButtonLogout
 * on the default EventBus. Cache clearing goes through a confirm dialog, which clears the cache
 * through UiUtils and then computes the size label again.
 */
package com.nordeza.aishufa.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.UserDataBean
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.AboutActivity
import com.nordeza.aishufa.ui.activities.InformationActivity
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.utils.UiUtils
import org.greenrobot.eventbus.EventBus
import android.os.Bundle

/**
 * 我的 界面
 *
 * */
class MyPageFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_page_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        println("MyPageFragment ===> onViewCreated")
        // init looks up child views through view and requireView, so it can only run once
        // onCreateView has returned the inflated layout.
        init()
    }

    private fun init() {
        view?.findViewById<View>(R.id.view_jump_info)?.let {
            it.setOnClickListener(this)
        }

        view?.findViewById<LinearLayout>(R.id.ll_clear)?.let {
            it.setOnClickListener(this)
        }

        view?.findViewById<LinearLayout>(R.id.ll_about)?.let {
            it.setOnClickListener(this)
        }

        view?.findViewById<LinearLayout>(R.id.ll_kefu)?.let {
            it.setOnClickListener(this)
        }

        view?.findViewById<LinearLayout>(R.id.ll_version)?.let {
            it.setOnClickListener(this)
        }

        view?.findViewById<TextView>(R.id.tv_loginout)?.let {
            it.setOnClickListener(this)
        }

        // The cache size is read once for each view creation; after that, only the clear action in
        // showRemoveCache refreshes this label.
        requireView().findViewById<TextView>(R.id.tv_cache).text =
            UiUtils.getTotalCacheSize(activity)

        view?.findViewById<TextView>(R.id.tv_app_version)?.let {
            // When the fragment is detached, the version label is set to null rather than left
            // with stale text.
            it.text = if (activity != null) {
                SettingUtil.getVersionName(activity as Context)
            } else {
                null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        println("MyPageFragment ===> onResume")
        // This runs on every resume, not only the first, so the header data is fetched again each
        // time the page returns to the foreground.
        requestUserInfo()
    }

    override fun onPause() {
        super.onPause()
        println("MyPageFragment ===> onPause")

    }

    /**
     * Every listener registered in init ends up here; an id with no branch below does nothing.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return;

        }
        when (v.id) {
            R.id.tv_loginout -> {
                EventBus.getDefault().post(Events.ButtonLogout())
            }
            R.id.ll_about -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            R.id.ll_kefu -> {
                // The dial is attempted only while the fragment is attached, because openDial
                // needs a Context.
                if (activity != null) SettingUtil.openDial(
                    activity as Context,
                    "4000000000")

            }
            R.id.ll_clear -> {
                showRemoveCache()
            }
            R.id.view_jump_info -> {
                startActivity(Intent(activity, InformationActivity::class.java))
            }
        }
    }

    private fun setData(any: UserDataBean) {
        // The network callback can arrive after the fragment has left its activity or lost its
        // view; then nothing is updated.
        if (activity != null && view != null) {
            // 圆形头像
            Glide.with(this)
                .asBitmap()
                .load(any.user.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : BitmapImageViewTarget(
                    requireView().findViewById(R.id.iv_head_logo)
                ) {
                    // Glide passes the decoded bitmap here; it is wrapped in a
                    // RoundedBitmapDrawable with isCircular set, so the avatar is drawn as a
                    // circle.
                    override fun setResource(resource: Bitmap?) {
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context!!.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        // The ImageView is looked up again through the fragment's current view, so
                        // nothing is set if the view has been destroyed since the load started.
                        this@MyPageFragment.view?.findViewById<ImageView>(R.id.iv_head_logo)
                            ?.setImageDrawable(circularBitmapDrawable)
                    }
                })


            requireView().findViewById<TextView>(R.id.tv_user_name)?.let {
                it.text = any.user.real_name
            }
            requireView().findViewById<TextView>(R.id.tv_user_phone)?.let {
                // For example, a user id of 42 is shown as "UID:42".
                it.text = "UID:" + any.user.id
            }


        }
    }

    private fun requestUserInfo() {
        // The token and user id are read from SPUtils each time a request is made, so values
        // stored after login are picked up.
        MainVM.requestUserInfo(
            SPUtils.getInstance(activity).auth_token,
            SPUtils.getInstance(activity).userId,
            object : DesCallBack<UserDataBean> {
                override fun success(any: UserDataBean) {
                    setData(any)
                }

                // On failure the labels keep whatever they showed before.
                override fun failed(e: Throwable) {

                }
            })
    }

    private fun showRemoveCache() {
        activity?.let {
            // The dialog is themed with dialogstyle, and the layout is inflated with no parent, so
            // it takes its size from the dialog once setContentView is called.
            val dialog = Dialog(it, R.style.dialogstyle)
            val view = it.layoutInflater.inflate(R.layout.layout_easy_dialog, null)
            view.findViewById<TextView>(R.id.tv_msg).text = "确定要清除当前APP的缓存数据吗？"
            view.findViewById<TextView>(R.id.tv_delete).let { tv ->
                tv.text = "立即清除"
                tv.setOnClickListener() { _ ->
                    UiUtils.clearAllCache(it.applicationContext)
                    // The dialog is dismissed before the label is refreshed.
                    dialog.dismiss()
                    // Here it is the activity, so tv_cache is found through the activity's view
                    // tree, which contains this fragment's view while the fragment is attached.
                    it.findViewById<TextView>(R.id.tv_cache).text =
                        UiUtils.getTotalCacheSize(activity)
                    ToastUtils.showShort("清理完成")
                }
            }

            view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dialog.dismiss()
            }

            dialog.setContentView(view)
            dialog.show()
        }
    }
}
