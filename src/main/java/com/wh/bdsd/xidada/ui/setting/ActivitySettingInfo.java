/*
 * Collects a user's basic profile (name, phone, address, region, school and, depending on role,
 * section, subject, grade and class) and registers it with the server. The province, city and
 * district spinners cascade from data parsed out of a bundled XML asset. The school field searches
 * the server as the user types, and a matched school then drives the grade and class requests.
 * Submit runs local checks, then a phone-number check request, and only when that passes sends one
 * of three role-specific registration requests. A successful registration saves the account
 * locally, logs in again and finishes the activity once a member or teacher record comes back.
 */
package com.wh.bdsd.xidada.ui.setting;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;
import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.ClassInfoBean;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.ResponseBean;
import com.wh.bdsd.xidada.bean.SchoolBean;
import com.wh.bdsd.xidada.bean.SubjectBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.MySpinnerAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.util.SaveToSharePreference;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.VerificationUtil;
import com.wh.bdsd.xidada.util.model.CityModel;
import com.wh.bdsd.xidada.util.model.DistrictModel;
import com.wh.bdsd.xidada.util.model.ProvinceModel;
import com.wh.bdsd.xidada.util.xml_parse.XmlParseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Acts as its own item-selected listener for every spinner and tells them apart by comparing the
 * parent with each field. Submit button clicks reach the overridden onClick.
 */
public class ActivitySettingInfo extends ActivitySupport implements
		AdapterView.OnItemSelectedListener {

	// custom title
	private LinearLayout head_back;
	private TextView tv_back_split;
	private TextView head_title_name;

	// input
	private EditText ed_name;
	private EditText ed_phone;
	private EditText ed_address;
	// spinner
	private Spinner sp_province;
	private Spinner sp_city;
	private Spinner sp_district;

	private Spinner sp_section;
	private Spinner sp_subject;
	private Spinner sp_grade;
	private Spinner sp_clazz;
	// school
	private AutoCompleteTextView act_school;

	private Button btn_submit;

	// http
	private HttpGetData hgd;
	/**
	 * Holds the latest school search result. The text watcher compares the typed text against
	 * these names to detect that a suggestion was picked.
	 */
	private ArrayList<SchoolBean> list;
	/**
	 * Holds the school picked by an exact name match, or null while the text matches none. Submit
	 * refuses to go on while it is null, and every registration sends its id.
	 */
	private SchoolBean schoolBean;
	/**
	 * Handle of the latest school search. It is passed into the next search call and replaced by
	 * what that call returns.
	 */
	private JsonRequest request;

	private ArrayAdapter<String> adapter;
	/**
	 * Holds the parsed region tree. Its list order matches the province spinner's positions, which
	 * onItemSelected relies on to look up a province by its selected position.
	 */
	private ArrayList<ProvinceModel> provinces;
	/**
	 * Holds the cities of the currently selected province, indexed the same way as the city
	 * spinner, so a city position maps straight to its district list.
	 */
	private ArrayList<CityModel> citys;
	private ArrayList<String> str_provinces;
	private ArrayList<String> str_citys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_personal_info);
		initView();

	}

	/**
	 * Looks up every view, shows the role-dependent spinners, then attaches listeners before
	 * loading any data.
	 */
	private void initView() {
		head_back = (LinearLayout) this.findViewById(R.id.head_back);
		tv_back_split = (TextView) this.findViewById(R.id.tv_back_split);
		head_title_name = (TextView) this.findViewById(R.id.head_title_name);

		ed_name = (EditText) this.findViewById(R.id.ed_name);
		ed_phone = (EditText) this.findViewById(R.id.ed_phone);
		ed_address = (EditText) this.findViewById(R.id.ed_address);

		sp_province = (Spinner) this.findViewById(R.id.sp_province);
		sp_city = (Spinner) this.findViewById(R.id.sp_city);
		sp_district = (Spinner) this.findViewById(R.id.sp_district);

		sp_section = (Spinner) this.findViewById(R.id.sp_section);
		sp_subject = (Spinner) this.findViewById(R.id.sp_subject);
		act_school = (AutoCompleteTextView) this.findViewById(R.id.act_school);
		sp_grade = (Spinner) this.findViewById(R.id.sp_grade);
		sp_clazz = (Spinner) this.findViewById(R.id.sp_clazz);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);

		// control the view gone
		controlViewShowAndGone(ControlRole.getRole());

		initListener();
		// The spinner selections made while filling adapters here reach onItemSelected. That fills
		// city and district for the first province and, for teachers, loads subjects for the first
		// section.
		initData();
	}

	private void initListener() {
		btn_submit.setOnClickListener(this);
		sp_province.setOnItemSelectedListener(this);
		sp_city.setOnItemSelectedListener(this);
		sp_district.setOnItemSelectedListener(this);
		sp_section.setOnItemSelectedListener(this);
		sp_subject.setOnItemSelectedListener(this);
		sp_grade.setOnItemSelectedListener(this);
		sp_clazz.setOnItemSelectedListener(this);
	}

	private void initData() {
		head_title_name.setText("基本信息设置");
		head_back.setVisibility(View.GONE);
		tv_back_split.setVisibility(View.GONE);

		hgd = new HttpGetData(this);
		// Both the subject lookup and the registrations send the selected section's display text
		// unchanged as GradeRank, so these labels are values the server receives.
		sp_section.setAdapter(new MySpinnerAdapter(this, new String[] { "小学",
				"初中", "高中" }));
		sp_section.setSelection(0);

		act_school.addTextChangedListener(watcher);

		// parse the province
		str_provinces = new ArrayList<String>();
		initProvince();
	}

	/**
	 * Reads province_data.xml from assets with a SAX parser and XmlParseHandler, keeps the
	 * resulting province list and shows its names in the province spinner.
	 */
	private void initProvince() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parse = spf.newSAXParser();
			XmlParseHandler handler = new XmlParseHandler();
			parse.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			provinces = handler.getProvinces();

			// Names are appended in parse order, so spinner position i corresponds to
			// provinces.get(i).
			for (int i = 0; i < provinces.size(); i++) {
				str_provinces.add(provinces.get(i).getName());
			}

			sp_province.setAdapter(new MySpinnerAdapter(str_provinces, this));
			sp_province.setSelection(0);
		} catch (IOException e) {
			// Failures are only logged. If one happens before provinces is assigned, it stays
			// null, and onItemSelected checks for that before indexing.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据角色不同控制页面的显示或隐藏
	 * 
	 * @param role
	 */
	private void controlViewShowAndGone(int role) {
		// Only sets views to VISIBLE. Nothing is set to GONE here, so views not named for a role
		// keep whatever visibility the layout gives them.
		switch (role) {
		case ControlRole.STUDENT_ROLE:
			sp_section.setVisibility(View.VISIBLE);
			sp_grade.setVisibility(View.VISIBLE);
			sp_clazz.setVisibility(View.VISIBLE);
			break;
		case ControlRole.TEACHER_ROLE:
			sp_section.setVisibility(View.VISIBLE);
			sp_subject.setVisibility(View.VISIBLE);
			sp_grade.setVisibility(View.VISIBLE);
			sp_clazz.setVisibility(View.VISIBLE);
			break;
		 // Headmasters get only the section spinner, and submit skips the grade, class and subject
		 // checks for this role.
		 case ControlRole.HEADMASTER_ROLE:
			sp_section.setVisibility(View.VISIBLE);
			
			break;
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Scans the last search result for a school whose trimmed name equals the trimmed
			// text. Picking a dropdown entry puts that exact name into the field, so this is how a
			// selection is detected.
			boolean noMatch = true;
			if (list != null && list.size() > 0) {
				for (SchoolBean bean : list) {
					if (s.toString().trim().equals(bean.getSchoolName().trim())) {
						noMatch = false;
						schoolBean = bean;
						// Grades are fetched only while the grade spinner is actually shown.
						if (sp_grade.isShown()) {
							requestGrade(schoolBean.getSchoolId());
						}
						break;
					} else {
						noMatch = true;
					}
				}
			}

			// Any text without an exact match clears the selected school and starts a new name
			// search. This includes empty text and the case where no list has arrived yet. Editing
			// a chosen name therefore invalidates it until a result matches again.
			if (noMatch) {
				// 文字不再是所选的学校
				schoolBean = null;
				// Error and empty results are ignored here, so the previous suggestions and list
				// stay in place.
				requestSchool(s.toString(), new HttpGetData.GetResponseListener() {

					@Override
					public void getObject(Object obj) {
					}

					@Override
					public void getError(String error) {
					}

					@Override
					public void getArrayList(ArrayList<?> arrayList) {
						if (arrayList != null && arrayList.size() > 0) {
							// Replacing list makes later keystrokes compare against this newest
							// result set.
							list = (ArrayList<SchoolBean>) arrayList;

							ArrayList<String> strs = new ArrayList<String>();
							for (int i = 0; i < arrayList.size(); i++) {
								SchoolBean bean = (SchoolBean) arrayList.get(i);
								strs.add(bean.getSchoolName());
							}

							// A new adapter is built for each result so the dropdown has the same
							// order as list. showDropDown opens the suggestions right away.
							adapter = new ArrayAdapter<String>(
									ActivitySettingInfo.this,
									R.layout.auto_drop_item, strs);
							act_school.setAdapter(adapter);
							act_school.showDropDown();
						}
					}
				});
			}
		}
	};

	/**
	 * Searches schools by name. The result arrives through listener.getArrayList as SchoolBean
	 * items.
	 */
	private void requestSchool(String name, HttpGetData.GetResponseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetSchoolByName");
		map.put("SchoolName", name);

		request = hgd.getArrayData(map, listener, SchoolBean.class, request);
	}

	/**
	 * Loads the subjects for the given section label and replaces the subject spinner's contents
	 * when any come back. An empty result keeps the old list, and errors are shown as a toast.
	 */
	private void requestSubject(String section) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetSubjectsByGradeRank");
		map.put("GradeRank", section);
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {
					sp_subject.setAdapter(new MySpinnerAdapter(
							ActivitySettingInfo.this,
							(ArrayList<SubjectBean>) arrayList));
				}
			}
		}, SubjectBean.class, true);
	}

	/**
	 * Loads the grades of a school, sorts them by gradeId and shows them in the grade spinner.
	 * Selecting a grade then triggers requestClassName through onItemSelected.
	 */
	private void requestGrade(String schoolId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetGradeBySchoolID");
		map.put("SchoolId", schoolId);
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {

					ArrayList<ClassInfoBean> resultList = sortListByGradeId((ArrayList<ClassInfoBean>) arrayList);

					sp_grade.setAdapter(new MySpinnerAdapter(
							ActivitySettingInfo.this, resultList, true));
				}
			}
		}, ClassInfoBean.class, true);
	}

	// 根据gradeId从小到大排序
	private ArrayList<ClassInfoBean> sortListByGradeId(
			ArrayList<ClassInfoBean> list) {

		// Exchange sort in place: for each i, any later entry with a smaller gradeId is swapped
		// into slot i. With gradeIds [3,1,2], i=0 swaps with j=1 to give [1,3,2], and i=1 swaps
		// with j=2 to give [1,2,3]. Equal ids are never swapped, and the same list object is
		// returned.
		for (int i = 0; i < list.size(); i++) {
			for (int j = i; j < list.size(); j++) {
				if (list.get(i).getGradeId() > list.get(j).getGradeId()) {
					ClassInfoBean bean = list.get(i);
					list.set(i, list.get(j));
					list.set(j, bean);
				}
			}
		}

		return list;
	}

	/**
	 * Loads one grade's classes for a school by grade name and shows them in the class spinner.
	 * Class entries are ClassInfoBean too, and onClick reads their name through getGradeName and
	 * checks their getGradeId.
	 */
	private void requestClassName(String schoolId, String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetClassBySchoolID");
		map.put("GradeName", name);
		map.put("SchoolId", schoolId);
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {

					// Class results are ordered by the same gradeId key as the grades.
					ArrayList<ClassInfoBean> resultList = sortListByGradeId((ArrayList<ClassInfoBean>) arrayList);

					sp_clazz.setAdapter(new MySpinnerAdapter(
							ActivitySettingInfo.this, resultList, true));
				}
			}
		}, ClassInfoBean.class, true);
	}

	// 验证手机号
	private void requestVerifyPhone(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "ValMobile");
		map.put("Mobile", phone);
		// Asks the server whether the phone number is free. A state of "false" (any case) clears
		// the field and reports the number as already registered. Any other state goes on to the
		// registration for the current role.
		hgd.getData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
				if (obj != null) {
					if ("false".equalsIgnoreCase(((ResponseBean) obj)
							.getState())) {
						ed_phone.setText("");
						ShowToast.showToast(ActivitySettingInfo.this,
								"该手机号已被注册");
					} else {
						// onClick has already checked schoolBean and the selections this role
						// needs. They are read again here from the live views when the response
						// arrives.
						if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) { // 学生
							requestSubmitStudent(MyApplication.getInstance()
									.getmMemberBean().getStuId(), sp_section
									.getSelectedItem().toString(), ed_name
									.getText().toString(), ed_phone.getText()
									.toString(), schoolBean.getSchoolId(),
									sp_province.getSelectedItem().toString(),
									sp_city.getSelectedItem().toString(),
									sp_district.getSelectedItem().toString(),
									((ClassInfoBean) sp_grade.getSelectedItem())
											.getGradeName(),
									((ClassInfoBean) sp_clazz.getSelectedItem())
											.getGradeName(), ed_address
											.getText().toString());
						} else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) { // 校长
							// Argument order differs from requestSubmitStudent. Here the section
							// is sent as GradeRank.
							requestSubmitHeadmaster(MyApplication.getInstance()
									.getmTeacherBean().getTeacherId(), ed_name
									.getText().toString(), sp_province
									.getSelectedItem().toString(), sp_city
									.getSelectedItem().toString(), sp_district
									.getSelectedItem().toString(), ed_phone
									.getText().toString(), sp_section
									.getSelectedItem().toString(),
									schoolBean.getSchoolId(), ed_address
											.getText().toString());
						} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) { // 老师
							// Teachers also send the selected subject's id.
							requestSubmitTeacher(MyApplication.getInstance()
									.getmTeacherBean().getTeacherId(), ed_name
									.getText().toString(), sp_province
									.getSelectedItem().toString(), sp_city
									.getSelectedItem().toString(), sp_district
									.getSelectedItem().toString(), ed_phone
									.getText().toString(), sp_section
									.getSelectedItem().toString(),
									schoolBean.getSchoolId(),
									((ClassInfoBean) sp_grade.getSelectedItem())
											.getGradeName(),
									((ClassInfoBean) sp_clazz.getSelectedItem())
											.getGradeName(), ed_address
											.getText().toString(),
									((SubjectBean) sp_subject.getSelectedItem())
											.getSubjectId());
						}
					}
				}
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {

			}
		}, ResponseBean.class, true);
	}

	// 提交信息--学生
	private void requestSubmitStudent(String username, String section,
			String name, String mobile, String schoolId, String province,
			String city, String district, String grade, String clazz,
			String address) {

		// Builds the RegisterStudent request, using the logged-in member's student id as Uid.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "RegisterStudent");
		map.put("Uid", username);
		map.put("GradeRank", section);
		map.put("UserName", name);
		map.put("MobileNum", mobile);
		map.put("SchoolId", schoolId);
		map.put("Provinces", province);
		map.put("Citys", city);
		map.put("District", district);
		// Address is optional and left out of the request when blank. Every other field is always
		// sent.
		if (!TextUtils.isEmpty(address)) {
			map.put("Address", address);
		}
		map.put("GradeName", grade);
		map.put("ClassName", clazz);
		hgd.getData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
				if (obj != null) {
					// The state comparison ignores case, so "True" and "true" both count as
					// success.
					if ("True".equalsIgnoreCase(((ResponseBean) obj)
							.getState())) {
						ShowToast.showToast(ActivitySettingInfo.this, "资料提交成功");
						// On success the member's stored id and password are saved locally and
						// then used to log in again, so the session picks up the newly registered
						// profile.
						saveForNative(MyApplication.getInstance()
								.getmMemberBean().getStuId(),
								MyApplication.getInstance().getmMemberBean()
										.getStuPassword());
						requestLogin(MyApplication.getInstance()
								.getmMemberBean().getStuId(),
								MyApplication.getInstance().getmMemberBean()
										.getStuPassword());
					} else {
						ShowToast.showToast(ActivitySettingInfo.this, "资料提交失败");
					}
				}
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {

			}
		}, ResponseBean.class, true);
	}

	// 提交信息--老师
	private void requestSubmitTeacher(String username, String name,
			String province, String city, String district, String mobile,
			String section, String schoolId, String grade, String clazz,
			String address, String subjectId) {
		// Follows the student request's pattern, keyed by the teacher id and adding SubjectID.
		// Success likewise saves the teacher's stored credentials and logs in again with them.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "RegisterTeacher");
		map.put("Uid", username);
		map.put("UserName", name);
		map.put("Provinces", province);
		map.put("Citys", city);
		map.put("District", district);
		map.put("MobileNum", mobile);
		map.put("GradeRank", section);
		map.put("SchoolId", schoolId);
		map.put("GradeName", grade);
		map.put("ClassName", clazz);
		if (!TextUtils.isEmpty(address)) {
			map.put("Address", address);
		}
		map.put("SubjectID", subjectId);
		hgd.getData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
				if ("True".equalsIgnoreCase(((ResponseBean) obj).getState())) {
					ShowToast.showToast(ActivitySettingInfo.this, "资料提交成功");
					saveForNative(MyApplication.getInstance()
							.getmTeacherBean().getTeacherId(),
							MyApplication.getInstance().getmTeacherBean()
									.getTeaPassword());
					requestLogin(MyApplication.getInstance().getmTeacherBean()
							.getTeacherId(), MyApplication.getInstance()
							.getmTeacherBean().getTeaPassword());
				} else {
					ShowToast.showToast(ActivitySettingInfo.this, "资料提交失败");
				}
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {

			}
		}, ResponseBean.class, true);
	}

	// 提交信息--校长
	private void requestSubmitHeadmaster(String username, String name,
			String province, String city, String district, String mobile,
			String section, String schoolId, String address) {

		// Sends no grade, class or subject. On success it saves and logs in again with the teacher
		// bean's credentials, the same bean the teacher role uses.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "RegisterSchoolManager");
		map.put("Uid", username);
		map.put("UserName", name);
		map.put("Provinces", province);
		map.put("Citys", city);
		map.put("District", district);
		map.put("MobileNum", mobile);
		map.put("GradeRank", section);
		map.put("SchoolId", schoolId);
		if (!TextUtils.isEmpty(address)) {
			map.put("Address", address);
		}
		hgd.getData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
				if ("True".equalsIgnoreCase(((ResponseBean) obj).getState())) {
					ShowToast.showToast(ActivitySettingInfo.this, "资料提交成功");
					saveForNative(MyApplication.getInstance()
							.getmTeacherBean().getTeacherId(),
							MyApplication.getInstance().getmTeacherBean()
									.getTeaPassword());
					requestLogin(MyApplication.getInstance().getmTeacherBean()
							.getTeacherId(), MyApplication.getInstance()
							.getmTeacherBean().getTeaPassword());
				} else {
					ShowToast.showToast(ActivitySettingInfo.this, "资料提交失败");
				}
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {

			}
		}, ResponseBean.class, true);
	}

	@Override
	public void onClick(View v) {
		// The base class's click handling runs first for every click.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			String[] strs = { "请填写姓名", "请填写手机号" };
			// Name and phone must be filled first. VerificationUtil pairs each view with the
			// message at the same index.
			if (VerificationUtil.requiredFieldValidator(ActivitySettingInfo.this,
					new View[] { ed_name, ed_phone }, strs)) {
				// Checks run in a fixed order and stop at the first failure, each with its own
				// toast: school, region, section, then grade, class and subject for roles that
				// have them.
				if (schoolBean != null) {
					if (sp_province.getSelectedItem() != null
							&& !TextUtils.isEmpty(sp_province
									.getSelectedItem().toString())
							&& sp_city.getSelectedItem() != null
							&& !TextUtils.isEmpty(sp_city
									.getSelectedItem().toString())
							&& sp_district.getSelectedItem() != null
							&& !TextUtils.isEmpty(sp_district
									.getSelectedItem().toString())) {
						if (sp_section.getSelectedItem() != null
								&& !TextUtils.isEmpty(sp_section
										.getSelectedItem().toString())) {
							// Headmasters skip the grade, class and subject checks and go straight
							// to the phone check.
							if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
								requestVerifyPhone(ed_phone.getText().toString());
							} else if (sp_grade.getSelectedItem() != null
									&& !TextUtils
											.isEmpty(((ClassInfoBean) sp_grade
													.getSelectedItem())
													.getGradeName())
									&& ((ClassInfoBean) sp_grade
											.getSelectedItem()).getGradeId() != 0) {
								// The class passes only with a non-empty name and a non-zero id,
								// the same test the grade passed.
								if (sp_clazz.getSelectedItem() != null
										&& !TextUtils
												.isEmpty(((ClassInfoBean) sp_clazz
														.getSelectedItem())
														.getGradeName())
										&& ((ClassInfoBean) sp_clazz
												.getSelectedItem())
												.getGradeId() != 0) {
									// Students and teachers reaching this point go on to the phone
									// check. Any other role does nothing here.
									if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
										if (sp_subject.getSelectedItem() != null
												&& !TextUtils
														.isEmpty(((SubjectBean) sp_subject
																.getSelectedItem())
																.getSubjectName())) {

											requestVerifyPhone(ed_phone
													.getText().toString());
										} else {
											ShowToast
													.showToast(
															ActivitySettingInfo.this,
															"请选择科目信息");
										}
									} else if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
										requestVerifyPhone(ed_phone.getText()
												.toString());
									}
								} else {
									ShowToast.showToast(
											ActivitySettingInfo.this, "请选择班级");
								}
							} else {
								ShowToast.showToast(ActivitySettingInfo.this,
										"请选择年级");
							}
						} else {
							ShowToast.showToast(ActivitySettingInfo.this,
									"请选择学段信息");
						}
					} else {
						ShowToast.showToast(ActivitySettingInfo.this,
								"请填写省份城市区县信息");
					}
				} else {
					ShowToast.showToast(ActivitySettingInfo.this, "请填写学校名称");
				}
			}
			break;
		}
	}

	/**
	 * Logs in with the given credentials and accepts either a MemberBean or a TeacherBean result.
	 * The type of the first element decides which application-wide record is replaced before the
	 * activity closes.
	 */
	private void requestLogin(String username, String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "Login");
		map.put("LoginName", username);
		map.put("LoginPass", password);
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object obj) {
			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ActivitySettingInfo.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {
					if (arrayList.get(0) instanceof MemberBean) {
						MemberBean bean = (MemberBean) arrayList.get(0);
						MyApplication.getInstance().setmMemberBean(bean);
						ActivitySettingInfo.this.finish();
					} else if (arrayList.get(0) instanceof TeacherBean) {
						TeacherBean bean = (TeacherBean) arrayList.get(0);
						MyApplication.getInstance().setmTeacherBean(bean);
						ActivitySettingInfo.this.finish();
					}
				} else {
					// An empty result counts as a failed login, and the form stays open. A
					// non-empty result of neither type changes nothing.
					ShowToast.showToast(ActivitySettingInfo.this, "登录失败");
				}
			}
		}, new Class[] { MemberBean.class, TeacherBean.class }, true);
	}

	/**
	 * Stores the account and password through SaveToSharePreference.
	 */
	private void saveForNative(String account, String password) {
		SaveToSharePreference stsp = new SaveToSharePreference();
		stsp.saveAccount(this, account, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the back key without calling super skips the default back handling,
		// so the back key does not close this screen. The header back view is hidden as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The region spinners cascade: choosing a province rebuilds the city list and selects its
		// first entry, which then rebuilds the district list.
		if (parent == sp_province) {
			if (provinces != null
					&& provinces.get(sp_province.getSelectedItemPosition()) != null) {
				citys = provinces.get(sp_province.getSelectedItemPosition())
						.getCitys();

				// citys is replaced before the city spinner is reset, so the city branch below
				// always indexes the current province's cities.
				str_citys = new ArrayList<String>();
				if (citys != null) {
					for (int i = 0; i < citys.size(); i++) {
						str_citys.add(citys.get(i).getName());
					}

					sp_city.setAdapter(new MySpinnerAdapter(str_citys, this));
					sp_city.setSelection(0);
				}
			}
		} else if (parent == sp_city) {
			// Looks up districts using the city position in citys, which the province branch keeps
			// in step with the city spinner.
			if (citys != null && citys.get(sp_city.getSelectedItemPosition()) != null) {
				ArrayList<DistrictModel> districts = citys.get(
						sp_city.getSelectedItemPosition()).getDistricts();
				if (districts != null) {
					ArrayList<String> str_districts = new ArrayList<String>();
					for (int i = 0; i < districts.size(); i++) {
						str_districts.add(districts.get(i).getName());

					}
					sp_district.setAdapter(new MySpinnerAdapter(str_districts,
							this));
					sp_district.setSelection(0);
				}

			}
		} else if (parent == sp_section) {
			// Only teachers have subjects to choose, so a section change requests subjects for
			// that role alone.
			if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
				if (sp_section.getSelectedItem() != null
						&& !TextUtils.isEmpty(sp_section.getSelectedItem()
								.toString())) {
					requestSubject(sp_section.getSelectedItem().toString());
				}
			}
		} else if (parent == sp_grade) {
			if (sp_grade.getSelectedItem() != null) {
				// A gradeId of 0 marks the placeholder entry. The class list is then reset to a
				// single new placeholder with id 0. Submit rejects any grade or class with id 0 or
				// an empty name, so a placeholder is never sent.
				if (((ClassInfoBean) sp_grade.getSelectedItem()).getGradeId() == 0) {
					ClassInfoBean bean = new ClassInfoBean();
					bean.setGradeName("请选择班级");
					ArrayList<ClassInfoBean> list = new ArrayList<ClassInfoBean>();
					list.add(bean);
					sp_clazz.setAdapter(new MySpinnerAdapter(
							ActivitySettingInfo.this, list, true));
				} else {
					// The class request needs the matched school. With no school selected, the
					// class spinner is left unchanged.
					if (schoolBean != null
							&& !TextUtils.isEmpty(schoolBean.getSchoolId())) {
						requestClassName(schoolBean.getSchoolId(),
								((ClassInfoBean) sp_grade.getSelectedItem())
										.getGradeName());
					}
				}
			}
		}
	}

	/**
	 * Nothing needs resetting when a spinner loses its selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
