/*
 * Drives the material screen: resource lists, material downloads, device tokens, login, and
 * material tags, counts and pages. Each request goes through ApiDao, its subscription is handed to
 * addDisposable, and results go to matching view methods. The tag, count and material requests
 * share one scheme: they read the screen size and shape from Constant, build a query string with
 * keys in alphabetical order and the user key appended last, and MD5 it into a token. That token
 * is left-padded with zeros to 32 characters and sent with the same parameters.
 */
package com.yj.led.presenter;

import com.yj.common_library.base.BasePresenterImpl;
import com.yj.led.bean.CountBean;
import com.yj.led.bean.DeviceTokenBean;
import com.yj.led.bean.FontManagerBeans;
import com.yj.led.bean.LoginBean;
import com.yj.led.bean.MaterialBean;
import com.yj.led.bean.MaterialTagBean;
import com.yj.led.contract.SourceContract;
import com.yj.led.dao.ApiDao;
import com.yj.led.network.HttpApi;
import com.yj.led.network.download.JsDownloadListener;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DownloadUtils;
import com.yj.led.utils.LogUtils;
import com.yj.led.utils.Md5Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SourcePresenter extends BasePresenterImpl<SourceContract.View> implements SourceContract.Presenter {
    private ApiDao apiDao = new ApiDao();


    public SourcePresenter(SourceContract.View view) {
        super(view);
    }

    /**
     * 获取素材列表
     *
     * @param userId
     * @param ts
     * @param key
     * @param type
     */
    @Override
    public void getFont(String userId, long ts, String key, String type) {
        // The list is filtered by the current screen width and height from Constant as well as by
        // type.
        addDisposable(apiDao.getRes(userId, ts, key, type , Constant.INSTANCE.getScreenWidth() , Constant.INSTANCE.getScreenHeight())
                .subscribe(new Consumer<List<FontManagerBeans>>() {
                    @Override
                    public void accept(List<FontManagerBeans> fontManagerBeans) throws Exception {
                        view.font(fontManagerBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.resFail(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 下载素材
     *
     * @param url
     * @param position
     * @param file
     */
    @Override
    public void downloadFile(String url, final int position, File file) {
        // Downloads run against mainURL, and every view callback is tagged with the list row
        // position.
        new DownloadUtils(HttpApi.mainURL, new JsDownloadListener() {
            @Override
            public void onStartDownload(long length) {
                LogUtils.e("下载开始：");
                view.downloadStart(position);
            }

            @Override
            public void onProgress(int progress) {
                LogUtils.e("下载进度：" + progress);
                view.downloadProgress(position, progress);
            }

            @Override
            public void onFail(String errInfo) {
                LogUtils.e("下载失败："+errInfo);
                view.downloadFail(position);
                // Here the view is told first and the partial file deleted after; the Observer
                // error path below deletes without telling the view.
                if(file.exists())file.delete();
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
                LogUtils.e("下载失败1");
                if(file.exists())file.delete();
            }

            @Override
            public void onComplete() {
                // Success reaches the view only through stream completion.
                view.downloadSuccess(position);
            }
        });
    }

    /**
     * 获取设备token
     *
     * @param userId
     * @param ts
     */
    @Override
    public void getDeviceToken(String userId, long ts,final String id_dev) {
        // id_dev is final so the success callback can pass it back with the token, letting the
        // view match the reply to a device.
        addDisposable(apiDao.getDevice(userId, ts,id_dev)
                .subscribe(new Consumer<DeviceTokenBean>() {
                    @Override
                    public void accept(DeviceTokenBean deviceTokenBean) throws Exception {
                        view.deviceToken(deviceTokenBean,id_dev);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.tokenFail(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }));
    }

	@Override
	public void login(String loginName, String loginPwd) {

		addDisposable(apiDao.getLogin(loginName, loginPwd)
				.subscribe(new Consumer<LoginBean>() {
					@Override
					public void accept(LoginBean loginBean) throws Exception {
						LogUtils.e("now we have login\'s response");
						LogUtils.e("userid : "+loginBean.getUserid());
						// The whole login bean goes to the view to store; failure is reported
						// without the error detail.
						view.storeLoginInfo(loginBean);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtils.e("login has some problems");
						view.loginFailed();
					}
				}));
	}

	@Override
	public void getMaterialTags(int lang, String uid, long ts, String uKey) {
					int width = Constant.INSTANCE.getScreenWidth();
					int height = Constant.INSTANCE.getScreenHeight();
					// Shape is 1 for a circular device and 0 otherwise, and goes into both the
					// signature and the request.
					int shape = Constant.INSTANCE.isCircleDevice()?1:0;
					int model = 0;
					// Keys are in alphabetical order with key last, e.g. w=64, h=32, lang=1,
					// shape=0, ts=100, uid "u" gives
					// "h=32&lang=1&model=0&shape=0&ts=100&userid=u&w=64&key=K". Model is fixed at
					// 0 in both the string and the request.
					String str = "h="+height+"&lang="+lang+"&model="+model+
							"&shape="+shape+"&ts="+ts+"&userid="+uid+"&w="+width+"&key="+uKey;
					String token = Md5Utils.getMD5(str)
							;
					// Pads only when getMD5 returns fewer than 32 characters: a 31-character
					// result gets one "0" prepended. A longer result gives a negative count and is
					// left unchanged.
					int leftTokenLength = 32 - token.length();
					LogUtils.e(token);
							if (leftTokenLength>0) {
								LogUtils.e("token 位数不足， 补足0");
								for(int i = 0;i<leftTokenLength;i++)token="0"+token;
								LogUtils.e(token);
							}
							addDisposable(apiDao.getMaterialTags(width, height, lang, model, shape, uid, ts, token)
							.subscribe(new Consumer<List<MaterialTagBean>>() {
							@Override
							public void accept(List<MaterialTagBean> materialTagBeans) throws Exception {
							LogUtils.e("request successful");
							view.showTags(materialTagBeans);
							}
							}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								// Failure is only logged, frame by frame; the view is not
								// notified.
								for (StackTraceElement element : Arrays.asList(throwable.getStackTrace()))
									LogUtils.e(element.toString());
							LogUtils.e("request failed");
							}
							}));


	}

	@Override
	public void getMaterialTagsCount(int lang, String uid, long ts, String uKey) {
		int width = Constant.INSTANCE.getScreenWidth();
		int height = Constant.INSTANCE.getScreenHeight();
		int shape = Constant.INSTANCE.isCircleDevice()?1:0;
		// Same signing as the tag request but without model, matching the parameters this request
		// sends.
		String str = "h="+height+"&lang="+lang+
				"&shape="+shape+"&ts="+ts+"&userid="+uid+"&w="+width+"&key="+uKey;
		String token = Md5Utils.getMD5(str)
				;
		int leftTokenLength = 32 - token.length();
		LogUtils.e(token);
		if (leftTokenLength>0) {
			LogUtils.e("token 位数不足， 补足0");
			for(int i = 0;i<leftTokenLength;i++)token="0"+token;
			LogUtils.e(token);
		}
		addDisposable(apiDao.getMaterialTagsCount(width, height, lang,  shape, uid, ts, token)
				.subscribe(new Consumer<List<CountBean>>() {
					@Override
					public void accept(List<CountBean> materialTagCounts) throws Exception {
						LogUtils.e("request successful");
						view.showCounts(materialTagCounts);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Failure is only logged; showCounts is never called on error.
						LogUtils.e("request failed");
					}
				}));

	}

	@Override
	public void getMaterials(int lang, String uid, long ts, String uKey, int pagecount, int pageIndex, int tags) {

		int screenWidth = Constant.INSTANCE.getScreenWidth();
		int screenHeight = Constant.INSTANCE.getScreenHeight();
		LogUtils.e("正在获取"+screenWidth+"_"+screenHeight);
		int shape= Constant.INSTANCE.isCircleDevice() ?1:0;
		// Adds page_count, page_index and tags in alphabetical position, e.g. tags=3, page_index=0
		// sit between lang and ts around shape.
		String str = "h="+screenHeight+"&lang="+lang+"&page_count="+pagecount+"&page_index="+pageIndex+
				"&shape="+shape+"&tags="+tags+"&ts="+ts+"&userid="+uid+"&w="+screenWidth+"&key="+uKey;
		String token = Md5Utils.getMD5(str);
		int leftTokenLength = 32 - token.length();
		LogUtils.e(token);
		if (leftTokenLength>0) {
			LogUtils.e("token 位数不足， 补足0");
			for(int i = 0;i<leftTokenLength;i++)token="0"+token;
			LogUtils.e(token);
		}
		addDisposable(apiDao.getMaterials(screenWidth, screenHeight, lang, shape, tags, pagecount, pageIndex, uid, ts, token)
				.subscribe(new Consumer<List<MaterialBean>>() {
					@Override
					public void accept(List<MaterialBean> materialBeans) throws Exception {
						LogUtils.e("request successful");
						view.showMaterials(materialBeans);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtils.e("request failed");
						// Unlike the tag and count requests, a failure here tells the view.
						view.getMaterialsFailed();
					}
				}));
	}

	@Override
	public void getMaterialsByKey(int lang, String uid, long ts, String uKey, int pagecount, int pageIndex, String keyword) {
		int screenWidth = Constant.INSTANCE.getScreenWidth();
		int screenHeight = Constant.INSTANCE.getScreenHeight();
		LogUtils.e("正在获取"+screenWidth+"_"+screenHeight);
		int shape= Constant.INSTANCE.isCircleDevice() ?1:0;
		// The signed string holds key twice: first the search keyword, in sorted position, then
		// the user key at the end. The keyword is also sent as its own argument after the token.
		String str = "h="+screenHeight+"&key="+keyword+"&lang="+lang+"&page_count="+pagecount+"&page_index="+pageIndex+
				"&shape="+shape+"&ts="+ts+"&userid="+uid+"&w="+screenWidth+"&key="+uKey;
		String token = Md5Utils.getMD5(str);
		int leftTokenLength = 32 - token.length();
		LogUtils.e(token);
		if (leftTokenLength>0) {
			LogUtils.e("token 位数不足， 补足0");
			for(int i = 0;i<leftTokenLength;i++)token="0"+token;
			LogUtils.e(token);
		}
		addDisposable(apiDao.getMaterialsByKey(screenWidth, screenHeight, lang, shape,  pagecount, pageIndex, uid, ts, token,keyword)
				.subscribe(new Consumer<List<MaterialBean>>() {
					@Override
					public void accept(List<MaterialBean> materialBeans) throws Exception {
						LogUtils.e("request successful");
						view.showMaterials(materialBeans);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtils.e("request failed");
						view.getMaterialsFailed();
					}
				}));
	}
}
