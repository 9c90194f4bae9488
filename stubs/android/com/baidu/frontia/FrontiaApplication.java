// Stand-in for the Baidu Frontia SDK's FrontiaApplication, written from the app's calls (MyApplication.onCreate).
package com.baidu.frontia;

import android.content.Context;

/**
 * Unlike the SDK's FrontiaApplication, this class does not extend Application.
 */
public class FrontiaApplication {

    // 推送服务由 PushManager 在本机模拟，无需初始化
    public static void initFrontiaApplication(Context context) {
    }
}
