/*
 * Shows Snackbar messages through static helpers. The short and long variants anchor on a
 * caller-supplied view and take either a string resource id or literal text. The showAction
 * variants anchor on the activity's decor view, use the long duration, and add an action button
 * labelled "Retry" or a caller-supplied label.
 */
package com.solranex.ehighway.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.solranex.ehighway.R;

public class SnackbarUtil {

    /**
     * The int is resolved as a string resource id, so a value that is not a valid resource makes
     * Snackbar.make throw.
     */
    public static void showShort(View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showShort(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showLong(View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Uses a fixed string resource and the short duration.
     */
    public static void showNoNetwork(View view) {
        Snackbar.make(view, R.string.common_no_network, Snackbar.LENGTH_SHORT).show();
    }

    public static void showServerError(View view) {
        Snackbar.make(view, R.string.common_access_server_error, Snackbar.LENGTH_SHORT).show();
    }

    public static void showAction(Activity activity, String message, View.OnClickListener listener) {
        // Anchoring on the window's decor view means the caller needs no particular view; tapping
        // the action runs the listener and dismisses the bar.
        Snackbar.make(activity.getWindow().getDecorView(), message, Snackbar.LENGTH_LONG)
                .setAction("Retry", listener)
                .show();

    }

    public static void showAction(Activity activity, int message, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), message, Snackbar.LENGTH_LONG)
                .setAction("Retry", listener)
                .show();

    }

    /**
     * The retry argument is the action button's label in place of the default "Retry".
     */
    public static void showAction(Activity activity, String message, String retry, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), message, Snackbar.LENGTH_LONG)
                .setAction(retry, listener)
                .show();

    }

    public static void showAction(Activity activity, int message, String retry, View.OnClickListener listener) {
        Snackbar.make(activity.getWindow().getDecorView(), message, Snackbar.LENGTH_LONG)
                .setAction(retry, listener)
                .show();

    }

}
