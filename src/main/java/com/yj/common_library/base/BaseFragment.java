/*
 * Base fragment that inflates its layout and runs findView, init and initEvent, then calls
 * firstLoad once, the first time it is both marked visible through setUserVisibleHint and past
 * onActivityCreated. It also keeps a reusable loading dialog built from the context saved in
 * onAttach.
 */
package com.yj.common_library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yj.common_library.R;
import com.yj.common_library.commondialog.CommonDialog;
import com.yj.common_library.utils.DensityUtils;

public abstract class BaseFragment extends Fragment {
    public Context context;
    protected CommonDialog progressDialog;
    protected View progressView;
    protected View contentViews;
    /**
     * Set in onActivityCreated and cleared in onDestroyView, it keeps the visible-hint path from
     * calling visibleToUser before the view exists.
     */
    private boolean isViewCreate = false;
    private boolean isViewVisible = false;
    /**
     * Never reset, so firstLoad runs at most once per fragment instance, even when the view is
     * destroyed and recreated.
     */
    private boolean isFirst=true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container,false);
        contentViews = view;
        findView(contentViews);
        // init runs before initEvent, the reverse of BaseFragment2's order.
        init();
        initEvent();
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
        // Covers a hint that arrived before the view was created: the stored visible state
        // triggers the first load on resume. If the hint is never set true, isViewVisible stays
        // false and firstLoad is never called.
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
        isViewCreate = false;
        super.onDestroyView();
    }


    /*---------------showProgressDialog------------------*/
    public void showProgressDialog(String title, String msg) {
        // Needs context from onAttach; the dialog is built once and reused, keeping the builder's
        // setCancelable(true).
        if (null == progressDialog){
            progressView = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
            progressDialog = new CommonDialog.Builder(context)
                    .setContentView(progressView)
                    .setWidthAndHeight(DensityUtils.INSTANCE.getScreenWidth(context) - DensityUtils.INSTANCE.dip2px(context, 30), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show();
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setDimAmount(0.5f);
        }else {
            progressDialog.show();
        }
        TextView tv_loading = progressView.findViewById(R.id.tv_loading_msg);
        tv_loading.setText(msg);
    }

    public void hideProgressDialog(){
        if (null != progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void findView(View view);

    protected abstract void initEvent();

    protected abstract void init();
}
