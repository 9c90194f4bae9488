/*
 * Callbacks HttpAsyncTask uses to report a request's start, progress, result and failure.
 */
package com.wh.bdsd.xidada.http;

public interface HttpReqCallBackHandler {
    public void onBegin();
    public void onProgressUpdate(Integer progress);
    public void onSucess(Object obj);
    public void onFailure(String strMsg);
}
