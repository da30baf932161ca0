/*
 * Pairs a presenter that fetches the font list for a language and downloads files tagged with an
 * int id with a view told the list and the per-id start, progress and failure. The view has no
 * completion callback.
 */
package com.yj.led.contract;

import com.yj.common_library.base.BasePresenter;
import com.yj.common_library.base.BaseView;
import com.yj.led.bean.FontManagerBeans;

import java.io.File;
import java.util.List;

public interface FontManagerContract {
    interface Presenter extends BasePresenter {
        void getFont(String orgId, long ts, String token,String language);
        void downloadFile(String url,int id, File target);
    }

    interface View extends BaseView {
        void font(List<FontManagerBeans> list);

        void downloadFail(int id);
        void downloadProgress(int id,int progress);
        void downloadStart(int id);
    }
}
