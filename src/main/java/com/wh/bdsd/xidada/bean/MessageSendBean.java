/*
 * Holds a message record as twelve String fields with plain getters and setters and no other
 * logic; MyApplication keeps a list of these apart from its MessageBean list. Its fields equal
 * MessageBean's, except that receiveUserName replaces userName; WrittenHomeworkBean carries both.
 */
package com.wh.bdsd.xidada.bean;

public class MessageSendBean
{
    /**
     * All fields start null, and setters overwrite them without checks, so passing null clears a
     * value.
     */
    private String gradeId;
    private String schoolId;
    private String send_UserId;
    private String remark;
    private String chat_Content;
    private String recId;
    private String chat_Title;
    /**
     * receive_UserId and receiveUserName have separate setters, so the caller must keep the id and
     * the name consistent.
     */
    private String receive_UserId;
    private String roleName;
    private String send_UserRoleID;
    /**
     * Kept as text; nothing here parses or checks the date format.
     */
    private String chat_Date;
    private String receiveUserName;

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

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

    public String getReceiveUserName()
    {
        return receiveUserName;
    }

    public void setReceiveUserName(String receiveUserName)
    {
        this.receiveUserName = receiveUserName;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    /**
     * Accessor names keep the field's underscores, as getSend_UserId does for send_UserId.
     */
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

}
