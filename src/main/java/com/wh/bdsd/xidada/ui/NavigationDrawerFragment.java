/*
 * Hosts the app's side menu and binds its list, name, school and avatar views once the activity
 * exists, registering itself as the list's item-click listener. Each resume refills the name and
 * avatar from the teacher or member bean held by MyApplication, and attaches a fresh
 * SplitListViewAdapter. The host activity must call setUp with its DrawerLayout before
 * isDrawerOpen, closeDrawer or controlDrawLayout are used, since those read mDrawerLayout and
 * mFragmentContainerView. A menu click first requires a signed-in user, then maps the position and
 * the current ControlRole to a screen to open, or to a page switch in MainActivity, and then
 * toggles the drawer.
 */
package com.wh.bdsd.xidada.ui;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.ui.account.LoginActivity;
import com.wh.bdsd.xidada.ui.adapter.SplitListViewAdapter;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.headmaster.ClassToInformActivity;
import com.wh.bdsd.xidada.ui.headmaster.QueryResultActivity;
import com.wh.bdsd.xidada.ui.headmaster.QueryTeacherActivity;
import com.wh.bdsd.xidada.ui.notice.SendNoticeActivity;
import com.wh.bdsd.xidada.ui.point.SeePointActivity;
import com.wh.bdsd.xidada.ui.result.SearchResultActivity;
import com.wh.bdsd.xidada.ui.student.HomeworkActivity;
import com.wh.bdsd.xidada.ui.teacher.AssignHomeworkActivity;
import com.wh.bdsd.xidada.ui.tfw.SelectByRecordActivity;
import com.wh.bdsd.xidada.ui.view.RoundImageView;
import com.wh.bdsd.xidada.ui.writtenwork.QueryWrittenWorkActivity;
import com.wh.bdsd.xidada.util.VerificationUtil;

import net.tsz.afinal.FinalBitmap;

public class NavigationDrawerFragment extends FragmentBase {

    private ListView listView;
    private RoundImageView img_head_icon;
    private FinalBitmap finalBitmap;
    private TextView tv_name, tv_school;
    /**
     * Kept apart from tv_school and only written through setSchoolName; initData never sets it and
     * only clears tv_school when no known role is active.
     */
    private String schoolName;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Views are looked up here rather than in onCreateView because getView() only returns the
     * inflated layout after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onResume() {
        // initData runs on every resume, so a login that changed while another screen was in front
        // shows up in the drawer when the user comes back.
        super.onResume();
        initData();
    }

    private void initView() {
        listView = (ListView) getView().findViewById(R.id.listView);
        tv_name = (TextView) getView().findViewById(R.id.tv_name);
        tv_school = (TextView) getView().findViewById(R.id.tv_school);
        img_head_icon = (RoundImageView) getView().findViewById(R.id.img_head_icon);
        initListener();
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
        // setOnClickListener makes the root view clickable even with a null listener, so taps on
        // empty drawer space are consumed instead of reaching the content behind it.
        getView().setOnClickListener(null);
    }

    private void initData() {
        // A new FinalBitmap is made on each resume; loading and failure images are both
        // non_head_icon, so the avatar slot always shows the default head while the image loads or
        // when it fails.
        finalBitmap = FinalBitmap.create(getActivity());
        finalBitmap.configLoadfailImage(R.drawable.non_head_icon);
        finalBitmap.configLoadingImage(R.drawable.non_head_icon);
        // Roles 2 and 3 log in with a teacher account, roles 1 and 4 with a member account
        if (ControlRole.TEACHER_ROLE == ControlRole.getRole() || ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
            tv_name.setText(MyApplication.getInstance().getmTeacherBean().getTeacherName());
            // The image path from the bean is relative and is appended to a fixed server prefix to
            // form the full avatar address.
            finalBitmap.display(img_head_icon, "http://school.example/" + MyApplication.getInstance().getmTeacherBean().getImageUrl());
        } else if (ControlRole.STUDENT_ROLE == ControlRole.getRole() || ControlRole.PARENT_ROLE == ControlRole.getRole()) {
            tv_name.setText(MyApplication.getInstance().getmMemberBean().getStuName());
            finalBitmap.display(img_head_icon, "http://school.example/" + MyApplication.getInstance().getmMemberBean().getImageUrl());
        } else {
            tv_name.setText("");
            tv_school.setText("");
        }
        // A new adapter replaces the previous one on every resume.
        SplitListViewAdapter adapter = new SplitListViewAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * tv_school is only assigned in initView, so a call before onActivityCreated passes a null
     * view to VerificationUtil.
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        VerificationUtil.setViewValue(tv_school, schoolName);
    }

    /**
     * fragmentId names the view in the activity layout that holds this fragment; that view is the
     * drawer which the open and close calls act on, and its shadow is drawn on the START edge.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Both overrides only delegate to the base toggle.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // syncState is posted so that it runs after the layout pass, once the drawer's restored
        // open or closed state is known, keeping the action-bar indicator in step with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Registering the toggle as the drawer listener lets it animate the indicator as the
        // drawer slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public boolean isDrawerOpen() {
        // The null check lets this be called before setUp; it then reports the drawer as closed.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Every handled menu item ends with this call, so the drawer closes as the chosen screen
     * opens.
     */
    public void controlDrawLayout() {
        if (this.isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        } else {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    /**
     * A user counts as signed in when either bean is set; with neither, the login screen is opened
     * and the menu click is dropped.
     */
    private boolean loginJudge() {
        if (MyApplication.getInstance().getmMemberBean() == null && MyApplication.getInstance().getmTeacherBean() == null) {
            jump(LoginActivity.class);
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each menu position opens a different screen depending on the current role
        if (loginJudge())
            switch (position) {
                // Position 0 is the homework or notice entry: students and parents see homework,
                // teachers assign homework, headmasters send notices.
                case 0:
                    if (ControlRole.STUDENT_ROLE == ControlRole.getRole() || ControlRole.PARENT_ROLE == ControlRole.getRole())
                        jump(HomeworkActivity.class);
                    else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
                        jump(AssignHomeworkActivity.class);
                    } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
                        jump(SendNoticeActivity.class);
                    }
                    controlDrawLayout();
                    break;
                case 1:
                    if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
                        jump(SearchResultActivity.class);
                    } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
                        jump(SendNoticeActivity.class);
                    } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
                        jump(ClassToInformActivity.class);
                    } else if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
                        // For a student, item 1 switches MainActivity to page 1 instead of
                        // starting an activity, skipping the switch when that page is already
                        // shown; the cast requires the host activity to be MainActivity.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity.getPosition() != 1)
                            mainActivity.set(1);
                    }
                    controlDrawLayout();
                    break;
                case 2:
                    if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole() || ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity.getPosition() != 1)
                            mainActivity.set(1);
                    } else if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
                        jump(SearchResultActivity.class);
                    } else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
                        jump(QueryWrittenWorkActivity.class);
                    }
                    controlDrawLayout();
                    break;
                case 3:
                    if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {
                        jump(QueryWrittenWorkActivity.class);
                    } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
                        jump(SelectByRecordActivity.class);
                    } else if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
                        jump(QueryTeacherActivity.class);
                    } else if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {
                        jump(SelectByRecordActivity.class);
                    }
                    controlDrawLayout();
                    break;
                // Positions 4 to 6 only act for teachers, plus headmasters at 4; for other roles
                // they just toggle the drawer.
                case 4:
                    if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole())
                        jump(QueryResultActivity.class);
                    else if (ControlRole.TEACHER_ROLE == ControlRole.getRole())
                        jump(SearchResultActivity.class);
                    controlDrawLayout();
                    break;
                case 5:
                    if (ControlRole.TEACHER_ROLE == ControlRole.getRole())
                        jump(SeePointActivity.class);
                    controlDrawLayout();
                    break;
                case 6:
                    if (ControlRole.TEACHER_ROLE == ControlRole.getRole())
                        jump(QueryWrittenWorkActivity.class);
                    controlDrawLayout();
                    break;
                // Positions beyond 6 do nothing and leave the drawer as it is.
                default:
                    break;
            }
    }
}
