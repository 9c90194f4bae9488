/*
 * Keeps one shared progress dialog in the static dialog field. showDialog builds and shows a new
 * one only when none is showing and otherwise reuses the visible one. Each call replaces the
 * cancel listener, so a cancel stops only the request passed in the latest call.
 */
package com.wh.bdsd.xidada.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;

/**
 * 网络请求进度框，同一时间只显示一个
 */
public class ConnectDialog {

    public static Dialog dialog;

    public static void showDialog(Context context) {
        showDialog(context, null);
    }

    /**
     * 取消进度框时取消请求
     */
    public static void showDialog(Context context, final Request<?> request) {
        if (dialog == null || !dialog.isShowing()) {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("正在加载...");
            // Touching outside does not dismiss it, but the back key still cancels it and fires
            // the cancel listener.
            pd.setCanceledOnTouchOutside(false);
            dialog = pd;
            dialog.show();
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
    }
}
