package com.evvidor.KViewHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The event list: event threads against the stand-in DVR, the popup and its rules. */
public class EventListTest extends AppTest {

	View popup() {
		if (app.mBottomToolbarBtnEventList == null || !app.mBottomToolbarBtnEventList.isShowing()) {
			click(app.getWindow().getDecorView(), R.id.imageButtonEventList);
		}
		return app.mBottomToolbarBtnEventList.getContentView();
	}

	/** The rows the popup's list shows, as "content | source". */
	List<String> rows() {
		ListView lv = (ListView) popup().findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int n = 0; n < lv.getAdapter().getCount(); n++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) lv.getAdapter().getItem(n);
			rows.add(item.get("content").replaceFirst("^\\d\\d:\\d\\d:\\d\\d ", "") + " | " + item.get("source"));
		}
		return rows;
	}

	/**
	 * Starts the app; the events' clock (android.text.format.Time) runs on the test's clock,
	 * which starts at 0, so it is moved past the first 10 s that motion is held back for.
	 */
	@Override
	KViewHD start() {
		super.start();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		return app;
	}

	void waitForRows(String what, int nRows) {
		until(what, () -> rows().size() >= nRows);
	}

	@Test
	public void eventThreadsLogInAndSayStartOrFail() {
		start();
		addDvr("Shop", "127.0.0.1", "" + dvr.getLivePort(), PASSWORD, true);
		mediaPassword = "wrong";
		addDvr("Home", "127.0.0.1", "" + dvr.getLivePort(), PASSWORD, true);
		restartView();
		popup();
		waitForRows("start and fail", 2);
		List<String> rows = rows();
		assertTrue(rows.toString(), rows.contains("[Event:Start] | Shop: 127.0.0.1 " + dvr.getEventPort()));
		assertTrue(rows.toString(), rows.contains("[Event:Fail] | Home: 127.0.0.1 " + dvr.getEventPort()));
	}

	@Test
	public void eventsOfEachConnectKindShowNewestFirst() {
		start();
		// SHA, OT, NS and BR (the add dialog's own model)
		addDvr(0, "S", "127.0.0.1", "1", PASSWORD, true);
		addDvr(2, "O", "127.0.0.1", "1", PASSWORD, true);
		addDvr(3, "N", "127.0.0.1", "1", PASSWORD, true);
		addDvr("B", "127.0.0.1", "1", PASSWORD, true);
		restartView();
		popup();
		waitForRows("four starts", 4);
		dvr.sendEvent("motion", 2);
		waitForRows("motion", 8);
		dvr.sendEvent("videolost", 3);
		dvr.sendEvent("ioalarm", 1);
		dvr.sendEvent("hdlost", 0);
		dvr.sendEvent("nospace", 0);
		// OT has no insufficient space
		waitForRows("the rest", 8 + 4 * 4 - 1);
		List<String> rows = rows();
		for (String s : new String[] { "S", "O", "N", "B" }) {
			assertTrue(rows.toString(), rows.contains("[Motion] | " + s + ": 127.0.0.1 CH 2"));
			assertTrue(rows.toString(), rows.contains("[IO Alarm] | " + s + ": 127.0.0.1 CH 1"));
			assertTrue(rows.toString(), rows.contains("[HD lost] | " + s + ": 127.0.0.1"));
		}
		assertTrue(rows.contains("[Video lost] | S: 127.0.0.1 CH 3"));
		assertTrue(rows.contains("[Video lost] | O: 127.0.0.1 CH3"));
		assertTrue(rows.contains("[Insufficient Space] | N: 127.0.0.1"));
		assertFalse(rows.contains("[Insufficient Space] | O: 127.0.0.1"));
		// newest first; each DVR's events come in order on its own connection
		assertTrue(rows.indexOf("[Insufficient Space] | N: 127.0.0.1") < rows.indexOf("[Motion] | N: 127.0.0.1 CH 2"));
		assertTrue(rows.get(rows.size() - 1).startsWith("[Event:Start]"));
	}

	@Test
	public void clearEmptiesTheListAndEachCloseButtonClosesThePopup() {
		start();
		addDvr("Shop", "127.0.0.1", "1", PASSWORD, true);
		restartView();
		waitForRows("start", 1);
		click(popup(), R.id.buttonEventClear);
		run(1100);
		assertEquals(0, rows().size());
		for (int id : new int[] { R.id.buttonEventClose, R.id.buttonEventClose2, R.id.buttonEventDismiss }) {
			click(popup(), id);
			assertFalse(app.mBottomToolbarBtnEventList.isShowing());
		}
		dvr.sendEvent("ioalarm", 1);
		waitForRows("after reopening", 1);
		click(popup(), R.id.buttonEventClear2);
		run(1100);
		assertEquals(0, rows().size());
	}

	@Test
	public void repeatedMotionShowsOnceAndTheListKeepsItsMaximum() {
		start();
		addDvr(2, "O", "127.0.0.1", "1", PASSWORD, true);
		addDvr("B", "127.0.0.1", "1", PASSWORD, true);
		restartView();
		waitForRows("starts", 2);
		KViewHD.ThreadEventView ot = app.mthreadArrayEventView[1];
		// OT's channel bit mask: channels 1 and 3; the same again within 10 s shows nothing
		ot.onEventOT(1, 0x5);
		ot.onEventOT(1, 0x5);
		run(1100);
		List<String> rows = rows();
		assertEquals(rows.toString(), 4, rows.size());
		assertTrue(rows.contains("[Motion] | O: 127.0.0.1 CH 1"));
		assertTrue(rows.contains("[Motion] | O: 127.0.0.1 CH 3"));
		// IO alarms of NS and BR are not held back; the list keeps its newest 100
		for (int n = 0; n < 150; n++) app.mthreadArrayEventView[2].onEventNSBR(3, 0, n % 4);
		run(1100);
		assertEquals(100, rows().size());
	}
}
