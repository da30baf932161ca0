/*
 * Lists fonts with per-row delete and download controls. Type 1 marks a local font, which only
 * ever shows a delete action, and that action is hidden when isLocation is true. Other types are
 * downloadable and show one of three states: 1 a download button, 2 a progress bar with a
 * percentage, 3 a downloaded label. Clicks on download and delete report the row position through
 * the listener passed to setOnClickListener.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.FontManagerBean;

import java.util.List;

public class FontManagerAdapter extends RecyclerCommonAdapter<FontManagerBean> {

    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public FontManagerAdapter(Context context, List<FontManagerBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, FontManagerBean fontManagerBean, int position) {

        TextView tvFontName = holder.getView(R.id.tv_font_name);
        TextView tvDelete = holder.getView(R.id.tv_font_delete);
        TextView tvProgress = holder.getView(R.id.tv_download_progress);
        ProgressBar mProgressBar = holder.getView(R.id.download_progress_bar);
        TextView tvDownloaded = holder.getView(R.id.tv_downloaded);
        TextView tvDownload = holder.getView(R.id.tv_download);
        LinearLayout llDownload = holder.getView(R.id.ll_download);

        tvFontName.setText(fontManagerBean.getFont_name());
        // All three download views are hidden for local fonts, so a recycled row that last showed
        // a download font keeps no stale progress.
        if (fontManagerBean.getType() == 1) {//本地
            tvDelete.setVisibility(fontManagerBean.isLocation() ? View.GONE : View.VISIBLE);
            llDownload.setVisibility(View.GONE);
            tvDownloaded.setVisibility(View.GONE);
            tvDownload.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.GONE);
            // For example, state 2 with progress 45 shows the text "45%" and sets the bar to 45. A
            // state other than 1, 2 or 3 leaves the three views as the recycled row last had them.
            if (fontManagerBean.getState() == 1) {
                llDownload.setVisibility(View.GONE);
                tvDownloaded.setVisibility(View.GONE);
                tvDownload.setVisibility(View.VISIBLE);
            } else if (fontManagerBean.getState() == 2) {
                tvDownload.setVisibility(View.GONE);
                tvDownloaded.setVisibility(View.GONE);
                llDownload.setVisibility(View.VISIBLE);
                tvProgress.setText(fontManagerBean.getProgress() + "%");
                mProgressBar.setProgress(fontManagerBean.getProgress());
            } else if (fontManagerBean.getState() == 3) {
                tvDownload.setVisibility(View.GONE);
                llDownload.setVisibility(View.GONE);
                tvDownloaded.setVisibility(View.VISIBLE);
            }
        }
        // Both click listeners are attached on every bind, even while their views are hidden; a
        // view set to GONE receives no clicks.
        tvDownload.setOnClickListener(v -> mOnClickListener.onDownloadClick(position));
        tvDelete.setOnClickListener(v -> mOnClickListener.onDeletaClick(position));
    }

    public interface OnClickListener {
        void onDeletaClick(int position);

        void onDownloadClick(int position);
    }
}
