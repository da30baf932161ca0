/*
 * Lists scanned BLE devices with their names and signal strength. The row whose MAC equals the
 * value given to setMac swaps its RSSI text for the connected icons and label. A new MAC shows
 * only after the caller refreshes the adapter.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.ScanAllBleBean;

import java.util.List;

public class ScanAllBleAdapter extends RecyclerCommonAdapter<ScanAllBleBean> {

    private String mac;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public ScanAllBleAdapter(Context context, List<ScanAllBleBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, ScanAllBleBean bleBean, int position) {

        TextView scanBleName = holder.getView(R.id.tv_ble_name);
        TextView scanBleRssi = holder.getView(R.id.tv_ble_rssi);
        TextView is_connect = holder.getView(R.id.tv_is_connect);
        ImageView ble_connected = holder.getView(R.id.iv_ble_connected);
        ImageView ble = holder.getView(R.id.iv_ble);

        scanBleName.setText(bleBean.getName());
        // Appending an empty string turns the number into text; an int passed on its own to
        // setText would be read as a string resource id.
        scanBleRssi.setText(bleBean.getRssi() + "");
        // The match is an exact, case-sensitive string comparison, and a null mac marks no row.
        if (mac != null && bleBean.getMac().equals(mac)) {
            ble.setVisibility(View.VISIBLE);
            ble_connected.setVisibility(View.VISIBLE);
            is_connect.setVisibility(View.VISIBLE);
            scanBleRssi.setVisibility(View.GONE);
        } else {
            ble.setVisibility(View.GONE);
            ble_connected.setVisibility(View.GONE);
            is_connect.setVisibility(View.GONE);
            scanBleRssi.setVisibility(View.VISIBLE);
        }
    }
}
