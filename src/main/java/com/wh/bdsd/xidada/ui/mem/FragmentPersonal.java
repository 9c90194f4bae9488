/*
 * Shows the signed-in user's profile on the personal tab and handles logout. The views are looked
 * up once in onActivityCreated, and the text and head image are filled again from the
 * MyApplication singleton on every onResume. That way changes made in ModifyActivity appear when
 * the user comes back. ControlRole decides the data source: teachers and headmasters read the
 * teacher bean, while students and parents read the member bean. Logout unbinds the user's push
 * tag, clears the stored account and the cached beans and lists, and hands control back to
 * MainActivity.
 */
package com.wh.bdsd.xidada.ui.mem;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.view.MarqueeTextView;
import com.wh.bdsd.xidada.ui.view.RoundImageView;
import com.wh.bdsd.xidada.util.SaveToSharePreference;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class FragmentPersonal extends FragmentBase {
	private final static int REQUESTCODE = 7; // 修改个人信息 返回码
	private final static int RESULTCODE = 8; // 修改个人信息成功
	
	private RoundImageView img_head_icon;
	private RelativeLayout rl_modify;
	private TextView tv_name;
	private TextView tv_role;
	private TextView tv_school;
	private TextView tv_tips;
	private ImageView img_triangle;
	private TextView tv_num;
	private TextView tv_name_1;
	private TextView tv_mobile;
	private MarqueeTextView tv_address;
	private Button btn_logout;
	/**
	 * Created again on every initData call, that is on every resume.
	 */
	private  FinalBitmap finalBitmap;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false, so the container only supplies layout parameters and the fragment
		// system attaches the view itself.
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is only non-null after onCreateView has returned, so the lookups cannot happen
		// earlier.
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not once at creation, is what refreshes the screen after ModifyActivity
		// closes.
		initData();
	}
	
	private void initView() {
		img_head_icon = (RoundImageView) getView().findViewById(R.id.img_head_icon);
		rl_modify = (RelativeLayout) getView().findViewById(R.id.rl_modify);
		
		 tv_name = (TextView) getView().findViewById(R.id.tv_name);
		 tv_role = (TextView) getView().findViewById(R.id.tv_role);
		 tv_school = (TextView) getView().findViewById(R.id.tv_school);
		 tv_tips = (TextView) getView().findViewById(R.id.tv_tips);
		 img_triangle = (ImageView) getView().findViewById(R.id.img_triangle);
		 
		 tv_num = (TextView) getView().findViewById(R.id.tv_num);
		 tv_name_1 = (TextView) getView().findViewById(R.id.tv_name_1);
		 tv_mobile = (TextView) getView().findViewById(R.id.tv_mobile);
		 tv_address = (MarqueeTextView) getView().findViewById(R.id.tv_address);
		 
		 btn_logout = (Button) getView().findViewById(R.id.btn_logout);
		
		// Must run after the lookups above, because the listeners are set on those fields.
		initListener();
	}



	private void initListener() {
		// The fragment itself is the listener, and its onClick tells the views apart by id.
		tv_tips.setOnClickListener(this);
		img_head_icon.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		rl_modify.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The same default head icon is shown while loading and when loading fails.
		finalBitmap = FinalBitmap.create(getActivity());
		finalBitmap.configLoadfailImage(R.drawable.non_head_icon);
		finalBitmap.configLoadingImage(R.drawable.non_head_icon);
		// 幼儿园的名称
		if (null != MyApplication.getInstance().getmSchoolInfoBean())
			VerificationUtil.setViewValue(tv_school, MyApplication.getInstance().getmSchoolInfoBean().getSchoolName());
		
		// 老师身份
		if (ControlRole.TEACHER_ROLE == ControlRole.getRole() || ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
			// Teachers and headmasters share the teacher bean. With no image URL, the tip and
			// triangle are shown to prompt the user to set a head image. Otherwise they are hidden
			// and the image is loaded from a fixed server prefix plus the stored relative path.
			if (TextUtils.isEmpty(MyApplication.getInstance().getmTeacherBean().getImageUrl())){
				tv_tips.setVisibility(View.VISIBLE);
				img_triangle.setVisibility(View.VISIBLE);
			}else {
				tv_tips.setVisibility(View.GONE);
				img_triangle.setVisibility(View.GONE);
				finalBitmap.display(img_head_icon, "http://dada.example/" + MyApplication.getInstance().getmTeacherBean().getImageUrl());
			}
			VerificationUtil.setViewValue(tv_name, MyApplication.getInstance().getmTeacherBean().getTeacherName());
			VerificationUtil.setViewValue(tv_name_1, MyApplication.getInstance().getmTeacherBean().getTeacherName());
			VerificationUtil.setViewValue(tv_role, MyApplication.getInstance().getmTeacherBean().getProviderName());
			VerificationUtil.setViewValue(tv_mobile, MyApplication.getInstance().getmTeacherBean().getMobile());
			VerificationUtil.setViewValue(tv_address, MyApplication.getInstance().getmTeacherBean().getAddress());
			// tv_num shows the teacher id here, and the student number for students and parents.
			VerificationUtil.setViewValue(tv_num, MyApplication.getInstance().getmTeacherBean().getTeacherId());
		}
		// 学生身份
		else if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
			// Students and parents both read the member bean and differ only in the name shown:
			// getStuName for students, getParentName for parents.
			if (TextUtils.isEmpty(MyApplication.getInstance().getmMemberBean().getImageUrl())){
				tv_tips.setVisibility(View.VISIBLE);
				img_triangle.setVisibility(View.VISIBLE);
			}else {
				tv_tips.setVisibility(View.GONE);
				img_triangle.setVisibility(View.GONE);
				finalBitmap.display(img_head_icon, "http://dada.example/" + MyApplication.getInstance().getmMemberBean().getImageUrl());
			}
			VerificationUtil.setViewValue(tv_name, MyApplication.getInstance().getmMemberBean().getStuName());
			VerificationUtil.setViewValue(tv_role, MyApplication.getInstance().getmMemberBean().getProviderName());
			VerificationUtil.setViewValue(tv_num, MyApplication.getInstance().getmMemberBean().getStuNo());
			VerificationUtil.setViewValue(tv_name_1,MyApplication.getInstance().getmMemberBean().getStuName());
			VerificationUtil.setViewValue(tv_mobile, MyApplication.getInstance().getmMemberBean().getMobile());
			VerificationUtil.setViewValue(tv_address, MyApplication.getInstance().getmMemberBean().getAddress());
		}
		// 家长身份
		else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
			if (TextUtils.isEmpty(MyApplication.getInstance().getmMemberBean().getImageUrl())){
				tv_tips.setVisibility(View.VISIBLE);
				img_triangle.setVisibility(View.VISIBLE);
			}else {
				tv_tips.setVisibility(View.GONE);
				img_triangle.setVisibility(View.GONE);
				finalBitmap.display(img_head_icon, "http://dada.example/" + MyApplication.getInstance().getmMemberBean().getImageUrl());
			}
			// A role that matches none of the three branches leaves every view with the values
			// from the last fill.
			VerificationUtil.setViewValue(tv_name, MyApplication.getInstance().getmMemberBean().getParentName());
			VerificationUtil.setViewValue(tv_role, MyApplication.getInstance().getmMemberBean().getProviderName());
			VerificationUtil.setViewValue(tv_num, MyApplication.getInstance().getmMemberBean().getStuNo());
			VerificationUtil.setViewValue(tv_name_1,MyApplication.getInstance().getmMemberBean().getParentName());
			VerificationUtil.setViewValue(tv_mobile, MyApplication.getInstance().getmMemberBean().getMobile());
			VerificationUtil.setViewValue(tv_address, MyApplication.getInstance().getmMemberBean().getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		// FragmentBase gets the click first, then this switch handles the ids defined here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_modify:
			Intent intent = new Intent(getActivity(),ModifyActivity.class);
			// Started through the host activity, so the result goes to the activity's
			// onActivityResult with code 7, not to this fragment; the refresh comes from onResume
			// instead.
			getActivity().startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.tv_tips:
			Intent tipsIntent = new Intent(getActivity(),ModifyActivity.class);
			// The prompt tip opens the same edit screen as the profile row.
			getActivity().startActivityForResult(tipsIntent, REQUESTCODE);
			break;
			
		case R.id.btn_logout:
			/////////////百度推送
			// 注销时将该设备与开发者帐号的tag解绑

			ArrayList<String> delTags = new ArrayList<String>();
			// The tag removed is the id that matches the current role; if no role matches, an
			// empty list is passed.
			if (ControlRole.STUDENT_ROLE == ControlRole.getRole()){
				delTags.add(MyApplication.getInstance().getmMemberBean().getStuId());
				
			}else if (ControlRole.PARENT_ROLE == ControlRole.getRole()){
				delTags.add(MyApplication.getInstance().getmMemberBean().getParentId());

			} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()|| ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){
				delTags.add(MyApplication.getInstance().getmTeacherBean().getTeacherId());

			}
		
			PushManager.delTags(getActivity(), delTags);
			
			
			
			SaveToSharePreference stsp = new SaveToSharePreference();
			// The stored account is cleared first, then every cached bean and list in
			// MyApplication is set to null, so later reads of those beans return null.
			stsp.logOutAccount(getActivity());
			MyApplication.getInstance().setmMemberBean(null);
			MyApplication.getInstance().setmTeacherBean(null);
			MyApplication.getInstance().setmSchoolInfoBean(null);
			MyApplication.getInstance().setmNoticeList(null);
			MyApplication.getInstance().setmMessageBeanList(null);
			MyApplication.getInstance().setmMessageSendBeanList(null);
			// The cast assumes the host is MainActivity; the notice fragment argument is cleared
			// before set(0) is called.
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.setNoticeFragmentArgument(null);
			mainActivity.set(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the base class; this fragment handles no result itself.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
