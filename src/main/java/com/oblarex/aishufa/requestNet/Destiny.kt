package com.oblarex.aishufa.requestNet

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hands a stream's value to callback.success and its error to callback.failed.
 */
class Destiny<T>(private val callback: DesCallBack<T>) : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = callback.success(t)

    override fun onError(e: Throwable) = callback.failed(e)

    override fun onComplete() {}
}
