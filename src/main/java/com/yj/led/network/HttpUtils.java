package com.yj.led.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Hands out a RetrofitClient per base URL of the configuration: 1 main, 2 device, 3 material.
 * RetrofitClient keeps its base URL in a static field, so each call makes a fresh one that the
 * caller uses at once.
 */
public class HttpUtils {

    private static NetWorkConfiguration configuration;
    private static HttpUtils instance;
    private OkHttpClient client;

    public static void setConFiguration(NetWorkConfiguration conFiguration) {
        configuration = conFiguration;
        instance = null;
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) instance = new HttpUtils();
        return instance;
    }

    private HttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(configuration.connectTimeOut, TimeUnit.SECONDS)
                .addInterceptor(new HttpInterceptor(true))
                .build();
    }

    public RetrofitClient getRetofitClinet() {
        return new RetrofitClient(configuration.mainUrl, client);
    }

    public RetrofitClient getRetofitClinet2() {
        return new RetrofitClient(configuration.deviceUrl, client);
    }

    public RetrofitClient getRetofitClinet3() {
        return new RetrofitClient(configuration.materialUrl, client);
    }
}
