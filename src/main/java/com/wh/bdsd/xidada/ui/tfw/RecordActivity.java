/*
 * Lists a student's clearance records page by page in an XListView. initData reads the filter from
 * intent extras and checks that five of them are present. request then takes the caller's identity
 * from the logged-in teacher or parent, and requestRecord sends a "GetClearanceRecord" query
 * through HttpGetData. Pull-to-refresh resets currPage to 0 and replaces the rows, while load-more
 * advances currPage and appends, all sharing the records list and adapter. Every reply, error or
 * data, ends in onLoad to stop the list's indicators.
 */
package com.wh.bdsd.xidada.ui.tfw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.RecordBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.RecordAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 提分王通关记录
 * 
 * 
 */
public class RecordActivity extends ActivitySupport implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private LinearLayout head_back;
	private TextView head_title_name;
	private XListView listView;

	private HttpGetData hgd;
	private RecordAdapter adapter;

	private ArrayList<RecordBean> records;
	/**
	 * Zero-based page index sent as PageIndex. Refresh resets it to 0, each load-more advances it
	 * first, and a failed load-more steps it back.
	 */
	private int currPage = 0;

	/**
	 * Filter values copied from the launching intent. Only the first five are required; the two
	 * times may be missing.
	 */
	private String subjectName;
	private String firstExPoint;
	private String secondExPoint;
	private String studentId;
	private String tgType;
	private String startTime;
	private String endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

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
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	private void initData() {
		head_title_name.setText("查看提分王通关记录");

		hgd = new HttpGetData(this);

		subjectName = getIntent().getStringExtra("SubjectName");
		firstExPoint = getIntent().getStringExtra("FirstExPoint");
		secondExPoint = getIntent().getStringExtra("SecondExPoint");
		studentId = getIntent().getStringExtra("StudentID");
		tgType = getIntent().getStringExtra("TGType");
		startTime = getIntent().getStringExtra("StartTime");
		endTime = getIntent().getStringExtra("EndTime");

		// All five required extras must be non-empty before the first request, and each gets the
		// same error text. If any is missing, both pull gestures are turned off, so no request is
		// made with a partial filter.
		if (VerificationUtil.requiredFieldValidator(this, new String[] { subjectName, firstExPoint, secondExPoint, studentId, tgType },
				new String[] { "数据错误，请返回重新选择", "数据错误，请返回重新选择", "数据错误，请返回重新选择", "数据错误，请返回重新选择", "数据错误，请返回重新选择" })) {
			// The first load replaces the list and shows the dialog, which also allows the
			// no-records toast.
			request(true, true);
		} else {
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}
	}

	private void request(boolean isRefresh, boolean isShowDialog) {

		// The id, school and final field come from the logged-in teacher or parent in
		// MyApplication. Any other role sends no request.
		if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
			requestRecord(MyApplication.getInstance().getmTeacherBean().getTeacherId(), subjectName, firstExPoint, secondExPoint, studentId, tgType, startTime,
					endTime, MyApplication.getInstance().getmTeacherBean().getSchoolId(), MyApplication.getInstance().getmTeacherBean().getAddress(),
					isRefresh, isShowDialog);
		} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
			requestRecord(MyApplication.getInstance().getmMemberBean().getParentId(), subjectName, firstExPoint, secondExPoint, studentId, tgType, startTime,
					endTime, MyApplication.getInstance().getmMemberBean().getSchoolId(), MyApplication.getInstance().getmMemberBean().getGradeId(), isRefresh,
					isShowDialog);
		}
	}

	private void requestRecord(String uId, String subjectName, String firstExPoint, String secondExPoint, String studentId, String tgType, String startTime,
			String endTime, String schoolId, String gradeId, final boolean isRefresh, final boolean isShowDialog) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetClearanceRecord");
		map.put("Uid", uId);
		// The "请选择" placeholder is sent as an empty string instead of the placeholder itself. The
		// same applies to the next two filters.
		if (!"请选择".equals(subjectName)) {
			map.put("SubjectName", subjectName);
		} else {
			map.put("SubjectName", "");
		}
		if (!"请选择".equals(firstExPoint)) {
			map.put("FirstExPoint", firstExPoint);
		} else {
			map.put("FirstExPoint", "");
		}
		if (!"请选择".equals(secondExPoint)) {
			map.put("SecondExPoint", secondExPoint);
		} else {
			map.put("SecondExPoint", "");
		}
		map.put("StudentID", studentId);
		map.put("TGType", tgType);
		// Null and empty times both become "", since TextUtils.isEmpty treats them alike.
		if (TextUtils.isEmpty(startTime)) {
			map.put("StartTime", "");
		} else {
			map.put("StartTime", startTime);
		}
		if (TextUtils.isEmpty(endTime)) {
			map.put("EndTime", "");
		} else {
			map.put("EndTime", endTime);
		}
		map.put("SchoolId", schoolId);
		map.put("GradeID", gradeId);
		map.put("PageIndex", String.valueOf(currPage));
		// Page size 10 must match the >= 10 check in getArrayList that decides whether another
		// page may exist.
		map.put("PageSize", "10");

		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object result) {

			}

			@Override
			public void getError(String result) {
				ShowToast.showToast(RecordActivity.this, result);
				// A failed load-more asks for the same page next time.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@Override
			public void getArrayList(ArrayList<?> result) {
				if (result != null && result.size() > 0) {
					// A short page means nothing more to load. For example, 7 rows against a page
					// size of 10 turns off pull-to-load, and a full page turns it on again.
					listView.setPullLoadEnable(result.size() >= 10);
					// A refresh drops the old rows and builds a new adapter over the new page. A
					// load-more appends to the existing list and notifies its adapter, creating
					// one only if none exists yet.
					if (isRefresh) {
						// The unchecked cast rests on RecordBean.class being passed to
						// getArrayData as the row type.
						records = (ArrayList<RecordBean>) result;
						adapter = new RecordAdapter(RecordActivity.this, records);
						listView.setAdapter(adapter);
					} else {
						if (records != null) {
							records.addAll((ArrayList<RecordBean>) result);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new RecordAdapter(RecordActivity.this, records);
								listView.setAdapter(adapter);
							}
						} else {
							records = (ArrayList<RecordBean>) result;
							adapter = new RecordAdapter(RecordActivity.this, records);
							listView.setAdapter(adapter);
						}
					}
				} else {
					// An empty or null page turns loading off. On a load-more, currPage stays
					// advanced, but no further load-more can run until a full refresh page turns
					// loading back on.
					listView.setPullLoadEnable(false);
					// Only the first load shows this toast; refresh and load-more pass
					// isShowDialog false and stay silent.
					if (isShowDialog) {
						ShowToast.showToast(RecordActivity.this, "没有所选条件的提分王通关记录");
					}
				}
				// Called after every data reply, empty or not, so the refresh and load-more
				// spinners stop.
				onLoad();
			}
		}, RecordBean.class, isShowDialog);
	}

	/**
	 * 设置刷新时间
	 */
	private void onLoad() {
		// Both indicators are stopped because the callbacks don't track which gesture started the
		// request. The refresh time shows when the last reply came back.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:// 返回按钮
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		currPage = 0;
		// Starts again from page 0 and replaces the list, without a dialog.
		request(true, false);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; getError undoes this if the load fails.
		currPage++;
		request(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		position = position - 1;

	}

}
