/*
 * Builds Retrofit service proxies that send requests through a caller-supplied OkHttpClient, parse
 * bodies with Gson and return RxJava2 types. The base URL and client live in static fields, so
 * every instance shares the values written by the most recent constructor or setBaseUrl call. Each
 * builder call builds a fresh Retrofit from those shared values before creating the proxy.
 */
package com.yj.led.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {


    private static Retrofit retrofit;
    private static String baseUrl;
    private static OkHttpClient mOkHttpClient;


    /**
     * Writes the static fields, so building a second client with another URL changes what all
     * existing instances build next.
     */
    public RetrofitClient(String baseUrl, OkHttpClient mOkHttpClient) {
        RetrofitClient.baseUrl = baseUrl;
        RetrofitClient.mOkHttpClient = mOkHttpClient;
    }

    /**
     * Returns this so a URL change can be chained straight into builder().
     */
    public RetrofitClient setBaseUrl(String baseUrl) {
        RetrofitClient.baseUrl = baseUrl;
        return this;
    }

    /**
     * Rejects a null base URL or service class with a RuntimeException, then rebuilds Retrofit on
     * every call instead of reusing the last one.
     */
    public <T> T builder(Class<T> tClass) {
        if (baseUrl == null) {
            throw new RuntimeException("baseUrl is null!");
        }
        if (tClass == null) {
            throw new RuntimeException("api Service is null!");
        }

        retrofit = createRetrofit(baseUrl);
        return retrofit.create(tClass);
    }

    /**
     * Same flow as the generic builder, fixed to ApiService.
     */
    public ApiService builder() {
        if (baseUrl == null) {
            throw new RuntimeException("baseUrl is null!");
        }
        retrofit = createRetrofit(baseUrl);
        return retrofit.create(ApiService.class);
    }

    private Retrofit createRetrofit(String baseUrl) {
        OkHttpClient okHttpClient = mOkHttpClient;
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }


}
