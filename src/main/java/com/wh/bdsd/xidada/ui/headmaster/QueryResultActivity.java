/*
 * Lets the user pick a grade, then a class, then a paper, and opens SearchResultActivity for the
 * chosen paper. Each choice drives the next HttpGetData request. Loading the screen fetches grades
 * for the teacher's school, picking a grade fetches its classes, and picking a class fetches its
 * papers. Each reply replaces the adapter of the next spinner. An item whose gradeId is 0 counts
 * as not chosen and resets the spinners below it to a placeholder. The papers field keeps the last
 * paper list so the query button can map a spinner position back to a paper id.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.os.Bundle;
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
import com.wh.bdsd.xidada.bean.PaperBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.http.HttpGetData.GetResponseListener;
import com.wh.bdsd.xidada.ui.adapter.MySpinnerAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.result.SearchResultActivity;
import com.wh.bdsd.xidada.util.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryResultActivity extends ActivitySupport implements OnItemSelectedListener{
	private LinearLayout head_back;
	private TextView head_title_name;
	private Spinner sp_grade,sp_clazz,sp_paper;
	private Button btn_query;
	private HttpGetData hgd;
	/**
	 * Last non-empty paper reply. Entry i backs paper spinner position i+1, because position 0
	 * always holds the placeholder text.
	 */
	private ArrayList<PaperBean> papers;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_result);
		initView();
	}
	private void initView(){
		head_back=(LinearLayout)findViewById(R.id.head_back);
		head_title_name=(TextView)findViewById(R.id.head_title_name);
		sp_grade=(Spinner)findViewById(R.id.sp_grade);
		sp_clazz=(Spinner)findViewById(R.id.sp_clazz);
		sp_paper=(Spinner)findViewById(R.id.sp_paper);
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
		head_title_name.setText("查看学生成绩");
		hgd=new HttpGetData(this);
		// Needs a teacher bean already set on the application. Its school id keys all three
		// requests on this screen.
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
				ShowToast.showToast(QueryResultActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				// A null or empty grade reply leaves the grade spinner unchanged and shows no
				// message.
				if(arrayList!=null&&arrayList.size()>0){
					ArrayList<ClassInfoBean> classInfos = sortListByGradeId((ArrayList<ClassInfoBean>)arrayList);
					sp_grade.setAdapter(new MySpinnerAdapter(QueryResultActivity.this,classInfos,true));
				}
			}
		}, ClassInfoBean.class, true);
	}
	
	/**
	 * Looks classes up by grade name, not grade id. A null or empty reply leaves only the class
	 * placeholder.
	 */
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
				ShowToast.showToast(QueryResultActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if(arrayList!=null&&arrayList.size()>0){
					// Classes are sorted by their gradeId value. The class spinner later sends
					// this same field as the paper query's GradeID.
					ArrayList<ClassInfoBean> classInfos = sortListByGradeId((ArrayList<ClassInfoBean>)arrayList);
					sp_clazz.setAdapter(new MySpinnerAdapter(QueryResultActivity.this,classInfos,true));
				}else{
					ClassInfoBean bean =new ClassInfoBean();
					bean.setGradeName("请选择班级");
					ArrayList<ClassInfoBean> list=new ArrayList<ClassInfoBean>();
					list.add(bean);
					sp_clazz.setAdapter(new MySpinnerAdapter(QueryResultActivity.this,list,true));
				}
			}
		}, ClassInfoBean.class, true);
	}
	/**
	 * Sorts in place by ascending gradeId and returns the same list. For each i, any later item
	 * with a smaller id is swapped into slot i, so slot i ends up holding the smallest remaining
	 * id. Example with ids 3,1,2: at i=0, the 1 is swapped in, giving 1,3,2; at i=1, 3 and 2 are
	 * swapped, giving 1,2,3. Equal ids are never swapped.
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
	private void requestPaper(String schoolId, String gradeId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetPaperNameList");
		map.put("GradeID", gradeId);
		map.put("SchoolId", schoolId);
		hgd.getArrayData(map, new GetResponseListener() {
			
			@Override
			public void getObject(Object object) {}
			
			@Override
			public void getError(String errorResult) {
				ShowToast.showToast(QueryResultActivity.this, errorResult);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if(arrayList!=null&&arrayList.size()>0){
					// Kept for onClick. An empty reply does not clear it, but the spinner then
					// holds only the placeholder at position 0, which onClick rejects.
					papers=(ArrayList<PaperBean>)arrayList;
					ArrayList<String> strs=new ArrayList<String>();
					// This placeholder shifts every paper name one place to the right of its index
					// in papers.
					strs.add("请选择试卷");
					for(PaperBean paper:papers){
						strs.add(paper.getTestPaperName());
					}
					sp_paper.setAdapter(new MySpinnerAdapter(strs, QueryResultActivity.this));
				}else{
					ArrayList<String> strs=new ArrayList<String>();
					strs.add("请选择试卷");
					sp_paper.setAdapter(new MySpinnerAdapter(strs, QueryResultActivity.this));
				}
			}
		}, PaperBean.class, true);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.btn_query:
			// Checks run grade, then class, then paper, and the first one missing gets its own
			// toast.
			if(sp_grade.getSelectedItem()!=null){
				if(sp_clazz.getSelectedItem()!=null){
					if(sp_paper.getSelectedItem()!=null&&sp_paper.getSelectedItemPosition()!=0){
						Bundle bundle = new Bundle();
						// GradeName is the grade name followed by the class name, so grade "A" and
						// class "B" give "AB". It is left out of the bundle when either pick is a
						// placeholder, but the search still opens.
						if(((ClassInfoBean)sp_grade.getSelectedItem()).getGradeId()!=0&&((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeId()!=0){
							bundle.putString("GradeName", ((ClassInfoBean)sp_grade.getSelectedItem()).getGradeName()+((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeName());
						}
						// Paper spinner position 2 reads papers.get(1). The position != 0 check
						// above keeps this index from becoming -1.
						bundle.putString("paperId", papers.get(sp_paper.getSelectedItemPosition()-1).getTestPaperId());
						// The selected item is the name string added to strs, so this passes the
						// paper's display name.
						bundle.putString("paperName", sp_paper.getSelectedItem().toString());
						jump(SearchResultActivity.class, bundle, false);
					}else{
						ShowToast.showToast(this, "请选择试卷");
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
	/**
	 * Drives the chain. Each spinner reports its selection here once a new adapter is in place, so
	 * a grade choice fetches classes and a class choice fetches papers.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent==sp_grade){
			if(sp_grade.getSelectedItem()!=null){
				// For a placeholder grade, the class spinner gets a single placeholder with
				// gradeId 0. Selecting that placeholder then resets the paper spinner through the
				// class branch below.
				if(((ClassInfoBean)sp_grade.getSelectedItem()).getGradeId()==0){
					ClassInfoBean bean =new ClassInfoBean();
					bean.setGradeName("请选择班级");
					bean.setGradeId(0);
					ArrayList<ClassInfoBean> list=new ArrayList<ClassInfoBean>();
					list.add(bean);
					sp_clazz.setAdapter(new MySpinnerAdapter(QueryResultActivity.this,list,true));
				}else{
					requestClassName(MyApplication.getInstance().getmTeacherBean().getSchoolId(), ((ClassInfoBean) sp_grade.getSelectedItem()).getGradeName());
				}
			}
		}else if(parent==sp_clazz){
			if(sp_clazz.getSelectedItem()!=null){
				if(((ClassInfoBean)sp_clazz.getSelectedItem()).getGradeId()==0){
					ArrayList<String> strs=new ArrayList<String>();
					strs.add("请选择试卷");
					sp_paper.setAdapter(new MySpinnerAdapter(strs, QueryResultActivity.this));
				}else{
					// The selected class item's gradeId is sent as the paper query's GradeID.
					requestPaper(MyApplication.getInstance().getmTeacherBean().getSchoolId(),String.valueOf( ((ClassInfoBean) sp_clazz.getSelectedItem()).getGradeId()));
				}
			}
		}
	
	}
	/**
	 * Losing the selection changes nothing, and the spinners below keep their last lists.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
