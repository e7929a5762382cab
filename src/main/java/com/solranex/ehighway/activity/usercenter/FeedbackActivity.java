/*
 * Screen where a user writes and submits feedback with an optional contact field, or phones the
 * support line. initView wires the toolbar and inputs, and initClick sends taps on the submit
 * button and the phone row to onClick. The submit branch validates the text and passes it to
 * feedBack, which sends a POST request. The phone branch asks for the call permission before
 * call() dials. The form is cleared only after the server reports success.
 */
package com.solranex.ehighway.activity.usercenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class FeedbackActivity extends BaseActivity {

    private EditText etContent;
    private EditText etQQWeiXin;
    private TextView tvCommit;
    private View vPhone;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        // The visible title lives in tv_title, so the toolbar's own title is set to empty and only
        // that text shows.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView tvTilte = findViewById(R.id.tv_title);
        tvTilte.setText(R.string.feedback_title);
        // The back arrow and its finish() handler are set up only when a support action bar exists
        // after setSupportActionBar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        etContent = findViewById(R.id.et_content);
        etQQWeiXin = findViewById(R.id.et_qq_weixin);
        tvCommit = findViewById(R.id.tv_commit);
        vPhone = findViewById(R.id.ll_phone);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        tvCommit.setOnClickListener(this);
        vPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Content is trimmed first, so input of only spaces counts as empty. It is
                // rejected with a toast and nothing is sent.
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShortToast(FeedbackActivity.this, R.string.feedback_empty_tip);
                    break;
                }
                // The contact field is optional: it is trimmed and sent even when it is empty.
                String qqWeixin = etQQWeiXin.getText().toString().trim();
                feedBack(content, qqWeixin);
                break;
            case R.id.ll_phone:
                String [] permission = {Manifest.permission.CALL_PHONE};
                // Only onAllGranted leads to a call. The per-permission callbacks are empty, so a
                // partial or denied grant ends here without any message.
                requestRuntimePermission(permission, getString(R.string.feedback_permission_tip), new PermissionListener() {
                    @Override
                    public void onAllGranted() {
                        call();
                    }

                    @Override
                    public void onGranted(List<String> grantedPermission) {

                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }
                });
                break;
        }
    }

    /**
     * ACTION_CALL dials at once rather than opening the dialer. The number is the feedback_phone2
     * string resource with a tel: prefix.
     */
    private void call() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + getResources().getString(R.string.feedback_phone2));
        intent.setData(data);
        // The permission is checked again just before startActivity because starting ACTION_CALL
        // without CALL_PHONE throws a SecurityException. If the permission was revoked in the
        // meantime, the method just returns.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    private void feedBack(String content, String qq) {
        // When offline, only a toast is shown, and neither the progress overlay nor the request is
        // started.
        if (!NetworkUtil.checkNet(this)) {
            ToastUtil.showShortToast(FeedbackActivity.this, getString(R.string.common_no_network));
        } else {
            // The progress overlay opens before the request and is closed from the callbacks
            // below.
            PromptUtil.showTransparentProgress(FeedbackActivity.this, false);
            // The map from RequestParams becomes the form body, so content and qq are the field
            // names the server receives.
            RequestParams requestParams = new RequestParams(this);
            requestParams.add("content", content);
            requestParams.add("qq", qq);
            OkHttpUtils.post().params(requestParams.getMap())
                    .url(BaseURL.BASE_URL + URL.POST_SUGGESTION)
                    .build().execute(new ResultCallBack() {
                @Override
                public void onSuccess(String response) {
                    // On success the overlay closes, a confirmation dialog appears, and both
                    // inputs are emptied so a second tap does not resend the same text.
                    PromptUtil.closeTransparentDialog();
                    PromptUtil.showCommonDialog(FeedbackActivity.this,
                            getString(R.string.feedback_success_tip));
                    etQQWeiXin.setText("");
                    etContent.setText("");
                }

                @Override
                public void onFail(int code, String msg) {
                    // A failure shows the server's message but leaves both inputs filled so the
                    // user can try again.
                    ToastUtil.showShortToast(FeedbackActivity.this, msg);
                }

                @Override
                public void onAfter(int id) {
                    // Closing here also covers the failure path, because onFail does not close the
                    // overlay itself.
                    PromptUtil.closeTransparentDialog();
                }
            });
        }
    }
}
