/*
 * Shows a paged list of point records for the current teacher, filtered by a period and a credit
 * type picked from two drop-down popups. Both popups are built once in initData. Picking an item
 * stores it in startTime or type, and only when both are non-empty does it reset currPage to 0 and
 * call requestPoint. requestPoint sends a CreditList request through HttpGetData with a page size
 * of 10; its callbacks either replace the list (refresh) or append to it (load more), then call
 * onLoad to stop the list indicators. Pull-to-refresh and load-more reuse the same filters and the
 * shared currPage counter.
 */
package com.wh.bdsd.xidada.ui.point;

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
import com.wh.bdsd.xidada.bean.PointBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.PointListAdapter;
import com.wh.bdsd.xidada.ui.adapter.PopupAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.DensityUtil;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 查看积分明细
 */
public class SeePointActivity extends ActivitySupport implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private FrameLayout fl_time;
	private LinearLayout head_back;
	private TextView head_title_name, tv_time, tv_type;
	private XListView listView; 
	private ImageView img_mark_time , img_mark_type;
	private FrameLayout fl_type;
	private PopupWindow popupWindow_time ,  popupWindow_type;

	/**
	 * Hold the labels chosen in the two popups; both start empty, and every request path checks
	 * that both are non-empty before sending.
	 */
	private String  startTime = "" , type = "";
	/**
	 * Rows behind the adapter; a refresh replaces the list, and a load-more appends to it.
	 */
	private ArrayList<PointBean> points;
	private PointListAdapter adapter;
	private HttpGetData hgd;
	/**
	 * Page index sent as PageIndex, starting at 0; it is reset for a new filter or refresh and
	 * raised by onLoadMore before its request.
	 */
	private int currPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_point);
		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);

		fl_time = (FrameLayout) findViewById(R.id.fl_time);
		fl_type = (FrameLayout) findViewById(R.id.fl_type);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);

		listView = (XListView) findViewById(R.id.listView);

		img_mark_time = (ImageView) findViewById(R.id.img_mark_time);
		img_mark_type =  (ImageView) findViewById(R.id.img_mark_type);

		initListener();
		initData();
	}

	private void initListener() {
		head_back.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		tv_time.setOnClickListener(this);
		tv_type.setOnClickListener(this);

	}

	private void initData() {
		head_title_name.setText("查看积分");

		this.hgd = new HttpGetData(this);

		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Each popup is half the screen width less 0.8dp; for example, if dip2px returned 2 on a
		// 1080-pixel screen, each would be 539 pixels wide.
		int screenworth = (manager.getDefaultDisplay().getWidth() - DensityUtil.dip2px(this, 0.8f))/2;
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_view, null);
		// Inflated with no parent, the view has no layout params of its own, so the width is set
		// here and again on its inner list.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(screenworth, ViewGroup.LayoutParams.WRAP_CONTENT));
		// This local listView shadows the field, which is why the item listeners reach the page
		// list through SeePointActivity.this.listView.
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = screenworth;
		listView.setLayoutParams(params);
		final ArrayList<String> list = new ArrayList<String>();
		list.add("最近三个月");
		list.add("最近两个月");
		list.add("最近一个月");
		listView.setAdapter(new PopupAdapter(SeePointActivity.this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismissing first also runs the dismiss listener, which hides the time mark.
				if(popupWindow_time != null && popupWindow_time.isShowing()){
					popupWindow_time.dismiss();
				}
				
				startTime = list.get(position);
				VerificationUtil.setViewValue(tv_time,startTime);
				// With only one filter chosen, the label updates but nothing is loaded.
				if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(type)){
					currPage = 0;
					// A short or empty page may have switched load-more off, and a new filter
					// starts over from page 0.
					SeePointActivity.this.listView.setPullLoadEnable(true);
					 requestPoint(MyApplication.getInstance().getmTeacherBean().getTeacherId(), startTime, type,true,true);
				}
				
			}
		});
		// Being focusable and outside-touchable with a background lets a tap outside close the
		// popup, which then hides the mark through the dismiss listener.
		popupWindow_time = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow_time.setFocusable(true);
				popupWindow_time.setOutsideTouchable(true);
				popupWindow_time.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.title_color))); 
				popupWindow_time.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						img_mark_time.setVisibility(View.GONE);
					}
				});
		
		View contentView_type = LayoutInflater.from(this).inflate(
				R.layout.pop_view, null);
		contentView_type.setLayoutParams(new ViewGroup.LayoutParams(screenworth, ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listView_type = (ListView) contentView_type.findViewById(R.id.listView);
		ViewGroup.LayoutParams params_type = listView_type.getLayoutParams();
		params_type.width = screenworth;
		listView_type.setLayoutParams(params_type);
		final ArrayList<String> list_type = new ArrayList<String>();
		list_type.add("收入");
		list_type.add("支出");
		listView_type.setAdapter(new PopupAdapter(SeePointActivity.this, list_type));
		listView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(popupWindow_type != null && popupWindow_type.isShowing()){
					popupWindow_type.dismiss();
				}
				type = list_type.get(position);
				VerificationUtil.setViewValue(tv_type,type);
				// Same rule as the time popup: a request goes out only once both filters are set.
				if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(type)){
					currPage = 0;
					SeePointActivity.this.listView.setPullLoadEnable(true);
					 requestPoint(MyApplication.getInstance().getmTeacherBean().getTeacherId(), startTime, type,true,true);
				}
				
			}
		});
		popupWindow_type = new PopupWindow(contentView_type, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow_type.setFocusable(true);
				popupWindow_type.setOutsideTouchable(true);
				popupWindow_type.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.title_color))); 
				popupWindow_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						img_mark_type.setVisibility(View.GONE);
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,              
			long id) {
	}

	/**
	 * 查看积分请求
	 * @param isShowDialog 判断是否需要有提示
	 */
	private void requestPoint(String uid,final String startTime,final String creditType , final boolean isRefresh,final boolean isShowDialog){
		
		// PageIndex is read from the shared currPage, so callers must set it before calling.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "CreditList");
		map.put("Uid", uid);
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");
		map.put("StartTime", startTime);
		// The income label maps to "1" and the expense label to "0"; any other value falls back to
		// "1".
		if("收入".equals(creditType)){
			map.put("CreditType", "1");
		}else if("支出".equals(creditType)){
			map.put("CreditType", "0");
		}else{
			map.put("CreditType", "1");
		}
		
		this.hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object object) {
				
			}
			
			@Override
			public void getError(String msg) {
				ShowToast.showToast(SeePointActivity.this, msg);
				// A failed load-more asks for the same page next time.
				if(!isRefresh){
					currPage--;
				}
				onLoad();
			}
			
			@Override
			public void getArrayList(ArrayList<?> results) {
				if (results != null && results.size() > 0) {
					// A page shorter than the PageSize of 10 sent above is taken as the last page,
					// so loading more is switched off; a full page switches it on again. The two
					// numbers must stay equal.
					listView.setPullLoadEnable(results.size() >= 10);
					// A refresh throws away the earlier rows and builds a new adapter; a load-more
					// appends to points and notifies the existing adapter.
					if(!isRefresh){
						if(SeePointActivity.this.points != null){
							SeePointActivity.this.points.addAll((ArrayList<PointBean>)results);
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}else{
								adapter = new PointListAdapter(SeePointActivity.this, SeePointActivity.this.points);
								listView.setAdapter(adapter);
							}
						}else{
							// If no rows were loaded yet, the results list itself becomes points.
							SeePointActivity.this.points = (ArrayList<PointBean>)results;
							adapter = new PointListAdapter(SeePointActivity.this, SeePointActivity.this.points);
							listView.setAdapter(adapter);
						}
					}else{
						SeePointActivity.this.points = (ArrayList<PointBean>)results;
						adapter = new PointListAdapter(SeePointActivity.this, SeePointActivity.this.points);
						listView.setAdapter(adapter);
					}
				}else{
					// Only the popup selections pass true here, so an empty refresh or load-more
					// gives no toast.
					if(isShowDialog){
						ShowToast.showToast(SeePointActivity.this, "没有查询到积分信息");
					}
					// An empty load-more keeps the rows already shown.
					if(isRefresh){
						listView.setAdapter(null);
					}
					// An empty page ends paging until a new filter is chosen or a refresh brings
					// back a full page.
					listView.setPullLoadEnable(false);

				}
				// This stops both the header and footer indicators after any successful response,
				// whether the result is empty or not; getError does the same for a failure.
				onLoad();
			}
		}, PointBean.class, isShowDialog);
	}

	/**
	 * Stops both the pull-down and load-more indicators and stamps the header with the current
	 * time, formatted by UtilTools.
	 */
	private void onLoad() {
		this.listView.stopRefresh();
		this.listView.stopLoadMore();
		this.listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the cases below only react to this screen's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.tv_time:
			// Tapping a label toggles its popup; the mark shows before the popup opens and is
			// hidden again by the dismiss listener.
			if(popupWindow_time != null && popupWindow_time.isShowing()){
				popupWindow_time.dismiss();
			}else{
				img_mark_time.setVisibility(View.VISIBLE);
				// The popup drops down under the surrounding frame, not the text view that was
				// tapped.
				popupWindow_time.showAsDropDown(fl_time, 0, 0);
			}
			break;
		case R.id.tv_type:
			if(popupWindow_type != null && popupWindow_type.isShowing()){
				popupWindow_type.dismiss();
			}else{
				img_mark_type.setVisibility(View.VISIBLE);
				popupWindow_type.showAsDropDown(fl_type, 0, 0);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The page resets even when no filters are set; in that case only the indicators are
		// stopped.
		this.currPage = 0;
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(type)){
			 requestPoint(MyApplication.getInstance().getmTeacherBean().getTeacherId(), startTime, type,true,false);
		}else{
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so requestPoint sends the next page; getError lowers it again
		// on failure. With no filters set, the raise stays, but choosing a filter resets currPage
		// to 0.
		this.currPage++;
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(type)){
			 requestPoint(MyApplication.getInstance().getmTeacherBean().getTeacherId(), startTime, type,false,false);
		}else{
			onLoad();
		}
	}

}
