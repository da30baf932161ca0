/*
 * RxJava transformer that passes each HttpResponse through unchanged and turns any upstream error
 * into the Throwable built by ExceptionHandle.handleException. Subscribers therefore see a short
 * message instead of the raw network or parsing exception. One shared instance is created lazily
 * with double-checked locking.
 */
package com.yj.led.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ErrorResponseTransformer implements ObservableTransformer<HttpResponse, HttpResponse> {


    private static ErrorResponseTransformer instance;

    @Override
    public ObservableSource<HttpResponse> apply(Observable<HttpResponse> upstream) {


        return upstream.map(new Function<HttpResponse, HttpResponse>() {
            @Override
            public HttpResponse apply(HttpResponse response) throws Exception {
                return response;
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<HttpResponse>>() {
            @Override
            public ObservableSource<HttpResponse> apply(Throwable throwable) throws Exception {

                // The replacement error still ends the stream; only its type and message change.
                return Observable.error(ExceptionHandle.handleException(throwable));
            }
        });
    }

    public static ErrorResponseTransformer getInstance(){
        if (instance == null){
            synchronized (ErrorResponseTransformer.class){
                if (instance == null){
                    instance = new ErrorResponseTransformer();
                }
            }

        }
        return instance;
    }
}
