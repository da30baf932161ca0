/*
 * Shows font size choices as selectable text cells, with the cell's selected state taken from the
 * bean. The last position, and any entry whose size string is empty, shows "···" in place of a
 * number.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.FontSizeBean;

import java.util.List;

public class FontSizeAdapter extends RecyclerCommonAdapter<FontSizeBean> {

    private Context mContext;

    private OnCustomListener customListener;

    public FontSizeAdapter(Context context, List<FontSizeBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }

    public void setCustomListener(OnCustomListener customListener) {
        this.customListener = customListener;
    }

    @Override
    protected void convert(ViewHolder holder, FontSizeBean fontSizeBean, int position) {
        TextView tvFontSize = holder.getView(R.id.tv_font_size);
        tvFontSize.setSelected(fontSizeBean.isSelect());
        // With 5 items, position 4 shows "···" whatever its size string holds; position 2 with an
        // empty size also shows "···".
        if (TextUtils.isEmpty(fontSizeBean.getFontSize()) || position == getData().size() - 1) {
            tvFontSize.setText("···");
        } else {
            tvFontSize.setText(fontSizeBean.getFontSize());
        }
    }

    public interface OnCustomListener {
        void customListener(String size);
    }
}
