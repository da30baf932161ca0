/*
 * Applies the shared threading and error handling to an HttpResponse stream. The call runs on the
 * IO scheduler, the error mapping from ErrorResponseTransformer runs on a new thread, and results
 * reach subscribers on the Android main thread. One instance is created lazily and reused.
 */
package com.yj.led.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ResponseTransformer implements ObservableTransformer<HttpResponse, HttpResponse> {

    private static ResponseTransformer instance;

    public static ResponseTransformer getInstance() {
        if (instance == null) {
            synchronized (ResponseTransformer.class) {
                if (instance == null)
                    instance = new ResponseTransformer();
            }
        }
        return instance;
    }

    @Override
    public ObservableSource<HttpResponse> apply(Observable<HttpResponse> upstream) {

        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .compose(ErrorResponseTransformer.getInstance())
                .observeOn(AndroidSchedulers.mainThread());

    }

}
