/*
 * Hosts two message lists as ViewPager tabs: index 0 is a FragmentMessage built with activity_num
 * 0 (received) and index 1 one built with activity_num 1 (sent). Views are looked up in
 * onActivityCreated, after onCreateView has inflated the layout that getView returns. currentPage
 * is shared by tab clicks and onPageSelected and decides which label turns green. width and
 * beforePosition drive the indicator tv_mark, which is half the screen wide and slides with the
 * pager through TranslateAnimation.
 */
package com.wh.bdsd.xidada.ui.ganged;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;
import com.wh.bdsd.xidada.ui.adapter.ViewPagerAdapter;
import com.wh.bdsd.xidada.ui.base.FragmentBase;

/**
 * 家校互联page：收件/发件两页
 *
 */
public class FragmentGanged extends FragmentBase implements ViewPager.OnPageChangeListener {
	private TextView tv_receive;
	private TextView tv_send;
	private TextView tv_mark;
	private ViewPager viewPager;
	private Fragment[] fragments;
	/**
	 * Half the display width in pixels: both the indicator's width and the x distance from one tab
	 * to the next.
	 */
	private int width = 0;
	private int currentPage = 0;
	/**
	 * x offset where the last indicator animation ended; the next animation starts there, so the
	 * mark moves on without jumping back to 0.
	 */
	private int beforePosition = 0;
	private FragmentMessage fragmentMessageTo;
	private FragmentMessage fragmentMessageReceive;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_ganged, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		tv_receive = (TextView) getView().findViewById(R.id.tv_receive);
		tv_send = (TextView) getView().findViewById(R.id.tv_send);
		tv_mark = (TextView) getView().findViewById(R.id.tv_mark);
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		initListener();
		initData();
	}

	private void initListener() {
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// E.g. a display 1080 pixels wide gives width 540, so the mark sits at x = 0 for tab 0 and
		// x = 540 for tab 1.
		width = wm.getDefaultDisplay().getWidth() / 2;
		ViewGroup.LayoutParams layoutParams = tv_mark.getLayoutParams();
		layoutParams.width = width;
		tv_mark.setLayoutParams(layoutParams);

		fragments = new Fragment[2];
		fragmentMessageTo = new FragmentMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("activity_num", 1);
		fragmentMessageTo.setArguments(bundle);
		fragmentMessageReceive = new FragmentMessage();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("activity_num", 0);
		fragmentMessageReceive.setArguments(bundle1);

		fragments[0] = fragmentMessageReceive;
		fragments[1] = fragmentMessageTo;

		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_send:
			// Clicking the tab already shown does nothing; otherwise the pager moves and the
			// labels are recolored at once, without waiting for onPageSelected.
			if (currentPage != 1) {
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				setTitleMarkColor(currentPage);
			}
			break;
		case R.id.tv_receive:
			if (currentPage != 0) {
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				setTitleMarkColor(currentPage);
			}
			break;
		}
	}

	/**
	 * Only 0 and 1 are handled; any other index leaves both label colors as they are.
	 */
	private void setTitleMarkColor(int currentPage) {
		if (currentPage == 0) {
			tv_receive.setTextColor(getActivity().getResources().getColor(R.color.bottle_green));
			tv_send.setTextColor(getActivity().getResources().getColor(R.color.black));
		} else if (currentPage == 1) {
			tv_send.setTextColor(getActivity().getResources().getColor(R.color.bottle_green));
			tv_receive.setTextColor(getActivity().getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// slide the tab indicator along with the pager
		if (position == currentPage) {
			// E.g. width 540, currentPage 0, positionOffset 0.5 moves the mark to x = 270.
			TranslateAnimation anima = new TranslateAnimation(beforePosition, (width * currentPage + width * positionOffset), 0, 0);
			beforePosition = (int) (width * currentPage + width * positionOffset);
			// The animation moves only the drawing, so fill-after keeps the mark shown at the end
			// point instead of snapping back to its layout position.
			anima.setFillAfter(true);
			anima.setDuration(500);
			tv_mark.startAnimation(anima);
		} else if ((position + 1) == currentPage) {
			TranslateAnimation anima = new TranslateAnimation(beforePosition, (width * position + width * positionOffset), 0, 0);
			beforePosition = (int) (width * position + width * positionOffset);
			anima.setFillAfter(true);
			anima.setDuration(500);
			tv_mark.startAnimation(anima);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage in step with swipes, so the scroll math and the click guard use the
		// page actually shown.
		currentPage = position;
		setTitleMarkColor(currentPage);
	}

}
