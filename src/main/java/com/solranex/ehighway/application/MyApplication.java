/*
 * Sets up process-wide services and keeps a registry of activities. onCreate stores the instance
 * for static access, gives the shared HTTP client 10-second connect and read timeouts, and
 * initialises the push SDK with a message handler and a notification click handler. It then
 * registers the device for push. When registration returns a device token, the token is saved and,
 * if a user is logged in, sent to the server with the user code. The activity helpers scan the
 * public activities list by class name substring while locking both the application instance and
 * the list.
 */
package com.solranex.ehighway.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solranex.ehighway.URL;
import com.solranex.ehighway.base.BaseURL;
import com.solranex.ehighway.requestutils.RequestParams;
import com.solranex.ehighway.requestutils.ResultCallBack;
import com.solranex.ehighway.utils.MyNotificationUtil;
import com.solranex.ehighway.utils.SharePreUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Order matters: getTopActivity treats the last element as the top activity. The list is
     * created in onCreate, so it is null before then.
     */
    public ArrayList<Activity> activities;
    private static MyApplication app;

    /**
     * Runs when a push message is turned into a notification: it sets the red dot flag, then lets
     * the SDK build the default notification.
     */
    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            SharePreUtil.setRedDot(context, true);
            return super.getNotification(context, msg);
        }
    };

    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
             // The message's custom payload string is passed to the notification utility, which
             // decides what to do with it.
             MyNotificationUtil.handleNotification(context, msg.custom);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        activities = new ArrayList<Activity>();
        // Set early in onCreate so that getAppContext and getTopActivity work inside later
        // callbacks, such as the registration success callback below.
        app = this;
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.e("友盟推送注册完毕","deviceToken：" + deviceToken);
                // The token is stored whether or not a user is logged in, so it stays available
                // after registration.
                SharePreUtil.setDeviceId(getAppContext(), deviceToken);
                // Sent to the server only when the stored user has a non-null, non-empty user
                // code; phoneType is always sent as "0".
                if (SharePreUtil.getUserInfo(getAppContext()).getUserCode() != null && !"".equals(SharePreUtil.getUserInfo(getAppContext()).getUserCode())) {
                    OkHttpUtils
                            .post()
                            .tag(this)
                            .params(new RequestParams(getAppContext()).getMap())
                            .addParams("deviceID", deviceToken)
                            .addParams("userCode", SharePreUtil.getUserInfo(getAppContext()).getUserCode())
                            .addParams("phoneType", "0")
                            .url(BaseURL.BASE_URL + URL.REGIST_DEVICE_ID)
                            .build()
                            .execute(new ResultCallBack() {
                                // The server's reply is ignored on success, failure and completion
                                // alike.
                                @Override
                                public void onSuccess(String bodyData) {
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                }

                                @Override
                                public void onAfter(int id) {
                                }

                            });
                }
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    // 关闭所有activity，类名包含activityName的除外
    public synchronized void finishAllActivity(String activityName) {
        synchronized (activities) {
            for (Activity ac : activities) {
                // A null or empty name finishes every activity. Otherwise, any activity whose
                // fully qualified class name does not contain the name is finished; for example,
                // "MainActivity" keeps an activity of class MainActivity open and finishes the
                // rest.
                if (TextUtils.isEmpty(activityName) || ac.getClass().getName().indexOf(activityName) < 0)
                    ac.finish();
            }
        }
    }

    public synchronized Activity getActivityByName(String activityName) {
        synchronized (activities) {
            for (Activity ac : activities) {
                // Matches by substring in list order, so it returns the first activity whose class
                // name contains the text, or null when none does.
                if (ac.getClass().getName().indexOf(activityName) >= 0) {
                    return ac;
                }
            }
        }
        return null;
    }


    public synchronized boolean finishActivity(String activityName) {
        synchronized (activities) {
            for (Activity ac : activities) {
                // Finishes only the first match and returns true; later matches stay open.
                if (ac.getClass().getName().indexOf(activityName) >= 0) {
                    ac.finish();
                    return true;
                }
            }
        }
        return false;
    }

    public static MyApplication getAppContext() {
        return app;
    }

    public static Activity getTopActivity() {
        // Returns the most recently added entry, or null when the list is empty.
        return app.activities.isEmpty() ? null : app.activities.get(app.activities.size() - 1);
    }

}
