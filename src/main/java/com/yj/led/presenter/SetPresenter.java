/*
 * Asks the server, through ApiDao, about the version for the given type and current version
 * string. The result bean goes to view.version, any error message goes to view.fail, and the
 * subscription is handed to addDisposable.
 */
package com.yj.led.presenter;

import com.yj.common_library.base.BasePresenterImpl;
import com.yj.led.contract.SetContract;
import com.yj.led.dao.ApiDao;

public class SetPresenter extends BasePresenterImpl<SetContract.View> implements SetContract.Presenter {
    private ApiDao apiDao = new ApiDao();

    public SetPresenter(SetContract.View view) {
        super(view);
    }

        @Override
        public void checkVersion(String userId, long ts, String key, String type, String version) {
        addDisposable(apiDao.getVersion(userId, ts ,key,type,version)
            .subscribe(versionBean -> {
                view.version(versionBean);
            } , throwable -> {
                view.fail(throwable.getMessage());
            }));
	}

	}
