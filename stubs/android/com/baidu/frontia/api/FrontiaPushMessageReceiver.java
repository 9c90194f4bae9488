// Stand-in for the Baidu Frontia SDK's FrontiaPushMessageReceiver, written from the app's calls: it turns the
// push broadcasts (see PushManager) into the callbacks MyPushMessageReceiver overrides.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
        } else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
        } else if (PushManager.ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            int error = intent.getIntExtra("error", 0);
            if ("bind".equals(method)) {
                // Bind results carry null appid, userId, channelId and requestId in this stub,
                // whereas the SDK passes the ids it registered.
                onBind(context, error, null, null, null, null);
            } else if ("listTags".equals(method)) {
                onListTags(context, error, intent.getStringArrayListExtra("tags"), null);
            } else if ("setTags".equals(method)) {
                onSetTags(context, error, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), null);
            } else if ("delTags".equals(method)) {
                onDelTags(context, error, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), null);
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid,
                                String userId, String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title,
                                               String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode,
                                   List<String> sucessTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode,
                                   List<String> sucessTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    /**
     * onReceive never calls onUnbind in this stub, whereas the SDK receiver reports unbind results
     * through it.
     */
    public abstract void onUnbind(Context context, int errorCode, String requestId);
}
