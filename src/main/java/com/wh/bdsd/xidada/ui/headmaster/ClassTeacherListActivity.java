/*
 * Shows a paged list of a school's teachers, optionally narrowed by the grade, class and teacher
 * name passed in the launching intent. initData reads those extras, sets the title and asks for
 * page 0. Every request goes through requestClassTeacherList, which pages 10 rows at a time: a
 * refresh rebuilds the list and adapter, while a load-more appends to it. currPage is shared by
 * onRefresh, onLoadMore and the error callback, which together keep it pointing at the last page
 * requested.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.TeacherInfoBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.ClassTeacherAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClassTeacherListActivity extends ActivitySupport implements XListView.IXListViewListener {
	
	private LinearLayout head_back;
	private TextView head_title_name;
	private XListView listView;
	/**
	 * Filled from intent extras in initData; a missing extra makes the field null, which the
	 * request treats the same as an empty string.
	 */
	private String 	teacherName = "" , gradeName = "" , className = "";
	private ClassTeacherAdapter adapter;
	private ArrayList<TeacherInfoBean> teachers;
	/**
	 * Zero-based page index sent as PageIndex. onRefresh resets it and onLoadMore increments it
	 * before requesting; a failed load-more decrements it again.
	 */
	private int currPage = 0;
	
	private HttpGetData hgd;
	/**
	 * oncreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_teacher);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		listView = (XListView) findViewById(R.id.listView);
		
		initListener();
		initData();
	}
	/**
	 * 初始化监听
	 */
	private void initListener() {
		head_back.setOnClickListener(this);
		listView.setXListViewListener(this);
		// Paging starts switched on; getArrayList turns it off once a short or empty page arrives.
		listView.setPullLoadEnable(true);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		hgd = new HttpGetData(this);
		
		teacherName = getIntent().getStringExtra("TeacherName");
		gradeName = getIntent().getStringExtra("GradeName");
		className = getIntent().getStringExtra("ClassName");
		
		// With neither grade nor class given, the whole-school title is used; otherwise the two
		// are joined, so "G1" and "C2" give the title "G1C2".
		if (TextUtils.isEmpty(gradeName) && TextUtils.isEmpty(className)) {
			head_title_name.setText("查看全校老师");
		}else {
			head_title_name.setText(gradeName+className);
		}
		// The first load shows the progress dialog and, with isRefresh true, replaces any rows.
		requestClassTeacherList(MyApplication.getInstance().getmTeacherBean().getSchoolId(), gradeName, className , teacherName , true , true);
	}
	/**
	 * 请求班级老师
	 */
	@SuppressWarnings("unchecked")
	private void requestClassTeacherList(String schoolId , final String gradeName , final String className ,String teacherName , final boolean isRefresh , final boolean isShowDialog) {
		// GradeName and ClassName are always sent, as an empty string when missing, while
		// TeacherName is added only when non-empty.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetSchoolTeacher");
		map.put("PageIndex", currPage + "");
		map.put("PageSize", "10");
		map.put("SchoolId", schoolId);
		if (TextUtils.isEmpty(gradeName)) {
			map.put("GradeName", "");
		}else {
			map.put("GradeName", gradeName);
		}
		if (TextUtils.isEmpty(className)) {
			map.put("ClassName", "");
		}else {
			map.put("ClassName", className);
		}
		
		if (!TextUtils.isEmpty(teacherName)) {
			map.put("TeacherName", teacherName);
		}
		
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object object) {
			}
			
			@Override
			public void getError(String error) {
				ShowToast.showToast(ClassTeacherListActivity.this, error);
				// A failed load-more asks for the same page next time.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (null != arrayList && arrayList.size() > 0) {
					// A page shorter than the PageSize of 10 is taken as the last one, so
					// pull-to-load is switched off; a full page switches it on again.
					listView.setPullLoadEnable(arrayList.size() >= 10);
					// Load-more appends to the existing list and only notifies the adapter; if no
					// list exists yet, this page becomes the list.
					if (!isRefresh) {//加载更多
						if (null != teachers) {
							teachers.addAll((ArrayList<TeacherInfoBean>) arrayList);
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}else {
								adapter = new ClassTeacherAdapter(ClassTeacherListActivity.this , teachers , gradeName , className);
								listView.setAdapter(adapter);
							}
						}else {
							teachers = (ArrayList<TeacherInfoBean>) arrayList;
							adapter = new ClassTeacherAdapter(ClassTeacherListActivity.this , teachers , gradeName , className);
							listView.setAdapter(adapter);
						}
					} else {
						// A refresh discards the old rows and builds a new adapter that also
						// carries the grade and class names.
						teachers = (ArrayList<TeacherInfoBean>) arrayList;
						adapter = new ClassTeacherAdapter(ClassTeacherListActivity.this , teachers , gradeName , className);
						listView.setAdapter(adapter);
					}
					
				}else {
					// An empty result stops paging and shows a toast but leaves any rows already
					// shown.
					listView.setPullLoadEnable(false);
					ShowToast.showToast(ClassTeacherListActivity.this, "当前条件下没有教师信息", true);
				}
				// Stops both pull indicators; getError does the same for a failed request.
				onLoad();
			}
		}, TeacherInfoBean.class, isShowDialog);
	}
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the current time as the list's last refresh time.
		listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}
	
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}
	@Override
	public void onRefresh() {
		// Reset before the request so that PageIndex 0 is sent.
		currPage = 0;
		this.requestClassTeacherList(MyApplication.getInstance().getmTeacherBean().getSchoolId(), gradeName, className,teacherName, true , false);
	}
	@Override
	public void onLoadMore() {
		// Advance before the request: after pages 0 and 1 have loaded, this asks for PageIndex 2,
		// and a failure rolls it back to 1.
		currPage++;
		this.requestClassTeacherList(MyApplication.getInstance().getmTeacherBean().getSchoolId(), gradeName, className, teacherName, false , false);
	}
	
	
}
