/*
 * Checks WheelView's touch handling and the range limit on its current item. It uses a 16-item
 * numeric adapter labelled CH 1 to CH 16, laid out at a fixed 100 by 120 pixels so touch positions
 * map to items. The changing listener appends every old>new change to heard, and the last
 * assertion checks the whole sequence made by the taps, the drag and setCurrentItem.
 */
package com.evvidor.kankan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvidor.KViewHD.R;
import com.evvidor.kankan.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	/**
	 * JUnit builds a fresh instance for each test, so the list starts empty each time.
	 */
	final List<String> heard = new ArrayList<String>();

	WheelView wheel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		NumericWheelAdapter adapter = new NumericWheelAdapter(activity, 1, 16, "CH %d");
		adapter.setItemResource(R.layout.wheelview_item);
		adapter.setItemTextResource(R.id.textViewWheelItem);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener((w, oldValue, newValue) -> heard.add(oldValue + ">" + newValue));
		// Exact measuring and layout fix the item height and the middle row; without layout the
		// wheel would have no child rows to read.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 100, 120);
		return wheel;
	}

	static void touch(WheelView wheel, int nAction, float y) {
		// Touches land at x 50, the horizontal centre; only y differs between the cases.
		wheel.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), nAction, 50, y, 0));
	}

	String middle(WheelView wheel) {
		// Child 1 is read as the row that shows the current item.
		return ((TextView) wheel.getChildAt(1).findViewById(R.id.textViewWheelItem)).getText().toString();
	}

	@Test
	public void tapsAndDragsTurnTheWheelAndListenersHearIt() {
		WheelView wheel = wheel();
		assertEquals("CH 1", middle(wheel));
		// a tap below the middle turns to the next item, above it back
		touch(wheel, MotionEvent.ACTION_DOWN, 110);
		touch(wheel, MotionEvent.ACTION_UP, 110);
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("CH 2", middle(wheel));
		touch(wheel, MotionEvent.ACTION_DOWN, 10);
		touch(wheel, MotionEvent.ACTION_UP, 10);
		assertEquals(0, wheel.getCurrentItem());
		// a drag up by two item heights turns two items on; it stops at the ends
		touch(wheel, MotionEvent.ACTION_DOWN, 100);
		// An 80-pixel drag, from 100 to 20, counts here as two item heights.
		touch(wheel, MotionEvent.ACTION_MOVE, 20);
		touch(wheel, MotionEvent.ACTION_UP, 20);
		assertEquals(2, wheel.getCurrentItem());
		wheel.setCurrentItem(40);
		// 40 is past the last index, so the item stops at 15 and the listener hears 2>15.
		assertEquals(15, wheel.getCurrentItem());
		assertEquals("[0>1, 1>0, 0>2, 2>15]", heard.toString());
	}
}
