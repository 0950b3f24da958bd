/*
 * Keeps the top-resumed Activity weakly so it can still be garbage-collected.
 */
package com.oblarex.aishufa.draw

import android.app.Activity

import java.lang.ref.WeakReference

class Constants {
    companion object {
        var topResumedActivity: WeakReference<Activity>? = null // 当前最新的出现在最前端的Activity
    }
}
