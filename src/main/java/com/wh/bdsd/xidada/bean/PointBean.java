/*
 * Holds one record of seven fields with getters and setters and no other logic; six are String and
 * stype is the only int.
 */
package com.wh.bdsd.xidada.bean;

public class PointBean
{
    private String id;
    /**
     * Kept as text, unparsed, so any format the caller sets is stored as is.
     */
    private String sdatetime;
    private String smiaoshu;
    /**
     * snum is a String, so any text is accepted and nothing here parses it.
     */
    private String snum;
    private String teacherid;
    /**
     * As a primitive int, stype reads 0 when it was never set, while the String fields read null,
     * so an unset stype cannot be told apart from an explicit 0.
     */
    private int stype;
    private String sqita;

    public String getSqita()
    {
        return sqita;
    }

    public void setSqita(String sqita)
    {
        this.sqita = sqita;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSdatetime()
    {
        return sdatetime;
    }

    public void setSdatetime(String sdatetime)
    {
        this.sdatetime = sdatetime;
    }

    public String getSmiaoshu()
    {
        return smiaoshu;
    }

    public void setSmiaoshu(String smiaoshu)
    {
        this.smiaoshu = smiaoshu;
    }

    public int getStype()
    {
        return stype;
    }

    public void setStype(int stype)
    {
        this.stype = stype;
    }

    public String getSnum()
    {
        return snum;
    }

    public void setSnum(String snum)
    {
        this.snum = snum;
    }

    public String getTeacherid()
    {
        return teacherid;
    }

    public void setTeacherid(String teacherid)
    {
        this.teacherid = teacherid;
    }

}
