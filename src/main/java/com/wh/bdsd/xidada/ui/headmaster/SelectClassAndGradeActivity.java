/*
 * Picks a grade and then a class, and passes the class id on to LinkmanActivity or
 * ActivityMessageAnswer. The target depends on the extras this screen was started with. When both
 * a sender id and a message arrived, they are forwarded with the class id to
 * ActivityMessageAnswer; otherwise LinkmanActivity gets the class id alone. Grades load when the
 * screen is created, a grade choice fetches its classes by name, and both lists are sorted by
 * gradeId. An item with gradeId 0 counts as not chosen.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.ClassInfoBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.http.HttpGetData.GetResponseListener;
import com.wh.bdsd.xidada.ui.adapter.MySpinnerAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.ganged.ActivityMessageAnswer;
import com.wh.bdsd.xidada.ui.teacher.LinkmanActivity;
import com.wh.bdsd.xidada.util.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectClassAndGradeActivity extends ActivitySupport implements OnItemSelectedListener{
	private LinearLayout head_back;
	private TextView head_title_name;
	private Spinner sp_grade,sp_clazz;
	private Button btn_query;
	private HttpGetData hgd;
	/**
	 * Overwritten from the starting intent in initData. getStringExtra returns null for a missing
	 * extra, and TextUtils.isEmpty treats null as empty.
	 */
	private String send_userId = "",message="",time="";
	/**
	 * The activity_num extra, 0 when absent. It is passed on unchanged to ActivityMessageAnswer.
	 */
	private int mark=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_grade_class);
		initView();
	}
	private void initView(){
		head_back=(LinearLayout)findViewById(R.id.head_back);
		head_title_name=(TextView)findViewById(R.id.head_title_name);
		sp_grade=(Spinner)findViewById(R.id.sp_grade);
		sp_clazz=(Spinner)findViewById(R.id.sp_clazz);
		btn_query=(Button)findViewById(R.id.btn_query);
		initListener();
		initData();
	}
	private void initListener(){
		head_back.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		sp_grade.setOnItemSelectedListener(this);
		sp_clazz.setOnItemSelectedListener(this);
	}
	private void initData(){
		head_title_name.setText("选择班级");
		send_userId = getIntent().getStringExtra("activity_str");
		mark = getIntent().getIntExtra("activity_num", 0);
		message = getIntent().getStringExtra("message");
		time = getIntent().getStringExtra("SendTime");
		hgd=new HttpGetData(this);
		// Needs a teacher bean already set on the application. Its school id keys both requests on
		// this screen.
		requestGrade(MyApplication.getInstance().getmTeacherBean().getSchoolId());
	}
	
	private void requestGrade(String schoolId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetGradeBySchoolID");
		map.put("SchoolId", schoolId);
		hgd.getArrayData(map, new GetResponseListener() {
			
			@Override
			public void getObject(Object object) {}
			
			@Override
			public void getError(String errorResult) {
				ShowToast.showToast(SelectClassAndGradeActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// A null or empty grade reply leaves the grade spinner unchanged and shows no
				// message.
				if(arrayList!=null&&arrayList.size()>0){
					ArrayList<ClassInfoBean> classInfos = sortListByGradeId((ArrayList<ClassInfoBean>)arrayList);
					sp_grade.setAdapter(new MySpinnerAdapter(SelectClassAndGradeActivity.this,classInfos,true));
				}
			}
		}, ClassInfoBean.class, true);
	}
	
	private void requestClassName(String schoolId, String grade) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetClassBySchoolID");
		map.put("GradeName", grade);
		map.put("SchoolId", schoolId);
		hgd.getArrayData(map, new GetResponseListener() {
			
			@Override
			public void getObject(Object object) {}
			
			@Override
			public void getError(String errorResult) {
				ShowToast.showToast(SelectClassAndGradeActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// A null or empty class reply leaves the class spinner holding its previous list.
				if(arrayList!=null&&arrayList.size()>0){
					ArrayList<ClassInfoBean> classInfos = sortListByGradeId((ArrayList<ClassInfoBean>)arrayList);
					sp_clazz.setAdapter(new MySpinnerAdapter(SelectClassAndGradeActivity.this,classInfos,true));
				}
			}
		}, ClassInfoBean.class, true);
	}
	/**
	 * In-place ascending sort by gradeId that returns the same list. Later items with a smaller id
	 * are swapped into slot i, so ids 3,1,2 become 1,3,2 and then 1,2,3.
	 */
	private ArrayList<ClassInfoBean> sortListByGradeId(
			ArrayList<ClassInfoBean> arrayList) {
		for(int i=0;i<arrayList.size();i++){
			for(int j=i;j<arrayList.size();j++){
				if(arrayList.get(i).getGradeId()>arrayList.get(j).getGradeId()){
					ClassInfoBean bean = arrayList.get(i);
					arrayList.set(i, arrayList.get(j));
					arrayList.set(j, bean);
				}
			}
		}
		return arrayList;
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.btn_query:
			if(sp_grade.getSelectedItem()!=null){
				if(sp_clazz.getSelectedItem()!=null){
					Bundle bundle = new Bundle();
					// Both a real grade and a real class are required here. Placeholders pass the
					// two null checks above and are caught only at this point.
					if(((ClassInfoBean)sp_grade.getSelectedItem()).getGradeId()!=0&&((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeId()!=0){
						bundle.putString("ClassId", String.valueOf(((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeId()));//班级id
						//选择好班级出现聊天详情
						if(TextUtils.isEmpty(send_userId)||TextUtils.isEmpty(message)){
							jump(LinkmanActivity.class,bundle, false);
						} else {
							bundle.putString("activity_str", send_userId);
							bundle.putString("message", message);
							// 得到消息的分享时间
							if(!TextUtils.isEmpty(time)){
								// With no send time, the key is left out of the bundle rather than
								// stored empty.
								bundle.putString("SendTime", time);
							}
							// Always forwarded, as 0 when the extra was absent.
							bundle.putInt("activity_num", mark);
							jump(ActivityMessageAnswer.class, bundle, false);
						}
						
					}else{
						ShowToast.showToast(this, "请选择年级或班级");
					}
				}else{
					ShowToast.showToast(this, "请选择班级");
				}
			}else{
				ShowToast.showToast(this, "请选择年级");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the grade spinner is handled here. A class selection also arrives here but does
		// nothing.
		if(parent==sp_grade){
			if(sp_grade.getSelectedItem()!=null){
				if(((ClassInfoBean)sp_grade.getSelectedItem()).getGradeId()==0){
					ClassInfoBean bean =new ClassInfoBean();
					bean.setGradeId(0);
					bean.setGradeName("请选择班级");
					ArrayList<ClassInfoBean> list=new ArrayList<ClassInfoBean>();
					list.add(bean);
					sp_clazz.setAdapter(new MySpinnerAdapter(SelectClassAndGradeActivity.this,list,true));
				}else{
					requestClassName(MyApplication.getInstance().getmTeacherBean().getSchoolId(), ((ClassInfoBean) sp_grade.getSelectedItem()).getGradeName());
				}
			}
		}
	
	}
	
	/**
	 * Losing the selection changes nothing, and the class spinner keeps its last list.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
