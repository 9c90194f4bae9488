/*
 * Keeps one app-wide last-click time; a call within 500 ms of the last accepted click is rejected
 * and does not move that time.
 */
package com.wh.bdsd.xidada.util;

/**
 * 防止连续点击
 */
public class MultipleClicksUtil {

    private static long lastClickTime;

    /**
     * 距上次点击不足 500 毫秒返回 true
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (0 < interval && interval < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
