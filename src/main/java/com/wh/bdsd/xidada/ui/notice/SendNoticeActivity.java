/*
 * Lets a teacher or headmaster type a notice title and body and post it to the server. Clicks on
 * the back header and the send button both arrive in onClick. Send first checks that both fields
 * are filled, then picks the teacher or headmaster request by ControlRole.getRole(). Both requests
 * use the HttpGetData built in initData and clear the two fields only when the response state
 * equals "True", ignoring case.
 */
package com.wh.bdsd.xidada.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.application.MyApplication;
import com.wh.bdsd.xidada.bean.ResponseBean;
import com.wh.bdsd.xidada.http.HttpGetData;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.ui.control_role.ControlRole;
import com.wh.bdsd.xidada.util.ShowToast;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布公告
 */
public class SendNoticeActivity extends ActivitySupport {
    private LinearLayout head_back;
    private TextView head_title_name;
    private EditText ed_title;
    private EditText ed_content;
    private Button btn_send;
    /**
     * Created in initData; the send path in onClick relies on it already existing.
     */
    private HttpGetData hgd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notice);
        initView();
    }

    /**
     * Views are found before listeners are attached, and initData creates hgd during onCreate,
     * before any click can send.
     */
    private void initView() {
        head_back = (LinearLayout) findViewById(R.id.head_back);
        head_title_name = (TextView) findViewById(R.id.head_title_name);
        ed_title = (EditText) findViewById(R.id.ed_title);
        ed_content = (EditText) findViewById(R.id.ed_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        initListener();
        initData();
    }

    private void initData() {
        head_title_name.setText("发布公告");
        hgd = new HttpGetData(this);
    }

    private void initListener() {
        head_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    /**
     * 老师发布公告
     *
     * @param teacherId  老师id
     * @param classId    老师班级Id
     * @param noticeName 公告标题
     * @param noticeCon  公告内容
     */
    private void requestSendNoticeByTeacher(String teacherId, String classId, String noticeName, String noticeCon) {
        // The title goes out as WikiTitle, the body as WikiText and the teacher's class value as
        // ClassID. getData returns a single ResponseBean through getObject.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "TeacherSendClassNotice");
        map.put("Uid", teacherId);
        map.put("ClassID", classId);
        map.put("WikiText", noticeCon);
        map.put("WikiTitle", noticeName);
        hgd.getData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {
                if (obj != null) {
                    ResponseBean responseBean = (ResponseBean) obj;
                    // Compared ignoring case, so "true" or "TRUE" also count as success. A null
                    // response or any other state leaves the fields filled and shows no toast.
                    if ("True".equalsIgnoreCase(responseBean.getState())) {
                        ed_title.setText("");
                        ed_content.setText("");
                        ShowToast.showToast(SendNoticeActivity.this, "发布公告成功");
                    }
                }
            }

            @Override
            public void getError(String msg) {
                // The typed title and body are kept, so the user can send them again.
                ShowToast.showToast(SendNoticeActivity.this, msg);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {

            }
        }, ResponseBean.class, true);
    }

    /**
     * 校长发布公告
     *
     * @param staffId    校长id
     * @param noticeName 公告标题
     * @param noticeCon  公告内容
     */
    private void requestSendNoticeByHeadmaster(String staffId, String noticeName, String noticeCon) {
        // Same as the teacher request but without a ClassID, so only the headmaster's id, title
        // and body are sent.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClassType", "SchoolManagerSendNotice");
        map.put("Uid", staffId);
        map.put("WikiText", noticeCon);
        map.put("WikiTitle", noticeName);
        hgd.getData(map, new HttpGetData.GetResponseListener() {
            @Override
            public void getObject(Object obj) {
                if (obj != null) {
                    ResponseBean responseBean = (ResponseBean) obj;
                    if ("True".equalsIgnoreCase(responseBean.getState())) {
                        ed_title.setText("");
                        ed_content.setText("");
                        ShowToast.showToast(SendNoticeActivity.this, "发布公告成功");
                    }
                }
            }

            @Override
            public void getError(String msg) {
                ShowToast.showToast(SendNoticeActivity.this, msg);
            }

            @Override
            public void getArrayList(ArrayList<?> list) {

            }
        }, ResponseBean.class, true);
    }

    @Override
    public void onClick(View v) {
        // The parent class handles the click first, then this switch acts on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            // requiredFieldValidator takes parallel arrays, pairing each view with the prompt at
            // the same index. Nothing is sent unless it returns true, and a role other than
            // headmaster or teacher sends nothing either.
            case R.id.btn_send:
                //发送
                if (VerificationUtil.requiredFieldValidator(SendNoticeActivity.this,
                        new View[]{ed_title, ed_content}, new String[]{"请输入标题", "请输入公告内容"})) {
                    //点击发布之后，进行相应的处理
                    if (ControlRole.HEADMASTER_ROLE == ControlRole.getRole()) {
                        //是校长进来的校长自己的公告
                        requestSendNoticeByHeadmaster(MyApplication.getInstance().getmTeacherBean().getTeacherId(),
                                ed_title.getText().toString(), ed_content.getText().toString());
                    } else if (ControlRole.TEACHER_ROLE == ControlRole.getRole()) {
                        //假如是老师进来的老师发布的公告
                        requestSendNoticeByTeacher(MyApplication.getInstance().getmTeacherBean().getTeacherId(),
                                MyApplication.getInstance().getmTeacherBean().getAddress(),
                                ed_title.getText().toString(), ed_content.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }

}
