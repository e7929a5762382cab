/*
 * Formats times for display: epoch milliseconds become a date-time string, a remaining duration
 * becomes day, hour and minute text, and a button runs a 60-second countdown. The methods share no
 * state. countDown keeps its own timer and the button's original label until the timer finishes.
 */
package com.solranex.ehighway.utils;

import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatTimeInMillis(long timeInMillis) {
        return formatTimeInMillis(timeInMillis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTimeInMillis(long timeInMillis, String pattern) {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // callers. Locale.CHINA fixes the locale, and the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeInMillis));
    }

    /**
     * 剩余时间（毫秒）转成 x天x小时x分钟
     */
    public static String getTimeDiscribe(long remainMillis) {
        // Leftover seconds are dropped by integer division. For example, 238,500,000 ms is 3975
        // minutes: 3975/1440 gives 2 days, 3975/60 % 24 gives 18 hours, and 3975 % 60 gives 15
        // minutes, so the result is "2天18小时15分钟".
        long minutes = remainMillis / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Hours are written whenever days are, even when zero, so one day and five minutes gives
        // "1天0小时5分钟". Under an hour, only minutes appear.
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        return sb.append(minutes).append("分钟").toString();
    }

    /**
     * 获取验证码按钮倒计时60秒，期间不可点击，结束后恢复原来的文字
     */
    public static void countDown(final AppCompatButton button) {
        // The label is saved before the countdown overwrites it, so onFinish can put it back.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so the first tick shows 60 rather than 59. For
                // example, (59980 + 999) / 1000 = 60.
                button.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }
}
