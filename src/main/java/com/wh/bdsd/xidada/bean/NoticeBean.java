/*
 * Carries one notice between screens. It implements Serializable so that FragmentNotice can read
 * it back from its arguments under the key "NoticeBean". The fixed serialVersionUID keeps the
 * serialized version stable across builds as long as the fields stay compatible.
 */
package com.wh.bdsd.xidada.bean;

import java.io.Serializable;

/**
 * 通知，可放进Intent传递。
 */
public class NoticeBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String wikiTitle;
    private String wikiText;
    /**
     * FragmentNotice shows this value after its sender label, and ClassToInformAdapter puts it in
     * the name column of each notice row.
     */
    private String teacherId;
    /**
     * 发送时间，如 2014-05-01T08:30:00
     */
    private String time;

    public String getWikiTitle()
    {
        return wikiTitle;
    }

    public void setWikiTitle(String wikiTitle)
    {
        this.wikiTitle = wikiTitle;
    }

    public String getWikiText()
    {
        return wikiText;
    }

    public void setWikiText(String wikiText)
    {
        this.wikiText = wikiText;
    }

    public String getTeacherId()
    {
        return teacherId;
    }

    public void setTeacherId(String teacherId)
    {
        this.teacherId = teacherId;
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
