/*
 * Shows the app's prompt UI: confirm dialogs built from one custom layout, a plain info dialog, a
 * transparent progress dialog, an error alert, and debug toasts and logs. It also checks the
 * server's return code and shows an app-update dialog that downloads the new package through
 * DownloadManager. Two static fields each hold at most one tracked dialog. Every showCommonDialog
 * overload and showVersionDialog share the dialog field and close its previous content first,
 * while the progress dialog has its own field. Dialogs from showDialog and showErrorDialog are not
 * tracked.
 */
package com.solranex.ehighway.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solranex.ehighway.Global;
import com.solranex.ehighway.R;
import com.solranex.ehighway.application.MyApplication;
import com.solranex.ehighway.base.BaseVO;
import com.solranex.ehighway.reciever.InstallReceiver;
import com.solranex.ehighway.vo.Version;

import java.io.File;

/**
 * Description 弹出框处理工具类
 */
public class PromptUtil {
    /**
     * Compile-time flag gating showToastTest and showLogTest; while it is true both always output.
     */
    private  final static boolean isShow=true;//dubug 模式 标识
    /**
     * dialog holds whichever confirm or update dialog is current, and transparentProgressDialog
     * holds the current progress dialog; each is reset to null only when closed while showing.
     */
    private static Dialog dialog,transparentProgressDialog;//信息提示狂

    private static void showCommonDialog(Context context, String title, String info, String leftBtnText, String rightBtnText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Closing first keeps a single confirm dialog on screen; a dialog the user already
        // dismissed is not showing, so it is simply replaced.
        closeCommonDialog();
        dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, otherwise the platform rejects the
        // feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View quitDialogContent = LayoutInflater.from(context).inflate(R.layout.view_custom_dialog, null);//导入加载 view_custom_dialog 布局自定义弹出框
        AppCompatButton btCancel = quitDialogContent.findViewById(R.id.tv_cancel_dialog);//返回 按钮
        AppCompatButton btConfirm = quitDialogContent.findViewById(R.id.tv_confirm_dialog);//确认 按钮
        TextView tvTitle = quitDialogContent.findViewById(R.id.tv_title);//标题
        TextView tvInfo = quitDialogContent.findViewById(R.id.tv_info);//提示 信息
        btCancel.setText(leftBtnText);
        btConfirm.setText(rightBtnText);
        // Listeners are attached as given, so a caller's right listener leaves the dialog open
        // unless it calls closeCommonDialog itself.
        btCancel.setOnClickListener(leftListener);
        btConfirm.setOnClickListener(rightListener);
        dialog.setContentView(quitDialogContent);
        tvTitle.setText(title);
        tvInfo.setText(info);
        dialog.show();
    }
    //通常 确认 弹出框Begin====================================================
    /**
     * 通常弹出框
     * @param context 上下文context
     * @param titleId 弹出框 标题内容Id
     * @param infoId 弹出框 信息 内容Id
     * @param leftBtnTextId 返回按钮 名称 Id
     * @param rightBtnTextId 确定按钮 名称Id
     * @param rightListener 确定按钮处理 时间
     */
    public static void showCommonDialog(Context context, int titleId, int infoId, int leftBtnTextId, int rightBtnTextId, View.OnClickListener rightListener) {
        // Resolves every string resource and supplies a left listener that only closes the dialog.
        showCommonDialog(context, context.getString(titleId), context.getString(infoId), context.getString(leftBtnTextId), context.getString(rightBtnTextId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommonDialog();
            }
        }, rightListener);
    }

    /**
     * The title is fixed to the common tip string, and the caller owns both button actions,
     * including closing.
     */
    public static void showCommonDialog(Context context, int infoId, int leftBtnTextId, int rightBtnTextId, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        showCommonDialog(context, context.getString(R.string.common_tip), context.getString(infoId), context.getString(leftBtnTextId), context.getString(rightBtnTextId), leftListener, rightListener);
    }

    public static void showCommonDialog(Context context, int infoId, int leftBtnTextId, int rightBtnTextId, View.OnClickListener rightListener) {
        // Like the previous overload, but the left button defaults to simply closing the dialog.
        showCommonDialog(context, context.getString(R.string.common_tip), context.getString(infoId), context.getString(leftBtnTextId), context.getString(rightBtnTextId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommonDialog();
            }
        }, rightListener);
    }
    /**
     * 通常弹出框
     * @param context 上下文context
     * @param infoId 弹出框 信息 内容Id
     * @param rightListener 确定按钮处理 时间
     */
    public static void showCommonDialog(Context context, int infoId, View.OnClickListener rightListener) {
        // Button labels default to the common cancel and confirm strings.
        showCommonDialog(context, context.getString(R.string.common_tip), context.getString(infoId), context.getString(R.string.common_cancel), context.getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommonDialog();
            }
        }, rightListener);
    }

    public static void showCommonDialog(Context context, String info, View.OnClickListener rightListener) {
        showCommonDialog(context, context.getString(R.string.common_tip), info, context.getString(R.string.common_cancel), context.getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommonDialog();
            }
        }, rightListener);
    }

    public static void showCommonDialog(Context context, String info) {
        // The left button gets empty text and a null listener and is not hidden, unlike in
        // showDialog; the right button closes the dialog.
        showCommonDialog(context, context.getString(R.string.common_tip), info, "", context.getString(R.string.common_confirm), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommonDialog();
            }
        });
    }


    // 简短对话框
    public static void showDialog(Context mContext, String content) {
        // A null context shows nothing. The dialog is local and not stored, so closeCommonDialog
        // cannot close it and repeated calls stack dialogs.
        if (mContext != null) {
            final Dialog mDialog = new Dialog(mContext);
            // The no-title feature is requested on the window before setContentView below, which
            // is the order the platform requires.
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_custom_dialog, null);//导入加载 view_custom_dialog 布局自定义弹出框
            TextView titleTxtv = contentView.findViewById(R.id.tv_title);//标题
            TextView info = contentView.findViewById(R.id.tv_info);//提示信息
            AppCompatButton cancel = contentView.findViewById(R.id.tv_cancel_dialog);//返回按钮
            AppCompatButton confirm = contentView.findViewById(R.id.tv_confirm_dialog);//确定按钮
            // With cancel hidden, confirm is the only button; it and the back key, allowed by
            // setCancelable(true), dismiss the dialog.
            cancel.setVisibility(View.GONE);//隐藏返回按钮
            titleTxtv.setText(mContext.getString(R.string.common_tip));//标题文字相应的内容
            info.setText(content);//提示信息 相应的内容
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(contentView);
            mDialog.show();
        }

    }
  //通常 确认 弹出框End====================================================
   //待定 进度条Begin====================================================
    public static void showTransparentProgress(Context context, boolean canCancel) {
        // Replaces any showing progress dialog so only one is tracked; canCancel decides whether
        // the back key can dismiss it.
        closeTransparentDialog();
        transparentProgressDialog = new Dialog(context, R.style.Transparent);
        transparentProgressDialog.setContentView(R.layout.view_transparent_dialog);
        transparentProgressDialog.setCancelable(canCancel);
        transparentProgressDialog.show();
    }

    public static void closeTransparentDialog() {
        // Dismisses and clears only a showing dialog; calling it when none is showing does
        // nothing.
        if (transparentProgressDialog != null && transparentProgressDialog.isShowing()) {
            transparentProgressDialog.dismiss();
            transparentProgressDialog=null;
        }
    }
  //待定 进度条End====================================================
   //关闭通常 提示框Begin====================================================
    public static void closeCommonDialog() {
        // Also closes an update dialog from showVersionDialog, because it shares this field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
   //关闭通常 提示框End====================================================
   //ERROR信息 提示框Begin====================================================
    public static void showErrorDialog(Context context, String msg) {
        // Untracked system alert; its ok button has no listener, and an AlertDialog button click
        // dismisses the dialog by default.
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setNegativeButton("ok", null)
                .show();
    }
   //ERROR信息提示框End====================================================
    public static void showToastTest(Context context, String msg) {
        if (PromptUtil.isShow) {
            ToastUtil.showLongToast(context, msg);
        }
    }
    public static void showLogTest(String TAG, String msg) {
        if (PromptUtil.isShow) {
            Log.i(TAG, msg);
        }
    }
    /**
     * 返回值验证返回值是否有正常的结果
     *
     * @param retValue 后台请求返回的返回
     * @return 后台返回值中的code是否是真实的值
     */
    public static boolean retValueVerify(Context context, String retValue) {
        boolean retValueVerify = false;
        // An empty or null string toasts the empty-value message, and a body that parses to null
        // toasts the parse-error message. A return code of 3 toasts the server's return tip. Each
        // of these returns false; only return code 0 returns true, silently.
        if (!TextUtils.isEmpty(retValue)) {
            BaseVO baseVO = JSON.parseObject(retValue, BaseVO.class);
            if (baseVO != null) {
                if (baseVO.getReturnCode() == 0 ) {
                    retValueVerify = true;
                } else {
                    ToastUtil.showShortToast(context, baseVO.getReturnTip());
                }
            } else {
                ToastUtil.showShortToast(context, context.getString(R.string.common_data_parse_error));
            }
        } else {
            ToastUtil.showShortToast(context, context.getString(R.string.common_retvalue_empty_error));
        }
        return retValueVerify;
    }
    /**
     * 显示版本信息通知界面
     */
    public static void showVersionDialog(final Context context, Version version) {
        closeCommonDialog();
        // Delegates with isDownloading set to false.
        showVersionDialog(context,version,false);


    }
    /**
     * 显示版本信息通知界面
     */
    public static void showVersionDialog(final Context context, final Version version, boolean isDownloading) {
        closeCommonDialog();
        // With a null version the current dialog is still closed, but nothing new is shown.
        if (version != null) {
            // Stored in the shared dialog field, so closeCommonDialog and the buttons below close
            // it.
            dialog = new Dialog(context, R.style.Transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View updateDialogContent = LayoutInflater.from(context).inflate(R.layout.view_upload_dialog, null);//引入自定义Dialog的布局下升级层layout文件
            ImageView btCancel = updateDialogContent.findViewById(R.id.tv_cancel_dialog);//关闭对话框
            AppCompatButton btConfirm = updateDialogContent.findViewById(R.id.tv_confirm_dialog);//确认弹出框
            TextView tvTitle = updateDialogContent.findViewById(R.id.tv_title);//显示版本信息
            TextView tvInfo = updateDialogContent.findViewById(R.id.tv_info);//显示版本信息内容
            tvTitle.setText(version.getTitle());
            // Scrolling movement lets long release notes scroll inside the text view.
            tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvInfo.setText(version.getDescription());
            // 是否强制更新 updateType 1=>强制更新
            if (version.getUpdateType() == 1) {
                // updateType 1 stops the back key and hides the close icon, so confirm is the only
                // way out; INVISIBLE keeps the icon's space in the layout.
                dialog.setCancelable(false);
                btCancel.setVisibility(View.INVISIBLE);//隐藏关闭按钮
            }
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the refusal in a global flag that other code can read; an invisible
                    // icon takes no clicks, so forced updates do not reach this.
                    Global.updateCanceled = true;
                    closeCommonDialog();
                }
            });
            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the version string as the download notification's description and the
                    // app name as its title.
                    downloadApk(context, version.getDownloadPath(), version.getVersion(), context.getString(R.string.app_name));
                    closeCommonDialog();
                    // The download-complete receiver is registered on the application context, so
                    // it outlives the dialog and the calling screen.
                    InstallReceiver myReceiver = new InstallReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    // Priority takes effect only for ordered broadcasts, where the highest value
                    // is delivered first.
                    filter.setPriority(Integer.MAX_VALUE);
                    MyApplication.getAppContext().registerReceiver(myReceiver, filter);
                }
            });
            dialog.setContentView(updateDialogContent);
            dialog.show();
        }
    }

    /**
     * 下载apk安装包
     * @param downLoadUrl 下载地址
     * @param description 下载通知的描述
     * @param title 下载通知的标题
     */
    public static void downloadApk(final Context context, final String downLoadUrl, String description, String title) {

        File file = new File(Environment.getExternalStorageDirectory() + "/download/eluxing.apk");

        // An existing file at this fixed path is deleted first; if it exists but cannot be
        // deleted, nothing is downloaded.
        if (!file.exists() || file.delete()) {
            DownloadManager.Request request;
            try {
                // Request accepts only http and https URIs and throws otherwise, so a null or bad
                // URL ends the call without enqueueing.
                request = new DownloadManager.Request(Uri.parse(downLoadUrl));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(title);//更改名称下载
            request.setDescription(description);
            // allowScanningByMediaScanner exists only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "eluxing.apk");//name固定
            DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once; the download runs in the system service and ends with a
            // download-complete broadcast, which the update dialog registers a receiver for.
            manager.enqueue(request);
        }
    }
}
