package com.yj.led.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.service.BleProService;
import com.yj.led.service.BleService;
import com.yj.led.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScanAllBleActivityTest {

    /** Binds the app's two Bluetooth services for real and turns Bluetooth, location and GPS on. */
    public static void bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), Robolectric.setupService(BleService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleProService.class),
                new ComponentName(app, BleProService.class), Robolectric.setupService(BleProService.class).onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void scanListsTheControllerAndConnectingReturnsOk() {
        bluetoothReady();
        ScanAllBleActivity activity = Robolectric.setupActivity(ScanAllBleActivity.class);
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rc_spp_ble);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("YS0123456789", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ble_name)).getText().toString());

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(2, Constant.INSTANCE.getConnectWay());
    }
}
