/*
 * Maps a low-level failure to a plain Throwable whose message is short user-facing text, after
 * printing the original stack trace. The checks run in order and the first matching type wins.
 * HTTP status errors keep their status message and ServerException keeps its own message field.
 * JSON or parse failures, unreachable hosts, TLS handshake failures and timeouts each get a fixed
 * text, and anything else gets a generic one. The original exception is not attached as the cause.
 */
package com.yj.led.network;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionHandle {

    public static final String NO_NETWORK = "无网络,请重试!";
    public static final String TIME_OUT = "连接超时";

    public static Throwable handleException(Throwable e){

        e.printStackTrace();

        if (e instanceof HttpException){

            HttpException httpException = (HttpException) e;

            return new Throwable(httpException.message());

        }else if (e instanceof ServerException){
            ServerException serverException = (ServerException) e;

            return  new Throwable(serverException.message);
        }else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException){

            return new Throwable("解析异常");
        }else if(e instanceof ConnectException
                || e instanceof UnknownHostException){

            return new Throwable(NO_NETWORK);
        }else if(e instanceof SSLHandshakeException){

            return new Throwable("证书验证异常");
        }else if (e instanceof ConnectTimeoutException
                || e instanceof SocketTimeoutException){

            return new Throwable(TIME_OUT);
        }else {
            return new Throwable("未知错误");
        }
    }
}
