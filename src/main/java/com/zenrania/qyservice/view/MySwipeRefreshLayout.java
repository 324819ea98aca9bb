/*
 * Swipe-refresh layout that asks a view group handed in from outside whether it can scroll up,
 * instead of asking its own child.
 */
package com.zenrania.qyservice.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 下拉刷新：由当前显示的列表决定是否还能上滚，列表到顶时下拉才刷新
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
	private ViewGroup viewGroup;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean canChildScrollUp() {
		if (viewGroup != null) {
			// -1 checks upward scrolling; true means the list is not at its top, so the pull
			// scrolls the list instead of refreshing.
			return viewGroup.canScrollVertically(-1);
		}
		// Until a view group is set, the default check on the direct child applies.
		return super.canChildScrollUp();
	}
}
