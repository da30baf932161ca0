/*
 * Fills one settings row per SetBean, taking the icon from getImg and the label from getName.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.SetBean;

import java.util.List;

public class SetTopAdapter extends RecyclerCommonAdapter<SetBean> {

    public SetTopAdapter(Context context, List<SetBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, SetBean item, int position) {
        ImageView ivSetTopIcon = holder.getView(R.id.iv_set_top_icon);
        TextView tvSetTopName = holder.getView(R.id.tv_set_top_name);
        // getImg is used as a drawable resource id, not as a file path like the image beans in the
        // other adapters.
        ivSetTopIcon.setImageResource(item.getImg());
        tvSetTopName.setText(item.getName());
    }
}
