/*
 * Fetches the list of supported fonts and downloads a font file for one list row, reporting to the
 * view by row position. The list request goes through ApiDao.getData, and its subscription is
 * handed to addDisposable. Downloads run through DownloadUtils against the main host. Start,
 * progress and listener failure reach the view tagged with position. The Observer's error branch
 * deletes any partial file but does not notify the view, and its completion branch only logs, so
 * the view learns of completion only through other means.
 */
package com.yj.led.presenter;

import com.yj.common_library.base.BasePresenterImpl;
import com.yj.led.contract.FontManagerContract;
import com.yj.led.dao.ApiDao;
import com.yj.led.network.HttpApi;
import com.yj.led.network.download.JsDownloadListener;
import com.yj.led.utils.DownloadUtils;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class FontManagerPresenter extends BasePresenterImpl<FontManagerContract.View> implements FontManagerContract.Presenter {

    private ApiDao apiDao = new ApiDao();

    public FontManagerPresenter(FontManagerContract.View view) {
        super(view);
    }

    /**
     * 获取支持的字库列表
     *
     * @param userId
     * @param ts
     * @param key
     * @param type
     */
    @Override
    public void getFont(String userId, long ts, String key, String type) {
        addDisposable(apiDao.getData(userId, ts, key, type)
                .subscribe(fontManagerBeans -> view.font(fontManagerBeans), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.fail(throwable.getMessage());
                        LogUtils.e("-=" + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 下载字体文件
     *
     * @param url
     * @param position
     */
    @Override
    public void downloadFile(String url, final int position, File file) {
        new DownloadUtils(HttpApi.mainURL, new JsDownloadListener() {
            @Override
            public void onStartDownload(long length) {
                view.downloadStart(position);
            }

            @Override
            public void onProgress(int progress) {
                view.downloadProgress(position, progress);
            }

            @Override
            public void onFail(String errInfo) {
                // Unlike the firmware download, this failure path leaves any partial file in
                // place.
                view.downloadFail(position);
            }
        }).download(url , file ,  new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("下载失败"+Thread.currentThread().getName());
                // Deletes the partial file; the view is not called here.
                if(file.exists()) file.delete();
            }

            @Override
            public void onComplete() {
                LogUtils.e("下载完成");
            }
        });
    }

}
