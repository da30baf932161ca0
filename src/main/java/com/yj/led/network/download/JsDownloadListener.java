/*
 * Callbacks a download reports through: total length, integer progress, failure text.
 */
package com.yj.led.network.download;

public interface JsDownloadListener {

    void onStartDownload(long length);

    void onProgress(int progress);

    /**
     * 错误信息
     *
     * @param errInfo
     */
    void onFail(String errInfo);

}
