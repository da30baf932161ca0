/*
 * Presenter-backed base activity: it applies the immersion bar, sets the layout, creates the
 * presenter through initPresent and runs the subclass setup steps, then detaches and drops the
 * presenter on destroy. As a BaseView it toasts success messages and hides the shared loading
 * dialog on failure unless setProgressDialogCancel was called.
 */
package com.yj.common_library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.yj.common_library.R;
import com.yj.common_library.commondialog.CommonDialog;
import com.yj.common_library.utils.DensityUtils;
import com.yj.common_library.utils.LocalManageUtil;
import com.yj.common_library.utils.ToastUtil;

public abstract class BaseActivity2<P extends BasePresenter> extends FragmentActivity implements  BaseView{

    protected CommonDialog progressDialog;
    protected View progressView;
    protected ImmersionBar mImmersionBar;
    protected P present;
    private InputMethodManager imm;
    private boolean cancelFlag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike BaseActivity, the immersion bar is applied before setContentView.
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }else {
            initImmersionBar2();
        }
        setContentView(getLayoutId());
        // The presenter is created after the layout is set and before findView, so findView,
        // initEvent and init can all use present.
        present = initPresent();
        findView();
        initEvent();
        init();
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * Keyboard mode is SOFT_INPUT_ADJUST_PAN here, where BaseActivity uses
     * SOFT_INPUT_ADJUST_NOTHING.
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)//使用该属性,必须指定状态栏的颜色
                .statusBarColor(R.color.colorPrimary)
                .navigationBarColor(R.color.colorPrimary)
                .statusBarDarkFont(false, 0.2f)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

                .init();
    }

    protected void initImmersionBar2() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected abstract P initPresent();

    protected abstract int getLayoutId();

    protected abstract void findView();

    protected abstract void initEvent();

    protected abstract void init();

    @Override
    public void success(String message) {
        ToastUtil.showToast(this,message);
    }

    @Override
    public void fail(String message) {
        // Once setProgressDialogCancel has set cancelFlag, no later failure hides the dialog,
        // since nothing resets the flag.
        if (!cancelFlag) {
            hideProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        // present is nulled after detach, so the presenter is detached at most once.
        if (present != null) {
            present.detach();
            present = null;
        }
        super.onDestroy();
        hideProgressDialog();
        imm = null;

    }


    @Override
    public void finish() {
        super.finish();
        hideSoftKeyBoard();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        View localView = getCurrentFocus();
        // imm is fetched once and cached until onDestroy clears it; with no focused view nothing
        // is hidden.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (localView != null && imm != null) {
            imm.hideSoftInputFromWindow(localView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /*---------------showProgressDialog------------------*/
    public void showProgressDialog(String title, String msg) {
        // Built once with a width of screen width minus 30 dp, centered with half dim, then
        // reused. cancelFlag is not applied here, so the dialog keeps the builder's
        // setCancelable(true), and each call replaces the loading text with msg.
        if (null == progressDialog){
            progressView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
            progressDialog = new CommonDialog.Builder(this)
                    .setContentView(progressView)
                    .setWidthAndHeight(DensityUtils.INSTANCE.getScreenWidth(this) - DensityUtils.INSTANCE.dip2px(this, 30), ViewGroup.LayoutParams.WRAP_CONTENT)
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

    /**
     * Makes fail leave the loading dialog open for the rest of this activity's life; it does not
     * change whether the dialog itself can be cancelled.
     */
    public void setProgressDialogCancel() {
        cancelFlag = true;
    }


    public void hideProgressDialog(){
        if (null != progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context comes from LocalManageUtil.setLocal, as in BaseActivity.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }


}
