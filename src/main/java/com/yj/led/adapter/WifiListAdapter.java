/*
 * Binds each LedDeviceBean to a single-text row that shows the device name from getName.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.LedDeviceBean;

import java.util.List;

public class WifiListAdapter extends RecyclerCommonAdapter<LedDeviceBean> {

    public WifiListAdapter(Context context, List<LedDeviceBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, LedDeviceBean item, int position) {
        TextView tvIpName = holder.getView(R.id.tv_wifi_name);
        // No other bean field is shown, so devices that share a name produce identical rows.
        tvIpName.setText(item.getName());
    }
}
