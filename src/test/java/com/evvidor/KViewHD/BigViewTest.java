/*
 * Drives the big view of one channel through the activity as a user would. openBigView starts
 * watching "Shop", waits for frames in tile 1 and double taps that tile to open the
 * malertdialogvideoView dialog. The dialog helpers then read its title and picture, and swipe
 * feeds touch events straight to the dialog. Each test checks what it sees against the dialog's
 * texts and the log that dvr writes to dvrOutput.
 */
package com.evvidor.KViewHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** The big view of one channel: its buttons, swiping, the channel panel and PTZ. */
public class BigViewTest extends AppTest {

	/** A double tap in the middle of tile n, as the activity gets it. */
	void doubleTap(int n) {
		View image = tile(n).findViewById(R.id.imageView1);
		int[] xy = new int[2];
		image.getLocationOnScreen(xy);
		// The tap lands at the centre of the tile's image in screen coordinates, the frame that
		// getLocationOnScreen reports.
		float x = xy[0] + image.getWidth() / 2f, y = xy[1] + image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All four events share one uptime base: each press lasts 50 ms and the second press
		// starts 150 ms after the first; run(200) then lets the main looper handle what the taps
		// start.
		app.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		app.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		app.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		app.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		run(200);
	}

	View bigView() {
		// getRootView climbs from the dialog's image to the top of its window, so later lookups
		// reach every button and panel in the dialog.
		return app.malertdialogvideoView.findViewById(R.id.imageView1).getRootView();
	}

	String title() {
		return text(bigView(), R.id.textView1);
	}

	/**
	 * Same check as the static framesShow, applied to the dialog's image instead of a tile's.
	 */
	boolean framesShow() {
		return framesShow((ImageView) bigView().findViewById(R.id.imageView1));
	}

	/** Two channels of the stand-in DVR next to the demo DVR's, then the big view of the first. */
	void openBigView(int... naChannels) {
		startWatchingShop(naChannels);
		// Frames must reach tile 1 first, so the big view opens on a channel that is already live.
		assertTrue(framesShow((ImageView) tile(1).findViewById(R.id.imageView1)));
		doubleTap(1);
		assertTrue(app.malertdialogvideoView.isShowing());
	}

	void swipe(float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		// A press, a midpoint move and a lift at a fixed y of 100; with the arguments used here
		// that is a purely horizontal 200 px stroke, to the right or to the left.
		app.malertdialogvideoView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 100, 0));
		app.malertdialogvideoView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, 0));
		app.malertdialogvideoView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 100, 0));
		run(200);
	}

	@Test
	public void bigViewShowsTheChannelAndItsButtonsWork() {
		openBigView(1);
		assertEquals("Shop CH 1", title());
		assertTrue(framesShow());
		click(bigView(), R.id.imageButtonSnapshot);
		// The status line names the snapshot file under Snapshot/ by address and channel number.
		until("snapshot", () -> text(bigView(), R.id.textView2).startsWith("Snapshot/127.0.0.1_1_"));
		click(bigView(), R.id.imageButtonPlay);
		// Play starts another activity for images; the Robolectric shadow returns the intent it
		// was given.
		assertEquals("image/*", shadowOf(app).getNextStartedActivity().getType());
		click(bigView(), R.id.imageButtonRecord);
		assertEquals(View.VISIBLE, bigView().findViewById(R.id.buttonRecording).getVisibility());
		run(500);
		// After half a second of recording, the second click must leave a file under Record/ named
		// in the status line.
		click(bigView(), R.id.buttonRecording);
		until("recording", () -> text(bigView(), R.id.textView2).startsWith("Record/127.0.0.1_1_"));
		app.malertdialogvideoView.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		assertFalse(app.malertdialogvideoView.isShowing());
		// Closing with the positive button also resets mnAlertView to -1.
		assertEquals(-1, app.mnAlertView);
	}

	@Test
	public void swipesStepThroughTheChannelsAndWrap() {
		openBigView(1, 2);
		assertEquals("Shop CH 1", title());
		// A left-to-right stroke steps forward through the view list. From the last Shop channel
		// it wraps to the first entry, the first channel of the DVR the app starts with; a stroke
		// the other way steps back.
		swipe(50, 250);
		assertEquals("Shop CH 2", title());
		swipe(50, 250);
		assertEquals("KView Demo CH 1", title());
		swipe(250, 50);
		assertEquals("Shop CH 2", title());
	}

	@Test
	public void channelPanelSwitchesToAnotherChannelOfTheDvr() {
		openBigView(1, 2);
		click(bigView(), R.id.imageButtonCH);
		View panel = bigView().findViewById(R.id.includeChannel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// the stand-in DVR's model has 4 channels
		assertEquals(View.VISIBLE, panel.findViewById(R.id.buttonCH04).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.buttonCH05).getVisibility());
		// channel 3 is not shown anywhere: a new thread takes the slot
		click(panel, R.id.buttonCH03);
		// Picking a channel hides the panel with INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		until("CH 3", () -> title().equals("Shop CH 3"));
		assertTrue(framesShow());
		// Waits until dvr's log shows that channel 3 was actually requested, not just named in the
		// title.
		until("DVR sends CH 3", () -> dvrOutput.toString().contains("live login CH 3"));
		// channel 2 shows in the next tile: the two threads trade places
		click(bigView(), R.id.imageButtonCH);
		click(panel, R.id.buttonCH02);
		until("CH 2", () -> title().equals("Shop CH 2"));
		assertTrue(framesShow());
		// the thread that moved out goes on showing frames in its new tile
		assertTrue(framesShow((ImageView) tile(2).findViewById(R.id.imageView1)));
	}

	@Test
	public void ptzButtonsSendTheirCommandAndStopOnRelease() {
		openBigView(1);
		click(bigView(), R.id.imageButtonPTZ);
		View panel = bigView().findViewById(R.id.includePTZ);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Each pair holds a button id and the command number dvr logs for it; a press sends that
		// number and a release sends 0.
		int[][] buttons = { { R.id.imageButtonPTZUp, 9 }, { R.id.imageButtonPTZDown, 10 }, { R.id.imageButtonPTZLeft, 11 },
				{ R.id.imageButtonPTZRight, 12 }, { R.id.imageButtonPTZZoomin, 6 }, { R.id.imageButtonPTZZoomout, 5 },
				{ R.id.imageButtonPTZFocusNear, 8 }, { R.id.imageButtonPTZFocusFar, 7 } };
		StringBuilder want = new StringBuilder();
		for (int[] b : buttons) {
			View button = panel.findViewById(b[0]);
			long t = SystemClock.uptimeMillis();
			// Raw touch events are needed because the movement starts on press and stops on
			// release, which performClick would not exercise.
			button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			run(50);
			want.append("PTZ CH 1 command ").append(b[1]).append("\nPTZ CH 1 command 0\n");
		}
		// slid off the button before lifting: no click, and yet the movement stops
		View up = panel.findViewById(R.id.imageButtonPTZUp);
		long t = SystemClock.uptimeMillis();
		up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 500, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, 500, 0));
		want.append("PTZ CH 1 command 9\nPTZ CH 1 command 0\n");
		// In multiline mode the regex deletes every log line that does not start with PTZ, so the
		// commands must arrive in exactly the order built in want.
		until("the DVR got them", () -> dvrOutput.toString().replaceAll("(?m)^(?!PTZ).*\n", "").equals(want.toString()));
	}
}
