/*
 * Loads the firmware list and downloads a chosen firmware file, passing each outcome to the view.
 * The list request goes through ApiDao, and its subscription is handed to the base class's
 * addDisposable. Downloads run through DownloadUtils against the device host. A JsDownloadListener
 * reports start, progress and listener-side failure, while an Observer reports stream error and
 * completion. Both failure paths delete any partial file and call view.downloadFail, and only
 * onComplete hands the finished file to the view.
 */
package com.yj.led.presenter;

import com.yj.common_library.base.BasePresenterImpl;
import com.yj.led.contract.FirmwareContract;
import com.yj.led.dao.ApiDao;
import com.yj.led.network.HttpApi;
import com.yj.led.network.download.JsDownloadListener;
import com.yj.led.utils.DownloadUtils;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class FirmwarePresenter extends BasePresenterImpl<FirmwareContract.View> implements FirmwareContract.Presenter {
    private ApiDao apiDao = new ApiDao();

    public FirmwarePresenter(FirmwareContract.View view) {
        super(view);
    }


    /**
     * 获取固件列表
     *
     * @param userId
     * @param ts
     * @param key
     */
    @Override
    public void getFirmware(String userId, long ts, String key) {
       // The error branch forwards only the message to the view; the full throwable goes to the
       // log.
       addDisposable(apiDao.getFirmware(userId, ts, key)
               .subscribe(device -> {
                   view.firmware(device);
               }, throwable -> {
                   view.fail(throwable.getMessage());
                   throwable.printStackTrace();
                   LogUtils.e("-------" + throwable.getMessage() + "_" + throwable);
               }));
    }

    /**
     * 下载固件
     *
     * @param url
     * @param file
     */
    @Override
    public void downloadFile(String url, File file) {
        LogUtils.e("---------下载路径：" + file.getAbsolutePath() + "_" + url);
        // Uses HttpApi.deviceURL as base, unlike the font and material downloads, which use
        // mainURL.
        new DownloadUtils(HttpApi.deviceURL, new JsDownloadListener() {
            @Override
            public void onStartDownload(long length) {
                view.downloadStart();
            }

            @Override
            public void onProgress(int progress) {
                view.downloadProgress(progress);
            }

            @Override
            public void onFail(String errInfo) {
                // Removes the partly written file so a failed download leaves no truncated
                // firmware behind.
                if(file.exists()) file.delete();
                view.downloadFail();
            }
        }).download(url , file , new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                LogUtils.e("下载失败" + Thread.currentThread().getName() + "_" + file.exists());
                // Same cleanup as the listener's onFail, so a stream error also leaves no partial
                // file.
                if(file.exists()) file.delete();
                view.downloadFail();
            }

            @Override
            public void onComplete() {
                LogUtils.e("下载结束");
                // The file is passed only here, so the view sees it only after the stream
                // completes.
                view.downloadComplete(file);
            }
        });
    }
}
