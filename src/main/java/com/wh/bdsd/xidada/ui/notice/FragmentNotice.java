/*
 * Shows one notice's title, sender, time and HTML body, or a placeholder when there is none. The
 * notice arrives in one of two ways: from the fragment's arguments when opened from the notice
 * list, or through show() from MainActivity, which can happen before the view exists. The notice
 * field bridges that gap, and showNotice renders whatever it holds once the views have been found.
 * The more link asks MainActivity to switch to its notice list fragment.
 */
package com.wh.bdsd.xidada.ui.notice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

/**
 * 公告：显示最新的一条通知，或在通知列表中选中的一条
 */
public class FragmentNotice extends FragmentBase {

	private TextView tv_title, tv_send, tv_time, tv_content, tv_more;
	// 要显示的通知，界面还没创建时先存着
	private NoticeBean notice;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notice, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, once the view exists; showNotice depends on them being set.
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		tv_send = (TextView) getView().findViewById(R.id.tv_send);
		tv_time = (TextView) getView().findViewById(R.id.tv_time);
		tv_content = (TextView) getView().findViewById(R.id.tv_content);
		tv_more = (TextView) getView().findViewById(R.id.tv_more);
		tv_more.setOnClickListener(this);

		// A notice in the arguments wins over one passed earlier through show(); with no arguments
		// and an existing notice list, the value from show() is kept.
		Bundle bundle = getArguments();
		if (bundle != null && bundle.getSerializable("NoticeBean") != null) {// 通知列表中选中的
			notice = (NoticeBean) bundle.getSerializable("NoticeBean");
		} else if (MyApplication.getInstance().getmNoticeList() == null) {// 未登录或已退出
			notice = null;
		}
		showNotice();
	}

	/**
	 * 显示一条通知，MainActivity取到最新通知时调用
	 */
	public void show(NoticeBean bean) {
		notice = bean;
		// Before the view is built the notice is only stored, and onActivityCreated renders it
		// later.
		if (getView() != null) {
			showNotice();
		}
	}

	private void showNotice() {
		// Clears every field, so text from an earlier notice does not remain on screen.
		if (notice == null) {
			tv_title.setText("暂无公告");
			tv_send.setText("");
			tv_time.setText("");
			tv_content.setText("");
			return;
		}
		VerificationUtil.setViewValue(tv_title, notice.getWikiTitle());
		VerificationUtil.setViewValue(tv_send, "发送人:" + notice.getTeacherId());
		VerificationUtil.setViewValue(tv_time, "发送时间:" + UtilTools.formatTime(notice.getTime()));
		// The body is trimmed and rendered as HTML; an empty or null body shows blank.
		tv_content.setText(TextUtils.isEmpty(notice.getWikiText()) ? "" : Html.fromHtml(notice.getWikiText().trim()));
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_more:// 查看全部通知
			// The hosting activity must be MainActivity for this cast to succeed.
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.setFragment(mainActivity.getNoticeListFragment());
			break;
		}
	}
}
