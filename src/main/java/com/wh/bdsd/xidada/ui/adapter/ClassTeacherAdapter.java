/*
 * Lists the teachers of one class, one row per TeacherInfoBean, showing name, teacher id and
 * subject. Each row's modify link opens ModifyTeacherActivity, passing that row's teacher fields
 * along with the grade and class names given at construction, which are the same for every row.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.TeacherInfoBean;
import com.wh.bdsd.xidada.ui.headmaster.ModifyTeacherActivity;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

public class ClassTeacherAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference. getCount reads its current size, so changes to it must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<TeacherInfoBean> list;

	private String gradeName;

	private String className;

	public ClassTeacherAdapter(Context context,
			ArrayList<TeacherInfoBean> list, String gradeName, String className) {
		this.context = context;
		this.list = list;
		this.gradeName = gradeName;
		this.className = className;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when none is recycled; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_class_teacher, null);
			holder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			holder.tv_login_num = (TextView) convertView
					.findViewById(R.id.tv_login_num);
			holder.tv_modify = (TextView) convertView
					.findViewById(R.id.tv_modify);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VerificationUtil.setViewValue(holder.tv_name, list.get(position)
				.getTeacherName());// 老师姓名
		VerificationUtil.setViewValue(holder.tv_login_num, list.get(position)
				.getTeacherId());// 老师卡号
		VerificationUtil.setViewValue(holder.tv_sub, list.get(position)
				.getSubject());// 老师科目

		// 修改
		holder.tv_modify.setTag(position);
		// The position is read back from the tag set just above. That tag is refreshed on every
		// bind, so a recycled row always opens its current teacher.
		holder.tv_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Bundle bundle = new Bundle();
				// TeacherId carries the same value the row shows as the card number.
				bundle.putString("TeacherId", list.get(position).getTeacherId());
				bundle.putString("TeacherName", list.get(position).getTeacherName());
				bundle.putString("SubjectName", list.get(position).getSubject());
				bundle.putString("GradeName", gradeName);
				bundle.putString("ClassName", className);
				
				
				
				// No new-task flag is set, so context needs to be an Activity for this launch.
				Intent intent = new Intent(context, ModifyTeacherActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_sub;
		TextView tv_login_num;
		TextView tv_modify;
	}

}
