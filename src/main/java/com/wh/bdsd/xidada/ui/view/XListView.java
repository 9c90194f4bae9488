/*
 * Extends ListView with a header that starts a refresh when pulled down and a footer that loads
 * more when pulled up or clicked. A drag changes the header content's layout height or the
 * footer's bottom padding by half the finger's travel. On release the drag either becomes a
 * refresh or load, or springs back. The refreshing and loading flags stop either action from
 * starting twice until the caller ends it with stopRefresh or stopLoadMore, and IXListViewListener
 * gets the start callbacks. The footer stays hidden until setPullLoadEnable(true) is called.
 */
package com.wh.bdsd.xidada.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wh.bdsd.xidada.R;

/**
 * 可下拉刷新、上拉加载更多的ListView。
 * 只有一个头部（下拉刷新）和一个尾部（加载更多），所以列表的position要减1才是数据的下标。
 */
public class XListView extends ListView {

	// 拖动距离与头部、尾部变化的比例，手指移动2像素头部长1像素
	private final static float OFFSET_RADIO = 2f;
	// 上拉超过这个距离（像素）松手就加载更多
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 marks "between gestures", so the next event of a new gesture records its own raw Y first.
	 */
	private float lastY = -1;
	private IXListViewListener listener;

	// 头部
	private View headerContent;
	private TextView headerHint, headerTime;
	private ProgressBar headerProgress;
	/**
	 * Expanded header height read from the layout; pulling past it arms a refresh, and during a
	 * refresh the header is held at this height.
	 */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing = false;

	// 尾部
	private View footer, footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean enablePullLoad = false;
	private boolean loading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
		// 布局里写的是展开后的高度，开始时收起
		headerHeight = headerContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added with isSelectable false, so it takes list position 0 but cannot be selected.
		addHeaderView(header, null, false);

		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progress);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only the content's visibility changes; any height the header already has stays as it is.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Any call here resets loading to idle, so it also ends a load that is still running.
		loading = false;
		footerHint.setText("查看更多");
		footerProgress.setVisibility(View.GONE);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
			// The header collapses fully when the refresh ends.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新时间：" + time);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights are clamped to 0, so pushing up past closed leaves the header
		// collapsed.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private void setFooterPull(int pull) {
		// The footer's pull is stored as its bottom padding, never below 0.
		footer.setPadding(0, 0, 0, Math.max(pull, 0));
	}

	private void startLoadMore() {
		// Both the footer click and the release after a pull come here; the call does nothing
		// while loading is disabled or already running.
		if (enablePullLoad && !loading) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN did not reach this method, so its first move gets a
		// delta of 0 instead of a jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header tracks the drag only when refresh is enabled and idle and row 0 is
			// visible, and only when it is already open or the finger moves down, so an open
			// header can also be pushed closed.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉长头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				headerHint.setText(getHeaderHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footer.getPaddingBottom() > 0 || deltaY < 0)) {
				// 在底部上拉：拉高尾部
				setFooterPull((int) (footer.getPaddingBottom() - deltaY / OFFSET_RADIO));
				footerHint.setText(footer.getPaddingBottom() > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:// 松手
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release, an open header past headerHeight starts a refresh and snaps back to
			// headerHeight; an open header that is shorter collapses.
			if (!refreshing && getHeaderHeight() > 0) {
				if (enablePullRefresh && getHeaderHeight() > headerHeight) {
					refreshing = true;
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText("正在加载...");
					setHeaderHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (footer.getPaddingBottom() > 0) {
				// The padding is read before setFooterPull(0) resets it: a pull of 60 px (> 50)
				// loads more, while 40 px just springs back.
				boolean more = footer.getPaddingBottom() > PULL_LOAD_MORE_DELTA;
				setFooterPull(0);
				if (more) {
					startLoadMore();
				} else if (!loading) {
					footerHint.setText("查看更多");
				}
			}
			break;
		}
		// super still handles scrolling and row clicks for every event.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
