/*
 * Binds each SetLanguageBean to a language row: the name text, a check image that is visible only
 * when getChoose is true, and, when the bean carries a font file path, a typeface loaded from that
 * file.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.SetLanguageBean;

import java.util.List;

public class SetLanguageAdapter extends RecyclerCommonAdapter<SetLanguageBean> {

    private Context context;

    public SetLanguageAdapter(Context context, List<SetLanguageBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder holder, SetLanguageBean item, int position) {
        TextView tvLanguageName = holder.getView(R.id.tv_language_name);
        ImageView ivLanguageChoose = holder.getView(R.id.iv_language_choose);
        if (item.getChoose()){
            ivLanguageChoose.setVisibility(View.VISIBLE);
        }else {
            ivLanguageChoose.setVisibility(View.GONE);
        }
        tvLanguageName.setText(item.getLanguage());
        // Typeface.createFromFile reads the font from the file system path returned by getRes;
        // when that path is null or empty the call is skipped.
        if (item.getRes()!=null&&!TextUtils.isEmpty(item.getRes())){
            tvLanguageName.setTypeface(Typeface.createFromFile(item.getRes()));
        }

    }
}
