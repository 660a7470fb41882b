/*
 * Gives fragments a root view that is built once by setRootView and returned again on every later
 * onCreateView, so a subclass keeps the same view across view recreation. onViewCreated runs
 * initView, then initData, only on its first pass. Both isFastClick overloads share lastClickTime
 * to reject clicks that come too soon.
 */
package com.nordeza.aishufa.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseNavFragment : Fragment() {

    var isFragmentViewInit = false
    var lastView : View?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is created once and reused when the view is recreated
        if (lastView == null) {
            lastView = setRootView(inflater, container, savedInstanceState)
        }
        return lastView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        if (!isFragmentViewInit) {
            super.onViewCreated(view, savedInstanceState)
            initView(view)
            initData()
            isFragmentViewInit = true
        }
    }

    abstract fun setRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    abstract fun initView(view: View?)
    abstract fun initData()


    private var lastClickTime: Long = 0
    open fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: a click 500 ms after the last accepted one returns true without updating
        // lastClickTime, so the window counts from the last accepted click.
        return if (currentTime - lastClickTime < 800) {
            true
        } else {
            lastClickTime = currentTime
            false
        }
    }


    open fun isFastClick(interval:Long):Boolean{
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastClickTime < interval){
            true
        }else {
            lastClickTime = currentTime;
            false
        }
    }
}
