/*
 * Lets the user pick a grade and class and type a teacher name, then opens
 * ClassTeacherListActivity with those filters. Grades for the teacher's school load when the
 * screen is created. Picking a grade either resets the class spinner to a placeholder with gradeId
 * 0, or fetches that grade's classes by grade name. Both lists are sorted by gradeId before they
 * reach their spinners. Picking a class starts no request; the class is read only when the query
 * button is pressed.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.wh.bdsd.xidada.util.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryTeacherActivity extends ActivitySupport implements OnItemSelectedListener{
	private LinearLayout head_back;
	private TextView head_title_name;
	private EditText ed_name;
	private Spinner sp_clazz,sp_grade;
	private HttpGetData hgd;
	private Button btn_query;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_teacher);
		initView();
	}
	private void initView(){
		head_back=(LinearLayout)findViewById(R.id.head_back);
		head_title_name=(TextView)findViewById(R.id.head_title_name);
		ed_name=(EditText)findViewById(R.id.ed_name);
		sp_clazz=(Spinner)findViewById(R.id.sp_clazz);
		sp_grade=(Spinner)findViewById(R.id.sp_grade);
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
		head_title_name.setText("查看班级老师");
		hgd=new HttpGetData(this);
		// Needs a teacher bean already set on the application. Its school id keys both the grade
		// request and the class request.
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
				ShowToast.showToast(QueryTeacherActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// A null or empty grade reply leaves the grade spinner unchanged and shows no
				// message.
				if(arrayList!=null&&arrayList.size()>0){
					ArrayList<ClassInfoBean> classInfos = sortListByGradeId((ArrayList<ClassInfoBean>)arrayList);
					sp_grade.setAdapter(new MySpinnerAdapter(QueryTeacherActivity.this,classInfos,true));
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
				ShowToast.showToast(QueryTeacherActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// A null or empty class reply leaves the class spinner holding its previous list.
				// Only the placeholder-grade path in onItemSelected resets it.
				if(arrayList!=null&&arrayList.size()>0){
					ArrayList<ClassInfoBean> classInfos = sortListByGradeId((ArrayList<ClassInfoBean>)arrayList);
					sp_clazz.setAdapter(new MySpinnerAdapter(QueryTeacherActivity.this,classInfos,true));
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
			Bundle bundle = new Bundle();
			// Requires only that each spinner has some item selected. Placeholders pass this check
			// and simply widen the search.
			if(sp_grade.getSelectedItem()!=null&&sp_clazz.getSelectedItem()!=null){
					// With a placeholder grade, GradeName is omitted and ClassName is empty, so
					// the class spinner is ignored. With a real grade and a placeholder class,
					// GradeName is set and ClassName is empty.
					if(((ClassInfoBean)sp_grade.getSelectedItem()).getGradeId()!=0){
						bundle.putString("GradeName", ((ClassInfoBean)sp_grade.getSelectedItem()).getGradeName());
						if(((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeId()!=0){
							bundle.putString("ClassName", ((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeName());
						}else{
							bundle.putString("ClassName", "");
						}
						
					}else{
						bundle.putString("ClassName", "");
					}
					// Sent exactly as typed, and it may be empty.
					bundle.putString("TeacherName", ed_name.getText().toString());
					jump(ClassTeacherListActivity.class, bundle, false);
			}else{
				ShowToast.showToast(this, "请选择年级和班级");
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
					ClassInfoBean bean = new ClassInfoBean();
					bean.setGradeId(0);
					bean.setGradeName("请选择班级");
					ArrayList<ClassInfoBean> list=new ArrayList<ClassInfoBean>();
					list.add(bean);
					sp_clazz.setAdapter(new MySpinnerAdapter(QueryTeacherActivity.this,list,true));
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
