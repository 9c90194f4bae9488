/*
 * Runs HttpConnection.doPost off the UI thread and reports to an HttpReqCallBackHandler: onBegin
 * before the work, then onSucess or onFailure on the UI thread afterwards. Callers must call
 * execute with url, a Map<String,String> of fields and a Map<String,File> of files, in that order.
 */
package com.wh.bdsd.xidada.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.Map;

/**
 * 异步任务loader
 */
public class HttpAsyncTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Must be non-null, since every lifecycle hook calls it without a check.
     */
    private HttpReqCallBackHandler callbackHandler = null;

    public HttpAsyncTask(HttpReqCallBackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected void onPreExecute() {
        callbackHandler.onBegin();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        String url = params[0].toString();
        @SuppressWarnings("unchecked")
        Map<String, String> content = (Map<String, String>) params[1];
        @SuppressWarnings("unchecked")
        Map<String, File> file = (Map<String, File>) params[2];
        Log.e("url",url);
        return HttpConnection.doPost(url, content, file);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callbackHandler.onProgressUpdate(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result from doPost is the only failure signal; any non-null object is passed
        // through unchanged as success.
        if (result == null) {
            callbackHandler.onFailure("获取数据失败！");
        } else {
            callbackHandler.onSucess(result);
        }
        super.onPostExecute(result);
    }
}
