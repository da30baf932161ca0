/*
 * Wraps the HTTP service calls as RxJava Observables. Each method takes a service built from one
 * of the clients on the HttpUtils singleton, calls the matching endpoint and applies the shared
 * DefaultTransformer before returning. getRetofitClinet serves the font and resource lists,
 * getRetofitClinet2 serves version, device token and firmware, and getRetofitClinet3 serves login
 * and all material queries. Callers get the Observable back and decide where to subscribe.
 */
package com.yj.led.dao;

import com.yj.led.bean.CountBean;
import com.yj.led.bean.DeviceTokenBean;
import com.yj.led.bean.FirmwareInfoBean;
import com.yj.led.bean.FontManagerBeans;
import com.yj.led.bean.LoginBean;
import com.yj.led.bean.MaterialBean;
import com.yj.led.bean.MaterialTagBean;
import com.yj.led.bean.VersionBean;
import com.yj.led.network.DefaultTransformer;
import com.yj.led.network.HttpUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observable;

import java.util.List;

public class ApiDao {

    /**
     * The language string is passed through unchanged to pick which font list comes back.
     */
    public Observable<List<FontManagerBeans>> getData(String orgId, long ts, String token,String language) {
        return HttpUtils.getInstance().getRetofitClinet().builder().getData(orgId, ts, token,language).
                compose(DefaultTransformer.getInstance());
    }

    public Observable<VersionBean> getVersion(String orgId, long ts, String token,String appType,String latestVer) {
        return HttpUtils.getInstance().getRetofitClinet2().builder().getVersion(orgId, ts, token,appType,latestVer).
                compose(DefaultTransformer.getInstance());
    }
    /**
     * Appends 1 when Constant marks the device as circular and 0 otherwise. No other method here
     * sends this flag.
     */
    public Observable<List<FontManagerBeans>> getRes(String orgId, long ts, String token,String lang,int page,int pageSize) {
        return HttpUtils.getInstance().getRetofitClinet().builder().getRes(orgId, ts, token,lang,page,pageSize,Constant.INSTANCE.isCircleDevice()?1:0).
                compose(DefaultTransformer.getInstance());
    }
    public Observable<DeviceTokenBean> getDevice(String orgId, long ts, String token) {
        return HttpUtils.getInstance().getRetofitClinet2().builder().getDevice(orgId, ts, token).
                compose(DefaultTransformer.getInstance());
    }

    public Observable<FirmwareInfoBean> getFirmware(String orgId, long ts, String token) {
        return HttpUtils.getInstance().getRetofitClinet2().builder().getFirmware(orgId, ts, token).
                compose(DefaultTransformer.getInstance());
    }
    public Observable<LoginBean> getLogin(String account, String password) {
        return HttpUtils.getInstance().getRetofitClinet3().builder().getLogin(account, password).
                compose(DefaultTransformer.getInstance());
    }
    /**
     * Each argument is logged before the call, with the token masked as ***. The log labels do not
     * match the parameter names: widthPixel is logged as lang, large as model and orgId as userid,
     * which matters when searching logs.
     */
    public Observable<List<MaterialTagBean>> getMaterialTags(int wholeVersion, int heightPixel, int widthPixel, int large, int shaped, String orgId, long ts, String token) {
        LogUtils.e("w："+wholeVersion);
        LogUtils.e("h："+heightPixel);
        LogUtils.e("lang："+widthPixel);
        LogUtils.e("model："+large);
        LogUtils.e("shape："+shaped);
        LogUtils.e("userid："+orgId);
        LogUtils.e("ts："+ts);
        LogUtils.e("token：***");
        return HttpUtils.getInstance().getRetofitClinet3().builder().getMaterialTags(wholeVersion, heightPixel, widthPixel,large,shaped,orgId, ts, token).
                compose(DefaultTransformer.getInstance());
    }

    /**
     * Takes the same version, size and large arguments as getMaterialTags but sends no shaped
     * value.
     */
    public Observable<List<CountBean>> getMaterialTagsCount(int wholeVersion, int heightPixel, int widthPixel, int large, String orgId, long ts, String token) {
        return HttpUtils.getInstance().getRetofitClinet3().builder().getMaterialTagsCount(wholeVersion, heightPixel, widthPixel,large, orgId, ts, token).
                compose(DefaultTransformer.getInstance());
    }

    /**
     * tagId and page choose the slice. No page size is sent, unlike the presenter's getMaterials,
     * which takes one.
     */
    public Observable<List<MaterialBean>> getMaterials(int wholeVersion, int heightPixel, int widthPixel,int large, int shaped,int tagId, int page, String orgId, long ts, String token) {
        return HttpUtils.getInstance().getRetofitClinet3().builder().getMaterials(wholeVersion, heightPixel, widthPixel,large, shaped,tagId,page,orgId, ts, token).
                compose(DefaultTransformer.getInstance());
    }

    /**
     * authorization, orgId and token are all Strings, so swapping them still compiles. The service
     * receives them in exactly this order, with ts placed between authorization and orgId.
     */
    public Observable<List<MaterialBean>> getMaterialsByKey(int wholeVersion, int heightPixel, int widthPixel,int large, int shaped, int page, String authorization, long ts, String orgId, String token) {
        return HttpUtils.getInstance().getRetofitClinet3().builder().getMaterialsByKey(wholeVersion, heightPixel, widthPixel,large, shaped,page,authorization,  ts, orgId, token).
                compose(DefaultTransformer.getInstance());
    }

}
