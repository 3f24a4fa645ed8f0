/*
 * Drives remote playback end to end. The toolbar's dialog lists the DVRs that can play back, and
 * picking one starts EvviDorRemotePlayerActivity with the DVR's address, port and login as intent
 * extras. The player then logs in and plays over that port. openPlayer builds the player from the
 * intent the app started and stores it in playerController and player. screen, info, position and
 * playSecondChannel read those fields, so openPlayer must run before them. The tests judge results
 * by the player's information text, its seek bar and the lines the DVR writes to dvrOutput.
 */
package com.evvidor.KViewHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.evvidor.RemotePlayer.EvviDorRemotePlayerActivity;
import com.evvidor.kankan.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The toolbar's remote playback: picking a DVR, then the remote player against the stand-in DVR. */
public class RemotePlaybackTest extends AppTest {
	/**
	 * Kept so a test can drive the player's lifecycle itself, as the logout test does with pause,
	 * stop and destroy.
	 */
	ActivityController<EvviDorRemotePlayerActivity> playerController;
	EvviDorRemotePlayerActivity player;

	/** The remote playback dialog's list, after live view was restarted with the DVRs added. */
	ListView playbackList() {
		restartView();
		click(app.getWindow().getDecorView(), R.id.imageButtonRemotePlayback);
		// Reads the latest alert dialog, so it must be the one the remote playback button just
		// opened.
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewDVRList);
	}

	/** From the app's start: a DVR on the stand-in DVR, picked for remote playback, opens the player. */
	void openPlayer() {
		start();
		// The DVR is added with its live port; the extras checked in the first test show that the
		// player is given the event port instead.
		addDvr("Rec", "127.0.0.1", "" + dvr.getLivePort(), PASSWORD, false, 1);
		// Position 1 is the second entry, after the demo DVR, so this picks "Rec".
		playbackList().performItemClick(null, 1, 1);
		// The intent the app started is passed to buildActivity so the player receives the same
		// extras; setup runs create, start and resume.
		playerController = Robolectric.buildActivity(EvviDorRemotePlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		player = playerController.get();
	}

	View screen() {
		return player.getWindow().getDecorView();
	}

	String info() {
		return text(screen(), R.id.textViewInformation);
	}

	/**
	 * The tests treat the progress as seconds of playback, so 300 stands for five minutes.
	 */
	int position() {
		return ((SeekBar) player.findViewById(R.id.seekBarRemotePlay)).getProgress();
	}

	/** Opens the time and channel popup, turns the channel wheel one item down and presses OK. */
	void playSecondChannel() {
		until("connected", () -> info().equals("connected"));
		click(screen(), R.id.imageButtonRemotePlaySetting);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View v = popup.getContentView();
		WheelView wheel = (WheelView) v.findViewById(R.id.wheelViewChannel);
		// Moves the channel wheel one item on from wherever it stands.
		wheel.setCurrentItem(wheel.getCurrentItem() + 1);
		// The summary still ends in CH 1 here; the new channel takes effect on OK, which also
		// closes the popup.
		assertTrue(text(v, R.id.textViewTimeAndCh).endsWith("CH 1"));
		click(v, R.id.buttonOK);
		assertFalse(popup.isShowing());
	}

	@Test
	public void listsOnlyDvrsThatPlayBackAndOpensThePlayerWithTheDvr() {
		start();
		// product 0 is SHA, whose models cannot play back remotely
		addDvr(0, "Old", "127.0.0.1", "" + dvr.getLivePort(), PASSWORD, false, 1);
		addDvr("Rec", "127.0.0.1", "" + dvr.getLivePort(), PASSWORD, false, 1);
		ListView list = playbackList();
		// the demo DVR and "Rec"
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(EvviDorRemotePlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("127.0.0.1", intent.getStringExtra("RemotePlayAddress"));
		// The port passed to the player is the event/playback port, not the live port the DVR was
		// added with.
		assertEquals("" + dvr.getEventPort(), intent.getStringExtra("RemotePlayPort"));
		assertEquals(USER, intent.getStringExtra("RemotePlayUsername"));
		assertEquals(PASSWORD, intent.getStringExtra("RemotePlayPassword"));
		assertEquals(4, intent.getIntExtra("ChannelAmount", 0));
	}

	@Test
	public void wrongPasswordSaysConnectFailed() {
		mediaPassword = "wrong";
		openPlayer();
		until("failed", () -> info().equals("connect failed"));
	}

	@Test
	public void playsTheChosenChannelThenPausesResumesAndStops() {
		openPlayer();
		playSecondChannel();
		until("playing", () -> info().equals("Play") && position() >= 1);
		// Wheel item 1 appears as CH 2 in the DVR's log, which numbers channels from 1.
		assertTrue(dvrOutput.toString().contains("play CH 2 from "));
		assertTrue(text(screen(), R.id.textViewAppTitle).endsWith(" CH 2"));
		click(screen(), R.id.imageButtonRemotePlayStart);
		assertEquals("Pause", info());
		// The DVR sends a position every 100 ms, so the short wait lets reports already under way
		// land before the paused position is read; the longer wait then shows it no longer moves.
		run(300);
		int nPaused = position();
		run(1500);
		assertEquals(nPaused, position());
		click(screen(), R.id.imageButtonRemotePlayStart);
		assertEquals("Play", info());
		until("goes on", () -> position() > nPaused);
		click(screen(), R.id.imageButtonRemotePlayStop);
		assertEquals("Stopped", info());
		// Stopping resets the seek bar to 0.
		assertEquals(0, position());
	}

	@Test
	public void seeksByFiveMinutesAndStopsPastOneHour() {
		openPlayer();
		playSecondChannel();
		until("playing", () -> position() >= 1);
		click(screen(), R.id.imageButtonSeekForward);
		// One forward seek jumps at least 300 seconds.
		until("at 5 minutes", () -> position() >= 300);
		// stopped and played again, it plays from its start time, not from the seek
		click(screen(), R.id.imageButtonRemotePlayStop);
		click(screen(), R.id.imageButtonRemotePlayStart);
		until("played from its start", () -> position() >= 1 && position() < 300);
		click(screen(), R.id.imageButtonSeekForward);
		until("at 5 minutes again", () -> position() >= 300);
		click(screen(), R.id.imageButtonSeekBack);
		until("back at 0", () -> position() < 300);
		// Twelve five-minute seeks reach an hour; each wait also ends if the player has stopped,
		// because it stops once it passes an hour.
		for (int n = 0; n < 12; n++) {
			click(screen(), R.id.imageButtonSeekForward);
			// Copied into a final local so the lambda can capture it.
			final int nWant = 300 * (n + 1);
			until("at " + nWant, () -> position() >= nWant || info().equals("Stopped"));
		}
		until("stopped past an hour", () -> info().equals("Stopped"));
	}

	@Test
	public void theDayWheelKeepsToTheChosenMonth() {
		openPlayer();
		until("connected", () -> info().equals("connected"));
		click(screen(), R.id.imageButtonRemotePlaySetting);
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView month = (WheelView) v.findViewById(R.id.wheelViewMonth);
		// Month item 0 is January; day item 30 is the 31st.
		month.setCurrentItem(0);
		((WheelView) v.findViewById(R.id.wheelViewDay)).setCurrentItem(30);
		// January 31st, then February: its last day
		month.setCurrentItem(1);
		click(v, R.id.buttonOK);
		Calendar february = Calendar.getInstance();
		february.set(february.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
		// Built from this year's February and its actual last day, so a leap year expects 29. The
		// DVR prints month and day unpadded, and channel 1 because the channel wheel was left on
		// its first item.
		String want = "play CH 1 from " + february.get(Calendar.YEAR) + "/2/" + february.getActualMaximum(Calendar.DAY_OF_MONTH) + " ";
		until(want, () -> dvrOutput.toString().contains(want));
	}

	@Test
	public void leavingThePlayerAnyWayLogsOut() {
		openPlayer();
		until("connected", () -> info().equals("connected"));
		// Taking the player through its whole teardown must end its session, which the DVR logs as
		// playback logout.
		playerController.pause().stop().destroy();
		until("logged out", () -> dvrOutput.toString().contains("playback logout"));
	}

	@Test
	public void backClosesThePopupFirstThenLeaves() {
		openPlayer();
		until("connected", () -> info().equals("connected"));
		click(screen(), R.id.imageButtonRemotePlaySetting);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first back only closes the popup and leaves the player running; the second one
		// finishes the player, and that ends the DVR session too.
		player.onBackPressed();
		assertFalse(popup.isShowing());
		assertFalse(player.isFinishing());
		player.onBackPressed();
		assertTrue(player.isFinishing());
		until("logged out", () -> dvrOutput.toString().contains("playback logout"));
	}
}
