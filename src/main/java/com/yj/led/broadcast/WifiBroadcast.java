/*
 * Listens for Wi-Fi state broadcasts and logs each state. On the disabled and enabled states it
 * notifies one optional OnNetChange listener, using the shared Constant flags to decide whether to
 * call it. A disabled broadcast also always clears the list held by CacheSourceUtil. The listener
 * is set through setOnNetChange; with none set, only the logging and the cache clear happen.
 */
package com.yj.led.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.yj.led.utils.CacheSourceUtil;
import com.yj.led.utils.Constant;
import com.yj.led.utils.LogUtils;

public class WifiBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0. That value equals WIFI_STATE_DISABLING, so such an intent
        // only logs.
        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
            case WifiManager.WIFI_STATE_DISABLED:
                LogUtils.e("wifi关闭");
                    // change() fires only when the Wi-Fi flag is set and connect way is 1. The
                    // flag is cleared first, so a repeated disabled broadcast does not fire
                    // change() again.
                    if (Constant.INSTANCE.getWifiContent() && Constant.INSTANCE.getConnectWay()==1) {
                        Constant.INSTANCE.setWifiContent(false);
                        if (onNetChange!=null){
                            onNetChange.change();
                        }
                    }
                // Runs on every disabled broadcast, whatever the flags are.
                CacheSourceUtil.Companion.getInstance().cleanList();
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                LogUtils.e("wifi关闭2");
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                LogUtils.e("wifi关闭4");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                LogUtils.e("wifi关闭3");
                // connect() fires only while the Wi-Fi flag is false. This branch never sets the
                // flag itself.
                if (!Constant.INSTANCE.getWifiContent()) {
                    if (onNetChange!=null){
                        onNetChange.connect();
                    }
                }
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                LogUtils.e("wifi关闭5");
                break;

        }
    }

    private OnNetChange onNetChange;

    public void setOnNetChange(OnNetChange onNetChange) {
        this.onNetChange = onNetChange;
    }

    public interface OnNetChange {
        void change();
        void connect();
    }
}
