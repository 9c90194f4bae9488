/*
 * Holds a message record as twelve String fields, each with a getter and setter and no other
 * logic; MyApplication keeps a list of these. Its fields match MessageSendBean's, except that it
 * has userName where that class has receiveUserName.
 */
package com.wh.bdsd.xidada.bean;

public class MessageBean
{
    /**
     * Every field starts null, and the setters accept any string or null without checks.
     */
    private String gradeId;
    private String schoolId;
    private String send_UserId;
    private String remark;
    private String chat_Content;
    private String recId;
    private String chat_Title;
    private String roleName;
    /**
     * Kept apart from roleName; both are plain strings, and nothing here keeps one consistent with
     * the other.
     */
    private String send_UserRoleID;
    /**
     * The date is kept as text, so its format is whatever the caller sets; nothing here parses or
     * compares it.
     */
    private String chat_Date;
    private String receive_UserId;
    private String userName;

    /**
     * Accessor names copy the field spelling, underscores included, as getReceive_UserId does for
     * receive_UserId.
     */
    public String getReceive_UserId()
    {
        return receive_UserId;
    }

    public void setReceive_UserId(String receive_UserId)
    {
        this.receive_UserId = receive_UserId;
    }

    public String getChat_Date()
    {
        return chat_Date;
    }

    public void setChat_Date(String chat_Date)
    {
        this.chat_Date = chat_Date;
    }

    public String getGradeId()
    {
        return gradeId;
    }

    public void setGradeId(String gradeId)
    {
        this.gradeId = gradeId;
    }

    public String getSend_UserRoleID()
    {
        return send_UserRoleID;
    }

    public void setSend_UserRoleID(String send_UserRoleID)
    {
        this.send_UserRoleID = send_UserRoleID;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getSend_UserId()
    {
        return send_UserId;
    }

    public void setSend_UserId(String send_UserId)
    {
        this.send_UserId = send_UserId;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getChat_Content()
    {
        return chat_Content;
    }

    public void setChat_Content(String chat_Content)
    {
        this.chat_Content = chat_Content;
    }

    public String getChat_Title()
    {
        return chat_Title;
    }

    public void setChat_Title(String chat_Title)
    {
        this.chat_Title = chat_Title;
    }

    public String getRecId()
    {
        return recId;
    }

    public void setRecId(String recId)
    {
        this.recId = recId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    /**
     * userName is the one field this class has in place of MessageSendBean's receiveUserName.
     */
    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

}
