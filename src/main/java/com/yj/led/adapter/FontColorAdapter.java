package com.yj.led.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.ColorsBean;

import java.util.List;

/**
 * Colour swatches; the row's selected state marks the current colour.
 */
public class FontColorAdapter extends RecyclerCommonAdapter<ColorsBean> {

    private Context mContext;

    public FontColorAdapter(Context context, List<ColorsBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, ColorsBean colorsBean, int position) {

        // getColors is a drawable resource id, not a colour int, and is resolved through the
        // context.
        holder.getView(R.id.view_color).setBackground(mContext.getDrawable(colorsBean.getColors()));
        LinearLayout layout = holder.getView(R.id.ll_background);
        layout.setSelected(colorsBean.isSelect());
    }
}
