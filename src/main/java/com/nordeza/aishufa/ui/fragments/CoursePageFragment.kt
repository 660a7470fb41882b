/*
 * Shows a page with three tabs whose content is swapped inside a nested navigation host.
 * onCreateView inflates the layout and wires a NavController to the child NavHostFragment.
 * onViewCreated attaches click handling to the three tab frames and opens the tab named by the
 * from argument. The index field holds the selected tab (0 sync, 1 hard, 2 soft) and is shared by
 * onViewCreated and onClick, so restyling and navigation happen only when the tab changes.
 */
package com.nordeza.aishufa.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs

import com.nordeza.aishufa.R
import com.nordeza.aishufa.ui.view.KeepStateNavigator
import com.nordeza.aishufa.word.App

class CoursePageFragment : Fragment() , View.OnClickListener{
    /**
     * Assigned only in init when the nested host is found; onViewCreated and onClick navigate
     * through it and need it set.
     */
    private lateinit var navController: NavController
    /**
     * Starts at 0, so a from of 0 counts as already selected.
     */
    private var index =0
    // arguments
    val args: CoursePageFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_page_course, container, false)
        init(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.fl_sync).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_hard).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_soft).setOnClickListener(this)
        // With from 0 and index still 0 this returns at once, skipping changeUI and navigation, so
        // the host keeps whatever the graph opens first; from 1 or 2 always restyle and navigate,
        // and other values do nothing.
        when(args.from){
            0 -> { // 同步
                if(index == 0){
                    return
                }
                index = 0
                changeUI(0)
                navController.navigate(R.id.fragment_course_sync)
            }
            1 -> { // 硬笔
                index = 1
                changeUI(1)
                navController.navigate(R.id.fragment_course_hard)
            }
            2 -> { // 软笔
                index = 2
                changeUI(2)
                navController.navigate(R.id.fragment_course_soft)
            }
        }
    }

    private fun init(root: View){
        val navHostFragment = childFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        if(navHostFragment != null){
            navController = navHostFragment.navController

            val navigator = KeepStateNavigator(App.getContext(), navHostFragment.childFragmentManager, R.id.nav_host_fragment)
            // Added before setGraph so course_nav destinations that use this navigator can be
            // resolved when the graph is set.
            navController.navigatorProvider.addNavigator(navigator)
            navController.setGraph(R.navigation.course_nav)
        }
    }

    /**
     * The matching label gets #333333 and its indicator is shown, the others get #666666 and
     * INVISIBLE indicators that still keep their space; e.g. index 1 darkens tv_hard and shows
     * view_hard while sync and soft are dimmed and hidden.
     */
    private fun changeUI(index: Int) {

        requireView().findViewById<TextView>(R.id.tv_sync).setTextColor(if(index == 0) {
            Color.parseColor("#333333")
        }else{
            Color.parseColor("#666666")
        })
        requireView().findViewById<View>(R.id.view_sync).visibility = if(index == 0) {
            View.VISIBLE
        }else{
            View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_hard).setTextColor(if(index == 1) {
            Color.parseColor("#333333")
        }else{
            Color.parseColor("#666666")
        })
        requireView().findViewById<View>(R.id.view_hard).visibility = if(index == 1) {
            View.VISIBLE
        }else{
            View.INVISIBLE
        }

        requireView().findViewById<TextView>(R.id.tv_soft).setTextColor(if(index == 2) {
            Color.parseColor("#333333")
        }else{
            Color.parseColor("#666666")
        })
        requireView().findViewById<View>(R.id.view_soft).visibility = if(index == 2) {
            View.VISIBLE
        }else{
            View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        // A tap on the already selected tab returns early so the same destination is not navigated
        // to again.
        when(v?.id){
            R.id.fl_sync -> {
                if(index == 0){
                    return
                }
                index = 0
                changeUI(0)
                navController.navigate(R.id.fragment_course_sync)
            }
            R.id.fl_hard -> {
                if(index == 1){
                    return
                }
                index = 1
                changeUI(1)
                navController.navigate(R.id.fragment_course_hard)
            }
            R.id.fl_soft -> {
                if(index == 2){
                    return
                }
                index = 2
                changeUI(2)
                navController.navigate(R.id.fragment_course_soft)
            }
        }
    }

}
