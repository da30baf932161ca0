/*
 * OkHttp interceptor that runs on each outgoing request before it is sent. When it is built with
 * hasToken true and the body is a FormBody, it copies every encoded name and value into a fresh
 * FormBody. It then swaps that body into the request under the same method, so field order and
 * encoding are kept. Any body is then written into an in-memory buffer, and the request goes on
 * through the chain.
 */
package com.yj.led.network;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HttpInterceptor implements Interceptor{

    private final static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Set once at construction; with false, every request body is passed on as it came.
     */
    private boolean hasToken;


    public HttpInterceptor(boolean hasToken) {
        this.hasToken = hasToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        System.nanoTime();

        Request request = chain.request();

        RequestBody requestBody = request.body();

        Request.Builder builder = request.newBuilder();
        boolean hasRequestBody = requestBody != null;

        if (hasRequestBody) {
            if(hasToken){
                if (requestBody instanceof FormBody){
                    // rebuild the form body with the same encoded fields
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    FormBody formBody = (FormBody) requestBody;

                    for (int i = 0; i < formBody.size(); i++) {
                        formBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    builder.method(request.method(), formBuilder.build());
                    request = builder.build();
                }
            }

            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                contentType.charset(UTF8);
            }
        }

        return chain.proceed(request);
    }
}
