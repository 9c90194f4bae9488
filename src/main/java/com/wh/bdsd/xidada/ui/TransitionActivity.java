/*
 * Startup screen that signs the user in silently from the account and password saved in shared
 * preferences, then checks for an app update before moving on. A saved account shaped like an
 * 11-digit mobile number is sent as MobileLogin, any other account as Login; a returned MemberBean
 * or TeacherBean is stored in MyApplication and the push service is started. Every outcome,
 * whether success, failure or network error, then calls checkUpVersion, which asks the server
 * about the installed versionName. The answer either posts JUMP at once or shows an update dialog
 * whose buttons also post JUMP, so leaving for MainActivity always goes through the one handler.
 */
package com.wh.bdsd.xidada.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.MemberBean;
import com.wh.bdsd.xidada.bean.ResponseBean;
import com.wh.bdsd.xidada.bean.TeacherBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.service.UpdateService;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.SaveToSharePreference;
import com.wh.bdsd.xidada.util.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransitionActivity extends ActivitySupport {

    private static final int DELAYMILLIS = 3000;
    /**
     * The only message code the handler acts on.
     */
    private static final int JUMP = 1;
    private HttpGetData hgd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        initData();
    }

    private void initData() {
        hgd = new HttpGetData(this);

        SaveToSharePreference stsp = new SaveToSharePreference();
        String account = stsp.getValueByString(this, "account");
        // Without a saved account, or later without a password, no login is attempted and startup
        // goes straight to the version check; failing to read this app's own package info falls
        // back to JUMP so startup does not stall there.
        if (TextUtils.isEmpty(account)) {
            try {
                checkUpVersion();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(JUMP);
            }
        } else {
            String password = stsp.getValueByString(this, "password");
            if (TextUtils.isEmpty(password)) {
                try {
                    checkUpVersion();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(JUMP);
                }
            } else {
                // The pattern needs exactly 11 digits starting with 1 and then 3, 5, 7 or 8:
                // "13812345678" matches, "12812345678" fails on the second digit, and the anchors
                // reject any longer or shorter string.
                if (verifyIsMobileNumber(account))
                    requestMobileLogin(account, password);
                else
                    requestLogin(account, password);
            }
        }
    }

    private boolean verifyIsMobileNumber(String account) {
        Pattern pMobile = Pattern.compile("^1[3578][0-9]{9}$");
        Matcher mMatcher = pMobile.matcher(account);
        return mMatcher.matches();
    }

    private void requestLogin(String userName, String password) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "Login");
        map.put("LoginName", userName);
        map.put("LoginPass", password);
        // The response is parsed as either MemberBean or TeacherBean, and the type of the first
        // list element decides which role gets stored.
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof MemberBean) {
                        MemberBean bean = (MemberBean) list.get(0);
                        MyApplication.getInstance().setmMemberBean(bean);
                    } else if (list.get(0) instanceof TeacherBean) {
                        TeacherBean bean = (TeacherBean) list.get(0);
                        // A teacher whose point parses to -3 gets an error toast and has the saved
                        // credentials cleared, so the next launch skips auto-login; no bean is
                        // stored and push is not started, and the return keeps the success path
                        // from running the version check a second time.
                        if (Integer.parseInt(bean.getPoint()) == -3) {
                            ShowToast.showToast(TransitionActivity.this, "用户名或密码错误");
                            new SaveToSharePreference().logOutAccount(TransitionActivity.this);
                            try {
                                checkUpVersion();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(JUMP);
                            }
                            return;
                        }
                        MyApplication.getInstance().setmTeacherBean(bean);
                    }
                    // The push service is started only after a bean has been stored, using the
                    // api_key meta value read through MyApplication.
                    PushManager.startWork(getApplicationContext(), 0, MyApplication.getMetaValue(TransitionActivity.this, "api_key"));
                    PushManager.listTags(TransitionActivity.this);
                    try {
                        TransitionActivity.this.checkUpVersion();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(JUMP);
                    }
                } else {
                    // An empty or null list is treated as a failed login, but startup still
                    // continues to the version check.
                    ShowToast.showToast(TransitionActivity.this, "登录失败");
                    try {
                        TransitionActivity.this.checkUpVersion();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(JUMP);
                    }
                }
            }

            @Override
            public void getError(String error) {
                // A request error is shown to the user and startup still proceeds, so the screen
                // never blocks on a failed login.
                ShowToast.showToast(TransitionActivity.this, error);
                try {
                    TransitionActivity.this.checkUpVersion();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(JUMP);
                }
            }
        }, new Class[]{MemberBean.class, TeacherBean.class}, false);
    }

    /**
     * Same flow as requestLogin except for the MobileLogin request type; the response handling is
     * duplicated, so changes must be made in both.
     */
    private void requestMobileLogin(String phone, String password) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "MobileLogin");
        map.put("LoginName", phone);
        map.put("LoginPass", password);
        hgd.getArrayData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof MemberBean) {
                        MemberBean bean = (MemberBean) list.get(0);
                        MyApplication.getInstance().setmMemberBean(bean);
                    } else if (list.get(0) instanceof TeacherBean) {
                        TeacherBean bean = (TeacherBean) list.get(0);
                        if (Integer.parseInt(bean.getPoint()) == -3) {
                            ShowToast.showToast(TransitionActivity.this, "用户名或密码错误");
                            new SaveToSharePreference().logOutAccount(TransitionActivity.this);
                            try {
                                checkUpVersion();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(JUMP);
                            }
                            return;
                        }
                        MyApplication.getInstance().setmTeacherBean(bean);
                    }
                    PushManager.startWork(getApplicationContext(), 0, MyApplication.getMetaValue(TransitionActivity.this, "api_key"));
                    PushManager.listTags(TransitionActivity.this);
                    try {
                        TransitionActivity.this.checkUpVersion();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(JUMP);
                    }
                } else {
                    ShowToast.showToast(TransitionActivity.this, "登录失败");
                    try {
                        TransitionActivity.this.checkUpVersion();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(JUMP);
                    }
                }
            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(TransitionActivity.this, error);
                try {
                    TransitionActivity.this.checkUpVersion();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(JUMP);
                }
            }
        }, new Class[]{MemberBean.class, TeacherBean.class}, false);
    }

    /**
     * An empty versionName skips the server query and jumps directly; each caller catches the
     * exception and sends JUMP itself.
     */
    private void checkUpVersion() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        if (!TextUtils.isEmpty(version)) {
            requestUpdate(version);
        } else {
            handler.sendEmptyMessage(JUMP);
        }
    }

    /**
     * The server's state "false", compared ignoring case, means no update, and any other value
     * shows the dialog; the result is recorded in MyApplication for later screens, and a null
     * response or an error also leads straight to JUMP.
     */
    private void requestUpdate(String version) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "GetVersionName");
        map.put("VersionName", version);
        hgd.getData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {
                if (obj != null) {
                    ResponseBean bean = (ResponseBean) obj;
                    if (bean.getState().equalsIgnoreCase("false")) {
                        handler.sendEmptyMessage(JUMP);
                        MyApplication.getInstance().setUpdate(false);
                    } else {
                        showDialog();
                        MyApplication.getInstance().setUpdate(true);
                    }
                } else handler.sendEmptyMessage(JUMP);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {
            }

            @Override
            public void getError(String error) {
                ShowToast.showToast(TransitionActivity.this, error);
                handler.sendEmptyMessage(JUMP);
            }
        }, ResponseBean.class, false);
    }

    /**
     * Both buttons end in JUMP; the positive one first starts UpdateService, so the download runs
     * in the service while MainActivity opens.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(TransitionActivity.this);
        dialog.setTitle("发现新版本，是否立即更新?");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(JUMP);
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadApp();
                handler.sendEmptyMessage(JUMP);
            }
        });
        dialog.show();
    }

    /**
     * Created as a field on the main thread, so JUMP is handled on the UI thread, and jump is
     * passed true alongside MainActivity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP:
                    jump(MainActivity.class, true);
                    break;
            }
        }
    };

    /**
     * The service is started with a plain intent and no extras.
     */
    private void downloadApp() {
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
    }
}
