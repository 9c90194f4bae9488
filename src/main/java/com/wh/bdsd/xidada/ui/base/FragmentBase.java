/*
 * Fragment version of the same progress and jump helpers, using the same KEY_STR and KEY extras.
 * It reaches its context and starts activities through getActivity(), so each call needs the
 * fragment to be attached to an activity. onClick filters fast double clicks. onItemClick is an
 * empty default for subclasses to override.
 */
package com.wh.bdsd.xidada.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.wh.bdsd.xidada.util.ConnectDialog;
import com.wh.bdsd.xidada.util.MultipleClicksUtil;

public class FragmentBase extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
	protected static final String KEY_STR = "activity_str";
	protected static final String KEY = "activity_num";



	// 显示进度
	protected void showProgress() {
		ConnectDialog.showDialog(getActivity());
	}

	protected void dismissProgress() {
		// Static shared dialog, the same one the activity helpers use.
		if (ConnectDialog.dialog != null)
			ConnectDialog.dialog.dismiss();
	}

	// 进度框是否显示
	protected boolean isProgressDialogShow() {
		return ConnectDialog.dialog != null && ConnectDialog.dialog.isShowing();
	}

	// 启动界面
	protected void jump(Class<?> clazz, Bundle extra, boolean finishSelf) {
		Intent intent = new Intent(getActivity(), clazz);
		if (extra != null)
			intent.putExtras(extra);
		// The host activity starts the new screen, and finishSelf finishes that whole activity,
		// not just this fragment.
		getActivity().startActivity(intent);
		if (finishSelf)
			getActivity().finish();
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
		boolean prevent = MultipleClicksUtil.isFastDoubleClick();
		if (prevent)
			return;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
