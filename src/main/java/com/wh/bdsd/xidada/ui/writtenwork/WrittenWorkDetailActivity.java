/*
 * Shows one written homework passed in through the intent: its title, a date shortened according
 * to how recent it is, and its HTML content. Content without img tags is rendered at once. Content
 * with img tags is parsed on a worker thread whose image getter downloads each picture, and the
 * handler sets the finished text on the UI thread.
 */
package com.wh.bdsd.xidada.ui.writtenwork;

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
import com.wh.bdsd.xidada.bean.WrittenHomeworkBean;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;
import com.wh.bdsd.xidada.util.UtilTools;
import com.wh.bdsd.xidada.util.VerificationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WrittenWorkDetailActivity extends ActivitySupport {

	private LinearLayout head_back;
	private TextView head_title_name;
	private TextView tv_title, tv_time, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_writtenwork_detail);
		iniView();

	}

	private void iniView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);

		initListener();
		initData();
	}

	private void initListener() {
		head_back.setOnClickListener(this);
	}

	private void initData() {
		head_title_name.setText("书面作业详情");

		// Nothing is filled in when the intent carries no bean under the class-name key.
		WrittenHomeworkBean bean = (WrittenHomeworkBean) getIntent()
				.getSerializableExtra(WrittenHomeworkBean.class.getName());
		if (null != bean) {
			VerificationUtil.setViewValue(tv_title, bean.getChat_Title());

			// The timestamp's T separator becomes a space before parsing; the result shows only
			// the time for today, month-day and time within the current year, and the full date
			// otherwise.
			String str_date = bean.getChat_Date().replace("T", " ");
			// 若是同一年
			if (UtilTools.theSameYear(str_date)) {
				// 若是今天
				if (UtilTools.isToday(str_date)) {
					tv_time.setText(UtilTools.DateToStr(
							UtilTools.StrToDate(str_date), "HH:mm"));
				} else {
					tv_time.setText(UtilTools.DateToStr(
							UtilTools.StrToDate(str_date), "MM-dd HH:mm"));
				}
			} else {
				tv_time.setText(UtilTools.DateToStr(
						UtilTools.StrToDate(str_date), "yyyy-MM-dd HH:mm"));
			}
			
			if (!TextUtils.isEmpty(bean.getChat_Content())) {
				// Without img tags there is nothing to download, so the HTML is converted directly
				// on the UI thread.
				if (bean.getChat_Content().indexOf("<img") == -1) {
					tv_content.setText(Html.fromHtml(bean.getChat_Content().trim()));
				} else {
					showHtmlByTextView(tv_content, bean.getChat_Content().trim());
				}
			}
		}
	}

	private void showHtmlByTextView(TextView textView, final String html) {
		// Parsing runs off the UI thread because the image getter opens network streams, which
		// Android does not allow on the main thread.
		new Thread(new Runnable() {
			Message msg = Message.obtain();

			@Override
			public void run() {
				msg.what = 0x101;
				msg.obj = Html.fromHtml(html, imageGetter, null);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so its messages, and the setText they trigger,
	 * run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x101) {
				tv_content.setText((CharSequence) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Any failure, including a null decode that makes setBounds throw, ends in returning
			// null for that image.
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				InputStream stream = url.openStream();
				try {
					drawable = Drawable.createFromStream(stream, null); // 获取网路图片
				} finally {
					stream.close();
				}
				// Bounds are the image's own intrinsic size, so pictures are drawn unscaled.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}

}
