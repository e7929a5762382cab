/*
 * Creates an account from a phone number and an SMS code. Before the request is sent, the user
 * must also tick the protocol checkbox. The protocol text opens RegisterProtocolActivity, and the
 * get-code button posts the phone number to the register SMS endpoint. The done button, or the
 * keyboard's Done action on the code field, runs register, which checks the network, phone, code
 * length and checkbox in that order. It then posts mobile, phoneType 0 and the code. A parsed
 * reply is stored as the user's info, this screen and the activity named LoginActivity are
 * finished, and CarEditActivity opens.
 */
package com.solranex.ehighway.activity.login;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranex.ehighway.R;
import com.solranex.ehighway.URL;
import com.solranex.ehighway.activity.mycar.CarEditActivity;
import com.solranex.ehighway.base.BaseActivity;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.NetworkUtil;
import com.solranex.ehighway.utils.PromptUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.TimeUtil;
import com.solranex.ehighway.utils.ToastUtil;
import com.solranex.ehighway.utils.ToolUtil;
import com.solranex.ehighway.vo.LoginVO;
import com.zhy.http.okhttp.OkHttpUtils;

public class RegisterActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Bound in initView; register reads the phone and code fields and the checkbox state at the
     * moment it runs.
     */
    private EditText etPhone, etCode;
    private AppCompatButton btnGetCode, btnDone;
    private CheckBox cbProtocol;
    private TextView tvProtocol;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        // As on the login screen, the toolbar title is blanked and the heading is set on tv_title.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
        TextView tvCancel = findViewById(R.id.tv_titlex);
        tvCancel.setText(R.string.common_cancel);
        // Cancel closes only this screen and leaves any screen below it open.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btnGetCode = findViewById(R.id.btn_getcode);
        cbProtocol = findViewById(R.id.cb_protocol);
        tvProtocol = findViewById(R.id.tv_protocol);
        btnDone = findViewById(R.id.btn_done);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        // Only the code field submits on Done; the protocol text view is made clickable here so it
        // can open the agreement screen.
        etCode.setOnEditorActionListener(this);
        btnGetCode.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checkbox has no click listener; its state is only read inside register.
        switch (v.getId()) {
            case R.id.btn_getcode:
                getCodeFromNet();
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, RegisterProtocolActivity.class));
                break;
            case R.id.btn_done:
                register();
                break;
        }
    }

    /**
     * Uses REGISTER_GET_SMS rather than the login SMS endpoint, but otherwise has the same checks
     * as the login screen. The countdown on btnGetCode starts before the post, whatever the reply
     * turns out to be.
     */
    private void getCodeFromNet() {
        String phone = etPhone.getText().toString().trim();
        if (!NetworkUtil.checkNet(RegisterActivity.this)) {
            PromptUtil.showCommonDialog(RegisterActivity.this, getString(R.string.common_no_network));
        } else if (!ToolUtil.isPhoneNumber(phone)) {
            Toast.makeText(this, R.string.login_phone_note, Toast.LENGTH_SHORT).show();
        } else {
            //正常获取验证码流程
            TimeUtil.countDown(btnGetCode);
            RequestParams params = new RequestParams(this);
            params.add("mobile", phone);
            OkHttpUtils.post().tag(this).params(params.getMap()).url(BaseURL.BASE_URL + URL.REGISTER_GET_SMS).build().execute(new ResultCallBack(){

                @Override
                public void onSuccess(String body) {
                    ToastUtil.showShortToast(RegisterActivity.this, R.string.login_get_code);
                }
                @Override
                public void onAfter(int id) {

                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: network, phone format, exactly
     * six characters of code, then the protocol checkbox.
     */
    private void register() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!NetworkUtil.checkNet(RegisterActivity.this)) {
            PromptUtil.showCommonDialog(RegisterActivity.this, getString(R.string.common_no_network));
        } else if (!ToolUtil.isPhoneNumber(phone)) {
            Toast.makeText(this, R.string.login_phone_note, Toast.LENGTH_SHORT).show();
        } else if (code.length() != 6) {
            Toast.makeText(this, R.string.login_smscode_note, Toast.LENGTH_SHORT).show();
        } else if (!cbProtocol.isChecked()) {
            Toast.makeText(this, R.string.register_rule_note, Toast.LENGTH_SHORT).show();
        } else {
            //正常注册流程
            PromptUtil.showTransparentProgress(this,false);
            RequestParams params = new RequestParams(this);
            params.add("mobile", phone);
            // phoneType is added as the number 0 here; the login screen sends the same value as
            // the string "0" when it registers a device.
            params.add("phoneType",0);
            params.add("smsCode", code);
            OkHttpUtils.post().tag(this).params(params.getMap()).url(BaseURL.BASE_URL + URL.REGISTER).build().execute(new ResultCallBack(){

                @Override
                public void onSuccess(String body) {
                    LoginVO loginVO = JSON.parseObject(body,LoginVO.class);
                    // Unlike login, only a non-null parse is required; no token check is made
                    // before the info is stored.
                    if(loginVO!=null){
                        SharePreUtil.setUserInfo(RegisterActivity.this,loginVO);
                        RegisterActivity.this.finish();
                        // Finishing LoginActivity by name through app means that, after
                        // registration, going back from CarEditActivity does not return to the
                        // login form.
                        app.finishActivity("LoginActivity");
                        // The car-editing screen opens right after the new user's info is saved.
                        startActivity(new Intent(RegisterActivity.this, CarEditActivity.class));
                    }
                }

                @Override
                public void onFail(int returnCode, String returnTip) {
                    // Shows the server's tip when registration fails.
                    ToastUtil.showShortToast(RegisterActivity.this,returnTip);
                }

                @Override
                public void onAfter(int id) {
                    // Closes the progress that register showed before posting.
                    PromptUtil.closeTransparentDialog();
                }
            });
        }
    }

    /**
     * Done from the keyboard runs the same register checks as the button, and the action counts as
     * handled only for IME_ACTION_DONE.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            register();
            handled = true;
        }
        return handled;
    }
}
