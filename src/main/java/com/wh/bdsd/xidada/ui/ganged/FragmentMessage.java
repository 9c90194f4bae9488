/*
 * Shows one paged message list, received messages when the activity_num argument is 0 and sent
 * ones when it is 1, loading ten items per page through HttpGetData. Pages are cached in lists
 * held by MyApplication, so a new instance shows the cached list and only asks the server when
 * none exists. Refresh sets currPage to 0 and replaces the cache, load-more raises currPage and
 * appends to it, and both routes end in onLoad to stop the list's indicators. The user's role
 * picks which id, grade and school go into each request, and tapping a row opens the next screen
 * with that message's fields.
 */
package com.wh.bdsd.xidada.ui.ganged;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MessageBean;
import com.wh.bdsd.xidada.bean.MessageSendBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.MessageListAdapter;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.headmaster.SelectClassAndGradeActivity;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class FragmentMessage extends FragmentBase implements XListView.IXListViewListener {
	private XListView listView;
	/**
	 * Wraps the cached MyApplication list itself, so an addAll on that list followed by
	 * notifyDataSetChanged shows the appended rows; a replaced list needs a new adapter.
	 */
	private MessageListAdapter adapter;
	/**
	 * Zero-based page index sent as PageIndex; reset to 0 on refresh, advanced on load-more and
	 * stepped back when that load-more fails.
	 */
	private int currPage = 0;
	/**
	 * 0 for the received list, 1 for the sent list; read from the activity_num argument and used
	 * by every branch below to pick requests, caches and bundle fields.
	 */
	private int mark = 0;
	private HttpGetData hgd;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		listView = (XListView) getView().findViewById(R.id.listView);
		initListener();
		initData();
	}

	private void initListener() {
		// Row taps come to this fragment's onItemClick; load-more starts enabled and is switched
		// off once a short page or a short cached list shows the end.
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	private void initData() {
		listView.setPullRefreshEnable(true);
		hgd = new HttpGetData(getActivity());
		// Defaults to 1, the sent list, when the argument holds no activity_num.
		mark = getArguments().getInt("activity_num", 1);
		if (mark == 0) {
			// The first load happens only when no cache exists; it passes isRefresh true so the
			// result becomes the cache, and asks for a progress dialog.
			if (MyApplication.getInstance().getmMessageBeanList() == null) {
				// For the received list, teachers and headmasters both ask with their teacher id;
				// any other role sends no request and the list stays empty.
				if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
					requestReceiveMessage(MyApplication.getInstance().getmMemberBean().getStuId(), true, true);
				} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
					requestReceiveMessage(MyApplication.getInstance().getmMemberBean().getParentId(), true, true);
				} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole() || ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
					requestReceiveMessage(MyApplication.getInstance().getmTeacherBean().getTeacherId(), true, true);
				}
				
			} else {
				// Page size is 10, so fewer than 10 cached items means the last page was already
				// reached and load-more is turned off. Load-more goes on after the cached pages.
				if (MyApplication.getInstance().getmMessageBeanList().size() < 10) {
					listView.setPullLoadEnable(false);
				}
				// E.g. 25 cached items give (25 - 1) / 10 = 2, so the next load-more asks for page
				// 3; an empty cached list gives -1 / 10 = 0 by integer division.
				currPage = (MyApplication.getInstance().getmMessageBeanList().size() - 1) / 10;
				adapter = new MessageListAdapter(MyApplication.getInstance().getmMessageBeanList(), getActivity());
				listView.setAdapter(adapter);
			}
		} else if (mark == 1) {
			if (MyApplication.getInstance().getmMessageSendBeanList() == null) {
				if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
					requestSendMessageHistory(MyApplication.getInstance().getmMemberBean().getStuId(), MyApplication.getInstance().getmMemberBean().getGradeId(), MyApplication.getInstance().getmMemberBean().getSchoolId(),true, true);
				} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
					requestSendMessageHistory(MyApplication.getInstance().getmMemberBean().getParentId(), MyApplication.getInstance().getmMemberBean().getGradeId(), MyApplication.getInstance().getmMemberBean().getSchoolId(),true, true);
				} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
					// Teachers pass getAddress() as the grade argument, which goes into the query
					// as GradeID only when it is non-empty.
					requestSendMessageHistory(MyApplication.getInstance().getmTeacherBean().getTeacherId(), MyApplication.getInstance().getmTeacherBean().getAddress(),MyApplication.getInstance().getmTeacherBean().getSchoolId(), true, true);
				}else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
					// Headmasters pass a null grade, so their request carries no GradeID.
					requestSendMessageHistory(MyApplication.getInstance().getmTeacherBean().getTeacherId(),null,MyApplication.getInstance().getmTeacherBean().getSchoolId(), true, true);
				}
			} else {
				if (MyApplication.getInstance().getmMessageSendBeanList().size() < 10) {
					listView.setPullLoadEnable(false);
				}
				currPage = (MyApplication.getInstance().getmMessageSendBeanList().size() - 1) / 10;
				// The three-argument constructor with true builds the adapter over the
				// sent-message list.
				adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmMessageSendBeanList(), true);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * currPage is read when the map is built, so callers must set the page first; the result
	 * arrives later through the listener, and both the list and error outcomes end in onLoad.
	 */
	private void requestReceiveMessage(String uid, final boolean isRefresh, boolean isShowDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "GetChatList");
		map.put("Uid", uid);
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");
		// Response items are parsed as the class passed after the listener, here MessageBean,
		// which is why the list can be cast below.
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {
			}

			@Override
			public void getError(String msg) {
				// The toast is skipped once the fragment is detached and getActivity returns null.
				if (getActivity() != null) ShowToast.showToast(getActivity(), msg);
				// A failed load-more asks for the same page again next time.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void getArrayList(ArrayList<?> list) {
				if (list != null && list.size() > 0) {
					// A page shorter than 10 is the last one; a full page turns load-more back on.
					// A null or empty response also ends paging, and the cache is left unchanged.
					listView.setPullLoadEnable(list.size() >= 10);
					// Load-more appends to the cached list, or makes this page the cache when none
					// exists yet.
					if (isRefresh == false) {
						if (MyApplication.getInstance().getmMessageBeanList() != null) {
							MyApplication.getInstance().getmMessageBeanList().addAll((Collection<? extends MessageBean>) list);
							// A new adapter is built only when this instance has none yet, such as
							// when the cache was filled outside this instance's adapter.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new MessageListAdapter(MyApplication.getInstance().getmMessageBeanList(), getActivity());
								listView.setAdapter(adapter);
							}
						} else {
							MyApplication.getInstance().setmMessageBeanList((ArrayList<MessageBean>) list);
							adapter = new MessageListAdapter(MyApplication.getInstance().getmMessageBeanList(), getActivity());
							listView.setAdapter(adapter);
						}
					} else {
						// Refresh drops the old cache for the new page and needs a new adapter,
						// because the old one still holds the old list.
						MyApplication.getInstance().setmMessageBeanList((ArrayList<MessageBean>) list);
						adapter = new MessageListAdapter(MyApplication.getInstance().getmMessageBeanList(), getActivity());
						listView.setAdapter(adapter);
					}
				} else {
					listView.setPullLoadEnable(false);
				}
				onLoad();
			}
		}, MessageBean.class, isShowDialog);

	}

	/**
	 * Same flow as requestReceiveMessage but against SendMessageHistory, with items parsed as
	 * MessageSendBean and stored in the sent-message cache.
	 */
	private void requestSendMessageHistory(String uid, String gradeId,String schoolId, final boolean isRefresh, boolean isShowDialog) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClassType", "SendMessageHistory");
		map.put("Uid", uid);
		map.put("PageIndex", String.valueOf(currPage));
		map.put("PageSize", "10");
		// GradeID is left out when gradeId is null or empty; SchoolId is always put, even when its
		// value is null.
		if(!TextUtils.isEmpty(gradeId))
		{
			map.put("GradeID", gradeId);
		}
		map.put("SchoolId",schoolId);
		hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object object) {
			}

			@Override
			public void getError(String msg) {
				if (getActivity() != null) ShowToast.showToast(getActivity(), msg);
				// As with received messages, a failed load-more steps currPage back so the next
				// attempt asks for the same page.
				if (!isRefresh) {
					currPage--;
				}
				onLoad();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void getArrayList(ArrayList<?> list) {
				if (list != null && list.size() > 0) {
					// Same paging rule as the received list: a page of ten keeps load-more on, a
					// shorter one turns it off.
					listView.setPullLoadEnable(list.size() >= 10);
					if (isRefresh == false) {
						if (MyApplication.getInstance().getmMessageSendBeanList() != null) {
							MyApplication.getInstance().getmMessageSendBeanList().addAll((Collection<? extends MessageSendBean>) list);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmMessageSendBeanList(), true);
								listView.setAdapter(adapter);
							}
						} else {
							MyApplication.getInstance().setmMessageSendBeanList((ArrayList<MessageSendBean>) list);
							adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmMessageSendBeanList(), true);
							listView.setAdapter(adapter);
						}

					} else {
						MyApplication.getInstance().setmMessageSendBeanList((ArrayList<MessageSendBean>) list);
						adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmMessageSendBeanList(), true);
						listView.setAdapter(adapter);
					}

				} else {
					listView.setPullLoadEnable(false);
				}
				onLoad();
			}
		}, MessageSendBean.class, isShowDialog);
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one was running, and stamps
	 * the list's refresh time with the current moment as formatted by UtilTools.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(UtilTools.DateToStr(new Date()));
	}

	@Override
	public void onRefresh() {
		// Reset before the request, because the request reads currPage when it builds its query;
		// no dialog is asked for on a pull refresh.
		currPage = 0;
		if (mark == 0) 
		{
			if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
				requestReceiveMessage(MyApplication.getInstance().getmMemberBean().getStuId(), true, false);
			} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
				requestReceiveMessage(MyApplication.getInstance().getmMemberBean().getParentId(), true, false);
			} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole() || ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
				requestReceiveMessage(MyApplication.getInstance().getmTeacherBean().getTeacherId(), true, false);
			}
		}
		else if (mark == 1) 
		{
			if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmMemberBean().getStuId(), MyApplication.getInstance().getmMemberBean().getGradeId(), MyApplication.getInstance().getmMemberBean().getSchoolId(), true, false);
			} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmMemberBean().getParentId(), MyApplication.getInstance().getmMemberBean().getGradeId(), MyApplication.getInstance().getmMemberBean().getSchoolId(), true, false);
			} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmTeacherBean().getTeacherId(), MyApplication.getInstance().getmTeacherBean().getAddress(),MyApplication.getInstance().getmTeacherBean().getSchoolId(), true, false);
			}else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmTeacherBean().getTeacherId(),null,MyApplication.getInstance().getmTeacherBean().getSchoolId(), true, false);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request for the same reason; the error handlers step it back if that
		// page fails.
		currPage++;
		if (mark == 0) 
		{
			if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
				requestReceiveMessage(MyApplication.getInstance().getmMemberBean().getStuId(), false, false);
			} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
				requestReceiveMessage(MyApplication.getInstance().getmMemberBean().getParentId(), false, false);
			} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole() || ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
				requestReceiveMessage(MyApplication.getInstance().getmTeacherBean().getTeacherId(), false, false);
			}
		}
		else if (mark == 1) 
		{
			if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmMemberBean().getStuId(), MyApplication.getInstance().getmMemberBean().getGradeId(), MyApplication.getInstance().getmMemberBean().getSchoolId(), false, false);
			} else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmMemberBean().getParentId(), MyApplication.getInstance().getmMemberBean().getGradeId(), MyApplication.getInstance().getmMemberBean().getSchoolId(), false, false);
			} else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmTeacherBean().getTeacherId(), MyApplication.getInstance().getmTeacherBean().getAddress(),MyApplication.getInstance().getmTeacherBean().getSchoolId(), false, false);
			}else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
				requestSendMessageHistory(MyApplication.getInstance().getmTeacherBean().getTeacherId(),null,MyApplication.getInstance().getmTeacherBean().getSchoolId(), false, false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// the list has a header row, so shift the position
		int i = position - 1;
		Bundle bundle = new Bundle();
		// Reads from this tab's cached list, and i indexes it directly, so this relies on the
		// adapter showing that same cached list in the same order.
		if (mark == 0) {
			bundle.putString("activity_str", MyApplication.getInstance().getmMessageBeanList().get(i).getSend_UserId());
			bundle.putString("message", MyApplication.getInstance().getmMessageBeanList().get(i).getChat_Content());
			bundle.putString("SendTime", MyApplication.getInstance().getmMessageBeanList().get(i).getChat_Date());
		} else if (mark == 1) {
			bundle.putString("activity_str", MyApplication.getInstance().getmMessageSendBeanList().get(i).getReceive_UserId());
			bundle.putString("message", MyApplication.getInstance().getmMessageSendBeanList().get(i).getChat_Content());
			bundle.putString("SendTime", MyApplication.getInstance().getmMessageSendBeanList().get(i).getChat_Date());
		}
		// Passes which tab the row came from, so the next screen can tell a received message from
		// a sent one.
		bundle.putInt("activity_num", mark);
		// Headmasters go to SelectClassAndGradeActivity with the same bundle; every other role
		// goes straight to ActivityMessageAnswer.
		if(ControlRole.getRole()==ControlRole.HEADMASTER_ROLE)
		{
			jump(SelectClassAndGradeActivity.class, bundle, false);
		}
		else
		{
			jump(ActivityMessageAnswer.class, bundle, false);
		}
	}
}
