/*
 * Shows a grid of contacts (school leaders, teachers, students or parents) for the role passed in
 * the arguments, lets the user pick some with select-all and invert boxes, and hands the picks on.
 * The lists are cached on the host LinkmanActivity. initData reuses a cached list, or else asks
 * the server with ids chosen by the current user's role; the reply is stored on the activity, the
 * user's own entry is removed, and a LinkmanAdapter is built. Selection lives in the adapter's
 * position-to-Boolean map, which checkAll, checkInvert and checkAllIsAllCheck read and write. On
 * submit, an empty mark forwards the picks to ActivityMessageAnswer; otherwise they go back to the
 * caller with result code 12.
 */
package com.wh.bdsd.xidada.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.LinkmanAdapter;
import com.wh.bdsd.xidada.ui.base.FragmentBase;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.ui.ganged.ActivityMessageAnswer;
import com.wh.bdsd.xidada.util.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 联系人页面
 */

public class FragmentLinkman extends FragmentBase implements CompoundButton.OnCheckedChangeListener {


    private CheckBox ck_check_all;
    private CheckBox ck_invert;
    private GridView gridView;

    private LinkmanAdapter adapter;
    private Button btn_submit;
    /**
     * Holds the activity_str argument. TextUtils.isEmpty treats both null and "" as empty, and an
     * empty mark sends submit to the reply screen instead of returning a result.
     */
    private String mark = "";
    private HttpGetData hgd;
    private LinkmanActivity linkmanActivity;
    /**
     * Must equal RESULTCODE in AssignHomeworkActivity, which accepts only a result with code 12.
     */
    private static final int RESULTCODE = 12;

    /**
     * True only while the code itself calls ck_check_all.setChecked, so that onCheckedChanged
     * returns early instead of changing every item.
     */
    private boolean isOptionCheckAll = false;


    /**
     * Marks which box is mid-change: 0 none, 1 check-all, 2 invert. It stops the callback that
     * fires when one box unchecks the other from changing the items again.
     */
    private int status = 0;
    /**
     * Chooses which list to show; it defaults to STUDENT_ROLE when the argument is absent.
     */
    private int role = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linkman, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, because getView() and
        // getActivity() are both usable at this point.
        initView();
    }


    private void initView() {
        ck_check_all = (CheckBox) getView().findViewById(R.id.ck_check_all);
        ck_invert = (CheckBox) getView().findViewById(R.id.ck_invert);
        gridView = (GridView) getView().findViewById(R.id.gridView);
        btn_submit = (Button) getView().findViewById(R.id.btn_submit);

        initListener();

        initData();
    }

    private void initListener() {
        btn_submit.setOnClickListener(this);
        ck_invert.setOnCheckedChangeListener(this);
        ck_check_all.setOnCheckedChangeListener(this);
    }

    private void initData() {
        hgd = new HttpGetData(getActivity());
        // The cast makes LinkmanActivity the only host this fragment works in; any other host
        // throws ClassCastException.
        linkmanActivity = (LinkmanActivity) getActivity();

        // Without arguments nothing is loaded, and adapter stays null; every method that uses it
        // checks for null first.
        if (getArguments() != null) {
            Bundle bundle = getArguments();

            mark = bundle.getString("activity_str");

            role = bundle.getInt("activity_num", ControlRole.STUDENT_ROLE);

            // Each branch builds the adapter at once from a list already cached on the activity,
            // and requests it only when that cache is null.
            if (role == ControlRole.HEADMASTER_ROLE) {//校领导
                if (linkmanActivity.getHeadmasters() != null) {
                    adapter = new LinkmanAdapter(linkmanActivity.getHeadmasters(), this);
                    gridView.setAdapter(adapter);
                } else {//请求校领导列表
                    requestHeadmasterList(MyApplication.getInstance().getmSchoolInfoBean().getSchoolId());
                }
            } else if (role == ControlRole.TEACHER_ROLE) {//老师
                if (linkmanActivity.getTeachers() == null) {

                    diffrentRoleRequestTeacherList();

                } else {
                    adapter = new LinkmanAdapter(linkmanActivity.getTeachers(), this);
                    gridView.setAdapter(adapter);
                }

            } else if (role == ControlRole.STUDENT_ROLE) {//学生
                if (linkmanActivity.getStudents() == null) {
                    diffrentRoleRequestStudentList(false);

                } else {
                    // The student and parent branches share the same cached student list; the
                    // boolean tells the adapter whether to show parents instead of students.
                    adapter = new LinkmanAdapter(this, linkmanActivity.getStudents(), false);
                    gridView.setAdapter(adapter);
                }

            } else if (role == ControlRole.PARENT_ROLE) {//家长
                if (linkmanActivity.getStudents() == null) {

                    diffrentRoleRequestStudentList(true);

                } else {
                    adapter = new LinkmanAdapter(this, linkmanActivity.getStudents(), true);
                    gridView.setAdapter(adapter);
                }
            }

        }
    }


    /**
     * 老师 目前可能是老师身份
     * 家长 目前是家长身份
     * 学生 目前是学生身份
     * <p/>
     * 查看本年级同学--这个是老师点击一个班进来，根据班级和年级获取学生列表
     * 查看本年级同学--这个是家长点击本年级同学
     * 查看本年级同学--这个是学生点击本班同学
     *
     * @param isParent 标识身份是不是家长
     */
    private void diffrentRoleRequestStudentList(boolean isParent) {
        // Picks Uid, GradeID and SchoolId by the signed-in role. A leader uses the class id held
        // by the activity, a teacher uses the teacher bean's getAddress value, and students and
        // parents use their member bean. Any other role sends no request.
        if (ControlRole.getRole() == ControlRole.HEADMASTER_ROLE) {

            requestStudentList(MyApplication.getInstance().getmTeacherBean().getTeacherId(), linkmanActivity.getClazzId(), MyApplication.getInstance().getmTeacherBean().getSchoolId(), isParent);

        } else if (ControlRole.getRole() == ControlRole.TEACHER_ROLE) {//老师

            requestStudentList(MyApplication.getInstance().getmTeacherBean().getTeacherId(), MyApplication.getInstance().getmTeacherBean().getAddress(), MyApplication.getInstance().getmTeacherBean().getSchoolId(), isParent);

        } else if (ControlRole.getRole() == ControlRole.STUDENT_ROLE) {

            requestStudentList(MyApplication.getInstance().getmMemberBean().getStuId(), MyApplication.getInstance().getmMemberBean().getGradeId(),
                    MyApplication.getInstance().getmMemberBean().getSchoolId(), isParent);

        } else if (ControlRole.getRole() == ControlRole.PARENT_ROLE) {
            requestStudentList(MyApplication.getInstance().getmMemberBean().getParentId(), MyApplication.getInstance().getmMemberBean().getGradeId(),
                    MyApplication.getInstance().getmMemberBean().getSchoolId(), isParent);
        }
    }

    /**
     * 老师 目前可能是老师身份
     * 家长 目前是家长身份
     * 学生 目前是学生身份
     * <p/>
     * 查看本年级老师--这个是老师点击一个班进来，根据班级和年级获取老师列表
     * 查看本年级老师--这个是家长点击本年级老师
     * 查看本年级老师--这个是学生点击本年级老师
     * 查看本年级老师--这个是老师点击自己本年级老师
     */
    private void diffrentRoleRequestTeacherList() {
        // Uses the same id choice by role as the student request, so a leader gets the teachers of
        // the class held by the activity.
        if (ControlRole.getRole() == ControlRole.HEADMASTER_ROLE) {

            requestTeacherList(MyApplication.getInstance().getmTeacherBean().getTeacherId(), linkmanActivity.getClazzId(), MyApplication.getInstance().getmTeacherBean().getSchoolId());

        } else if (ControlRole.getRole() == ControlRole.PARENT_ROLE) {

            requestTeacherList(MyApplication.getInstance().getmMemberBean().getParentId(), MyApplication.getInstance().getmMemberBean().getGradeId(),
                    MyApplication.getInstance().getmMemberBean().getSchoolId());

        } else if (ControlRole.getRole() == ControlRole.STUDENT_ROLE) {

            requestTeacherList(MyApplication.getInstance().getmMemberBean().getStuId(), MyApplication.getInstance().getmMemberBean().getGradeId(),
                    MyApplication.getInstance().getmMemberBean().getSchoolId());

        } else if (ControlRole.getRole() == ControlRole.TEACHER_ROLE) {

            requestTeacherList(MyApplication.getInstance().getmTeacherBean().getTeacherId(), MyApplication.getInstance().getmTeacherBean().getAddress(),
                    MyApplication.getInstance().getmTeacherBean().getSchoolId());

        }
    }

    /**
     * 全选
     *
     * @param flag 是否全选
     */
    private void checkAll(boolean flag) {
        // Only overwrites keys already in the adapter's map, which leaves the key set unchanged,
        // so writing while iterating keySet is allowed.
        if (adapter != null) {
            final HashMap<Integer, Boolean> hashMap = adapter.getHashMap();
            Set<Integer> set = hashMap.keySet();
            for (Integer i : set) {
                hashMap.put(i, flag);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 判断当前item中选中的个数和总个数，是否一致
     */

    public void checkAllIsAllCheck() {
        // Brings the check-all box in line with the items without changing them: if the box is on
        // and any item is off, the box is turned off; if it is off and every item is on, it is
        // turned on. For example, with 3 items all true and the box off, flag ends true and the
        // box is checked. An empty map leaves flag false, so the box is unchanged.
        if (adapter != null) {
            final HashMap<Integer, Boolean> hashMap = adapter.getHashMap();
            Set<Integer> set = hashMap.keySet();

            if (ck_check_all.isChecked()) {//为true
                for (Integer i : set) {
                    if (!hashMap.get(i)) {//一旦有一个没选中就取消
                        // The guard is raised around setChecked, so the callback this triggers
                        // skips checkAll(false), which would otherwise clear the items the user
                        // still has selected.
                        isOptionCheckAll = true;
                        ck_check_all.setChecked(false);
                        isOptionCheckAll = false;
                        return;
                    }
                }


            } else {
                boolean flag = false;
                for (Integer i : set) {
                    if (hashMap.get(i)) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }

                }
                if (flag) {
                    isOptionCheckAll = true;
                    ck_check_all.setChecked(true);
                    isOptionCheckAll = false;
                }
            }


        }
    }

    /**
     * 反选
     */
    private void checkInvert() {
        // Flips each item's flag, so with items {true, false} the result is {false, true}.
        if (adapter != null) {
            final HashMap<Integer, Boolean> hashMap = adapter.getHashMap();
            Set<Integer> set = hashMap.keySet();

            for (Integer i : set) {
                if (hashMap.get(i)) {
                    hashMap.put(i, false);
                } else {
                    hashMap.put(i, true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据学校ID获取校领导列表信息
     *
     * @param SchoolId 学校code
     */
    private void requestHeadmasterList(String SchoolId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "GetSchoolManagerBySchoolID");
        map.put("SchoolId", SchoolId);

        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object object) {


            }

            @Override
            public void getArrayList(ArrayList<?> list) {

                // A null or empty reply changes nothing and shows no message; any earlier grid
                // stays.
                if (list != null && list.size() > 0) {
                    // The reply is cached on the activity first, then the signed-in leader's entry
                    // is removed through the activity's getter, stopping at the first match, and
                    // only then is the adapter built.
                    linkmanActivity.setHeadmasters((ArrayList<TeacherBean>) list);

                    if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {//校领导

                        for (int i = 0; i < linkmanActivity.getHeadmasters().size(); i++) {
                            if (MyApplication.getInstance().getmTeacherBean().getTeacherId().equals(linkmanActivity.getHeadmasters().get(i).getTeacherId())) {
                                linkmanActivity.getHeadmasters().remove(i);
                                break;
                            }
                        }


                    }

                    adapter = new LinkmanAdapter((ArrayList<TeacherBean>) list, FragmentLinkman.this);
                    gridView.setAdapter(adapter);
                }
            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(getActivity(), error);
            }
        }, TeacherBean.class, true);
    }

    /**
     * 根据班级ID获取老师列表信息
     *
     * @param Uid      用户的编号,老师点击进入为老师编号,家长点击进入为家长编号,学生点击进入是学生编号
     * @param GradeID  年级班级ID
     * @param SchoolId 学校code
     */
    private void requestTeacherList(String Uid, String GradeID, String SchoolId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "GetTeacherListBySchoolID");
        map.put("SchoolId", SchoolId);
        map.put("Uid", Uid);
        map.put("GradeID", GradeID);

        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object object) {


            }

            @Override
            public void getArrayList(ArrayList<?> list) {

                if (list != null && list.size() > 0) {
                    // Same order as the leader list: cache, remove the user's own entry, then
                    // build the adapter.
                    linkmanActivity.setTeachers((ArrayList<TeacherBean>) list);

                    if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {//老师不允许看到自己,所以他要把自己移除出去

                        for (int i = 0; i < linkmanActivity.getTeachers().size(); i++) {
                            if (MyApplication.getInstance().getmTeacherBean().getTeacherId().equals(linkmanActivity.getTeachers().get(i).getTeacherId())) {
                                linkmanActivity.getTeachers().remove(i);
                                break;
                            }
                        }


                    }

                    adapter = new LinkmanAdapter((ArrayList<TeacherBean>) list, FragmentLinkman.this);
                    gridView.setAdapter(adapter);
                }
            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(getActivity(), error);
            }
        }, TeacherBean.class, true);
    }


    /**
     * * 根据班级ID获取本班学生列表信息或者根据班级和年级获取学生列表信息
     *
     * @param Uid          用户的编号，老师点击为老师编号，家长点击为家长编号，学生点击为学生编号
     * @param GradeID      年级班级ID
     * @param SchoolId     学校code
     * @param isShowParent true表示显示的是家长，false为显示学生
     */
    private void requestStudentList(String Uid, String GradeID, String SchoolId, boolean isShowParent) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ClassType", "GetStudentListBySchoolID");
        map.put("SchoolId", SchoolId);
        map.put("Uid", Uid);
        map.put("GradeID", GradeID);

        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object object) {


            }

            @Override
            public void getArrayList(ArrayList<?> list) {

                if (list != null && list.size() > 0) {
                    linkmanActivity.setStudents((ArrayList<MemberBean>) list);

                    // In parent mode a signed-in parent is removed by matching parent id; in
                    // student mode a signed-in student is removed by matching student id. Other
                    // roles keep the whole list.
                    if (isShowParent) {
                        if (ControlRole.PARENT_ROLE == ControlRole.getRole()) {//家长

                            for (int i = 0; i < linkmanActivity.getStudents().size(); i++) {
                                if (MyApplication.getInstance().getmMemberBean().getParentId().equals(linkmanActivity.getStudents().get(i).getParentId())) {
                                    linkmanActivity.getStudents().remove(i);
                                    break;
                                }
                            }


                        }

                    } else {//学生
                        if (ControlRole.STUDENT_ROLE == ControlRole.getRole()) {//学生

                            for (int i = 0; i < linkmanActivity.getStudents().size(); i++) {
                                if (MyApplication.getInstance().getmMemberBean().getStuId().equals(linkmanActivity.getStudents().get(i).getStuId())) {
                                    linkmanActivity.getStudents().remove(i);
                                    break;
                                }
                            }


                        }

                    }

                    adapter = new LinkmanAdapter(FragmentLinkman.this, (ArrayList<MemberBean>) list, isShowParent);
                    gridView.setAdapter(adapter);
                }
            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(getActivity(), error);
            }
        }, MemberBean.class, true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // An empty mark means the screen was not opened for a result, so the picks and any
                // class id go forward to the reply screen.
                if (TextUtils.isEmpty(mark)) {

                    Bundle bundle = new Bundle();
                    if (adapter != null) {
                        String selectedLinkman = adapter.getSelectedLinkman();
                        Log.e("error", selectedLinkman);
                        bundle.putString("activity_str", selectedLinkman);
                    }
                    // ClassId is added only when the activity holds a non-empty class id.
                    if (!TextUtils.isEmpty(linkmanActivity.getClazzId())) {
                        bundle.putString("ClassId", linkmanActivity.getClazzId());
                    }
                    jump(ActivityMessageAnswer.class, bundle, false);
                } else {
                    Intent intent = new Intent();
                    if (adapter != null) {
                        String selectedLinkman = adapter.getSelectedLinkman();
                        Log.e("error", selectedLinkman);
                        intent.putExtra("activity_str", selectedLinkman);

                    }
                    // The extra key activity_str and code 12 are the two things
                    // AssignHomeworkActivity.onActivityResult checks before reading the picks.
                    getActivity().setResult(RESULTCODE, intent);
                    getActivity().finish();
                }


                break;
            default:
                break;
        }
    }


    /**
     * Trace: with the invert box on, checking check-all runs checkAll(true) and sets status 1,
     * then unchecks invert. That re-enters this method with status 1, which fails the 0-or-2 test,
     * so the items are not flipped again, and the nested call resets status to 0. Checking invert
     * mirrors this: status 2 keeps the nested check-all callback from clearing the inverted items.
     * Unchecking invert by hand flips the items again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == ck_invert) {

            if (status == 0 || status == 2) {
                if (isChecked) {
                    checkInvert();
                    status = 2;
                    ck_check_all.setChecked(false);
                } else {
                    checkInvert();
                }
            }


        } else if (buttonView == ck_check_all) {

            if (isOptionCheckAll) {
                return;
            }

            if (status == 0 || status == 1) {
                if (isChecked) {
                    checkAll(true);
                    status = 1;
                    ck_invert.setChecked(false);
                } else {
                    checkAll(false);
                }
            }

        }
        // Reset after every call, so status only guards the single nested callback raised by the
        // setChecked call above.
        status = 0;
    }

}
