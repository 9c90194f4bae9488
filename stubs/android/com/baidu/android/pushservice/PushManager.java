// Stand-in for the Baidu push SDK's PushManager, written from the app's calls: it keeps the tags on the
// device and answers each call by a RECEIVE broadcast to the app's own push receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    private static final String PREFS = "push_service";
    private static final String KEY_TAGS = "tags";

    /** For tests: the next this many setTags/delTags calls fail as without a network (10001); nothing is kept. */
    public static int failures;

    /**
     * loginType and apiKey are ignored and success is broadcast at once, whereas the Baidu SDK
     * uses the key to bind with its push server.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        context.sendBroadcast(answer(context, "bind"));
    }

    public static void listTags(Context context) {
        Intent intent = answer(context, "listTags");
        intent.putStringArrayListExtra("tags", new ArrayList<String>(getTags(context)));
        context.sendBroadcast(intent);
    }

    public static void setTags(Context context, List<String> tags) {
        if (failed(context, "setTags", tags)) return;
        Set<String> stored = getTags(context);
        stored.addAll(tags);
        saveTags(context, stored);
        context.sendBroadcast(tagsAnswer(context, "setTags", tags));
    }

    public static void delTags(Context context, List<String> tags) {
        if (failed(context, "delTags", tags)) return;
        Set<String> stored = getTags(context);
        stored.removeAll(tags);
        saveTags(context, stored);
        context.sendBroadcast(tagsAnswer(context, "delTags", tags));
    }

    private static Intent answer(Context context, String method) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", method);
        intent.putExtra("error", 0);
        return intent;
    }

    private static Intent tagsAnswer(Context context, String method, List<String> tags) {
        Intent intent = answer(context, method);
        intent.putStringArrayListExtra("success_tags", new ArrayList<String>(tags));
        intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
        return intent;
    }

    private static boolean failed(Context context, String method, List<String> tags) {
        if (failures == 0) return false;
        failures--;
        Intent intent = answer(context, method);
        intent.putExtra("error", 10001);
        intent.putStringArrayListExtra("success_tags", new ArrayList<String>());
        intent.putStringArrayListExtra("fail_tags", new ArrayList<String>(tags));
        context.sendBroadcast(intent);
        return true;
    }

    private static Set<String> getTags(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new HashSet<String>(sp.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_TAGS, tags).commit();
    }
}
