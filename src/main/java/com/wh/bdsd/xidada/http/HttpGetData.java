/*
 * Sends HTTP requests on a Volley queue, maps the JSON replies onto Java classes with Jackson, and
 * reports through GetResponseListener. GET URLs come from getAddress, which turns a parameter map
 * into query parameters; postData sends a form body instead. All requests from one instance share
 * one retry policy. Every response and error handler dismisses the static ConnectDialog.dialog and
 * sets it to null, so all requests share a single on-screen dialog. Object replies go through
 * JSONObjectToObject and array replies through the JSONArrayToArrayList overloads; Volley errors
 * become user text through errorVerify.
 */
package com.wh.bdsd.xidada.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.wh.bdsd.xidada.util.ConnectDialog;
import com.wh.bdsd.xidada.util.JsonUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要负责网络连接获取数据的具体处理
 */
public class HttpGetData {
    /**
     * Initial per-attempt timeout in milliseconds.
     */
    private static final int SOCKET_TIMEOUT = 10000; // 设置超时的时间

    /**
     * One queue per HttpGetData instance, created from the context passed in.
     */
    private RequestQueue mQueue; // 请求队列
    private RetryPolicy retryPolicy; // 设置重连机制
    private Context context; // 上下文

    public HttpGetData(Context context) {
        mQueue = Volley.newRequestQueue(context);
        this.context = context;
        // 设置超时时间重新连接和重连最大次数,,get/post方式都需要
        retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
    }

    /**
     * @param map 设置的请求数据的map
     * @param listener 回调接口
     * @param clazz 解析的obj.class
     * @param isDialog 是否弹出对话框
     */
    public void getData(HashMap<String, String> map,
                        final GetResponseListener listener, final Class<?> clazz,
                        boolean isDialog) {
        JsonObjectRequest jor = new JsonObjectRequest(getAddress(map),
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so it closes whether parsing succeeds or
                // fails.
                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                    ConnectDialog.dialog = null;
                }
                Object obj = null;
                try {
                    // Any exception leaves obj null, which is reported as a parse error; the
                    // exception type only changes the printed stack trace.
                    obj = JSONObjectToObject(response, clazz);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (obj != null) listener.getObject(obj);
                else listener.getError("数据解析错误");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                    ConnectDialog.dialog = null;
                }
                // Network, server and timeout failures reach the listener as the text from
                // errorVerify.
                listener.getError(errorVerify(error));
            }
        });
        jor.setRetryPolicy(retryPolicy);
        if (isDialog) {
            // The dialog is only shown when isDialog is true, but the handlers above dismiss any
            // dialog present either way.
            ConnectDialog.showDialog(context, jor);
        }
        mQueue.add(jor);
    }

    /**
     * @param map 参数数据
     * @param listener 回调监听接口
     * @param clazz 解析json串的class
     * @param isDialog 是否弹出对话框
     */
    public void getArrayData(HashMap<String, String> map,
                             final GetResponseListener listener, final Class<?> clazz,
                             boolean isDialog) {

        JsonArrayRequest jar = new JsonArrayRequest(getAddress(map),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        if (ConnectDialog.dialog != null) {
                            ConnectDialog.dialog.dismiss();
                            ConnectDialog.dialog = null;
                        }
                        ArrayList<?> list = null;
                        try {
                            // The list argument is always null here and is replaced by the parsed
                            // result; on failure list stays null, so the listener gets getError
                            // only and never getArrayList.
                            list = JSONArrayToArrayList(response.toString(),
                                    list, clazz);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.getError("数据解析错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.getError("数据解析错误");
                        }
                        if (list != null) listener.getArrayList(list);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                    ConnectDialog.dialog = null;
                }
                listener.getError(errorVerify(error));
            }
        });
        jar.setRetryPolicy(retryPolicy);
        if (isDialog) {
            ConnectDialog.showDialog(context, jar);
        }
        mQueue.add(jar);
    }

    /**
     * Same as the single-class overload, except the reply is tried against each class in order
     * until one parses.
     */
    public void getArrayData(HashMap<String, String> map,
                             final GetResponseListener listener, final Class<?>[] clazzs,
                             boolean isDialog) {

        JsonArrayRequest jar = new JsonArrayRequest(getAddress(map),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        if (ConnectDialog.dialog != null) {
                            ConnectDialog.dialog.dismiss();
                            ConnectDialog.dialog = null;
                        }
                        ArrayList<?> list = null;
                        try {
                            list = JSONArrayToArrayList(response.toString(),
                                    list, clazzs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.getError("数据解析错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.getError("数据解析错误");
                        }
                        if (list != null) listener.getArrayList(list);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                    ConnectDialog.dialog = null;
                }
                listener.getError(errorVerify(error));
            }
        });
        jar.setRetryPolicy(retryPolicy);
        if (isDialog) {
            ConnectDialog.showDialog(context, jar);
        }
        mQueue.add(jar);
    }

    public JsonArrayRequest getArrayData(HashMap<String, String> map,
                                         final GetResponseListener listener, final Class<?> clazz,
                                         JsonRequest request) {
        // Cancels the caller's previous request, so only the latest reply is delivered; the caller
        // keeps the returned request and passes it back on the next call. No dialog is shown.
        if (request != null )
            request.cancel();
        JsonArrayRequest jar = new JsonArrayRequest(getAddress(map),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        if (ConnectDialog.dialog != null) {
                            ConnectDialog.dialog.dismiss();
                            ConnectDialog.dialog = null;
                        }
                        ArrayList<?> list = null;
                        try {
                            list = JSONArrayToArrayList(response.toString(),
                                    list, clazz);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.getError("数据解析错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.getError("数据解析错误");
                        }
                        if (list != null) listener.getArrayList(list);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                    ConnectDialog.dialog = null;
                }
                listener.getError(errorVerify(error));
            }
        });
        jar.setRetryPolicy(retryPolicy);
        mQueue.add(jar);
        return jar;
    }




    /**
     * Sends map as a form-encoded POST body to url and parses an object reply as getData does; the
     * loading dialog is always shown.
     */
    public void postData(String url, final Map<String, String> map,
                         final GetResponseListener listener, final Class<?> clazz) {

        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ConnectDialog.dialog != null) {
                            ConnectDialog.dialog.dismiss();
                            ConnectDialog.dialog = null;
                        }
                        Object obj = null;
                        try {
                            obj = JSONObjectToObject(response, clazz);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (obj != null) listener.getObject(obj);
                        else listener.getError("数据解析错误");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                    ConnectDialog.dialog = null;
                }
                listener.getError(errorVerify(error));
            }
        }

        ) {
            // 重写这个方法，传递参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns map itself, including null, which getBody treats as no body.
                return map != null ? map : null;
            }

            // JsonRequest只发送自己的body，这里把getParams的参数编成表单发送
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // Builds key=value pairs joined by '&', with a trailing '&'. For example, {a: "1",
                // b: "x y"} becomes "a=1&b=x+y&", since URLEncoder turns a space into '+'. Any
                // exception, such as a null value, gives a null body.
                StringBuilder sb = new StringBuilder();
                try {
                    if (getParams() == null) return null;
                    for (Map.Entry<String, String> e : getParams().entrySet()) {
                        sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                    }
                    return sb.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        jor.setRetryPolicy(retryPolicy);
            ConnectDialog.showDialog(context, jor);
        mQueue.add(jor);
    }

    /**
     * Puts the whole map into the query string through getAddress, then posts with no form
     * parameters.
     */
    public void postData(HashMap<String, String> map,
                         final GetResponseListener listener, final Class<?> clazz) {
        String url = getAddress(map);
        postData(url,null,listener,clazz);
    }



    public static Object JSONObjectToObject(JSONObject response, Class<?> T)
            throws Exception {
        // Converts the JSONObject back to text and delegates to the String overload.
        return JSONObjectToObject(response.toString(), T);
    }

    /**
     * jackson框架解析json数据
     */
    public static Object JSONObjectToObject(String response, Class<?> T)
            throws Exception {
        // Unlike the array overloads, no "Class" to "Clazz" replacement is applied before Jackson
        // reads the text.
        String json = JsonUtil.dealWithFirstChar(response);  // 处理json串
        Log.i("json", json);
        ObjectMapper mapper = new ObjectMapper();
        // Jackson throws on malformed JSON or on fields that do not map to T; the request handlers
        // turn that into a parse error.
        return mapper.readValue(json, T);
    }

    /**
     * @param response 获取返回的json数据
     * @param object 将要添加的到新建的attayList
     * @param T json解析的类java class
     * @return 返回解析后的ArrayList
     */
    public static ArrayList<?> JSONArrayToArrayList(String response,
                                                    ArrayList<?> object, Class<?> T) throws Exception {
        // 替换json串中的关键字避免jackson解析异常
        String json = JsonUtil.dealWithFirstChar(JsonUtil.replaceKeyword(
                response, "Class", "Clazz"));
        Log.i("json", json);
        ObjectMapper mapper = new ObjectMapper();
        // Reads the text as a List of T; the cast to ArrayList relies on Jackson building an
        // ArrayList by default for List.
        object = (ArrayList<?>) mapper.readValue(json, TypeFactory
                .defaultInstance().constructCollectionType(List.class, T));
        return object;
    }

    /**
     * @param response 获取返回的json数据
     * @param object 将要添加的到新建的attayList
     * @param T json解析的类java class
     * @return 返回解析后的ArrayList
     */
    public static ArrayList<?> JSONArrayToArrayList(String response,
                                                    ArrayList<?> object, Class<?>[] T) throws Exception {
        // 替换json串中的关键字避免jackson解析异常
        String json = JsonUtil.dealWithFirstChar(JsonUtil.replaceKeyword(
                response, "Class", "Clazz"));
        Log.i("json", json);
        ObjectMapper mapper = new ObjectMapper();
        Exception ee = null;
        // Tries each class in turn; the first success clears ee and sets i to T.length to end the
        // loop. Example: with T = [A, B], if A fails and B parses, the B list is returned; if both
        // fail, B's exception is rethrown. With an empty T, the incoming object is returned
        // unchanged.
        for (int i = 0; i < T.length; i++) {
            try {
                object = (ArrayList<?>) mapper.readValue(json, TypeFactory
                        .defaultInstance().constructCollectionType(List.class,
                                T[i]));
                ee = null;
                i = T.length;
            } catch (Exception e) {
                ee = e;
            }
        }
        if (ee != null) {
            throw ee;
        }

        return object;
    }

    /**
     * 该方法用于将获取的参数编写成链接地址返回
     */
    public static String getAddress(HashMap<String, String> map) {

        // Every URL starts from the same base with a fixed first parameter, so each map entry is
        // appended with a leading '&'.
        StringBuilder sb = new StringBuilder(
                "http://api.example/ReturnJson.aspx");
        sb.append("?params=params");

        // HashMap order is unspecified, so parameter order in the URL can vary; a null map throws
        // NullPointerException here.
        for (Map.Entry<String, String> maps : map.entrySet()) {
            // The ClassType value is appended as is, while every other value goes through
            // JsonUtil.toUnicode; keys are never changed.
            if(maps.getKey().equals("ClassType")){
                sb.append("&" + maps.getKey() + "=" + maps.getValue());
            }else{
                sb.append("&" + maps.getKey() + "="
                        + JsonUtil.toUnicode(maps.getValue()));
            }
        }
        Log.i("url", sb.toString());
        return sb.toString();
    }

    // 请求结果回调接口
    public interface GetResponseListener {

        /**
         * Called by getData and postData with the parsed object.
         */
        public void getObject(Object obj);

        /**
         * Called by the getArrayData overloads, only when parsing succeeds.
         */
        public void getArrayList(ArrayList<?> list);

        /**
         * Receives errorVerify's text for Volley errors, or a fixed message when parsing fails.
         */
        public void getError(String errorStr);
    }

    /**
     *
     * @param error 错误信息
     * @return 返回格式化的错误信息
     */
    private String errorVerify(VolleyError error) {
        String dialogErrorInfo;
        // The checks run in order and the first match wins; NoConnectionError is a Volley subclass
        // of NetworkError, so it is tested inside that branch, and both give the same text.
        // Anything unmatched gets a generic network-failure message.
        if (error instanceof AuthFailureError) {
            dialogErrorInfo = "身份校验失败,请稍后重试";
        } else if (error instanceof ParseError) {
            dialogErrorInfo = "数据解析异常";
        } else if (error instanceof NetworkError) {
            if (error instanceof NoConnectionError) {
                dialogErrorInfo = "网络连接失败，请稍后重试";
            } else {
                dialogErrorInfo = "网络连接失败，请稍后重试";
            }
        } else if (error instanceof ServerError) {
            dialogErrorInfo = "服务器异常，请稍后重试";
        } else if (error instanceof TimeoutError) {
            dialogErrorInfo = "网络连接超时";
        } else {
            dialogErrorInfo = "网络连接失败";
        }
        return dialogErrorInfo;
    }
}
