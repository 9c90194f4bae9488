/*
 * Shows homework rows for one list whose completion state is fixed when the adapter is built. The
 * same class serves both the finished and the unfinished lists through the finished flag. Every
 * field is rewritten on each call, so recycled rows show the current item.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.HomeworkBean;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

/**
 * 已完成/未完成作业列表的 adapter
 */
public class FragmentHomeworkAdapter extends ArrayAdapter<HomeworkBean> {

	/**
	 * Applies to every row, so a single adapter never mixes finished and unfinished labels.
	 */
	private boolean finished;

	public FragmentHomeworkAdapter(Context context, ArrayList<HomeworkBean> list, boolean finished) {
		super(context, R.layout.item_homework, list);
		this.finished = finished;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_homework, null);
		}
		HomeworkBean bean = getItem(position);
		// Content is rendered as HTML through Html.fromHtml, while empty or null content shows
		// blank instead of being passed to fromHtml.
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_subject), bean.getSubject());
		((TextView) convertView.findViewById(R.id.tv_state)).setText(finished ? "已完成" : "未完成");
		((TextView) convertView.findViewById(R.id.tv_content)).setText(TextUtils.isEmpty(bean.getContent()) ? "" : Html.fromHtml(bean.getContent()));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(UtilTools.formatTime(bean.getTime()));
		return convertView;
	}
}
