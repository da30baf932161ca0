/*
 * Binds home-page category entries to rows, showing each HomeClassifyBean's image resource and
 * text.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.HomeClassifyBean;

import java.util.List;

public class HomeClassifyAdapter extends RecyclerCommonAdapter<HomeClassifyBean> {

    private Context mContext;

    public HomeClassifyAdapter(Context context, List<HomeClassifyBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, HomeClassifyBean homeClassifyBean, int position) {
        ImageView imageView = holder.getView(R.id.iv_classify);
        TextView textView = holder.getView(R.id.tv_classify_name);

        imageView.setImageResource(homeClassifyBean.getImg());
        textView.setText(homeClassifyBean.getText());
    }
}
