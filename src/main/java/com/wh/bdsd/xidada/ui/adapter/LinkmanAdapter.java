/*
 * Shows pickable contacts backed by either MemberBean rows (students, or parents when isParent is
 * set) or TeacherBean rows, depending on the constructor used. Selection lives in a map from row
 * position to boolean, filled with false for every row at construction. Tapping a row flips its
 * entry, asks FragmentLinkman to recheck its select-all state and redraws. getSelectedLinkman
 * turns the true entries into a comma-separated string of parent, student or teacher ids, matching
 * the backing list.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.ui.teacher.FragmentLinkman;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;

public class LinkmanAdapter extends BaseAdapter {

	private FragmentLinkman fragment;

	/**
	 * Set only by the first constructor; when it is non-null it takes priority over list_tea
	 * everywhere below.
	 */
	private ArrayList<MemberBean> list;

	private ArrayList<TeacherBean> list_tea;

	private FinalBitmap finalBitmap;

	/**
	 * Keys are row positions. Entries exist only for rows present when initHashMapData ran, and
	 * setHashMap replaces the whole map.
	 */
	private HashMap<Integer, Boolean> hashMap;

	/**
	 * Read only when list is set; it switches the displayed name and the returned id to the
	 * parent's.
	 */
	private boolean isParent = false;

	public LinkmanAdapter(FragmentLinkman fragment,
			ArrayList<MemberBean> list, boolean isParent) {
		this.fragment = fragment;
		this.list = list;
		this.isParent = isParent;
		// The same drawable is used both while an avatar loads and when loading fails.
		finalBitmap = FinalBitmap.create(fragment.getActivity());
		finalBitmap.configLoadfailImage(R.drawable.linkman_load_fail_icon);
		finalBitmap.configLoadingImage(R.drawable.linkman_load_fail_icon);

		hashMap = new HashMap<Integer, Boolean>();

		initHashMapData();
	}

	public LinkmanAdapter(ArrayList<TeacherBean> list_tea,
			FragmentLinkman fragment) {
		this.fragment = fragment;
		this.list_tea = list_tea;
		finalBitmap = FinalBitmap.create(fragment.getActivity());
		finalBitmap.configLoadfailImage(R.drawable.linkman_load_fail_icon);
		finalBitmap.configLoadingImage(R.drawable.linkman_load_fail_icon);

		hashMap = new HashMap<Integer, Boolean>();

		initHashMapData();
	}

	/************** 给hashmap设置默认数据，默认所有的位置都不选中 *************/
	private void initHashMapData() {
		// getCount sizes the map to whichever list the constructor set, so this call must come
		// after that list is assigned.
		for (int i = 0; i < getCount(); i++) {
			getHashMap().put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<Integer, Boolean> hashMap) {
		this.hashMap = hashMap;
	}

	/******
	 * 获取被选中的联系人id，以逗号分隔
	 ****/
	public String getSelectedLinkman() {
		String str = "";
		boolean first = true;

		// HashMap key order is not position order. With positions 0 and 2 selected and student ids
		// "a" and "c", the result may be "a,c" or "c,a".
		Set<Integer> set = hashMap.keySet();
		Iterator<Integer> it = set.iterator();

		while (it.hasNext()) {
			int position = it.next();
			boolean b = hashMap.get(position);
			if (b) {
				// A comma is added before every selected id except the first; with nothing
				// selected the result is the empty string.
				if (!first) {
					str += ",";
				}
				first = false;
				if (list != null) {
					if (isParent) {
						str += list.get(position).getParentId();
					} else {
						str += list.get(position).getStuId();
					}
				} else if (list_tea != null) {
					str += list_tea.get(position).getTeacherId();
				}
			}
		}

		return str;
	}

	@Override
	public int getCount() {
		// Returns 0 when neither list is set, which leaves the selection map empty.
		return list != null ? list.size() : (list_tea != null ? list_tea.size()
				: 0);
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position)
				: (list_tea != null ? list_tea.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.adapter_linkman, null);
			holder.img_head_icon = (ImageView) convertView
					.findViewById(R.id.img_head_icon);
			holder.img_selector_mark = (ImageView) convertView
					.findViewById(R.id.img_selector_mark);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.frameLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For parents, a missing parent name falls back to the student name.
		if (list != null) {
			// 如果是家长列表
			if (isParent) {
				// 如果家长名称不存在，则显示小孩名字
				if (TextUtils.isEmpty(list.get(position).getParentName())) {
					holder.tv_name.setText(list.get(position).getStuName());
				} else {
					holder.tv_name.setText(list.get(position).getParentName());
				}
			} else {
				VerificationUtil.setViewValue(holder.tv_name, list.get(position)
						.getStuName());
			}
			// 加载图片
			finalBitmap.display(holder.img_head_icon,
					"http://img-server.example/" + list.get(position).getImageUrl());
		} else if (list_tea != null) {
			VerificationUtil.setViewValue(holder.tv_name, list_tea.get(position)
					.getTeacherName());
			// 加载图片
			finalBitmap.display(holder.img_head_icon,
					"http://img-server.example/");
		}

		/************ 点击之后修改数值 ************/
		holder.frameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the final parameter of this bind. The listener is replaced on every
				// bind, so a recycled row toggles its current entry.
				if (getHashMap().get(position)) {
					getHashMap().put(position, false);
				} else {
					getHashMap().put(position, true);
				}
				// The fragment rechecks its select-all state before the redraw that repaints the
				// toggled row.
				fragment.checkAllIsAllCheck();
				notifyDataSetChanged();
			}
		});

		// 改变item背景样式
		if (getHashMap().get(position)) {
			// Both branches set the background and the mark visibility, because a recycled row
			// still carries the look of the row it last showed.
			holder.frameLayout.setBackgroundResource(R.drawable.selector_frame);
			holder.img_selector_mark.setVisibility(View.VISIBLE);
		} else {
			holder.frameLayout.setBackgroundColor(fragment.getActivity()
					.getResources().getColor(R.color.transparent));
			holder.img_selector_mark.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView img_head_icon;
		ImageView img_selector_mark;
		TextView tv_name;
		FrameLayout frameLayout;
	}

}
