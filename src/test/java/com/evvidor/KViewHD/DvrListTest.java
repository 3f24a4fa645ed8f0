/*
 * Exercises the DVR list popup from the toolbar: listing, starting and stopping live view, adding,
 * checking, editing, deleting and persisting DVRs. Each test starts the activity, which begins
 * with one DVR already listed, and works through the dialogs as a user does. Results are read back
 * from the popup's rows and from the activity's fields m_dvrinfoList, m_nCountOfDVR and
 * m_shCountOfViewChannel.
 */
package com.evvidor.KViewHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The DVR list popup: the list, add, edit, delete and the settings file. */
public class DvrListTest extends AppTest {

	ListView list() {
		return (ListView) dvrList().findViewById(R.id.listViewDVRList);
	}

	/** Row n of the list on screen, laid out as the list shows it. */
	View row(int n) {
		ListView lv = list();
		// A ListView creates no child views until it is measured and laid out, so without this
		// getChildAt would return null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 300, 600);
		return lv.getChildAt(n);
	}

	int icon(View row) {
		// The Robolectric shadow reports the resource id the row's drawable was inflated from, so
		// icons compare as R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsDvrsAndItsButtonStopsAndStartsLiveView() {
		start();
		View r = row(0);
		assertEquals("KView Demo", text(r, R.id.textView1));
		assertEquals("dvr-demo.example", text(r, R.id.textView2));
		// a 4 channel model with one channel chosen, events off
		assertEquals(R.drawable.ico_dvr_4_1, icon(r));
		ImageView start = (ImageView) dvrList().findViewById(R.id.buttonViewStart);
		sleep(600);
		assertEquals(R.drawable.selector_dvrlist_btnviewstop, shadowOf(start.getDrawable()).getCreatedFromResId());
		// Stopping live view blanks tile 0's title and swaps the button's drawable to the start
		// selector.
		click(dvrList(), R.id.buttonViewStart);
		assertEquals("", text(tile(0), R.id.textView1));
		assertEquals(R.drawable.selector_dvrlist_btnviewstart, shadowOf(start.getDrawable()).getCreatedFromResId());
		sleep(600);
		click(dvrList(), R.id.buttonViewStart);
		// The restart needs main looper time before tile 0 shows its channel title again.
		run(200);
		assertEquals("KView Demo CH 1", text(tile(0), R.id.textView1));
	}

	@Test
	public void addedDvrShowsAtOnceWithItsChannelsAndDefaults() {
		start();
		row(0);
		// Empty port, events on, channels 1 and 2: the icon becomes the four-channel, two-selected
		// variant with the events suffix.
		addDvr("Shop", "127.0.0.1", "", PASSWORD, true, 1, 2);
		assertEquals(2, list().getCount());
		View r = row(1);
		assertEquals("Shop", text(r, R.id.textView1));
		assertEquals("127.0.0.1", text(r, R.id.textView2));
		assertEquals(R.drawable.ico_dvr_4_2e, icon(r));
		KViewHD.MyDVRInfo info = app.m_dvrinfoList[1];
		// an empty port and user name take the model's defaults
		assertEquals(info.model.nDefaultMobilePort, info.nMobilePort);
		assertEquals(info.model.szDefaultMobileUsername, info.szMobileUsername);
		// Three view channels: the first DVR's one plus the two just added.
		assertEquals(3, app.m_shCountOfViewChannel);
	}

	@Test
	public void addDialogChecksItsFields() {
		start();
		// Each case spoils one field (alias, address, a port above 65535, a port that is not a
		// number, password) and gives the toast it must produce.
		String[][] cases = {
				{ "", "127.0.0.1", "80", PASSWORD, app.getString(R.string.szRequireTitle) },
				{ "Shop", "", "80", PASSWORD, app.getString(R.string.szRequireAddress) },
				{ "Shop", "127.0.0.1", "70000", PASSWORD, app.getString(R.string.szInvalidPortString) },
				{ "Shop", "127.0.0.1", "80a", PASSWORD, app.getString(R.string.szInvalidPortString) },
				{ "Shop", "127.0.0.1", "80", "", app.getString(R.string.szRequirePassword) } };
		for (String[] c : cases) {
			AlertDialog dialog = addDvr(c[0], c[1], c[2], c[3], false);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// A failed check leaves the dialog open, so it is dismissed here before the next case
			// opens a new one.
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
		// No case adds anything; only the first DVR remains.
		assertEquals(1, app.m_nCountOfDVR);
	}

	@Test
	public void modelSpinnersSetTheModelAndItsChannelBoxes() {
		start();
		click(dvrList(), R.id.buttonDVRAdd);
		View v = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewLayoutTitle).getRootView();
		// The add dialog opens on its default model before any spinner changes.
		assertEquals("BR401", text(v, R.id.textViewModelDisplay));
		// SHA, then its second model: 8 inputs, 4 at a time
		((Spinner) v.findViewById(R.id.spinnerModelH)).setSelection(0);
		run(100);
		((Spinner) v.findViewById(R.id.spinnerModelL)).setSelection(1);
		run(100);
		assertEquals("SHA108", text(v, R.id.textViewModelDisplay));
		assertEquals(View.VISIBLE, v.findViewById(R.id.checkBoxCH08).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.checkBoxCH09).getVisibility());
		int[] boxes = { R.id.checkBoxCH01, R.id.checkBoxCH02, R.id.checkBoxCH03, R.id.checkBoxCH04, R.id.checkBoxCH05 };
		// Five boxes are clicked, but only four channels may be chosen at a time: the fifth stays
		// unchecked and a message dialog explains why.
		for (int id : boxes) click(v, id);
		assertFalse(((CheckBox) v.findViewById(R.id.checkBoxCH05)).isChecked());
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.szFourCH), shadowOf(message).getMessage().toString());
	}

	@Test
	public void tappingADvrEditsIt() {
		start();
		addDvr("Shop", "127.0.0.1", "", PASSWORD, false, 1);
		row(1);
		// Clicks list position 1 with no row view; the item click alone opens the edit dialog.
		list().performItemClick(null, 1, 1);
		View v = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewLayoutTitle).getRootView();
		assertEquals(app.getString(R.string.szDeviceEdit), text(v, R.id.textViewLayoutTitle));
		assertEquals("Shop", text(v, R.id.editTextAlias));
		((android.widget.EditText) v.findViewById(R.id.editTextAlias)).setText("Office");
		click(v, R.id.buttonOK);
		// Editing replaces the row in place, so the list count stays at 2.
		assertEquals("Office", text(row(1), R.id.textView1));
		assertEquals(2, list().getCount());
	}

	@Test
	public void deleteRemovesTheMarkedDvrsAndTheirChannels() {
		start();
		addDvr("Shop", "127.0.0.1", "", PASSWORD, false, 1);
		addDvr("Office", "127.0.0.1", "", PASSWORD, false, 1, 2);
		row(0);
		// Cancel deletes none
		click(dvrList(), R.id.buttonDVRDel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) dialog.findViewById(R.id.listViewDVRList)).performItemClick(null, 1, 1);
		click(dialog.findViewById(R.id.buttonCancel).getRootView(), R.id.buttonCancel);
		assertEquals(3, app.m_nCountOfDVR);
		// mark two, unmark one, mark it again, OK
		click(dvrList(), R.id.buttonDVRDel);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) dialog.findViewById(R.id.listViewDVRList);
		// Position 0 is marked and position 2 is toggled three times, ending marked, so positions
		// 0 and 2 go and "Shop" moves up to row 0.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		lv.performItemClick(null, 2, 2);
		lv.performItemClick(null, 2, 2);
		click(dialog.findViewById(R.id.buttonOK).getRootView(), R.id.buttonOK);
		assertEquals(1, app.m_nCountOfDVR);
		assertEquals(1, list().getCount());
		assertEquals("Shop", text(row(0), R.id.textView1));
		// The deleted DVRs take their three view channels with them, leaving Shop's one.
		assertEquals(1, app.m_shCountOfViewChannel);
	}

	@Test
	public void settingsAreWrittenOnPauseAndReadOnTheNextStart() {
		start();
		addDvr("Shop", "127.0.0.1", "" + dvr.getLivePort(), PASSWORD, true, 2);
		click(app.getWindow().getDecorView(), R.id.imageButtonLayout);
		// Choosing 1x1 from the layout popup should also survive the restart.
		click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.buttonView1x1);
		// Pausing writes the settings; controller is nulled so the @After step does not tear the
		// same activity down twice.
		controller.pause().stop().destroy();
		controller = null;
		start();
		assertEquals(2, app.m_nCountOfDVR);
		KViewHD.MyDVRInfo info = app.m_dvrinfoList[1];
		assertEquals("Shop", info.szAlias);
		assertEquals(dvr.getLivePort(), info.nMobilePort);
		assertTrue(info.isEventEnable());
		assertTrue(info.boolarySelectedChannel[1]);
		// Two view channels: the first DVR's one and Shop's channel 2.
		assertEquals(2, app.m_shCountOfViewChannel);
		// the 1x1 layout came back: one tile
		assertTrue(tile(0) != null && tile(1) == null);
		assertEquals("Shop", text(row(1), R.id.textView1));
	}
}
