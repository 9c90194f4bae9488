/*
 * Describes one teacher of a school by id, name and subject; subject is free text rather than a
 * SubjectBean, and nothing is validated.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 学校里的一位教师。
 */
public class TeacherInfoBean
{
    private String teacherId;
    private String teacherName;
    private String subject;

    public String getTeacherId()
    {
        return teacherId;
    }

    public void setTeacherId(String teacherId)
    {
        this.teacherId = teacherId;
    }

    public String getTeacherName()
    {
        return teacherName;
    }

    public void setTeacherName(String teacherName)
    {
        this.teacherName = teacherName;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

}
