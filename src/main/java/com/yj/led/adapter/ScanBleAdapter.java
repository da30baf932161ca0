/*
 * Lists BleDevice entries from a FastBle scan and marks each one that BleManager reports as
 * connected at bind time. The adapter stores no connection state, so the marks change only when
 * rows are rebound.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;

import java.util.List;

public class ScanBleAdapter extends RecyclerCommonAdapter<BleDevice> {

    public ScanBleAdapter(Context context, List<BleDevice> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, BleDevice bleBean, int position) {

        TextView scanBleName = holder.getView(R.id.tv_ble_name);
        TextView is_connect = holder.getView(R.id.tv_is_connect);
        ImageView ble_connected = holder.getView(R.id.iv_ble_connected);
        ImageView ble = holder.getView(R.id.iv_ble);

        scanBleName.setText(bleBean.getName());
        // The BleManager singleton is queried on every bind, so several rows can show as connected
        // at once.
        if (BleManager.getInstance().isConnected(bleBean)) {
            ble.setVisibility(View.VISIBLE);
            ble_connected.setVisibility(View.VISIBLE);
            is_connect.setVisibility(View.VISIBLE);
        } else {
            ble.setVisibility(View.GONE);
            ble_connected.setVisibility(View.GONE);
            is_connect.setVisibility(View.GONE);
        }
    }
}
