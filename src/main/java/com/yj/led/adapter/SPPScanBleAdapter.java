/*
 * Lists Bluetooth devices wrapped by the Feasycom library for the SPP scan page. The row whose
 * address matches the wrapper passed to setBluetoothDeviceWrapper shows the connected icons and
 * label, and every other row hides them. Setting the wrapper doesn't refresh anything by itself,
 * so the caller must notify the adapter afterwards.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;

import java.util.List;

public class SPPScanBleAdapter extends RecyclerCommonAdapter<BluetoothDeviceWrapper> {


    /**
     * The device to mark as connected; while it is null, no row is marked.
     */
    private BluetoothDeviceWrapper bluetoothDeviceWrapper;

    public void setBluetoothDeviceWrapper(BluetoothDeviceWrapper bluetoothDeviceWrapper) {
        this.bluetoothDeviceWrapper = bluetoothDeviceWrapper;
    }

    public SPPScanBleAdapter(Context context, List<BluetoothDeviceWrapper> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, BluetoothDeviceWrapper bluetoothDevice, int position) {

        TextView bleName = holder.getView(R.id.tv_ble_name);
        TextView ble_rssi = holder.getView(R.id.tv_is_connect);
        ImageView ble_connected = holder.getView(R.id.iv_ble_connected);
        ImageView ble = holder.getView(R.id.iv_ble);

        bleName.setText(bluetoothDevice.getName());

        // Devices are matched by address string rather than by object identity, so a new wrapper
        // for the same device still matches. Each listed device must have a non-null address.
        if (bluetoothDeviceWrapper != null && bluetoothDevice.getAddress().equals(bluetoothDeviceWrapper.getAddress())) {
            ble.setVisibility(View.VISIBLE);
            ble_connected.setVisibility(View.VISIBLE);
            ble_rssi.setVisibility(View.VISIBLE);
        } else {
            ble.setVisibility(View.GONE);
            ble_connected.setVisibility(View.GONE);
            ble_rssi.setVisibility(View.GONE);
        }

    }
}
