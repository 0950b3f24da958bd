/*
 * Wraps the default EventBus instance. register and unRegister check isRegistered first, so a
 * repeated call is skipped instead of reaching EventBus, which rejects a second registration of
 * the same subscriber. The post and sticky helpers pass straight through.
 */
package com.oblarex.aishufa.utils

import org.greenrobot.eventbus.EventBus

object EventBusUtils {
        /**
         * 注册
         *
         * @param subscriber
         */
        fun register(subscriber: Any) {
            if (!EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber)
            }
        }


        /**
         * 注销
         *
         * @param subscriber
         */

        fun unRegister(subscriber: Any) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber)
            }
        }


        /**
         * 发布事件
         *
         * @param event
         */

        fun postEvent(event: Any) {
            EventBus.getDefault().post(event)
        }

        /**
         * 发布粘性事件
         *
         * @param stickyEvent
         */

        fun postStickyEvent(stickyEvent: Any) {
            // EventBus keeps one sticky event per class, replacing the previous one, and delivers
            // it to subscribers that register later with sticky enabled.
            EventBus.getDefault().postSticky(stickyEvent)
        }


        /**
         * 获取某个Event
         *
         * @param stickyEventType
         */

        fun <T> getStickyEvent(stickyEventType: Class<T>): T? {
            // Returns the last sticky event of this class, or null if none was posted.
            return EventBus.getDefault().getStickyEvent(stickyEventType)
        }


        /**
         * 移除某个Event
         *
         * @param stickyEventType
         */

        fun <T> removeStickyEvent(stickyEventType: Class<T>): T? {
            // Removes and returns the stored event of this class, or null if none.
            return EventBus.getDefault().removeStickyEvent(stickyEventType)
        }
}
