/*
 * Drives the KViewHD activity under Robolectric to check its layout controls: the grid-size popup
 * and its paging buttons, turning to landscape, the exit question on back, the manual button and
 * the separate setup screen. Most tests start the app through AppTest's helpers and then act on
 * views found by id; layoutToolbar opens the grid popup that two of them use. The last three build
 * the activity directly, set or read its fields and call its layout methods, so they check the
 * paging arithmetic and the screen classification in isolation.
 */
package com.evvidor.KViewHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The layout toolbar, turning the device, back, the help dialog and DVRSetupActivity. */
public class LayoutTest extends AppTest {

	/**
	 * Takes the newest popup window as the one the layout button opened, so nothing else may open
	 * a popup between the click and this lookup.
	 */
	View layoutToolbar() {
		click(app.getWindow().getDecorView(), R.id.imageButtonLayout);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void layoutToolbarChangesTheGridAndPages() {
		start();
		// With the demo DVR's channel this makes two channels, enough to page through in 1x1 but
		// not in 2x2.
		addDvrAndView("Shop", PASSWORD, false, 1);
		View bar = layoutToolbar();
		// a small portrait screen offers 1x1 and 2x2 only
		assertEquals(View.GONE, bar.findViewById(R.id.buttonView4x4).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.buttonView3x3).getVisibility());
		assertNotNull(tile(3));
		click(bar, R.id.buttonView1x1);
		// After 1x1 only tile 0 is left.
		assertNull(tile(1));
		// In 1x1 the one-step paging buttons show and the four-step ones are hidden.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.buttonViewNext1).getVisibility());
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.buttonViewNext4).getVisibility());
		assertEquals("KView Demo CH 1", text(tile(0), R.id.textView1));
		// One step forward moves from the demo channel to the Shop channel, and one step back
		// returns.
		click(bar, R.id.buttonViewNext1);
		assertEquals("Shop CH 1", text(tile(0), R.id.textView1));
		click(bar, R.id.buttonViewPrev1);
		assertEquals("KView Demo CH 1", text(tile(0), R.id.textView1));
		click(bar, R.id.buttonView2x2);
		assertNotNull(tile(3));
		// two channels fit on one page of four: no paging
		click(bar, R.id.buttonViewNext4);
		assertEquals(0, app.mbyteViewOffset);
	}

	@Test
	public void turningRebuildsTheGridAndLandscapeHidesTheToolbar() {
		start();
		dvrList();
		assertTrue(app.mBottomToolbarBtnSetup.isShowing());
		// The qualifiers switch the resources to landscape, and configurationChange hands the new
		// orientation to the activity; run(100) gives the rebuild time to finish.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		run(100);
		// The portrait setup toolbar popup is gone after turning.
		assertNull(app.mBottomToolbarBtnSetup);
		assertEquals("KView Demo CH 1", text(tile(0), R.id.textView1));
		View toolbar = app.findViewById(R.id.includeToolbar);
		click(app.getWindow().getDecorView(), R.id.imageButtonBarHide);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		click(app.getWindow().getDecorView(), R.id.imageButtonBarShow);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// Once the toolbar is back, the show button is hidden again.
		assertEquals(View.INVISIBLE, app.findViewById(R.id.imageButtonBarShow).getVisibility());
		// landscape offers every grid
		click(layoutToolbar(), R.id.buttonView4x4);
		// 4x4 gives sixteen tiles, so index 15 exists.
		assertNotNull(tile(15));
	}

	@Test
	public void backAsksBeforeLeaving() {
		start();
		app.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.szExitConfirmMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// run(50) lets the work posted by the dialog button run before isFinishing is read.
		run(50);
		assertFalse(app.isFinishing());
		app.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		assertTrue(app.isFinishing());
	}

	@Test
	public void hiddenManualButtonOpensTheHelpDialog() {
		start();
		View manual = app.findViewById(R.id.imageButtonUsermanual);
		// The view is invisible but performClick still runs its listener, which is what this test
		// relies on.
		assertEquals(View.INVISIBLE, manual.getVisibility());
		manual.performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(app.getString(R.string.szUsermanual), shadowOf(help).getTitle().toString());
	}

	@Test
	public void dvrSetupActivityOpensOnItsOwnScreen() {
		DVRSetupActivity setup = Robolectric.buildActivity(DVRSetupActivity.class).setup().get();
		// performClick returns true only when a click listener is set, so this checks that OK has
		// one.
		assertTrue(setup.findViewById(R.id.buttonOK).performClick());
	}

	@Test
	public void pagingWrapsTheOffsetAndSnapsItToPages() {
		// Built but not created: the channel array and counters are filled by hand with ten
		// channels.
		KViewHD app = Robolectric.buildActivity(KViewHD.class).get();
		for (int n = 0; n < 10; n++) app.mthreadArrayChannel[n] = app.new ThreadChannel();
		app.mshortCountOfViewChannel = 10;
		app.mbyteViewOffset = -4;
		app.layoutViewThreadDisplay((byte) 4);
		// With pages of 4 and ten channels, an offset of -4 wraps to 6 (-4 + 10); channel 5 is
		// hidden, and 6 to 9 are shown.
		assertEquals(6, app.mbyteViewOffset);
		assertTrue(app.mthreadArrayChannel[5].mboolInvisible);
		assertFalse(app.mthreadArrayChannel[6].mboolInvisible);
		assertFalse(app.mthreadArrayChannel[9].mboolInvisible);
		app.mbyteViewOffset = 10;
		app.layoutViewThreadDisplay((byte) 1);
		// An offset of 10 equals the channel count and wraps to 0 for pages of 1; only channel 0
		// stays visible.
		assertEquals(0, app.mbyteViewOffset);
		assertFalse(app.mthreadArrayChannel[0].mboolInvisible);
		assertTrue(app.mthreadArrayChannel[1].mboolInvisible);
		app.mbyteViewOffset = 6;
		app.layoutOffsetChannel((byte) 4);
		// Offset 6 with pages of 4 snaps to 4, the start of its page (6 - 6 % 4).
		assertEquals(4, app.mbyteViewOffset);
		app.mbyteViewOffset = 8;
		app.layoutOffsetChannel((byte) 9);
		// Offset 8 with pages of 9 snaps to 0 (8 - 8 % 9).
		assertEquals(0, app.mbyteViewOffset);
	}

	@Test
	public void smallPortraitScreenLimitsTheGrids() {
		KViewHD app = Robolectric.buildActivity(KViewHD.class).create().get();
		assertTrue(app.mDisplayInfo.boolSmallPortrait);
		assertTrue(app.mDisplayInfo.boolSmallLandscape);
		assertTrue(app.mDisplayInfo.boolPortrait2x2View);
		assertFalse(app.mDisplayInfo.boolPortrait3x3View);
		assertFalse(app.mDisplayInfo.boolPortrait4x4View);
		// Robolectric's default screen is 320 by 470 dp, and the asserted values put the longer
		// side in ndpX.
		assertEquals(470, app.mDisplayInfo.ndpX);
		assertEquals(320, app.mDisplayInfo.ndpY);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void largeScreenAllowsEveryGrid() {
		KViewHD app = Robolectric.buildActivity(KViewHD.class).create().get();
		assertFalse(app.mDisplayInfo.boolSmallPortrait);
		assertTrue(app.mDisplayInfo.boolPortrait4x4View);
		// 48 is the landscape toolbar height in pixels that this screen size is expected to give.
		assertEquals(48, app.mDisplayInfo.nPixelToolbarHeightL);
	}
}
