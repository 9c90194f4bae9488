/*
 * Builds a filter screen for viewing pass records: the user picks a subject, a first-level and a
 * second-level exam point, a pass type and a date range, and confirming bundles these choices and
 * opens RecordActivity. The spinners fill through a chain of HttpGetData requests. For a teacher,
 * the student list loads first and its success triggers the subject request, while a parent gets
 * subjects directly. Picking a subject then requests first points, and picking a first point
 * requests second points. ControlRole.getRole() decides whether the teacher bean or the member
 * bean from MyApplication feeds each request and the final bundle.
 */
package com.wh.bdsd.xidada.ui.tfw;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.SubjectBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.MySpinnerAdapter;
import com.wh.bdsd.xidada.ui.adapter.SpinnerSubjectAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.util.DatePickerFragment;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SelectByRecordActivity extends ActivitySupport implements
		AdapterView.OnItemSelectedListener {
	private LinearLayout head_back;
	private TextView head_title_name;
	private HttpGetData hgd;
	/**
	 * Spinners for subject, first point, second point, student and pass type; sp_sub holds
	 * SubjectBean items, and the others hold strings.
	 */
	private Spinner sp_sub, sp_first, sp_second, sp_stu, sp_type;
	/**
	 * Filled only by requestStudents, so it stays null for parents; its order matches the names in
	 * sp_stu, which lets a spinner position index it directly.
	 */
	private ArrayList<MemberBean> students;
	private LinearLayout ll_select_stu;
	private TextView tv_start_time, tv_end_time;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_by_record);
		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		sp_sub = (Spinner) findViewById(R.id.sp_sub);
		sp_first = (Spinner) findViewById(R.id.sp_first);
		sp_second = (Spinner) findViewById(R.id.sp_second);
		ll_select_stu = (LinearLayout) findViewById(R.id.ll_select_stu);
		sp_stu = (Spinner) findViewById(R.id.sp_stu);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// Listeners are attached before initData starts any request, so the selection events that
		// spinners raise once their adapters arrive reach onItemSelected.
		initListener();
		initData();
	}

	private void initListener() {
		head_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		sp_sub.setOnItemSelectedListener(this);
		sp_first.setOnItemSelectedListener(this);
	}

	private void initData() {
		head_title_name.setText("查看提分王通关记录");
		hgd = new HttpGetData(this);
		// Fixed two-item list; the selected text is sent as TGType on confirm.
		sp_type.setAdapter(new MySpinnerAdapter(this, new String[] { "考点通关",
				"同步通关" }));
		setInitializeDate();
		if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {// 老师
			ll_select_stu.setVisibility(View.VISIBLE);
			// Teachers must load students first; the subject request is issued only from the
			// success callback of this request.
			requestStudents(MyApplication.getInstance().getmTeacherBean()
					.getTeacherId(), MyApplication.getInstance()
					.getmTeacherBean().getSchoolId(), MyApplication
					.getInstance().getmTeacherBean().getAddress());
		} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {

			// Parents query for their own child, so the student row is hidden and subjects load at
			// once for the member's grade rank.
			ll_select_stu.setVisibility(View.GONE);
			requestSubject(MyApplication.getInstance().getmMemberBean()
					.getGradeRank());
		}
	}

	/**
	 * 设置初始时间段
	 */
	private void setInitializeDate() {
		final Calendar c = Calendar.getInstance(); // 结束时间
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get the calendar month that
		// setTextViewDate expects.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The range starts one day before today and ends today.
		setTextViewDate(tv_start_time, year, month, day - 1);
		setTextViewDate(tv_end_time, year, month, day);
	}

	/**
	 * Builds an unpadded "y-m-d" string and round-trips it through StrToDate and DateToStr to
	 * normalize it to yyyy-MM-dd, so a month of 3 is shown as 03.
	 */
	private void setTextViewDate(TextView textView, int year, int month, int day) {
		textView.setText(UtilTools.DateToStr(UtilTools.StrToDate(year + "-"
				+ month + "-" + day, "yyyy-MM-dd"), "yyyy-MM-dd"));
	}

	/**
	 * 验证起始时间段的正确性 正确返回true 错误返回false
	 */
	private boolean verificationDate(TextView tv_start, TextView tv_end) {
		// Stays false unless isDateError reports no problem with the two texts, so a rejected
		// range returns false after the start date has been reset.
		boolean b = false;
		String bt = tv_start.getText().toString().trim();
		String et = tv_end.getText().toString().trim();
		if (UtilTools.isDateError(bt, et, "yyyy-MM-dd")) {
			ShowToast.showToast(this, "结束时间不能小于起始时间");
			// Splits the end text on "-" into year, month and day numbers, so that the start can
			// be rebuilt as one day before the end.
			String[] dds = et.split("-");
			int[] ddi = new int[dds.length];
			for (int i = 0; i < dds.length; i++) {
				ddi[i] = Integer.parseInt(dds[i]);
			}
			// Takes one off the day field, so an end day of 12 gives a start day of 11 in the same
			// month.
			ddi[2] = ddi[2] - 1;
			StringBuilder sb = new StringBuilder(String.valueOf(ddi[0]));
			for (int i = 1; i < ddi.length; i++) {
				sb.append("-" + ddi[i]);
			}
			// The rebuilt string is normalized the same way as in setTextViewDate before it
			// replaces the start text.
			tv_start.setText(UtilTools.DateToStr(
					UtilTools.StrToDate(sb.toString(), "yyyy-MM-dd"),
					"yyyy-MM-dd"));
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Opens a date picker for one of the two date fields; otherView is the opposite field, and
	 * isBegin tells whether textView is the start.
	 */
	private void selectDialog(final TextView textView,
			final TextView otherView, final boolean isBegin) {
		DialogFragment newFragment = new DatePickerFragment(this,
				new DatePickerFragment.OnDateChangeListener() {

					@Override
					public void setDate(int y, int m, int d) {
						setTextViewDate(textView, y, m, d);
						if (TextUtils.isEmpty(otherView.getText().toString()
								.trim())) {
							// An empty opposite field is filled with the day after the picked
							// date, so the range can be checked at once.
							setTextViewDate(otherView, y, m, d + 1);
						}
						// Swaps the arguments so that verificationDate always receives (start,
						// end), whichever field was edited.
						if (isBegin) {
							verificationDate(textView, otherView);
						} else {
							verificationDate(otherView, textView);
						}
					}
				});
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	private void requestSubject(String section) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ClassType", "GetSubjectsByGradeRank");
		hm.put("GradeRank", section);
		hgd.getArrayData(hm, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String s) {
				ShowToast.showToast(SelectByRecordActivity.this, s);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// A null or empty result leaves the spinner untouched, so nothing further in the
				// chain is requested.
				if (arrayList != null && arrayList.size() > 0) {
					SubjectBean sb = new SubjectBean();
					sb.setSubjectName("请选择");
					ArrayList<SubjectBean> list = (ArrayList<SubjectBean>) arrayList;
					// The placeholder goes last, so the spinner's default position 0 is a real
					// subject, whose selection event immediately requests first points.
					list.add(sb);
					sp_sub.setAdapter(new SpinnerSubjectAdapter(
							SelectByRecordActivity.this, list));
				}
			}
		}, SubjectBean.class, true);
	}

	private void requestFirst(String section, String grade, String subject) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ClassType", "GetFirstExPointByGradeRankAndSubjectID");
		hm.put("GradeID", grade);
		hm.put("SubjectID", subject);
		hm.put("GradeRank", section);
		hgd.getArrayData(hm, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String s) {
				ShowToast.showToast(SelectByRecordActivity.this, s);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {
					ArrayList<String> list = (ArrayList<String>) arrayList;
					// The placeholder goes first here, so the default selection is the
					// placeholder, and no second-point request is sent until the user picks a real
					// first point.
					list.add(0, "请选择");
					sp_first.setAdapter(new MySpinnerAdapter(list,
							SelectByRecordActivity.this));
				}
			}
		}, String.class, true);
	}

	private void requestSecond(String section, String grade, String subject,
			String first) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ClassType", "GetSecendExPointByGradeRankAndSubjectID");
		hm.put("GradeID", grade);
		hm.put("SubjectID", subject);
		hm.put("firstExPoint", first);
		hm.put("GradeRank", section);
		hgd.getArrayData(hm, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String s) {
				ShowToast.showToast(SelectByRecordActivity.this, s);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// No placeholder is added, so the first second point is selected by default.
				if (arrayList != null && arrayList.size() > 0) {
					sp_second.setAdapter(new MySpinnerAdapter(
							(ArrayList<String>) arrayList,
							SelectByRecordActivity.this));
				}
			}
		}, String.class, true);
	}

	private void requestStudents(String uid, String school, String gradeid) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ClassType", "GetStudentBySchoolAndGrade");
		hm.put("GradeID", gradeid);
		hm.put("Uid", uid);
		hm.put("SchoolId", school);
		hgd.getArrayData(hm, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String s) {
				ShowToast.showToast(SelectByRecordActivity.this, s);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// With no students, the subject request is never made, so sp_sub keeps no adapter
				// and confirm shows the choose-subject toast.
				if (arrayList != null && arrayList.size() > 0) {
					students = (ArrayList<MemberBean>) arrayList;
					ArrayList<String> list = new ArrayList<String>();
					// Names are added in the same order as the students list, which keeps spinner
					// positions aligned with it.
					for (MemberBean s : students) {
						list.add(s.getStuName());
					}
					sp_stu.setAdapter(new MySpinnerAdapter(list,
							SelectByRecordActivity.this));
					// Subjects are requested only now, with the teacher's grade rank.
					requestSubject(MyApplication.getInstance()
							.getmTeacherBean().getGradeRank());
				}
			}
		}, MemberBean.class, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.btn_confirm:
			// Each level is checked only for a null selection, which occurs when its spinner has
			// no adapter or an empty one; the first missing level shows its own toast.
			Bundle b = new Bundle();
			if (sp_sub.getSelectedItem() != null) {
				b.putString("SubjectName", ((SubjectBean) sp_sub
						.getSelectedItem()).getSubjectName());
				if (sp_first.getSelectedItem() != null) {
					b.putString("FirstExPoint", sp_first.getSelectedItem()
							.toString());
					if (sp_second.getSelectedItem() != null) {
						b.putString("SecondExPoint", sp_second
								.getSelectedItem().toString());
						b.putString("TGType", sp_type.getSelectedItem()
								.toString());
						b.putString("StartTime", tv_start_time.getText()
								.toString());
						b.putString("EndTime", tv_end_time.getText().toString());
						if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {// 老师
							b.putString("SchoolId", MyApplication.getInstance()
									.getmTeacherBean().getSchoolId());
							// The GradeID sent for teachers is the teacher bean's getAddress
							// value, the same value passed as the grade to the exam-point
							// requests.
							b.putString("GradeID", MyApplication.getInstance()
									.getmTeacherBean().getAddress());
							// The selected position indexes students directly, relying on the
							// order built in requestStudents.
							if (students.get(sp_stu.getSelectedItemPosition()) != null) {
								b.putString("StudentID", students.get(
										sp_stu.getSelectedItemPosition())
										.getStuId());
								jump(RecordActivity.class, b, false);
							} else {
								ShowToast.showToast(this, "请选择要查询的学生");
							}
						} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
							b.putString("SchoolId", MyApplication.getInstance()
									.getmMemberBean().getSchoolId());
							b.putString("GradeID", MyApplication.getInstance()
									.getmMemberBean().getGradeId());
							b.putString("StudentID", MyApplication
									.getInstance().getmMemberBean().getStuId());
							jump(RecordActivity.class, b, false);
						}
					} else {
						ShowToast.showToast(this, "请选择二级考点");
					}
				} else {
					ShowToast.showToast(this, "请选择一级考点");
				}
			} else {
				ShowToast.showToast(this, "请选择科目");
			}
			break;

		case R.id.tv_start_time:
			// The start field is edited with the end field as its partner, and isBegin is true.
			selectDialog(tv_start_time, tv_end_time, true);
			break;
		case R.id.tv_end_time:
			selectDialog(tv_end_time, tv_start_time, false);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A subject change resets both lower spinners to a single placeholder when the subject
		// placeholder is chosen; otherwise it requests first points for the current role.
		if (parent == sp_sub) {
			if (sp_sub.getSelectedItem() != null) {
				if ("请选择".equals(((SubjectBean) sp_sub.getSelectedItem())
						.getSubjectName())) {
					sp_first.setAdapter(new MySpinnerAdapter(this,
							new String[] { "请选择" }));
					sp_second.setAdapter(new MySpinnerAdapter(this,
							new String[] { "请选择" }));
				} else {
					if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
						requestFirst(
								MyApplication.getInstance().getmTeacherBean()
										.getGradeRank(),
								MyApplication.getInstance().getmTeacherBean()
										.getAddress(),
								((SubjectBean) sp_sub.getSelectedItem())
										.getSubjectId());
					} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
						requestFirst(
								MyApplication.getInstance().getmMemberBean()
										.getGradeRank(),
								MyApplication.getInstance().getmMemberBean()
										.getGradeId(),
								((SubjectBean) sp_sub.getSelectedItem())
										.getSubjectId());
					}
				}
			}
		} else if (parent == sp_first) {
			// A change of first point requests second points for a real first point. If the
			// first-point placeholder is chosen, it resets the second spinner instead.
			if (sp_sub.getSelectedItem() != null
					&& sp_first.getSelectedItem() != null) {
				if ("请选择".equals(((SubjectBean) sp_sub.getSelectedItem())
						.getSubjectName())) {
					// Only a first-point list that arrived late is replaced. The placeholder list
					// fires here too, and replacing it again would fire again without end.
					if (sp_first.getCount() > 1) {
						sp_first.setAdapter(new MySpinnerAdapter(this,
								new String[] { "请选择" }));
						sp_second.setAdapter(new MySpinnerAdapter(this,
								new String[] { "请选择" }));
					}
				} else {
					// Only a real first point triggers a request; choosing the placeholder clears
					// the second-point list so that it cannot show points of an earlier choice.
					if (!"请选择".equals(sp_first.getSelectedItem().toString())) {
						if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
							requestSecond(
									MyApplication.getInstance()
											.getmTeacherBean().getGradeRank(),
									MyApplication.getInstance()
											.getmTeacherBean().getAddress(),
									((SubjectBean) sp_sub.getSelectedItem())
											.getSubjectId(), sp_first
											.getSelectedItem().toString());
						} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
							requestSecond(
									MyApplication.getInstance()
											.getmMemberBean().getGradeRank(),
									MyApplication.getInstance()
											.getmMemberBean().getGradeId(),
									((SubjectBean) sp_sub.getSelectedItem())
											.getSubjectId(), sp_first
											.getSelectedItem().toString());
						}
					} else {
						sp_second.setAdapter(new MySpinnerAdapter(this,
								new String[] { "请选择" }));
					}
				}
			}
		}

	}

	/**
	 * Nothing is reset when a spinner loses its selection; the values left in the spinners stay in
	 * use.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
