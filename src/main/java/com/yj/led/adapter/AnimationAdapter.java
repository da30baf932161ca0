/*
 * Shows animation choices in a RecyclerView. Each row shows the bean's image and text, and its
 * container takes the bean's select flag, so a state-list background can highlight the chosen
 * entry. A new choice shows only after the caller updates the beans and refreshes the adapter.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.AnimationBean;

import java.util.List;

public class AnimationAdapter extends RecyclerCommonAdapter<AnimationBean> {

    private Context mContext;

    public AnimationAdapter(Context context, List<AnimationBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }


    @Override
    protected void convert(ViewHolder holder, AnimationBean homeClassifyBean, int position) {
        ImageView imageView = holder.getView(R.id.iv_animation);
        TextView textView = holder.getView(R.id.tv_animation_name);
        LinearLayout layout = holder.getView(R.id.ll_animal);

        imageView.setImageResource(homeClassifyBean.getImg());
        textView.setText(homeClassifyBean.getText());
        // setSelected drives the selected state of any state-list drawable on ll_animal.
        layout.setSelected(homeClassifyBean.isSelect());
    }


}
