/*
 * Common superclass for the app's activities. onCreate registers each instance in the
 * application's shared activity list and runs the four abstract setup hooks in a fixed order, and
 * onDestroy unregisters it. The login token is saved at creation and compared again on each
 * resume, so a page can refresh after an account switch. Runtime permission requests go through
 * one helper that stores the reason text and listener until the system result arrives.
 */
package com.solranex.ehighway.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity Base：登记到 app.activities，按 setContent、initView、initData、initClick 顺序初始化。
 * 各页面自己查找并设置 toolbar。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used to pick out this class's own permission results in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 1;

    protected Toolbar toolbar;
    protected MyApplication app;

    /**
     * Token seen when the page was last created or refreshed; onResume compares against it.
     */
    private String token;
    private String permissionReason;
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        // app.activities is shared by every activity, so additions and removals lock on the list
        // itself.
        synchronized (app.activities) {
            app.activities.add(this);
        }
        // The token is read before the setup hooks run, so a token change made during initData is
        // only noticed at the next resume.
        token = SharePreUtil.getUserInfo(this).getToken();
        // Subclasses rely on this order: views must exist before initData fills them and before
        // initClick wires listeners.
        setContent();
        initView();
        initData();
        initClick();
    }

    protected abstract void setContent();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    @Override
    protected void onResume() {
        super.onResume();
        // A changed token triggers onRefresh exactly once, and the stored copy is updated first.
        if (!SharePreUtil.getUserInfo(this).getToken().equals(token)) {
            token = SharePreUtil.getUserInfo(this).getToken();
            onRefresh();
        }
    }

    /**
     * 切换账号的时候需要刷新页面的
     */
    protected void onRefresh() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (app.activities) {
            app.activities.remove(this);
        }
    }

    /**
     * 销毁所有Activity
     */
    protected void finishAllActivity() {
        // Hands the work to MyApplication.finishAllActivity, passing null.
        app.finishAllActivity(null);
    }

    /**
     * 申请运行时权限，有被拒绝的时候提示 reason
     */
    protected void requestRuntimePermission(String[] permissions, String reason, PermissionListener listener) {
        // Only one request is tracked at a time, so a second call before the result arrives
        // replaces the reason and listener of the first.
        permissionReason = reason;
        permissionListener = listener;
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When every permission is already held, onAllGranted runs right away without a system
        // dialog.
        if (needed.isEmpty()) {
            listener.onAllGranted();
        } else {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no listener stored, are left to the superclass.
        if (requestCode != PERMISSION_REQUEST || permissionListener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result entry counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // With a partial grant, for example CAMERA allowed and storage refused, the listener gets
        // onGranted([CAMERA]) and then onDenied([storage]) but not onAllGranted, and the reason is
        // shown as a toast.
        if (denied.isEmpty()) {
            permissionListener.onAllGranted();
        } else {
            permissionListener.onGranted(granted);
            permissionListener.onDenied(denied);
            ToastUtil.showShortToast(this, permissionReason);
        }
    }

    /**
     * Callback for requestRuntimePermission: either onAllGranted alone, or onGranted followed by
     * onDenied.
     */
    public interface PermissionListener {
        void onAllGranted();

        void onGranted(List<String> grantedPermission);

        void onDenied(List<String> deniedPermission);
    }
}
