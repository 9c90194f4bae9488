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
		return rowView(getContext(), convertView, bean.getWikiTitle(), bean.getWikiText(), bean.getTeacherId(), bean.getTime());
	}

	/**
	 * 标题、内容摘要、发送人、时间一行（与通知列表同一行布局），书面作业列表也用它
	 */
	static View rowView(Context context, View convertView, String title, String text, String name, String time) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_list, null);
		}
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_title), title);
		((TextView) convertView.findViewById(R.id.tv_message)).setText(TextUtils.isEmpty(text) ? "" : Constant.htmlTagFilter(text, 20));
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_name), name);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(formatTime(time));
		return convertView;
	}

	/**
	 * 时间显示：今天只显示时分，今年的显示月日时分，其它显示年月日时分（如 2014-05-01T08:30:00）
	 */
	public static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		String str_date = time.replace("T", " ");
		if (UtilTools.theSameYear(str_date)) {
			if (UtilTools.isToday(str_date)) {
				return UtilTools.DateToStr(UtilTools.StrToDate(str_date), "HH:mm");
			}
			return UtilTools.DateToStr(UtilTools.StrToDate(str_date), "MM-dd HH:mm");
		}
		return UtilTools.DateToStr(UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm");
	}
}
