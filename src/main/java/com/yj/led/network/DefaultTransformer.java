package com.yj.led.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Checks the envelope (a failure becomes ServerException, then ExceptionHandle's text through
 * ResponseTransformer) and hands on its data on the main thread.
 */
public class DefaultTransformer<T> implements ObservableTransformer<HttpResponse<T>, T> {

    private static final DefaultTransformer INSTANCE = new DefaultTransformer();

    @SuppressWarnings("unchecked")
    public static <T> DefaultTransformer<T> getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ObservableSource<T> apply(Observable<HttpResponse<T>> upstream) {
        return ((Observable<HttpResponse>) (Observable) upstream)
                .map(response -> {
                    if (!response.isSuccess()) throw new ServerException(response.code, response.msg);
                    return response;
                })
                .compose(ResponseTransformer.getInstance())
                .map(response -> (T) response.data);
    }
}
