/*
 * Pairs a test paper id with its display name; both are plain strings that are set and read
 * without checks.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 试卷。
 */
public class PaperBean
{
    private String testPaperId;
    private String testPaperName;

    public String getTestPaperId()
    {
        return testPaperId;
    }

    public void setTestPaperId(String testPaperId)
    {
        this.testPaperId = testPaperId;
    }

    public String getTestPaperName()
    {
        return testPaperName;
    }

    public void setTestPaperName(String testPaperName)
    {
        this.testPaperName = testPaperName;
    }

}
