/*
 * Gives the Application from App and the activity currently in front. activity first returns the
 * weak reference kept in Constants.topResumedActivity. Only when that holder is unset does it
 * reflect into android.app.ActivityThread, read its mActivities map of client records and return
 * the activity of the first record whose paused flag is false. The listed reflection exceptions
 * are printed and yield null.
 */
package com.oblarex.aishufa.utils

import android.app.Activity
import android.app.Application

import com.oblarex.aishufa.draw.Constants
import com.oblarex.aishufa.word.App

import java.lang.reflect.InvocationTargetException

object AppUtil {
    private var sApplication: Application? = null

    /**
     * Read from App.getInstance() on each access.
     */
    val application: Application
        get() = App.getInstance().application

    val activity: Activity?
        get() {

            // If the holder is set but its referent was cleared, get() returns null and the
            // reflection path is not tried.
            if (Constants.topResumedActivity != null)
                return Constants.topResumedActivity!!.get()


            var activityThreadClass: Class<*>? = null
            try {
                activityThreadClass = Class.forName("android.app.ActivityThread")
                val currentActivityThreadMethod = activityThreadClass!!.getMethod("currentActivityThread")   //获取@CurrentActivityThreadMethod
                val activityThread = currentActivityThreadMethod.invoke(null)                                 //获取@CurrentActivityThread对象
                val mActivitiesField = activityThreadClass.getDeclaredField("mActivities")      //获取当前ActivityThread对象的@MActivitiesFiled
                mActivitiesField.isAccessible = true
                // Only the map's values, the per-activity records, are scanned in its iteration
                // order, so with several unpaused records the first one seen wins.
                val mActivities = mActivitiesField.get(activityThread) as Map<*, *>           //获取@MActivitiesFiled的值
                for (record in mActivities.values) {                                               //遍历ActivityClientRecord
                    val recordClass = record!!.javaClass
                    val pausedFiled = recordClass.getDeclaredField("paused")
                    pausedFiled.isAccessible = true
                    if (!pausedFiled.getBoolean(record)) {                                          //判断是否暂停
                        val activityField = recordClass.getDeclaredField("activity")
                        activityField.isAccessible = true
                        return activityField.get(record) as Activity                                   //获取Activity对象并返回
                    }
                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
            // Reached when no record is unpaused or one of the caught reflection exceptions
            // occurred.
            return null
        }

}
