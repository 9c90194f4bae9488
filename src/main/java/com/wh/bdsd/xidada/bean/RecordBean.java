/*
 * Holds five String fields with plain getters and setters and no other logic.
 */
package com.wh.bdsd.xidada.bean;

public class RecordBean
{
    private String tgsubject;
    /**
     * tgnum is a String, so any text is accepted and none is parsed here; every field starts null.
     */
    private String tgnum;
    private String jrtg;
    /**
     * Its accessors are gettGSpecialName and settGSpecialName, which keep the field's lower-case t
     * after get or set, so callers must use that exact spelling.
     */
    private String tGSpecialName;
    private String tguserId;

    public String getTgsubject()
    {
        return tgsubject;
    }

    public void setTgsubject(String tgsubject)
    {
        this.tgsubject = tgsubject;
    }

    public String getTgnum()
    {
        return tgnum;
    }

    public void setTgnum(String tgnum)
    {
        this.tgnum = tgnum;
    }

    public String getJrtg()
    {
        return jrtg;
    }

    public void setJrtg(String jrtg)
    {
        this.jrtg = jrtg;
    }

    public String gettGSpecialName()
    {
        return tGSpecialName;
    }

    public void settGSpecialName(String tGSpecialName)
    {
        this.tGSpecialName = tGSpecialName;
    }

    public String getTguserId()
    {
        return tguserId;
    }

    public void setTguserId(String tguserId)
    {
        this.tguserId = tguserId;
    }

}
