/*
 * Holds one grade or class entry as an int id and a display name; PopupAdapter shows gradeName as
 * the row text.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 年级或班级：gradeId 为0时是占位项。
 */
public class ClassInfoBean
{
    private int gradeId;
    private String gradeName;

    public int getGradeId()
    {
        return gradeId;
    }

    public void setGradeId(int gradeId)
    {
        this.gradeId = gradeId;
    }

    public String getGradeName()
    {
        return gradeName;
    }

    public void setGradeName(String gradeName)
    {
        this.gradeName = gradeName;
    }

}
