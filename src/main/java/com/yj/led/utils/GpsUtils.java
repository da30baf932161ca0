/*
 * Reports whether the network location provider is enabled, returning false when no
 * LocationManager service is obtained.
 */
package com.yj.led.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

    /**
     * 判断网络定位是否开启
     */
    public static boolean isOpenGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkLocationEnable = false;
        // getSystemService can return null, so false stays as the default in that case.
        if (null != locationManager) {
            networkLocationEnable = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // 网络定位是否启用
        }
        return networkLocationEnable;
    }
}
