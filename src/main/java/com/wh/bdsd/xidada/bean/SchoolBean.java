/*
 * Holds six String fields about a school with plain getters and setters and no other logic.
 * SchoolInfoBean has the same six fields, while MyApplication stores only the SchoolInfoBean type.
 */
package com.wh.bdsd.xidada.bean;

public class SchoolBean
{
    /**
     * All fields start null, and the setters accept null or any text without checks.
     */
    private String description;
    private String schoolMng;
    private String schoolAddr;
    private String schoolName;
    private String schoolId;
    /**
     * registerTimer is kept as text, so its format is whatever the caller sets; nothing here
     * parses it.
     */
    private String registerTimer;

    public String getRegisterTimer()
    {
        return registerTimer;
    }

    public void setRegisterTimer(String registerTimer)
    {
        this.registerTimer = registerTimer;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSchoolAddr()
    {
        return schoolAddr;
    }

    public void setSchoolAddr(String schoolAddr)
    {
        this.schoolAddr = schoolAddr;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getSchoolMng()
    {
        return schoolMng;
    }

    public void setSchoolMng(String schoolMng)
    {
        this.schoolMng = schoolMng;
    }

}
