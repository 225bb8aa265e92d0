/*
 * Adds pull-to-refresh and load-more to a ListView by resizing a header text view as the finger
 * moves and by toggling a footer. Touches go through onTouchEvent, which grows the header while
 * dragging. On release it either snaps the header to HEADER_HEIGHT and calls startRefresh, or
 * collapses it. The refreshing and loading flags stop the listener from getting a second request
 * while one is open. The host must call stopRefresh when its data arrives, to clear both flags.
 */
package com.rennonix.dunkeng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh header and a load-more footer. Pulling the first row down past
 * HEADER_HEIGHT refreshes; the footer, tapped or pulled up at the end of the list, loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Header height in pixels that a release must pass to start a refresh; the footer is half this
	 * tall.
	 */
	private static final int HEADER_HEIGHT = 120;

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw Y of the previous touch event, so each move adds only the distance travelled since the
	 * last one.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list measures a header of height 0 as wrap_content, so the text sits in a holder.
		LinearLayout holder = new LinearLayout(context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("正在刷新…");
		holder.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		// Added as not selectable, so taps on it are not list item clicks; the header text starts
		// hidden at height 0.
		addHeaderView(holder, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setHeight(HEADER_HEIGHT / 2);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Hidden until setPullLoadEnable(true); startLoadMore also ignores taps while pull-load is
		// off.
		footer.setVisibility(GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void updateHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	public void startRefresh() {
		refreshing = true;
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Clears both flags, so it also ends a load-more, and collapses the header.
	 */
	public void stopRefresh() {
		refreshing = false;
		loading = false;
		footer.setText("加载更多");
		updateHeaderHeight(0);
	}

	private void startLoadMore() {
		// Ignored while a refresh or load is open, so repeated pulls send onLoadMore once until
		// stopRefresh.
		if (pullLoadEnable && !loading && !refreshing && listener != null) {
			loading = true;
			footer.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A drag resizes the header only at the top of the list, and only when the header is
			// already open or the finger moves down; returning true stops the list from scrolling
			// at the same time.
			if (!refreshing && getFirstVisiblePosition() == 0 && (header.getLayoutParams().height > 0 || dy > 0)) {
				// Finger travel is divided by 1.8 as resistance, so a 90 px pull grows the header
				// by 50 px; the height never drops below 0.
				updateHeaderHeight(Math.max(0, header.getLayoutParams().height + (int) (dy / 1.8f)));
				return true;
			}
			if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		default:
			// Up, cancel and any other action end the drag: a header at 150 snaps to 120 and
			// refreshes, while one at 100 collapses to 0.
			if (!refreshing && header.getLayoutParams().height > HEADER_HEIGHT) {
				updateHeaderHeight(HEADER_HEIGHT);
				startRefresh();
			} else if (!refreshing) {
				updateHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
