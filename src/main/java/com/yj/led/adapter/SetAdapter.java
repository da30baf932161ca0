/*
 * Binds settings rows with an icon, a name, a value text, and a red marker view shown only when
 * getNewVersion is true.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.SetBean;

import java.util.List;

public class SetAdapter extends RecyclerCommonAdapter<SetBean> {

    public SetAdapter(Context context, List<SetBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, SetBean setBean, int position) {
        ImageView imageView = holder.getView(R.id.iv_set_img);
        TextView textView = holder.getView(R.id.tv_set_name);
        TextView tvValues = holder.getView(R.id.tv_set_values);
        View newVersion = holder.getView(R.id.view_red);

        imageView.setImageResource(setBean.getImg());
        textView.setText(setBean.getName());
        tvValues.setText(setBean.getValues());
        // Both branches set visibility so that a recycled row never keeps a marker from the item
        // it showed before.
        if (setBean.getNewVersion()){
            newVersion.setVisibility(View.VISIBLE);
        }else {
            newVersion.setVisibility(View.GONE);
        }
    }
}
