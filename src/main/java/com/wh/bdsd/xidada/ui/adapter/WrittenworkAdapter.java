/*
 * Shows written homework in the same row layout as the notice list, by delegating to
 * ClassToInformAdapter.rowView with the chat title, content, date and a name that depends on the
 * role.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.WrittenHomeworkBean;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;

import java.util.ArrayList;

/**
 * 书面作业列表的 adapter
 */
public class WrittenworkAdapter extends ArrayAdapter<WrittenHomeworkBean> {

	public WrittenworkAdapter(Context context, ArrayList<WrittenHomeworkBean> list) {
		super(context, R.layout.adapter_message_list, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WrittenHomeworkBean bean = getItem(position);
		// 老师看的是发出的作业，显示接收人
		String name = ControlRole.TEACHER_ROLE == ControlRole.getRole() ? bean.getReceiveUserName() : bean.getUserName();
		// For any role other than teacher, the sender's user name is shown; the summary and time
		// then get the same formatting as notices.
		return ClassToInformAdapter.rowView(getContext(), convertView, bean.getChat_Title(), bean.getChat_Content(), name,
				bean.getChat_Date());
	}
}
