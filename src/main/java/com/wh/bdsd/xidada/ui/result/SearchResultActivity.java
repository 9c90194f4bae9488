/*
 * Shows the paged score list for one test paper, with the user's role deciding which ids are sent
 * and how the paper is chosen. onCreate runs initView, which binds the views, then initListener,
 * then initData. For student, parent and teacher roles, initData calls requestPaper to fill a
 * popup of paper names; picking one sets paperId and loads page 0 through requestResult. For the
 * headmaster role, the paper comes fixed from the intent and its results are loaded at once.
 * currPage, paperId, list and adapter are shared between requestResult and the pull-to-refresh and
 * load-more callbacks, which move currPage before each request.
 */
package com.wh.bdsd.xidada.ui.result;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.PaperBean;
import com.wh.bdsd.xidada.bean.ResultBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.PopupAdapter;
import com.wh.bdsd.xidada.ui.adapter.ResultListAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.DensityUtil;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 查看成绩
 * */
public class SearchResultActivity extends ActivitySupport implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private LinearLayout head_back;
	private TextView head_title_name;
	private TextView tv_grades, tv_test_paper;
	private FrameLayout fl_test_paper;
	private XListView listView;
	private ResultListAdapter adapter;
	
	private PopupWindow popupWindow;
	private PopupAdapter pop_adapter;
	
	/**
	 * Rows shown in the result list: a refresh replaces it and a load-more appends to it.
	 */
	private ArrayList<ResultBean> list;
	/**
	 * Filled in the same loop as str_papers, so a popup position indexes both lists alike.
	 */
	private ArrayList<PaperBean> papers;
	private ArrayList<String> str_papers;
	/**
	 * Zero-based page sent as PageIndex; onLoadMore raises it before requesting and a failed
	 * load-more lowers it again.
	 */
	private int currPage = 0;
	private HttpGetData hgd;
	/**
	 * Stays empty until a paper is picked or passed in the intent, and onRefresh sends it as it
	 * is.
	 */
	private String paperId = "";
	private ImageView img_mark_test_paper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach_result);
		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		tv_grades = (TextView) findViewById(R.id.tv_grades);
		tv_test_paper = (TextView) findViewById(R.id.tv_test_paper);
		listView = (XListView) findViewById(R.id.listView);
		fl_test_paper = (FrameLayout) findViewById(R.id.fl_test_paper);
		img_mark_test_paper = (ImageView) findViewById(R.id.img_mark_test_paper);
		
		initListener();
		initData();
	}

	private void initListener() {
		head_back.setOnClickListener(this);
		tv_grades.setOnClickListener(this);
		tv_test_paper.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Enabled up front; each non-empty page of results then turns it on or off by its size.
		listView.setPullLoadEnable(true);
	}

	private void initData() {
		head_title_name.setText("查看成绩");
		hgd = new HttpGetData(this);
		// The role picks which profile supplies the grade label and the school and grade ids, and
		// the teacher branch passes getAddress as the grade id.
		if(ControlRole.PARENT_ROLE == ControlRole.getRole() || ControlRole.STUDENT_ROLE == ControlRole.getRole()){
			VerificationUtil.setViewValue(tv_grades, MyApplication.getInstance().getmMemberBean().getGrade());
	    	requestPaper(MyApplication.getInstance().getmMemberBean().getSchoolId(), MyApplication.getInstance().getmMemberBean().getGradeId());
		}else if(ControlRole.TEACHER_ROLE == ControlRole.getRole()){
			VerificationUtil.setViewValue(tv_grades, MyApplication.getInstance().getmTeacherBean().getArea());
			requestPaper(MyApplication.getInstance().getmTeacherBean().getSchoolId(), MyApplication.getInstance().getmTeacherBean().getAddress());
		}else if(ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){
			VerificationUtil.setViewValue(tv_grades, getIntent().getStringExtra("GradeName"));
			VerificationUtil.setViewValue(tv_test_paper, getIntent().getStringExtra("paperName"));
			
			// Removing the click listener and the arrow drawable locks the headmaster to the paper
			// given in the intent, and results load only when the paperId extra is non-empty.
			tv_test_paper.setOnClickListener(null);
			tv_test_paper.setCompoundDrawables(null, null, null, null);
			if(!TextUtils.isEmpty(getIntent().getStringExtra("paperId"))){
				paperId = getIntent().getStringExtra("paperId");
				requestResult(MyApplication.getInstance().getmTeacherBean().getTeacherId(), paperId, true, true);
			}
		}
		
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Popup list width is half the screen width less 0.8dp converted to pixels, with integer
		// division; if 0.8dp comes to 2 px on a 1080 px screen, the width is (1080 - 2) / 2 = 539.
		int width = (manager.getDefaultDisplay().getWidth() - DensityUtil.dip2px(this, 0.8f))/2;
		
		View view = LayoutInflater.from(this).inflate(R.layout.pop_view, null);
		// This local listView hides the field, so the click handler below must reach the result
		// list as SearchResultActivity.this.listView.
		ListView listView = (ListView) view.findViewById(R.id.listView);
		str_papers = new ArrayList<String>();
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = width;
		listView.setLayoutParams(params);
		// The adapter keeps the str_papers list itself, so requestPaper can add names to it later
		// and only needs to call notifyDataSetChanged.
		pop_adapter = new PopupAdapter(this, str_papers);
		listView.setAdapter(pop_adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Closes the popup, then shows the picked paper's name and keeps its id for later
				// refresh and load-more calls.
				VerificationUtil.setViewValue(tv_test_paper, papers.get(position).getTestPaperName());
				paperId = papers.get(position).getTestPaperId();
				// 换了试卷，从第一页重新加载
				currPage = 0;
				SearchResultActivity.this.listView.setPullLoadEnable(true);
				if(ControlRole.STUDENT_ROLE == ControlRole.getRole()){
					requestResult(MyApplication.getInstance().getmMemberBean().getStuId(), paperId, true, true);
				}else if(ControlRole.TEACHER_ROLE == ControlRole.getRole()){
					requestResult(MyApplication.getInstance().getmTeacherBean().getTeacherId(), paperId, true, true);
				}else if(ControlRole.PARENT_ROLE == ControlRole.getRole()){
					requestResult(MyApplication.getInstance().getmMemberBean().getParentId(), paperId, true, true);
				}
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background lets a tap outside the popup
		// close it, which then runs the dismiss listener.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().
				getColor(R.color.title_color)));
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The mark image is shown in onClick when the popup opens and hidden here on every
				// way of closing it.
				img_mark_test_paper.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Asks for the paper list of one school and grade, and on success adds each paper name to
	 * str_papers in order. An empty or null answer disables the paper selector and shows a toast,
	 * so no popup is left to open.
	 */
	private void requestPaper(String SchoolId, String GradeId){
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("ClassType", "GetPaperNameList");
		m.put("GradeID", GradeId);
		m.put("SchoolId", SchoolId);
		hgd.getArrayData(m, new HttpGetData.GetResponseListener() {

			@Override
			public void getError(String error) {
				ShowToast.showToast(SearchResultActivity.this, error);
			}

			@Override
			public void getArrayList(ArrayList<?> list) {
				if(list != null && list.size() > 0){
					papers = (ArrayList<PaperBean>) list;
					for(PaperBean pb : papers ){
						str_papers.add(pb.getTestPaperName());
					}
					pop_adapter.notifyDataSetChanged();
				}else{
					tv_test_paper.setOnClickListener(null);
					tv_test_paper.setCompoundDrawables(null, null, null, null);
					ShowToast.showToast(SearchResultActivity.this, "没有试卷");
				}
			}

			@Override
			public void getObject(Object object) {
				
			}
		}, PaperBean.class, true);
	}

	/**
	 * Requests one page of ten results for the paper as currPage stands at call time. isRefresh
	 * true replaces list and adapter with the new page, while false appends to the existing rows.
	 * isShowDialog is passed through unchanged to getArrayData.
	 */
	private void requestResult(String uid, String paperId, final boolean isRefresh, boolean isShowDialog){
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("ClassType", "MarkList");
		m.put("Uid", uid);
		m.put("PaperId", paperId);
		m.put("PageIndex", String.valueOf(currPage));
		m.put("PageSize", "10");
		hgd.getArrayData(m, new HttpGetData.GetResponseListener() {

			@Override
			public void getError(String error) {
				ShowToast.showToast(SearchResultActivity.this, error);
				// A failed load-more asks for the same page next time.
				if(!isRefresh){
					currPage--;
				}
				onLoad();
			}

			@Override
			public void getArrayList(ArrayList<?> l) {
				if(l != null && l.size() > 0){
					// A page shorter than the requested PageSize is taken as the last one and a full
					// page turns loading more on again, so this 10 must match the PageSize sent above.
					listView.setPullLoadEnable(l.size() >= 10);
					// A load-more that finds no list yet, such as after an empty first page,
					// starts a new list and adapter from this page.
					if(!isRefresh){
						if(list != null){
							list.addAll((ArrayList<ResultBean>) l);
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}else{
								adapter = new ResultListAdapter(SearchResultActivity.this, list);
								listView.setAdapter(adapter);
							}
						}else{
							list = (ArrayList<ResultBean>) l;
							adapter = new ResultListAdapter(SearchResultActivity.this, list);
							listView.setAdapter(adapter);
						}
					}else{
						list = (ArrayList<ResultBean>) l;
						adapter = new ResultListAdapter(SearchResultActivity.this, list);
						listView.setAdapter(adapter);
					}
				}else{
					// An empty page also stops further loading, and the toast is shown for both
					// first load and load-more; only a refresh or a new paper clears the rows.
					if(isRefresh){
						listView.setAdapter(null);
					}
					listView.setPullLoadEnable(false);
					ShowToast.showToast(SearchResultActivity.this, "没有学生成绩信息", true);
				}
				// Stops the header and footer spinners after every successful response, empty or
				// not; getError does the same for a failure.
				onLoad();
			}

			@Override
			public void getObject(Object object) {
				
			}
		}, ResultBean.class, isShowDialog);
	}
	
	/**
	 * Called after every result response, success or error, and when onRefresh finds no known
	 * role, so the list never keeps spinning.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.tv_test_paper:
			// The paper label toggles the popup: a tap closes it if it is open, and otherwise
			// shows the mark image and drops the popup below the paper frame.
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				img_mark_test_paper.setVisibility(View.VISIBLE);
				popupWindow.showAsDropDown(fl_test_paper, 0, 0);	
			}
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Going back to page 0 makes requestResult replace the rows; the headmaster uses the
		// teacher id, as initData does.
		currPage = 0;
		if(ControlRole.STUDENT_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmMemberBean().getStuId(), paperId, true, false);
		}else if(ControlRole.TEACHER_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmTeacherBean().getTeacherId(), paperId, true, false);				
		}else if(ControlRole.PARENT_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmMemberBean().getParentId(), paperId, true, false);
		}else if(ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmTeacherBean().getTeacherId(), paperId, true, false);	
		}else{
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so PageIndex names the next page; with page size 10, after
		// pages 0 and 1 this asks for page 2, that is, rows 21 to 30.
		currPage = currPage + 1;
		if(ControlRole.STUDENT_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmMemberBean().getStuId(), paperId, false, false);
		}else if(ControlRole.TEACHER_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmTeacherBean().getTeacherId(), paperId, false, false);				
		}else if(ControlRole.PARENT_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmMemberBean().getParentId(), paperId, false, false);
		}else if(ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){
			requestResult(MyApplication.getInstance().getmTeacherBean().getTeacherId(), paperId, false, false);	
		}else{
			// With no known role there is no id to send, so loading more is switched off.
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		position = position - 1;
	}
}
