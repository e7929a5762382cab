/*
 * Exercises the sign-in and registration screens under Robolectric. It checks local validation
 * toasts that appear before any request, server rejection toasts, and on success the user stored
 * through SharePreUtil and screens finished. SMS codes are read back through smsCode after the
 * get-code button is tapped, so each login or registration depends on that button having been
 * pressed for the same number first. Registration is reached from LoginActivity by handing the
 * started intent to buildActivity.
 */
package com.solranex.ehighway.start;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.login.LoginActivity;
import com.solranex.ehighway.activity.login.RegisterActivity;
import com.solranex.ehighway.activity.login.RegisterProtocolActivity;
import com.solranex.ehighway.activity.mycar.CarEditActivity;
import com.solranex.ehighway.utils.SharePreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void loginChecksPhoneAndCodeThenStoresTheUserAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText code = login.findViewById(R.id.et_code);

        // A ten-digit number fails the local phone check, so the phone tip is the latest toast
        // right after the click, with no waiting.
        phone.setText("1380013800");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_phone_note), ShadowToast.getTextOfLatestToast());

        phone.setText(SEED_MOBILE);
        login.findViewById(R.id.btn_getcode).performClick();
        String sms = smsCode(SEED_MOBILE);
        // Right after a code is requested the get-code button must be disabled.
        assertFalse(login.findViewById(R.id.btn_getcode).isEnabled());
        // A five-digit code fails the local code check before any request is made.
        code.setText("12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_smscode_note), ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code different from the real one: 111111 if the sent code is 000000,
        // otherwise 000000. The server must reject it and the activity stays open.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误或已失效");
        assertFalse(login.isFinishing());

        code.setText(sms);
        login.findViewById(R.id.btn_login).performClick();
        // The right code signs in the seeded user U0001 and finishes the activity, and the stored
        // token must not be empty.
        waitFor(login::isFinishing);
        assertEquals("U0001", SharePreUtil.getUserInfo(context).getUserCode());
        assertFalse(SharePreUtil.getUserInfo(context).getToken().isEmpty());
    }

    @Test
    public void registerNeedsTheProtocolThenOpensCarEditAndClosesLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        // Building RegisterActivity from the intent the register button started keeps whatever
        // that intent carries.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        register.findViewById(R.id.tv_protocol).performClick();
        assertEquals(RegisterProtocolActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        ((EditText) register.findViewById(R.id.et_phone)).setText("13912345678");
        register.findViewById(R.id.btn_getcode).performClick();
        ((EditText) register.findViewById(R.id.et_code)).setText(smsCode("13912345678"));
        // With phone and code filled but the protocol box unchecked, the done button must only
        // show the rule tip.
        register.findViewById(R.id.btn_done).performClick();
        assertEquals(register.getString(R.string.register_rule_note), ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.cb_protocol)).setChecked(true);
        register.findViewById(R.id.btn_done).performClick();
        waitFor(register::isFinishing);
        // A successful registration finishes both RegisterActivity and the LoginActivity that
        // opened it, starts CarEditActivity and stores the new mobile number.
        assertTrue(login.isFinishing());
        assertEquals(CarEditActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13912345678", SharePreUtil.getUserInfo(context).getMobile());
    }

    @Test
    public void registeringAKnownNumberShowsTheServerTip() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText(SEED_MOBILE);
        register.findViewById(R.id.btn_getcode).performClick();
        ((EditText) register.findViewById(R.id.et_code)).setText(smsCode(SEED_MOBILE));
        ((CheckBox) register.findViewById(R.id.cb_protocol)).setChecked(true);
        register.findViewById(R.id.btn_done).performClick();
        waitForToast("该手机号已注册，请直接登录");
        assertFalse(register.isFinishing());
        // A refused registration leaves the stored user code empty, the value a signed-out user
        // reads.
        assertEquals("", SharePreUtil.getUserInfo(context).getUserCode());
    }
}
