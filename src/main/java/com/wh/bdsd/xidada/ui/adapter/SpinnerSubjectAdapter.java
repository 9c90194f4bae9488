/*
 * Shows subjects in a spinner by name while keeping the whole SubjectBean as the item, so
 * selection handlers can read its id from getItem.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.SubjectBean;

import java.util.ArrayList;

/**
 * 科目 spinner 的 adapter，getItem 返回 SubjectBean
 */
public class SpinnerSubjectAdapter extends ArrayAdapter<SubjectBean> {

	public SpinnerSubjectAdapter(Context context, ArrayList<SubjectBean> list) {
		super(context, R.layout.spinner_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows come from spinner_item, and the subject name goes into its text1 view.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, null);
		}
		((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getSubjectName());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The open dropdown reuses the closed-spinner row, so both show the same layout and text.
		return getView(position, convertView, parent);
	}
}
