/*
 * Edits a teacher's subject, grade and class, starting from a teacher id and the current names
 * passed in intent extras. Three spinners are filled from the server: subjects by the logged-in
 * teacher's grade rank, grades by school id, and classes by school id and the selected grade. Each
 * list is preselected at the entry whose name matches the passed-in value, or at index 0 if none
 * matches. Choosing a grade requests its classes, so the class spinner fills only after the grade
 * list has arrived and a selection fires. The modify button checks every selection and then sends
 * one update request, whose outcome is shown as a toast.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.ClassInfoBean;
import com.wh.bdsd.xidada.bean.ResponseBean;
import com.wh.bdsd.xidada.bean.SubjectBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.adapter.MySpinnerAdapter;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：修改老师信息
 */

public class ModifyTeacherActivity extends ActivitySupport implements AdapterView.OnItemSelectedListener {

    private LinearLayout head_back;
    private TextView head_title_name, tv_name;
    private Spinner sp_grade, sp_clazz, sp_subject;
    private Button btn_modify;
    /**
     * These are overwritten from intent extras in initData. The names only choose the initial
     * spinner positions. A missing extra gives null, which never matches, so that spinner starts
     * at index 0.
     */
    private String teacherId = "", teacherName = "", subjectName = "", gradeName = "", className = "";
    private HttpGetData hgd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_teacher);
        initView();
    }

    private void initView() {

        head_back = (LinearLayout) findViewById(R.id.head_back);
        head_title_name = (TextView) findViewById(R.id.head_title_name);
        // The view is cast to EditText but stored as a TextView, which works because EditText
        // extends TextView.
        tv_name = (EditText) findViewById(R.id.tv_name);
        sp_grade = (Spinner) findViewById(R.id.sp_grade);
        sp_clazz = (Spinner) findViewById(R.id.sp_clazz);
        sp_subject = (Spinner) findViewById(R.id.sp_subject);
        btn_modify = (Button) findViewById(R.id.btn_modify);

        // Listeners are registered before initData starts the requests, so the grade selection
        // made when the grade list arrives reaches onItemSelected.
        initListener();
        initData();
    }


    private void initData() {
        head_title_name.setText("修改教师信息");

        // hgd must exist before any request method runs, because all of them use it.
        hgd = new HttpGetData(this);

        teacherId = getIntent().getStringExtra("TeacherId");
        teacherName = getIntent().getStringExtra("TeacherName");
        subjectName = getIntent().getStringExtra("SubjectName");
        gradeName = getIntent().getStringExtra("GradeName");
        className = getIntent().getStringExtra("ClassName");

        VerificationUtil.setViewValue(tv_name, teacherName);

        // The subject and grade requests are independent and may complete in either order.
        requestSubject(MyApplication.getInstance().getmTeacherBean().getGradeRank());
        requestGrade(MyApplication.getInstance().getmTeacherBean().getSchoolId());
    }

    private void initListener() {
        head_back.setOnClickListener(this);
        btn_modify.setOnClickListener(this);

        sp_grade.setOnItemSelectedListener(this);
        sp_clazz.setOnItemSelectedListener(this);
    }

    private void requestSubject(String section) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "GetSubjectsByGradeRank");
        map.put("GradeRank", section);

        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object Object) {

            }

            @Override
            public void getError(String msg) {
                ShowToast.showToast(ModifyTeacherActivity.this, msg);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                // A null or empty result leaves the spinner unchanged.
                if (list != null && list.size() > 0) {
                    int subjectIndex = 0;
                    ArrayList<SubjectBean> l = (ArrayList<SubjectBean>) list;
                    for (int i = 0; i < l.size(); i++) {
                        // Takes the first subject whose name equals the passed-in subjectName and
                        // falls back to index 0.
                        if (l.get(i).getSubjectName().equals(subjectName)) {
                            subjectIndex = i;
                            break;
                        }
                    }

                    sp_subject.setAdapter(new MySpinnerAdapter(ModifyTeacherActivity.this, l));
                    sp_subject.setSelection(subjectIndex);

                }
            }
        }, SubjectBean.class, true);

    }

    private void requestGrade(String schoolId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "GetGradeBySchoolID");
        map.put("SchoolId", schoolId);

        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object Object) {

            }

            @Override
            public void getError(String msg) {
                ShowToast.showToast(ModifyTeacherActivity.this, msg);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    // The list is sorted by gradeId before the name search, so the index found
                    // matches the order shown in the spinner.
                    ArrayList<ClassInfoBean> l = sortListByGradeId((ArrayList<ClassInfoBean>) list);

                    int gradeIndex = 0;
                    for (int i = 0; i < l.size(); i++) {
                        if (l.get(i).getGradeName().equals(gradeName)) {
                            gradeIndex = i;
                            break;
                        }
                    }
                    sp_grade.setAdapter(new MySpinnerAdapter(ModifyTeacherActivity.this, l, true));
                    // Setting the selection fires onItemSelected for sp_grade, and that is what
                    // requests the class list.
                    sp_grade.setSelection(gradeIndex);
                }
            }
        }, ClassInfoBean.class, true);

    }

    /**
     * Class entries arrive as ClassInfoBean too, and their class name is read from the gradeName
     * field.
     */
    private void requestClassName(String schoolId, String grade) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "GetClassBySchoolID");
        map.put("GradeName", grade);
        map.put("SchoolId", schoolId);


        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object Object) {

            }

            @Override
            public void getError(String msg) {
                ShowToast.showToast(ModifyTeacherActivity.this, msg);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    ArrayList<ClassInfoBean> l = sortListByGradeId((ArrayList<ClassInfoBean>) list);

                    int classIndex = 0;
                    for (int i = 0; i < l.size(); i++) {
                        // Class names are compared through getGradeName because that field holds
                        // each class's name.
                        if (l.get(i).getGradeName().equals(className)) {
                            classIndex = i;
                            break;
                        }
                    }
                    sp_clazz.setAdapter(new MySpinnerAdapter(ModifyTeacherActivity.this, l, true));
                    sp_clazz.setSelection(classIndex);
                }
            }
        }, ClassInfoBean.class, true);
    }

    /**
     * 升序排序
     */
    private ArrayList<ClassInfoBean> sortListByGradeId(ArrayList<ClassInfoBean> l) {
        //按GradeId升序排序
        ClassInfoBean mClassInfoBean;
        // Each outer pass swaps any later element with a smaller gradeId into slot i, so slot i
        // ends with the minimum of the rest. For example, ids [3,1,2] become [1,3,2] after i=0 and
        // [1,2,3] after i=1. Equal ids are never swapped with each other.
        for (int i = 0; i < l.size(); i++) {
            for (int j = i; j < l.size(); j++) {
                if (l.get(i).getGradeId() > l.get(j).getGradeId()) {
                    mClassInfoBean = l.get(i);
                    l.set(i, l.get(j));
                    l.set(j, mClassInfoBean);
                }
            }
        }
        // The same list instance is returned, now sorted in place.
        return l;
    }

    //SchoolManagerUpdateTeacher：更新教师的任教科目、年级和班级
    private void requestModifyTeacherInfo(String teacherId, String subjectID, String updateGradeName, String updateClassName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "SchoolManagerUpdateTeacher");
        map.put("TeacherID", teacherId);
        map.put("SubjectID", subjectID);
        map.put("UpdateGradeName", updateGradeName);
        map.put("UpdateClassName", updateClassName);

        // getData expects a single ResponseBean rather than a list, so only getObject does work.
        hgd.getData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object response) {
                if (response != null) {
                    // Only a state of "True", in any letter case, counts as success; any other
                    // state shows the failure toast. A null response shows nothing.
                    if ("True".equalsIgnoreCase(((ResponseBean) response).getState())) {
                        ShowToast.showToast(ModifyTeacherActivity.this, "教师信息修改成功");
                    }else{
                        ShowToast.showToast(ModifyTeacherActivity.this, "教师信息修改失败");
                    }
                }
            }

            @Override
            public void getError(String msg) {
                ShowToast.showToast(ModifyTeacherActivity.this, msg);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {

            }
        }, ResponseBean.class, true);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;

            case R.id.btn_modify:
                // Each missing piece stops the update with its own message, checked in order:
                // teacher id, subject, grade, class.
                if (VerificationUtil.validator(this, teacherId, "请返回选择老师")) {
                    if (sp_subject.getSelectedItem() != null) {
                        if (sp_grade.getSelectedItem() != null) {
                            if (sp_clazz.getSelectedItem() != null) {
                                // A gradeId of 0 marks a placeholder entry. The class entry's
                                // gradeName is what gets sent as UpdateClassName.
                                if (((ClassInfoBean) sp_grade.getSelectedItem()).getGradeId() != 0 && ((ClassInfoBean) sp_clazz.getSelectedItem()).getGradeId() != 0) {
                                    requestModifyTeacherInfo(teacherId,
                                            ((SubjectBean) sp_subject.getSelectedItem()).getSubjectId(),
                                            ((ClassInfoBean) sp_grade.getSelectedItem()).getGradeName(),
                                            ((ClassInfoBean) sp_clazz.getSelectedItem()).getGradeName());
                                } else {
                                    ShowToast.showToast(this, "请选择年级或班级");
                                }
                            } else {
                                ShowToast.showToast(this, "请选择班级");
                            }
                        } else {
                            ShowToast.showToast(this, "请选择年级");
                        }
                    } else {
                        ShowToast.showToast(this, "请选择科目");
                    }
                }
                break;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // sp_clazz also reports its selections here, but they are ignored; only grade changes
        // reload the class list.
        if (parent == sp_grade) {
            if (sp_grade.getSelectedItem() != null) {
                // A placeholder grade gets one placeholder class entry of its own, whose gradeId 0
                // fails the check in onClick.
                if (((ClassInfoBean) sp_grade.getSelectedItem()).getGradeId() == 0) {
                    ClassInfoBean bean = new ClassInfoBean();
                    bean.setGradeName("请选择班级");
                    ArrayList<ClassInfoBean> list = new ArrayList<ClassInfoBean>();
                    list.add(bean);
                    sp_clazz.setAdapter(new MySpinnerAdapter(this, list, true));
                } else {
                    // Each real grade selection sends a new request, and the class adapter is
                    // replaced when the response arrives.
                    requestClassName(MyApplication.getInstance().getmTeacherBean().getSchoolId(), ((ClassInfoBean) sp_grade.getSelectedItem()).getGradeName());
                }
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
