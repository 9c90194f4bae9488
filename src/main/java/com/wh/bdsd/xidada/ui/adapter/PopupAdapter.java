/*
 * Backs popup lists that hold either ClassInfoBean items or plain strings. Both constructors pass
 * their list through a raw List cast into one ArrayAdapter<Object>. getView picks the text by
 * checking each item's type.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.ClassInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出框列表的 adapter，显示年级/班级名或字符串
 */
public class PopupAdapter extends ArrayAdapter<Object> {

	@SuppressWarnings("unchecked")
	public PopupAdapter(ArrayList<ClassInfoBean> list_clazz, Context context) {
		// The raw cast lets the caller's typed list serve as the adapter's backing list.
		super(context, R.layout.item_popup, (List) list_clazz);
	}

	@SuppressWarnings("unchecked")
	public PopupAdapter(Context context, ArrayList<String> list) {
		super(context, R.layout.item_popup, (List) list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_popup, null);
		}
		// Any item that is not a ClassInfoBean is cast to String, so only those two types may be
		// in the list; the inflated row root is itself the TextView.
		Object item = getItem(position);
		((TextView) convertView).setText(item instanceof ClassInfoBean ? ((ClassInfoBean) item).getGradeName() : (String) item);
		return convertView;
	}
}
