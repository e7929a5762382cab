/*
 * Hub screen for the signed-in user. It shows the app version and mobile number, opens the
 * message, car, red packet, bill, feedback and about screens, signs out, and asks the server
 * whether a newer app version exists. initData runs checkVersion without user action, and the
 * parsed response is kept in version and drives the NEW marker. A tap on the update row either
 * acts on that stored result or, if there is none yet, sets isClickUpdate and checks again. The
 * callback then replays the tap once the check finishes.
 */
package com.solranex.ehighway.activity.usercenter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.MessageListActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.SystemUtils;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.vo.LoginVO;
import com.solranex.ehighway.vo.Version;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class UserCenterActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvUser;
    private TextView tvNew;
    private TextView tvVersion;
    private LinearLayout llNotification;
    private LinearLayout llCar;
    private LinearLayout llRed;
    private LinearLayout llBill;
    private LinearLayout llUpdate;
    private LinearLayout llFeed;
    private LinearLayout llAbout;
    private AppCompatButton btnLoginOut;
    /**
     * The last parsed update-check response, null until one succeeds. isUpdate is set to 1 here
     * when the server version is newer than the installed one.
     */
    private Version version;
    /**
     * True while a check the user tapped is in flight. It blocks further update taps, lets a
     * failure show a toast, and tells onAfter to replay the tap.
     */
    private boolean isClickUpdate = false;

    @Override
    protected void setContent() {
        // From KitKat on, the layout is drawn under the status bar. The translucent flag is
        // cleared because setStatusBarColor has no effect while it is set, and the colour call
        // itself needs Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        setContentView(R.layout.activity_user_center);
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvUser = findViewById(R.id.tv_user);
        llNotification = findViewById(R.id.ll_notification);
        llCar = findViewById(R.id.ll_car);
        llRed = findViewById(R.id.ll_red);
        llBill = findViewById(R.id.ll_bill);
        llUpdate = findViewById(R.id.ll_update);
        llFeed = findViewById(R.id.ll_feed);
        llAbout = findViewById(R.id.ll_about);
        tvNew = findViewById(R.id.tv_new);
        tvVersion = findViewById(R.id.tv_version);
        btnLoginOut = findViewById(R.id.btn_out);
    }

    @Override
    protected void initData() {
        tvVersion.setText("V" + SystemUtils.getVersionName(this));
        // The mobile number is shown only when a user code is stored; otherwise tvUser keeps its
        // layout text.
        if (SharePreUtil.getUserInfo(this).getUserCode() != null) {
            tvUser.setText(getString(R.string.mine_user, SharePreUtil.getUserInfo(this).getMobile()));
        }
        // This startup call runs with isClickUpdate false, so a failure stays silent apart from
        // the no-network dialog.
        checkVersion();
    }

    @Override
    protected void initClick() {
        ivBack.setOnClickListener(this);
        llNotification.setOnClickListener(this);
        llCar.setOnClickListener(this);
        llRed.setOnClickListener(this);
        llBill.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        llFeed.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_out:
                // Sign-out replaces the stored user with an empty LoginVO, closes all activities
                // through finishAllActivity, and then starts MainActivity again.
                SharePreUtil.setUserInfo(this, new LoginVO());
                finishAllActivity();
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_bill:
                startActivity(new Intent(this, MyBillActivity.class));
                break;
            case R.id.ll_car:
                //跳转到我的车辆
                startActivity(new Intent(UserCenterActivity.this, MyCarListActivity.class));
                break;
            case R.id.ll_feed:
                //跳转到意见反馈
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.ll_notification:
                //跳转到消息列表
                startActivity(new Intent(this, MessageListActivity.class));
                break;
            case R.id.ll_red:
                //跳转到我的红包
                startActivity(new Intent(this, MyPacketActivity.class));
                break;
            case R.id.ll_update:
                //更新版本
                if (!isClickUpdate) {
                    if (version == null) {
                        isClickUpdate = true;
                        checkVersion();
                    } else {
                        if (version.getIsUpdate() == 1) {
                            update();
                        } else {
                            ToastUtil.showShortToast(UserCenterActivity.this, getString(R.string.mine_nonew));
                        }
                    }
                }
                break;
        }
    }

    private void checkVersion() {
        if (!NetworkUtil.checkNet(this)) {
            PromptUtil.showCommonDialog(this, getString(R.string.common_no_network));
        } else {
            RequestParams requestParams = new RequestParams(this);
            // appType is sent as the fixed value "2" together with the installed version name.
            requestParams.add("appType", "2");
            requestParams.add("version", SystemUtils.getVersionName(this));
            OkHttpUtils.post().tag(this)
                    .url(BaseURL.BASE_URL + URL.CHECK_UPDATE)
                    .params(requestParams.getMap())
                    .build().execute(new ResultCallBack() {
                @Override
                public void onSuccess(String response) {
                    // version is replaced on every successful response, even one without a version
                    // string. The NEW marker and isUpdate change only when a version string is
                    // present.
                    version = JSON.parseObject(response, Version.class);
                    if (version != null && version.getVersion() != null) {
                        if (compareIsUpdate(version.getVersion(),
                                SystemUtils.getVersionName(UserCenterActivity.this))) {
                            tvNew.setText("NEW");
                            version.setIsUpdate(1);
                        } else {
                            tvNew.setText("");
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // Failures of the startup check stay silent; only a check the user tapped
                    // shows the server's message.
                    if (isClickUpdate) {
                        ToastUtil.showShortToast(UserCenterActivity.this, msg);
                    }
                }

                @Override
                public void onAfter(int id) {
                    // The flag is cleared before the replay, so the re-entered onClick passes its
                    // guard. Because version is now set, it takes the update branch instead of
                    // checking again.
                    if (isClickUpdate) {
                        isClickUpdate = false;
                        // A tap on the update row that waited for the version is answered now.
                        if (version != null) {
                            onClick(llUpdate);
                        }
                    }
                }
            });
        }
    }

    private void update() {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage write access is requested before the version dialog. Only a full grant shows the
        // dialog, and a denial shows a toast.
        requestRuntimePermission(permission, getString(R.string.mine_storage_permission), new PermissionListener() {
            @Override
            public void onAllGranted() {
                PromptUtil.showVersionDialog(UserCenterActivity.this, version);
            }

            @Override
            public void onGranted(List<String> grantedPermission) {

            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                ToastUtil.showShortToast(UserCenterActivity.this, getString(R.string.mine_storage_denied));
            }
        });
    }

    private boolean compareIsUpdate(String netVersion, String currentVersion) {
        // Delegates the comparison. A true result sets the NEW label and sets isUpdate to 1 in
        // checkVersion.
        return SystemUtils.isNewerVersion(netVersion, currentVersion);
    }
}
