/*
 * Shows a DatePickerDialog opened on today's date and passes the picked date to the listener with
 * a one-based month. The context and listener are given only through the constructor and are used
 * when the dialog is built and when a date is set.
 */
package com.wh.bdsd.xidada.util;

import java.util.Calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * 日期选择框，默认今天
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Context context;
    private OnDateChangeListener listener;

    public DatePickerFragment(Context context, OnDateChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        return new DatePickerDialog(context, this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The dialog reports months zero-based, so picking March arrives as 2 and is passed on as 3.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // 月份从 1 开始
        listener.setDate(year, month + 1, day);
    }

    public interface OnDateChangeListener {
        void setDate(int year, int month, int day);
    }
}
