/*
 * Downloads a file through a Retrofit service built for the base URL and streams the response body
 * to disk while reporting progress. download runs the request on the io scheduler and maps the
 * body to the written file. It reports any error message to the listener, then delivers the result
 * or error to the caller's observer on the main thread.
 */
package com.yj.led.utils;

import com.yj.led.network.ExceptionHandle;
import com.yj.led.network.RetrofitClient;
import com.yj.led.network.download.JsDownloadListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * Streams url (resolved against baseUrl) into a file on an io thread, reporting length, percent
 * and failure to the listener from that thread; the observer ends on the main thread.
 */
public class DownloadUtils {

    private final String baseUrl;
    private final JsDownloadListener listener;

    public DownloadUtils(String baseUrl, JsDownloadListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void download(String url, File target, Observer observer) {
        // A new OkHttpClient is built for each call. onFail runs on the thread where the error
        // surfaced, before the observer hears of it.
        new RetrofitClient(baseUrl, new OkHttpClient()).builder().download(url)
                .subscribeOn(Schedulers.io())
                .map(body -> write(body, target))
                .doOnError(e -> listener.onFail(ExceptionHandle.handleException(e).getMessage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private File write(ResponseBody body, File target) throws IOException {
        long total = body.contentLength();
        listener.onStartDownload(total);
        long done = 0;
        int percent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is reported only when the length is known and the whole percent
                // changes: 5000 of 20000 bytes reports 25 once. A length of -1 reports no
                // progress.
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    listener.onProgress(percent);
                }
            }
        }
        return target;
    }
}
