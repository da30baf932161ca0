/*
 * Pairs a presenter that fetches firmware info and downloads a URL into a given target File with a
 * view that receives the info and the download's start, progress, failure or completed File.
 */
package com.yj.led.contract;

import com.yj.common_library.base.BasePresenter;
import com.yj.common_library.base.BaseView;
import com.yj.led.bean.FirmwareInfoBean;

import java.io.File;

public interface FirmwareContract {
    interface Presenter extends BasePresenter {
        void getFirmware(String orgId, long ts, String token);
        void downloadFile(String url, File target);
    }

    interface View extends BaseView {
        void firmware(FirmwareInfoBean firmwareInfoBean);
        void downloadStart();

        void downloadProgress(int progress);

        void downloadFail();

        void downloadComplete(File file);
    }
}
