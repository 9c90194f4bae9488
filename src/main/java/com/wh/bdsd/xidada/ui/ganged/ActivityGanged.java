/*
 * Inflates a header with a back area and title above receive and send tab labels and a ViewPager,
 * then registers itself as the click listener of the back area and both tabs and as the pager's
 * page-change listener. No adapter is given to the pager here, and all three page callbacks are
 * empty, so paging changes nothing on this screen.
 */
package com.wh.bdsd.xidada.ui.ganged;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.base.ActivitySupport;

/**
 * 家校互联page
 * 
 */
public class ActivityGanged extends ActivitySupport implements ViewPager.OnPageChangeListener {
	private LinearLayout head_back;
	private TextView head_title_name;
	private TextView tv_receive;
	private TextView tv_send;
	private TextView tv_mark;
	private ViewPager viewPager;

	/**
	 * The layout must be set before initView, because every findViewById there looks up views
	 * inside it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ganged);
		initView();
	}

	private void initView() {
		head_back = (LinearLayout) findViewById(R.id.head_back);
		head_title_name = (TextView) findViewById(R.id.head_title_name);
		tv_receive = (TextView) findViewById(R.id.tv_receive);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		head_back.setOnClickListener(this);
		head_title_name.setText("家校互联");
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	
}
