package com.evvidor.KViewHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

/** The start, live view and the tile buttons, against the stand-in DVR. */
public class LiveViewTest extends AppTest {

	@Test
	public void startShowsGridToolbarAndDemoDvr() {
		start();
		assertNotNull(tile(0));
		assertNotNull(app.findViewById(R.id.includeToolbar));
		assertEquals(View.VISIBLE, app.findViewById(R.id.imageButtonSetupApp).getVisibility());
		run(200);
		assertEquals("KView Demo CH 1", text(tile(0), R.id.textView1));
		View list = dvrList();
		assertEquals(1, listCount(list, R.id.listViewDVRList));
	}

	@Test
	public void tileShowsFramesFromTheDvr() {
		start();
		addDvrAndView("Shop", PASSWORD, false, 1);
		// the demo DVR's channel comes first, the new one second
		assertTrue(framesShow((ImageView) tile(1).findViewById(R.id.imageView1)));
		assertEquals("Shop CH 1", text(tile(1), R.id.textView1));
		assertEquals(View.INVISIBLE, tile(1).findViewById(R.id.textViewConnection).getVisibility());
		assertTrue(dvrOutput.toString().contains("live login CH 1"));
	}

	@Test
	public void refusedLoginShowsFailedThenWaiting() {
		start();
		addDvrAndView("Shop", "wrong", false, 1);
		until("failed", () -> text(tile(1), R.id.textViewConnection).equals("connection failed"));
		until("waiting", () -> text(tile(1), R.id.textViewConnection).startsWith("Waitting reconnection "));
		assertTrue(text(tile(1), R.id.textViewConnection).endsWith("/30"));
	}

	@Test
	public void snapshotWritesPngAndPlayOpensIt() {
		startWatchingShop(1);
		click(tile(1), R.id.imageButtonSnapshot);
		until("snapshot name", () -> text(tile(1), R.id.textView2).startsWith("Snapshot/127.0.0.1_1_"));
		File file = new File(app.mszPathKViewHD, text(tile(1), R.id.textView2));
		assertTrue(file.getPath(), file.length() > 0 && file.getParentFile().getPath().endsWith("DCIM/KViewHD/Snapshot"));
		click(tile(1), R.id.imageButtonPlay);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("image/*", intent.getType());
		assertEquals(file.getPath(), intent.getData().getPath());
	}

	@Test
	public void recordUntilStopWritesTheRecording() {
		startWatchingShop(1);
		click(tile(1), R.id.imageButtonRecord);
		until("recording", () -> text(tile(1), R.id.textView2).equals("Recording"));
		assertEquals(View.VISIBLE, tile(1).findViewById(R.id.buttonRecording).getVisibility());
		// two new pictures: the pass that showed the first has written its frame
		assertTrue(framesShow((ImageView) tile(1).findViewById(R.id.imageView1)));
		assertTrue(framesShow((ImageView) tile(1).findViewById(R.id.imageView1)));
		click(tile(1), R.id.buttonRecording);
		until("record name", () -> text(tile(1), R.id.textView2).startsWith("Record/127.0.0.1_1_"));
		assertEquals(View.INVISIBLE, tile(1).findViewById(R.id.buttonRecording).getVisibility());
		File file = new File(app.mszPathKViewHD, text(tile(1), R.id.textView2));
		// a header and at least one frame of the stand-in DVR's picture
		assertTrue(file.getPath(), file.length() > 12 + 160 * 120 * 4);
		click(tile(1), R.id.imageButtonPlay);
		assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void pausedChannelsSlowDownAndDropAfterHalfAnHour() throws Exception {
		startWatchingShop(1);
		ImageView image = (ImageView) tile(1).findViewById(R.id.imageView1);
		assertTrue(framesShow(image));
		controller.pause();
		// after the first second paused, every channel runs economically: no frames are shown
		run(1500);
		assertFalse(framesShow(image));
		// after 30 minutes the connection drops and the DVR sees it close; the counter counts real
		// seconds, so the test sets it where it stands after 30 minutes
		java.lang.reflect.Field count = KViewHD.class.getDeclaredField("mecoCountSeconds");
		count.setAccessible(true);
		count.setInt(app, 1800);
		until("dropped", () -> dvrOutput.toString().contains("live logout CH 1"));
		controller.resume();
		// back on the normal branch: the channel counts down to its reconnection
		until("reconnecting", () -> text(tile(1), R.id.textViewConnection).startsWith("Waitting reconnection "));
	}
}
