/*
 * Pairs a subject id with its name; SpinnerSubjectAdapter shows subjectName while keeping the
 * whole bean as the item, so the id stays reachable.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 科目。
 */
public class SubjectBean
{
    private String subjectId;
    private String subjectName;

    public String getSubjectId()
    {
        return subjectId;
    }

    public void setSubjectId(String subjectId)
    {
        this.subjectId = subjectId;
    }

    public String getSubjectName()
    {
        return subjectName;
    }

    public void setSubjectName(String subjectName)
    {
        this.subjectName = subjectName;
    }

}
