/*
 * Drives the home screen: it shows the connected device or an add button, a list of three course
 * series, and one guide-video entry. On each new view it binds the adapters and buttons, then
 * starts network requests through MainVM whose callbacks fill homeList and tipCourseIds and set
 * the shared Api.isVIp flag. Course taps navigate with the course id, while guide taps chain a
 * detail request and a URL request that ends in a posted JumpVideoPlay event. EventBus stays
 * registered from the first onCreateView until onDestroy, so handlers can run while no view
 * exists.
 */
package com.nordeza.aishufa.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.CourseDetailsBean
import com.nordeza.aishufa.pojo.CourseVideoBean
import com.nordeza.aishufa.pojo.HomeBean
import com.nordeza.aishufa.pojo.HomeClassBean
import com.nordeza.aishufa.pojo.JuheBean
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.UseInfoActivity
import com.nordeza.aishufa.ui.adapter.HomeClassAdapter
import com.nordeza.aishufa.ui.adapter.HomeTipsAdapter
import com.nordeza.aishufa.ui.view.CustomDecoration
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseNavigationFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomePageFragment : BaseNavigationFragment() {

    /**
     * Both adapters belong to the fragment instance, not the view, so their items and listeners
     * survive view recreation on the back stack.
     */
    private var adapterClass: HomeClassAdapter? = null
    private var adapterTips: HomeTipsAdapter? = null
    /**
     * Collects one entry per course series in request order; it is handed to the adapter only once
     * it holds exactly three entries.
     */
    private val homeList = ArrayList<HomeClassBean>()
    /**
     * Holds at most one id, the first course of the guide series, replaced on each successful
     * response.
     */
    private val tipCourseIds = mutableListOf<String>()
    /**
     * Assigned in onCreateView; the course click listener navigates from it, so it must not be
     * read before the first view exists.
     */
    lateinit var fragmentView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateView runs again for every new view of the same instance, and registering an
        // already registered subscriber makes EventBus throw, hence the check.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        fragmentView = inflater.inflate(R.layout.fragment_page_home, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        println("HomePageFragment ===> onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        initAdapter()

        requireView().findViewById<TextView>(R.id.tv_add)
            .setOnClickListener{
                if (isFastClick(2000)) return@setOnClickListener
                // Api.isVIp is set to 1 or 0 by requestIndex; until that succeeds, any value other
                // than 1 posts VipStatus(false) instead of opening the device list.
                if (Api.isVIp == 1) {
                    EventBus.getDefault().post(Events.JumpDeviceList())
                } else {
                    EventBus.getDefault().post(Events.VipStatus(false, ""))
                }
            }
        requireView().findViewById<TextView>(R.id.tv_device)
            .setOnClickListener{
                if (isFastClick(2000)) return@setOnClickListener
                if (Api.isVIp == 1) {
                    EventBus.getDefault().post(Events.JumpDeviceList())
                } else {
                    EventBus.getDefault().post(Events.VipStatus(false, ""))
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_app_banner)
            .setOnClickListener{
                isFastClick()
                startActivity(Intent(activity, UseInfoActivity::class.java))
            }

        // Connection events that arrive while no view exists are dropped by the handlers, so a new
        // view restores the device label from the app state here.
        if (App.isConnected && App.getInstance()!!.getDeviceAddress() != null) {
            requireView().findViewById<TextView>(R.id.tv_device)?.text = App.getInstance()!!.getDeviceAddress()
            requireView().findViewById<TextView>(R.id.tv_device).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_add).visibility = View.GONE
        }

        // These requests are independent and run concurrently; their results land only in the
        // callbacks below.
        requestIndex()
        requestSyncJuheData()
        requestGuideJuheData()

        requestuploadWriting()
        requestTodayLimit()
    }


    private fun requestuploadWriting() {
    }

    private fun requestTodayLimit() {
    }

    override fun onResume() {
        super.onResume()
        println("HomePageFragment ===> onResume")
    }

    override fun onPause() {
        super.onPause()
        println("HomePageFragment ===> onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than in onDestroyView keeps events arriving while the view is
        // gone, which is why the handlers check view first.
        EventBus.getDefault().unregister(this)
    }

    private fun initAdapter() {
        // The adapters and their click listeners are built only the first time for this fragment
        // instance; the RecyclerViews of each new view are wired to them every time.
        if (adapterClass == null) {
            adapterClass = HomeClassAdapter(activity)
            adapterTips = HomeTipsAdapter(activity)

            //课程
            val list = ArrayList<HomeClassBean>()
            // The adapter starts with an empty list; real entries come from requestSoftJuheData
            // through refresh.
            adapterClass?.loadMore(list)
            adapterClass?.setOnItemClickListener(object : HomeClassAdapter.OnItemClickListener {
                override fun onItemClick(bean: HomeClassBean?, courseId: Int) {
                    if (isFastClick(2000)) return
                    // The clicked course id becomes the "from" argument of the page-1-to-page-2
                    // action.
                    val directions = HomePageFragmentDirections.actionPage1ToPage2(courseId)
                    Navigation.findNavController(fragmentView).navigate(directions)
                }
            })

            //视频
            adapterTips?.setOnItemClickListener(object : HomeTipsAdapter.OnItemClickListener {
                override fun onItemClick(courseId: String?) {
                    if (isFastClick(1500)) return
                    if (courseId != null)
                        requestVideoDetail(courseId, "新手指南")
                }
            })
        }

        // Each new view has fresh RecyclerViews, so the layout manager and decoration are set on
        // every call while the adapters are reused.
        val rvClass = requireView().findViewById<RecyclerView>(R.id.rv_class)
        if (rvClass != null) {
            rvClass.layoutManager = LinearLayoutManager(activity)
            val decoration =
                CustomDecoration(activity, LinearLayoutManager.VERTICAL, false)
            decoration.setDrawable(
                rvClass.resources.getDrawable(R.drawable.shape_decoration)
            )
            // One decoration is added per new RecyclerView; calling this twice on the same view
            // would stack two.
            rvClass.addItemDecoration(decoration)
            rvClass.adapter = adapterClass
        }
        val rvTips = requireView().findViewById<RecyclerView>(R.id.rv_tips)
        if (rvTips != null) {
            rvTips.layoutManager = LinearLayoutManager(activity)
            rvTips.adapter = adapterTips
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.DeviceConnected) {
        // Without a view (kept on the back stack) nothing is shown; onViewCreated reads the state.
        if (App.getInstance()!!.getDeviceAddress() != null && view != null) {
            requireView().findViewById<TextView>(R.id.tv_device)?.text = App.getInstance()!!.getDeviceAddress()
            requireView().findViewById<TextView>(R.id.tv_device).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_add).visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.DeviceDisconnected) {
        // When the fragment is on the back stack, nothing is changed; onViewCreated shows the add
        // button by layout default unless a device is connected.
        if (view == null) return
        requireView().findViewById<TextView>(R.id.tv_device).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
    }

    private fun requestIndex() {
        MainVM.pencilIndex(object : DesCallBack<HomeBean>{
            override fun success(t: HomeBean) {
                // The flag is stored globally for the button checks and also posted, with an empty
                // message, so other subscribers learn the status.
                if (t.aipencil.isIsVip) Api.isVIp = 1 else Api.isVIp = 0
                EventBus.getDefault().post(Events.VipStatus(t.aipencil.isIsVip, ""))
            }

            override fun failed(t: Throwable?) {
            }

        })
    }

    
    //课程列表
    private fun requestSyncJuheData() {
        // The three course series load one after another (tbsz, then ybsf, then bgasf), so
        // homeList keeps that order. The chain continues only when this response has a non-null
        // list; a failure stops the chain. A new view's requests start the list over.
        MainVM.requestLuboJuheData("tbsz", object : DesCallBack<JuheBean>{
            override fun success(t: JuheBean) {
                if (t.list != null) {
                    homeList.clear()
                    homeList.add(
                        HomeClassBean(
                            t.special.title, "同步生字书法，为小学语文打好基础",
                            "", t.list.size.toString(), t.special.img_show
                        )
                    )
                    // The next series is requested only after this entry is in place, which keeps
                    // tbsz first in homeList.
                    requestHardJuheData()
                }
            }

            override fun failed(t: Throwable?) {
            }

        })
    }

    private fun requestHardJuheData() {
        MainVM.requestLuboJuheData("ybsf", object : DesCallBack<JuheBean>{
            override fun success(t: JuheBean) {
                // An entry is added only when special is present, but the chain continues either
                // way, so a missing entry leaves homeList short of three.
                if (t.special != null) {
                    homeList.add(
                        HomeClassBean(
                            t.special.title, "帮助孩子快速掌握汉字书写的规律",
                            "", t.list.size.toString(), t.special.img_show
                        )
                    )
                }
                // Continues the chain to the last series.
                requestSoftJuheData()
            }

            override fun failed(t: Throwable?) {
            }

        })
    }

    private fun requestSoftJuheData() {
        MainVM.requestLuboJuheData("bgasf", object : DesCallBack<JuheBean>{
            override fun success(t: JuheBean) {
                if (t.special != null) {
                    homeList.add(
                        HomeClassBean(
                            t.special.title, "帮助零基础孩子轻松高效书写一手好字",
                            "", t.list.size.toString(), t.special.img_show
                        )
                    )
                }
                // With three entries the adapter gets the full list; with fewer, for example two
                // when ybsf had no special, the adapter keeps its previous items.
                if (homeList.size == 3) {
                    adapterClass?.refresh(homeList)
                }
            }

            override fun failed(t: Throwable?) {
            }

        })
    }

    //视频列表
    private fun requestGuideJuheData() {
        MainVM.requestLuboJuheData("gkzysfczspjd", object : DesCallBack<JuheBean>{
            override fun success(t: JuheBean) {
                // Only the first course of this series is used. Each successful response replaces
                // the list with that one id and hands it to the tips adapter again.
                tipCourseIds.clear()
                tipCourseIds.add(t.list[0].course.id.toString())
                adapterTips?.refresh(tipCourseIds)
            }

            override fun failed(t: Throwable?) {
            }

        })
    }

    private fun requestVideoDetail(courseId: String, name: String) {
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean>{
            override fun success(t: CourseDetailsBean) {
                // The first section of the first lesson is the one played, so the guide opens at
                // the course start.
                requestVideoUrl(courseId, t.lesson[0].child[0].section_id, name)
            }

            override fun failed(t: Throwable?) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.ReceiveDeviceName) {
    }

    private fun requestVideoUrl(courseId: String, sectionId: String, name: String) {
        MainVM.requestVideoUrl(courseId, sectionId, object : DesCallBack<CourseVideoBean>{
            override fun success(t: CourseVideoBean) {
                // A video is played only when the code is the string "200" and a source list
                // exists; the first source is used, otherwise the server message is shown.
                if ("200" == t.code && t.resource.qiniuVideo != null) {
                    jumpVideoPlay(
                        name,
                        t.resource.qiniuVideo[0].src
                    )
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun failed(t: Throwable?) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    /**
     * Returns the live list itself, so later responses change what the caller holds.
     */
    fun getTipCourseIds(): MutableList<String> {
        return tipCourseIds
    }

    private fun jumpVideoPlay(name: String, address: String) {
        // The fragment does not start playback itself; whatever subscribes to JumpVideoPlay
        // receives the title and source address.
        EventBus.getDefault().post(Events.JumpVideoPlay(name, address))
    }


}
