/*
 * Shows RecordBean entries one row each, using the adapter_record_list_item layout. getCount and
 * getItem index the list directly, so it must not be null. On first inflate, each row's five
 * TextViews are cached in a ViewHolder, and every bind fills them through
 * VerificationUtil.setViewValue.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.RecordBean;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<RecordBean>list;
	/**
	 * The list is held by reference, so changes made by the caller show after
	 * notifyDataSetChanged.
	 */
	public RecordAdapter(Context context, ArrayList<RecordBean> list) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up. Recycled rows take their holder from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_record_list_item, null);
			holder.tv_expoint = (TextView) convertView.findViewById(R.id.tv_expoint);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
			holder.tv_today_record = (TextView) convertView.findViewById(R.id.tv_today_record);
			holder.tv_total_record = (TextView) convertView.findViewById(R.id.tv_total_record);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The name field shows the user id value of the record.
		VerificationUtil.setViewValue(holder.tv_name, list.get(position).getTguserId());
		VerificationUtil.setViewValue(holder.tv_expoint, list.get(position).gettGSpecialName());
		VerificationUtil.setViewValue(holder.tv_sub, list.get(position).getTgsubject());
		// With getJrtg returning 3, the row reads 今天通3关, meaning "passed 3 levels today".
		VerificationUtil.setViewValue(holder.tv_today_record, "今天通"+list.get(position).getJrtg()+"关");
		// With getTgnum returning 12, this reads 已通到12关, meaning "reached level 12".
		VerificationUtil.setViewValue(holder.tv_total_record, "已通到"+list.get(position).getTgnum()+"关");


		return convertView;
	}

	static class ViewHolder{
		TextView tv_name;
		TextView tv_total_record;
		TextView tv_today_record;
		TextView tv_expoint;
		TextView tv_sub;
	}
}
