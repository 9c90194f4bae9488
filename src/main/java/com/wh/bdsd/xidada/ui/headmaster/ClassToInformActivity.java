/*
 * Lets the user pick a grade and then a class from two dropdown popups, and pages through that
 * class's notices. initData builds both popups and requests the grades. Picking a grade requests
 * its classes, and picking a class resets paging and requests the first page of notices. Tapping a
 * notice opens its detail screen. The grades, clazzs, clazz, notices and currPage fields hold this
 * chain's state between the asynchronous callbacks.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.wh.bdsd.xidada.bean.ClassInfoBean;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.ClassToInformAdapter;
import com.wh.bdsd.xidada.ui.adapter.PopupAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.DensityUtil;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 查看班级通知
 *
 */
public class ClassToInformActivity extends ActivitySupport implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private LinearLayout 		head_back;
	private TextView 			head_title_name;
	private FrameLayout 		fl_grades , fl_clazz;
	private TextView 			tv_grades , tv_clazz;
	private XListView 			listView;
	private ListView			listView_grades , listView_clazzs;
	private ClassToInformAdapter adapter;
	private ImageView 		img_mark_grades,img_mark_clazz;
	
	/**
	 * Both lists start empty in initData and are later replaced by sorted server lists. clazzs
	 * staying empty is what keeps the class popup from opening.
	 */
	private ArrayList<ClassInfoBean> 	grades , clazzs;
	/**
	 * Rows currently shown; onItemClick indexes into this list.
	 */
	private ArrayList<NoticeBean>		notices;
	private PopupWindow popupWindow_grades , popupWindow_clazzs;
	
	/**
	 * Last class picked; while it is null, onRefresh and onLoadMore only stop the indicators.
	 */
	private ClassInfoBean 				clazz;//班级
	
	private HttpGetData	 			hgd;	
	/**
	 * 分页查询
	 * 默认请求10条
	 */
	private int 					currPage = 0;
	/**
	 * oncreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_to_inform);
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		fl_grades = (FrameLayout) findViewById(R.id.fl_grades);
		tv_grades = (TextView) findViewById(R.id.tv_grades);
		fl_clazz = (FrameLayout) findViewById(R.id.fl_clazz);
		tv_clazz = (TextView) findViewById(R.id.tv_clazz);
		listView = (XListView) findViewById(R.id.listView);
		img_mark_grades = (ImageView) findViewById(R.id.img_mark_grades);
		img_mark_clazz = (ImageView) findViewById(R.id.img_mark_clazz);
		
		initListener();
		initData();
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		head_back.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		tv_clazz.setOnClickListener(this);
		tv_grades.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		hgd = new HttpGetData(this);
		
		head_title_name.setText("查看各班通知");
		
		grades = new ArrayList<ClassInfoBean>();
		clazzs = new ArrayList<ClassInfoBean>();
		
		//设置popWindow宽度
		WindowManager manager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		// Each popup list is half of what remains after subtracting 0.8dp from the screen width.
		// For example, on a 1080-pixel screen where 0.8dp is 2 pixels, each list is (1080-2)/2 =
		// 539 pixels wide.
		@SuppressWarnings("deprecation")
		int width = (manager.getDefaultDisplay().getWidth()-DensityUtil.dip2px(this, 0.8f))/2;
		
		View contentView_grade = LayoutInflater.from(this).inflate(R.layout.pop_view, null);
		listView_grades = (ListView) contentView_grade.findViewById(R.id.listView);
		ViewGroup.LayoutParams layoutParams = listView_grades.getLayoutParams();
		layoutParams.width = width;
		listView_grades.setLayoutParams(layoutParams);
		// Bound to the initial empty list; requestGrade swaps in a new adapter once grades arrive.
		listView_grades.setAdapter(new PopupAdapter(grades , ClassToInformActivity.this));
		listView_grades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// A pick acts only while the popup is showing. An entry whose gradeId is 0 just
				// closes the popup and changes nothing.
				if (null !=  popupWindow_grades) {
					if (popupWindow_grades.isShowing()) {
						popupWindow_grades.dismiss();
						if (grades.get(position).getGradeId() != 0) {
							tv_grades.setText(grades.get(position).getGradeName());
							// The grade's name, not its id, is what the class request filters on.
							requestClassName(MyApplication.getInstance().getmTeacherBean().getSchoolId(), grades.get(position).getGradeName());
						}
					}
				}
			}
		});
		// A focusable popup with outside touches enabled and a background drawable closes when the
		// user touches outside it.
		popupWindow_grades = new PopupWindow(contentView_grade, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow_grades.setFocusable(true);
		popupWindow_grades.setOutsideTouchable(true);
        //点击popwindow后和外部dismiss,后一句是并获得焦点
		popupWindow_grades.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.title_color)));
		// Hides the arrow mark that onClick shows when it opens this popup.
		popupWindow_grades.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img_mark_grades.setVisibility(View.GONE);
			}
		});
		
		View contentView_clazz = LayoutInflater.from(this).inflate(R.layout.pop_view, null);
		listView_clazzs = (ListView) contentView_clazz.findViewById(R.id.listView);
		ViewGroup.LayoutParams layoutParams1 = listView_clazzs.getLayoutParams();
		layoutParams1.width = width;
		listView_clazzs.setLayoutParams(layoutParams1);
		listView_clazzs.setAdapter(new PopupAdapter(clazzs, ClassToInformActivity.this));
		listView_clazzs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (null != popupWindow_clazzs) {
					if (popupWindow_clazzs.isShowing()) {
						popupWindow_clazzs.dismiss();
					}
				}
				// The picked entry's gradeId is what gets sent as ClassID, and its gradeName is
				// shown as the class label.
				clazz = clazzs.get(position);
				if (clazz.getGradeId() != 0) {
					tv_clazz.setText(clazz.getGradeName());
					// A new class starts from page 0 with paging re-enabled, undoing any earlier
					// end-of-list state.
					currPage = 0;
					listView.setPullLoadEnable(true);
					requestClassNotice(MyApplication.getInstance().getmTeacherBean().getTeacherId(), clazz.getGradeId()+"", true,true);
				}
			}
		});
		popupWindow_clazzs = new PopupWindow(contentView_clazz, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow_clazzs.setFocusable(true);
		popupWindow_clazzs.setOutsideTouchable(true);
        //点击popwindow后和外部dismiss,后一句是并获得焦点
		popupWindow_clazzs.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.title_color)));
		popupWindow_clazzs.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img_mark_clazz.setVisibility(View.GONE);
			}
		});
		
		// Starts the chain: grades, then classes on a grade pick, then notices on a class pick.
		requestGrade(MyApplication.getInstance().getmTeacherBean().getSchoolId());
	}
	
	/**
	 * 请求年级
	 * @param schoolId
	 */
	@SuppressWarnings("unchecked")
	private void requestGrade(String schoolId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetGradeBySchoolID");
		map.put("SchoolId", schoolId);
		
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object object) {
			}
			
			@Override
			public void getError(String error) {
				ShowToast.showToast(ClassToInformActivity.this, error);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (null != arrayList && arrayList.size() > 0) {
					
					// Grades are ordered by ascending gradeId before the popup shows them.
					grades = sortListByGradeId((ArrayList<ClassInfoBean>) arrayList);
					
					listView_grades.setAdapter(new PopupAdapter(grades , ClassToInformActivity.this));
				}else {
					// With no grades, both selectors lose their click handler and arrow icon, so
					// nothing further can be requested.
					tv_grades.setOnClickListener(null);
					tv_grades.setCompoundDrawables(null, null, null, null);
					tv_grades.setText("没有年级");
					tv_clazz.setOnClickListener(null);
					tv_clazz.setCompoundDrawables(null, null, null, null);
					tv_clazz.setText("没有班级");
				}
			}
		}, ClassInfoBean.class, true);
	}
	
	/**
	 * 通过gradeid排序用来显示
	 * @param list
	 */
	private ArrayList<ClassInfoBean> sortListByGradeId(ArrayList<ClassInfoBean> list) {
		// An in-place exchange sort. For each i, every later j whose gradeId is smaller is swapped
		// into i, leaving the smallest remaining id at i. Example with ids [3,1,2]: at i=0, j=1
		// swaps to [1,3,2]; at i=1, j=2 swaps to [1,2,3]. The same list object is returned.
		ClassInfoBean ci;
		for (int i = 0; i < list.size(); i++) {
			for (int j = i; j < list.size(); j++) {
				if (list.get(i).getGradeId() > list.get(j).getGradeId()) {
					ci = list.get(i);
					list.set(i, list.get(j));
					list.set(j, ci);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * 请求班级
	 * @param schoolId
	 * @param grade
	 */
	@SuppressWarnings("unchecked")
	private void requestClassName(String schoolId , String grade) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetClassBySchoolID");
		map.put("GradeName", grade);
		map.put("SchoolId", schoolId);
		
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object object) {
			}
			
			@Override
			public void getError(String error) {
				ShowToast.showToast(ClassToInformActivity.this, error);
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (null != arrayList && arrayList.size() > 0) {
					// Classes get the same gradeId ordering, and the class selector is re-enabled
					// with its arrow in case an earlier empty result had disabled it.
					clazzs = sortListByGradeId((ArrayList<ClassInfoBean>) arrayList);
					listView_clazzs.setAdapter(new PopupAdapter(clazzs, ClassToInformActivity.this));
					tv_clazz.setOnClickListener(ClassToInformActivity.this);
					tv_clazz.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.layout2_arrow_down, 0);
				}else {
					// With no classes, only the class selector is disabled until a grade with
					// classes is picked; the grade selector stays usable.
					tv_clazz.setOnClickListener(null);
					tv_clazz.setCompoundDrawables(null, null, null, null);
					tv_clazz.setText("没有班级");
				}
				
			}
		}, ClassInfoBean.class, true);
	}
	
	/**
	 * 请求班级公告
	 * @param uid
	 * @param classId
	 * @param isRefresh
	 */
	@SuppressWarnings("unchecked")
	private void requestClassNotice(String uid , String classId , final boolean isRefresh,final boolean isShowDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "SchoolManagerNoticeList");
		map.put("Uid", uid);
		map.put("ClassID", classId);
		// A class pick and onRefresh reset currPage to 0, and onLoadMore advances it before the
		// request.
		map.put("PageIndex", currPage + "");
		map.put("PageSize", "10");
		
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object object) {
			}
			
			@Override
			public void getError(String error) {
				ShowToast.showToast(ClassToInformActivity.this, error);
				// A failed load-more asks for the same page next time.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}
			
			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (null != arrayList && arrayList.size() > 0) {
					// A page shorter than 10 ends paging, and so does a null or empty page; a full
					// page turns it on again.
					listView.setPullLoadEnable(arrayList.size() >= 10);
					if (!isRefresh) {//加载更多
						if (null != notices) {
							notices.addAll((ArrayList<NoticeBean>) arrayList);
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}else {
								adapter = new ClassToInformAdapter(ClassToInformActivity.this , notices);
								listView.setAdapter(adapter);
							}
						}else {
							notices = (ArrayList<NoticeBean>) arrayList;
							adapter = new ClassToInformAdapter(ClassToInformActivity.this , notices);
							listView.setAdapter(adapter);
						}
					} else {
						notices = (ArrayList<NoticeBean>) arrayList;
						adapter = new ClassToInformAdapter(ClassToInformActivity.this , notices);
						listView.setAdapter(adapter);
					}
					
				}else {
					// An empty refresh clears the visible list; an empty load-more keeps the rows
					// already shown.
					if (isRefresh) {
						listView.setAdapter(null);
					}
					listView.setPullLoadEnable(false);
					ShowToast.showToast(ClassToInformActivity.this, "当前条件下无班级通知", true);
				}
				onLoad();
			}
		}, NoticeBean.class, isShowDialog);
	}
	
	/**
	 * 停止刷新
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
		case R.id.tv_grades:
			// Tapping toggles the popup, and the arrow mark is shown only when it opens.
			if (null != popupWindow_grades) {
				if (popupWindow_grades.isShowing()) {
					popupWindow_grades.dismiss();
				}else {
					img_mark_grades.setVisibility(View.VISIBLE);
					popupWindow_grades.showAsDropDown(fl_grades ,0 , 0);
				}
			}
			break;
		case R.id.tv_clazz:
			// Until some grade has returned classes, clazzs is empty and only a toast is shown.
			if (clazzs.size() == 0) {
				ShowToast.showToast(this, "请先选择年级");
				break;
			}
			if (null != popupWindow_clazzs) {
				if (popupWindow_clazzs.isShowing()) {
					popupWindow_clazzs.dismiss();
				}else {
					img_mark_clazz.setVisibility(View.VISIBLE);
					popupWindow_clazzs.showAsDropDown(fl_clazz, 0, 0);
				}
			}
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position counts one row before the first notice, so position 1 maps to notices index 0.
		bundle.putSerializable(NoticeBean.class.getName(), notices.get(position - 1));
		jump(ClassToInformDetailActivity.class, bundle, false);
	}
	@Override
	public void onRefresh() {
		//未选择班级时无可刷新内容
		if (null == clazz) {
			// Called even though nothing was requested, so the pull indicator does not keep
			// spinning.
			onLoad();
			return;
		}
		currPage = 0;
		this.requestClassNotice(MyApplication.getInstance().getmTeacherBean().getTeacherId(), clazz.getGradeId()+"", true , false);
	}
	@Override
	public void onLoadMore() {
		//未选择班级时无可加载内容
		if (null == clazz) {
			onLoad();
			return;
		}
		// Advance before requesting; a failed load-more steps it back in getError.
		currPage++;
		this.requestClassNotice(MyApplication.getInstance().getmTeacherBean().getTeacherId(), clazz.getGradeId()+"", false , false);
	}
	
}
