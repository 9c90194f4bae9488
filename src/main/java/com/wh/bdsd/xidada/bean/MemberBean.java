/*
 * Plain data holder for one login record that covers both a student and the related parent. Every
 * field is a String, including the ids, dates and gradeId. Each getter and setter only reads or
 * writes its own field, with no checks, conversion or defaults, so a field that was never set
 * stays null. Callers that need numbers or dates must parse the text themselves. Nothing here
 * keeps the student fields and the parent fields consistent with each other.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 学生或家长的登录信息。providerName 为"家长"时是家长，否则是学生。
 */
public class MemberBean
{
    /**
     * Student and parent ids sit side by side in the same record, and the bean never checks which
     * of them is filled.
     */
    private String stuId;
    private String parentId;
    private String stuName;
    private String parentName;
    private String stuNo;
    private String schoolId;
    /**
     * Kept as a String here, while ClassInfoBean stores gradeId as an int, so comparing the two
     * needs a conversion.
     */
    private String gradeId;
    private String gradeRank;
    private String grade;
    private String imageUrl;
    private String mobile;
    private String area;
    private String city;
    private String district;
    private String address;
    /**
     * birthday, registerTime and endTime are stored as raw text exactly as set; no format is
     * enforced or parsed in this class.
     */
    private String birthday;
    private String homeTel;
    private String registerTime;
    private String endTime;
    /**
     * ppass and stuPassword are separate fields; the bean stores whatever text it is given for
     * each and does not relate them.
     */
    private String ppass;
    private String stuPassword;
    /**
     * Callers compare this to the fixed role word from the class rule; null or any other text
     * falls into the student case.
     */
    private String providerName;

    public String getStuId()
    {
        return stuId;
    }

    public void setStuId(String stuId)
    {
        this.stuId = stuId;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getStuName()
    {
        return stuName;
    }

    public void setStuName(String stuName)
    {
        this.stuName = stuName;
    }

    public String getParentName()
    {
        return parentName;
    }

    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }

    public String getStuNo()
    {
        return stuNo;
    }

    public void setStuNo(String stuNo)
    {
        this.stuNo = stuNo;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getGradeId()
    {
        return gradeId;
    }

    public void setGradeId(String gradeId)
    {
        this.gradeId = gradeId;
    }

    public String getGradeRank()
    {
        return gradeRank;
    }

    public void setGradeRank(String gradeRank)
    {
        this.gradeRank = gradeRank;
    }

    public String getGrade()
    {
        return grade;
    }

    public void setGrade(String grade)
    {
        this.grade = grade;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getDistrict()
    {
        return district;
    }

    public void setDistrict(String district)
    {
        this.district = district;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getHomeTel()
    {
        return homeTel;
    }

    public void setHomeTel(String homeTel)
    {
        this.homeTel = homeTel;
    }

    public String getRegisterTime()
    {
        return registerTime;
    }

    public void setRegisterTime(String registerTime)
    {
        this.registerTime = registerTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getPpass()
    {
        return ppass;
    }

    public void setPpass(String ppass)
    {
        this.ppass = ppass;
    }

    public String getStuPassword()
    {
        return stuPassword;
    }

    public void setStuPassword(String stuPassword)
    {
        this.stuPassword = stuPassword;
    }

    public String getProviderName()
    {
        return providerName;
    }

    public void setProviderName(String providerName)
    {
        this.providerName = providerName;
    }

}
