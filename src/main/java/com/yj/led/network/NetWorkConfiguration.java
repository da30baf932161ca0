package com.yj.led.network;

import android.content.Context;

/**
 * Settings HttpUtils builds its clients from: the three base URLs and the connect timeout in
 * seconds. The cache flags are kept as given; the app turns every cache off.
 */
public class NetWorkConfiguration {
    final Context context;
    String mainUrl, deviceUrl, materialUrl;
    boolean cache, diskCache, memoryCache;
    int connectTimeOut = 10;

    public NetWorkConfiguration(Context context) {
        this.context = context;
    }

    public NetWorkConfiguration baseUrl(String mainUrl, String deviceUrl, String materialUrl) {
        this.mainUrl = mainUrl;
        this.deviceUrl = deviceUrl;
        this.materialUrl = materialUrl;
        return this;
    }

    public NetWorkConfiguration isCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public NetWorkConfiguration isDiskCache(boolean diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public NetWorkConfiguration isMemoryCache(boolean memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public NetWorkConfiguration connectTimeOut(int seconds) {
        this.connectTimeOut = seconds;
        return this;
    }
}
