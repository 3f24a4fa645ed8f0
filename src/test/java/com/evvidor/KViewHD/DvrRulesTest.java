/*
 * Calls the activity's DVR-table, view-list and icon methods directly on an activity that is built
 * but never created, so no screen logic interferes. Only the settings test creates activities:
 * pausing one writes the file and creating another reads it back. The model index test uses
 * IndexDVRModel alone.
 */
package com.evvidor.KViewHD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the DVR list rests on: icons, the channel list, the DVR table and the model index. */
@RunWith(RobolectricTestRunner.class)
public class DvrRulesTest {
	final KViewHD app = Robolectric.buildActivity(KViewHD.class).get();

	@Test
	public void iconFollowsChannelsSelectionAndEvents() {
		// The icon is chosen from the model's channel count, the selected count and an events
		// suffix; a negative selected count shows as 0.
		assertEquals(R.drawable.ico_dvr_4_2, app.dvrGetIcoId(false, 4, 2));
		assertEquals(R.drawable.ico_dvr_8_8e, app.dvrGetIcoId(true, 8, 8));
		assertEquals(R.drawable.ico_dvr_16_0, app.dvrGetIcoId(false, 16, -3));
		// more selected than the model has, or a channel count with no icons
		assertEquals(R.drawable.ico_dvr, app.dvrGetIcoId(true, 4, 5));
		assertEquals(R.drawable.ico_dvr, app.dvrGetIcoId(false, 6, 1));
	}

	@Test
	public void channelListPacksDvrAndChannelAndCloseGaps() {
		assertTrue(app.cvlAdd((short) 2, (short) 3));
		// DVR 0 is refused, as is channel 0 in the packed form.
		assertFalse(app.cvlAdd((short) 0, (short) 1));
		assertTrue(app.cvlAdd((short) 1, (short) 1));
		assertTrue(app.cvlAdd((short) 2, (short) 4));
		// The int form packs the DVR in the high 16 bits and the channel in the low 16, so
		// 0x00030001 is DVR 3, channel 1.
		assertTrue(app.cvlAdd(0x00030001));
		assertFalse(app.cvlAdd(0x00030000));
		assertEquals(0x00020003, app.m_naViewList[0]);
		app.cvlDel((short) 1, (short) 1);
		app.cvlDelDVR((short) 2);
		// Deleting leaves holes, so the count stays at 4 until cvlDefragment packs the entries and
		// recounts, leaving one.
		assertEquals(4, app.m_shCountOfViewChannel);
		app.cvlDefragment();
		assertEquals(1, app.m_shCountOfViewChannel);
		assertEquals(0x00030001, app.m_naViewList[0]);
		// With one entry already there, sixteen more adds stop at 16 entries.
		for (int n = 0; n < 16; n++) app.cvlAdd((short) 4, (short) 1);
		assertEquals(16, app.m_shCountOfViewChannel);
	}

	@Test
	public void dvrTableNumbersNewDvrsAndCloseGaps() {
		KViewHD.MyDVRInfo info = app.new MyDVRInfo();
		info.clear();
		info.szAlias = "A";
		app.dvrAdd(info, true);
		// dvrAdd with true assigns m_shNextDVR to a zero shDVR, giving 1, then 2, with 3 next.
		assertEquals(1, info.shDVR);
		info.shDVR = 0;
		info.szAlias = "B";
		app.dvrAdd(info, true);
		assertEquals(2, app.m_dvrinfoList[1].shDVR);
		assertEquals(3, app.m_shNextDVR);
		// a copy: the table keeps its own record
		info.szAlias = "C";
		assertEquals("B", app.m_dvrinfoList[1].szAlias);
		// dvrDel only nulls the slot; dvrDefragment shifts later records down and fixes the count.
		app.dvrDel((short) 1);
		assertNull(app.m_dvrinfoList[0]);
		app.dvrDefragment();
		assertEquals(1, app.m_nCountOfDVR);
		assertEquals("B", app.m_dvrinfoList[0].szAlias);
	}

	@Test
	public void settingsFileKeepsEveryDvrFieldAndTheChannelList() {
		KViewHD.MyDVRInfo info = app.new MyDVRInfo();
		info.clear();
		// longer than the 64 bytes its record holds
		info.szAlias = "Shop " + "x".repeat(70);
		info.szAddress = "127.0.0.1";
		info.nMobilePort = 18004;
		info.szMobilePassword = "1234";
		info.setEventEnable(true);
		info.boolarySelectedChannel[2] = true;
		info.byCountOfSelectedChannels = 1;
		// The first activity is created so that pausing it writes the file that the second
		// activity's create reads.
		org.robolectric.android.controller.ActivityController<KViewHD> controller = Robolectric.buildActivity(KViewHD.class).create();
		KViewHD first = controller.get();
		first.dvrAdd(info, true);
		first.cvlAdd((short) 2, (short) 3);
		controller.pause();
		KViewHD next = Robolectric.buildActivity(KViewHD.class).create().get();
		assertEquals(first.m_nCountOfDVR, next.m_nCountOfDVR);
		KViewHD.MyDVRInfo read = next.m_dvrinfoList[next.m_nCountOfDVR - 1];
		// Only the first 64 characters survive; the alias is all ASCII, so that matches the
		// 64-byte field.
		assertEquals(info.szAlias.substring(0, 64), read.szAlias);
		assertEquals("127.0.0.1", read.szAddress);
		assertEquals(18004, read.nMobilePort);
		assertEquals("1234", read.szMobilePassword);
		assertTrue(read.isEventEnable());
		assertTrue(read.boolarySelectedChannel[2]);
		assertEquals(info.model.nModel, read.model.nModel);
		assertEquals(first.m_shCountOfViewChannel, next.m_shCountOfViewChannel);
		assertArrayEquals(first.m_naViewList, next.m_naViewList);
	}

	@Test
	public void modelIndexFindsModelsByNameIdAndPlace() {
		IndexDVRModel index = new IndexDVRModel();
		IndexDVRModel.ModelInfo br = index.modelFromName("BR1611P");
		assertEquals(0x05030510, br.nModel);
		assertEquals(br, index.modelFromHex(0x05030510));
		assertNull(index.modelFromHex(0x05030511));
		// A model can be found by its full name or by its product prefix plus the rest of the
		// name.
		assertEquals(index.modelFromName("SHA108.V2"), index.modelFromName("SHA", "108.V2"));
		assertEquals("SHA104", index.modelFromDefault().szModelName);
		assertNull(index.modelFromIndex(0, 99));
		assertEquals("", index.productGetName(99));
		int nProduct = index.productGetIndex(br.byProduct);
		// A product index and a model index taken from a model lead back to that same model.
		assertEquals(br, index.modelFromIndex(nProduct, index.modelGetIndex(br.nModel)));
		assertTrue(br.rxRemotePlay());
		assertFalse(index.modelFromName("SHA104").rxRemotePlay());
	}
}
