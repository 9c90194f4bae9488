/*
 * Works out the current user's role from the beans held by MyApplication. The member bean is
 * checked first: a provider name of 家长 gives parent, anything else gives student. Otherwise the
 * teacher bean gives headmaster for 校长, or teacher. If neither bean is set, the result is 0.
 */
package com.wh.bdsd.xidada.ui.control_role;

import com.wh.bdsd.xidada.application.MyApplication;

/**
 * 根据角色控制功能 判断角色 1 学生 2 老师 3校长 4 家长
 */
public class ControlRole {
    public static final int STUDENT_ROLE = 1; //学生角色
    public static final int TEACHER_ROLE = 2; //老师角色
    public static final int HEADMASTER_ROLE = 3; //校长角色
    public static final int PARENT_ROLE = 4; //家长角色

    public static int getRole() {
        int role = 0;
        if (MyApplication.getInstance().getmMemberBean() != null || MyApplication.getInstance().getmTeacherBean() != null) {
            if (MyApplication.getInstance().getmMemberBean() != null) {
                // If both beans are set, the member bean decides and the teacher bean is ignored.
                role = "家长".equals(MyApplication.getInstance().getmMemberBean().getProviderName()) ? PARENT_ROLE : STUDENT_ROLE;
            }else if (MyApplication.getInstance().getmTeacherBean() != null){
                role = "校长".equals(MyApplication.getInstance().getmTeacherBean().getProviderName()) ? HEADMASTER_ROLE : TEACHER_ROLE;
            }
        }

        return role;
    }
}
