/*
 * Lets a teacher choose recipients and type homework text, then sends both to the server. onCreate
 * calls initView, which binds the views, registers this activity as click listener and sets the
 * title. Tapping the add label opens LinkmanActivity for a result, and onActivityResult keeps the
 * returned recipient string in selector and shows it. Confirm checks that selector and the text
 * are non-empty, then requestAssignHomework posts them with the teacher's ids and reports the
 * outcome in a toast.
 */
package com.wh.bdsd.xidada.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.ResponseBean;
import com.wh.bdsd.xidada.http.HttpAsyncTask;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.http.HttpReqCallBackHandler;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.ConnectDialog;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.HashMap;

/**
 *布置作业
 */

public class AssignHomeworkActivity extends ActivitySupport {

    private LinearLayout head_back;
    private TextView head_title_name;//标题
    private EditText ed_content;//作业内容
    private TextView tv_add;//添加学生
    private TextView added;
    private Button btn_confirm;
    /**
     * REQUESTCODE links startActivityForResult to onActivityResult. RESULTCODE must equal the code
     * the linkman fragment passes to setResult, or the returned selection is ignored.
     */
    private static final int REQUESTCODE = 11;
    private static final int RESULTCODE = 12;


    private HttpGetData hgd;
    /**
     * Recipient string returned by the picker; it stays empty until one returns, and the confirm
     * check rejects it while empty.
     */
    private String selector = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_homework);
        initView();
    }


    private void initView() {
        head_back = (LinearLayout) findViewById(R.id.head_back);
        head_title_name = (TextView) findViewById(R.id.head_title_name);
        tv_add = (TextView) findViewById(R.id.tv_add);
        added = (TextView) findViewById(R.id.added);
        ed_content = (EditText) findViewById(R.id.ed_content);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        // Listeners are attached only after every findViewById above, because initListener
        // dereferences those fields.
        initListener();

        initData();
    }

    private void initListener() {
        head_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

    }

    private void initData() {
        head_title_name.setText("布置书面作业");
        hgd = new HttpGetData(this);
    }

    /**
     * Builds the four form fields and shows the shared progress dialog, then runs the request;
     * both the success and the failure callback dismiss that dialog.
     */
    private void requestAssignHomework(String Uid, String GradeID, String ReceiveUidList, String WikiText) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Uid", Uid);
        hashMap.put("GradeID", GradeID);
        hashMap.put("ReceiveUidList", ReceiveUidList);
        hashMap.put("WikiText", WikiText);

        ConnectDialog.showDialog(this);

        HttpAsyncTask task = new HttpAsyncTask(new HttpReqCallBackHandler() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onProgressUpdate(Integer progress) {

            }

            @Override
            public void onSucess(Object returnObj) {
                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                }
                try {
                    // A failed parse or cast falls into the catch below and shows the same failure
                    // toast as a false state. The state is compared ignoring case, so "true" or
                    // "TRUE" also count as success.
                    ResponseBean responseBean = (ResponseBean) HttpGetData.JSONObjectToObject(returnObj.toString(), ResponseBean.class);
                    if ("True".equalsIgnoreCase(responseBean.getState())) {
                        // Only the text is cleared on success; selector and its label stay, so the
                        // same recipients can receive another assignment.
                        ed_content.setText("");
                        ShowToast.showToast(AssignHomeworkActivity.this, "作业布置成功！");
                    } else {
                        ShowToast.showToast(AssignHomeworkActivity.this, "作业布置失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowToast.showToast(AssignHomeworkActivity.this, "作业布置失败");
                }

            }

            @Override
            public void onFailure(String error) {
                if (ConnectDialog.dialog != null) {
                    ConnectDialog.dialog.dismiss();
                }
                Log.e("error", error);
                ShowToast.showToast(AssignHomeworkActivity.this, error);

            }
        });

        String url = "http://api.example/ReturnJson.aspx?ClassType=TeacherSendHomework";

        task.execute(url, hashMap, null);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.tv_add:
                Bundle bundle = new Bundle();
                // Puts this class name under the activity_str key, the same key the linkman
                // fragment reads as its mark to choose between returning a result and opening the
                // reply screen.
                bundle.putString("activity_str", AssignHomeworkActivity.class.getName());
                Intent intent = new Intent(this, LinkmanActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE);

                break;
            case R.id.btn_confirm:
                // The validator pairs each value with the message at the same index ("请选择学生" for
                // selector, "请填写作业内容" for the text); a false result stops the send.
                if (!(VerificationUtil.requiredFieldValidator(this,
                        new String[]{selector, ed_content.getText().toString()},
                        new String[]{"请选择学生", "请填写作业内容"}))) {
                    return;
                }
                // The teacher bean's getAddress value is sent as GradeID, and the raw selector
                // string is sent as ReceiveUidList.
                requestAssignHomework(MyApplication.getInstance().getmTeacherBean().getTeacherId(), MyApplication.getInstance().getmTeacherBean().getAddress(), selector, ed_content.getText().toString());
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A back press returns RESULT_CANCELED (0), not 12, so the previous selector and label are
        // kept.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE && null != data) {

            // The picker sends the selection back under the same activity_str key; an absent or
            // empty value hides the label.
            selector = data.getStringExtra("activity_str");

            if (!TextUtils.isEmpty(selector)) {
                added.setVisibility(View.VISIBLE);
                added.setText("已添加:" + selector);
            } else {
                added.setVisibility(View.GONE);
                added.setText("");
            }

        }
    }

}
