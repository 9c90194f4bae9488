/*
 * Shows a paged list of notices for the signed-in role and keeps the loaded items in a list held
 * by MyApplication, so the list outlives this fragment. On creation it either reuses that shared
 * list or asks the server for the first page through HttpGetData, picking one of four request
 * methods by ControlRole.getRole(). XListView's pull-to-refresh and load-more call back into
 * onRefresh and onLoadMore, which set currPage before making the same role-specific request. Each
 * response callback replaces or extends the shared list, sets or refreshes the adapter, and ends
 * with onLoad to stop the list's indicators. Tapping a row hands the matching NoticeBean to
 * MainActivity through setNoticeFragmentArgument.
 */
package com.wh.bdsd.xidada.ui.notice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.MainActivity;
import com.wh.bdsd.xidada.ui.adapter.MessageListAdapter;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.view.XListView;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.UtilTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * 通知公告的列表页面
 */
public class FragmentNoticeList extends FragmentBase implements XListView.IXListViewListener {
    /**
     * Found in initView. Click positions from this list run one ahead of indexes in the shared
     * notice list, which is why onItemClick subtracts one.
     */
    private XListView listView;
    /**
     * Wraps the shared MyApplication notice list itself. A load-more that appends in place
     * therefore only needs notifyDataSetChanged, while first loads and refreshes build a new
     * adapter over the new list.
     */
    private MessageListAdapter adapter;
    /**
     * PageIndex sent with every request. It starts at 0 (or at the last cached page), onRefresh
     * sets it back to 0, and onLoadMore raises it before asking, so the first load-more asks for
     * page 1; a failed load-more lowers it again.
     */
    private int currPage = 0;
    /**
     * Created in initData before any request method runs. Every request, whether first load,
     * refresh or load-more, goes through this one instance.
     */
    private HttpGetData hgd;

    /**
     * Only inflates the layout. Views are looked up later, in onActivityCreated, through
     * getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView runs after this call because it reads views through getView(), which only
        // returns the view once onCreateView has returned it.
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Order matters: initListener turns load-more on, and initData may then turn it off again when
     * the cached list is shorter than a page.
     */
    private void initView() {
        listView = (XListView) getView().findViewById(R.id.listView);
        initListener();
        initData();
    }

    private void initListener() {
        // Row taps go to onItemClick below, and the pull gestures go to onRefresh and onLoadMore.
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
    }

    private void initData() {
        hgd = new HttpGetData(getActivity());
        // A list already held by MyApplication is shown without any request, and currPage is set
        // to the last page it holds.
        if (MyApplication.getInstance().getmNoticeList() != null) {
            // Fewer than 10 cached items means not even one full page was returned, so there is
            // nothing further to load.
            if (MyApplication.getInstance().getmNoticeList().size() < 10) {
                listView.setPullLoadEnable(false);
            }
            // Index of the last page the cache holds, using integer division. For example, 25
            // items give (25 - 1) / 10 = 2, so the next load-more asks for page 3. 10 items give
            // 0, and an empty list gives -1 / 10 = 0 because Java division truncates toward zero.
            currPage = (MyApplication.getInstance().getmNoticeList().size() - 1) / 10;
            // The adapter wraps the cached list directly, so later appends to it show up after
            // notifyDataSetChanged.
            adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
            listView.setAdapter(adapter);
        } else {
            // 角色: 1 学生, 4 家长, 2 教师, 3 校长
            if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
                // If the role matches none of the four branches, no request is made and the list
                // stays without an adapter.
                requestNoticeListForStudent(MyApplication.getInstance().getmMemberBean().getStuId(),
                        MyApplication.getInstance().getmMemberBean().getGradeId(), true, true);
            } else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
                requestNoticeListForParent(MyApplication.getInstance().getmMemberBean().getParentId(),
                        MyApplication.getInstance().getmMemberBean().getGradeId(), true, true);
            } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
                // For teachers, the teacher bean's getAddress() value fills the gradeId parameter
                // and is sent as ClassID.
                requestNoticeListForTeacher(MyApplication.getInstance().getmTeacherBean().getTeacherId(),
                        MyApplication.getInstance().getmTeacherBean().getAddress(), true, true);
            } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
                requestNoticeListForHeadmaster(MyApplication.getInstance().getmTeacherBean().getTeacherId(), true, true);
            }
        }
    }

    /**
     * 假如是学生,请求个人的通知列表
     *
     * @param isRefresh  是否是刷新
     * @param isShowDialog 是否显示加载动画
     */
    private void requestNoticeListForStudent(String stuId, String gradeId, final boolean isRefresh, boolean isShowDialog) {
        // The request reads currPage when it is built, so callers must adjust currPage before
        // calling. The PageSize of 10 is the same 10 used to decide whether a page was the last
        // one.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "StudentNoticeList");
        map.put("Uid", stuId);
        map.put("ClassID", gradeId);
        map.put("PageIndex", String.valueOf(currPage));
        map.put("PageSize", "10");
        // Only getError and getArrayList act here. getObject is left empty.
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String msg) {
                if (getActivity() != null) ShowToast.showToast(getActivity(), msg);
                // A failed load-more asks for the same page again next time.
                if (!isRefresh) {
                    currPage--;
                }
                // Called on failure too, so the refresh or load-more indicator stops even when the
                // request fails.
                onLoad();
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    // A short page is the last one. For example, 7 items against a PageSize of 10
                    // turns load-more off, and a full page turns it back on.
                    listView.setPullLoadEnable(list.size() >= 10);
                    // Load-more appends to the shared list in place. If no shared list exists yet,
                    // the received page becomes the shared list.
                    if (!isRefresh) {
                        //如果不是刷新，即加载更多
                        if (MyApplication.getInstance().getmNoticeList() != null) {
                            // addAll changes the list the adapter already wraps, so notifying the
                            // adapter is enough here.
                            MyApplication.getInstance().getmNoticeList().addAll((Collection<? extends NoticeBean>) list);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // Reached when a shared list exists but this fragment has not
                                // built an adapter yet.
                                adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                                listView.setAdapter(adapter);
                            }
                        } else {
                            MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                            adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                            listView.setAdapter(adapter);
                        }
                    } else {
                        // A refresh replaces the shared list, dropping earlier pages. After three
                        // full pages of 10, a refresh leaves at most 10 items.
                        MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                        adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                        listView.setAdapter(adapter);
                    }
                } else {
                    // A null or empty result ends paging. An empty refresh also shows a toast and
                    // leaves this list through jumpFragmentNotice, unless the user has left it.
                    listView.setPullLoadEnable(false);
                    if (isRefresh && getActivity() != null) {
                        ShowToast.showToast(getActivity(), "没有通知信息", true);
                        jumpFragmentNotice();
                    }
                }
                // Runs in every case, so the list's indicators stop whether the result was full,
                // short or empty.
                onLoad();
            }
        }, NoticeBean.class, isShowDialog);
    }

    /**
     * 假如是家长,请求个人的通知列表
     *
     * @param parentId   请求通知的参数
     * @param isRefresh  是否是刷新
     * @param isShowDialog 是否显示加载动画
     */
    private void requestNoticeListForParent(String parentId, String gradeId, final boolean isRefresh, boolean isShowDialog) {
        // Same flow as the student request. Only ClassType and the id sent as Uid differ.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "PrientNoticeList");
        map.put("Uid", parentId);
        map.put("ClassID", gradeId);
        map.put("PageIndex", String.valueOf(currPage));
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String msg) {
                if (getActivity() != null) ShowToast.showToast(getActivity(), msg);
                if (!isRefresh) {
                    currPage--;
                }
                onLoad();
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    listView.setPullLoadEnable(list.size() >= 10);
                    if (!isRefresh) {
                        //如果不是刷新，即加载更多
                        if (MyApplication.getInstance().getmNoticeList() != null) {
                            MyApplication.getInstance().getmNoticeList().addAll((Collection<? extends NoticeBean>) list);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                                listView.setAdapter(adapter);
                            }
                        } else {
                            MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                            adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                            listView.setAdapter(adapter);
                        }
                    } else {
                        MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                        adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                        listView.setAdapter(adapter);
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    if (isRefresh && getActivity() != null) {
                        ShowToast.showToast(getActivity(), "没有通知信息", true);
                        jumpFragmentNotice();
                    }
                }
                onLoad();
            }
        }, NoticeBean.class, isShowDialog);
    }

    /**
     * 假如是教师,请求个人的通知列表
     *
     * @param teacherId  请求通知的参数
     * @param gradeId    班级id
     * @param isRefresh  是否是刷新
     * @param isShowDialog 是否显示加载动画
     */
    private void requestNoticeListForTeacher(String teacherId, String gradeId, final boolean isRefresh, boolean isShowDialog) {
        // Same flow as the student request, with the teacher id as Uid and the passed gradeId as
        // ClassID.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "TeacherNoticeList");
        map.put("Uid", teacherId);
        map.put("ClassID", gradeId);
        map.put("PageIndex", String.valueOf(currPage));
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String msg) {
                if (getActivity() != null) ShowToast.showToast(getActivity(), msg);
                if (!isRefresh) {
                    currPage--;
                }
                onLoad();
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    listView.setPullLoadEnable(list.size() >= 10);
                    if (!isRefresh) {
                        //如果不是刷新，即加载更多
                        if (MyApplication.getInstance().getmNoticeList() != null) {
                            MyApplication.getInstance().getmNoticeList().addAll((Collection<? extends NoticeBean>) list);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                                listView.setAdapter(adapter);
                            }
                        } else {
                            MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                            adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                            listView.setAdapter(adapter);
                        }
                    } else {
                        MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                        adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                        listView.setAdapter(adapter);
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    if (isRefresh && getActivity() != null) {
                        ShowToast.showToast(getActivity(), "没有通知信息", true);
                        jumpFragmentNotice();
                    }
                }
                onLoad();
            }
        }, NoticeBean.class, isShowDialog);
    }

    /**
     * 假如是校长,请求个人的通知列表
     *
     * @param teacherId     请求通知的参数
     * @param isRefresh  是否是刷新
     * @param isShowDialog 是否显示加载动画
     */
    private void requestNoticeListForHeadmaster(String teacherId, final boolean isRefresh, boolean isShowDialog) {
        // Same flow as the other roles, but no ClassID is sent: only the user id and the paging
        // values go out.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "SchoolManagerMyNoticeList");
        map.put("Uid", teacherId);
        map.put("PageIndex", String.valueOf(currPage));
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String msg) {
                if (getActivity() != null) ShowToast.showToast(getActivity(), msg);
                if (!isRefresh) {
                    currPage--;
                }
                onLoad();
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    listView.setPullLoadEnable(list.size() >= 10);
                    if (!isRefresh) {
                        //如果不是刷新，即加载更多
                        if (MyApplication.getInstance().getmNoticeList() != null) {
                            MyApplication.getInstance().getmNoticeList().addAll((Collection<? extends NoticeBean>) list);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                                listView.setAdapter(adapter);
                            }
                        } else {
                            MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                            adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                            listView.setAdapter(adapter);
                        }
                    } else {
                        MyApplication.getInstance().setmNoticeList((ArrayList<NoticeBean>) list);
                        adapter = new MessageListAdapter(getActivity(), MyApplication.getInstance().getmNoticeList());
                        listView.setAdapter(adapter);
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    if (isRefresh && getActivity() != null) {
                        ShowToast.showToast(getActivity(), "没有通知信息", true);
                        jumpFragmentNotice();
                    }
                }
                onLoad();
            }
        }, NoticeBean.class, isShowDialog);
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the request. It
     * then shows the current time, formatted by UtilTools.DateToStr, as the last refresh time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(UtilTools.DateToStr(new Date()));
    }

    /**
     * Passes an empty Bundle, carrying no NoticeBean, through setNoticeFragmentArgument. Its only
     * callers are empty refreshes that have already checked that getActivity() is not null, which
     * the MainActivity cast relies on.
     */
    private void jumpFragmentNotice() {
        Bundle bundle = new Bundle();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragment(mainActivity.setNoticeFragmentArgument(bundle));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the click position to a list index by subtracting one: position 1 opens the first
        // notice at index 0. The bean goes under the key "NoticeBean" through the same
        // MainActivity route as jumpFragmentNotice.
        super.onItemClick(parent, view, position, id);
        //跳转到详情中
        MainActivity mainActivity = (MainActivity) getActivity();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("NoticeBean", MyApplication.getInstance().getmNoticeList().get(position - 1));
        mainActivity.setFragment(mainActivity.setNoticeFragmentArgument(mBundle));
    }

    @Override
    public void onRefresh() {
        // Reset before the request because the request reads currPage when it is built. The false
        // last argument skips the loading dialog, since the list shows its own pull indicator.
        currPage = 0;
        //刷新的情况我们就重新请求第一页
        if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
            requestNoticeListForStudent(MyApplication.getInstance().getmMemberBean().getStuId(),
                    MyApplication.getInstance().getmMemberBean().getGradeId(), true, false);
        } else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
            requestNoticeListForParent(MyApplication.getInstance().getmMemberBean().getParentId(),
                    MyApplication.getInstance().getmMemberBean().getGradeId(), true, false);
        } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
            requestNoticeListForTeacher(MyApplication.getInstance().getmTeacherBean().getTeacherId(),
                    MyApplication.getInstance().getmTeacherBean().getAddress(), true, false);
        } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){
            requestNoticeListForHeadmaster(MyApplication.getInstance().getmTeacherBean().getTeacherId(), true, false);
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before asking: after page 0 has loaded, this asks for page 1. getError lowers it
        // again if the request fails. An empty result leaves it raised but turns load-more off.
        currPage++;
        //请求下一页
        if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
            requestNoticeListForStudent(MyApplication.getInstance().getmMemberBean().getStuId(),
                    MyApplication.getInstance().getmMemberBean().getGradeId(), false, false);
        } else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
            requestNoticeListForParent(MyApplication.getInstance().getmMemberBean().getParentId(),
                    MyApplication.getInstance().getmMemberBean().getGradeId(), false, false);
        } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
            requestNoticeListForTeacher(MyApplication.getInstance().getmTeacherBean().getTeacherId(),
                    MyApplication.getInstance().getmTeacherBean().getAddress(), false, false);
        } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()){
            requestNoticeListForHeadmaster(MyApplication.getInstance().getmTeacherBean().getTeacherId(), false, false);
        }
    }
}
