/*
 * Turns NoticeBean items into list rows. getView pulls the title, text, sender and time from the
 * bean and hands them to the static rowView. WrittenworkAdapter also calls rowView, so both lists
 * share one row layout and one way of formatting.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

/**
 * 各班通知列表的 adapter
 */
public class ClassToInformAdapter extends ArrayAdapter<NoticeBean> {

	public ClassToInformAdapter(Context context, ArrayList<NoticeBean> list) {
		super(context, R.layout.adapter_message_list, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeBean bean = getItem(position);
		// The teacherId value fills the name column.
		return rowView(getContext(), convertView, bean.getWikiTitle(), bean.getWikiText(), bean.getTeacherId(), bean.getTime());
	}

	/**
	 * 标题、内容摘要、发送人、时间一行（与通知列表同一行布局），书面作业列表也用它
	 */
	static View rowView(Context context, View convertView, String title, String text, String name, String time) {
		// A row is inflated only when the list offers no recycled view; every field is then
		// overwritten, so values from an earlier item never remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_list, null);
		}
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_title), title);
		((TextView) convertView.findViewById(R.id.tv_message)).setText(TextUtils.isEmpty(text) ? "" : Constant.htmlTagFilter(text, 20));
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_name), name);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(UtilTools.formatTime(time));
		return convertView;
	}
}
