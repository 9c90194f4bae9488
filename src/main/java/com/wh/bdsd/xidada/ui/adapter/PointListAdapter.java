/*
 * Lists point records with a description, a signed amount and a formatted time; each call rewrites
 * every field, so recycled rows show the current item.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.PointBean;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

/**
 * 积分记录列表的 adapter
 */
public class PointListAdapter extends ArrayAdapter<PointBean> {

	public PointListAdapter(Context context, ArrayList<PointBean> list) {
		super(context, R.layout.item_point, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_point, null);
		}
		PointBean bean = getItem(position);
		// In the amount text below, any stype other than 1 gets a minus sign: stype 0 with snum 5
		// shows -5, and an unexpected stype 2 would also show -5.
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_describe), bean.getSmiaoshu());
		// stype 1 收入，0 支出
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_num), (bean.getStype() == 1 ? "+" : "-") + bean.getSnum());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(UtilTools.formatTime(bean.getSdatetime()));
		return convertView;
	}
}
