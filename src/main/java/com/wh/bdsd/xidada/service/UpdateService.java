/*
 * Downloads the app's installer package on a background thread and then opens the system install
 * screen. onStartCommand starts the worker. The worker posts SUCCESS with the file, or FAILURE, to
 * the handler. handleMessage runs on the thread that created the service; it launches the
 * installer or shows a toast, then stops the service in both cases.
 */
package com.wh.bdsd.xidada.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.wh.bdsd.xidada.http.HttpConnection;
import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.ShowToast;

import java.io.File;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdateService extends Service {
    private static final String APK_URL = "http://app.example/download/xidada.apk"; // 安装包地址
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The target path is fixed, so every run writes the same file under the external storage
        // root.
        final File file = new File(Environment.getExternalStorageDirectory().getPath()
                + Constant.DOWNLOAD_FOLDER + File.separator + "xidada.apk");
        // Network I/O runs off the main thread; only the result crosses back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new HttpConnection().downloadFile(APK_URL, file);
                    Message message = handler.obtainMessage(SUCCESS);
                    message.obj = file;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes anything partly written before reporting the failure.
                    HttpConnection.deleteFile(file);
                    handler.sendEmptyMessage(FAILURE);
                }
            }
        }).start();
        // If the system kills the service during a download, it is not restarted.
        return START_NOT_STICKY;
    }

    // 处理下载结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile((File) msg.obj),
                            "application/vnd.android.package-archive");
                    // Needed because the activity is started from a service context, which has no
                    // task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case FAILURE:
                    ShowToast.showToast(UpdateService.this, "新版本下载失败");
                    break;
            }
            // Runs after either outcome, so the service ends once the result is handled.
            stopSelf();
        }
    };
}
