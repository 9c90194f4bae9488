/*
 * Holds a student name and a score as strings; ResultListAdapter puts them into the name and score
 * columns of each row.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 一位学生的成绩。
 */
public class ResultBean
{
    private String stuName;
    private String score;

    public String getStuName()
    {
        return stuName;
    }

    public void setStuName(String stuName)
    {
        this.stuName = stuName;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

}
