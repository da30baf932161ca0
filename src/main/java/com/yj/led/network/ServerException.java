package com.yj.led.network;

/**
 * A server answer whose envelope code is not success; ExceptionHandle shows message.
 */
public class ServerException extends RuntimeException {
    public int code;
    public String message;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
