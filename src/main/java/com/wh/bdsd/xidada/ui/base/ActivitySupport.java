/*
 * Base activity that registers each instance with MyApplication when created. It wraps the shared
 * ConnectDialog progress dialog and offers jump overloads for starting other screens. Every jump
 * overload ends in the Bundle version. String parameters go under KEY_STR and int parameters under
 * KEY, and overloads without a parameter send an empty string under KEY_STR. onClick ignores
 * clicks that MultipleClicksUtil reports as fast double clicks.
 */
package com.wh.bdsd.xidada.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.util.ConnectDialog;
import com.wh.bdsd.xidada.util.MultipleClicksUtil;

public class ActivitySupport extends FragmentActivity implements
		View.OnClickListener {
	protected static final String KEY_STR = "activity_str";
	protected static final String KEY = "activity_num";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	// 显示进度
	protected void showProgress() {
		ConnectDialog.showDialog(this);
	}

	protected void dismissProgress() {
		// ConnectDialog.dialog is a static field, so this dismisses whichever dialog it last held.
		if (ConnectDialog.dialog != null)
			ConnectDialog.dialog.dismiss();
	}

	// 进度框是否显示
	protected boolean isProgressDialogShow() {
		return ConnectDialog.dialog != null && ConnectDialog.dialog.isShowing();
	}

	// 启动界面
	protected void jump(Class<?> clazz, Bundle extra, boolean finishSelf) {
		Intent intent = new Intent(this, clazz);
		if (extra != null)
			intent.putExtras(extra);
		startActivity(intent);
		// Finishing after startActivity removes this screen from the back stack.
		if (finishSelf)
			finish();
	}

	protected void jump(Class<?> clazz, String param, boolean finishSelf) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_STR, param);
		jump(clazz, bundle, finishSelf);

	}

	protected void jump(Class<?> clazz, int param, boolean finishSelf) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY, param);
		jump(clazz, bundle, finishSelf);

	}

	protected void jump(Class<?> clazz, boolean finishSelf) {
		// Receivers still find KEY_STR, holding an empty string.
		jump(clazz, "", finishSelf);
	}

	protected void jump(Class<?> clazz, String param) {
		jump(clazz, param, false);
	}

	protected void jump(Class<?> clazz) {
		jump(clazz, "", false);
	}

	@Override
	public void onClick(View view) {
		// The early return only leaves this method. An overriding subclass gets no result from
		// super.onClick, so it must make its own check.
		boolean prevent = MultipleClicksUtil.isFastDoubleClick();
		if (prevent)
			return;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
	}

}
