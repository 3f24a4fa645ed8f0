package com.evvidor.KViewHD;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInDVR;

/**
 * Starts KViewHD as a user does, with a stand-in DVR on this machine, and drives it through its
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String USER = "admin", PASSWORD = "1234";
	/** what addDvr types as the event and playback password */
	String mediaPassword = PASSWORD;
	StandInDVR dvr;
	final ByteArrayOutputStream dvrOutput = new ByteArrayOutputStream();
	ActivityController<KViewHD> controller;
	KViewHD app;

	@Before
	public void startDvr() throws Exception {
		dvr = new StandInDVR(0, 0, USER, PASSWORD, 16, new PrintStream(dvrOutput, true));
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		dvr.close();
	}

	KViewHD start() {
		controller = Robolectric.buildActivity(KViewHD.class).setup();
		app = controller.get();
		return app;
	}

	/** Lets the main looper and the app's threads work for a while. */
	static void run(long lMillis) {
		for (long l = 0; l < lMillis; l += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** A copy of the picture an image shows, or null while it shows none. */
	static int[] picture(ImageView image) {
		Drawable drawable = image.getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bitmap == null) return null;
		int[] naPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(naPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return naPixels;
	}

	/** True when a new picture comes to the image within a few seconds. */
	static boolean framesShow(ImageView image) {
		int[] naBefore = picture(image);
		for (int n = 0; n < 150; n++, run(20)) {
			int[] naNow = picture(image);
			if (naNow != null && !Arrays.equals(naNow, naBefore)) return true;
		}
		return false;
	}

	static void until(String what, BooleanSupplier condition) {
		for (int n = 0; n < 500 && !condition.getAsBoolean(); n++) run(20);
		assertTrue(what, condition.getAsBoolean());
	}

	void click(View parent, int nId) {
		View v = parent.findViewById(nId);
		assertTrue("shown " + nId, v != null && v.isShown());
		v.performClick();
		run(20);
	}

	String text(View parent, int nId) {
		return ((TextView) parent.findViewById(nId)).getText().toString();
	}

	View tile(int n) {
		return app.findViewById(StartKViewHD.TILES[n]);
	}

	/** The DVR list popup, opened from the toolbar when it is not showing. */
	View dvrList() {
		if (app.mBottomToolbarBtnSetup == null || !app.mBottomToolbarBtnSetup.isShowing()) {
			click(app.getWindow().getDecorView(), R.id.imageButtonSetupApp);
		}
		return app.mBottomToolbarBtnSetup.getContentView();
	}

	/** The add dialog, filled and confirmed; returns the dialog (still open when a check fails). */
	AlertDialog addDvr(String szAlias, String szAddress, String szPort, String szPassword, boolean boolEvents, int... naChannels) {
		return addDvr(-1, szAlias, szAddress, szPort, szPassword, boolEvents, naChannels);
	}

	/** The same, with the product spinner set to nProduct first (-1 keeps the default model). */
	AlertDialog addDvr(int nProduct, String szAlias, String szAddress, String szPort, String szPassword, boolean boolEvents, int... naChannels) {
		click(dvrList(), R.id.buttonDVRAdd);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View v = dialog.findViewById(R.id.textViewLayoutTitle).getRootView();
		if (nProduct >= 0) {
			((android.widget.Spinner) v.findViewById(R.id.spinnerModelH)).setSelection(nProduct);
			run(100);
		}
		((EditText) v.findViewById(R.id.editTextAlias)).setText(szAlias);
		((EditText) v.findViewById(R.id.editTextIP)).setText(szAddress);
		((EditText) v.findViewById(R.id.editTextPort)).setText(szPort);
		((EditText) v.findViewById(R.id.editTextPassword)).setText(szPassword);
		((EditText) v.findViewById(R.id.editTextPortEvent)).setText("" + dvr.getEventPort());
		((EditText) v.findViewById(R.id.editTextPasswordEvent)).setText(mediaPassword);
		if (boolEvents) click(v, R.id.checkBoxEvent);
		int[] naBoxes = { R.id.checkBoxCH01, R.id.checkBoxCH02, R.id.checkBoxCH03, R.id.checkBoxCH04 };
		for (int n : naChannels) click(v, naBoxes[n - 1]);
		click(v, R.id.buttonOK);
		return dialog;
	}

	/** Adds a DVR on the stand-in DVR and restarts live view from the DVR list, as a user does. */
	void addDvrAndView(String szAlias, String szPassword, boolean boolEvents, int... naChannels) {
		addDvr(szAlias, "127.0.0.1", "" + dvr.getLivePort(), szPassword, boolEvents, naChannels);
		restartView();
	}

	/** Starts the app, adds "Shop" on the stand-in DVR with these channels, and waits until its first channel is connected. */
	void startWatchingShop(int... naChannels) {
		start();
		addDvrAndView("Shop", PASSWORD, false, naChannels);
		until("connected", () -> tile(1).findViewById(R.id.imageButtonSnapshot).isShown());
	}

	/**
	 * Stops and starts live view with the DVR list's button, which takes no click within half a
	 * second of the start or of its last switch.
	 */
	void restartView() {
		View list = dvrList();
		sleep(600);
		click(list, R.id.buttonViewStart);
		sleep(600);
		click(list, R.id.buttonViewStart);
		click(list, R.id.buttonClose);
	}

	static void sleep(long l) {
		try {
			Thread.sleep(l);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	int listCount(View parent, int nId) {
		return ((ListView) parent.findViewById(nId)).getAdapter().getCount();
	}
}
