// Stands in for Feasycom's FscSppApi (vendor SDK, served by no registry).
package com.feasycom.controler;

public interface FscSppApi {
    void initialize();

    void setCallbacks(FscSppCallbacksImp callbacks);

    void startScan(int timeoutMs);

    void stopScan();

    void connect(String mac);

    boolean isConnected();

    void disconnect();

    void send(byte[] data);
}
