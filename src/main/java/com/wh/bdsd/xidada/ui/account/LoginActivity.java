/*
 * Signs a user in from the account and password fields. An account that matches the phone pattern
 * is sent as a mobile login, and anything else as a plain login. Either reply holds a MemberBean
 * or a TeacherBean, which is stored on MyApplication, and ControlRole.getRole() then picks the
 * profile check to apply. An incomplete profile opens ActivitySettingInfo. A complete one saves
 * the credentials, starts push and closes this screen. A first-time student login also sends an
 * update request, and that request's reply runs the login again.
 */
package com.wh.bdsd.xidada.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.setting.ActivitySettingInfo;
import com.wh.bdsd.xidada.util.SaveToSharePreference;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends ActivitySupport {

	private LinearLayout head_back;

	private TextView head_title_name;

	private EditText ed_username;

	private EditText ed_password;

	private Button btn_login;

	/**
	 * Built in initData, which runs inside onCreate, so every request sent from a click can rely
	 * on it; all three requests share this one instance.
	 */
	private HttpGetData hgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		ed_username = (EditText) findViewById(R.id.ed_username);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_login = (Button) findViewById(R.id.btn_login);

		// Listeners are attached before hgd exists, but clicks are only delivered after onCreate
		// returns, by which time initData has run.
		initListener();
		initData();
	}

	private void initListener() {
		btn_login.setOnClickListener(this);
		head_back.setOnClickListener(this);
	}

	private void initData() {
		head_title_name.setText("欢迎登录答答");
		hgd = new HttpGetData(this);

	}
/**
 * 校验是否是手机号
 */
	private boolean verifyIsMobileNumber(String account) {
		// -- 正则判断手机号--
		Pattern pMobile = Pattern.compile("^1[3578][0-9]{9}$");

		// The whole string must match: 11 digits, starting with 1 and then 3, 5, 7 or 8. For
		// example "13812345678" matches, while "14812345678" or a 12-digit number falls through to
		// the plain login.
		Matcher mMatcher = pMobile.matcher(account);

		return mMatcher.matches();

	}

	private void requestLogin(final String userName, String pass) {

		HashMap<String, String> map = new HashMap<String, String>();

		// ClassType selects the server operation; the password arrives already trimmed by the
		// caller.
		map.put("ClassType", "Login");
		map.put("LoginName", userName);
		map.put("LoginPass", pass);

		// Only getArrayList carries a result and getObject stays empty. The class array lists the
		// types the reply may be parsed into, and only element 0 is inspected.
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(LoginActivity.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {
					if (arrayList.get(0) instanceof MemberBean) {
						MemberBean mb = (MemberBean) arrayList.get(0);
						MyApplication.getInstance().setmMemberBean(mb);
						// judge may send an update request without waiting for it, so this branch
						// still goes on to jump or finish in the same pass.
						if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) { // 如果是学生登录

							// 如果是第一次登录，更新一下时间
							judge(mb);

							// 判断资料是否完善，如果资料不完善，跳转到资料完善页面
							if (judgeStudent(mb)) {
								jump(ActivitySettingInfo.class, true);
							} else {

								// Credentials are saved and push is started only on this
								// complete-profile path; the jump to the settings page skips
								// saveForNative.
								saveForNative();
								
								finish();
							}
						} else {

							// Member logins under any non-student role skip both the first-login
							// and profile checks.
							saveForNative();
							
							finish();
						}

					} else if (arrayList.get(0) instanceof TeacherBean) {
						TeacherBean tb = (TeacherBean) arrayList.get(0);
						//如果用户名密码错误
						if(Integer.parseInt(tb.getPoint())==-3){
							ShowToast.showToast(LoginActivity.this, "用户名或密码错误");
						}else{
							MyApplication.getInstance().setmMemberBean(null);// 之前登录的学生或家长不再决定角色
							MyApplication.getInstance().setmTeacherBean(tb);
							
							// Under any role other than teacher or headmaster, the teacher bean is
							// stored but the screen stays open.
							if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) { // 如果是老师登录
								// 判断资料是否完善，如果资料不完善，跳转到资料完善页面
								if (judgeTeacher(tb)) {
									jump(ActivitySettingInfo.class, true);
								} else {

									saveForNative();
									
									finish();
								}
							} else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) { // 如果是管理员登录
								if (judgeHeadmaster(tb)) {
									jump(ActivitySettingInfo.class, true);
								} else {

									saveForNative();
									
									finish();
								}
							}
						}
					}
				} else {
					// A null or empty reply list is reported with the generic failure toast.
					ShowToast.showToast(LoginActivity.this, "登录失败");
				}
			}
		}, new Class[] { MemberBean.class, TeacherBean.class }, true);
	}

	/**
	 * Identical to requestLogin apart from the MobileLogin ClassType; the two reply handlers must
	 * be kept in step when either changes.
	 */
	private void requestMobileLogin(final String phone, String pass) {

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("ClassType", "MobileLogin");
		map.put("LoginName", phone);
		map.put("LoginPass", pass);

		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(LoginActivity.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (arrayList != null && arrayList.size() > 0) {
					if (arrayList.get(0) instanceof MemberBean) {
						MemberBean mb = (MemberBean) arrayList.get(0);
						MyApplication.getInstance().setmMemberBean(mb);
						if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) { // 如果是学生登录

							// 如果是第一次登录，更新一下时间
							judge(mb);

							// 判断资料是否完善，如果资料不完善，跳转到资料完善页面
							if (judgeStudent(mb)) {
								jump(ActivitySettingInfo.class, true);
							} else {

								saveForNative();
								
								finish();
							}
						} else {

							saveForNative();
							
							finish();
						}

					} else if (arrayList.get(0) instanceof TeacherBean) {
						TeacherBean tb = (TeacherBean) arrayList.get(0);
						//如果用户名密码错误
						if(Integer.parseInt(tb.getPoint())==-3){
							ShowToast.showToast(LoginActivity.this, "用户名或密码错误");
						}else{
							MyApplication.getInstance().setmMemberBean(null);// 之前登录的学生或家长不再决定角色
							MyApplication.getInstance().setmTeacherBean(tb);
							
							if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) { // 如果是老师登录
								// 判断资料是否完善，如果资料不完善，跳转到资料完善页面
								if (judgeTeacher(tb)) {
									jump(ActivitySettingInfo.class, true);
								} else {

									saveForNative();
									
									finish();
								}
							} else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) { // 如果是管理员登录
								if (judgeHeadmaster(tb)) {
									jump(ActivitySettingInfo.class, true);
								} else {

									saveForNative();
									
									finish();
								}
							}
						}
					}
				} else {
					ShowToast.showToast(LoginActivity.this, "登录失败");
				}
			}
		}, new Class[] { MemberBean.class, TeacherBean.class }, true);
	}

	/**
	 * 判断是否是第一次登录,如果是,保存登录时间
	 */
	private void judge(MemberBean bean) {
		// A first login needs a non-null bean with this exact HomeTel value, plus RegisterTime and
		// EndTime both empty. If any one of these fails, nothing is sent.
		if (bean != null && "10012".equals(bean.getHomeTel()) && TextUtils.isEmpty(bean.getRegisterTime())
				&& TextUtils.isEmpty(bean.getEndTime())) {
			ShowToast.showToast(this, "您是第一次登录，有效期将从现在开始计算！", true);
			// The student id, not the typed account, is sent as LoginName for the update.
			requestUpdateLoginTime(bean.getStuId());
		}
	}

	/**
	 * 判断学生资料是否完善，不完善时返回true
	 */
	private boolean judgeStudent(MemberBean bean) {

		// Returns true as soon as any of the seven fields is null or empty. A student with
		// everything filled except GradeRank is therefore sent to the settings page.
		if (TextUtils.isEmpty(bean.getMobile()) || TextUtils.isEmpty(bean.getArea()) || TextUtils.isEmpty(bean.getCity()) || TextUtils.isEmpty(bean.getDistrict())
				|| TextUtils.isEmpty(bean.getSchoolId()) || TextUtils.isEmpty(bean.getGradeId()) || TextUtils.isEmpty(bean.getGradeRank())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断老师资料是否完善，不完善时返回true
	 */
	private boolean judgeTeacher(TeacherBean bean) {
		// Unlike the student check, GradeId is not required, but zCount must be at least 1. A
		// teacher whose text fields are all filled but whose zCount is 0 still counts as
		// incomplete.
		if (TextUtils.isEmpty(bean.getMobile()) || TextUtils.isEmpty(bean.getArea()) || TextUtils.isEmpty(bean.getCity()) || TextUtils.isEmpty(bean.getDistrict())
				|| TextUtils.isEmpty(bean.getSchoolId()) || TextUtils.isEmpty(bean.getGradeRank()) || bean.getzCount() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断校管资料是否完善，不完善时返回true
	 */
	private boolean judgeHeadmaster(TeacherBean bean) {
		// Only the school id is required for a headmaster.
		if (TextUtils.isEmpty(bean.getSchoolId())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 请求保存当前时间为登陆时间，完成后重新登录
	 */
	private void requestUpdateLoginTime(String username) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("ClassType", "UpdateEndTime");
		map.put("LoginName", username);

		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {

			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(LoginActivity.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// The reply content is ignored. The fields are read again at reply time, so edits
				// made while the update was pending are what gets sent, routed by the same phone
				// test as onClick.
				if(verifyIsMobileNumber(ed_username.getText().toString().trim())){
					requestMobileLogin(ed_username.getText().toString().trim(), ed_password.getText().toString().trim());
				}else{
					requestLogin(ed_username.getText().toString().trim(), ed_password.getText().toString().trim());
				}
			}
		}, String.class, true);
	}

	/**
	 * 保存账号到本地并开启百度推送
	 */
	private void saveForNative() {
		SaveToSharePreference stsp = new SaveToSharePreference();

		// Stores the field text as it reads when the login reply is handled, trimmed just as it
		// was for the request.
		stsp.saveAccount(this, ed_username.getText().toString().trim(), ed_password.getText().toString().trim());
		
		
		// The push api key is read from the app metadata under "api_key"; tags are listed only
		// after the push work has started.
		PushManager.startWork(getApplicationContext(), 0, MyApplication.getMetaValue(this, "api_key"));
		
		PushManager.listTags(this);
		
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before the ids below are checked.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.btn_login:

			// The views and their prompt messages are passed in the same order; a request is sent
			// only when the validator returns true.
			if (VerificationUtil.requiredFieldValidator(LoginActivity.this,
					new View[] { ed_username, ed_password }, new String[] {
							"请输入手机号|用户名" ,"请输入密码" })) {
				/************ 手机号登陆 **************/
				if(verifyIsMobileNumber(ed_username.getText().toString().trim())){
					// The text is trimmed before the phone test, so leading or trailing spaces do
					// not stop a phone number from matching.
					requestMobileLogin(ed_username.getText().toString().trim(), ed_password.getText().toString().trim());
				}else{
					/************ 普通登陆 **************/
					requestLogin(ed_username.getText().toString().trim(), ed_password.getText().toString().trim());
				}
			}

			break;

		default:
			break;
		}
	}
}
