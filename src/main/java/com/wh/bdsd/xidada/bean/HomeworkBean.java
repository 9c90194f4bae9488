/*
 * Holds one homework item as subject, content and time strings; FragmentHomeworkAdapter shows the
 * content as HTML and passes the time through UtilTools.formatTime.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 一条作业。
 */
public class HomeworkBean
{
    private String subject;
    private String content;
    private String time;

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

}
