/*
 * Shows a source list that mixes section titles and selectable category names, both taken from one
 * flat list of ClassifyBean. Each bean's getType decides the row kind, which picks the layout in
 * onCreateViewHolder and the holder class that onBindViewHolder fills.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.bean.ClassifyBean;

import java.util.List;

public class SourceClassifyAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ClassifyBean> mList;

    /**
     * View type codes; they have to match the values returned by ClassifyBean.getType, since
     * getItemViewType passes that value through unchanged.
     */
    private static final int TITLE = 0;
    private static final int CLASSIFY = 1;

    public SourceClassifyAdapter(Context context, List<ClassifyBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TITLE) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_source_title_layout, parent, false);
            return new TitltViewHolde(inflate);
        } else if (viewType == CLASSIFY) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_source_name_layout, parent, false);
            return new NameViewHolde(inflate);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the bean, selects the binding; only category rows carry a
        // selected state, taken from getChoose and applied as the TextView's selected flag.
        if (holder instanceof TitltViewHolde) {
            ((TitltViewHolde) holder).tvTitle.setText(mList.get(position).getName());
        } else if (holder instanceof NameViewHolde) {
            ((NameViewHolde) holder).tvName.setText(mList.get(position).getName());
            ((NameViewHolde) holder).tvName.setSelected(mList.get(position).getChoose());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getType();
    }


    /**
     * Holder for title rows, caching the title TextView looked up once when the row is inflated.
     */
    public class TitltViewHolde extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        public TitltViewHolde(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_source_title);
        }
    }

    /**
     * Holder for category rows; its TextView shows both the name and the selected state.
     */
    public class NameViewHolde extends RecyclerView.ViewHolder {

        private TextView tvName;

        public NameViewHolde(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_source_name);

        }
    }


}
