/*
 * Reuses the first view built by the base Fragment for every later onCreateView call and gives
 * subclasses a click debounce check. Both isFastClick overloads share one last-click timestamp, so
 * a click accepted by either one starts the wait for both.
 */
package com.oblarex.aishufa.word

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * 共享视图fragment
 */
open class BaseNavigationFragment : Fragment() {
    //导航视图是否已初始化
    protected var isNavigationViewInit = false
    /**
     * Cached root view. If the base call returns null, it stays null and the base call is made
     * again next time.
     */
    private var lastView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (lastView == null) {
            lastView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return lastView
    }

    private var lastClickTime: Long = 0

    //判断点击间隔是否过快
    fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // The timestamp moves only when a click is accepted. Example: accepted at 1000 ms, a click
        // at 1500 is rejected (500 < 800) and one at 1900 is accepted (900 ≥ 800).
        if (currentTime - lastClickTime < 800) return true
        lastClickTime = currentTime
        return false
    }

    //判断点击间隔是否过快
    fun isFastClick(interval: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // Same rule with a caller-chosen interval in milliseconds.
        if (currentTime - lastClickTime < interval) return true
        lastClickTime = currentTime
        return false
    }
}
