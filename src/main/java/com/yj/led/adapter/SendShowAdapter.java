/*
 * Shows the send status of each show in a batch: its program number, its name and a coloured state
 * label. States are 1 success in green, 2 fail in red, 3 waiting in yellow, and 4 sending in
 * orange with a progress bar and a percentage. Any other state leaves the label, colour and
 * progress views as the recycled row last had them, while the number and name still update.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.SendShowBean;

import java.util.List;

public class SendShowAdapter extends RecyclerCommonAdapter<SendShowBean> {

    private Context mContext;

    public SendShowAdapter(Context context, List<SendShowBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, SendShowBean sendShowBean, int position) {
        TextView tvSendNumber = holder.getView(R.id.tv_send_number);
        TextView tvSendName = holder.getView(R.id.tv_send_name);
        TextView tvSendState = holder.getView(R.id.tv_send_state);
        TextView tvSendProgress = holder.getView(R.id.tv_send_progress);
        ProgressBar mProgressBar = holder.getView(R.id.download_progress_bar);
        if (sendShowBean.getState() == 1) {
            tvSendProgress.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            tvSendState.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
            tvSendState.setText(R.string.success);
        } else if (sendShowBean.getState() == 2) {
            tvSendProgress.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            tvSendState.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
            tvSendState.setText(R.string.fail);
        } else if (sendShowBean.getState() == 3) {
            tvSendProgress.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            tvSendState.setTextColor(ContextCompat.getColor(mContext, R.color.colorYellow));
            tvSendState.setText(R.string.wait_send);
        } else if (sendShowBean.getState() == 4) {
            // Only the sending state shows progress. For example, progress 30 sets the bar to 30
            // and the text to "30% ".
            tvSendProgress.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            tvSendState.setTextColor(ContextCompat.getColor(mContext, R.color.colorOrange2));
            mProgressBar.setProgress(sendShowBean.getProgress());
            tvSendProgress.setText(sendShowBean.getProgress() + "% ");
            tvSendState.setText(R.string.sending);
        }
        // The id is turned into text first, so setText does not read it as a string resource id.
        tvSendNumber.setText(sendShowBean.getProId() + "");
        tvSendName.setText(sendShowBean.getName());
    }
}
