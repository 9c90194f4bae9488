/*
 * Shows one paged list of the signed-in student's homework, either finished or unfinished
 * depending on the "activity_num" argument, with pull-to-refresh and pull-to-load-more. Setup runs
 * from onActivityCreated: the list view is found, listeners are attached, and then the first page
 * is requested. onRefresh and onLoadMore move currPage and call the request method chosen by mark.
 * When the activity is still attached, each reply replaces or extends homeworks, rebuilds or
 * notifies the adapter, and then onLoad closes the pull indicators.
 */
package com.wh.bdsd.xidada.ui.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.HomeworkBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.FragmentHomeworkAdapter;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FragmentHomework extends FragmentBase implements XListView.IXListViewListener {
	
	private XListView listView;
	private FragmentHomeworkAdapter adapter;
	/**
	 * Created in initData, and every request goes through it.
	 */
	private HttpGetData hgd;
	/**
	 * Zero-based page sent as PageIndex. onRefresh resets it to 0, each load-more advances it
	 * before the request, and a failed load-more steps it back.
	 */
	private int currPage = 0;
	/**
	 * Rows currently shown. A refresh replaces the list, while a load-more appends to it and calls
	 * notifyDataSetChanged on the adapter built over it.
	 */
	private ArrayList<HomeworkBean> homeworks;
	// 0 已完成; 1 未完成;
	private int mark = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_homework, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// getView() is only non-null once onCreateView has returned, which is why setup starts
		// from onActivityCreated.
		listView = (XListView) getView().findViewById(R.id.listView);
		initListener();
		initData();
	}

	private void initData() {
		hgd = new HttpGetData(getActivity());
		// A missing argument defaults to 1, the unfinished list. A value other than 0 or 1 starts
		// no first request here, though refresh and load-more treat it like 1.
		mark = getArguments().getInt("activity_num", 1);
		if (mark == 1) {
			// Only this first load shows the loading dialog; refresh and load-more pass false.
			requestUnFinishHomework(MyApplication.getInstance().getmMemberBean().getStuId(), true, true);
		} else if (mark == 0) {
			requestFinishHomework(MyApplication.getInstance().getmMemberBean().getStuId(), true, true);
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * Builds the paged query and handles the reply. When isRefresh is true the reply replaces the
	 * list; when it is false the reply is appended as the next page.
	 */
	private void requestFinishHomework(String uid, final boolean isRefresh, boolean isShowDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType","FinishHomework");
		map.put("Uid", uid);
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");

		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object mObject) {

			}

			@Override
			public void getError(String error) {
				if (getActivity() != null) ShowToast.showToast(getActivity(), error);
				// A failed load-more asks for the same page again next time.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (getActivity() == null) return; // 作业页面已关闭
				if (arrayList != null && arrayList.size() > 0) {
					// A page shorter than the requested PageSize of 10 is taken as the last one,
					// so load-more is turned off; a full page turns it back on. This literal must
					// stay equal to the "PageSize" value.
					listView.setPullLoadEnable(arrayList.size() >= 10);
					// Load-more path: append to the existing list, creating an adapter only if
					// none exists yet; with no list yet, the page becomes the list. The third
					// adapter argument is true only for mark 0. Example: a first page of 10
					// followed by a load-more of 4 leaves 14 rows and turns load-more off.
					if (!isRefresh) {
						if (homeworks != null) {
							homeworks.addAll((ArrayList<HomeworkBean>) arrayList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								if (mark == 0) {
									adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, true);
								} else {
									adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, false);
								}
								listView.setAdapter(adapter);
							}
						} else {
							homeworks = (ArrayList<HomeworkBean>) arrayList;
							if (mark == 0) {
								adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, true);
							} else {
								adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, false);
							}
							listView.setAdapter(adapter);
						}
					} else {
						// Refresh path: a new adapter over the new list drops any rows loaded from
						// earlier pages.
						homeworks = (ArrayList<HomeworkBean>) arrayList;
						if (mark == 0) {
							adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, true);
						} else {
							adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, false);
						}
						listView.setAdapter(adapter);
					}
				} else {
					// A null or empty reply leaves the current rows untouched and only stops
					// further load-more.
					listView.setPullLoadEnable(false);
				}
				onLoad();
			}
		},HomeworkBean.class, isShowDialog);
	}

	/**
	 * Same flow as requestFinishHomework but with ClassType UnFinishHomework, so any paging or
	 * adapter change has to be made in both methods.
	 */
	public void requestUnFinishHomework(String uid, final boolean isRefresh, boolean isShowDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType","UnFinishHomework");
		map.put("Uid", uid);
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");

		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object mObject) {

			}

			@Override
			public void getError(String error) {
				if (getActivity() != null) ShowToast.showToast(getActivity(),error);
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@Override
			public void getArrayList(ArrayList<?> arrayList) {
				if (getActivity() == null) return; // 作业页面已关闭
				if (arrayList != null && arrayList.size() > 0) {
					listView.setPullLoadEnable(arrayList.size() >= 10);
					if (!isRefresh) {
						if (homeworks != null) {
							homeworks.addAll((ArrayList<HomeworkBean>) arrayList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								if (mark == 0) {
									adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, true);
								} else {
									adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, false);
								}
								listView.setAdapter(adapter);
							}
						} else {
							homeworks = (ArrayList<HomeworkBean>) arrayList;
							if (mark == 0) {
								adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, true);
							} else {
								adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, false);
							}
							listView.setAdapter(adapter);
						}
					} else {
						homeworks = (ArrayList<HomeworkBean>) arrayList;
						if (mark == 0) {
							adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, true);
						} else {
							adapter = new FragmentHomeworkAdapter(getActivity(), homeworks, false);
						}
						listView.setAdapter(adapter);
					}
				} else {
					listView.setPullLoadEnable(false);
				}
				onLoad();
			}
		},HomeworkBean.class, isShowDialog);
	}

	/**
	 * Closes whichever pull indicator is active, header or footer, and stamps the current time as
	 * the last refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		int p = position - 1;
	}

	@Override
	public void onRefresh() {
		// Restarting at page 0 sends the reply through the isRefresh path, which replaces
		// homeworks.
		currPage = 0;
		if (mark == 0) {
			requestFinishHomework(MyApplication.getInstance().getmMemberBean().getStuId(), true,false);
		} else {
			requestUnFinishHomework(MyApplication.getInstance().getmMemberBean().getStuId(), true,false);
		}
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request so that PageIndex carries the next page. Example: a failed
		// request for page 2 puts currPage back to 1, so the next pull asks for page 2 again.
		currPage = currPage + 1;
		if (mark == 0) {
			requestFinishHomework(MyApplication.getInstance().getmMemberBean().getStuId(), false,false);
		} else {
			requestUnFinishHomework(MyApplication.getInstance().getmMemberBean().getStuId(), false,false);
		}
	}
}
