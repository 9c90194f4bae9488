/*
 * Fills text views and checks required inputs, where a value is blank when it is null or only
 * whitespace. The array validators go through the values in order and stop at the first blank one,
 * toasting its matching message, so one check shows at most one prompt.
 */
package com.wh.bdsd.xidada.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 控件赋值与必填项验证
 */
public class VerificationUtil {

    /**
     * 给控件赋值，null 显示为空
     */
    public static void setViewValue(TextView view, String value) {
        view.setText(value == null ? "" : value);
    }

    /**
     * 不为空返回 true
     */
    public static boolean validator(String value) {
        // trim removes spaces and control characters, so "  " counts as blank.
        return value != null && value.trim().length() > 0;
    }

    /**
     * 为空时提示 message 并返回 false
     */
    public static boolean validator(Context context, String value, String message) {
        if (!validator(value)) {
            ShowToast.showToast(context, message);
            return false;
        }
        return true;
    }

    /**
     * 验证控件（EditText/TextView）的文字，提示第一个为空的项
     */
    public static boolean requiredFieldValidator(Context context, View[] views, String[] messages) {
        String[] values = new String[views.length];
        for (int i = 0; i < views.length; i++) {
            // Every view must be a TextView, EditText included, for this cast; messages must have
            // at least as many entries as views.
            values[i] = ((TextView) views[i]).getText().toString();
        }
        return requiredFieldValidator(context, values, messages);
    }

    public static boolean requiredFieldValidator(Context context, String[] values, String[] messages) {
        for (int i = 0; i < values.length; i++) {
            // Returns at the first blank value, so later values are not checked.
            if (!validator(context, values[i], messages[i])) {
                return false;
            }
        }
        return true;
    }
}
