/*
 * Supplies ObservableTransformers that MainVM composes onto each request. Both subscribe on the io
 * scheduler, turn any upstream error into the result of CustomException.handleException and
 * deliver on the Android main thread. io_Main also unwraps the BaseJson envelope; io_MainV2 passes
 * items through unchanged.
 */
package com.oblarex.aishufa.requestNet

import com.oblarex.aishufa.pojo.BaseJson
import com.oblarex.aishufa.utils.Events

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * 描述：Rxjava线程调度工具类
 */
class RxStreamHelper {

    fun <T> io_Main(): ObservableTransformer<BaseJson<T>, T> {
        return ObservableTransformer { upstream -> //compose简化线程
                    upstream
                            .subscribeOn(Schedulers.io())
                            .onErrorResumeNext(Function<Throwable, ObservableSource<BaseJson<T>>> { throwable ->
                                //onErrorResumeNext，捕获error,并转换为自定义异常
                                Observable.error(CustomException.handleException(throwable))
                            })
                            .flatMap<T> { tBaseModel ->
                                //503时通知用户退出登录
                                if (tBaseModel.status == 503){
                                    // After posting UserLogout on the default EventBus, a 503
                                    // still falls to the else branch, so the callback also
                                    // receives ApiException with status 503.
                                    EventBus.getDefault().post(Events.UserLogout())
                                }
                                when {
                                    // Success means status 200 or 401, or code 2 whatever the
                                    // status: status 500 with code 2 still emits data. A null data
                                    // or msg throws NullPointerException, which flatMap turns into
                                    // an error.
                                    tBaseModel.status == 200 || tBaseModel.status == 401 || tBaseModel.code == 2 -> Observable.just<T>(tBaseModel.data!!)
                                    else -> Observable.error(ApiException(tBaseModel.status, tBaseModel.msg!!))
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                //回到主线程去处理请求到的数据
                }
    }

    //ui主线程调度
    fun <T> io_MainV2(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(Function<Throwable, ObservableSource<T>> { throwable ->
                        Observable.error(
                                CustomException.handleException(throwable)
                        )
                    })
                    .flatMap { Observable.just(it) }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
