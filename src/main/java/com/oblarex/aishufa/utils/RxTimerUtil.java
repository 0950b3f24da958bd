package com.oblarex.aishufa.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxTimerUtil {

    public interface IRxNext {
        void doNext(long number);
    }

    /**
     * Runs next once on the main thread after the given milliseconds.
     */
    public static void timer(long milliseconds, IRxNext next) {
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next::doNext);
    }
}
