/*
 * Fills the side menu with the labels for the role that is read once, at construction; a role
 * change needs a new adapter to show a different menu.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;

/**
 * 侧滑菜单的 adapter，按当前角色显示菜单，每一行对应NavigationDrawerFragment.onItemClick的一个位置，
 * 名称就是打开的界面的标题
 */
public class SplitListViewAdapter extends ArrayAdapter<String> {

	public SplitListViewAdapter(Context context) {
		super(context, R.layout.item_split_list, items(ControlRole.getRole()));
	}

	/**
	 * The order within each array is what the click positions rely on, so reordering or inserting
	 * a label shifts which screen each position opens.
	 */
	private static String[] items(int role) {
		switch (role) {
		case ControlRole.TEACHER_ROLE:
			return new String[]{"布置书面作业", "发布公告", "家校互联", "查看提分王通关记录", "查看成绩", "查看积分", "查看书面作业"};
		case ControlRole.HEADMASTER_ROLE:
			return new String[]{"发布公告", "查看各班通知", "家校互联", "查看班级老师", "查看学生成绩"};
		case ControlRole.PARENT_ROLE:
			return new String[]{"查看作业", "查看成绩", "查看书面作业", "查看提分王通关记录"};
		default:// 学生；未登录时点任一项都去登录
			return new String[]{"查看作业", "家校互联", "查看成绩", "查看书面作业"};
		}
	}
}
