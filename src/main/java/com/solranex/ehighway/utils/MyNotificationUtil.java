/*
 * Routes a push notification's custom JSON payload to a screen chosen by its actionType: 0 opens
 * the main screen, 1 a web page, 2 a bill detail, 3 the car list, and any other value does
 * nothing. When the application's activity lookup finds a live MainActivity, the target is started
 * from it. Otherwise it is started from the given context in a new task. Parse errors and missing
 * fields are caught and printed, so a bad payload launches nothing.
 */
package com.solranex.ehighway.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.WebActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.activity.usercenter.BillDetailActivity;
import com.solranex.ehighway.application.MyApplication;

import org.json.JSONObject;

public class MyNotificationUtil {

    public static void handleNotification(Context context, String customContentString) {
        Log.e("push_CC", customContentString);
        try {
            JSONObject customJson = new JSONObject(customContentString);
            // A missing or JSON-null actionType counts as 0; a non-numeric one makes getInt throw,
            // which the catch below absorbs.
            int actionType = 0;
            if (!customJson.isNull("actionType")) {
                actionType = customJson.getInt("actionType");
            }
            if (actionType == 0) {
                // For type 0, MainActivity is started only when the lookup finds none; if it
                // already exists nothing happens.
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // non-activity context such as a receiver or service.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if (actionType == 1) {
                Intent intent = new Intent();
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    intent.setClass(context, WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // With a live MainActivity the intent is built and started from that activity,
                    // so no new-task flag is needed.
                    intent.setClass(MyApplication.getAppContext().getActivityByName("MainActivity"), WebActivity.class);
                }
                // getString throws when jumpUrl is absent, so the launch is skipped.
                intent.putExtra("url", customJson.getString("jumpUrl"));
                intent.putExtra("fromNotification", true);
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    context.startActivity(intent);
                } else {
                    MyApplication.getAppContext().getActivityByName("MainActivity").startActivity(intent);
                }
            } else if (actionType == 2) {
                Intent intent = new Intent();
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    intent.setClass(context, BillDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setClass(MyApplication.getAppContext().getActivityByName("MainActivity"), BillDetailActivity.class);
                }
                // Same pattern as type 1, carrying jumpCode as the bill_code extra; a missing
                // jumpCode likewise cancels the launch.
                intent.putExtra("bill_code", customJson.getString("jumpCode"));
                intent.putExtra("fromNotification", true);
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    context.startActivity(intent);
                } else {
                    MyApplication.getAppContext().getActivityByName("MainActivity").startActivity(intent);
                }
            } else if (actionType == 3) {
                Intent intent = new Intent();
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    intent.setClass(context, MyCarListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setClass(MyApplication.getAppContext().getActivityByName("MainActivity"), MyCarListActivity.class);
                }
                intent.putExtra("fromNotification", true);
                if (MyApplication.getAppContext().getActivityByName("MainActivity") == null) {
                    context.startActivity(intent);
                } else {
                    MyApplication.getAppContext().getActivityByName("MainActivity").startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
