/*
 * Plain data holder for a teacher or headmaster login record. All fields are Strings except
 * zCount, an int that reads as 0 when it was never set. Each accessor only reads or writes its own
 * field, with no validation or conversion. The login outcome travels in point next to the profile
 * fields, so one object carries both the result and the profile.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 教师或校长的登录信息。providerName 为"校长"时是校长，否则是教师。
 */
public class TeacherBean
{
    private String teacherId;
    private String teacherName;
    /**
     * A String here as in MemberBean, so the two schoolId values can be compared as text without
     * conversion.
     */
    private String schoolId;
    /**
     * 教师所在班级的id
     */
    private String address;
    private String gradeRank;
    private String area;
    private String city;
    private String district;
    private String mobile;
    private String imageUrl;
    private String birthday;
    private String jjPoint;
    private String teaPassword;
    /**
     * Callers compare this to the headmaster word from the class rule; null or any other text
     * falls into the teacher case.
     */
    private String providerName;
    /**
     * 登录结果，"-3"表示用户名或密码错误
     */
    private String point;
    /**
     * The only primitive field, so an unset value is 0 rather than null; its accessors keep the
     * lower-case z, as in getzCount and setzCount.
     */
    private int zCount;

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

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getGradeRank()
    {
        return gradeRank;
    }

    public void setGradeRank(String gradeRank)
    {
        this.gradeRank = gradeRank;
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

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getJjPoint()
    {
        return jjPoint;
    }

    public void setJjPoint(String jjPoint)
    {
        this.jjPoint = jjPoint;
    }

    public String getTeaPassword()
    {
        return teaPassword;
    }

    public void setTeaPassword(String teaPassword)
    {
        this.teaPassword = teaPassword;
    }

    public String getProviderName()
    {
        return providerName;
    }

    public void setProviderName(String providerName)
    {
        this.providerName = providerName;
    }

    public String getPoint()
    {
        return point;
    }

    public void setPoint(String point)
    {
        this.point = point;
    }

    public int getzCount()
    {
        return zCount;
    }

    public void setzCount(int zCount)
    {
        this.zCount = zCount;
    }

}
