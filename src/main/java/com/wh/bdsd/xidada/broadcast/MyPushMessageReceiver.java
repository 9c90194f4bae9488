/*
 * Turns incoming push messages into a system notification and keeps the device's push tags matched
 * to the logged-in user. onMessage splits the message text on ':' and picks an alert text from the
 * third field. It then calls isAppRunning, so that setNotiType points the notification at the
 * app's current top screen, or at TransitionActivity when the app has no running task. onListTags
 * compares the device's tag list with the user's id and calls setTags or delTags. Their results
 * come back through onSetTags and onDelTags, which share the static retry counter.
 */
package com.wh.bdsd.xidada.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.ui.TransitionActivity;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

    /**
     * Expected values of the third field of a push message; any other value makes onMessage ignore
     * the message.
     */
    private static final String RECEIVEMSG = "0";  //收到消息
    private static final String RECEIVEHOMEWORK = "1";  //收到家庭作业

    /**
     * Alert texts used as the notification body, for a chat message and for homework respectively.
     */
    private static final String ALERTBYMSG = "????????????";
    private static final String ALERTBYHOMEWORK = "??????????????";

    /**
     * Index of the status field after splitting on ':'; it is only valid because onMessage first
     * checks for exactly three parts.
     */
    private static final int STATUSINDEX = 2;
    private static final int MAXRETRY = 3;  //设置或删除标签失败后连续重试的最多次数
    /**
     * Static and shared by onSetTags and onDelTags, so failures of either kind count together for
     * the life of the process; a success of either kind resets it to 0.
     */
    private static int retry = 0;

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        Log.e("onMessage", message);
        // String.split drops trailing empty strings, so "a:b:1" gives three parts and picks the
        // homework alert, while "a:b:" gives only two parts and the message is skipped.
        String[] strs = message.split(":");

        if (strs.length == 3) {
            String msg = strs[STATUSINDEX];
            String toastContent;
            if (RECEIVEMSG.equals(msg)) {
                toastContent = ALERTBYMSG;
            } else if (RECEIVEHOMEWORK.equals(msg)) {
                toastContent = ALERTBYHOMEWORK;
            } else {
               // Unknown status values produce no notification at all.
               return;
            }

            //获取当前栈顶activity名称
            String topActivity = isAppRunning(context);


            //说明app已经启动
            if (!TextUtils.isEmpty(topActivity)) {
                // Targeting the current top activity means a tap returns the user to the screen
                // they left instead of restarting the app flow.
                setNotiType(context, R.drawable.logo, context.getResources().getString(
                        R.string.app_name), toastContent, topActivity);
            } else {//说明app还未启动
                // With no running task for this package, a tap starts the app from
                // TransitionActivity.
                setNotiType(context, R.drawable.logo, context.getResources().getString(
                        R.string.app_name), toastContent, TransitionActivity.class.getName());
            }
        }
    }





    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
      //通知消息被点击时的回调
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        //设置标签时的回调
     if(errorCode != 0){
         // The post-increment compares the old value, so with MAXRETRY 3 only failures seen while
         // retry is 0, 1 and 2 resubmit failTags; after that nothing retries until a success
         // resets the counter.
         if(retry++ < MAXRETRY) PushManager.setTags(context,failTags);
     }else{
        retry = 0;
        Log.e("setTags","?????");
     }
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        //删除标签时的回调
        if(errorCode != 0){
            // Same rule as onSetTags, using the same counter, and resubmitting only the tags that
            // failed to delete.
            if(retry++ < MAXRETRY) PushManager.delTags(context,failTags);
        }else{
            retry = 0;
            Log.e("onDelTags","????");
        }
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        //查询标签
        if(errorCode == 0){
            // The tag is the user's own id, chosen by role; for any other role the method returns
            // without changing tags.
            String tag = null;
            if(ControlRole.getRole() == ControlRole.STUDENT_ROLE){
                     tag = MyApplication.getInstance().getmMemberBean().getStuId();
            }else if(ControlRole.getRole() == ControlRole.PARENT_ROLE){
                    tag = MyApplication.getInstance().getmMemberBean().getParentId();
            }else if(ControlRole.getRole() == ControlRole.TEACHER_ROLE || ControlRole.getRole() == ControlRole.HEADMASTER_ROLE){
                    tag = MyApplication.getInstance().getmTeacherBean().getTeacherId();
            }else{
                return;
            }
            // The device has no tags yet, so only the user's tag is added.
            if(tags == null || tags.size() == 0){
                ArrayList<String> add = new ArrayList<String>();
                add.add(tag);
                PushManager.setTags(context,add);
                return ;
            }
            if(tags != null) {
                // Collects every tag that differs from the user's id. Example: tags [A, B] with
                // tag C gives del [A, B]; del is as long as tags, so C was absent and is set, then
                // A and B are deleted. With tags [A, C], only A is deleted.
                ArrayList<String> del = new ArrayList<String>();
                for (int i = 0; i < tags.size(); i++) {
                    if (!tags.get(i).equals(tag)) {
                        del.add(tags.get(i));
                    }
                }
                if (del.size() == tags.size()) {
                    ArrayList<String> add = new ArrayList<String>();
                    add.add(tag);
                    PushManager.setTags(context, add);
                }
                // Runs even when del is empty, which is the case when the user's own tag is the
                // only one present.
                PushManager.delTags(context,del);
            }
        }else{
            Log.e("errorCode",String.valueOf(errorCode));
        }

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        //解除绑定时的回调
    }

    /**
     * 判断app是否已经启动
     *
     * @param context
     * @return
     */
    private String isAppRunning(Context context) {
        // Scans up to 100 running tasks and returns the top activity class of the first task whose
        // top and base activities both belong to Constant.PACKAGENAME, or null if none match;
        // onMessage treats null as the app not being started.
        String topActivity = null;
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if(info.topActivity.getPackageName().equals(Constant.PACKAGENAME)&&
                    info.baseActivity.getPackageName().equals(Constant.PACKAGENAME)) {
                topActivity = info.topActivity.getClassName();
                break;
            }
        }
        return topActivity;
    }


    private void sendBroadCastToOnLineMessageActivity(Context context) {
    }

    private void setNotiType(Context context, int iconId, String contentTitle,
                             String contentText, String ActivityName) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // MAIN plus LAUNCHER with RESET_TASK_IF_NEEDED makes the tap act like a launcher start
        // aimed at the given activity class in this package.
        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setComponent(new ComponentName(
                context.getPackageName(), ActivityName));
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent appIntent = PendingIntent.getActivity(
                context, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        // Tapping removes the notification, and it plays the default sound.
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = iconId;
        myNoti.tickerText = contentTitle;
        myNoti.defaults = Notification.DEFAULT_SOUND;
        myNoti.setLatestEventInfo(context, contentTitle, contentText,
                appIntent);
        // The id is fixed at 0, so each new push replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0, myNoti);
    }
}
