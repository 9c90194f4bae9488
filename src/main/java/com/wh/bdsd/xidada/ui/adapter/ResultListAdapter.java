/*
 * Shows each ResultBean as a row with a name and a score, reusing recycled row views.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.ResultBean;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

/**
 * 学生成绩列表的 adapter
 */
public class ResultListAdapter extends ArrayAdapter<ResultBean> {

	public ResultListAdapter(Context context, ArrayList<ResultBean> list) {
		super(context, R.layout.item_result, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_result, null);
		}
		// Both fields are set on every call, so a recycled row never keeps another student's
		// values; the score is shown as the raw string.
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_name), getItem(position).getStuName());
		VerificationUtil.setViewValue((TextView) convertView.findViewById(R.id.tv_score), getItem(position).getScore());
		return convertView;
	}
}
