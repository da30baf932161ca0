/*
 * Turns a list into rows inflated from one layout. onBindViewHolder hands each item to the
 * subclass's convert, then installs click and long-press handlers that read the listener fields
 * and the row's position only when the user touches the row.
 */
package com.yj.common_library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter with one item layout; subclasses fill each row in convert, and clicks
 * and long presses go to the listeners.
 */
public abstract class RecyclerCommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutId;
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;

    public RecyclerCommonAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params are used while RecyclerView adds
        // the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                // The position is read at click time, because rows can move after binding without
                // being bound again.
                mItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mItemLongClickListener == null) {
                // Returning false leaves the press unconsumed, so the click handler can still run.
                return false;
            }
            mItemLongClickListener.ItemLongClick(holder.getAdapterPosition());
            return true;
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        // A null list shows zero rows, so convert is never called with it.
        return mData == null ? 0 : mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }
}
