/*
 * Every change of the current item rebuilds all rows from the adapter and then notifies listeners.
 * Gestures are turned into index steps using a row height derived from the laid-out height.
 * Nothing scrolls smoothly: rows are replaced, and only the current one is opaque.
 */
package com.lornedex.count.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示 visibleItems 行，当前项在中间。上下拖动、快速滑动或点击某一行都会改变当前项，
 * 当前项每次改变都通知 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Odd counts center the current row. With 4, rows start two above it and it sits third.
	 */
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private GestureDetector gestureDetector;
	/** 拖动中还不够一行高度的距离 */
	private float scrollDistance;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				scrollDistance = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int itemHeight = getItemHeight();
				if (itemHeight > 0) {
					// distanceY is positive when the finger moves up, so dragging up moves to
					// later items.
					scrollDistance += distanceY;
					// The cast truncates toward zero. At height 40, moves of 30 then 25 give 55,
					// one step and 15 kept; -50 gives -1 and keeps -10.
					int steps = (int) (scrollDistance / itemHeight);
					if (steps != 0) {
						scrollDistance -= steps * itemHeight;
						setCurrentItem(currentItem + steps);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int itemHeight = getItemHeight();
				if (itemHeight > 0) {
					// One step per five row heights of speed. Velocity -1000 at height 40 gives
					// +5; an upward fling has negative velocity and moves forward.
					setCurrentItem(currentItem - (int) (velocityY / (itemHeight * 5)));
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int itemHeight = getItemHeight();
				if (itemHeight > 0) {
					// Takes the row under the tap minus the center row. With y 130, height 40 and
					// 5 rows, the tap is on row 3, so current plus 1.
					setCurrentItem(currentItem + (int) (e.getY() / itemHeight) - visibleItems / 2);
				}
				return true;
			}
		});
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// Listeners are never removed here; one added twice is called twice.
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设为当前项（超出范围时取最近的一端）；与原来不同时通知 OnWheelChangedListener。
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Rows are rebuilt before listeners run, so listeners see the new rows.
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return super.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private int getItemHeight() {
		// Zero before layout, which makes every gesture handler above do nothing.
		return getChildCount() == 0 ? 0 : getHeight() / getChildCount();
	}

	/**
	 * 按当前项重建可见的各行：当前项在中间，列表两端以外用空行补齐。
	 */
	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// The first row index may be negative; such rows are filled with empty items.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View item;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				item = viewAdapter.getItem(i, null, this);
			} else {
				item = viewAdapter.getEmptyItem(null, this);
			}
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
