/*
 * Pairs a presenter that checks for an app version, given an app type and the latest version
 * string, with a view that receives the VersionBean result.
 */
package com.yj.led.contract;

import com.yj.common_library.base.BasePresenter;
import com.yj.common_library.base.BaseView;
import com.yj.led.bean.VersionBean;

public interface SetContract {
    interface Presenter extends BasePresenter {
        void checkVersion(String orgId, long ts, String token,String appType,String latestVer);
    }

    interface View extends BaseView {
        void version(VersionBean versionBean);
    }
}
