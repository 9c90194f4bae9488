/*
 * Wraps the single state string returned for a server operation, with no parsing.
 */
package com.wh.bdsd.xidada.bean;

/**
 * 服务器的操作结果，state 为"True"表示成功。
 */
public class ResponseBean
{
    private String state;

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

}
