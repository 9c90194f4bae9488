/*
 * Shows a toast for the given context, short by default; the three-argument form uses LENGTH_LONG
 * when isLong is true. Each call builds a new toast.
 */
package com.wh.bdsd.xidada.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 弹出提示
 */
public class ShowToast {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    /**
     * @param isLong true 时显示较长时间
     */
    public static void showToast(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
