/*
 * Hosts the app's main screen: a drawer, three bottom tabs (notices, home-school contact, personal
 * centre) and the fragment area those tabs fill. onCreate builds the views and selects tab 0, and
 * onResume, once a member or teacher is logged in, loads the school name into the drawer and the
 * first page of notices for the user's role. The tab index in position drives the parallel arrays
 * of buttons, icons, fragments and titles, and the other screens read or change it through set,
 * getPosition and the notice-fragment getters. The back key needs two presses within two seconds
 * to exit.
 */
package com.wh.bdsd.xidada.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.bean.SchoolInfoBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.account.LoginActivity;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.ganged.FragmentGanged;
import com.wh.bdsd.xidada.ui.headmaster.SelectClassAndGradeActivity;
import com.wh.bdsd.xidada.ui.mem.FragmentPersonal;
import com.wh.bdsd.xidada.ui.notice.FragmentNotice;
import com.wh.bdsd.xidada.ui.notice.FragmentNoticeList;
import com.wh.bdsd.xidada.ui.teacher.LinkmanActivity;
import com.wh.bdsd.xidada.ui.view.ImageViewButton;
import com.wh.bdsd.xidada.util.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends ActivitySupport {

    private NavigationDrawerFragment drawerFragment;
    // views
    private ImageView img_drawer;
    private Button btn_send_msg;
    private TextView tv_title;
    private ImageViewButton ib_message;
    private ImageViewButton ib_ganged;
    private ImageViewButton ib_mine;
    /**
     * ibs, the two icon arrays, fragments and titles are parallel arrays indexed by position, so
     * index 0 is always the notice tab, 1 the contact tab and 2 the personal tab; all of them must
     * keep the same length of three.
     */
    private ImageViewButton[] ibs;
    private Integer[] ibs_imgSelect_res;
    private Integer[] ibs_imgNon_res;
    // frames
    private Fragment[] fragments;
    private FragmentNotice fragmentNotice;
    /**
     * Not one of the three tabs; it is only handed out through getNoticeListFragment so other code
     * can place it with setFragment(Fragment).
     */
    private FragmentNoticeList fragmentNoticeList;
    private FragmentGanged fragmentGanged;
    private FragmentPersonal fragmentPersonal;
    // tools
    private HttpGetData hgd;
    // values
    private int position = 0;
    /**
     * Bar titles for each tab index, written to tv_title by set.
     */
    private String[] titles = {"公告", "家校互联", "个人中心"};
    /**
     * Counts back presses for the exit check: 1 means no recent press, 2 means one press within
     * the last two seconds.
     */
    private int backCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // initView calls findViewById, so it has to run after setContentView has inflated the
        // layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 学校信息，并且避免了登陆之前发出请求的问题
        if (MyApplication.getInstance().getmMemberBean() != null || MyApplication.getInstance().getmTeacherBean() != null) {
            // Runs only when a member or teacher is logged in, and only while no notice list is
            // cached in the application; a successful notice load fills that cache, so later
            // resumes skip both requests.
            if (MyApplication.getInstance().getmNoticeList() == null) {
                // Student and parent roles read their ids from the member bean, teacher and
                // headmaster roles from the teacher bean; the school request is sent only when the
                // school id is non-empty, while the notice request is always sent.
                if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {// student
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmMemberBean().getSchoolId()))
                        requestSchool(MyApplication.getInstance().getmMemberBean().getSchoolId());
                    requestNoticeListForStudent(MyApplication.getInstance().getmMemberBean().getStuId(), MyApplication
                            .getInstance().getmMemberBean().getGradeId());
                } else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {// parent
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmMemberBean().getSchoolId()))
                        requestSchool(MyApplication.getInstance().getmMemberBean().getSchoolId());
                    requestNoticeListForParent(MyApplication.getInstance().getmMemberBean().getParentId(),MyApplication
                            .getInstance().getmMemberBean().getGradeId());
                } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {// teacher
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmTeacherBean().getSchoolId()))
                        requestSchool(MyApplication.getInstance().getmTeacherBean().getSchoolId());
                    requestNoticeListForTeacher(MyApplication.getInstance().getmTeacherBean().getTeacherId(),
                            MyApplication.getInstance().getmTeacherBean().getAddress());
                } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {// headmaster
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmTeacherBean().getSchoolId()))
                        requestSchool(MyApplication.getInstance().getmTeacherBean().getSchoolId());
                    requestNoticeListForHeadmaster(MyApplication.getInstance().getmTeacherBean().getTeacherId());
                }
            }
        }
    }

    /**
     * 用于初始化需要使用的view
     */
    private void initView() {
        img_drawer = (ImageView) findViewById(R.id.img_drawer);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
        ib_message = (ImageViewButton) findViewById(R.id.ib_message);
        ib_ganged = (ImageViewButton) findViewById(R.id.ib_ganged);
        ib_mine = (ImageViewButton) findViewById(R.id.ib_mine);

        // The drawer fragment is declared in the layout, so it is looked up rather than created,
        // and setUp binds it to the DrawerLayout before any click can call controlDrawLayout.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // initData must follow initListener and the view lookups, since it stores the looked-up
        // buttons in ibs and then highlights and shows tab 0.
        initListener();
        initData();
    }

    private void initListener() {
        img_drawer.setOnClickListener(this);
        ib_message.setOnClickListener(this);
        ib_ganged.setOnClickListener(this);
        ib_mine.setOnClickListener(this);
        btn_send_msg.setOnClickListener(this);
    }

    /**
     * 用于初始化数据
     */
    private void initData() {
        // Fills the parallel tab arrays; the fragments are created once here and reused on every
        // tab switch instead of being rebuilt.
        ibs = new ImageViewButton[3];
        ibs[0] = ib_message;
        ibs[1] = ib_ganged;
        ibs[2] = ib_mine;
        ibs_imgSelect_res = new Integer[3];
        ibs_imgSelect_res[0] = R.drawable.action_select_message_icon;
        ibs_imgSelect_res[1] = R.drawable.action_select_ganged_icon;
        ibs_imgSelect_res[2] = R.drawable.action_select_mine_icon;
        ibs_imgNon_res = new Integer[3];
        ibs_imgNon_res[0] = R.drawable.action_non_select_message_icon;
        ibs_imgNon_res[1] = R.drawable.action_non_select_ganged_icon;
        ibs_imgNon_res[2] = R.drawable.action_non_select_mine_icon;
        fragments = new Fragment[3];
        fragmentNotice = new FragmentNotice();
        fragmentGanged = new FragmentGanged();
        fragmentPersonal = new FragmentPersonal();
        fragments[0] = fragmentNotice;
        fragments[1] = fragmentGanged;
        fragments[2] = fragmentPersonal;
        fragmentNoticeList = new FragmentNoticeList();
        // Shows tab 0 at start-up without the title update that set performs.
        selectActionView(position);
        setFragment(position);

        // The HTTP helper is created last; it is first used in onResume, which runs after onCreate
        // has finished.
        hgd = new HttpGetData(this);
    }

    /**
     * 选中View整体变色 参数，选中项position 非选择的则背景色为透明，字体为白色。
     *
     * @param position
     */
    private void selectActionView(int position) {
        // Walks all three buttons: for position 1, ib_ganged gets its selected icon, the accent
        // font colour and the selected background, while ib_message and ib_mine get their plain
        // icons, white text and a transparent background.
        for (int i = 0; i < ibs.length; i++) {
            if (i == position) {
                ibs[position].setSrc(ibs_imgSelect_res[position]);
                ibs[position].setTextColor(getResources().getColor(R.color.action_font_color));
                ibs[position].setBackgroundDrawable(getResources().getDrawable(R.drawable.action_selected_bg));
            } else {
                ibs[i].setSrc(ibs_imgNon_res[i]);
                ibs[i].setTextColor(getResources().getColor(R.color.white));
                ibs[i].setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * 用于Fragment的切换显示
     *
     * @param position 需要显示的界面的序号
     */
    private void setFragment(int position) {
        // The send-message button is only shown on the contact tab (index 1) and hidden on the
        // other two.
        if (position == 1) {
            btn_send_msg.setVisibility(View.VISIBLE);
        } else {
            btn_send_msg.setVisibility(View.GONE);
        }
        // commitAllowingStateLoss lets the swap happen even after the activity state has been
        // saved, without the exception a plain commit would throw, at the cost of the change
        // possibly being dropped if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[position])
                .commitAllowingStateLoss();
    }

    /**
     * Puts any fragment into the container without changing position, the tab highlight or the
     * title.
     */
    public void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Attaches the bundle to the notice tab's fragment and returns the fragment of the current
     * tab, which is that same notice fragment only while position is 0.
     */
    public Fragment setNoticeFragmentArgument(Bundle bundle) {
        fragments[0].setArguments(bundle);
        return fragments[position];
    }

    public Fragment getNoticeFragment() {
        // Gives callers the notice fragment only while the notice tab is selected; on any other
        // tab the result is null.
        if (position == 0) {
            return fragments[position];
        }
        return null;
    }

    public Fragment getNoticeListFragment() {
        // Created in initData, so after onCreate this returns the shared list fragment.
        if (fragmentNoticeList != null) {
            return fragmentNoticeList;
        }
        return null;
    }

    private void requestNoticeForStuAndParent(String username, String roleId, String schoolId, String classId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "GetClassNotice");
        map.put("Uid", username);
        map.put("RoleID", roleId);
        map.put("SchoolID", schoolId);
        map.put("ClassID", classId);
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {

            }
        }, NoticeBean.class, true);
    }

    /**
     * Asks for the first page (index 0) of up to ten notices. A non-empty result is cached in the
     * application, which stops onResume from asking again, and its first notice is shown in the
     * notice tab; an empty or null result leaves the cache unset, so the next resume retries.
     */
    private void requestNoticeListForStudent(String uid, String classId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "StudentNoticeList");
        map.put("Uid", uid);
        map.put("ClassID", classId);
        map.put("PageIndex", "0");
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    MyApplication.getInstance().setmNoticeList((ArrayList) list);
                    fragmentNotice.show((NoticeBean) list.get(0));
                }
            }
        }, NoticeBean.class, true);
    }

    /**
     * Same flow as the student request, keyed by the parent id and the grade id from the member
     * bean.
     */
    private void requestNoticeListForParent(String uid, String classId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "PrientNoticeList");
        map.put("Uid", uid);
        map.put("ClassID", classId);
        map.put("PageIndex", "0");
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    MyApplication.getInstance().setmNoticeList((ArrayList) list);
                    fragmentNotice.show((NoticeBean) list.get(0));
                }
            }
        }, NoticeBean.class, true);
    }

    /**
     * Same flow as the student request, using the teacher-list request type and the teacher bean's
     * values.
     */
    private void requestNoticeListForTeacher(String uid, String classId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "TeacherNoticeList");
        map.put("Uid", uid);
        map.put("ClassID", classId);
        map.put("PageIndex", "0");
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    MyApplication.getInstance().setmNoticeList((ArrayList) list);
                    fragmentNotice.show((NoticeBean) list.get(0));
                }
            }
        }, NoticeBean.class, true);
    }

    /**
     * Same flow as the other role requests, but keyed only by the user id, with no class id sent.
     */
    private void requestNoticeListForHeadmaster(String uid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "SchoolManagerMyNoticeList");
        map.put("Uid", uid);
        map.put("PageIndex", "0");
        map.put("PageSize", "10");
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0){
                    MyApplication.getInstance().setmNoticeList((ArrayList) list);
                    fragmentNotice.show((NoticeBean) list.get(0));
                }
            }
        }, NoticeBean.class, true);
    }

    private void requestNoticeByNoticeId(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "GetNoticeByID");
        map.put("ID", id);
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {

            }
        }, NoticeBean.class, true);
    }

    private void requestSchool(String schoolId) {
        // The failure text is set before the request, so the drawer keeps it unless a usable
        // school name later replaces it.
        drawerFragment.setSchoolName("学校信息获取失败");
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "GetSchoolBySchoolID");
        map.put("SchoolId", schoolId);
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {

            @Override
            public void getObject(Object obj) {

            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(MainActivity.this, error);
                drawerFragment.setSchoolName("学校信息获取失败");
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                // Each path other than a non-empty name ends with the failure text: null or empty
                // list, null first entry, or blank school name.
                if (list != null && list.size() > 0) {
                    SchoolInfoBean school = (SchoolInfoBean) list.get(0);
                    if (school != null) {
                        if (!TextUtils.isEmpty(school.getSchoolName())) {
                            drawerFragment.setSchoolName(school.getSchoolName());
                        } else {
                            drawerFragment.setSchoolName("学校信息获取失败");
                        }
                        // A non-null school is cached in the application even when its name is
                        // blank.
                        MyApplication.getInstance().setmSchoolInfoBean(school);
                    } else {
                        drawerFragment.setSchoolName("学校信息获取失败");
                    }
                } else {
                    drawerFragment.setSchoolName("学校信息获取失败");
                }
            }
        }, SchoolInfoBean.class, false);
    }

    /**
     * 点击事件监听相应
     */
    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the switch below only covers this screen's
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_drawer:
                drawerFragment.controlDrawLayout();
                break;
            case R.id.btn_send_msg:
                // Sending needs a login. The braceless if covers the whole role check, so when not
                // logged in loginJudge opens the login screen and neither target is opened;
                // headmasters go to class and grade selection, every other role to the contact
                // list.
                if (loginJudge())
                    if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {// 当前用户身份为“校长”时
                        jump(SelectClassAndGradeActivity.class);
                    } else {
                        jump(LinkmanActivity.class);
                    }
                break;
            case R.id.ib_message:// message 公告不用登陆的
                // The notice tab needs no login, and set is called only when the tab actually
                // changes.
                if (position != 0) {
                    position = 0;
                    set(position);
                }
                break;
            case R.id.ib_ganged:// ganged 家校互联需要登陆
                // The contact and personal tabs require a login; without one loginJudge opens the
                // login screen and the current tab stays selected.
                if (loginJudge())
                    if (position != 1) {
                        position = 1;
                        set(position);
                    }
                break;
            case R.id.ib_mine:// mine 个人中心需要登陆
                if (loginJudge())
                    if (position != 2) {
                        position = 2;
                        set(position);
                    }
                break;
        }

    }

    /**
     * Public so other screens can switch tabs; position must be 0, 1 or 2 to index the arrays.
     */
    public void set(int position) {
        this.position = position;
        selectActionView(position);
        setFragment(position);
        tv_title.setText(titles[position]);
    }

    /**
     * A user counts as logged in when either the member bean or the teacher bean is present;
     * otherwise the login screen is opened and false is returned.
     */
    private boolean loginJudge() {
        if (MyApplication.getInstance().getmMemberBean() == null
                && MyApplication.getInstance().getmTeacherBean() == null) {
            jump(LoginActivity.class);
            return false;
        }
        return true;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // An open drawer takes the back press first and is just closed.
                if (drawerFragment.isDrawerOpen()) {
                    drawerFragment.closeDrawer();
                } else {
                    // First press: shows the hint, raises backCount to 2 and posts message 1 to
                    // reset it in 2000 ms. A second press inside that window finds backCount at 2
                    // and exits the whole application; after the window the count is back to 1 and
                    // the cycle starts again.
                    if (backCount < 2) {
                        handler.sendEmptyMessageDelayed(1, 2000);
                        ShowToast.showToast(MainActivity.this, "再按一次退出程序");
                        backCount++;
                    } else {
                        MyApplication.getInstance().exit();
                        return true;
                    }
                }
                // Returning here skips the superclass handler, so a back press that only closes
                // the drawer or shows the hint does not close the activity.
                return false;
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the drawer, then still falls through to the default key
                // handling.
                drawerFragment.controlDrawLayout();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created on the thread that builds the activity, so the delayed reset runs on that same
     * thread as the key handling.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is only posted by the back-key code; it ends the two-second window
                    // for a second press.
                    backCount = 1;
                    break;
            }
        }
    };
}
