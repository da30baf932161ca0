/*
 * Presenter lifecycle contract: start, detach, and tracking RxJava disposables.
 */
package com.yj.common_library.base;

import io.reactivex.disposables.Disposable;

public interface BasePresenter {
    void start();
    void detach();
    void addDisposable(Disposable disposable);
    void UnDisposable();
}
