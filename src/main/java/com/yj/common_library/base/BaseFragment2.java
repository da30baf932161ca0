/*
 * Presenter-backed base fragment with the same one-time firstLoad logic as BaseFragment: it runs
 * when the fragment is marked visible after onActivityCreated, or resumes while marked visible.
 * Each onCreateView inflates the layout, creates a presenter, then runs findView, initEvent and
 * init, and onDestroyView detaches and drops that presenter. As a BaseView it toasts success
 * messages and hides the loading dialog on failure.
 */
package com.yj.common_library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yj.common_library.R;
import com.yj.common_library.commondialog.CommonDialog;
import com.yj.common_library.utils.DensityUtils;
import com.yj.common_library.utils.ToastUtil;

public abstract class BaseFragment2<P extends BasePresenter> extends Fragment implements BaseView {
    public View view;
    public P presenter;
    public Context context;
    private boolean isViewCreate = false;
    private boolean isViewVisible = false;
    /**
     * Not reset in onDestroyView, so a recreated view does not trigger firstLoad again.
     */
    private boolean isFirst=true;
    protected CommonDialog progressDialog;
    /**
     * Applied to the dialog's cancelability on each show and reset to true by hideProgressDialog,
     * so a non-cancelable dialog must be requested again before each show.
     */
    public boolean isCancel = true;
    /**
     * Sets the close icon's visibility on each show; hideProgressDialog resets it to false.
     */
    public   boolean  isShowClose = false;
    protected View progressView;
    public ImageView loadingClose;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 falls back to Fragment's own onCreateView instead of inflating.
        if (getLayoutId() != 0){
            view = inflater.inflate(getLayoutId(), container,false);
        }else {
            view = super.onCreateView(inflater,container,savedInstanceState);
        }
        // A new presenter is made on every view creation, matching the detach in onDestroyView,
        // and it exists before findView runs.
        presenter = initPresenter();
        findView(view);
        initEvent();
        init();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreate = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewVisible = isVisibleToUser;
        if (isViewVisible && isViewCreate){
            visibleToUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewVisible){
            visibleToUser();
        }
    }

    protected void visibleToUser() {
        if (isFirst){
            firstLoad();
            isFirst=false;
        }
    }

    /**
     * 首次加载数据
     */
    protected void firstLoad() {
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached with the view, not the fragment, since each onCreateView
        // builds a fresh one.
        if (presenter != null){
            presenter.detach();
            presenter = null;
        }
        isViewCreate = false;
        super.onDestroyView();
    }

    @Override
    public void success(String message) {
        ToastUtil.showToast(context,message);
    }

    @Override
    public void fail(String message) {
        hideProgressDialog();
    }

    /*---------------showProgressDialog------------------*/
    public void showProgressDialog(String title, String msg) {
        if (null == progressDialog) {
            progressView = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
            progressDialog = new CommonDialog.Builder(context)
                    .setContentView(progressView)
                    .setWidthAndHeight(DensityUtils.INSTANCE.getScreenWidth(context) - DensityUtils.INSTANCE.dip2px(context, 30), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show();
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setDimAmount(0.5f);
        } else {
            progressDialog.show();
        }
        // Example: isCancel false and isShowClose true give a dialog that back and outside touches
        // cannot dismiss, with its close icon shown; loadingClose is fetched again on each call.
        progressDialog.setCancelable(isCancel);
        progressDialog.setCanceledOnTouchOutside(isCancel);
        TextView tv_loading = progressView.findViewById(R.id.tv_loading_msg);
        tv_loading.setText(msg);
        loadingClose = progressView.findViewById(R.id.iv_loading_close);
        loadingClose.setVisibility(isShowClose?View.VISIBLE:View.GONE);
    }

    public void hideProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            // Flags are reset only when the dialog was showing; calling this while it is hidden
            // leaves both as they are.
            isCancel = true;
            isShowClose = false;
            progressDialog.dismiss();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void findView(View view);

    protected abstract void initEvent();

    protected abstract void init();

    protected abstract P initPresenter();
}
