/*
 * Pairs a presenter with a view for the material source screen. The presenter handles account
 * login, font and device-token lookups, material tag counts, tags and paged material lists, and
 * file downloads tagged with an int id. The view has result and failure callbacks for these, such
 * as loginFailed, getTagsFailed and getMaterialsFailed. Its download callbacks (start, progress,
 * success, fail) each carry the id passed to downloadFile, so several downloads can be told apart.
 */
package com.yj.led.contract;

import com.yj.common_library.base.BasePresenter;
import com.yj.common_library.base.BaseView;
import com.yj.led.bean.CountBean;
import com.yj.led.bean.DeviceTokenBean;
import com.yj.led.bean.FontManagerBeans;
import com.yj.led.bean.LoginBean;
import com.yj.led.bean.MaterialBean;
import com.yj.led.bean.MaterialTagBean;

import java.io.File;
import java.util.List;

public interface SourceContract {
    interface Presenter extends BasePresenter {
        void login(String account, String password);
        void getFont(String orgId, long ts, String token,String language);
        void getDeviceToken(String orgId, long ts, String token);
        void getMaterialTagsCount(int wholeVersion, String orgId, long ts, String token);
        void getMaterialTags(int wholeVersion, String orgId, long ts, String token);
        /**
         * tagId selects the tag, and pages with pageSize selects the slice. getMaterialsByKey
         * drops tagId and adds an authorization string instead.
         */
        void getMaterials(int wholeVersion, String orgId, long ts, String token, int tagId,int pages,int pageSize);
        void getMaterialsByKey(int wholeVersion, String orgId, long ts, String token, int pages,int pageSize,String authorization);
        void downloadFile(String url,int id, File target);
    }

    interface View extends BaseView {
        void storeLoginInfo(LoginBean loginBean);
        void loginFailed();
        void font(List<FontManagerBeans> list);
        /**
         * Receives the parsed token bean together with a second plain token string.
         */
        void deviceToken(DeviceTokenBean token,String token2);
        void tokenFail(String msg);
        void resFail(String msg);

        void showTags(List<MaterialTagBean> materialTagBeans);
        void showCounts(List<CountBean> materialBean);
        void showMaterials(List<MaterialBean> list);
        void getTagsFailed();
        void getMaterialsFailed();
        void downloadFail(int id);
        void downloadProgress(int id,int progress);
        void downloadStart(int id);
        void downloadSuccess(int id);
    }
}
