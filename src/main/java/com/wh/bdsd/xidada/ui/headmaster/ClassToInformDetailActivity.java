/*
 * Shows the detail of one class notice, passed in through the intent as a serialized NoticeBean.
 * onCreate binds the views, wires the back button and then fills in the title, the sender and a
 * send time. The time format depends on whether the notice was sent today, earlier this year or in
 * another year. The notice body is rendered as HTML. If it contains an <img tag, a background
 * thread builds the text and fetches each image over the network, then hands the result to the
 * main thread through the handler.
 */
package com.wh.bdsd.xidada.ui.headmaster;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.bean.NoticeBean;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 描述：班级通知详情
 */

public class ClassToInformDetailActivity extends ActivitySupport{

    private TextView tv_title,tv_time,tv_send,tv_content;
    private LinearLayout head_back;
    private TextView head_title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_to_info_detail);

        initView();

    }


    private void initView() {
        head_back = (LinearLayout)findViewById(R.id.head_back);
        head_title_name = (TextView)findViewById(R.id.head_title_name);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_send = (TextView)findViewById(R.id.tv_send);
        tv_content = (TextView)findViewById(R.id.tv_content);

        initListener();
        initData();
    }

    private void initListener() {
        head_back.setOnClickListener(this);
    }

    private void initData() {
        head_title_name.setText("班级通知详情");
        // The extra is keyed by NoticeBean's class name. If it is absent, every view keeps its
        // layout default apart from the header title.
        NoticeBean bean = (NoticeBean) getIntent().getSerializableExtra(NoticeBean.class.getName());
        if(bean !=null){
            VerificationUtil.setViewValue(tv_title,bean.getWikiTitle());
            VerificationUtil.setViewValue(tv_send,"发送人:"+bean.getTeacherId());
            // A 'T' between the date and time parts becomes a space, so the string is in the
            // space-separated form passed to UtilTools for the year, day and parse checks below.
            String str_date = bean.getTime().replace("T"," ");
            // Today gives "HH:mm", another day of the same year gives "MM-dd HH:mm", and any other
            // year gives the full "yyyy-MM-dd HH:mm".
            if(UtilTools.theSameYear(str_date)){
                if(UtilTools.isToday(str_date)){
                    VerificationUtil.setViewValue(tv_time,"发送时间:" + UtilTools.DateToStr(UtilTools.StrToDate(str_date),"HH:mm"));
                }else{
                    VerificationUtil.setViewValue(tv_time,"发送时间:" +UtilTools.DateToStr(UtilTools.StrToDate(str_date),"MM-dd HH:mm"));
                }
            }else{
                VerificationUtil.setViewValue(tv_time,"发送时间:" +UtilTools.DateToStr(UtilTools.StrToDate(str_date),"yyyy-MM-dd HH:mm"));
            }
            if(!TextUtils.isEmpty(bean.getWikiText())){
                // Text without images is converted directly on the calling thread, because
                // Html.fromHtml without an ImageGetter needs no network access.
                if (bean.getWikiText().indexOf("<img") == -1){
                    tv_content.setText(Html.fromHtml(bean.getWikiText().trim()));
                }else{
                    showHtmlByTextView(tv_content,bean.getWikiText().trim());

                }
            }

        }

    }

    /**
     * The Handler is created while the activity is constructed, so it binds to that thread's
     * looper and handleMessage runs where tv_content may be touched. 0x101 is the code that
     * showHtmlByTextView sets.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x101) {
                tv_content.setText((CharSequence) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The parsed text reaches tv_content only through the handler message, not through the
     * textView argument.
     */
    private void showHtmlByTextView(TextView textView ,final String html) {

        Thread t = new Thread(new Runnable() {
            // One Message is obtained per thread and sent exactly once at the end of run.
            Message msg = Message.obtain();

            @Override
            public void run() {
				/*
				 * 实现Html.ImageGetter
				 */
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // If the URL is malformed, the stream fails or decoding yields null, this
                        // stays null or setBounds throws a NullPointerException. The catch-all
                        // then takes it, and null is returned for that image.
                        Drawable drawable = null;

                        try {
                            // 获得网络图片流
                            URL url = new URL(source);
                            // try-with-resources closes the stream once the drawable is decoded,
                            // before the bounds are set from its intrinsic size.
                            try (InputStream in = url.openStream()) {
                                drawable = Drawable.createFromStream(in, null);
                            }
                            // 设置图片的显示大小
                            drawable.setBounds(0, 0,
                                    drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return drawable;
                    }
                };

                msg.what = 0x101;
                // Html.fromHtml calls getDrawable synchronously for each img tag, so every image
                // download happens here on the worker thread.
                msg.obj = Html.fromHtml(html, imageGetter, null);
                handler.sendMessage(msg);
            }
        });
        t.start();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the header back button is handled here; it closes the screen.
        switch(v.getId()){
            case R.id.head_back:
                finish();
                break;
        }
    }
}
