/*
 * Holds two RxJava functions for response envelopes: one unwraps BaseJson data on success, and the
 * other passes any upstream Throwable through CustomException.handleException into an error
 * stream.
 */
package com.oblarex.aishufa.requestNet

import com.oblarex.aishufa.pojo.BaseJson

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 描述：结果封装类,处理服务器封装的数据结构
 */
class ResponseTransformer {
    /**
     * 定义数据的处理的ResponseFunction过滤规则。  BaseJson<T>,ObservableSource<T>定义了解析前和解析后的数据
     */
    class ResponseFunction<T> : Function<BaseJson<T>, ObservableSource<out T>> {
        override fun apply(t: BaseJson<T>): ObservableSource<out T> {
            val code = t.status

            // Status 200 or 2 emits data; any other status, for example 500, becomes
            // ApiException(500, msg). A null data or msg throws NullPointerException.
            return if (code == 200 || code == 2) {
                Observable.just(t.data!!)
            } else
                Observable.error(ApiException(code, t.msg!!))
        }
    }

    class ErrorResumeFunction<T> : Function<Throwable, ObservableSource<BaseJson<out T>>> {
        override fun apply(e: Throwable): ObservableSource<BaseJson<out T>> {
            return Observable.error(CustomException.handleException(e))
        }
    }
}
