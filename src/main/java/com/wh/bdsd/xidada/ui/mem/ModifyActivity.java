/*
 * Lets the logged-in student, teacher, headmaster or parent edit their profile and upload a new
 * head image. On start, show() copies the current role's cached bean from MyApplication into the
 * form, and a popup menu is built that launches either the system gallery or the camera screen.
 * onActivityResult records the chosen image path in imgUrl and previews it. On submit, the form
 * goes to requestSubmit, or to requestModifyParentPassword for parents. A successful reply
 * triggers requestLogin, which refreshes the cached bean, saves the account, clears the old head
 * image from the cache and closes the screen.
 */
package com.wh.bdsd.xidada.ui.mem;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.ResponseBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.http.HttpAsyncTask;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.http.HttpReqCallBackHandler;
import com.wh.bdsd.xidada.ui.adapter.PopupAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.view.RoundImageView;
import com.wh.bdsd.xidada.util.ConnectDialog;
import com.wh.bdsd.xidada.util.Constant;
import com.wh.bdsd.xidada.util.DatePickerFragment;
import com.wh.bdsd.xidada.util.DensityUtil;
import com.wh.bdsd.xidada.util.NativeImageLoader;
import com.wh.bdsd.xidada.util.SaveToSharePreference;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class ModifyActivity extends ActivitySupport {
	
	/**
	 * These request codes let onActivityResult tell a gallery result from a camera result; both
	 * requests are started from the popup menu.
	 */
	private final static int REQUEST_CODE_IMAGE = 3;
	private final static int REQUEST_CODE_CAMERA = 4;
	
	private LinearLayout head_back;//左上角返回键
	private TextView head_title_name;//表头部显示信息
	
	private RoundImageView head_icon;//头像
	private Button btn_select_img;//选择头像
	private EditText ed_name;//姓名
	private TextView tv_birthday;//生日
	private EditText ed_password;//密码
	private EditText ed_address;//地址
	private TextView tv_school;//学校名称
	private LinearLayout ll_class;//班级控件
	private TextView tv_class;//班级
	private TextView tv_share;//推荐给朋友
	private TextView tv_update;//给个评价，体验一下
	private Button btn_modify;//提交修改
	/**
	 * Local path of the image to upload; while it stays empty, requestSubmit sends an empty
	 * ImageName and no file. A gallery pick sets it twice: first to the original file, then to the
	 * scaled copy once the loader calls back.
	 */
	private String imgUrl = "";
	
	private HttpGetData hgd;
	private FinalBitmap finalBitmap;
	
	/**
	 * Built once in initData; the btn_select_img click shows or hides it.
	 */
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modify);
		initView();
	}
	
	private void initView(){
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		
		head_icon = (RoundImageView) findViewById(R.id.head_icon);
		btn_select_img = (Button) findViewById(R.id.btn_select_img);
		ed_name = (EditText) findViewById(R.id.ed_name);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_address = (EditText) findViewById(R.id.ed_address);
		tv_school = (TextView) findViewById(R.id.tv_school);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_update = (TextView) findViewById(R.id.tv_update);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		
		// Listeners must be attached before initData, because show() removes the birthday listener
		// for parents; attaching them later would make the birthday editable again.
		initListener();
		initData();
	}
	
	private void initListener(){
		head_back.setOnClickListener(this);
		
		btn_select_img.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
	}
	
	private void initData(){
		head_title_name.setText("修改资料");
		hgd = new HttpGetData(this);
		// The placeholder images are shown while the remote head image loads and when it fails to
		// load.
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configLoadfailImage(R.drawable.non_head_icon);
		finalBitmap.configLoadingImage(R.drawable.non_head_icon);
		
		// show() uses finalBitmap, so it must run after the loader is created above.
		show();
		//弹出框内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.wincontent, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The menu is closed first so it does not stay on screen while the picker activity
				// is open.
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				// The positions follow the order of strs below: 0 is the gallery and 1 is the
				// camera.
				switch (position) {
				case 0:
					setImage();
					break;
				case 1:
					start_The_Camera();
					break;
				}
			}
		});
		ArrayList<String> strs = new ArrayList<String>();
		strs.add("系统相册");
		strs.add("拍照");
		listView.setAdapter(new PopupAdapter(this, strs));
		
		// The width is reset on every open in onClick, so WRAP_CONTENT here is only the starting
		// value.
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A focusable, outside-touchable popup with a background closes when the user taps outside
		// it; alpha 80 of 255 makes the black background translucent.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		popupWindow.getBackground().setAlpha(80);
	}
	
	/**
	 * Fills the form from the bean that matches the current role. If no role matches, the fields
	 * keep their layout defaults.
	 */
	private void show(){
		VerificationUtil.setViewValue(tv_school, MyApplication.getInstance().getmSchoolInfoBean().getSchoolName());
		if(ControlRole.STUDENT_ROLE == ControlRole.getRole()){//学生
			// The bean holds a relative image path, which is appended to the server base to form
			// the URL shown.
			finalBitmap.display(head_icon, "http://dada.example/"+MyApplication.getInstance().getmMemberBean().getImageUrl());
			VerificationUtil.setViewValue(ed_name, MyApplication.getInstance().getmMemberBean().getStuName());
			VerificationUtil.setViewValue(ed_password, MyApplication.getInstance().getmMemberBean().getStuPassword());
			VerificationUtil.setViewValue(ed_address, MyApplication.getInstance().getmMemberBean().getAddress());
			
			VerificationUtil.setViewValue(tv_class, MyApplication.getInstance().getmMemberBean().getGrade());
			
			// When the stored birthday fails validation, a prompt is shown instead. requestSubmit
			// recognises this exact prompt text and leaves the birthday out of the request.
			if(VerificationUtil.validator(MyApplication.getInstance().getmMemberBean().getBirthday())){
				tv_birthday.setText(MyApplication.getInstance().getmMemberBean().getBirthday());
			}else{
				tv_birthday.setText("点击编辑生日");
			}
			ll_class.setVisibility(View.VISIBLE);
		}else if(ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){//校长
			finalBitmap.display(head_icon, "http://dada.example/"+MyApplication.getInstance().getmTeacherBean().getImageUrl());
			VerificationUtil.setViewValue(ed_name, MyApplication.getInstance().getmTeacherBean().getTeacherName());
			VerificationUtil.setViewValue(ed_password, MyApplication.getInstance().getmTeacherBean().getTeaPassword());
			VerificationUtil.setViewValue(ed_address, MyApplication.getInstance().getmTeacherBean().getAddress());
			
			if(VerificationUtil.validator(MyApplication.getInstance().getmTeacherBean().getBirthday())){
				tv_birthday.setText(MyApplication.getInstance().getmTeacherBean().getBirthday());
			}else{
				tv_birthday.setText("点击编辑生日");
			}
			// Headmasters hide the class row. Teachers keep the row as the layout sets it and show
			// their area in tv_class.
			ll_class.setVisibility(View.GONE);
		}else if(ControlRole.TEACHER_ROLE == ControlRole.getRole()){//老师
			finalBitmap.display(head_icon, "http://dada.example/"+MyApplication.getInstance().getmTeacherBean().getImageUrl());
			VerificationUtil.setViewValue(ed_name, MyApplication.getInstance().getmTeacherBean().getTeacherName());
			VerificationUtil.setViewValue(ed_password, MyApplication.getInstance().getmTeacherBean().getTeaPassword());
			VerificationUtil.setViewValue(ed_address, MyApplication.getInstance().getmTeacherBean().getAddress());
			
			if(VerificationUtil.validator(MyApplication.getInstance().getmTeacherBean().getBirthday())){
				tv_birthday.setText(MyApplication.getInstance().getmTeacherBean().getBirthday());
			}else{
				tv_birthday.setText("点击编辑生日");
			}
			VerificationUtil.setViewValue(tv_class, MyApplication.getInstance().getmTeacherBean().getArea());
		}else if(ControlRole.PARENT_ROLE == ControlRole.getRole()){//家长
			finalBitmap.display(head_icon, "http://dada.example/"+MyApplication.getInstance().getmMemberBean().getImageUrl());
			VerificationUtil.setViewValue(ed_name, MyApplication.getInstance().getmMemberBean().getParentName());
			// For parents, the name and address are read-only and the birthday click is removed,
			// so only the password can change; this matches the password-only request made on
			// submit.
			ed_name.setEnabled(false);
			ed_name.setFocusable(false);
			VerificationUtil.setViewValue(ed_password, MyApplication.getInstance().getmMemberBean().getPpass());
			VerificationUtil.setViewValue(ed_address, MyApplication.getInstance().getmMemberBean().getAddress());
			ed_address.setEnabled(false);
			ed_address.setFocusable(false);
			VerificationUtil.setViewValue(tv_class, MyApplication.getInstance().getmMemberBean().getGrade());
			
			tv_birthday.setOnClickListener(null);
			
			if(VerificationUtil.validator(MyApplication.getInstance().getmMemberBean().getBirthday())){
				tv_birthday.setText(MyApplication.getInstance().getmMemberBean().getBirthday());
			}else{
				// Parents get a different placeholder text; it never reaches requestSubmit,
				// because parents never call it.
				tv_birthday.setText("没有出生日期信息");
			}
			ll_class.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 资料修改
	 * @param uid 用户标识
	 * @param roleId 权限角色ID
	 * @param name 姓名
	 * @param password 密码
	 * @param birthday 出生年月
	 * @param address 地址
	 * @param filePath 图片文件路径
	 */
	private void requestSubmit(final String uid,String roleId,
			String name,final String password,
			String birthday,String address,String filePath) {
		// Uid, RoleID and UserName are always sent. Birthday, password and address are added only
		// when they hold real text, so blank values are left out instead of being sent empty.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Uid", uid);
		map.put("RoleID", roleId);
		map.put("UserName", name);
		// For example, a user who never picked a date still has the prompt text in tv_birthday, so
		// no Birthday key is added.
		if(!TextUtils.isEmpty(birthday) && !birthday.equals("点击编辑生日")){
			map.put("Birthday", birthday);
		}
		if (password != null && !password.trim().equals("")) {
			map.put("PassWord", password);
		}
		if (address != null && !address.trim().equals("")) {
			map.put("Address", address);
		}
		HashMap<String, File> fileMap = null;
		// With an image, ImageName is set to "file0" and the file is keyed by the part of the path
		// after its last slash. For example, "/sdcard/d/123.jpg" is keyed as "123.jpg".
		if (filePath != null && !filePath.isEmpty()) {
			map.put("ImageName", "file0");
			fileMap = new HashMap<String, File>();
			String imgNmae = filePath.substring(filePath
					.lastIndexOf("/") + 1);
			File file = new File(filePath);
			fileMap.put(imgNmae, file);
			Log.e("imgPath", imgUrl);
		} else {
			map.put("ImageName", "");
		}
		// The progress dialog opened here is dismissed in both onSucess and onFailure.
		ConnectDialog.showDialog(ModifyActivity.this);
		HttpAsyncTask task = new HttpAsyncTask(new HttpReqCallBackHandler() {

			@Override
			public void onSucess(Object returnObj) {
				if(ConnectDialog.dialog != null)
					ConnectDialog.dialog.dismiss();
				
				Log.i("json", returnObj.toString());
				ResponseBean bean = null;
				// If parsing fails, bean stays null, and the code falls through to the failure
				// toast below.
				try {
					bean = (ResponseBean) HttpGetData
							.JSONObjectToObject(returnObj.toString(),
									ResponseBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bean != null) {
					if (bean.getState()
							.equalsIgnoreCase("true")) {
						ShowToast.showToast(ModifyActivity.this, "资料提交成功！");
						// After a successful save, logging in again with the same uid and the
						// submitted password reloads the cached bean with the new data.
						requestLogin(uid,password);
					}else {
								ShowToast.showToast(ModifyActivity.this, "资料提交失败！");
							}
				} else {
					ShowToast.showToast(ModifyActivity.this, "资料提交失败！");
				}
			}

			@Override
			public void onProgressUpdate(Integer progress) {

			}

			@Override
			public void onFailure(String error) {
				Log.e("error", error);
				if(ConnectDialog.dialog != null)
					ConnectDialog.dialog.dismiss();
				ShowToast.showToast(ModifyActivity.this, "修改资料失败");
			}

			@Override
			public void onBegin() {

			}

		});

		String url = "http://dada.example/ReturnJson.aspx?ClassType=UpdateUserInfo";
		// fileMap is null when no image was chosen.
		task.execute(url, map, fileMap);
	}
	
	/**
	 * 修改家长密码
	 * @param uid 用户标识
	 * @param password 密码
	 */
	private void requestModifyParentPassword(final String uid,final String password){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "UpdateParentPwd");
		map.put("Uid", MyApplication.getInstance().getmMemberBean().getParentId());
		map.put("PassWord", password);
		hgd.getData(map, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object t) {
				if(t != null){
					ResponseBean bean = (ResponseBean) t;
					// The comparison ignores case, so "True", "true" and "TRUE" all count as
					// success.
					if("True".equalsIgnoreCase(bean.getState())){
						ShowToast.showToast(ModifyActivity.this, "密码修改成功");
						requestLogin(uid,password);
					}else{
						ShowToast.showToast(ModifyActivity.this, "密码修改失败");
					}
				}else{
					ShowToast.showToast(ModifyActivity.this, "密码修改失败");
				}
			}
			
			@Override
			public void getError(String error) {
				ShowToast.showToast(ModifyActivity.this, error);
			}
			
			@Override
			public void getArrayList(ArrayList<?> list) {
				
			}
		}, ResponseBean.class, true);
	}
	
	/**
	 *系统相册
	 */
	private void setImage() {
		// The picker returns a content Uri, which onActivityResult resolves to a file path through
		// the MediaStore DATA column.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_IMAGE);
	}
	
	/**
	 * 启动相机
	 */
	private void start_The_Camera(){
		// The camera screen returns the saved picture's path in the "img_path" extra, which is
		// read in onActivityResult.
		Intent intent = new Intent(this, CameraImageShowActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}
	
	private void selectDialog(final TextView textView) {
		DialogFragment newFragment = new DatePickerFragment(this,
				new DatePickerFragment.OnDateChangeListener() {
					@Override
					public void setDate(int year, int month, int day) {
						// The picked date is written into whichever TextView was passed in, here
						// always tv_birthday.
						setTextViewDate(textView, year, month, day);
					}
				});
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	private void setTextViewDate(TextView textView, int year, int month, int day){
		// The parts are joined without padding, such as 2010-3-5, then parsed and formatted again
		// with the same yyyy-MM-dd pattern before being shown.
		textView.setText(UtilTools.DateToStr(UtilTools.StrToDate(year + "-" + month + "-" + day, "yyyy-MM-dd"), "yyyy-MM-dd"));
	}

	/**
	 * Logs in again and uses the type of the first list element to decide which cached bean to
	 * replace; an empty or null list only shows a login failure toast.
	 */
	private void requestLogin(final String uid,final String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "Login");
		map.put("LoginName",uid);
		map.put("LoginPass", password);
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object t) {

			}

			@Override
			public void getError(String error) {
				ShowToast.showToast(ModifyActivity.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> list) {
				if (list != null && list.size() > 0) {
					// This local loader shadows the field and is used only to clear cache entries.
					FinalBitmap finalBitmap = FinalBitmap.create(ModifyActivity.this);
					if (list.get(0) instanceof MemberBean) {
						MemberBean mb = (MemberBean) list.get(0);
						MyApplication.getInstance().setmMemberBean(mb);
						saveForNative(uid,password);
						// The memory, general and disk caches are cleared for the head image URL,
						// so the next display fetches the newly uploaded image instead of the
						// cached old one.
						finalBitmap.clearMemoryCache("http://dada.example/"+MyApplication.getInstance().getmMemberBean().getImageUrl());
						finalBitmap.clearCache("http://dada.example/"+MyApplication.getInstance().getmMemberBean().getImageUrl());
						finalBitmap.clearDiskCache("http://dada.example/"+MyApplication.getInstance().getmMemberBean().getImageUrl());
						ModifyActivity.this.finish();
					} else if (list.get(0) instanceof TeacherBean) {
						TeacherBean tb = (TeacherBean) list.get(0);
						// A point value of -3 shows the wrong-name-or-password toast; nothing is
						// saved and the screen stays open.
						if (Integer.parseInt(tb.getPoint()) == -3) {
							ShowToast.showToast(ModifyActivity.this, "用户名或密码错误");
						} else {
							MyApplication.getInstance().setmTeacherBean(tb);
							saveForNative(uid,password);
							finalBitmap.clearMemoryCache("http://dada.example/"+MyApplication.getInstance().getmTeacherBean().getImageUrl());
							finalBitmap.clearCache("http://dada.example/"+MyApplication.getInstance().getmTeacherBean().getImageUrl());
							finalBitmap.clearDiskCache("http://dada.example/"+MyApplication.getInstance().getmTeacherBean().getImageUrl());
							ModifyActivity.this.finish();
						}
					}
				} else {
					ShowToast.showToast(ModifyActivity.this, "登录失败");
				}
			}

		}, new Class[] { MemberBean.class, TeacherBean.class }, true);
	}
	
	/**
	 * 把账户和密码保存到原生态
	 */
	private void saveForNative(String uid,String password) {
		// The uid and the new password are stored through SaveToSharePreference.saveAccount.
		SaveToSharePreference stsp = new SaveToSharePreference();
		stsp.saveAccount(this, uid, password);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch below only adds this screen's own
		// ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back://返回键
			finish();
			break;
		case R.id.btn_select_img://选择头像（从相册、相机）
			if(popupWindow != null){
				// The popup is made 40dp, converted to pixels, wider than the button it drops down
				// from.
				int width = btn_select_img.getWidth();
				popupWindow.setWidth(DensityUtil.dip2px(this, 40)+width);
				if (popupWindow.isShowing()){
					popupWindow.dismiss();
				}else
					popupWindow.showAsDropDown(btn_select_img);
			}
			break;
		case R.id.tv_birthday://生日
			selectDialog(tv_birthday);
			break;
		case R.id.tv_share://推荐给朋友
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT,
					"电子作业系统很不错，快去下载吧");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		case R.id.btn_modify://修改提交
			// The role branches below run only when the name and password fields pass the
			// required-field check.
			if (VerificationUtil.requiredFieldValidator(this,
					new View[] {ed_name,ed_password},
					new String[] {"请输入姓名","请输入密码"})) {
				if(ControlRole.STUDENT_ROLE == ControlRole.getRole()){//学生
					// Students submit with ids from the member bean; the headmaster and teacher
					// branches make the same call with ids from the teacher bean.
					requestSubmit(MyApplication.getInstance().getmMemberBean().getStuId(),MyApplication.getInstance().getmMemberBean().getHomeTel(),ed_name.getText().toString(),ed_password.getText().toString(),tv_birthday.getText().toString(),ed_address.getText().toString(),imgUrl);
					
				}else if(ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){//校长
					requestSubmit(MyApplication.getInstance().getmTeacherBean().getTeacherId(),MyApplication.getInstance().getmTeacherBean().getJjPoint(),ed_name.getText().toString(),ed_password.getText().toString(),tv_birthday.getText().toString(),ed_address.getText().toString(),imgUrl);
				}else if(ControlRole.TEACHER_ROLE == ControlRole.getRole()){//老师
					requestSubmit(MyApplication.getInstance().getmTeacherBean().getTeacherId(),MyApplication.getInstance().getmTeacherBean().getJjPoint(),ed_name.getText().toString(),ed_password.getText().toString(),tv_birthday.getText().toString(),ed_address.getText().toString(),imgUrl);
				}else if(ControlRole.PARENT_ROLE == ControlRole.getRole()){//家长
					// Parents skip the profile request and change only their password.
					requestModifyParentPassword(MyApplication.getInstance().getmMemberBean().getStuId(),ed_password.getText().toString());
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, for example after the user cancels, is ignored, and imgUrl keeps its old
		// value.
		if(data != null){
			if (requestCode == REQUEST_CODE_IMAGE){//系统相册
				String imgPath = "";
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				// The content Uri is queried and the file path is read from the first row's DATA
				// column. If the cursor is null or has no rows, the path stays empty and nothing
				// changes.
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
					cursor.close();
				}
				if(!TextUtils.isEmpty(imgPath)){
					imgUrl = imgPath;
					// 480 by 800 is the target size given to the loader for decoding the image.
					Point mPoint = new Point(480, 800);
					String path = Environment.getExternalStorageDirectory().getPath() + Constant.DOWNLOAD_FOLDER;
					
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// Each scaled copy gets a millisecond timestamp name in the download folder,
					// which is created above if it is missing.
					File saveFile = new File(path+ File.separator + System.currentTimeMillis() + ".jpg");
					
					NativeImageLoader.getInstance().loadNativeImageAndSaveToPath(imgPath, mPoint, saveFile.getPath(),
							new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null) {
								head_icon.setImageBitmap(bitmap);
								// The upload path switches to the scaled copy only if decoding
								// succeeded; otherwise the original gallery path set above is
								// kept.
								imgUrl = path;
							}
						}
					});
				}
			}else if(requestCode == REQUEST_CODE_CAMERA){//相机拍照
				String imgPath = data.getStringExtra("img_path");
				if(!TextUtils.isEmpty(imgPath)){
					// A camera picture is uploaded from its own path; the loader here only decodes
					// a preview.
					imgUrl = imgPath;
					Point mPoint = new Point(480, 800);
					NativeImageLoader.getInstance().loadNativeImage(imgPath, mPoint, new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null) {
								head_icon.setImageBitmap(bitmap);
							}
						}
					});
				}else{
					// An empty path means the camera screen returned without a picture.
					ShowToast.showToast(this, "您并没有拍摄图片！");
				}
			}
		}
	}
}
