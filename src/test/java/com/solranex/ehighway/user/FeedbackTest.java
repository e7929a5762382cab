/*
 * Tests the feedback screen. An empty submission shows a local tip. A filled one is posted,
 * recorded in the backend state's suggestions array, clears both fields and shows a success
 * dialog. A signed-out submission is refused by the server and the text is kept. The phone row
 * walks the CALL_PHONE runtime permission flow, where the click only requests the permission and
 * the granted result starts the ACTION_CALL intent.
 */
package com.solranex.ehighway.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.usercenter.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestBase {

    /** empty tip, postSuggestion.do, success dialog and cleared fields; the phone row dials once allowed. */
    @Test
    public void feedbackAndCall() {
        signIn();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final EditText content = feedback.findViewById(R.id.et_content);
        EditText qq = feedback.findViewById(R.id.et_qq_weixin);
        feedback.findViewById(R.id.tv_commit).performClick();
        assertEquals(context.getString(R.string.feedback_empty_tip), ShadowToast.getTextOfLatestToast());
        content.setText("收费站排队太久");
        qq.setText("12345");
        feedback.findViewById(R.id.tv_commit).performClick();
        // An emptied content field is the sign that the server reply has arrived and been handled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return content.getText().length() == 0;
            }
        });
        assertEquals("", qq.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.feedback_success_tip),
                ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        JSONArray suggestions = backend.state().getJSONArray("suggestions");
        // The last entry of suggestions is read, so earlier entries in the state cannot stand in
        // for the newly saved one.
        JSONObject saved = suggestions.getJSONObject(suggestions.size() - 1);
        assertEquals("收费站排队太久", saved.getString("content"));
        assertEquals("12345", saved.getString("qq"));

        feedback.findViewById(R.id.ll_phone).performClick();
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action, and consuming it here leaves the call intent as the next
        // one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(feedback).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(feedback).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set on the shadow and the result callback is invoked by hand, reusing the
        // request code of the recorded request.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        feedback.onRequestPermissionsResult(shadowOf(feedback).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + context.getString(R.string.feedback_phone2), call.getDataString());
    }

    /** A refusal by the server (signed out) shows its tip and keeps the text. */
    @Test
    public void refusedFeedbackShowsTip() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("建议");
        feedback.findViewById(R.id.tv_commit).performClick();
        waitForToast("请先登录");
        assertEquals("建议", ((EditText) feedback.findViewById(R.id.et_content)).getText().toString());
        // The refused post must add nothing to suggestions.
        assertTrue(backend.state().getJSONArray("suggestions").isEmpty());
    }
}
