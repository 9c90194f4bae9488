/*
 * Holds the same six String fields as SchoolBean, with plain getters and setters and no other
 * logic. MyApplication keeps a single instance by reference through setmSchoolInfoBean and
 * getmSchoolInfoBean.
 */
package com.wh.bdsd.xidada.bean;

public class SchoolInfoBean
{
    /**
     * Every field starts null, so a new instance reports no school data until its setters run.
     */
    private String schoolId;
    private String schoolMng;
    /**
     * Stored as text with no parsing, so any format the caller sets is kept.
     */
    private String registerTimer;
    private String schoolName;
    private String schoolAddr;
    private String description;

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    public String getSchoolMng()
    {
        return schoolMng;
    }

    public void setSchoolMng(String schoolMng)
    {
        this.schoolMng = schoolMng;
    }

    public String getRegisterTimer()
    {
        return registerTimer;
    }

    public void setRegisterTimer(String registerTimer)
    {
        this.registerTimer = registerTimer;
    }

    public String getSchoolAddr()
    {
        return schoolAddr;
    }

    public void setSchoolAddr(String schoolAddr)
    {
        this.schoolAddr = schoolAddr;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

}
