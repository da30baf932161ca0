/*
 * Presenters add each Rx subscription here, so detach disposes all of them before it drops the
 * view.
 */
package com.yj.common_library.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the view and the presenter's running requests; detach cancels them and drops the view.
 */
public abstract class BasePresenterImpl<V extends BaseView> implements BasePresenter {
    protected V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenterImpl(V view) {
        this.view = view;
        // start runs inside this constructor, before a subclass's own field initialisers have run.
        start();
    }

    @Override
    public void start() {
    }

    @Override
    public void detach() {
        UnDisposable();
        view = null;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void UnDisposable() {
        // clear disposes the subscriptions without closing the container, so later adds still
        // work.
        disposables.clear();
    }
}
