/*
 * Base activity that runs a fixed setup order in onCreate, hides the soft keyboard on finish and
 * reuses one loading dialog, taking its cancelability and close icon from the public cancelFlag
 * and isShowClose fields on each show. It registers with ActivityManager on create and removes
 * itself on destroy. Permission checks go through EasyPermissions, and once permissions are held,
 * an LED directory is made under external storage.
 */
package com.yj.common_library.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.yj.common_library.R;
import com.yj.common_library.commondialog.CommonDialog;
import com.yj.common_library.utils.DensityUtils;
import com.yj.common_library.utils.LocalManageUtil;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    protected CommonDialog progressDialog;
    protected View progressView;
    protected ImmersionBar mImmersionBar;
    public ImageView loadingClose;
    private InputMethodManager imm;
    /**
     * 是否显示加载框的关闭按钮
     */
    public   boolean  isShowClose = false;
    /**
     * 加载框是否可取消
     */
    public   boolean  cancelFlag = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved-state hook runs before the layout is set, then findView, initEvent and init
        // run in that order, and the immersion bar is applied last, after init.
        onSavedInstanceState(savedInstanceState);
        setContentView(getLayoutId());
        findView();
        initEvent();
        init();
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }else {
            initImmersionBar2();
        }
        ActivityManager.getInstance().addActivity(this);
    }

    protected void onSavedInstanceState(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Keyboard mode is SOFT_INPUT_ADJUST_NOTHING here, where BaseActivity2 uses
     * SOFT_INPUT_ADJUST_PAN.
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)//使用该属性,必须指定状态栏的颜色
                .statusBarColor(R.color.colorPrimary)
                .navigationBarColor(R.color.colorPrimary)
                .statusBarDarkFont(false, 0.2f)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                .init();
    }

    protected void initImmersionBar2() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void findView();

    protected abstract void initEvent();

    protected abstract void init();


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
    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        imm = null;

    }


    /**
     * 请求权限
     */
    protected boolean requestPermission(String rationale,String... perms) {
        // 是否已经授权
        if (EasyPermissions.hasPermissions(this, perms)){
            // Reached only when every permission in perms is already held: the directory is
            // ensured and true returned. Otherwise EasyPermissions asks with request code 1, false
            // is returned, and the outcome arrives later through onRequestPermissionsResult.
            File file = new File(Environment.getExternalStorageDirectory() + "/LED");
            if (!file.exists()){
                file.mkdirs();
            }
            return true;
        }else {
            EasyPermissions.requestPermissions(this, rationale, 1, perms);
        }
        return false;
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // Grant callback from EasyPermissions; makes the same LED directory whatever request code
        // or list arrives.
        File file = new File(Environment.getExternalStorageDirectory() + "/LED");
        if (!file.exists()){
            file.mkdirs();
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocalManageUtil.setLocal returns, so resources
        // resolve through it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /*---------------showProgressDialog------------------*/
    public void showProgressDialog(String title, String msg) {
        // The dialog and its view are built once, centered with half dim and a width of screen
        // width minus 30 dp, and later calls only show it again.
        if (null == progressDialog) {
            progressView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
            progressDialog = new CommonDialog.Builder(this)
                    .setContentView(progressView)
                    .setWidthAndHeight(DensityUtils.INSTANCE.getScreenWidth(this) - DensityUtils.INSTANCE.dip2px(this, 30), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show();
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setDimAmount(0.5f);
        } else {
            progressDialog.show();
        }
        // Both settings are re-read on every call, overriding the builder's setCancelable(true).
        // For example, cancelFlag false with isShowClose true gives a dialog that back and outside
        // touches cannot close, with the close icon shown.
        progressDialog.setCancelable(cancelFlag);
        progressDialog.setCanceledOnTouchOutside(cancelFlag);
        TextView tv_loading = progressView.findViewById(R.id.tv_loading_msg);
        tv_loading.setText(msg);
        loadingClose = progressView.findViewById(R.id.iv_loading_close);
        loadingClose.setVisibility(isShowClose?View.VISIBLE:View.GONE);
    }


    public void hideProgressDialog(){
        if (null != progressDialog && progressDialog.isShowing()){
            // Dismissing resets cancelFlag to true and isShowClose to false, so both must be set
            // again before each show; nothing is reset when the dialog is not showing.
            cancelFlag = true;
            isShowClose = false;
            progressDialog.dismiss();
        }
    }

}
