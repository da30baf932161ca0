/*
 * Binds AroundBean options to rows: a swatch view takes the bean's background resource, a label
 * shows its text, and the row container shows the select flag. The caller changes the flags and
 * refreshes the adapter to move the highlight.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.AroundBean;

import java.util.List;

public class AroundAdapter extends RecyclerCommonAdapter<AroundBean> {

    private Context mContext;

    public AroundAdapter(Context context, List<AroundBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, AroundBean aroundBean, int position) {
        View view = holder.getView(R.id.view_around);
        TextView textView = holder.getView(R.id.tv_around_name);
        LinearLayout llAroundBg = holder.getView(R.id.ll_around_bg);

        view.setBackgroundResource(aroundBean.getRes());
        // getText is a string resource id here, so it is resolved through the context before it is
        // displayed.
        textView.setText(mContext.getString(aroundBean.getText()));
        llAroundBg.setSelected(aroundBean.isSelect());
    }
}
