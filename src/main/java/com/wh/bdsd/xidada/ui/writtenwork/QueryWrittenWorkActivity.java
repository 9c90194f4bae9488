/*
 * Shows a paged list of written homework and chooses the request by role: parents and students ask
 * for homework by student id, and teachers ask for what they have sent, by teacher id, address and
 * school id. Both request methods share the currPage counter, the homeworks list and the adapter,
 * and they handle responses the same way: a refresh replaces the list and adapter, and a load-more
 * appends and notifies the adapter. Pull-down refresh resets the page to 0, pull-up load-more
 * advances it, and every response path ends in onLoad to stop the list's indicators. Tapping a row
 * opens the detail screen for that homework.
 */
package com.wh.bdsd.xidada.ui.writtenwork;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.WrittenHomeworkBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.http.HttpGetData.GetResponseListener;
import com.wh.bdsd.xidada.ui.adapter.WrittenworkAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.ui.view.XListView.IXListViewListener;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QueryWrittenWorkActivity extends ActivitySupport implements
		IXListViewListener, OnItemClickListener {

	private LinearLayout head_back;
	private TextView head_title_name;

	private XListView listView;
	private WrittenworkAdapter adapter;
	/**
	 * Backing list for the adapter; replaced on refresh and grown on load-more.
	 */
	private ArrayList<WrittenHomeworkBean> homeworks;
	private HttpGetData hgd;

	/**
	 * Zero-based PageIndex: reset to 0 by refresh, incremented before each load-more request and
	 * decremented again when that request fails.
	 */
	private int currPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_writtenwork);
		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		listView = (XListView) findViewById(R.id.listView);

		initListener();
		initData();
	}

	private void initListener() {
		head_back.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
	}

	private void initData() {
		head_title_name.setText("查看书面作业");

		// The first load shows the loading dialog (last argument true); later pulls do not.
		hgd = new HttpGetData(this);
		// Parents share the student path and send the member's student id; any other role sends no
		// request.
		if (ControlRole.PARENT_ROLE == ControlRole.getRole() || ControlRole.STUDENT_ROLE == ControlRole.getRole()) {// 学生
			requestGetHomeworkList(MyApplication.getInstance()
					.getmMemberBean().getStuId(), true, true);
		} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {// 教师
			requestGetSendHomeworkHistory(MyApplication.getInstance()
					.getmTeacherBean().getTeacherId(), MyApplication.getInstance()
					.getmTeacherBean().getAddress(), MyApplication
					.getInstance().getmTeacherBean().getSchoolId(), true, true);
		}
	}

	/**
	 * 请求书面作业列表数据
	 * 
	 * @param uid
	 *            学生Id
	 * @param isRefresh
	 *            是否是刷新（针对上拉、下拉）
	 * @param isShowDialog
	 *            是否显示加载对话框
	 */
	private void requestGetHomeworkList(String uid, final boolean isRefresh,
			final boolean isShowDialog) {
		// Pages are requested 10 at a time, and the same 10 is the threshold below which load-more
		// is switched off.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetHomeWorkList");
		map.put("Uid", uid);
		// currPage is sent unchanged, so the first request asks for PageIndex 0.
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");

		hgd.getArrayData(map, new GetResponseListener() {

			@Override
			public void getObject(Object o) {

			}

			@Override
			public void getError(String result) {
				ShowToast.showToast(QueryWrittenWorkActivity.this, result);
				// A failed load-more asks for the same page again next time.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@Override
			public void getArrayList(ArrayList<?> result) {
				if (null != result && result.size() > 0) {
					// E.g. 7 items back from a page of 10 means nothing more to fetch, so
					// pull-to-load is switched off; a full page switches it back on.
					listView.setPullLoadEnable(result.size() >= 10);
					// Load-more appends to the existing list when there is one, so earlier pages
					// stay on screen; only when nothing has been loaded yet does the page become
					// the list.
					if (!isRefresh) {
						if (homeworks != null) {
							homeworks.addAll((ArrayList<WrittenHomeworkBean>)result);

							// After addAll the existing adapter is only notified; a new adapter is
							// built only when none exists yet.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new WrittenworkAdapter(
										QueryWrittenWorkActivity.this,
										homeworks);
								listView.setAdapter(adapter);
							}
						} else {
							homeworks = (ArrayList<WrittenHomeworkBean>) result;
							adapter = new WrittenworkAdapter(
									QueryWrittenWorkActivity.this, homeworks);
							listView.setAdapter(adapter);
						}
					} else {
						// Refresh: the returned page replaces the list and a fresh adapter is set,
						// dropping rows from earlier pages.
						homeworks = (ArrayList<WrittenHomeworkBean>) result;
						adapter = new WrittenworkAdapter(
								QueryWrittenWorkActivity.this, homeworks);
						listView.setAdapter(adapter);
					}

				} else {// 作业列表为空
					// An empty or null result disables further loading and tells the user there is
					// no homework.
					listView.setPullLoadEnable(false);
					ShowToast.showToast(QueryWrittenWorkActivity.this,
							"没有书面作业信息", true);
				}
				onLoad();
			}
		}, WrittenHomeworkBean.class, isShowDialog);
	}

	/**
	 * 请求已发书面作业列表数据
	 * 
	 * @param uid
	 *            教师Id
	 * @param gradeId
	 *            年级Id
	 * @param schoolId
	 *            学校Id
	 * @param isRefresh
	 *            是否是刷新（针对上拉、下拉）
	 * @param isShowDialog
	 *            是否显示加载对话框
	 */
	private void requestGetSendHomeworkHistory(String uid, String gradeId,
			String schoolId, final boolean isRefresh, final boolean isShowDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "SendHomeworkHistory");
		map.put("Uid", uid);
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");
		map.put("GradeID", gradeId);
		map.put("SchoolId", schoolId);

		// Handles responses the same way as the student request, except that an empty result shows
		// no toast.
		hgd.getArrayData(map, new GetResponseListener() {

			@Override
			public void getObject(Object o) {

			}

			@Override
			public void getError(String result) {
				ShowToast.showToast(QueryWrittenWorkActivity.this, result);
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@Override
			public void getArrayList(ArrayList<?> result) {
				if (null != result && result.size() > 0) {
					listView.setPullLoadEnable(result.size() >= 10);
					if (!isRefresh) {
						if (homeworks != null) {
							homeworks.addAll((ArrayList<WrittenHomeworkBean>)result);

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new WrittenworkAdapter(
										QueryWrittenWorkActivity.this,
										homeworks);
								listView.setAdapter(adapter);
							}
						} else {
							homeworks = (ArrayList<WrittenHomeworkBean>) result;
							adapter = new WrittenworkAdapter(
									QueryWrittenWorkActivity.this, homeworks);
							listView.setAdapter(adapter);
						}
					} else {
						homeworks = (ArrayList<WrittenHomeworkBean>) result;
						adapter = new WrittenworkAdapter(
								QueryWrittenWorkActivity.this, homeworks);
						listView.setAdapter(adapter);
					}

				} else {// 作业列表为空
					listView.setPullLoadEnable(false);
				}
				onLoad();
			}
		}, WrittenHomeworkBean.class, isShowDialog);
	}

	/**
	 * Called at the end of every response, success or error, so the header and footer indicators
	 * never stay spinning; the refresh time shown is the moment the reply arrived.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from the first page, and its request replaces the whole list.
		currPage = 0;
		if (ControlRole.PARENT_ROLE == ControlRole.getRole() || ControlRole.STUDENT_ROLE == ControlRole.getRole()) {// 学生
			requestGetHomeworkList(MyApplication.getInstance()
					.getmMemberBean().getStuId(), true, false);
		} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {// 教师
			requestGetSendHomeworkHistory(MyApplication.getInstance()
					.getmTeacherBean().getTeacherId(), MyApplication.getInstance()
					.getmTeacherBean().getAddress(), MyApplication
					.getInstance().getmTeacherBean().getSchoolId(), true, false);
		}
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request, so after the initial page 0 the first load-more sends
		// PageIndex 1.
		currPage++;
		if (ControlRole.PARENT_ROLE == ControlRole.getRole() || ControlRole.STUDENT_ROLE == ControlRole.getRole()) {// 学生
			requestGetHomeworkList(MyApplication.getInstance()
					.getmMemberBean().getStuId(), false, false);
		} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {// 教师
			requestGetSendHomeworkHistory(MyApplication.getInstance()
					.getmTeacherBean().getTeacherId(), MyApplication.getInstance()
					.getmTeacherBean().getAddress(), MyApplication
					.getInstance().getmTeacherBean().getSchoolId(), false, false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			// The back area in the header just closes this screen.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one before indexing homeworks, so position 1 maps
		// to the first homework; the bean is stored under its class name, the key
		// WrittenWorkDetailActivity reads.
		Bundle bundle = new Bundle();
		bundle.putSerializable(WrittenHomeworkBean.class.getName(),
				homeworks.get(position - 1));
		jump(WrittenWorkDetailActivity.class, bundle, false);
	}
}
