package com.evvidor.kankan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evvidor.kankan.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the current item in the middle, its neighbours above and below. A drag turns
 * it by one item for each item height moved; a tap above or below the middle turns it by one.
 */
public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 3;
	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float touchStartY;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Shows the adapter's items; the current item stays where it is, within the new items. */
	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept within the items) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return;
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) return;
		for (int n = currentItem - VISIBLE_ITEMS / 2; n <= currentItem + VISIBLE_ITEMS / 2; n++) {
			addView(viewAdapter.getItem(n, this), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((touchStartY - event.getY()) / itemHeight);
			if (steps != 0) {
				dragged = true;
				touchStartY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				if (event.getY() < itemHeight) setCurrentItem(currentItem - 1);
				else if (event.getY() > getHeight() - itemHeight) setCurrentItem(currentItem + 1);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
