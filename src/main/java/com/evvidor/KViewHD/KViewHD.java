/*
 * Runs a live viewer for remote video devices that are reached by address and port and have up to
 * 16 channels each. Devices and a packed list of watched channels are loaded from a private
 * settings file made of 256-byte blocks. One ThreadChannel runs per selected channel, and its
 * frames are shown in a grid of 1, 4, 9 or 16 tiles or in an enlarged popup. Channel threads never
 * touch views: they post WhatMsg codes, tagged with their slot and thread id, to mhandlerChannel,
 * which updates the views on the UI thread. Per-device ThreadEventView threads add rows to a
 * synchronized event list, and mhandlerUpdate copies that list into the event popup once a second.
 * Dialogs edit copies of a device and write them back on OK. Running threads read mdvrinfoDVRs, a
 * snapshot that layoutListDVRs takes when viewing starts, resets or resumes.
 */
package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.evvidor.RemotePlayer.EvviDorRemotePlayerActivity;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tw.com.evvidor.KViewJNI;

public class KViewHD extends Activity {


	/**
	 * Holds the views of one grid tile, looked up by layoutRegisterVideoButton. A field is null
	 * when the current layout has no such tile, so every user checks for null before touching it.
	 */
	class VideoViewObjs {
		ImageView imageView;
		View btnRecord;
		View btnRecording;
		View btnSnapshot;
		View btnPlayback;
		TextView tvTitle;
		TextView tvConnection;
		TextView tvStatus;
	};

	
	/****************************************************** 
	     Constant Values
	*******************************************************/
	final int m_nMaxOfDVR = 16;
	/**
	 * The watched-channel list and the thread array both have 16 entries, the same size as the
	 * device list. A tile index, a thread slot and a device slot therefore share the range 0 to
	 * 15, and several loops rely on that.
	 */
	final int m_nMaxOfViewListChannel = 16;
	final int m_nMaxOfViewAtSametime = 16;
	final int m_nSizeMultiplier = 100;

	// Power Saving Mode
	private final int ECO_STATE0 = 0;
	private final int ECO_STATE1 = 1;
	/**
	 * ThreadChannel compares the counted seconds against 1800. At that value or above it closes
	 * its connection, and ThreadEcoTimeCounter stops raising the count once it reaches this limit.
	 */
	private final int ECO_STATE2 = 1800;
	private final int ECO_STATE3 = 1801;

	// KView.INI
	private final int INILINE_DEF_BytesPerLine = 256;
	/**
	 * Every settings record is one 256-byte block: a 4-byte big-endian record ID, a 4-byte size,
	 * then the payload from offset 8, zero-padded to the end of the block. iniRead reads the file
	 * in blocks of exactly this size, so a writer that makes any block longer or shorter shifts
	 * every record after it and breaks loading.
	 */
	private final int INILINE_DEF_BytesPerValue = 4;
	/**
	 * These are the record IDs that iniRead dispatches on: 257 for one group of device fields, 258
	 * for app settings and 259 for the channel list. ID 260 and any other ID fall into the default
	 * branch and are skipped.
	 */
	private final int INILINE_DVRInfo1 = INILINE_DEF_BytesPerLine + 1;
	private final int INILINE_AppSetting = INILINE_DEF_BytesPerLine + 2;
	private final int INILINE_ChList = INILINE_DEF_BytesPerLine + 3;
	private final int INILINE_DVRInfo2 = INILINE_DEF_BytesPerLine + 4;
	/**
	 * Item codes follow the device slot inside a 257 record, and iniLineReadDVRInfo1 picks the
	 * field layout by this code. iniWrite writes code 6 for the basic fields and ThreadIniWritter
	 * writes code 1; both writers then write codes 2 to 5 in order.
	 */
	private final int INILINE_DVRInfo1_ints = 1;
	private final int INILINE_DVRInfo1_address = 2;
	private final int INILINE_DVRInfo1_mobile = 3;
	private final int INILINE_DVRInfo1_media = 4;
	private final int INILINE_DVRInfo1_chs = 5;
	private final int INILINE_DVRInfo1_ints2 = 6;
	private final int INILINE_AppSetting_1st = 1;
	private final int INILINE_AppSetting_2nd = 2;

	// For Handler Message
	private final int HDANDLERUPDATE_TIME = 1000;
	/**
	 * These are the message codes for mhandlerUpdate: 1000 is the one-second tick, 1001 has no
	 * action in the handler, and 1002 refreshes the enlarged popup.
	 */
	private final int HDANDLERUPDATE_VIEWTITLE = HDANDLERUPDATE_TIME + 1;
	private final int HDANDLERUPDATE_ALERTVIEW = HDANDLERUPDATE_VIEWTITLE + 1;
	private final int OneThousandMillis = 1000;

	// Popup Windows
	PopupWindow mBottomToolbarBtnEventList;
	

	private int m_nBottombarDropdownL = 0;
	private int m_nBottombarDropdownP = 0;
	private int m_nSizeFactorW = -1;
	private int m_nSizeFactorH = -1;
	private int m_nSizeW = -1;
	private int m_nSizeH = -1;
	private int m_nW100DPI = -1;
	private int m_nH100DPI = -1;
	/**
	 * Holds 0 for landscape and 1 for portrait, and is set by layoutGetDisplayInfo and
	 * onConfigurationChanged. Code that compares it with Configuration.ORIENTATION_PORTRAIT works
	 * because that constant is 1.
	 */
	private int m_nOrientation = -1;
	/**
	 * The event handlers remove index 99 before adding a row at the front once the list holds more
	 * than 99 rows, so the list stays at 100 rows at most.
	 */
	private int mnMaxOfEventItem = 99;
	ListView mlvEventView;
	/**
	 * Event threads and the Clear button set this flag, and the one-second tick clears it after
	 * rebuilding the event popup's adapter. While the popup is hidden the flag stays set, so the
	 * first tick after the popup reopens shows the rows added meanwhile.
	 */
	private boolean mboolEventHappened;

	/**
	 * Holds the time of the last accepted tap on the start/stop button. A tap less than 500 ms
	 * after it is ignored, so a double tap cannot start and stop the threads at once.
	 */
	private long mlVideoLastSwitchTime = System.currentTimeMillis();
	/**
	 * Name of the private settings file, which is opened with openFileInput and openFileOutput.
	 */
	final String m_szINI = "KGuardKView00103";
	final String m_szHeader = "Sample Vendor Corp. KView.";

	private int m_nViewSplitModeCurrent = 1;
	private int m_nViewSplitModePrevious = 1;

	/**
	 * Stored in both the settings file and the saved instance state. It stays -1 until one of them
	 * supplies a value.
	 */
	private int m_nContentView = -1;
	/**
	 * Number of grid tiles: 1, 4, 9 or 16. onCreate sets 16 before iniRead, iniLineReadAppSetting
	 * turns any other stored value into 16, and layoutPortrait may lower it so the grid fits the
	 * screen.
	 */
	private int mnLayoutVideo = -1;

	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	/**
	 * Native bridge used by every channel thread and event thread. Each thread passes its own
	 * handle, obtained from mobileCreate or eventConnect.
	 */
	private KViewJNI mjniKView = new KViewJNI();

	// Global Setting
	short m_shNextDVR = 1;
	/**
	 * Number of filled slots at the front of m_dvrinfoList. dvrAdd appends at this index. dvrDel
	 * leaves gaps, and dvrDefragment closes them and recounts.
	 */
	int m_nCountOfDVR = 0;
	/**
	 * Number of used entries at the front of m_naViewList.
	 */
	short m_shCountOfViewChannel = 0;
	/**
	 * Device list as edited and saved. Its slot order is the row order of the setup list and of
	 * mlistDVR.
	 */
	final MyDVRInfo[] m_dvrinfoList = new MyDVRInfo[m_nMaxOfDVR];
	/**
	 * Snapshot of m_dvrinfoList taken by layoutListDVRs. Channel and event threads read only this
	 * copy, so edits reach them only after the next start, reset or resume.
	 */
	final MyDVRInfo[] mdvrinfoDVRs = new MyDVRInfo[m_nMaxOfDVR];
	private final IndexDVRModel mIndexDVRModel = new IndexDVRModel();
	/**
	 * Watched channels, each packed as the DVR number in the high 16 bits and the channel number
	 * in the low 16 bits; 0 marks a free entry. Example: DVR 2, channel 3 packs to (2 << 16) + 3 =
	 * 131075.
	 */
	final int[] m_naViewList = new int[m_nMaxOfViewListChannel];

	/**
	 * m_byViewOffset is the offset stored in the settings file. mbyteViewOffset, below, is the
	 * live offset: the thread slot shown in the first tile of the grid.
	 */
	byte m_byViewOffset = 0;
	byte mbyteViewOffset = 0;
	

	/**
	 * Enlarged single-channel popup. It is created on the first double tap and reused after that.
	 */
	AlertDialogVideo malertdialogvideoView;
	/**
	 * Thread slot shown in the popup, or -1 after the popup has been dismissed.
	 */
	int mnAlertView;
	ImageView mivAlertViewImage;
	TextView mtvAlertViewStatus;
	TextView mtvAlertViewConnection;
	View mbtnAlertViewRecording;
	
	/**
	 * Number of channel threads started by layoutViewThreadInit. They fill slots 0 up to this
	 * count minus 1, and both paging and popup flings wrap within this range.
	 */
	short mshortCountOfViewChannel = 0;

	/**
	 * Same image views as mViewObj[n].imageView; threadFrameDisplay draws frames through this
	 * array.
	 */
	ImageView[] m_imageView = new ImageView[m_nMaxOfViewAtSametime];
	ThreadChannel[] mthreadArrayChannel = new ThreadChannel[m_nMaxOfViewAtSametime];
	/**
	 * One entry per tile, seeded with the current time by initVariables.
	 */
	long[] m_laClickTime = new long[m_nMaxOfViewAtSametime];
	/**
	 * Event threads, indexed by device slot rather than by thread slot.
	 */
	ThreadEventView[] mthreadArrayEventView = new ThreadEventView[m_nMaxOfViewAtSametime];
	/**
	 * Refreshed once a second by the tick. Channel threads format it into record and snapshot file
	 * names, so a name carries the time of the last tick.
	 */
	private Time mtimeNow = new Time();

	private final int UITASK_RESETVIEW = 1;
	private final int UITASK_LOADVIEWTITLE = 2;

	/**
	 * mboolIniChanged marks unsaved settings. mboolIniWritting stops a second writer from opening
	 * the file while another writer is still writing it.
	 */
	private boolean mboolIniChanged = false;
	private boolean mboolIniWritting = false;

	/**
	 * Screen figures normalised by layoutGetDisplayInfo, so the Width fields hold the longer side
	 * whatever the current orientation.
	 */
	final DisplayInfo mDisplayInfo = new DisplayInfo();

	/**
	 * Tile views of the current layout, indexed by tile position.
	 */
	private VideoViewObjs[] mViewObj = new VideoViewObjs[m_nMaxOfViewAtSametime];
	
	
	private final String m_szLastContentMode = "LastContent";
	private final String m_szLastViewMode = "LastView";
	
	/**
	 * mecoCountSeconds is written by ThreadEcoTimeCounter and read on every pass of each
	 * ThreadChannel loop: 0 means normal streaming, 1 to 1799 the low-traffic mode, and 1800 or
	 * more disconnected.
	 */
	private boolean mecoActived = false;
	private int mecoCountSeconds = 0;

	/**
	 * Subfolder names under mszPathKViewHD. The file names that channel threads keep start with
	 * these folders, so joining a name to mszPathKViewHD gives the full path.
	 */
	String mszRecordFoldername = "Record";
	String mszSnapshotFoldername = "Snapshot";

	// Every DVR's event thread adds to this list, so it is synchronized.
	List<HashMap<String, String>> mlistEventView = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
	/**
	 * Rows of the setup list, one per filled slot of m_dvrinfoList and in the same order, each
	 * with the keys pic, title and ip. The setup list's adapter reads this list itself, so code
	 * that changes it then calls invalidateViews.
	 */
	ArrayList<HashMap<String, Object>> mlistDVR = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * PTZ command codes, derived from stop: stop is 0, zoom out 5, zoom in 6, focus far 7, focus
	 * near 8, up 9, down 10, left 11 and right 12. threadPTZSend passes them to the native call
	 * unchanged.
	 */
	final int ptz_cmd_stop = 0;
	final int ptz_cmd_zoomin = ptz_cmd_stop + 6;
	final int ptz_cmd_zoomout = ptz_cmd_zoomin - 1;
	final int ptz_cmd_focusnear = ptz_cmd_stop + 8;
	final int ptz_cmd_focusfar = ptz_cmd_focusnear - 1;
	final int ptz_cmd_up = ptz_cmd_stop + 9;
	final int ptz_cmd_down = ptz_cmd_up + 1;
	final int ptz_cmd_left = ptz_cmd_up + 2;
	final int ptz_cmd_right = ptz_cmd_up + 3;

 	private final byte INITEM_BLOCK1 = 1;
	private final byte INITEM_DVRInfoV1 = 1;
	private final byte INITEM_NextDVR = 2;
	private final byte INITEM_ViewMode = 3;
	private final byte INITEM_ViewOffset = 4;
	private final byte INITEM_DVRInfoV2 = 5;
	private final byte INITEM_DVRInfoV3 = 6;

	/**
	 * Icon for each count of selected channels on a 16-channel device, indexed 0 to 16. The arrays
	 * ending in e are the variants for devices with events enabled. The 8- and 4-channel arrays
	 * run from 0 to 8 and from 0 to 4.
	 */
	private final int[] m_na16ChDVR = { R.drawable.ico_dvr_16_0, R.drawable.ico_dvr_16_1, R.drawable.ico_dvr_16_2, R.drawable.ico_dvr_16_3,
										R.drawable.ico_dvr_16_4, R.drawable.ico_dvr_16_5, R.drawable.ico_dvr_16_6, R.drawable.ico_dvr_16_7,
										R.drawable.ico_dvr_16_8, R.drawable.ico_dvr_16_9, R.drawable.ico_dvr_16_10 , R.drawable.ico_dvr_16_11,
										R.drawable.ico_dvr_16_12, R.drawable.ico_dvr_16_13, R.drawable.ico_dvr_16_14 , R.drawable.ico_dvr_16_15,
										R.drawable.ico_dvr_16_16};
	private final int[] m_na16ChDVRe = { R.drawable.ico_dvr_16_0e, R.drawable.ico_dvr_16_1e, R.drawable.ico_dvr_16_2e, R.drawable.ico_dvr_16_3e,
										R.drawable.ico_dvr_16_4e, R.drawable.ico_dvr_16_5e, R.drawable.ico_dvr_16_6e, R.drawable.ico_dvr_16_7e,
										R.drawable.ico_dvr_16_8e, R.drawable.ico_dvr_16_9e, R.drawable.ico_dvr_16_10e, R.drawable.ico_dvr_16_11e,
										R.drawable.ico_dvr_16_12e, R.drawable.ico_dvr_16_13e, R.drawable.ico_dvr_16_14e, R.drawable.ico_dvr_16_15e,
										R.drawable.ico_dvr_16_16e};
	private final int[] m_na08ChDVR = { R.drawable.ico_dvr_8_0, R.drawable.ico_dvr_8_1, R.drawable.ico_dvr_8_2, R.drawable.ico_dvr_8_3,
										R.drawable.ico_dvr_8_4, R.drawable.ico_dvr_8_5, R.drawable.ico_dvr_8_6, R.drawable.ico_dvr_8_7,
										R.drawable.ico_dvr_8_8};
	private final int[] m_na08ChDVRe = { R.drawable.ico_dvr_8_0e, R.drawable.ico_dvr_8_1e, R.drawable.ico_dvr_8_2e, R.drawable.ico_dvr_8_3e,
										R.drawable.ico_dvr_8_4e, R.drawable.ico_dvr_8_5e, R.drawable.ico_dvr_8_6e, R.drawable.ico_dvr_8_7e,
										R.drawable.ico_dvr_8_8e};
	private final int[] m_na04ChDVR = { R.drawable.ico_dvr_4_0, R.drawable.ico_dvr_4_1, R.drawable.ico_dvr_4_2, R.drawable.ico_dvr_4_3,
										R.drawable.ico_dvr_4_4};
	private final int[] m_na04ChDVRe = { R.drawable.ico_dvr_4_0e, R.drawable.ico_dvr_4_1e, R.drawable.ico_dvr_4_2e, R.drawable.ico_dvr_4_3e,
										R.drawable.ico_dvr_4_4e};
    
    /**
     * UI-thread handler for the periodic tick and for popup refreshes. It is created while the
     * activity is being constructed on the main thread, so it runs its messages there and may
     * touch views.
     */
    Handler mhandlerUpdate = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	// The tick posts itself again at its end, so a single message keeps it running until
	    	// connectionStop removes the pending one.
	    	if (msg.what == HDANDLERUPDATE_TIME) {
	    		mtimeNow.setToNow();
	    		if (mlvEventView != null) {
	    			if (mBottomToolbarBtnEventList != null) {
	    				// Rebuilds the adapter only while the popup is showing and a new event has
	    				// been flagged. Rows are copied under the list's lock so event threads
	    				// cannot change the list during the copy, and the adapter gets a separate
	    				// list.
	    				if (mBottomToolbarBtnEventList.isShowing() == true) {
	    					if (mboolEventHappened == true) {
	    						mboolEventHappened = false;
	        					ArrayList<HashMap<String, String>> listEvent = new ArrayList<HashMap<String, String>>();
	    						if (mlistEventView != null) {
	    							synchronized (mlistEventView) {
	    				    			for (int n = 0; n < mlistEventView.size(); n++) {
	    				    				HashMap<String, String> item = mlistEventView.get(n);
	    				    				listEvent.add(item);
	    				    			}
	    							}
	    						}
	    				    	SimpleAdapter simpleadapterEventView = new SimpleAdapter(
	    				    			 KViewHD.this,
	    				    			 listEvent,
	    				    			 R.layout.event_list_item,
	    				    	         new String[]{"content","source"},                         		// map是一個key-value的資料結構，這邊key 陣列則為map.put裏的key值
	    				    	         new int[] {R.id.textView1,R.id.textView2});   		// 則為顯示其中的View物件
	    				    	 
	    				    	mlvEventView.setAdapter(simpleadapterEventView);
	    					}
	    				}
	    			}
	    		}
	    		// The next tick is scheduled 1000 ms after this one has been handled, not at a
	    		// fixed rate, so each interval is one second plus the handling time.
	    		sendEmptyMessageDelayed(HDANDLERUPDATE_TIME, OneThousandMillis);
	    	} else if (msg.what == HDANDLERUPDATE_VIEWTITLE) {
	    		
	    	} else if (msg.what == HDANDLERUPDATE_ALERTVIEW) {
	    		// Refresh the alert view only while it is showing
	    		if (malertdialogvideoView == null) {
	    		} else {
	    			if (malertdialogvideoView.isShowing() == false) {
	    			} else {
	    				alertviewUpdateDisplay();
	    			}
	    		}
	    	}
	    }
    };

    /**
     * Receives status from ThreadChannel. msg.what is the hashCode of a WhatMsg constant, arg1 is
     * the thread's slot and arg2 its thread id. The tile updated is mViewObj at that slot, and the
     * popup is updated too when it shows the same slot.
     */
    Handler mhandlerChannel = new Handler() {
	    @Override
	    public void handleMessage(Message msg) { 
	    	super.handleMessage(msg);
	    	
	    	// Drops messages whose slot is out of range, including the -1 that threadEnd gives an
	    	// ended thread.
	    	if (msg.arg1 < 0 || mthreadArrayChannel == null || msg.arg1 >= mthreadArrayChannel.length) {
	    	} else {
		    	ThreadChannel threadChannel = mthreadArrayChannel[msg.arg1];
		    	if (threadChannel == null) {
				} else {
			    	// A slot that is refilled by alertviewChSelected or by a restart holds a new
			    	// thread with a new id, so a late message from the ended thread fails this
			    	// test.
			    	if (threadChannel.getId() != msg.arg2) {
			    		// message comes from an older thread of this channel
			    	} else { 
				    	if (msg.what == WhatMsg.exit.hashCode()) { 
				    	} else {
					    	if (msg.what == WhatMsg.frame.hashCode()) { 
					    		// A frame message repaints the thread's tile and, when the thread
					    		// is in front, the popup. threadFrameDisplay reads the thread's
					    		// bitmap here, on the UI thread.
					    		threadChannel.threadFrameDisplay();
					    	} else if (msg.what == WhatMsg.snapshot.hashCode()) { 
					    		// Shows the saved file name and reveals the playback button, which
					    		// then opens that snapshot.
					    		if (mViewObj[msg.arg1].tvStatus == null) {
					    		} else {
					    			if (threadChannel.mszFilenameSnapshot != null)
					    				mViewObj[msg.arg1].tvStatus.setText(threadChannel.mszFilenameSnapshot);
					    		}
					    		if (mViewObj[msg.arg1].btnPlayback != null) {
				    				mViewObj[msg.arg1].btnPlayback.setVisibility(View.VISIBLE);
				    			}
					    		if (malertdialogvideoView != null) {
									// also update the alert view when it shows this channel
					    			if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mtvAlertViewStatus != null) {
					    						mtvAlertViewStatus.setText(threadChannel.mszFilenameSnapshot);
					    					}
					    				}
					    			}
								}
					    	} else if (msg.what == WhatMsg.wrongdvr.hashCode()) { 
					    	} else if (msg.what == WhatMsg.connectting.hashCode()) { 
					    		if (mViewObj[msg.arg1].tvTitle != null) {
					    			// The title comes from the snapshot mdvrinfoDVRs, the same
					    			// data the thread connects with.
					    			mViewObj[msg.arg1].tvTitle.setText(mdvrinfoDVRs[threadChannel.mshortDVRIndex].szAlias + " CH " + threadChannel.mshortChannelNumber);
					    		}
					    		if (mViewObj[msg.arg1].tvConnection != null) {
					    			mViewObj[msg.arg1].tvConnection.setText("connectting...");
					    			mViewObj[msg.arg1].tvConnection.setVisibility(View.VISIBLE);
					    		}
					    		if (malertdialogvideoView != null) {
									// also update the alert view when it shows this channel
					    			if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mtvAlertViewConnection != null) {
					    						mtvAlertViewConnection.setText("connectting...");
					    						mtvAlertViewConnection.setVisibility(View.VISIBLE);
					    					}
					    				}
					    			}
								}
						    } else if (msg.what == WhatMsg.connectfail.hashCode()) { 
					    		// Hides the action buttons because the thread has no connection.
					    		// The thread tries again after 30 seconds and posts connectwait
					    		// messages in between.
					    		if (mViewObj[msg.arg1].btnRecord != null) {
					    			mViewObj[msg.arg1].btnRecord.setVisibility(View.INVISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].btnSnapshot != null) {
					    			mViewObj[msg.arg1].btnSnapshot.setVisibility(View.INVISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].btnPlayback != null) {
					    			mViewObj[msg.arg1].btnPlayback.setVisibility(View.INVISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].tvConnection != null) {
					    			mViewObj[msg.arg1].tvConnection.setText("connection failed");
					    			mViewObj[msg.arg1].tvConnection.setVisibility(View.VISIBLE);
					    		}
					    		if (malertdialogvideoView != null) {
									// also update the alert view when it shows this channel
					    			if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mtvAlertViewConnection != null) {
					    						mtvAlertViewConnection.setText("connection failed");
					    						mtvAlertViewConnection.setVisibility(View.VISIBLE);
					    					}
					    				}
					    			}
								}
						    } else if (msg.what == WhatMsg.connectwait.hashCode()) { 
					    		if (mViewObj[msg.arg1].tvConnection != null) {
					    			// Shows the seconds since the last attempt out of the 30 that
					    			// the thread waits, for example 12/30.
					    			mViewObj[msg.arg1].tvConnection.setText("Waitting reconnection " + threadChannel.mbyteInactiveSeconds + "/30");
					    			mViewObj[msg.arg1].tvConnection.setVisibility(View.VISIBLE);
					    		}
					    		if (malertdialogvideoView != null) {
									// also update the alert view when it shows this channel
					    			if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mtvAlertViewConnection != null) {
					    						mtvAlertViewConnection.setText("Waitting reconnection " + threadChannel.mbyteInactiveSeconds + "/30");
					    						mtvAlertViewConnection.setVisibility(View.VISIBLE);
					    					}
					    				}
					    			}
								}
						    } else if (msg.what == WhatMsg.connectok.hashCode()) { 
						    	// Once connected, record and snapshot become usable and the
						    	// connection text is hidden.
						    	if (mViewObj[msg.arg1].btnRecord != null) {
					    			mViewObj[msg.arg1].btnRecord.setVisibility(View.VISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].btnSnapshot != null) {
					    			mViewObj[msg.arg1].btnSnapshot.setVisibility(View.VISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].tvConnection != null) {
					    			mViewObj[msg.arg1].tvConnection.setVisibility(View.INVISIBLE);
					    		}
					    		// This clears the alert view's connection text when it shows this channel.
					    		if (mtvAlertViewConnection != null && mnAlertView == msg.arg1) {
					    			mtvAlertViewConnection.setText("");
					    			mtvAlertViewConnection.setVisibility(View.INVISIBLE);
					    		}
					    	} else if (msg.what == WhatMsg.recordstartfail.hashCode()) { 
								// The recording indicator was already shown when the record button
								// was tapped, so a failed start hides it again along with
								// playback.
								if (mViewObj[msg.arg1].btnRecording != null) {
									mViewObj[msg.arg1].btnRecording.setVisibility(View.INVISIBLE);
								}
								if (mViewObj[msg.arg1].btnPlayback != null) {
									mViewObj[msg.arg1].btnPlayback.setVisibility(View.INVISIBLE);
								}
								if (mViewObj[msg.arg1].tvStatus != null) {
									mViewObj[msg.arg1].tvStatus.setText("record fails"); 
								}
								if (malertdialogvideoView != null) {
									// also update the alert view when it shows this channel
									if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mbtnAlertViewRecording != null) {
					    						mbtnAlertViewRecording.setVisibility(View.INVISIBLE);
					    					}
					    				}
					    			}
								}
							} else if (msg.what == WhatMsg.recordstartok.hashCode()) { 
								if (mViewObj[msg.arg1].tvStatus != null) {
									mViewObj[msg.arg1].tvStatus.setText("Recording");
								}
								if (mViewObj[msg.arg1].btnRecording != null) {
									mViewObj[msg.arg1].btnRecording.setVisibility(View.VISIBLE);
								}
								if (malertdialogvideoView != null) {
									// also update the alert view when it shows this channel
									if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mbtnAlertViewRecording != null) {
					    						mbtnAlertViewRecording.setVisibility(View.VISIBLE);
					    					}
					    				}
					    			}
								}
							} else if (msg.what == WhatMsg.recordstop.hashCode()) { 
								// When recording stops, the recorded file's name is shown and
								// playback is enabled; playback then opens that recording.
								if (mViewObj[msg.arg1].tvStatus == null) {
								} else {
									if (threadChannel.mszFilenameRecord != null)
										mViewObj[msg.arg1].tvStatus.setText(threadChannel.mszFilenameRecord);
								}
								if (mViewObj[msg.arg1].btnRecording != null) {
									mViewObj[msg.arg1].btnRecording.setVisibility(View.INVISIBLE);
								}
								if (mViewObj[msg.arg1].btnPlayback != null) {
									mViewObj[msg.arg1].btnPlayback.setVisibility(View.VISIBLE);
								}
								
								if (malertdialogvideoView != null) {
									if (mivAlertViewImage != null) {
					    				if (malertdialogvideoView.isShowing() == true
					    						&& mnAlertView == msg.arg1) {
					    					if (mbtnAlertViewRecording != null) {
					    						mbtnAlertViewRecording.setVisibility(View.INVISIBLE);
					    					}
					    					if (mtvAlertViewStatus != null) {
					    						mtvAlertViewStatus.setText(threadChannel.mszFilenameRecord);
					    					}
					    				}
					    			}
								}
								
							}
					    }
				    }
			    }
	    	}
	    	
	    }
    };
	
	/**
	 * Detects double taps on the activity window; onTouchEvent passes every touch to it.
	 */
	GestureDetector gestureDetector = new GestureDetector(new GestureListener());
	/**
	 * Set while onDoubleTap is working, so a nested call returns without acting.
	 */
	boolean mDoubleClickLock;
	TextView mtvAlertViewTitle;
	View mbtnAlertViewCH;
	View mbtnAlertViewCHPanel;
	View mbtnAlertViewPTZ;
	View mbtnAlertViewPTZPanel;
	View mbtnAlertViewPlayback;
	View mbtnAlertViewRecord;
	View mbtnAlertViewSnapshot;
	SimpleAdapter msimpleadapterEventView;
	ImageButton mbtnLayout1x1;
	ImageButton mbtnLayout2x2;
	ImageButton mbtnLayout3x3;
	ImageButton mbtnLayout4x4;
	ImageButton mbtnLayoutPrevious1;
	ImageButton mbtnLayoutNext1;
	ImageButton mbtnLayoutPrevious4;
	ImageButton mbtnLayoutNext4;
	ImageButton mbtnLayoutPrevious9;
	ImageButton mbtnLayoutNext9;
	ImageButton mbtnLayoutReset;
	private int m_nThreadPTZ;

	/**
	 * True while channel threads run. It chooses the start or stop icon, and whether the button's
	 * next tap starts or stops.
	 */
	private boolean mbooleanViewStarted;

	/**
	 * Absolute path of the folder that holds the Record and Snapshot subfolders, set by
	 * folderCheck.
	 */
	String mszPathKViewHD;
	/**
	 * Refers to the counter thread from onPause until onResume. The counter loops only while this
	 * field is non-null, so clearing it ends that thread.
	 */
	ThreadEcoTimeCounter mthreadEcoTimeCounter;
	private int mConfigOrientation;
	PopupWindow mBottomToolbarBtnLayout;
	PopupWindow mBottomToolbarBtnPlayback;
	PopupWindow mBottomToolbarBtnUsermanual;

void logMsg(String szMsg) {
  Log.i("KViewHD 2012 UI", szMsg);
}

/**
 * Appends a copy of mydvrinfo at slot m_nCountOfDVR; the caller's object is not stored, so the
 * caller may reuse it for the next device. A DVR number below 1 is replaced by m_shNextDVR in both
 * the stored copy and the caller's object. Example: with m_shNextDVR at 3, an entry with shDVR 0
 * is stored as DVR 3.
 */
void dvrAdd(MyDVRInfo mydvrinfo, boolean boolNewDVR) {
  if (m_nCountOfDVR < m_nMaxOfDVR) {
    // An object left in the slot is reused. A slot emptied by dvrDel, or one never filled, gets a
    // new object.
    if (m_dvrinfoList[m_nCountOfDVR] == null) {
      m_dvrinfoList[m_nCountOfDVR] = new MyDVRInfo();
    }
    m_dvrinfoList[m_nCountOfDVR].copy(mydvrinfo);

    if (m_dvrinfoList[m_nCountOfDVR].shDVR < 1) {
      mydvrinfo.shDVR = m_shNextDVR;
      m_dvrinfoList[m_nCountOfDVR].shDVR = m_shNextDVR;
    }
    m_nCountOfDVR++;
    // The next number moves forward only for a new DVR. When m_nMaxOfDVR entries already exist,
    // the call does nothing.
    if (boolNewDVR) m_shNextDVR++;
  }
}

/**
 * Empties every slot holding this DVR number but leaves the gap. m_nCountOfDVR stays unchanged
 * until dvrDefragment packs the list.
 */
void dvrDel(short shDVR) {
  for (int n = 0; n < m_nCountOfDVR; n++) {
    if (m_dvrinfoList[n].shDVR == shDVR) {
      m_dvrinfoList[n].shDVR = 0;
      m_dvrinfoList[n] = null;
    }
  }
}

/**
 * Moves filled slots down over gaps in one pass, keeping their order, then sets m_nCountOfDVR to
 * the number that remain. nDeleted is the first free slot; each move fills it and advances it by
 * one. Example: A, null, B, null, C becomes A, B, C with a count of 3.
 */
void dvrDefragment() {
  int nDeleted = -1;
  int nLeft = 0;
  // Scans the whole array rather than just the counted part, because iniLineReadDVRInfo1 can fill
  // any slot through the ID stored in the file.
  for (int n = 0; n < m_dvrinfoList.length; n++) {
    if (m_dvrinfoList[n] == null) {
      if (nDeleted == -1) {
        nDeleted = n;
      }
    } else {
      nLeft++;
      if (nDeleted > -1) {
        m_dvrinfoList[nDeleted] = m_dvrinfoList[n];
        m_dvrinfoList[n] = null;
        nDeleted++;
      }
    }
  }
  m_nCountOfDVR = nLeft;
}

/**
 * Appends an ID that is already packed. It is refused when it is below 0x7FFF, when its low 16
 * bits (the channel) are 0, or when the list is full; the return value tells whether it was
 * stored.
 */
boolean cvlAdd(int nID) {
  boolean boolAdded = false;

  if (nID >= 0x00007FFF && (nID&0x0000FFFF) >= 1) {
    if (m_shCountOfViewChannel < m_nMaxOfViewListChannel) {
      m_naViewList[m_shCountOfViewChannel] = nID;
      m_shCountOfViewChannel++;
      boolAdded = true;
    }
  }

  return boolAdded;
}

/**
 * Packs a DVR number and a channel number into one int and appends it; both must be 1 or more.
 * Example: DVR 1, channel 4 gives 65536 + 4 = 65540. Returns false when the list already holds 16
 * entries.
 */
boolean cvlAdd(short shDVR, short shChannel) {
  boolean boolAdded = false;

  if (shDVR >= 1 && shChannel >= 1) {
    if (m_shCountOfViewChannel < m_nMaxOfViewListChannel) {
m_naViewList[m_shCountOfViewChannel] = shDVR<<16;
m_naViewList[m_shCountOfViewChannel] += shChannel;
      m_shCountOfViewChannel++;
      boolAdded = true;
    }
  }

  return boolAdded;
}

/**
 * Zeroes the first entry equal to the packed ID and leaves a gap for cvlDefragment. Entries at or
 * past m_shCountOfViewChannel are not searched.
 */
void cvlDel(short shDVR, short shChannel) {

  int nToDeleteID = shDVR<<16;
  nToDeleteID += shChannel;

  for (short n = 0; n < m_shCountOfViewChannel; n++) {
    if (m_naViewList[n] == nToDeleteID) {
      m_naViewList[n] = 0;
      break;
    }
  }
}

/**
 * Zeroes every entry whose high 16 bits equal the DVR number, removing all of that device's
 * channels at once. The gaps stay until cvlDefragment runs.
 */
void cvlDelDVR(short shDVR) {
  for (short n = 0; n < m_shCountOfViewChannel; n++) {
    short shDVRx = (short)(m_naViewList[n]>>>16);
    if (shDVRx == shDVR) {
      m_naViewList[n] = 0;
    }
  }
}

/**
 * Packs non-zero entries to the front in order and sets the count to how many remain. It works
 * like dvrDefragment, with 0 in place of null. Example: 65537, 0, 65538 becomes 65537, 65538 with
 * a count of 2.
 */
void cvlDefragment() {
  short n = -1;
  short nLeft = 0;
  for (short c = 0; c < m_naViewList.length; c++) {
    if (m_naViewList[c] == 0) {
      if (n == -1) {
        n = c;
      }
    } else {
      if (n > -1) {
        m_naViewList[n] = m_naViewList[c];
        m_naViewList[c] = 0;
        n++;
      }
      nLeft++;
    }
  }
  m_shCountOfViewChannel = nLeft;
}

/**
 * Reads up to the first two bytes as a big-endian number. A one-byte array gives that byte and an
 * empty array gives 0. Example: {0x01, 0x02} gives 258. Values of 32768 and above wrap to negative
 * numbers: {0xFF, 0xFF} gives -1.
 */
short bytearray2short(byte[] bytesValue) {
  short shortValue = 0;
  byte n = 2; // 只取short的前兩碼

  if (n >= 1 && bytesValue.length >= 1) {
    if (bytesValue.length < n) n = (byte) bytesValue.length; // 假如長度不足，捨棄x字串尾端的數字

    for (byte i = 0; i < n; i++) {
      shortValue *= 256; // 向左推8位元
      shortValue += (bytesValue[i] & 0xFF); // 加上最後8位元(0 ~ 255)
    }
    return shortValue;
  }
  else
  return 0;
}

/**
 * Does the same for up to four bytes. Example: {0x00, 0x01, 0x00, 0x00} gives 65536. A first byte
 * of 0x80 or more gives a negative int.
 */
int bytearray2int(byte[] bytesValue) {
  int intValue = 0;
  byte n = 4; // 只取int的前四碼

  if (n >= 1 && bytesValue.length >= 1) {
    if (bytesValue.length < n) n = (byte) bytesValue.length; // 假如長度不足，捨棄x字串尾端的數字

    for (byte i = 0; i < n; i++) {
      intValue <<= 8; // 向左推8位元
      intValue += (bytesValue[i] & 0xFF); // 加上最後8位元(0 ~ 255)
    }
    return intValue;
  }
  else
  return 0;
}

/**
 * Splits the short into two bytes, taking the least significant byte first. With boolLeft the
 * bytes are stored from the end, which gives big-endian order: 0x0102 becomes {0x01, 0x02} with
 * boolLeft and {0x02, 0x01} without it.
 */
byte[] short2bytearray(short shNumber, boolean boolLeft) {
  byte[] bytesValue = new byte[2];
  // short sh應該是幾個位元組，短整數應該是兩個

  byte i;
  for (i = 0; i < bytesValue.length; i++) { // 一個位元組一個位元組的丟給字元陣列

    byte n;
    if (boolLeft) n = (byte)(bytesValue.length-i-1);
    else n = i;
    bytesValue[n] = (byte) (shNumber & 0xFF); // 丟到陣列（以位元組為單位）
    // >>>= on a short widens it to int first, but each pass keeps only the low 8 bits, so negative
    // values still split correctly: -1 gives {0xFF, 0xFF}.
    shNumber >>>= 8; // 右推8位元
  }
  return bytesValue;
}

/**
 * Four-byte version of short2bytearray: 0x01020304 becomes {1, 2, 3, 4} with boolLeft and {4, 3,
 * 2, 1} without it.
 */
byte[] int2bytearray(int nNumber, boolean boolLeft) {
  byte[] bytesValue = new byte[4];
  // Integer十六進位為4位元組

  byte i;
  for (i = 0; i < bytesValue.length; i++) { // 一個位元組一個位元組的丟給字元陣列

    byte n;
    if (boolLeft) n = (byte)(bytesValue.length-i-1);
    else n = i;
    bytesValue[n] = (byte) (nNumber & 0xFF); // 丟到陣列（以位元組為單位）
    nNumber >>>= 8; // 右推8位元
  }
  return bytesValue;
}

/**
 * Reads a payload at i made of the first and last 1-based list positions, then one packed ID per
 * position. Example: begin 1 and end 16 fill m_naViewList[0] to [15] from the 16 ints that follow
 * the two bounds. Bounds that are reversed, below 1 or past the list skip the record. The entry
 * count is not set here; it comes from the app-setting record.
 */
void iniLineReadChList(byte[] bufFile, int i) {
  int nViewChannelBegin = iniToInt(bufFile, i);
  i+=4; // ViewChannel Begin
  int nViewChannelEnd = iniToInt(bufFile, i);
  i+=4; // ViewChannel End

  if (nViewChannelBegin <= nViewChannelEnd && nViewChannelBegin > 0 && nViewChannelEnd > 0 && nViewChannelBegin < m_naViewList.length && nViewChannelEnd <= m_naViewList.length) {
    while(nViewChannelBegin <= nViewChannelEnd) {
      m_naViewList[nViewChannelBegin-1] = iniToInt(bufFile, i);
      i+=4; nViewChannelBegin++; // CHID
    }
  }
}

/**
 * Reads a payload at i made of a flag and, only when the flag is 1, the content view, next DVR
 * number, saved offset, channel count and grid size, 4 bytes each. ThreadIniWritter writes no grid
 * size, so its file yields the following zero padding as 0, which the check below turns into 16.
 */
void iniLineReadAppSetting(byte[] bufFile, int i) {
  int n = iniToInt(bufFile, i);
  i+=4; // setting flag
  if (n == 1) {
m_nContentView = iniToInt(bufFile, i);
    i+=4; // content view
m_shNextDVR = (short)iniToInt(bufFile, i);
    i+=4; // next dvr
m_byViewOffset = (byte)iniToInt(bufFile, i);
    i+=4; // view offset
m_shCountOfViewChannel = (short)iniToInt(bufFile, i);
    i+=4; // count of view channel
mnLayoutVideo = iniToInt(bufFile, i); // count of video layout

    if (mnLayoutVideo != 1 && mnLayoutVideo != 4 && mnLayoutVideo != 9
    && mnLayoutVideo != 16) mnLayoutVideo = 16;
  }
}

/**
 * Reads a payload at i made of a device slot, an item code, then the fields for that item. Each
 * string is stored as a 4-byte length followed by a 64-byte area: the code skips the length, reads
 * the text using the 4 bytes just before it as the length, then steps over the 64 bytes. A slot
 * outside 0 to 15 is ignored. A new MyDVRInfo keeps Java default values until the records for its
 * other fields arrive.
 */
void iniLineReadDVRInfo1(byte[] bufFile, int i) {
  int nDVRID = iniToInt(bufFile, i); i+=4; // DVR ID
  int nItem = iniToInt(bufFile, i); i+=4; // 欄位:1 別稱//2 網址//3 Mobile//4 Media//5 view channel//6 別稱(Model代碼)

  if (nDVRID >= 0 && nDVRID < m_nMaxOfDVR) { // 檢查DVR ID範圍
    if (m_dvrinfoList[nDVRID] == null) {
      m_dvrinfoList[nDVRID] = new MyDVRInfo();
    }

    if (nItem == INILINE_DVRInfo1_ints) {
      m_dvrinfoList[nDVRID].shDVR = (short) iniToInt(bufFile, i);
      i+=4;
      // Item code 1 stores the model as a DVRModel ordinal and maps it to a model by name. Code 6,
      // below, stores the model number and looks it up directly.
      DVRModel eMod = DVRModel.fromOrdinal(iniToInt(bufFile, i));
      i+=4;
      m_dvrinfoList[nDVRID].model = mIndexDVRModel.modelFromName(eMod.toString());
      m_dvrinfoList[nDVRID].nFlags = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szAlias = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == INILINE_DVRInfo1_ints2) {
      m_dvrinfoList[nDVRID].shDVR = (short) iniToInt(bufFile, i);
      i+=4;
      m_dvrinfoList[nDVRID].model = mIndexDVRModel.modelFromHex(iniToInt(bufFile,i));
      i+=4;
      m_dvrinfoList[nDVRID].nFlags = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szAlias = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else

    if (nItem == INILINE_DVRInfo1_address) {
      i+=4;
      m_dvrinfoList[nDVRID].szAddress = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == INILINE_DVRInfo1_mobile) {
      m_dvrinfoList[nDVRID].nMobilePort = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szMobileUsername = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
      i+=4;
      m_dvrinfoList[nDVRID].szMobilePassword = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == INILINE_DVRInfo1_media) {
      m_dvrinfoList[nDVRID].nMediaPort = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szMediaUsername = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
      i+=4;
      m_dvrinfoList[nDVRID].szMediaPassword = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == INILINE_DVRInfo1_chs) {
      m_dvrinfoList[nDVRID].byCountOfSelectedChannels = (byte) iniToInt(bufFile, i);
      i+=4;

      // Holds one byte per channel, and only a byte equal to 1 selects the channel. All 16 bytes
      // are read, whatever the model's channel count.
      for (int nChannel = 0; nChannel < m_dvrinfoList[nDVRID].boolarySelectedChannel.length; nChannel++) {
        if (bufFile[i+nChannel] == 1)
        m_dvrinfoList[nDVRID].boolarySelectedChannel[nChannel] = true;
        else
        m_dvrinfoList[nDVRID].boolarySelectedChannel[nChannel] = false;
      }
    }
  }
}

/**
 * Writes big-endian, high byte first: 0x0102 gives {0x01, 0x02}.
 */
byte[] iniTo2bytes(short shInt) {
  byte[] job = new byte[2];
  job[1] = (byte)(shInt&0xFF);
  shInt >>>= 8;
  job[0] = (byte)(shInt&0xFF);
  return job;
}

/**
 * Fills the array from index 3 downward, which gives big-endian order: 258 gives {0, 0, 1, 2}.
 * Every int in the settings file is written this way, so iniToInt can read it back.
 */
byte[] iniTo4bytes(int nInt) {
  byte[] job = new byte[4];
  byte i = 3;
  while (i >= 0) {
    job[i] = (byte)(nInt&0xFF);
    nInt >>>= 8;
    i--;
  }
  return job;
}

/**
 * A string's bytes as a settings record holds them: the first 64 at most, so every block stays
 * 256 bytes long.
 */
byte[] iniToStringBytes(String sz) {
  byte[] bya = sz.getBytes();
  return bya.length > 64 ? Arrays.copyOf(bya, 64) : bya;
}

/**
 * Reads four bytes at nStart as a big-endian int, the reverse of iniTo4bytes. The & 0xFF stops a
 * negative byte from being sign-extended into the higher bits. Example: 0, 0, 1, 2 gives 258.
 */
int iniToInt(byte[] bufFile, int nStart) {
  int job = 0;
  byte i = 0;
  while (i < 4) {
    job <<= 8;
    job += (bufFile[nStart+i] & 0xFF);
    i++;
  }
  return job;
}

/**
 * Two-byte version of iniToInt: 0x01, 0x02 gives 258.
 */
short iniToShort(byte[] bufFile, int nStart) {
  short job = 0;
  byte i = 0;
  while (i < 2) {
    job <<= 8;
    job += (bufFile[nStart+i] & 0xFF);
    i++;
  }
  return job;
}

/**
 * Reads the settings file block by block and dispatches each block by its record ID. A record
 * whose size is not between 1 and 248 (256 minus the 8 header bytes) is skipped. Device records
 * can land in any slot, so dvrDefragment packs the list at the end. When the file does not exist,
 * the single demo device is added instead.
 */
void iniRead() {
  FileInputStream fin;  // 檔案串流物件
  try {  // 預防輸入時發生例外
    fin = openFileInput(m_szINI);
    if (fin != null) {
      // 存放檔案的內容的緩衝區
      byte[] bufFile = new byte[INILINE_DEF_BytesPerLine];

      // A read returning 0 or -1 ends the loop at the end of the file.
      int nTransferred = fin.read(bufFile, 0, INILINE_DEF_BytesPerLine);
      while (nTransferred > 0) {
        int nID = iniToInt(bufFile, 0);
        int nSize = iniToInt(bufFile, 4);
        logMsg("Id = " + nID + ", Size = " + nSize + ", Value = " + iniToInt(bufFile, 8));
        if (nSize > 0 && nSize <= 248) {
          switch(nID) {
          case INILINE_DVRInfo1:
            iniLineReadDVRInfo1(bufFile, 8);
            break;
          case INILINE_AppSetting:
            iniLineReadAppSetting(bufFile, 8);
            break;
          case INILINE_ChList:
            iniLineReadChList(bufFile, 8);
            break;
          default:
            break;
          }
        }
        nTransferred = fin.read(bufFile, 0, INILINE_DEF_BytesPerLine);
      }
      fin.close(); // 關閉檔案輸入串流
      dvrDefragment();

    }
  }
  catch (FileNotFoundException e) {    // 捕捉檔案找不到的例外
    e.printStackTrace(); // 顯示錯誤
    // Runs only when openFileInput finds no file. demositeAdd1 then marks the settings as changed,
    // so the next write creates the file.
    demositeAdd1();
  }
  catch (IOException e) {    // 捕捉輸入/輸出的例外
    e.printStackTrace(); // 顯示錯誤
  }
}

/**
 * Rewrites the whole file when something has changed and no other write is running. The changed
 * flag is cleared before the write starts, so a change made during the write sets it again for the
 * next call. The layout is one app-setting block, one channel-list block, then five blocks per
 * filled device slot: basic fields, address, mobile login, media login and selected channels.
 */
void iniWrite() {
  if (mboolIniChanged) {
    mboolIniChanged = false;
    if(!mboolIniWritting) {
      mboolIniWritting = true;
      FileOutputStream fos;  // 檔案輸出串流物件
      try {  // 預防輸出時發生例外
        fos = openFileOutput(m_szINI, Context.MODE_PRIVATE);  // 取得檔案輸出串流
        byte[] bufFile = new byte[INILINE_DEF_BytesPerLine]; // 填充用的空白區域
        byte[] bufString;

        // content view parameters
        fos.write(iniTo4bytes(INILINE_AppSetting)); // content view
        // After the ID and size comes the payload that iniLineReadAppSetting reads, starting with
        // flag 1 so that the fields which follow are loaded.
        fos.write(iniTo4bytes(20));
        fos.write(iniTo4bytes(1)); // version
        fos.write(iniTo4bytes(m_nContentView)); // channel view
        fos.write(iniTo4bytes(m_shNextDVR));
        fos.write(iniTo4bytes(m_byViewOffset));
        fos.write(iniTo4bytes(m_shCountOfViewChannel));
        fos.write(iniTo4bytes(mnLayoutVideo));

        // Eight ints, or 32 bytes, have been written, so 256 - 32 = 224 zero bytes complete the
        // block.
        fos.write(bufFile, 0, INILINE_DEF_BytesPerLine-32); // 填充不用的區域

        // channel view list
        fos.write(iniTo4bytes(INILINE_ChList)); // channel list
        // The size covers 18 ints: the two bounds plus the 16 IDs.
        fos.write(iniTo4bytes((m_naViewList.length+2)*4));
        fos.write(iniTo4bytes(1)); // begin of block
        fos.write(iniTo4bytes(m_naViewList.length)); // end of block

        for (int n = 0; n < m_naViewList.length; n++) { // 保存列表, 順著0排列寫入FILE
          fos.write(iniTo4bytes(m_naViewList[n]));
        }

        // Four header ints plus 16 IDs make 80 bytes, so 176 zero bytes follow.
        fos.write(bufFile, 0, INILINE_DEF_BytesPerLine-((m_naViewList.length+4)*4)); // 填充不用的區域

        // DVR list
        for (int n = 0; n < m_dvrinfoList.length; n++) { // 保存DVR列表, 順著n排列
          if (m_dvrinfoList[n] != null) {
            fos.write(iniTo4bytes(INILINE_DVRInfo1));
            fos.write(iniTo4bytes(88));
            // The slot index is written as the DVR ID, so iniRead puts each device back into the
            // same slot.
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(INILINE_DVRInfo1_ints2));
            fos.write(iniTo4bytes(m_dvrinfoList[n].shDVR)); // DVR
            fos.write(iniTo4bytes(m_dvrinfoList[n].model.nModel)); // Model
            fos.write(iniTo4bytes(m_dvrinfoList[n].nFlags)); // Flags
            bufString = iniToStringBytes(m_dvrinfoList[n].szAlias);
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
// 16 header bytes + 16 field bytes + 64 alias bytes + 160 = 256.
fos.write(bufFile, 0, 160);

            fos.write(iniTo4bytes(INILINE_DVRInfo1));
            fos.write(iniTo4bytes(76));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(INILINE_DVRInfo1_address));
            bufString = iniToStringBytes(m_dvrinfoList[n].szAddress);
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
// 16 header bytes, 4 length bytes and 64 string bytes leave 172 bytes of padding.
fos.write(bufFile, 0, 172);

            fos.write(iniTo4bytes(INILINE_DVRInfo1));
            fos.write(iniTo4bytes(148));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(INILINE_DVRInfo1_mobile));
            fos.write(iniTo4bytes(m_dvrinfoList[n].nMobilePort));
            bufString = iniToStringBytes(m_dvrinfoList[n].szMobileUsername);
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
            bufString = iniToStringBytes(m_dvrinfoList[n].szMobilePassword);
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
// 16 header bytes, a 4-byte port, then two strings of 4 plus 64 bytes each make 156 bytes, so 100
// bytes pad the block.
fos.write(bufFile, 0, 100);

            // The media block has the same layout as the mobile block, holding the media port and
            // the media login.
            fos.write(iniTo4bytes(INILINE_DVRInfo1));
            fos.write(iniTo4bytes(148));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(INILINE_DVRInfo1_media));
            fos.write(iniTo4bytes(m_dvrinfoList[n].nMediaPort));
            bufString = iniToStringBytes(m_dvrinfoList[n].szMediaUsername);
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
            bufString = iniToStringBytes(m_dvrinfoList[n].szMediaPassword);
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
fos.write(bufFile, 0, 100);

            fos.write(iniTo4bytes(INILINE_DVRInfo1));
            // The size is 28: DVR ID, item code, selected count and 16 channel bytes.
            fos.write(iniTo4bytes(m_dvrinfoList[n].boolarySelectedChannel.length+12));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(INILINE_DVRInfo1_chs));
            fos.write(iniTo4bytes(m_dvrinfoList[n].byCountOfSelectedChannels));
            for (int nSelectedChannel = 0; nSelectedChannel < m_dvrinfoList[n].boolarySelectedChannel.length; nSelectedChannel++) {
              if (m_dvrinfoList[n].boolarySelectedChannel[nSelectedChannel])
              fos.write(1);
              else
              fos.write(0);
            }
            // 16 header bytes, a 4-byte count and 16 channel bytes use 36 bytes, so 220 zero bytes
            // follow.
            fos.write(bufFile, 0, INILINE_DEF_BytesPerLine-(m_dvrinfoList[n].boolarySelectedChannel.length+20));
          }
        }

        fos.close();  // 關閉檔案輸出串流

      }
      catch (FileNotFoundException e) {    // 捕捉檔案找不到的例外
        e.printStackTrace(); // 顯示錯誤
      }
      catch (IOException e) {    // 捕捉輸入/輸出的例外
        e.printStackTrace(); // 顯示錯誤
      }

      // Released even after an exception, so later writes are not blocked.
      mboolIniWritting = false;
    }
  }
}

    /**
     * Adds four sample devices, each with channels 1 to 4 selected and watched, but only into an
     * empty list whose next DVR number is still 1. One MyDVRInfo is reused for all four: dvrAdd
     * stores a copy, and every field set here is assigned again before each call.
     */
    void demositeAdd4() {
        if (m_shNextDVR == 1 && m_nCountOfDVR < 1) {
            MyDVRInfo myDVRInfo = new MyDVRInfo();
            myDVRInfo.shDVR                            = 1;
            myDVRInfo.szAlias                          = "KView Demo";
            myDVRInfo.szAddress                        = "dvr-demo.example";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "guest";
            myDVRInfo.szMediaPassword                  = "<demo-password>";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("BR401");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            // The channels go into the watched list directly, before the device itself is stored.
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            // This device may be deleted but not modified, and has events off; the three below may
            // also be modified.
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(false);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);

            myDVRInfo.shDVR                            = 2;
            myDVRInfo.szAlias                          = "SHA test";
            myDVRInfo.szAddress                        = "dvr-test.example";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "admin";
            myDVRInfo.szMediaPassword                  = "";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("BR1601");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(true);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);

            myDVRInfo.shDVR                            = 3;
            myDVRInfo.szAlias                          = "NS801 Demo";
            myDVRInfo.szAddress                        = "203.0.113.1";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "guest";
            myDVRInfo.szMediaPassword                  = "<demo-password>";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("NS801");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(true);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);

            myDVRInfo.shDVR                            = 4;
            myDVRInfo.szAlias                          = "SHA-V2 Demo";
            myDVRInfo.szAddress                        = "203.0.113.2";
            myDVRInfo.nMobilePort                      = 10080;
            myDVRInfo.szMobileUsername                 = "guest";
            myDVRInfo.szMobilePassword                 = "<guest-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "admin";
            myDVRInfo.szMediaPassword                  = "";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA108.V2");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(true);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);
        }
    }
    //BR401
    void demositeAdd1() {
        // Single-device version used when the settings file is missing: only channel 1 is
        // selected, and it becomes entry 1 of the watched list. It sets mboolIniChanged, so the
        // file is written at the next pause or destroy.
        if (m_shNextDVR == 1 && m_nCountOfDVR < 1) {
            MyDVRInfo myDVRInfo = new MyDVRInfo();
            myDVRInfo.shDVR                            = 1;
            myDVRInfo.szAlias                          = "KView Demo";
            myDVRInfo.szAddress                        = "dvr-demo.example";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "guest";
            myDVRInfo.szMediaPassword                  = "<demo-password>";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("BR401");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = false;
            myDVRInfo.boolarySelectedChannel[2]        = false;
            myDVRInfo.boolarySelectedChannel[3]        = false;
            myDVRInfo.byCountOfSelectedChannels        = 1;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(false);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);
            mboolIniChanged = true;
        }
    }
    /**
     * Adds three devices without advancing m_shNextDVR, because boolNewDVR is false. No channels
     * are selected or watched.
     */
    void Test() {
        MyDVRInfo myDVRInfo = new MyDVRInfo();
        myDVRInfo.shDVR                            = 1;
        myDVRInfo.szAlias                          = "Home";
        myDVRInfo.szAddress                        = "192.168.3.131";
        myDVRInfo.nMobilePort                      = 10080;
        myDVRInfo.szMobileUsername                 = "Guest";
        myDVRInfo.szMobilePassword                 = "<guest-password>";
        myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA104.V2");
        dvrAdd(myDVRInfo, false);

        myDVRInfo.shDVR                            = 2;
        myDVRInfo.szAlias                          = "104v1";
        myDVRInfo.szAddress                        = "203.0.113.3";
        myDVRInfo.nMobilePort                      = 10080;
        myDVRInfo.szMobileUsername                 = "Guest";
        myDVRInfo.szMobilePassword                 = "<guest-password>";
        myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA104");
        dvrAdd(myDVRInfo, false);

        myDVRInfo.shDVR                            = 3;
        myDVRInfo.szAlias                          = "104v2";
        myDVRInfo.szAddress                        = "203.0.113.2";
        myDVRInfo.nMobilePort                      = 10080;
        myDVRInfo.szMobileUsername                 = "Guest";
        myDVRInfo.szMobilePassword                 = "<guest-password>";
        myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA104.V2");
        dvrAdd(myDVRInfo, false);
    }

    /**
     * Shows a dialog whose only button closes it.
     */
    void messagebox(String szTitle, String szMessage, String szButton) {
        new AlertDialog.Builder(this).setTitle(szTitle).setMessage(szMessage)
                .setPositiveButton(szButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Chooses the public DCIM folder, or the Pictures folder if DCIM does not exist, and makes a
     * KViewHD folder inside it with Snapshot and Record subfolders. Record and snapshot names are
     * later joined to the stored path.
     */
    void folderCheck() {
        File fileDir1;
        File fileDir2;

        fileDir2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (fileDir2.exists() == false) {   //取不到再按圖片路徑
            fileDir2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        fileDir1 = new File(fileDir2.getPath() + "/KViewHD");
        if (fileDir1.exists() == false) { fileDir1.mkdirs(); }

        mszPathKViewHD = fileDir1.getPath();                        //儲存KView對外儲存的資料夾名稱

        fileDir2 = new File(fileDir1.getPath() + "/" + mszSnapshotFoldername);      //截圖資料夾
        if (fileDir2.exists() == false) { fileDir2.mkdirs(); }
        fileDir2 = new File(fileDir1.getPath() + "/" + mszRecordFoldername);        //影片檔
        if (fileDir2.exists() == false) { fileDir2.mkdirs(); }
    }

    /**
     * Resets negative counters, seeds the double-click times, makes the media folders, then fills
     * mlistDVR from the loaded devices, so it must run after iniRead. A row's icon depends on the
     * event flag, the model's channel count and the number of selected channels. A model with
     * another channel count keeps the generic icon.
     */
    void initVariables() {
        //listDVR初始化
        if (m_shNextDVR < 0) { m_shNextDVR = 0; }
        if (m_nCountOfDVR < 0) { m_nCountOfDVR = 0; }
        if (m_shCountOfViewChannel < 0) { m_shCountOfViewChannel = 0; }   //總監看影像路數

        int nIndex;
        for (nIndex = 0; nIndex < m_laClickTime.length; nIndex++) {    //雙擊時間先紀錄為初始時間
            m_laClickTime[nIndex] = System.currentTimeMillis();
        }

        folderCheck();

        for (nIndex = 0; nIndex < m_dvrinfoList.length; nIndex++) {
            if (m_dvrinfoList[nIndex] != null) {
                HashMap<String, Object> mapitem = new HashMap<String, Object>();
                int nPic = R.drawable.ico_dvr;
                if (m_dvrinfoList[nIndex].isEventEnable() == true) {
                    // The selected count indexes the icon array, so it has to stay within the
                    // model's channel count; for a 4-channel model that means counts 0 to 4.
                    switch (m_dvrinfoList[nIndex].model.byNumberOfVideos) {
                        case 4:
                            nPic = m_na04ChDVRe[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 8:
                            nPic = m_na08ChDVRe[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 16:
                            nPic = m_na16ChDVRe[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                    }
                }
                else {
                    switch (m_dvrinfoList[nIndex].model.byNumberOfVideos) {
                        case 4:
                            nPic = m_na04ChDVR[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 8:
                            nPic = m_na08ChDVR[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 16:
                            nPic = m_na16ChDVR[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                    }
                }
                mapitem.put("pic",   nPic);
                mapitem.put("title", m_dvrinfoList[nIndex].szAlias);
                mapitem.put("ip",    m_dvrinfoList[nIndex].szAddress);
                mlistDVR.add(mapitem);
            }
        }
    }

    void connectionStop() {
        // Removes only pending HDANDLERUPDATE_TIME messages. Messages already being handled are not
        // affected.
        mhandlerUpdate.removeMessages(HDANDLERUPDATE_TIME);
    }
    /**
     * Blanks every bound tile: texts are cleared, the image is removed and the action buttons are
     * hidden. It is used after the channel threads have been stopped.
     */
    void layoutDisplayClear() {
        if (mViewObj != null) {
            for (int nIndex = 0; nIndex < mViewObj.length; nIndex++) {
                if (mViewObj[nIndex] != null) {
                    if (mViewObj[nIndex].tvTitle != null) { mViewObj[nIndex].tvTitle.setText(""); }
                    if (mViewObj[nIndex].tvStatus != null) { mViewObj[nIndex].tvStatus.setText(""); }
                    if (mViewObj[nIndex].tvConnection != null) { mViewObj[nIndex].tvConnection.setText(""); }
                    if (mViewObj[nIndex].imageView != null) { mViewObj[nIndex].imageView.setImageBitmap(null); }
                    if (mViewObj[nIndex].btnRecord != null) { mViewObj[nIndex].btnRecord.setVisibility(View.INVISIBLE); }
                    if (mViewObj[nIndex].btnRecording != null) { mViewObj[nIndex].btnRecording.setVisibility(View.INVISIBLE); }
                    if (mViewObj[nIndex].btnSnapshot != null) { mViewObj[nIndex].btnSnapshot.setVisibility(View.INVISIBLE); }
                    if (mViewObj[nIndex].btnPlayback != null) { mViewObj[nIndex].btnPlayback.setVisibility(View.INVISIBLE); }

                }
            }
        }
    }

    /**
     * 將列表[裝置清單]複製到[各處現行裝置清單]
     */
    void layoutListDVRs() {
        //將列表[裝置清單]複製到[各處現行裝置清單]
        int nDVRIndex;
        // Copies field by field with MyDVRInfo.copy into objects that mdvrinfoDVRs owns, so later
        // assignments to m_dvrinfoList fields do not reach the running threads. Both arrays hold
        // 16 slots, so each slot is either copied or cleared.
        for (nDVRIndex = 0; nDVRIndex < mdvrinfoDVRs.length; nDVRIndex++) {
            if (nDVRIndex < m_dvrinfoList.length) {  //有這個裝置的index
                if (m_dvrinfoList[nDVRIndex] != null) {
                    if (mdvrinfoDVRs[nDVRIndex] == null) { mdvrinfoDVRs[nDVRIndex] = new MyDVRInfo(); }
                    if (mdvrinfoDVRs[nDVRIndex] != null) { mdvrinfoDVRs[nDVRIndex].copy(m_dvrinfoList[nDVRIndex]); }
                    else { logMsg("ERROR! memory allocation fail. no memory can be use for DVR informations"); }
                } else { mdvrinfoDVRs[nDVRIndex] = null; }
            }
            else { mdvrinfoDVRs[nDVRIndex] = null; }
        }
    }

    /**
     * 各DVR的影音緩存執行緒初始化，將符合監控需求的路數，一路路建立影音緩存執行緒
     */
    void layoutViewThreadInit() {
        // Starts one ThreadChannel for each selected channel, scanning devices in slot order and
        // channels from 1 up. It stops at the 16 thread slots overall and at the model's
        // byVideoMaxActivates per device. Example: a device limited to 4 with channels 1, 2, 5, 6
        // and 7 selected gets threads for 1, 2, 5 and 6 only.
        int nThreadIndex = 0;   //指向ThreadArray的index
        int nDVRIndex;
        int nChannelIndex;
        mshortCountOfViewChannel = 0; /*mshortCountOfViewChannel 用來紀錄目前監控的 threadarray channel數量*/
        for (nDVRIndex = 0; nDVRIndex < mdvrinfoDVRs.length; nDVRIndex++) {
            if (mdvrinfoDVRs[nDVRIndex] == null) { continue; }
            int nUsedChannel = 0;
            int nMaxConnect = mdvrinfoDVRs[nDVRIndex].model.byVideoMaxActivates;
            int nMaxChannelNumber = mdvrinfoDVRs[nDVRIndex].model.byNumberOfVideos;
            for (nChannelIndex = 0; nChannelIndex < nMaxChannelNumber; nChannelIndex++) {  //只取有選的路數
                // Both limits are checked for every channel, so the loop continues after a limit
                // is reached but starts nothing more.
                if ((nThreadIndex < mthreadArrayChannel.length) &&               //不超過設定上限
                        (nUsedChannel < nMaxConnect)) { //不超過各DVR的上限建立連接數
                    if (mdvrinfoDVRs[nDVRIndex].boolarySelectedChannel[nChannelIndex] == true) {  //被選擇要監控
                        mthreadArrayChannel[nThreadIndex] = new ThreadChannel();    // 建立執行緒
                        // mnMyIndex is the slot the thread reports in its messages; the handler
                        // finds both the thread and the tile by it.
                        mthreadArrayChannel[nThreadIndex].mnMyIndex = nThreadIndex;
                        mthreadArrayChannel[nThreadIndex].mshortDVRIndex = (short)nDVRIndex;
                        //通道編號從 1開始, 所以nChannelIndex + 1
                        mthreadArrayChannel[nThreadIndex].mshortChannelNumber = (short) (nChannelIndex + 1);
                        // New threads start hidden and not in front, so they run the low-traffic
                        // branch, which does nothing without a connection, until
                        // layoutViewThreadDisplay marks them visible.
                        mthreadArrayChannel[nThreadIndex].start();    //開始執行
                        nUsedChannel++; //總連接數 + 1
                        nThreadIndex++; //目前的thread總數 + 1
                    }
                }
            }
        }
        mshortCountOfViewChannel = (short)nThreadIndex;       //紀錄影音緩存執行緒路數
    }

    /**
     * 影音緩存執行緒終止
     */
    void layoutViewThreadDestroy() {
        int nThreadIndex;
        for (nThreadIndex = 0; nThreadIndex < mthreadArrayChannel.length; nThreadIndex++) {
            if (mthreadArrayChannel[nThreadIndex] != null) {
                mthreadArrayChannel[nThreadIndex].threadEnd();
                mthreadArrayChannel[nThreadIndex] = null;
            }
        }
    }

    /**
     * 不同分割表示法時設定影音緩存執行緒要顯示哪幾路
     * @param byteNumberOfView 顯示的視窗數
     */
    void layoutViewThreadDisplay(byte byteNumberOfView) {
        // Marks which threads are on the current page and tells each visible thread which tile it
        // draws into. The offset is wrapped into range before use.
        if (byteNumberOfView < 0) { byteNumberOfView = 0; }
        // An offset at or past the thread count starts over at 0. With 10 threads and 4 tiles, the
        // offsets run 0, 4, 8, and then 12 becomes 0.
        if (mbyteViewOffset >= mshortCountOfViewChannel) { mbyteViewOffset = 0; }
        // Wraps a negative offset coming from the previous buttons. Example: with 10 threads, an
        // offset of -4 becomes 6, so a 4-tile page shows threads 6 to 9 in tiles 0 to 3.
        if (mbyteViewOffset < 0) { mbyteViewOffset = (byte)(mbyteViewOffset + mshortCountOfViewChannel); }

        short shortOffsetTop = (short)(mbyteViewOffset + byteNumberOfView);

        for (int nThreadIndex = 0; nThreadIndex < mthreadArrayChannel.length; nThreadIndex++) {
            if (mthreadArrayChannel[nThreadIndex] != null) {
                if ((nThreadIndex >= mbyteViewOffset) &&
                        (nThreadIndex < shortOffsetTop)) {
                    // Visible threads get the index of the tile they draw into. Hidden threads get
                    // -1, so threadFrameDisplay skips the grid for them.
                    mthreadArrayChannel[nThreadIndex].mboolInvisible = false;
                    mthreadArrayChannel[nThreadIndex].mnViewIndex = nThreadIndex - mbyteViewOffset;
                } else { // out of range , invisible
                    mthreadArrayChannel[nThreadIndex].mboolInvisible = true;
                    mthreadArrayChannel[nThreadIndex].mnViewIndex = -1;
                }
            }
        }
    }

    /**
     * Marks one thread as the popup's source. A thread in front keeps streaming normally even when
     * its tile is off the page.
     */
    void layoutViewThreadSetFrontView(byte byteIndex, boolean boolFrontView) {
        if (mthreadArrayChannel[byteIndex] != null) {
            mthreadArrayChannel[byteIndex].mboolFrontView = boolFrontView;
        }
    }

    /**
     * Moves the popup's source from one thread slot to another.
     */
    void layoutViewThreadSwapFrontView(byte byteToBack, byte byteToFront) {
        if (mthreadArrayChannel[byteToBack] != null) {
            mthreadArrayChannel[byteToBack].mboolFrontView = false;
        }
        if (mthreadArrayChannel[byteToFront] != null) {
            mthreadArrayChannel[byteToFront].mboolFrontView = true;
        }
    }

    // 將顯示偏移對齊到所在頁的第一路
    void layoutOffsetChannel(byte byChannelPerPage) {
        // Rounds the live offset down to the start of its page. Example: with 4 tiles per page an
        // offset of 6 gives 6 / 4 = 1, so the offset becomes 4; with 9 per page an offset of 10
        // becomes 9. The page count comes from the array length and is above 0 for any page size
        // up to 16, so only the rounding affects the result.
        byte byPage = 0;
        byte byOffset = 0;
        if (mthreadArrayChannel.length > 0) {
            byPage = (byte)(mthreadArrayChannel.length / byChannelPerPage);
            if ((byPage % byChannelPerPage) != 0) { byPage = (byte)(byPage + 1); }
            if (byPage > 0) {
                byte byPrePage = (byte)(mbyteViewOffset / byChannelPerPage);
                byOffset = (byte)(byPrePage * byChannelPerPage);
            }
            mbyteViewOffset = byOffset;
        }
    }
	/**
	 * Setup popup, created on the first tap of the setup button and dropped by layoutClosePopup.
	 */
	PopupWindow                 mBottomToolbarBtnSetup=null;
	
	

	/**
	 * Brings event threads in line with the device snapshot. A thread is started for each device
	 * with events enabled that has none, and stopped for a device with events off or a slot that
	 * is now empty. setStop only clears the loop flag, so a thread finishes its current native
	 * call before it disconnects.
	 */
	void layoutEventThreadStart()
	{
		for(int nDVRIndex=0; nDVRIndex<this.mdvrinfoDVRs.length; nDVRIndex++)
		{
			if(this.mdvrinfoDVRs[nDVRIndex]!=null)
			{
				if(this.mthreadArrayEventView[nDVRIndex]==null)
				{
					if(this.mdvrinfoDVRs[nDVRIndex].isEventEnable())
					{
						this.mthreadArrayEventView[nDVRIndex]=new ThreadEventView(nDVRIndex);
					}
				}
				else
				{
					if(!this.mdvrinfoDVRs[nDVRIndex].isEventEnable())
					{
						this.mthreadArrayEventView[nDVRIndex].setStop();
						this.mthreadArrayEventView[nDVRIndex]=null;
					}
				}
			}
			else
			{
				if(this.mthreadArrayEventView[nDVRIndex]!=null)
				{
					this.mthreadArrayEventView[nDVRIndex].setStop();
					this.mthreadArrayEventView[nDVRIndex]=null;
				}
			}
		}
	}
	
	/**
	 * Signals every event thread to stop and forgets it. Each thread disconnects on its own once
	 * its current native call returns.
	 */
	void layoutEventThreadStop()
	{
		int nIndex=0;
		for(nIndex=0; nIndex<this.mdvrinfoDVRs.length; nIndex++)
		{
			if(this.mthreadArrayEventView[nIndex]!=null)
			{
				this.mthreadArrayEventView[nIndex].setStop();
				this.mthreadArrayEventView[nIndex]=null;
			}
		}
	}
	
	
	
	/**
	 * Applies the rounding of layoutOffsetChannel to the saved offset m_byViewOffset, and only
	 * when the list has entries. Example: 4 per page and an offset of 7 give 4.
	 */
	void viewOffsetChannel(byte byChannelPerPage)
	{
		if(m_shCountOfViewChannel>0)
		{
			byte byTotalPages=(byte)(m_shCountOfViewChannel/byChannelPerPage);
			if(byTotalPages%byChannelPerPage!=0) byTotalPages++;
			byte byOffset=0;
			if(byTotalPages>0)
			{
				byte byCurrentPage=(byte)(m_byViewOffset/byChannelPerPage);
				byOffset=(byte)(byCurrentPage*byChannelPerPage);
			}
			m_byViewOffset=byOffset;
		}
	}	
	
	/**
	 * Fills a single-choice list with 'alias (selected count)' for each filled slot.
	 */
	void listviewDVR(ListView lvDVR)
	{
		if(lvDVR!=null)
		{
			String[] szaDVR=new String[m_nCountOfDVR];
			for(int nDVR=0; nDVR<m_nCountOfDVR; nDVR++)
			{
				szaDVR[nDVR]=m_dvrinfoList[nDVR].szAlias+" ("+m_dvrinfoList[nDVR].byCountOfSelectedChannels+")";
			}
			ArrayAdapter<String> adapterDVR=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, szaDVR);
			lvDVR.setAdapter(adapterDVR);
			lvDVR.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}
	
	/**
	 * Rebuilds the watched list from scratch out of each device's selected channels, in slot order
	 * and then channel order, numbering channels from 1. Example: DVR 2 with channels 1 and 3
	 * selected adds 131073 and 131075. cvlAdd stops accepting at 16 entries.
	 */
	void viewBuildViewList()
	{
		m_shCountOfViewChannel=0;
		for(int nDVR=0; nDVR<m_nCountOfDVR; nDVR++)
		{
			for(short shChannel=0; shChannel<m_dvrinfoList[nDVR].model.byNumberOfVideos; shChannel++)
			{
				if(m_dvrinfoList[nDVR].boolarySelectedChannel[shChannel])
				{
					cvlAdd(m_dvrinfoList[nDVR].shDVR, (short)(shChannel+1));
				}
			}
		}
	}
	
	/**
	 * requestWindowFeature has to run before any setContentView, which is why onCreate calls this
	 * before the first layout is set.
	 */
	void screenFull()
	{
		{
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Refreshes row 0 of the setup list: its icon becomes the generic icon, its title a fixed text
	 * and its address that of slot 0, then the list is redrawn. Nothing happens if the setup popup
	 * has never been opened.
	 */
	void dvrSetupOnEditOK()
	{
		if(mBottomToolbarBtnSetup==null) return;
		ListView lvDVRList=(ListView)(mBottomToolbarBtnSetup.getContentView()).findViewById(R.id.listViewDVRList);
		
		HashMap<String, Object> item=mlistDVR.get(0);
		item.remove("pic");
		item.remove("title");
		item.put("pic", R.drawable.ico_dvr);
		item.put("title", "test");
		item.put("ip", m_dvrinfoList[0].szAddress);
		mlistDVR.set(0, item);
		lvDVRList.invalidateViews();
	}
	void toastMessage(String szMessage)
	{
		Toast toastMsg=Toast.makeText(getApplicationContext(), szMessage, Toast.LENGTH_LONG);
		toastMsg.show();
	}
    
	/**
	 * Starts the remote player for one device slot of the snapshot. It passes the media address,
	 * port and login, the channel count and the screen figures. Densities are sent as hundredths
	 * in ints, so an xdpi of 160.5 is sent as 16050. Both portrait and landscape values are sent,
	 * so the player has figures for either orientation.
	 */
	void remoteplaySelectDeviceOK(int nSelected)
	{
        logMsg(nSelected+"."+mdvrinfoDVRs[nSelected].szAlias);

    	
    	
        Intent     intent = null;
        Bundle    bundle = null;
        
        intent=new Intent();
        intent.setClass(getApplicationContext(), EvviDorRemotePlayerActivity.class);
        
        bundle=new Bundle();
        bundle.putString("RemotePlayAddress", mdvrinfoDVRs[nSelected].szAddress);
        bundle.putString("RemotePlayPort", Integer.toString(mdvrinfoDVRs[nSelected].nMediaPort));
        bundle.putString("RemotePlayUsername", mdvrinfoDVRs[nSelected].szMediaUsername);
        bundle.putString("RemotePlayPassword", mdvrinfoDVRs[nSelected].szMediaPassword);
        bundle.putInt("ChannelAmount", mdvrinfoDVRs[nSelected].model.byNumberOfVideos);
		// 0 means landscape and 1 portrait, as set by layoutGetDisplayInfo.
		bundle.putInt("Orientation", m_nOrientation);
		int ndpi100X=(int)(mDisplayInfo.fDPIX*100);
		int ndpi100Y=(int)(mDisplayInfo.fDPIY*100);
		// portrait values are the landscape ones with the axes swapped
		bundle.putInt("PortraitPixelWidth", mDisplayInfo.nPixelHeight);
		bundle.putInt("PortraitPixelHeight", mDisplayInfo.nPixelWidth);
		bundle.putInt("PortraitDPWidth", mDisplayInfo.ndpY);
		bundle.putInt("PortraitDPHeight", mDisplayInfo.ndpX);
		bundle.putInt("PortraitDPIX", ndpi100Y);
		bundle.putInt("PortraitDPIY", ndpi100X);
		bundle.putInt("LandscapePixelWidth", mDisplayInfo.nPixelWidth);
		bundle.putInt("LandscapePixelHeight", mDisplayInfo.nPixelHeight);
		bundle.putInt("LandscapeDPWidth", mDisplayInfo.ndpX);
		bundle.putInt("LandscapeDPHeight", mDisplayInfo.ndpY);
		bundle.putInt("LandscapeDPIX", ndpi100X);
		bundle.putInt("LandscapeDPIY", ndpi100Y);
        intent.putExtras(bundle);

        startActivity(intent);
	}
    
	/**
	 * Lists the snapshot devices whose model supports remote play and opens the player for the
	 * device tapped. naDVRIndex maps a list position to a device slot. The two differ whenever a
	 * device earlier in the snapshot is left out.
	 */
	void remoteplaySelectDevice(View vParent)
	{

		View vAlert=View.inflate(vParent.getContext(), R.layout.dialog_dvr_select_remoteplay, null);
 	    
 	    ImageButton  btnCancel=(ImageButton)vAlert.findViewById(R.id.buttonCancel);
 	    ListView lvDVRList=(ListView)vAlert.findViewById(R.id.listViewDVRList);
 	    
        ArrayList<HashMap<String, Object>> arrayListDVR = new ArrayList<HashMap<String, Object>>();
        int naDVRIndex[]=new int[m_nMaxOfDVR];
	  	DVRModel.NS401.groupOfModel();
	  	DVRModel.BR401.groupOfModel();
	  	int nNSBRDevice=0;
       	HashMap<String, Object> item;
	  	for(int n=0; n<this.mdvrinfoDVRs.length; n++)
        {
    		// Every position is set to -1 before it can be filled, because the position being
    		// filled never runs ahead of the slot being scanned.
    		naDVRIndex[n]=-1;
        	if(mdvrinfoDVRs[n]!=null)
        	{
            	mdvrinfoDVRs[n].model.getProduct();
            	if(mdvrinfoDVRs[n].model.rxRemotePlay())
            	{
            		// list position -> device index
            		naDVRIndex[nNSBRDevice]=n;
                    nNSBRDevice++;
            		
                    item = new HashMap<String, Object>();
                    item.put(
                    		"pic",
                    		dvrGetIcoId(mdvrinfoDVRs[n].isEventEnable(), mdvrinfoDVRs[n].model.byNumberOfVideos, mdvrinfoDVRs[n].byCountOfSelectedChannels)
                		);

                    item.put("title", mdvrinfoDVRs[n].szAlias);
                    item.put("ip", mdvrinfoDVRs[n].szAddress);
                    arrayListDVR.add(item);
        		}
        	}
        }
	  
        SimpleAdapter   adapter=
        		new SimpleAdapter(
            		vParent.getContext(), 
        			arrayListDVR,
        			R.layout.dvr_list_item,
        			new String[]{"pic", "title", "ip"}, 
        			new int[]{R.id.imageView1, R.id.textView1, R.id.textView2}
    		);
	  
	  
 	    lvDVRList.setAdapter(adapter);
 	    
 	    AlertDialog.Builder	builder=new AlertDialog.Builder(vParent.getContext());
 	    
 		builder.setView(vAlert);
 	    final AlertDialog	dialog=builder.create();
 	    dialog.show();
 	    
 	    
 	    lvDVRList.setOnItemClickListener(
		    new AdapterView.OnItemClickListener()
		    {
		        public void onItemClick(AdapterView<?> list, View vItem, int nPos, long lId)
		        {    
		    		// The dialog closes first; the position is then mapped back to a device slot,
		    		// and positions that hold no device do nothing.
		    		dialog.dismiss();
		    		if(nPos>=naDVRIndex.length)
		    		{
		    		}
		    		else
		    		{
		    			if(naDVRIndex[nPos]>-1)
		    			{
		    				remoteplaySelectDeviceOK(naDVRIndex[nPos]);
		    			}
		    		}
		      	}
		      }
		    );
	  	  
	    btnCancel.setOnClickListener
 	    (
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
	            	dialog.dismiss();
	
				}
			}
		);
	  	  
        		
	}
	
	/**
	 * Shows every device with a delete mark that toggles on each tap, and OK removes the marked
	 * devices. boolaryDel and the dialog rows share indexes with m_dvrinfoList and mlistDVR as
	 * they stood when the dialog opened.
	 */
	void dvrSetupDeleteDVR(View vParent)
	{
		


		View vAlert=LayoutInflater.from(vParent.getContext()).inflate(R.layout.dialog_dvr_delete, null);
 	    
 	    ImageButton  btnCancel=(ImageButton)vAlert.findViewById(R.id.buttonCancel);
 	    ImageButton  btnOK=(ImageButton)vAlert.findViewById(R.id.buttonOK);
 	    ListView lvDVRListDel=(ListView)vAlert.findViewById(R.id.listViewDVRList);
 	    
		final boolean[] boolaryDel=new boolean[m_nCountOfDVR];
		
        ArrayList<HashMap<String, Object>> arrayListDVR = new ArrayList<HashMap<String, Object>>();
       	HashMap<String, Object> item;
       	HashMap<String, Object> itemOrg;
	  	for(int n=0; n<m_nCountOfDVR; n++)
        {
	  		boolaryDel[n]=false;
   			item=new HashMap<String, Object>();
   			// The dialog rows are new maps, so changing an icon here leaves the setup list's rows
   			// untouched.
   			itemOrg=mlistDVR.get(n);
            item.put(
            		"pic",
            		itemOrg.get("pic")
        		);

            item.put("title", itemOrg.get("title"));
            item.put("ip", itemOrg.get("ip"));
            arrayListDVR.add(item);
        }
	  
       	final SimpleAdapter adapter=
        		new SimpleAdapter(
            		vParent.getContext(), 
        			arrayListDVR,
        			R.layout.dvr_list_item,
        			new String[]{"pic", "title", "ip"}, 
        			new int[]{R.id.imageView1, R.id.textView1, R.id.textView2}
    		);
	  
	  
 	    lvDVRListDel.setAdapter(adapter);
 	    
 	    AlertDialog.Builder	builder=new AlertDialog.Builder(vParent.getContext());
 	    
 		builder.setView(vAlert);
 	    final AlertDialog	dialog=builder.create();
 	    dialog.show();
 	    
 	    
 	    lvDVRListDel.setOnItemClickListener(
		    new AdapterView.OnItemClickListener()
		    {
		        public void onItemClick(AdapterView<?> list, View vItem, int nPos, long lId)
		        {   
		        	// toggle the delete mark and its icon
		        	if(boolaryDel[nPos])
		        	{
		        		boolaryDel[nPos]=false;
                        // Unmarking puts back the row's original icon, taken from mlistDVR at the
                        // same position.
                        HashMap<String, Object> item=arrayListDVR.get(nPos);
                        item.remove("pic");
                        item.put(
                        		"pic",
                        		mlistDVR.get(nPos).get("pic")
                    		);
                        arrayListDVR.set(nPos, item);
		        	}
		        	else
		        	{
		        		boolaryDel[nPos]=true;
                        HashMap<String, Object> item=arrayListDVR.get(nPos);
                        item.remove("pic");
                        item.put("pic", R.drawable.ico_dvr_delete_normal);
                        arrayListDVR.set(nPos, item);
		        	}
		    		lvDVRListDel.invalidateViews();
		      	}
		      }
		    );
		    
	    btnCancel.setOnClickListener
 	    (
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
	            	dialog.dismiss();
	
				}
			}
		);
	    
	    btnOK.setOnClickListener
 	    (
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
					boolean boolReload=false;
					// All marked slots are emptied first and packed only afterwards, so the
					// indexes in boolaryDel stay valid throughout this loop. cvlDelDVR runs before
					// the slot is cleared because it needs the device's number.
					for(int n=0; n<m_nCountOfDVR; n++)
					{
						if(boolaryDel[n])
						{
							boolReload=true;
							cvlDelDVR(m_dvrinfoList[n].shDVR);
							m_dvrinfoList[n]=null;
						}
					}
					// After packing, mlistDVR is rebuilt from the remaining slots so its rows line
					// up with m_dvrinfoList again, and the setup list is redrawn from it.
					if(boolReload)
					{
						dvrDefragment();
						cvlDefragment();
						mlistDVR.clear();
	                	HashMap<String, Object> item;
						for(int n=0; n<m_nCountOfDVR; n++)
	                	{
	            			item=new HashMap<String, Object>();
	                        item.put("pic", dvrGetIcoId(m_dvrinfoList[n].isEventEnable(), m_dvrinfoList[n].model.byNumberOfVideos, m_dvrinfoList[n].byCountOfSelectedChannels));
	                        item.put("title", m_dvrinfoList[n].szAlias);
	                        item.put("ip", m_dvrinfoList[n].szAddress);
	                        mlistDVR.add(item);
	                	}
	                	if(mBottomToolbarBtnSetup!=null)
	                	{
	    					ListView lvDVRList=(ListView)(mBottomToolbarBtnSetup.getContentView()).findViewById(R.id.listViewDVRList);
	    					lvDVRList.invalidateViews();
	                	}
					}
	            	dialog.dismiss();
	
				}
			}
		);
	  	  
      		
	}
	
	/**
	 * Returns the icon for a device row: the event or plain array chosen by channel count, indexed
	 * by the selected count. Negative counts are treated as 0. Counts above the channel count, and
	 * models without 4, 8 or 16 channels, keep the generic icon. Example: 8 channels, events on
	 * and 3 selected give m_na08ChDVRe[3].
	 */
	final int dvrGetIcoId(boolean isEventEnable, int nNumberOfVideos, int nCountOfSelectedChs)
	{
		int nIcoId=R.drawable.ico_dvr;
		if(nCountOfSelectedChs<0) nCountOfSelectedChs=0;
		if(isEventEnable)
		{
			switch(nNumberOfVideos)
			{
			case 16:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na16ChDVRe[nCountOfSelectedChs];
            	break;
			case 8:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na08ChDVRe[nCountOfSelectedChs];
            	break;
			case 4:
				if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na04ChDVRe[nCountOfSelectedChs];
				break;
			}
		}
		else
		{
			switch(nNumberOfVideos)
			{
			case 16:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na16ChDVR[nCountOfSelectedChs];
            	break;
			case 8:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na08ChDVR[nCountOfSelectedChs];
            	break;
			case 4:
				if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na04ChDVR[nCountOfSelectedChs];
				break;
			}
		}
		return nIcoId;
	}

	// shows the dialog to edit an existing DVR, or to add a new one when nDVRIndex is past the list
	void dvrSetupEdit(View vParent, int nDVRIndex) {
		// The dialog works on a copy, so m_dvrinfoList and mlistDVR change only when OK passes
		// every check.
		logMsg("DVRIndex = " + nDVRIndex);
		MyDVRInfo dvrinfoEdit = new MyDVRInfo();
		if (nDVRIndex < m_nCountOfDVR) {
			dvrinfoEdit.copy(m_dvrinfoList[nDVRIndex]);
		} else {
			dvrinfoEdit.model = mIndexDVRModel.modelFromName("BR401");
		}
		logMsg(dvrinfoEdit.model.szModelName);

		LayoutInflater inflater = LayoutInflater.from(vParent.getContext());
		View vAlert;
		// Portrait screens under 500 dp on the short side use the small dialog layout; landscape
		// always uses the full one.
		if (m_nOrientation == 1) {
			if (mDisplayInfo.boolSmallPortrait) {
				vAlert = inflater.inflate(R.layout.dialog_dvr_setup_small, null);
			} else {
				vAlert = inflater.inflate(R.layout.dialog_dvr_setup, null);
			}
		} else {
			vAlert = inflater.inflate(R.layout.dialog_dvr_setup, null);
		}

		ImageButton btnCancel = (ImageButton) vAlert.findViewById(R.id.buttonCancel);
		ImageButton btnOK = (ImageButton) vAlert.findViewById(R.id.buttonOK);
		TextView tvTitle = (TextView) vAlert.findViewById(R.id.textViewLayoutTitle);
		if (nDVRIndex < m_nCountOfDVR) {
			tvTitle.setText(R.string.szDeviceEdit);
		} else {
			tvTitle.setText(R.string.szDeviceSetup);
		}
		EditText etAlias = (EditText) vAlert.findViewById(R.id.editTextAlias);
		EditText etAddress = (EditText) vAlert.findViewById(R.id.editTextIP);
		EditText etMobilePort = (EditText) vAlert.findViewById(R.id.editTextPort);
		EditText etMobileUser = (EditText) vAlert.findViewById(R.id.editTextUsername);
		EditText etMobilePassword = (EditText) vAlert.findViewById(R.id.editTextPassword);
		CheckBox cbEvent = (CheckBox) vAlert.findViewById(R.id.checkBoxEvent);
		EditText etMediaPort = (EditText) vAlert.findViewById(R.id.editTextPortEvent);
		EditText etMediaUser = (EditText) vAlert.findViewById(R.id.editTextUsernameEvent);
		EditText etMediaPassword = (EditText) vAlert.findViewById(R.id.editTextPasswordEvent);
		EditText etDVRModel = (EditText) vAlert.findViewById(R.id.textViewModelDisplay);
		Spinner spinnerModelH = (Spinner) vAlert.findViewById(R.id.spinnerModelH);
		Spinner spinnerModelL = (Spinner) vAlert.findViewById(R.id.spinnerModelL);
		CheckBox[] cbChannel = {
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH01), (CheckBox) vAlert.findViewById(R.id.checkBoxCH02),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH03), (CheckBox) vAlert.findViewById(R.id.checkBoxCH04),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH05), (CheckBox) vAlert.findViewById(R.id.checkBoxCH06),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH07), (CheckBox) vAlert.findViewById(R.id.checkBoxCH08),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH09), (CheckBox) vAlert.findViewById(R.id.checkBoxCH10),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH11), (CheckBox) vAlert.findViewById(R.id.checkBoxCH12),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH13), (CheckBox) vAlert.findViewById(R.id.checkBoxCH14),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH15), (CheckBox) vAlert.findViewById(R.id.checkBoxCH16)};

		// A new device starts with empty fields and the default model, and all its channel boxes
		// start unchecked.
		if (nDVRIndex < m_nCountOfDVR) {
			etAlias.setText(dvrinfoEdit.szAlias);
			etAddress.setText(dvrinfoEdit.szAddress);
			etMobilePort.setText("" + dvrinfoEdit.nMobilePort);
			etMobileUser.setText(dvrinfoEdit.szMobileUsername);
			etMobilePassword.setText(dvrinfoEdit.szMobilePassword);
			cbEvent.setChecked(dvrinfoEdit.isEventEnable());
			etMediaPort.setText("" + dvrinfoEdit.nMediaPort);
			etMediaUser.setText(dvrinfoEdit.szMediaUsername);
			etMediaPassword.setText(dvrinfoEdit.szMediaPassword);
		}

		// product spinner (H) and model spinner (L)
		ArrayAdapter<String> adapterModelH = new ArrayAdapter<>(vParent.getContext(),
				android.R.layout.simple_spinner_item, mIndexDVRModel.productGetName());
		adapterModelH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerModelH.setAdapter(adapterModelH);
		ArrayAdapter<String> adapterModelL = new ArrayAdapter<>(vParent.getContext(),
				android.R.layout.simple_spinner_item, mIndexDVRModel.modelGetShortName(dvrinfoEdit.model.byProduct));
		adapterModelL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerModelL.setAdapter(adapterModelL);
		spinnerModelH.setSelection(mIndexDVRModel.productGetIndex(dvrinfoEdit.model.byProduct), true);
		spinnerModelL.setSelection(mIndexDVRModel.modelGetIndex(dvrinfoEdit.model.nModel), true);

		// A product change rebuilds the model list for that product and keeps the model position
		// when the new product has a model there.
		spinnerModelH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View v, int nPos, long lPosId) {
				int nModelLPos = spinnerModelL.getSelectedItemPosition();
				logMsg("spinnerModelH(" + nPos + ", " + nModelLPos + ")");
				IndexDVRModel.ModelInfo model = mIndexDVRModel.modelFromIndex(nPos, nModelLPos);
				if (model == null) {
					// the new product has fewer models; fall back to its first one
					nModelLPos = 0;
					model = mIndexDVRModel.modelFromIndex(nPos, nModelLPos);
				}
				if (model != null) {
					dvrinfoEdit.model = model;
					ArrayAdapter<String> adapterModelL = new ArrayAdapter<>(vParent.getContext(),
							android.R.layout.simple_spinner_item,
							mIndexDVRModel.modelGetShortName(dvrinfoEdit.model.byProduct));
					adapterModelL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerModelL.setAdapter(adapterModelL);
					spinnerModelL.setSelection(nModelLPos, true);
				}
				logMsg("h listener");
			}

			@Override
			public void onNothingSelected(AdapterView<?> spinner) {
			}
		});

		spinnerModelL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View v, int nPos, long lPosId) {
				int nModelHPos = spinnerModelH.getSelectedItemPosition();
				logMsg("spinnerModelL(" + nModelHPos + ", " + nPos + ")");
				IndexDVRModel.ModelInfo model = mIndexDVRModel.modelFromIndex(nModelHPos, nPos);
				if (model != null) {
					dvrinfoEdit.model = model;
					etDVRModel.setText(dvrinfoEdit.model.szModelName);
					// hide and clear the channels the model does not have
					for (int n = 0; n < cbChannel.length; n++) {
						if (n < dvrinfoEdit.model.byNumberOfVideos) {
							cbChannel[n].setVisibility(View.VISIBLE);
						} else {
							// Channels past the model's count are cleared in the copy as well as
							// on screen.
							dvrinfoEdit.boolarySelectedChannel[n] = false;
							cbChannel[n].setChecked(false);
							cbChannel[n].setVisibility(View.INVISIBLE);
						}
					}
				}
				logMsg("l listener");
			}

			@Override
			public void onNothingSelected(AdapterView<?> spinner) {
			}
		});

		// Each box is set from the copy before its listener is attached, so loading the saved
		// selection does not change byCountOfSelectedChannels.
		for (int n = 0; n < cbChannel.length; n++) {
			if (n < dvrinfoEdit.model.byNumberOfVideos) {
				cbChannel[n].setChecked(dvrinfoEdit.boolarySelectedChannel[n]);
			} else {
				cbChannel[n].setVisibility(View.INVISIBLE);
			}
			// limit the number of selected channels to what the model can activate
			cbChannel[n].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
					if (isChecked) {
						// The count is capped at the model's byVideoMaxActivates, the same limit
						// layoutViewThreadInit applies per device when it starts threads.
						if (dvrinfoEdit.byCountOfSelectedChannels < dvrinfoEdit.model.byVideoMaxActivates) {
							dvrinfoEdit.byCountOfSelectedChannels++;
						} else {
							checkbox.toggle();
							messagebox("", getString(R.string.szFourCH), "OK");
						}
						logMsg(checkbox.toString() + "\t++++++++\t" + dvrinfoEdit.byCountOfSelectedChannels);
					} else {
						if (dvrinfoEdit.byCountOfSelectedChannels > 0) {
							dvrinfoEdit.byCountOfSelectedChannels--;
						}
						logMsg(checkbox.toString() + "\t--------\t" + dvrinfoEdit.byCountOfSelectedChannels);
					}
				}
			});
		}

		etDVRModel.setText(dvrinfoEdit.model.szModelName);
		AlertDialog.Builder builder = new AlertDialog.Builder(vParent.getContext());
		builder.setView(vAlert);
		AlertDialog dialog = builder.create();
		dialog.show();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the fields in screen order and stops at the first problem, focusing that
				// field and leaving the dialog open. Alias, address and mobile password are
				// required. Empty ports and usernames take the model's defaults. A port must be a
				// number from 0 to 65535, and text that does not parse is rejected through the
				// value -1.
				dvrinfoEdit.szAlias = etAlias.getText().toString();
				if (dvrinfoEdit.szAlias.length() < 1) {
					etAlias.requestFocus();
					toastMessage(getString(R.string.szRequireTitle));
					return;
				}
				dvrinfoEdit.szAddress = etAddress.getText().toString();
				if (dvrinfoEdit.szAddress.length() < 1) {
					etAddress.requestFocus();
					toastMessage(getString(R.string.szRequireAddress));
					return;
				}
				String szPort = etMobilePort.getText().toString();
				if (szPort.length() < 1) {
					dvrinfoEdit.nMobilePort = dvrinfoEdit.model.nDefaultMobilePort;
				} else {
					int nPort;
					try {
						nPort = Integer.parseInt(szPort);
					} catch (NumberFormatException e) {
						nPort = -1;
					}
					if (nPort < 0 || nPort > 65535) {
						etMobilePort.requestFocus();
						toastMessage(getString(R.string.szInvalidPortString));
						return;
					}
					dvrinfoEdit.nMobilePort = nPort;
				}
				dvrinfoEdit.szMobileUsername = etMobileUser.getText().toString();
				if (dvrinfoEdit.szMobileUsername.length() < 1) {
					dvrinfoEdit.szMobileUsername = dvrinfoEdit.model.szDefaultMobileUsername;
				}
				dvrinfoEdit.szMobilePassword = etMobilePassword.getText().toString();
				if (dvrinfoEdit.szMobilePassword.length() < 1) {
					etMobilePassword.requestFocus();
					toastMessage(getString(R.string.szRequirePassword));
					return;
				}
				szPort = etMediaPort.getText().toString();
				if (szPort.length() < 1) {
					dvrinfoEdit.nMediaPort = dvrinfoEdit.model.nDefaultMediaPort;
				} else {
					int nPort;
					try {
						nPort = Integer.parseInt(szPort);
					} catch (NumberFormatException e) {
						nPort = -1;
					}
					if (nPort < 0 || nPort > 65535) {
						etMediaPort.requestFocus();
						toastMessage(getString(R.string.szInvalidPortString));
						return;
					}
					dvrinfoEdit.nMediaPort = nPort;
				}
				dvrinfoEdit.szMediaUsername = etMediaUser.getText().toString();
				if (dvrinfoEdit.szMediaUsername.length() < 1) {
					dvrinfoEdit.szMediaUsername = dvrinfoEdit.model.szDefaultMediaUsername;
				}
				// The media password may stay empty.
				dvrinfoEdit.szMediaPassword = etMediaPassword.getText().toString();
				dvrinfoEdit.setEventEnable(cbEvent.isChecked());
				for (int n = 0; n < cbChannel.length; n++) {
					if (n < dvrinfoEdit.model.byNumberOfVideos) {
						dvrinfoEdit.boolarySelectedChannel[n] = cbChannel[n].isChecked();
					} else {
						dvrinfoEdit.boolarySelectedChannel[n] = false;
					}
				}

				// An existing slot is overwritten and its row rebuilt. A new device is appended by
				// dvrAdd, which fills slot nDVRIndex because nDVRIndex equals the count before the
				// add, so the row can then be built from that slot.
				if (nDVRIndex < m_nCountOfDVR) {
					m_dvrinfoList[nDVRIndex].copy(dvrinfoEdit);
					HashMap<String, Object> item = mlistDVR.get(nDVRIndex);
					item.remove("pic");
					item.remove("title");
					item.put("pic", dvrGetIcoId(m_dvrinfoList[nDVRIndex].isEventEnable(),
							m_dvrinfoList[nDVRIndex].model.byNumberOfVideos,
							m_dvrinfoList[nDVRIndex].byCountOfSelectedChannels));
					item.put("title", m_dvrinfoList[nDVRIndex].szAlias);
					item.put("ip", m_dvrinfoList[nDVRIndex].szAddress);
					mlistDVR.set(nDVRIndex, item);
				} else {
					dvrAdd(dvrinfoEdit, true);
					HashMap<String, Object> item = new HashMap<>();
					item.put("pic", dvrGetIcoId(m_dvrinfoList[nDVRIndex].isEventEnable(),
							m_dvrinfoList[nDVRIndex].model.byNumberOfVideos,
							m_dvrinfoList[nDVRIndex].byCountOfSelectedChannels));
					item.put("title", m_dvrinfoList[nDVRIndex].szAlias);
					item.put("ip", m_dvrinfoList[nDVRIndex].szAddress);
					mlistDVR.add(item);
				}
				if (mBottomToolbarBtnSetup != null) {
					ListView lvDVRList = (ListView) mBottomToolbarBtnSetup.getContentView()
							.findViewById(R.id.listViewDVRList);
					lvDVRList.invalidateViews();
				}
				// The watched list is rebuilt from the new selections and the settings are marked
				// for the next write. Running threads keep the old snapshot until viewing
				// restarts.
				viewBuildViewList();
				dialog.dismiss();
				mboolIniChanged = true;
			}
		});
	}

	// ---------------------------------------------------------------------------//

	/** DVR 设定画面：编辑副本，按下确定后才写回原有资料 */
	void dvrSetup(View vButton, MyDVRInfo dvrinfoOriginal, int nResourceId,
			View.OnClickListener listener) {

		// The copy keeps the original's DVR number and its modify and delete flags; OK replaces
		// only the dialog fields, the event flag and the channel selection.
		MyDVRInfo dvrinfoEdit = new MyDVRInfo();
		dvrinfoEdit.copy(dvrinfoOriginal); // 避免修改直接影响原有资料

		logMsg(dvrinfoEdit.model.szModelName);

		View vAlert;

		LayoutInflater inflater = LayoutInflater.from(vButton.getContext());
		if (m_nOrientation == 1) {
			if (mDisplayInfo.boolSmallPortrait) {
				vAlert = inflater.inflate(R.layout.dialog_dvr_setup_small, null);
			} else {
				vAlert = inflater.inflate(R.layout.dialog_dvr_setup, null);
			}
		} else {
			vAlert = inflater.inflate(R.layout.dialog_dvr_setup, null);
		}
		ImageButton btnCancel = (ImageButton) vAlert
				.findViewById(R.id.buttonCancel);
		ImageButton btnOK = (ImageButton) vAlert.findViewById(R.id.buttonOK);
		TextView tvTitle = (TextView) vAlert
				.findViewById(R.id.textViewLayoutTitle);
		// nResourceId is the string resource used as the dialog title.
		tvTitle.setText(nResourceId);

		EditText etAlias = (EditText) vAlert.findViewById(R.id.editTextAlias);
		EditText etAddress = (EditText) vAlert.findViewById(R.id.editTextIP);
		EditText etMobilePort = (EditText) vAlert.findViewById(R.id.editTextPort);
		EditText etMobileUser = (EditText) vAlert.findViewById(R.id.editTextUsername);
		EditText etMobilePassword = (EditText) vAlert.findViewById(R.id.editTextPassword);
		CheckBox cbEvent = (CheckBox) vAlert.findViewById(R.id.checkBoxEvent);
		EditText etMediaPort = (EditText) vAlert.findViewById(R.id.editTextPortEvent);
		EditText etMediaUser = (EditText) vAlert.findViewById(R.id.editTextUsernameEvent);
		EditText etMediaPassword = (EditText) vAlert.findViewById(R.id.editTextPasswordEvent);		

		etAlias.setText(dvrinfoEdit.szAlias);
		etAddress.setText(dvrinfoEdit.szAddress);
		etMobilePort.setText(dvrinfoEdit.nMobilePort + "");
		etMobileUser.setText(dvrinfoEdit.szMobileUsername);
		etMobilePassword.setText(dvrinfoEdit.szMobilePassword);
		cbEvent.setChecked(dvrinfoEdit.isEventEnable());
		etMediaPort.setText(dvrinfoEdit.nMediaPort+"");
		etMediaUser.setText(dvrinfoEdit.szMediaUsername);
		etMediaPassword.setText(dvrinfoEdit.szMediaPassword);		

		final EditText etDVRModel;
		final Spinner spinnerModelH;
		final Spinner spinnerModelL;
		etDVRModel = (EditText) vAlert
				.findViewById(R.id.textViewModelDisplay);

		spinnerModelH = (Spinner) vAlert
				.findViewById(R.id.spinnerModelH);
		spinnerModelL = (Spinner) vAlert
				.findViewById(R.id.spinnerModelL);

		ArrayAdapter<String> adapterModelH = new ArrayAdapter<String>(
				vButton.getContext(),
				android.R.layout.simple_spinner_item,
				mIndexDVRModel.productGetName());
		adapterModelH
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerModelH.setAdapter(adapterModelH);

		ArrayAdapter<String> adapterModelL = new ArrayAdapter<String>(
				vButton.getContext(),
				android.R.layout.simple_spinner_item,
				mIndexDVRModel
						.modelGetShortName(dvrinfoEdit.model.byProduct));
		adapterModelL
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerModelL.setAdapter(adapterModelL);

		spinnerModelH
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> spinner,
							View v, int nPos, long lPosId) {
						int nModelLPos = spinnerModelL
								.getSelectedItemPosition();
						IndexDVRModel.ModelInfo model = mIndexDVRModel
								.modelFromIndex(nPos, nModelLPos);
						if (model == null) {
							model = mIndexDVRModel.modelFromIndex(
									nPos, 0);
						}
						if (model != null) {
							dvrinfoEdit.model = model;
							// The short-model list depends on the product, so it is rebuilt from
							// the newly chosen model's product each time, and keeps that model.
							ArrayAdapter<String> adapterModelL = new ArrayAdapter<String>(
									v.getContext(),
									android.R.layout.simple_spinner_item,
									mIndexDVRModel
											.modelGetShortName(dvrinfoEdit.model.byProduct));
							adapterModelL
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerModelL.setAdapter(adapterModelL);
							spinnerModelL.setSelection(mIndexDVRModel.modelGetIndex(dvrinfoEdit.model.nModel), true);
						}
						logMsg("h listener");
					}

					public void onNothingSelected(
							AdapterView<?> spinner) {
					}
				});

		spinnerModelL
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int nPos, long arg3) {
						int nModelHPos = spinnerModelH
								.getSelectedItemPosition();

						IndexDVRModel.ModelInfo model = mIndexDVRModel
								.modelFromIndex(nModelHPos, nPos);
						if (model != null) {
							dvrinfoEdit.model = model;
							etDVRModel
									.setText(dvrinfoEdit.model.szModelName);
						}
						logMsg("l listener");
					}

					public void onNothingSelected(
							AdapterView<?> arg0) {
					}

				});

		CheckBox[] cbChannel;
		cbChannel = new CheckBox[] {
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH01),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH02),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH03),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH04),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH05),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH06),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH07),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH08),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH09),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH10),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH11),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH12),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH13),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH14),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH15),
				(CheckBox) vAlert.findViewById(R.id.checkBoxCH16), };

		// Boxes past the model's channel count are hidden, and on OK they also count as unselected
		// through the check against byNumberOfVideos.
		for (int n = 0; n < cbChannel.length; ++n) {
			if (n < dvrinfoEdit.model.byNumberOfVideos) {
				cbChannel[n].setChecked(dvrinfoEdit.boolarySelectedChannel[n]);
			} else {
				cbChannel[n].setVisibility(View.INVISIBLE);
			}
		}

		etDVRModel.setText(dvrinfoEdit.model.szModelName);
		spinnerModelH.setSelection(mIndexDVRModel
				.productGetIndex(dvrinfoEdit.model.byProduct), true);
		spinnerModelL.setSelection(
				mIndexDVRModel.modelGetIndex(dvrinfoEdit.model.nModel), true);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				vButton.getContext());
		builder.setView(vAlert);
		final AlertDialog dialog = builder.create();

		dialog.show();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only OK writes the edited copy back. It does so before the dialog closes and
				// before dvrSetupOnEditOK runs, so that callback already sees the new values.
				// A port that is not a number keeps the value it had.
				dvrinfoEdit.szAlias = etAlias.getText().toString();
				dvrinfoEdit.szAddress = etAddress.getText().toString();
				try { dvrinfoEdit.nMobilePort = Integer.parseInt(etMobilePort.getText().toString()); } catch (NumberFormatException e) { }
				dvrinfoEdit.szMobileUsername = etMobileUser.getText().toString();
				dvrinfoEdit.szMobilePassword = etMobilePassword.getText().toString();
				dvrinfoEdit.setEventEnable(cbEvent.isChecked());
				try { dvrinfoEdit.nMediaPort = Integer.parseInt(etMediaPort.getText().toString()); } catch (NumberFormatException e) { }
				dvrinfoEdit.szMediaUsername = etMediaUser.getText().toString();
				dvrinfoEdit.szMediaPassword = etMediaPassword.getText().toString();
				dvrinfoEdit.byCountOfSelectedChannels = 0;
				for (int n = 0; n < cbChannel.length; n++) {
					dvrinfoEdit.boolarySelectedChannel[n] = n < dvrinfoEdit.model.byNumberOfVideos && cbChannel[n].isChecked();
					if (dvrinfoEdit.boolarySelectedChannel[n]) dvrinfoEdit.byCountOfSelectedChannels++;
				}
				dvrinfoOriginal.copy(dvrinfoEdit);
				dialog.dismiss();
				dvrSetupOnEditOK();

			}
		});

	}

	/** 录像开始按钮注册Click */
	void videobuttonRegisterRecordStart(View v, final int nThread) {
		// The channel thread reads this flag on its next pass. Recording starts only while that
		// thread is connected and streaming normally.
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logMsg("Snapshot " + v.toString());
					if (mthreadArrayChannel[nThread] != null) {
						mthreadArrayChannel[nThread].mboolRecord = true;
					}
				}
			});
		}
	} /* End of void videobuttonRegisterRecordStart(View v, int nThread) */

	/** 录像停止按钮注册Click */
	void videobuttonRegisterRecordStop(View v, final int nThread) {
		// Clearing the flag lets threadRecordStop close the file on the thread's next connected
		// pass.
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logMsg("Snapshot " + v.toString());
					if (mthreadArrayChannel[nThread] != null) {
						mthreadArrayChannel[nThread].mboolRecord = false;
					}
				}
			});
		}
	} /* End of void videobuttonRegisterRecordStop(View v, int nThread) */

	/** 抓图按钮注册Click，分开注册Click 是为逻辑通道ThreadChannel 做切换使用 */
	void videobuttonRegisterSnapshot(View v, final int nThread) {
		// The thread saves the next frame that arrives and then clears the flag.
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logMsg("Snapshot " + v.toString());
					if (mthreadArrayChannel[nThread] != null) {
						mthreadArrayChannel[nThread].mboolSnapshot = true;
					}
				}
			});
		}
	} /* End of void videobuttonRegisterSnapshot(View v, int nThread) */

	/** Layout 影像按钮注册Click，分开注册Click 是为逻辑通道ThreadChannel 做切换使用 */
	void layoutRegisterVideoButton() {
		// Binds the 16 possible tile includes of the current content view to mViewObj and sets up
		// their buttons; includes the layout lacks get null fields. Tile n is bound to thread slot
		// n. The listeners read mthreadArrayChannel when tapped, so a thread replaced later is
		// used without binding again.
		final int[] naIds = { R.id.includeVideo01, R.id.includeVideo02,
				R.id.includeVideo03, R.id.includeVideo04, R.id.includeVideo05,
				R.id.includeVideo06, R.id.includeVideo07, R.id.includeVideo08,
				R.id.includeVideo09, R.id.includeVideo10, R.id.includeVideo11,
				R.id.includeVideo12, R.id.includeVideo13, R.id.includeVideo14,
				R.id.includeVideo15, R.id.includeVideo16 };

		for (int nVideo = 0; nVideo < naIds.length; ++nVideo) {
			final int nCh = nVideo;
			View vVideo = findViewById(naIds[nCh]);

			if (mViewObj[nCh] == null) {
				mViewObj[nCh] = new VideoViewObjs();
			}
			if (vVideo != null) {
				mViewObj[nCh].tvTitle = (TextView) vVideo
						.findViewById(R.id.textView1);
				mViewObj[nCh].tvStatus = (TextView) vVideo
						.findViewById(R.id.textView2);
				mViewObj[nCh].tvConnection = (TextView) vVideo
						.findViewById(R.id.textViewConnection);
				mViewObj[nCh].btnRecording = vVideo
						.findViewById(R.id.buttonRecording);
				mViewObj[nCh].btnSnapshot = vVideo
						.findViewById(R.id.imageButtonSnapshot);
				mViewObj[nCh].btnRecord = vVideo
						.findViewById(R.id.imageButtonRecord);
				mViewObj[nCh].btnPlayback = vVideo
						.findViewById(R.id.imageButtonPlay);
				m_imageView[nCh] = (ImageView) vVideo
						.findViewById(R.id.imageView1);
				mViewObj[nCh].imageView = (ImageView) vVideo
						.findViewById(R.id.imageView1);

				// 播放画面标题
				if (mViewObj[nCh].tvTitle != null) {
					// A tile shows a title, and later its snapshot and record buttons, only when
					// the thread in its slot is alive.
					if (mthreadArrayChannel[nCh] != null) {
						if (mthreadArrayChannel[nCh].isAlive()) {
							mViewObj[nCh].tvTitle
									.setText(mdvrinfoDVRs[mthreadArrayChannel[nCh].mshortDVRIndex].szAlias
											+ " CH "
											+ mthreadArrayChannel[nCh].mshortChannelNumber);
						} else {
							mViewObj[nCh].tvTitle.setText("");
						}
					} else {
						mViewObj[nCh].tvTitle.setText("");
					}
				}
				// 播放画面连线状态
				if (mViewObj[nCh].tvStatus != null) {
					mViewObj[nCh].tvStatus.setText("");
				}
				if (mViewObj[nCh].tvConnection != null) {
					mViewObj[nCh].tvConnection.setVisibility(View.INVISIBLE);
				}
				if (m_imageView[nCh] != null) {
					m_imageView[nCh].setScaleType(ImageView.ScaleType.FIT_XY);
				}
				// 播放画面—抓图按钮
				if (mViewObj[nCh].btnSnapshot != null) {
					if (mthreadArrayChannel[nCh] != null) {
						if (mthreadArrayChannel[nCh].isAlive()) {
							mViewObj[nCh].btnSnapshot
									.setVisibility(View.VISIBLE);
						} else {
							mViewObj[nCh].btnSnapshot
									.setVisibility(View.INVISIBLE);
						}
					} else {
						mViewObj[nCh].btnSnapshot.setVisibility(View.INVISIBLE);
					}
					mViewObj[nCh].btnSnapshot
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									logMsg("Snapshot " + v.toString());
									if (mthreadArrayChannel[nCh] != null) {
										mthreadArrayChannel[nCh].mboolSnapshot = true;
									}
								}
							});
				}
				// 播放画面—录像按钮
				if (mViewObj[nCh].btnRecord != null) {
					if (mthreadArrayChannel[nCh] != null) {
						if (mthreadArrayChannel[nCh].isAlive()) {
							mViewObj[nCh].btnRecord
									.setVisibility(View.VISIBLE);
						} else {
							mViewObj[nCh].btnRecord
									.setVisibility(View.INVISIBLE);
						}
					} else {
						mViewObj[nCh].btnRecord.setVisibility(View.INVISIBLE);
					}

					mViewObj[nCh].btnRecord
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									logMsg("Record start " + v.toString());
									// The indicator shows at once. recordstartfail from the thread
									// hides it again if the file cannot be started.
									if (mthreadArrayChannel[nCh] != null) {
										mthreadArrayChannel[nCh].mboolRecord = true;
										if (mViewObj[nCh].btnRecording != null) {
											mViewObj[nCh].btnRecording
													.setVisibility(View.VISIBLE);
										}
									}
								}
							});
				}
				// 播放画面—录像中状态
				if (mViewObj[nCh].btnRecording != null) {
					mViewObj[nCh].btnRecording.setVisibility(View.INVISIBLE);
					mViewObj[nCh].btnRecording
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									logMsg("Record Stop " + v.toString());
									// Hides the indicator and clears the flag; the thread closes
									// the file and posts recordstop.
									if (mthreadArrayChannel[nCh] != null) {
										mViewObj[nCh].btnRecording
												.setVisibility(View.INVISIBLE);
										mthreadArrayChannel[nCh].mboolRecord = false;
									}
								}
							});

				}

				if (mViewObj[nCh].btnPlayback != null) {
					mViewObj[nCh].btnPlayback.setVisibility(View.INVISIBLE);
					mViewObj[nCh].btnPlayback
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									// Playback opens the slot's most recent snapshot or recording,
									// whichever was made last.
									if (mthreadArrayChannel[nCh] != null) {
										playMyMediaFile(nCh);
									}
								}
							});
				}
			}
			else 
			{
				mViewObj[nCh].tvTitle = null;
				mViewObj[nCh].tvStatus = null;
				mViewObj[nCh].tvConnection = null;
				mViewObj[nCh].btnRecording = null;
				mViewObj[nCh].btnRecord = null;
				mViewObj[nCh].btnSnapshot = null;
				mViewObj[nCh].btnPlayback = null;
				mViewObj[nCh].imageView = null;
			}
		}
	} /* End of void layoutRegisterVideoButton() */

	/** 注册侧面DVR列表上按键Click */
	void layoutRegisterDVRList(View v) {
		// Binds the setup popup: the device list and the add, delete, close and start/stop
		// buttons. The list's adapter reads mlistDVR itself, so later changes to mlistDVR show up
		// after invalidateViews.
		if (v != null) {
			ImageButton btnDVRDel = (ImageButton) v
					.findViewById(R.id.buttonDVRDel);
			ImageButton btnDVRAdd = (ImageButton) v
					.findViewById(R.id.buttonDVRAdd);
			ImageButton btnClose = (ImageButton) v
					.findViewById(R.id.buttonClose);
			ImageButton btnViewStart = (ImageButton) v
					.findViewById(R.id.buttonViewStart);
			ImageButton btnAppSetting = (ImageButton) v
					.findViewById(R.id.buttonAppSetting);

			boolean boolSmallLandscape = false;
			boolean boolSmallPortrait = false;
			if (m_nOrientation == 0) {
				boolSmallLandscape = mDisplayInfo.boolSmallLandscape;
			} else {
				boolSmallPortrait = mDisplayInfo.boolSmallPortrait;
			}

			ListView lvDVRList;
			lvDVRList = (ListView) v.findViewById(R.id.listViewDVRList);
			SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
					mlistDVR, R.layout.dvr_list_item, new String[] { "pic",
							"title", "ip" }, new int[] { R.id.imageView1,
							R.id.textView1, R.id.textView2 });
			lvDVRList.setAdapter(adapter);
			lvDVRList.setItemsCanFocus(false);

			if (btnViewStart != null) {
				if (mbooleanViewStarted) {
					btnViewStart
							.setImageResource(R.drawable.selector_dvrlist_btnviewstop);
				} else {
					btnViewStart
							.setImageResource(R.drawable.selector_dvrlist_btnviewstart);
				}
			}

			lvDVRList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> list, View vItem,
						int nPos, long lId) {
					logMsg("lvDVRList.OnItemClickListener()");
					// Tapping a row edits that slot. List positions equal slots because mlistDVR
					// follows m_dvrinfoList.
					if (nPos < m_nMaxOfDVR) {
						dvrSetupEdit(list, nPos);
					}
				}
			});
			btnDVRDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (m_nCountOfDVR > 0) {
						dvrSetupDeleteDVR(v);
					}
				}
			});
			btnDVRAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The next free slot is m_nCountOfDVR; the button does nothing when all 16
					// slots are used.
					if (m_nCountOfDVR < m_nMaxOfDVR) {
						dvrSetupEdit(v, m_nCountOfDVR);
					}
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mBottomToolbarBtnSetup != null) {
						mBottomToolbarBtnSetup.dismiss();
					}
				}
			});

			btnViewStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					long lCurrentTime = System.currentTimeMillis();
					if ((lCurrentTime - mlVideoLastSwitchTime) >= 500) { // 避免UI连续无效触发
						mlVideoLastSwitchTime = lCurrentTime;
						if (mbooleanViewStarted) { // 原已开始动态影像 -> 停止
							mbooleanViewStarted = false;
							// Stopping takes down event threads, then channel threads, then blanks
							// the tiles, and saves the settings.
							layoutEventThreadStop();
							layoutViewThreadDestroy();
							layoutDisplayClear();
							((ImageView) v)
									.setImageResource(R.drawable.selector_dvrlist_btnviewstart);
							iniWrite();
							System.gc();
						} else { // 原已停止动态影像 -> 开始
							layoutListDVRs(); // 整理启动开始播放所需视讯通道列表
							layoutEventThreadStart();
							layoutViewThreadInit(); // 启动背景视讯收讯线程
							mbyteViewOffset = 0; // 从第一个画面开始显示
							// Grid sizes other than 4, 9 and 16 show one tile.
							if (mnLayoutVideo ==  16){
								layoutViewThreadDisplay((byte) mnLayoutVideo);
							}else if (mnLayoutVideo == 9){
								layoutViewThreadDisplay((byte) mnLayoutVideo);
							}
							else if (mnLayoutVideo == 4){
								layoutViewThreadDisplay((byte) mnLayoutVideo);
							}else{
								layoutViewThreadDisplay((byte) 1);
							}
							mbooleanViewStarted = true;
							((ImageView) v)
									.setImageResource(R.drawable.selector_dvrlist_btnviewstop);
						}
					}
				}
			});

			btnAppSetting.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
				}
			});
		}
	} /* End of void layoutRegisterDVRList(View v) */


	/**
	 * Binds the event popup's buttons and shows the current rows. Both clear buttons share one
	 * listener, and the two close buttons share another with the dismiss button.
	 */
	void layoutRegisterEventList(View popupview){
		if(popupview != null){
			OnClickListener onClickListenerEventClose = new OnClickListener(){
				@Override
				public void onClick(View v){
					if(mBottomToolbarBtnEventList != null){
						mBottomToolbarBtnEventList.dismiss();
					}
				}
			};
			OnClickListener onClickListenerEventClear = new OnClickListener(){
				@Override
				public void onClick(View v){
					// Clearing sets the event flag so the next tick replaces the shown rows with
					// the now empty list.
					if(mlistEventView != null){
						mlistEventView.clear();
						mboolEventHappened = true;
					}
				}
			};
			
			View vBtnClear1 = popupview.findViewById(R.id.buttonEventClear);
			View vBtnClear2 = popupview.findViewById(R.id.buttonEventClear2);
			View vBtnClose1 = popupview.findViewById(R.id.buttonEventClose);
			View vBtnClose2 = popupview.findViewById(R.id.buttonEventClose2);
			View vBtnDismiss = popupview.findViewById(R.id.buttonEventDismiss);
			
			vBtnClear1.setOnClickListener(onClickListenerEventClear);
			vBtnClear2.setOnClickListener(onClickListenerEventClear);
			vBtnClose1.setOnClickListener(onClickListenerEventClose);
			vBtnClose2.setOnClickListener(onClickListenerEventClose);
			vBtnDismiss.setOnClickListener(onClickListenerEventClose);
			
			// The adapter reads a copy of mlistEventView taken here. Later changes to
			// mlistEventView, including Clear, reach the screen on the next one-second tick.
			mlvEventView = (ListView) popupview.findViewById(R.id.listView1);
			ArrayList<HashMap<String, String>> listEvent = new ArrayList<HashMap<String, String>>();
			
			int n;
			if(mlistEventView != null){
				synchronized(mlistEventView){
					for(n = 0; n < mlistEventView.size(); n++){
						HashMap<String, String> item = mlistEventView.get(n);
						listEvent.add(item);	
					}
				}
			}
			SimpleAdapter simpleadapterEventView = new SimpleAdapter(popupview.getContext(), listEvent, R.layout.event_list_item, new String[] {"content", "source"}, new int[] {R.id.textView1, R.id.textView2});
            mlvEventView.setAdapter(simpleadapterEventView);
		}
	}
	
	/**
	 * Refreshes every tile after paging. Tile n shows the thread at mbyteViewOffset + n, or is
	 * blanked when that slot is past the array or empty. Images are cleared here and filled by the
	 * next frame message.
	 */
	void layoutUpdateLayoutInfo(){
		int nIndex;
		for(nIndex = 0; nIndex < mViewObj.length; nIndex++){
			if(mViewObj[nIndex] != null){
				int nThreadIndex = mbyteViewOffset + nIndex;
				if(nThreadIndex < mthreadArrayChannel.length){
					if(mthreadArrayChannel[nThreadIndex] != null){
						mthreadArrayChannel[nThreadIndex].threadInformationDisplay(mViewObj[nIndex]);
					}
					else{
						if(mViewObj[nIndex].tvTitle != null){
							mViewObj[nIndex].tvTitle.setText("");
						}
						if(mViewObj[nIndex].tvStatus != null){
							mViewObj[nIndex].tvStatus.setText("");
						}
						if(mViewObj[nIndex].tvConnection != null){
							mViewObj[nIndex].tvConnection.setText("");
						}
						if(mViewObj[nIndex].imageView != null){
							mViewObj[nIndex].imageView.setImageBitmap(null);
						}
						if(mViewObj[nIndex].btnRecord != null){
							mViewObj[nIndex].btnRecord.setVisibility(View.INVISIBLE);
						}
						if(mViewObj[nIndex].btnRecording != null){
							mViewObj[nIndex].btnRecording.setVisibility(View.INVISIBLE);
						}
						if(mViewObj[nIndex].btnSnapshot != null){
							mViewObj[nIndex].btnSnapshot.setVisibility(View.INVISIBLE);
						}
						if(mViewObj[nIndex].btnPlayback != null){
							mViewObj[nIndex].btnPlayback.setVisibility(View.INVISIBLE);
						}
					}					
				}
				else{
					if(mViewObj[nIndex].tvTitle != null){
						mViewObj[nIndex].tvTitle.setText("");
					}
					if(mViewObj[nIndex].tvStatus != null){
						mViewObj[nIndex].tvStatus.setText("");
					}
					if(mViewObj[nIndex].tvConnection != null){
						mViewObj[nIndex].tvConnection.setText("");
					}
					if(mViewObj[nIndex].imageView != null){
						mViewObj[nIndex].imageView.setImageBitmap(null);
					}
					if(mViewObj[nIndex].btnRecord != null){
						mViewObj[nIndex].btnRecord.setVisibility(View.INVISIBLE);
					}
					if(mViewObj[nIndex].btnRecording != null){
						mViewObj[nIndex].btnRecording.setVisibility(View.INVISIBLE);
					}
					if(mViewObj[nIndex].btnSnapshot != null){
						mViewObj[nIndex].btnSnapshot.setVisibility(View.INVISIBLE);
					}
					if(mViewObj[nIndex].btnPlayback != null){
						mViewObj[nIndex].btnPlayback.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Shows only the previous/next pair whose step equals the grid size; the 16-tile grid and
	 * unknown sizes show no pair.
	 */
	void layoutUpdateLayoutButton(int nMode){
		if(nMode == 1){
			mbtnLayoutNext1.setVisibility(View.VISIBLE);
			mbtnLayoutPrevious1.setVisibility(View.VISIBLE);
			mbtnLayoutNext4.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious4.setVisibility(View.INVISIBLE);
			mbtnLayoutNext9.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious9.setVisibility(View.INVISIBLE);
		}
		else if(nMode == 4){
			mbtnLayoutNext1.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious1.setVisibility(View.INVISIBLE);
			mbtnLayoutNext4.setVisibility(View.VISIBLE);
			mbtnLayoutPrevious4.setVisibility(View.VISIBLE);
			mbtnLayoutNext9.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious9.setVisibility(View.INVISIBLE);
		}
		else if(nMode == 9){
			mbtnLayoutNext1.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious1.setVisibility(View.INVISIBLE);
			mbtnLayoutNext4.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious4.setVisibility(View.INVISIBLE);
			mbtnLayoutNext9.setVisibility(View.VISIBLE);
			mbtnLayoutPrevious9.setVisibility(View.VISIBLE);
		}
		else{
			mbtnLayoutNext1.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious1.setVisibility(View.INVISIBLE);
			mbtnLayoutNext4.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious4.setVisibility(View.INVISIBLE);
			mbtnLayoutNext9.setVisibility(View.INVISIBLE);
			mbtnLayoutPrevious9.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds the grid popup and keeps its buttons in fields so layoutUpdateLayoutButton can change
	 * them later. The reset button is hidden, so its listener runs only if a layout makes it
	 * visible.
	 */
	void layoutRegisterLayouttoolbar(View view){
		if(view != null){
			mbtnLayout4x4 = (ImageButton)view.findViewById(R.id.buttonView4x4);
			mbtnLayout3x3 = (ImageButton)view.findViewById(R.id.buttonView3x3);
			mbtnLayout2x2 = (ImageButton)view.findViewById(R.id.buttonView2x2);
			mbtnLayout1x1 = (ImageButton)view.findViewById(R.id.buttonView1x1);
			mbtnLayoutNext9 = (ImageButton)view.findViewById(R.id.buttonViewNext9);
			mbtnLayoutPrevious9 = (ImageButton)view.findViewById(R.id.buttonViewPrev9);
			mbtnLayoutNext4 = (ImageButton)view.findViewById(R.id.buttonViewNext4);
			mbtnLayoutPrevious4 = (ImageButton)view.findViewById(R.id.buttonViewPrev4);
			mbtnLayoutNext1 = (ImageButton)view.findViewById(R.id.buttonViewNext1);
			mbtnLayoutPrevious1 = (ImageButton)view.findViewById(R.id.buttonViewPrev1);
			mbtnLayoutReset = (ImageButton)view.findViewById(R.id.buttonViewReset);

			mbtnLayoutReset.setVisibility(View.GONE);

			layoutUpdateLayoutButton(mnLayoutVideo);
			
			// In portrait, grid sizes that layoutGetDisplayInfo found too large for the screen are
			// removed.
			if(m_nOrientation == Configuration.ORIENTATION_PORTRAIT){
				if(!mDisplayInfo.boolPortrait4x4View){
					mbtnLayout4x4.setVisibility(View.GONE);
				}
				if(!mDisplayInfo.boolPortrait3x3View){
					mbtnLayout3x3.setVisibility(View.GONE);
				}
				if(!mDisplayInfo.boolPortrait2x2View){
					mbtnLayout2x2.setVisibility(View.GONE);
				}
			}			

			mbtnLayoutReset.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					mBottomToolbarBtnLayout.dismiss();
					new AlertDialog.Builder(v.getContext()).setTitle("reset channels?").setMessage("Click Yes to reset channel sequence. No to cancel.")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									// Full restart: stop both kinds of threads, take a new device
									// snapshot, start them again and show the current grid size.
									layoutEventThreadStop();
									layoutViewThreadDestroy();
									layoutListDVRs();
									layoutEventThreadStart();
									layoutViewThreadInit();
									if(mnLayoutVideo == 16){
										layoutViewThreadDisplay((byte)mnLayoutVideo);
									}
									else if(mnLayoutVideo == 9){
										layoutViewThreadDisplay((byte)mnLayoutVideo);
									}
									else if(mnLayoutVideo == 4){
										layoutViewThreadDisplay((byte)mnLayoutVideo);
									}
									else{
										layoutViewThreadDisplay((byte)1);
									}
								}
							}).setNegativeButton("No", null).show();
				}
			});

			mbtnLayoutNext9.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if((mnLayoutVideo == 1) || (mnLayoutVideo == 4)){
						
					}
					// Paging moves the offset by one page and leaves the wrapping to
					// layoutViewThreadDisplay. It acts only when there are more threads than one
					// page holds. Example: 10 threads in a 3x3 grid go 0, 9, then 18 wraps to 0.
					if(mshortCountOfViewChannel > 9){
						mbyteViewOffset += 9;						
						layoutViewThreadDisplay((byte)9);
						layoutUpdateLayoutInfo();
					}
				}
			});

			mbtnLayoutNext4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if((mnLayoutVideo == 1) || (mnLayoutVideo == 4)){

					}
					if(mshortCountOfViewChannel > 4){
						mbyteViewOffset += 4;						
						layoutViewThreadDisplay((byte)4);
						layoutUpdateLayoutInfo();
					}
				}
			});

			mbtnLayoutNext1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if((mnLayoutVideo == 1) || (mnLayoutVideo == 4)){

					}
					if(mshortCountOfViewChannel > 1){
						mbyteViewOffset += 1;						
						layoutViewThreadDisplay((byte)1);
						layoutUpdateLayoutInfo();
					}
				}
			});

			mbtnLayoutPrevious9.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if((mnLayoutVideo == 1) || (mnLayoutVideo == 4)){

					}
					if(mshortCountOfViewChannel > 9){
						// Going back from 0 makes the offset negative, and it wraps from the end:
						// with 10 threads, 0 - 9 = -9 becomes 1, showing threads 1 to 9.
						mbyteViewOffset -= 9;						
						layoutViewThreadDisplay((byte)9);
						layoutUpdateLayoutInfo();
					}
				}
			});

			mbtnLayoutPrevious4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if((mnLayoutVideo == 1) || (mnLayoutVideo == 4)){

					}
					if(mshortCountOfViewChannel > 4){
						mbyteViewOffset -= 4;						
						layoutViewThreadDisplay((byte)4);
						layoutUpdateLayoutInfo();
					}
				}
			});

			mbtnLayoutPrevious1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if((mnLayoutVideo == 1) || (mnLayoutVideo == 4)){

					}
					if(mshortCountOfViewChannel > 1){
						mbyteViewOffset -= 1;						
						layoutViewThreadDisplay((byte)1);
						layoutUpdateLayoutInfo();
					}
				}
			});
			
			mbtnLayout1x1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// A grid change aligns the offset to the new page size, replaces the content
					// view, binds tiles and toolbar again, then assigns threads to tiles.
					if(mnLayoutVideo != 1){
						mnLayoutVideo = 1;
						layoutOffsetChannel((byte)mnLayoutVideo);
						if(m_nOrientation == Configuration.ORIENTATION_PORTRAIT){
							layoutPortrait();
						}
						else{
							layoutLandscape();
						}						
						layoutUpdateLayoutButton(mnLayoutVideo);
						layoutViewThreadDisplay((byte)1);
					}
				}
			});
			
			mbtnLayout2x2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view){
					if(mnLayoutVideo != 4){
						mnLayoutVideo = 4;
						layoutOffsetChannel((byte)mnLayoutVideo);						
						if(m_nOrientation == Configuration.ORIENTATION_PORTRAIT){
							layoutPortrait();
						}
						else{
							layoutLandscape();
						}						
						layoutUpdateLayoutButton(mnLayoutVideo);
						layoutViewThreadDisplay((byte)4);
					}
				}
			});

			mbtnLayout3x3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view){
					if(mnLayoutVideo != 9){
						mnLayoutVideo = 9;
						layoutOffsetChannel((byte)mnLayoutVideo);						
						if(m_nOrientation == Configuration.ORIENTATION_PORTRAIT){
							layoutPortrait();
						}
						else{
							layoutLandscape();
						}						
						layoutUpdateLayoutButton(mnLayoutVideo);
						layoutViewThreadDisplay((byte)9);
					}
				}
			});

			mbtnLayout4x4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					if(mnLayoutVideo != 16){
						mnLayoutVideo = 16;
						layoutOffsetChannel((byte)mnLayoutVideo);						
						if(m_nOrientation == Configuration.ORIENTATION_PORTRAIT){
							layoutPortrait();
						}
						else{
							layoutLandscape();
						}						
						layoutUpdateLayoutButton(mnLayoutVideo);
						layoutViewThreadDisplay((byte)16);
					}
				}
			});
		}
	}

	/**
	 * Binds the bottom toolbar of the current content view. Each of the three popups is built on
	 * its first tap and toggled after that, and opening one closes the other two. Hide and show
	 * work only when boolSwitchable is true, which layoutLandscape passes.
	 */
	void layoutRegisterBottomToolbar(boolean boolSwitchable) {
		final ImageButton	btnSetupApp			= (ImageButton)findViewById(R.id.imageButtonSetupApp);
		ImageButton			btnUsermanual		= (ImageButton)findViewById(R.id.imageButtonUsermanual);
		ImageButton			btnRemotePlayback	= (ImageButton)findViewById(R.id.imageButtonRemotePlayback);
		ImageButton			btnEventList		= (ImageButton)findViewById(R.id.imageButtonEventList);
		ImageButton			btnLayoutMode		= (ImageButton)findViewById(R.id.imageButtonLayout);
		final ImageButton	btnBarHide			= (ImageButton)findViewById(R.id.imageButtonBarHide);
		final ImageButton	btnBarShow			= (ImageButton)findViewById(R.id.imageButtonBarShow);
		final View			vToolbar			= findViewById(R.id.includeToolbar);

		// The manual button is hidden, although it still gets a listener.
		btnUsermanual.setVisibility(View.INVISIBLE);
		
		//---------------------------- Options ----------------------------------------
		btnSetupApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBottomToolbarBtnEventList != null)
					mBottomToolbarBtnEventList.dismiss();
				if (mBottomToolbarBtnLayout != null)
					mBottomToolbarBtnLayout.dismiss();

				// Sized from mDisplayInfo for the current orientation. layoutClosePopup drops the
				// popup on rotation, so it is built again at the other size.
				if (mBottomToolbarBtnSetup == null) {
					LayoutInflater inflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view;

					if (m_nOrientation == 0) {
						if (mDisplayInfo.boolSmallLandscape)
							view = inflater.inflate(R.layout.dvr_popup_list_small, null);
						else
							view = inflater.inflate(R.layout.dvr_popup_list, null);
					} else {
						if (mDisplayInfo.boolSmallPortrait)
							view = inflater.inflate(R.layout.dvr_popup_list_small, null);
						else
							view = inflater.inflate(R.layout.dvr_popup_list, null);
					}

					if (m_nOrientation == 0)
						mBottomToolbarBtnSetup = new PopupWindow(view, mDisplayInfo.nPixelToolbarListWidthL, mDisplayInfo.nPixelToolbarListHeightL);
					else
						mBottomToolbarBtnSetup = new PopupWindow(view, mDisplayInfo.nPixelToolbarListWidthP, mDisplayInfo.nPixelToolbarListHeightP);
					mBottomToolbarBtnSetup.setFocusable(true);
					mBottomToolbarBtnSetup.setOutsideTouchable(false);

					if (m_nOrientation == 0) {
						mBottomToolbarBtnSetup.showAsDropDown(v, -1, -1);
					} else {
						mBottomToolbarBtnSetup.showAsDropDown(v, -1, -1);
					}
					// Bound once, right after the first show; later taps reuse the same view.
					layoutRegisterDVRList(view);
				} else {
					if (mBottomToolbarBtnSetup.isShowing()) {
						mBottomToolbarBtnSetup.dismiss();
					} else {
						if (m_nOrientation == 0) {
							mBottomToolbarBtnSetup.showAsDropDown(v, -1, -1);
						} else {
							mBottomToolbarBtnSetup.showAsDropDown(v, -1, -1);
						}
					}
				}
			}
		});

		//---------------------------- Usermanual ----------------------------------------
		btnUsermanual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(v.getContext());
				View helpView = inflater.inflate(R.layout.dialog_help, null);
			     AlertDialog helpDialog = new AlertDialog.Builder(v.getContext()).create();

			     helpDialog.setTitle(R.string.szUsermanual);
			     helpDialog.setView(helpView);
			     helpDialog.setButton(AlertDialog.BUTTON_POSITIVE, "close",
			             new DialogInterface.OnClickListener() {
		                 @Override
				                 public void onClick(DialogInterface dialog, int which) { 
				               }
			     });
			     // 对话框显示
			     helpDialog.show();
			}
		});

		//---------------------------- RemotePlayback ----------------------------------------
		btnRemotePlayback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				remoteplaySelectDevice(v);
			}
		});

		//---------------------------- Event List ----------------------------------------
		btnEventList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detaches the tick from the list while the popup is being built or toggled. The
				// list is attached again only when the popup ends up showing.
				mlvEventView = null;
				
				if (mBottomToolbarBtnSetup != null)
					mBottomToolbarBtnSetup.dismiss();
				if (mBottomToolbarBtnLayout != null)
					mBottomToolbarBtnLayout.dismiss();

				if (mBottomToolbarBtnEventList == null) {
					LayoutInflater inflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view;
					
					if (m_nOrientation == 0) {
						if (mDisplayInfo.boolSmallLandscape)
							view = inflater.inflate(R.layout.event_popup_list_small, null);
						else
							view = inflater.inflate(R.layout.event_popup_list, null);
						
						mBottomToolbarBtnEventList = new PopupWindow(view, mDisplayInfo.nPixelToolbarListWidthL, mDisplayInfo.nPixelToolbarListHeightL);
					} else {
						if (mDisplayInfo.boolSmallPortrait)
							view = inflater.inflate(R.layout.event_popup_list_small, null);
						else
							view = inflater.inflate(R.layout.event_popup_list, null);
						
						mBottomToolbarBtnEventList = new PopupWindow(view, mDisplayInfo.nPixelToolbarListWidthP, mDisplayInfo.nPixelToolbarListHeightP);
					}
					mBottomToolbarBtnEventList.setFocusable(true);
					mBottomToolbarBtnEventList.setOutsideTouchable(false);

					if (m_nOrientation == 0) {
						mBottomToolbarBtnEventList.showAsDropDown(v, -1, -1);
					} else {
						mBottomToolbarBtnEventList.showAsDropDown(v, -1, -1);
					}
					layoutRegisterEventList(view);
				} else {
					if (mBottomToolbarBtnEventList.isShowing()) {
						mBottomToolbarBtnEventList.dismiss();
					} else {
						if (m_nOrientation == 0) {
							mBottomToolbarBtnEventList.showAsDropDown(v, -1, -1);
						} else {
							mBottomToolbarBtnEventList.showAsDropDown(v, -1, -1);
						}
						View view = mBottomToolbarBtnEventList.getContentView();
						if (view != null)
							mlvEventView = (ListView)view.findViewById(R.id.listView1);
					}
				}
			}
		});

		//---------------------------- Layout mode ----------------------------------------
		btnLayoutMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBottomToolbarBtnSetup != null)
					mBottomToolbarBtnSetup.dismiss();
				if (mBottomToolbarBtnEventList != null)
					mBottomToolbarBtnEventList.dismiss();

				if (mBottomToolbarBtnLayout == null) {
					LayoutInflater inflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view;

					if (m_nOrientation == 0) {
						if (mDisplayInfo.boolSmallLandscape)
							view = inflater.inflate(R.layout.layouttoolbar_small, null);
						else
							view = inflater.inflate(R.layout.layouttoolbar, null);
					} else {
						if (mDisplayInfo.boolSmallPortrait)
							view = inflater.inflate(R.layout.layouttoolbar_small, null);
						else
							view = inflater.inflate(R.layout.layouttoolbar, null);
					}

					// The popup wraps its content. Unlike the other two popups, this one is
					// not focusable and closes on an outside touch.
					mBottomToolbarBtnLayout = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					mBottomToolbarBtnLayout.setOutsideTouchable(true);

					// Shifted left by one toolbar button width and down by 12 dp.
					if (m_nOrientation == 0)
						mBottomToolbarBtnLayout.showAsDropDown(v, 0 - mDisplayInfo.nPixelToolbarButtonWidthL, (int)(12 * mDisplayInfo.fPixelPerDPY));
					else 
						mBottomToolbarBtnLayout.showAsDropDown(v, 0 - mDisplayInfo.nPixelToolbarButtonWidthP, (int)(12 * mDisplayInfo.fPixelPerDPX));
					layoutRegisterLayouttoolbar(view);
				} else {
					if (mBottomToolbarBtnLayout.isShowing())
						mBottomToolbarBtnLayout.dismiss();
					else {
						if (m_nOrientation == 0)
							mBottomToolbarBtnLayout.showAsDropDown(v, 0 - mDisplayInfo.nPixelToolbarButtonWidthL, (int)(12 * mDisplayInfo.fPixelPerDPY));
						else 
							mBottomToolbarBtnLayout.showAsDropDown(v, 0 - mDisplayInfo.nPixelToolbarButtonWidthP, (int)(12 * mDisplayInfo.fPixelPerDPX));
					}
				}
			}
		});

		//---------------------------- Hide & Show ----------------------------------------
		if (boolSwitchable) {
			btnBarHide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mBottomToolbarBtnSetup != null)
						mBottomToolbarBtnSetup.dismiss();
					if (mBottomToolbarBtnLayout != null)
						mBottomToolbarBtnLayout.dismiss();

					// Hiding closes the setup and grid popups but leaves the event popup open.
					if (btnBarShow != null)
						btnBarShow.setVisibility(View.VISIBLE);
					vToolbar.setVisibility(View.INVISIBLE);
				}
			});

			if (btnBarShow != null) {
				btnBarShow.setVisibility(View.INVISIBLE);
				btnBarShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnBarShow.setVisibility(View.INVISIBLE);
						vToolbar.setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
			//
			//	No Hide button
			//
			if (btnBarShow != null)
				btnBarShow.setVisibility(View.INVISIBLE);
			if (btnBarHide != null)
				btnBarHide.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Dismisses and forgets all three popups, so the next tap builds them again for the new
	 * orientation and layout.
	 */
	void layoutClosePopup() {
		if (mBottomToolbarBtnSetup != null) {
			mBottomToolbarBtnSetup.dismiss();
			mBottomToolbarBtnSetup = null;
		}
		if (mBottomToolbarBtnEventList != null) {
			mBottomToolbarBtnEventList.dismiss();
			mBottomToolbarBtnEventList = null;
		}
		if (mBottomToolbarBtnLayout != null) {
			mBottomToolbarBtnLayout.dismiss();
			mBottomToolbarBtnLayout = null;
		}
	}

	/**
	 * Each of the eight layout helpers replaces the whole content view, so tiles and toolbar must
	 * be bound again afterwards, as layoutPortrait and layoutLandscape do.
	 */
	void layoutView1x1P() {
		if (mDisplayInfo.boolSmallPortrait)
			setContentView(R.layout.view1x1_portrait_small);
		else
			setContentView(R.layout.view1x1_portrait);
	}

	void layoutView2x2P() {
		if (mDisplayInfo.boolSmallPortrait)
			setContentView(R.layout.view2x2_portrait_small);
		else
			setContentView(R.layout.view2x2_portrait);
	}

	void layoutView3x3P() {
		if (mDisplayInfo.boolSmallPortrait)
			setContentView(R.layout.view3x3_portrait_small);
		else
			setContentView(R.layout.view3x3_portrait);
	}

	void layoutView4x4P() {
		if (mDisplayInfo.boolSmallPortrait)
			setContentView(R.layout.view4x4_portrait_small);
		else
			setContentView(R.layout.view4x4_portrait);
	}

	void layoutView1x1L() {
		if (mDisplayInfo.boolSmallLandscape)
			setContentView(R.layout.view1x1_landscape_small);
		else
			setContentView(R.layout.view1x1_landscape);
	}

	void layoutView2x2L() {
		if (mDisplayInfo.boolSmallLandscape)
			setContentView(R.layout.view2x2_landscape_small);
		else
			setContentView(R.layout.view2x2_landscape);
	}

	void layoutView3x3L() {
		if (mDisplayInfo.boolSmallLandscape)
			setContentView(R.layout.view3x3_landscape_small);
		else
			setContentView(R.layout.view3x3_landscape);
	}

	void layoutView4x4L() {
		if (mDisplayInfo.boolSmallLandscape)
			setContentView(R.layout.view4x4_landscape_small);
		else
			setContentView(R.layout.view4x4_landscape);
	}

	/**
	 * Lowers the grid size step by step until the screen can show it, then sets the layout and
	 * binds it. Example: 16 on a screen that supports neither 4x4 nor 3x3 becomes 9, then 4. The
	 * portrait toolbar cannot be hidden.
	 */
	void layoutPortrait() {
		if (mnLayoutVideo == 16 && !mDisplayInfo.boolPortrait4x4View)	//	If device is not able to watch 4x4 then fix to 3x3
			mnLayoutVideo = 9;
		if (mnLayoutVideo == 9 && !mDisplayInfo.boolPortrait3x3View)	//	If device is not able to watch 3x3 then fix to 2x2
			mnLayoutVideo = 4;
		if (mnLayoutVideo == 4 && !mDisplayInfo.boolPortrait2x2View)	//	If device is not able to watch 2x2 then fix to 1x1
			mnLayoutVideo = 1;
		if (mnLayoutVideo == 16)
			layoutView4x4P();
		else if (mnLayoutVideo == 9)
			layoutView3x3P();
		else if (mnLayoutVideo == 4)
			layoutView2x2P();
		else
			layoutView1x1P();
		layoutRegisterVideoButton();
		layoutRegisterBottomToolbar(false);
	}

	/**
	 * Landscape uses any grid size as stored, and its toolbar can be hidden.
	 */
	void layoutLandscape() {
		if (mnLayoutVideo == 16)
			layoutView4x4L();
		else if (mnLayoutVideo == 9)
			layoutView3x3L();
		else if (mnLayoutVideo == 4)
			layoutView2x2L();
		else
			layoutView1x1L();
		layoutRegisterVideoButton();
		layoutRegisterBottomToolbar(true);
	}
	
	/**
	 * Measures the screen and stores it as if in landscape: nPixelWidth and ndpX describe the
	 * longer side, ndpY the shorter one. Pixels per dp are dpi / 160, so dp = pixels / (dpi /
	 * 160). Example: a 480 x 800 portrait screen at 240 dpi gives ndpX 800 / 1.5 = 533 and ndpY
	 * 480 / 1.5 = 320.
	 */
	void layoutGetDisplayInfo() {
			
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			logMsg("layoutGetDisplayInfo()");
			if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) { //landscape
				mDisplayInfo.nPixelWidth = mDisplayMetrics.widthPixels;
				mDisplayInfo.nPixelHeight = mDisplayMetrics.heightPixels;
				mDisplayInfo.fPixelPerDPX = ((float)(mDisplayMetrics.xdpi/160.0));
				mDisplayInfo.fPixelPerDPY = ((float)(mDisplayMetrics.ydpi/160.0));
				mDisplayInfo.ndpX = (int)(mDisplayMetrics.widthPixels/(mDisplayMetrics.xdpi/160.0));
				mDisplayInfo.ndpY = (int)(mDisplayMetrics.heightPixels/(mDisplayMetrics.ydpi/160.0));
				mDisplayInfo.fDPIX = mDisplayMetrics.xdpi;
				mDisplayInfo.fDPIY = mDisplayMetrics.ydpi;
				m_nOrientation = 0;
				mConfigOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
			else {
				mDisplayInfo.nPixelWidth = mDisplayMetrics.heightPixels;
				mDisplayInfo.nPixelHeight = mDisplayMetrics.widthPixels;
				mDisplayInfo.fPixelPerDPX = ((float)(mDisplayMetrics.ydpi/160.0));
				mDisplayInfo.fPixelPerDPY = ((float)(mDisplayMetrics.xdpi/160.0));
				mDisplayInfo.ndpX = (int)(mDisplayMetrics.heightPixels/(mDisplayMetrics.ydpi/160.0));
				mDisplayInfo.ndpY = (int)(mDisplayMetrics.widthPixels/(mDisplayMetrics.xdpi/160.0));
				mDisplayInfo.fDPIX = mDisplayMetrics.ydpi;
				mDisplayInfo.fDPIY = mDisplayMetrics.xdpi;
				m_nOrientation = 1;
				mConfigOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			// A short side under 500 dp marks portrait as small, and a long side under 500 dp
			// marks landscape as small. In the example above, portrait is small and landscape is
			// not.
			if (mDisplayInfo.ndpY<500) mDisplayInfo.boolSmallPortrait = true;
			else mDisplayInfo.boolSmallPortrait = false;
			if (mDisplayInfo.ndpX<500) mDisplayInfo.boolSmallLandscape = true;
			else mDisplayInfo.boolSmallLandscape = false;
			// Small portrait screens get smaller toolbar buttons and lower limits for each grid.
			// In the example, 4x4 needs ndpY 496 and ndpX 766, and 3x3 needs ndpY 372, so both are
			// off; 2x2, needing 248 and 398, is the largest portrait grid.
			if (mDisplayInfo.boolSmallPortrait) {
				mDisplayInfo.nPixelToolbarButtonWidthP = (int)(40.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.nPixelToolbarButtonHeightP = (int)(30.0f * mDisplayInfo.fPixelPerDPX);
				mDisplayInfo.nPixelToolbarHeightP = (int)(30.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.boolPortrait4x4View = mDisplayInfo.boolPortrait3x3View = mDisplayInfo.boolPortrait2x2View = true;
				if (mDisplayInfo.ndpY < 496) mDisplayInfo.boolPortrait4x4View = false;
				if (mDisplayInfo.ndpX < 766) mDisplayInfo.boolPortrait4x4View = false;
				if (mDisplayInfo.ndpY < 372) mDisplayInfo.boolPortrait3x3View = false;
				if (mDisplayInfo.ndpX < 582) mDisplayInfo.boolPortrait3x3View = false;
				if (mDisplayInfo.ndpY < 248) mDisplayInfo.boolPortrait2x2View = false;
				if (mDisplayInfo.ndpX < 398) mDisplayInfo.boolPortrait2x2View = false;
			}
			else {
				mDisplayInfo.nPixelToolbarButtonWidthP = (int)(60.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.nPixelToolbarButtonHeightP = (int)(45.0f * mDisplayInfo.fPixelPerDPX);
				mDisplayInfo.nPixelToolbarHeightP = (int)(48.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.boolPortrait4x4View = mDisplayInfo.boolPortrait3x3View = mDisplayInfo.boolPortrait2x2View = true;
				if (mDisplayInfo.ndpY < 736) mDisplayInfo.boolPortrait4x4View = false;				
				if (mDisplayInfo.ndpX < 888) mDisplayInfo.boolPortrait4x4View = false;
				if (mDisplayInfo.ndpY < 552) mDisplayInfo.boolPortrait3x3View = false;				
				if (mDisplayInfo.ndpX < 678) mDisplayInfo.boolPortrait3x3View = false;
				if (mDisplayInfo.ndpY < 368) mDisplayInfo.boolPortrait2x2View = false;				
				if (mDisplayInfo.ndpX < 468) mDisplayInfo.boolPortrait2x2View = false;							
			}
			if (mDisplayInfo.boolSmallLandscape) {
				mDisplayInfo.nPixelToolbarButtonWidthL = (int)(40.0f * mDisplayInfo.fPixelPerDPX);
				mDisplayInfo.nPixelToolbarButtonHeightL = (int)(30.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.nPixelToolbarHeightL = (int)(30.0f * mDisplayInfo.fPixelPerDPX);
			}
			else {
				mDisplayInfo.nPixelToolbarButtonWidthL = (int)(60.0f * mDisplayInfo.fPixelPerDPX);
				mDisplayInfo.nPixelToolbarButtonHeightL = (int)(45.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.nPixelToolbarHeightL = (int)(48.0f * mDisplayInfo.fPixelPerDPX);
			}
			// Landscape list popups are 80% of the short side tall, or 819.2 dp when that side
			// exceeds 1024 dp; portrait ones use the long side in the same way. Width is three
			// quarters of the height and never more than the other side. Example: a landscape
			// short side of 800 px with ndpY 800 gives 640 tall and 480 wide.
			if(mDisplayInfo.ndpY > 1024) 
				mDisplayInfo.nPixelToolbarListHeightL = (int)(819.2 * mDisplayInfo.fPixelPerDPY);
			else
				mDisplayInfo.nPixelToolbarListHeightL = (int)(mDisplayInfo.nPixelHeight * 0.8);
			mDisplayInfo.nPixelToolbarListWidthL = (int)(mDisplayInfo.nPixelToolbarListHeightL * 0.75);
			if(mDisplayInfo.nPixelToolbarListWidthL > mDisplayInfo.nPixelWidth) 
				mDisplayInfo.nPixelToolbarListWidthL = mDisplayInfo.nPixelWidth;
			
			if(mDisplayInfo.ndpX > 1024) 
				mDisplayInfo.nPixelToolbarListHeightP = (int)(819.2 * mDisplayInfo.fPixelPerDPX);
			else
				mDisplayInfo.nPixelToolbarListHeightP = (int)(mDisplayInfo.nPixelWidth * 0.8);
			mDisplayInfo.nPixelToolbarListWidthP = (int)(mDisplayInfo.nPixelToolbarListHeightP * 0.75);
			if(mDisplayInfo.nPixelToolbarListWidthP > mDisplayInfo.nPixelHeight) 
				mDisplayInfo.nPixelToolbarListWidthP = mDisplayInfo.nPixelHeight;
			
		
	}
	
	/**
	 * Opens the channel's latest file in another app: type 1 is the last snapshot, shown as an
	 * image, and type 2 the last recording, shown as a video. File names are relative to
	 * mszPathKViewHD. Before either file exists the type is 0 and nothing happens.
	 */
	void playMyMediaFile(int nCh) {
		String szFilename = null;
		String szFiletype = null;
		
		if(mthreadArrayChannel[nCh].mbyteLastFileType == 1) { //photo
			szFiletype = "image/*";
			szFilename = mthreadArrayChannel[nCh].mszFilenameSnapshot;
		}
		else if(mthreadArrayChannel[nCh].mbyteLastFileType == 2) { //video
			szFiletype = "video/*";
			szFilename = mthreadArrayChannel[nCh].mszFilenameRecord;
		}
		if (szFilename != null && szFiletype != null) {
			File filePlay = new File(mszPathKViewHD + "/" + szFilename);
			Uri uri = null;
			if(filePlay != null) {
				uri = Uri.fromFile(filePlay);
			}
			if(uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setDataAndType(uri, szFiletype);
				startActivity(intent);
			}

		}
	}
	
	/**
	 * Button n of the panel selects channel n + 1 of the popup's device; the panel hides itself
	 * first.
	 */
	void alertviewRegisterCH(final View vPanel) {
		if(vPanel != null) {
			final int[] naIdCh = {
					R.id.buttonCH01, R.id.buttonCH02, R.id.buttonCH03, R.id.buttonCH04, 
					R.id.buttonCH05, R.id.buttonCH06, R.id.buttonCH07, R.id.buttonCH08, 
					R.id.buttonCH09, R.id.buttonCH10, R.id.buttonCH11, R.id.buttonCH12,
					R.id.buttonCH13, R.id.buttonCH14, R.id.buttonCH15, R.id.buttonCH16,
			};
			
			final OnClickListener onClickListenerBtnCh = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int nBtnId = v.getId();  
					for(int n=0; n < naIdCh.length; n++) {
						if(nBtnId == naIdCh[n]) {
							logMsg("matched id == " + nBtnId);
							vPanel.setVisibility(View.INVISIBLE);
							alertviewChSelected(n+1);
							break;
						}
					}
				}
			};
			
			for(int n=0; n < naIdCh.length; n++) {
				View btn = vPanel.findViewById(naIdCh[n]);
				if(btn != null) {
					btn.setOnClickListener(onClickListenerBtnCh);
				}
			}
		}
	}
	
	void alertviewRegisterPTZ(View vPanel) {
		if(vPanel != null) {
			// Each direction, zoom and focus button sends its command on press and the stop
			// command on release, through the popup's thread. threadPTZSend sends nothing while
			// that thread has no connection.
			View btnPTZUp = vPanel.findViewById(R.id.imageButtonPTZUp);
			View btnPTZLeft = vPanel.findViewById(R.id.imageButtonPTZLeft);
			View btnPTZRight = vPanel.findViewById(R.id.imageButtonPTZRight);
			View btnPTZDown = vPanel.findViewById(R.id.imageButtonPTZDown);
			View btnPTZFocusFar = vPanel.findViewById(R.id.imageButtonPTZFocusFar);
			View btnPTZFocusNear = vPanel.findViewById(R.id.imageButtonPTZFocusNear);
			View btnPTZZoomIn = vPanel.findViewById(R.id.imageButtonPTZZoomin);
			View btnPTZZoomOut = vPanel.findViewById(R.id.imageButtonPTZZoomout);
			// releasing a button stops the PTZ movement
			final OnClickListener onClickListenerPTZStop = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mnAlertView > -1 && mthreadArrayChannel[mnAlertView] != null)
					mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_stop);
				}
			};
			// pressing a button starts the matching PTZ command
			final OnTouchListener onTouchListenerPTZ = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the press starts a command. A release on the button is left to the
					// click listener.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if(mnAlertView > -1 && mthreadArrayChannel[mnAlertView] != null) {
							switch(v.getId()) {
							case R.id.imageButtonPTZUp:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_up);
								break;
							case R.id.imageButtonPTZLeft:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_left);
								break;
							case R.id.imageButtonPTZRight:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_right);
								break;
							case R.id.imageButtonPTZDown:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_down);
								break;
							case R.id.imageButtonPTZFocusNear:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_focusnear);
								break;
							case R.id.imageButtonPTZZoomin:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_zoomin);
								break;
							case R.id.imageButtonPTZFocusFar:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_focusfar);
								break;
							case R.id.imageButtonPTZZoomout:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_zoomout);
								break;
							default:
								mthreadArrayChannel[mnAlertView].threadPTZSend(ptz_cmd_stop);
								break;
							}
						}	
					} else if(event.getAction() == MotionEvent.ACTION_CANCEL
							|| (event.getAction() == MotionEvent.ACTION_UP && !v.isPressed())) {
						// a finger that slid off the button, or a cancelled gesture, fires no click
						onClickListenerPTZStop.onClick(v);
					}
					// Returning false lets the button's own touch handling run, so lifting the
					// finger on the button still fires the click listener that sends the stop
					// command. Returning true would swallow the release and leave the movement running.
					return false;
				}
			};
			btnPTZUp.setOnTouchListener(onTouchListenerPTZ);
			btnPTZLeft.setOnTouchListener(onTouchListenerPTZ);
			btnPTZRight.setOnTouchListener(onTouchListenerPTZ);
			btnPTZDown.setOnTouchListener(onTouchListenerPTZ);
			btnPTZFocusFar.setOnTouchListener(onTouchListenerPTZ);
			btnPTZFocusNear.setOnTouchListener(onTouchListenerPTZ);
			btnPTZZoomIn.setOnTouchListener(onTouchListenerPTZ);
			btnPTZZoomOut.setOnTouchListener(onTouchListenerPTZ);
			
			btnPTZUp.setOnClickListener(onClickListenerPTZStop);
			btnPTZLeft.setOnClickListener(onClickListenerPTZStop);
			btnPTZRight.setOnClickListener(onClickListenerPTZStop);
			btnPTZDown.setOnClickListener(onClickListenerPTZStop);
			btnPTZFocusFar.setOnClickListener(onClickListenerPTZStop);
			btnPTZFocusNear.setOnClickListener(onClickListenerPTZStop);
			btnPTZZoomIn.setOnClickListener(onClickListenerPTZStop);
			btnPTZZoomOut.setOnClickListener(onClickListenerPTZStop);
		}
	}

	/**
	 * Builds the popup once and keeps its views in fields, which the channel handler and
	 * alertviewUpdateDisplay update. The channel button and both panels start hidden, and
	 * alertviewUpdateDisplay shows the buttons once a thread is chosen.
	 */
	void alertviewInitDisplay(){
		malertdialogvideoView = new AlertDialogVideo(this);
		View vAlert = malertdialogvideoView.getLayoutInflater().inflate(
				R.layout.dialog_view1x1, null);
		mtvAlertViewTitle = (TextView)vAlert.findViewById(R.id.textView1);
		mtvAlertViewStatus = (TextView)vAlert.findViewById(R.id.textView2);
		mtvAlertViewConnection = (TextView)vAlert.findViewById(R.id.textViewConnection);
		mbtnAlertViewRecording = vAlert.findViewById(R.id.buttonRecording);
		mbtnAlertViewCH = vAlert.findViewById(R.id.imageButtonCH);
		mbtnAlertViewPTZ = vAlert.findViewById(R.id.imageButtonPTZ);
		mbtnAlertViewRecord = vAlert.findViewById(R.id.imageButtonRecord);
		mbtnAlertViewSnapshot = vAlert.findViewById(R.id.imageButtonSnapshot);
		mbtnAlertViewPlayback = vAlert.findViewById(R.id.imageButtonPlay);
		mivAlertViewImage = (ImageView)vAlert.findViewById(R.id.imageView1);
		mbtnAlertViewCHPanel = vAlert.findViewById(R.id.includeChannel);
		mbtnAlertViewPTZPanel = vAlert.findViewById(R.id.includePTZ);
		
		mtvAlertViewTitle.setText("");
		mtvAlertViewStatus.setText("");
		mtvAlertViewConnection.setText("");
		mtvAlertViewConnection.setVisibility(View.INVISIBLE);
		mbtnAlertViewCHPanel.setVisibility(View.INVISIBLE);
		mbtnAlertViewPTZPanel.setVisibility(View.INVISIBLE);
		mbtnAlertViewCH.setVisibility(View.INVISIBLE);
		
		malertdialogvideoView.setView(
				vAlert, 0, 0, 0, 0);
		alertviewRegisterCH(mbtnAlertViewCHPanel);
		alertviewRegisterPTZ(mbtnAlertViewPTZPanel);
		
		malertdialogvideoView.setGetstureDetector(new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						int nProgress;
						// A horizontal fling moves the popup to the next or previous thread slot
						// and wraps around. Example: with 5 threads, right from 4 gives 0 and left
						// from 0 gives 4.
						if (mshortCountOfViewChannel > 0) {
							int nYOfView = (int) e1.getY();
							final int nYOfViewMoved = (int) e2.getY();

							if (nYOfViewMoved > nYOfView)
								nProgress = nYOfViewMoved - nYOfView;
							else
								nProgress = nYOfView - nYOfViewMoved;

							int nX1 = (int) e1.getX();
							int nX2 = (int) e2.getX();
							int nNewAlertView = mnAlertView;
							if(nX2 > nX1){//swipe to right
								logMsg("to right, m_shCountOfViewChannel =" + m_shCountOfViewChannel);
								if(++nNewAlertView >= mshortCountOfViewChannel){
									nNewAlertView = 0;
								}
							}
							else{//swipe to left
								if (--nNewAlertView < 0) {
									nNewAlertView = mshortCountOfViewChannel - 1;
								}
								logMsg("to right, m_shCountOfViewChannel =" + m_shCountOfViewChannel);
							}
							if(nNewAlertView > -1 && nNewAlertView != mnAlertView){
								// notify Display thread
								layoutViewThreadSwapFrontView((byte)mnAlertView, (byte)nNewAlertView);
								mnAlertView = nNewAlertView;
							}
							//update display if need to do
							mhandlerUpdate.sendEmptyMessageDelayed(HDANDLERUPDATE_ALERTVIEW, 100);
							logMsg("malertdialogvideoView.onFling(" + mnAlertView + ", " + nNewAlertView + ")");
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				}));

		// Stops recording on the popup's thread and hides the indicator at once; the thread then
		// posts recordstop.
		mbtnAlertViewRecording.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mthreadArrayChannel[mnAlertView] != null) {
					mthreadArrayChannel[mnAlertView].mboolRecord = false;
				}
				mbtnAlertViewRecording.setVisibility(View.INVISIBLE);
			}
		});
		// CH button
		mbtnAlertViewCH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mbtnAlertViewPTZPanel != null){
					mbtnAlertViewPTZPanel.setVisibility(View.INVISIBLE);
				}
				if(mbtnAlertViewCHPanel != null){
					if(mbtnAlertViewCHPanel.getVisibility() == View.INVISIBLE){
						// The channel panel opens only when a thread is shown, and lists only that
						// device's channels.
						if (mthreadArrayChannel[mnAlertView] != null) {
							mbtnAlertViewCHPanel.setVisibility(View.VISIBLE);
							alertviewUpdateCHPanel(mthreadArrayChannel[mnAlertView].mshortDVRIndex);
						}
					}
					else if(mbtnAlertViewCHPanel.getVisibility() == View.VISIBLE){
						mbtnAlertViewCHPanel.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// PTZ
		mbtnAlertViewPTZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mbtnAlertViewCHPanel != null){
					mbtnAlertViewCHPanel.setVisibility(View.INVISIBLE);
				}
				if(mbtnAlertViewPTZPanel != null){
					if(mbtnAlertViewPTZPanel.getVisibility() == View.INVISIBLE){
						mbtnAlertViewPTZPanel.setVisibility(View.VISIBLE);
					}
					else if(mbtnAlertViewPTZPanel.getVisibility() == View.VISIBLE){
						mbtnAlertViewPTZPanel.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// Record button
		mbtnAlertViewRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mthreadArrayChannel[mnAlertView] != null) {
					mthreadArrayChannel[mnAlertView].mboolRecord = true;
				}
				mbtnAlertViewRecording.setVisibility(View.VISIBLE);
			}
		});
		// Snapshot button
		mbtnAlertViewSnapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mthreadArrayChannel[mnAlertView] != null) {
					mthreadArrayChannel[mnAlertView].mboolSnapshot = true;
				}
			}
		});
		// Playback button
		mbtnAlertViewPlayback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMyMediaFile(mnAlertView);
			}
		});

		// Dismiss
		malertdialogvideoView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the front flag lets the thread drop to the low-traffic mode if its tile
				// is off the page. Setting -1 stops the handler from updating the closed popup.
				layoutViewThreadSetFrontView((byte)mnAlertView, false);
				mnAlertView= -1;
			}
		});
		malertdialogvideoView.setButton(DialogInterface.BUTTON_POSITIVE, "close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Refreshes the popup from the thread at mnAlertView: title, last file name, connection text
	 * and buttons. An empty slot blanks the popup and hides its controls; an index outside the
	 * array does nothing.
	 */
	void alertviewUpdateDisplay() {
		if (mnAlertView < mthreadArrayChannel.length && mnAlertView > -1 ) {
			if (mthreadArrayChannel[mnAlertView] != null) {
				alertviewUpdateCHPanel(mthreadArrayChannel[mnAlertView].mshortDVRIndex);
				if (mtvAlertViewTitle != null) {
					mtvAlertViewTitle.setText(mdvrinfoDVRs[mthreadArrayChannel[mnAlertView].mshortDVRIndex].szAlias
							+ " CH "
							+ mthreadArrayChannel[mnAlertView].mshortChannelNumber);
				}
				if (mtvAlertViewStatus != null) {
					// 1: snapshot, 2: record
					if (mthreadArrayChannel[mnAlertView].mbyteLastFileType == 1) {
						mtvAlertViewStatus.setText(mthreadArrayChannel[mnAlertView].mszFilenameSnapshot);
					} else if (mthreadArrayChannel[mnAlertView].mbyteLastFileType == 2) {
						mtvAlertViewStatus.setText(mthreadArrayChannel[mnAlertView].mszFilenameRecord);
					} else {
						mtvAlertViewStatus.setText("");
					}
				}
				if (mtvAlertViewConnection != null) {
					mtvAlertViewConnection.setText("");
					mtvAlertViewConnection.setVisibility(View.INVISIBLE);
				}
				
				if (mbtnAlertViewRecording != null) {
					if (mthreadArrayChannel[mnAlertView].mboolRecord) {
						mbtnAlertViewRecording.setVisibility(View.VISIBLE);
					} else {
						mbtnAlertViewRecording.setVisibility(View.INVISIBLE);
					}
				}
				if(mbtnAlertViewRecord != null){
					mbtnAlertViewRecord.setVisibility(View.VISIBLE);
				}
				if(mbtnAlertViewSnapshot != null){
					mbtnAlertViewSnapshot.setVisibility(View.VISIBLE);
				}
				if(mbtnAlertViewPlayback != null){
					mbtnAlertViewPlayback.setVisibility(View.VISIBLE);
				}
				if (mbtnAlertViewPTZ != null) {
					mbtnAlertViewPTZ.setVisibility(View.VISIBLE);
				}
				if (mbtnAlertViewCH != null) {
					mbtnAlertViewCH.setVisibility(View.VISIBLE);
				}
				if (mivAlertViewImage != null) {
					// Sets the minimum height to the current width, so once laid out the image
					// area is at least as tall as it is wide.
					int n075Width = mivAlertViewImage.getWidth();
					int n075Height = mivAlertViewImage.getHeight();
					logMsg("ImageView(" + mivAlertViewImage.getWidth() + ", " + mivAlertViewImage.getHeight() + ")");
					mivAlertViewImage.setMinimumHeight(n075Width);
					logMsg("ImageView(" + mivAlertViewImage.getWidth() + ", " + mivAlertViewImage.getHeight() + ")");
				}
			} else {
				if (mtvAlertViewTitle != null) {
					mtvAlertViewTitle.setText("");
				}
				if (mtvAlertViewStatus != null) {
					mtvAlertViewStatus.setText("");
				}
				if (mtvAlertViewConnection != null) {
					mtvAlertViewConnection.setText("");
					mtvAlertViewConnection.setVisibility(View.INVISIBLE);
				}
				if (mbtnAlertViewRecording != null) {
					mbtnAlertViewRecording.setVisibility(View.INVISIBLE);
				}
				if (mbtnAlertViewRecord != null) {
					mbtnAlertViewRecord.setVisibility(View.INVISIBLE);
				}
				if (mbtnAlertViewSnapshot != null) {
					mbtnAlertViewSnapshot.setVisibility(View.INVISIBLE);
				}
				if (mbtnAlertViewPlayback != null) {
					mbtnAlertViewPlayback.setVisibility(View.INVISIBLE);
				}
				if (mivAlertViewImage != null) {
					mivAlertViewImage.setImageBitmap(null);
				}
				if (mbtnAlertViewPTZ != null) {
					mbtnAlertViewPTZ.setVisibility(View.INVISIBLE);
				}
				if (mbtnAlertViewCHPanel != null) {
					mbtnAlertViewCHPanel.setVisibility(View.INVISIBLE);
				}
				if (mbtnAlertViewPTZPanel != null) {
					mbtnAlertViewPTZPanel.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Buttons past the device's channel count use GONE, so the panel closes up around the channels
	 * the device has.
	 */
	void alertviewUpdateCHPanel(int nDVRIndex){
		int nMaxChannel = mdvrinfoDVRs[nDVRIndex].model.byNumberOfVideos;
		int[] naIdCh = {
				R.id.buttonCH01,
				R.id.buttonCH02,
				R.id.buttonCH03,
				R.id.buttonCH04,
				R.id.buttonCH05,
				R.id.buttonCH06,
				R.id.buttonCH07,
				R.id.buttonCH08,
				R.id.buttonCH09,
				R.id.buttonCH10,
				R.id.buttonCH11,
				R.id.buttonCH12,
				R.id.buttonCH13,
				R.id.buttonCH14,
				R.id.buttonCH15,
				R.id.buttonCH16
		};
		View btn;
		for(int n=0; n< naIdCh.length; n++){
			btn = mbtnAlertViewCHPanel.findViewById(naIdCh[n]);
			if(btn != null){
				if(n < nMaxChannel){
					btn.setVisibility(View.VISIBLE);
				}
				else{
					btn.setVisibility(View.GONE);
				}
			}
			
		}
	}
	void alertviewUpdatePTZPanel(){
		
	}
	/**
	 * Switches the popup view to the selected channel of the same DVR; swaps with
	 * another thread if that channel is already shown there.
	 * @param nSelCh
	 */
	void alertviewChSelected(int nSelCh){
		// Nothing happens when the popup shows no thread or when the chosen channel is the one
		// already shown.
		if(mnAlertView > -1 && nSelCh > 0){
			if(mthreadArrayChannel[mnAlertView] != null){
				int nOriginalDVRIndex = mthreadArrayChannel[mnAlertView].mshortDVRIndex;
				int nOriginalCh = mthreadArrayChannel[mnAlertView].mshortChannelNumber;
				if(nSelCh != nOriginalCh){
					int nThread;
					int nThreadDVRIndex;
					int nThreadChannelNumber;
					int nConflitThread = -1;
					ThreadChannel threadTemp;
					for(nThread=0; nThread < mthreadArrayChannel.length; nThread++){
						if(mthreadArrayChannel[nThread] == null || nThread == mnAlertView){
							continue;
						}
						
						nThreadDVRIndex = mthreadArrayChannel[nThread].mshortDVRIndex;
						nThreadChannelNumber = mthreadArrayChannel[nThread].mshortChannelNumber;
						if(nThreadDVRIndex == nOriginalDVRIndex &&
								nSelCh == nThreadChannelNumber){
							nConflitThread = nThread;
							break;
						}
					}
					// Swapping keeps both connections: the two threads only trade slots, so no
					// reconnect is needed.
					if(nConflitThread > -1){
						threadTemp = mthreadArrayChannel[nConflitThread];
						mthreadArrayChannel[nConflitThread]= mthreadArrayChannel[mnAlertView];
						mthreadArrayChannel[mnAlertView]= threadTemp;
						// each thread reports under its new slot, and the one now shown is in front
						mthreadArrayChannel[nConflitThread].mnMyIndex = nConflitThread;
						mthreadArrayChannel[mnAlertView].mnMyIndex = mnAlertView;
						layoutViewThreadSwapFrontView((byte)nConflitThread, (byte)mnAlertView);
					}
					else{
						//get the Flag
						boolean boolInvisible;
						// With no thread on that channel, the current thread is ended and a new
						// one starts on the chosen channel in the same slot. It keeps the page
						// visibility and is in front at once. Its messages carry a new thread id,
						// so the handler drops late messages from the old thread.
						boolInvisible = mthreadArrayChannel[mnAlertView].mboolInvisible;
						mthreadArrayChannel[mnAlertView].threadEnd();
						mthreadArrayChannel[mnAlertView]= new ThreadChannel();
						mthreadArrayChannel[mnAlertView].mboolFrontView = true;
						mthreadArrayChannel[mnAlertView].mboolInvisible = boolInvisible;
						mthreadArrayChannel[mnAlertView].mshortDVRIndex = (short)nOriginalDVRIndex;
						mthreadArrayChannel[mnAlertView].mshortChannelNumber = (short)nSelCh;
						mthreadArrayChannel[mnAlertView].mnMyIndex = mnAlertView;
						mthreadArrayChannel[mnAlertView].start();
					}
					// Reassigns tiles, since a swap can move a visible thread off the page or
					// bring one onto it.
					layoutViewThreadDisplay((byte)mnLayoutVideo);
					mhandlerUpdate.sendEmptyMessageDelayed(HDANDLERUPDATE_ALERTVIEW, 100);
				}
			}
		}
	}
	/**
	 * Finds the tile under the point by comparing it with each bound tile's on-screen rectangle,
	 * edges included, and returns the tile index or -1. The caller adds the page offset.
	 */
	int alertviewGetDoubleClick(int nX,int nY){
		int[] naLocation = new int[2];
		int nLeft, nTop, nRight, nBottom;
		for(int n=0; n < mViewObj.length; n++){
			if(mViewObj[n].imageView != null){
				mViewObj[n].imageView.getLocationOnScreen(naLocation);
				nLeft = naLocation[0];
				nTop = naLocation[1];
				nRight = nLeft + mViewObj[n].imageView.getWidth();
				nBottom = nTop + mViewObj[n].imageView.getHeight();
				if(nX >= nLeft &&
						nY >= nTop &&
						nX <= nRight &&
						nY <= nBottom){
					return n;
				}
			}
		}
		return -1;
	}

	/***************************************************************************
	 * Activity OnXXX
	 **************************************************************************/
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		logMsg("libKViewDVR version = " + mjniKView.getVersion());
		logMsg("libKViewDVR version FFMPEG = " + mjniKView.getVersionCodec());

		// Default grid size; iniRead can replace it with the saved one.
		mnLayoutVideo = 16;
		// Loading comes before initVariables, which builds the setup rows from the loaded devices.
		this.iniRead();
		this.initVariables();
		
		if (savedInstanceState != null) {
			m_nContentView = savedInstanceState.getInt(m_szLastContentMode);
			m_nViewSplitModeCurrent = savedInstanceState.getInt(m_szLastViewMode);
			m_nViewSplitModePrevious = m_nViewSplitModeCurrent;
		}

		// Full screen is requested before any layout is set, and the screen is measured before a
		// layout is chosen.
		this.screenFull();
		layoutGetDisplayInfo();
		
		mtimeNow.setToNow();
		
		// m_nOrientation is 1 in portrait, the value of Configuration.ORIENTATION_PORTRAIT.
		// Channel threads are started later, by onResume.
		if (m_nOrientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait();
		} else {
			layoutLandscape();
		}
		
		logMsg("onCreate()");
		// HDANDLERUPDATE_TIME starts the periodic update one second after creation.
		mhandlerUpdate.sendEmptyMessageDelayed(HDANDLERUPDATE_TIME, OneThousandMillis);
	}

	/**
	 * Leaving the screen starts the seconds counter, which moves channel threads into low-traffic
	 * mode and later disconnects them, and saves changed settings.
	 */
	protected void onPause() {
		super.onPause();
		mecoActived = true;
		mthreadEcoTimeCounter = new ThreadEcoTimeCounter();
		if (mthreadEcoTimeCounter != null) {
			mthreadEcoTimeCounter.start();
		}

		iniWrite();
		System.gc();
		logMsg("onPause()");
	}

	/**
	 * After a pause the counter is dropped, which ends its thread and resets the seconds to 0
	 * within about a second, and the threads that kept running return to normal. With no counter,
	 * as after onCreate, threads are started from a fresh snapshot.
	 */
	protected void onResume() {
		super.onResume();
		if (mthreadEcoTimeCounter != null) {
			mthreadEcoTimeCounter = null;
		} else {
			layoutListDVRs();
			layoutViewThreadInit();
			if (mnLayoutVideo == 16) {
				layoutViewThreadDisplay((byte)mnLayoutVideo);
			}
			else if (mnLayoutVideo == 9) {
				layoutViewThreadDisplay((byte)mnLayoutVideo);
			}
			else if (mnLayoutVideo == 4) {
				layoutViewThreadDisplay((byte)mnLayoutVideo);
			}
			else {
				layoutViewThreadDisplay((byte)1);
			}
			layoutEventThreadStart();

			mbooleanViewStarted = true;

		}
		logMsg("onResume()");
	}

	/**
	 * Stops channel and event threads, cancels the tick and saves the settings before the activity
	 * goes away.
	 */
	protected void onDestroy() {

		layoutViewThreadDestroy();// display release
		layoutEventThreadStop();
		connectionStop();// connection release
		iniWrite();

		super.onDestroy();

		logMsg("onDestroy()");
	}

	protected void onStop() {

		super.onStop();
		logMsg("onStop()");
	}

	protected void onRestart() {

		super.onRestart();
		logMsg("onRestart()");
	}
	/**
	 * Asks before finishing; No only closes the dialog.
	 */
	@Override
	public void onBackPressed(){
		logMsg("onBackPressed()");
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getTitle());
		dialog.setMessage(getString(R.string.szExitConfirmMessage));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
	            new DialogInterface.OnClickListener() {
	    @Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
	    }
	});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
	            new DialogInterface.OnClickListener() {
	    @Override
		public void onClick(DialogInterface dialog, int which) { 
	    }
	});
		dialog.show();

	}
	/**
	 * Saves the content view and split mode under the keys onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(m_szLastContentMode, this.m_nContentView);
		outState.putInt(m_szLastViewMode, this.m_nViewSplitModeCurrent);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only a real change of orientation rebuilds the screen: popups sized for the old orientation
	 * are closed, and the layout for the new one is set and bound. Running threads are kept.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		logMsg("onConfigurationChanged(" + newConfig.orientation + ")");
		if (mConfigOrientation != newConfig.orientation) {
			logMsg("m_nOrientation != newConfig.orientation");
			mConfigOrientation = newConfig.orientation;
			if (Configuration.ORIENTATION_SQUARE != newConfig.orientation) {
				if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
					this.m_nOrientation = 1;
					layoutClosePopup();
					layoutPortrait();
				} else {
					this.m_nOrientation = 0;
					layoutClosePopup();
					layoutLandscape();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}


	/**
	 * Status codes sent from channel threads to mhandlerChannel. The value sent is the constant's
	 * hashCode, and an enum's hashCode is the object's identity hash, fixed for the life of the
	 * process. Sender and receiver therefore agree within one run, but the numbers have no meaning
	 * outside it.
	 */
	enum WhatMsg {
		empty, 
		exit, 
		idle, 
		connectting,  
		connectok, 
		connectfail,
		connectwait,
		errorformat, 
		wrongdvr,
		frame,
		snapshot,
		createclientfail, 
		recordstartfail, 
		recordstartok, 
		recording, 
		recordstop,
	}

	/**
	 * Handles gestures on the main window; only a double tap does anything beyond logging.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			logMsg("onFling(" + e1.getX() + ", " + e2.getX() + ")");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			logMsg("onSingleTapConfirmed(" + e.getX() + ", " + e.getY() + ")");
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The lock turns away a nested call while the popup is being opened.
			if (!mDoubleClickLock) {
				mDoubleClickLock = true;
				mnAlertView = alertviewGetDoubleClick((int) e.getX(), (int) e.getY());
				logMsg("onDoubleTap(" + mnAlertView + ")");
				if (-1 < mnAlertView) {
					// The tile index becomes a thread slot by adding the page offset. Example: an
					// offset of 4 and tile 1 give slot 5.
					mnAlertView += mbyteViewOffset;
					if (mnAlertView < mthreadArrayChannel.length) {
						if (null != mthreadArrayChannel[mnAlertView]) {
							if (null == malertdialogvideoView) {
								alertviewInitDisplay();
							}
							malertdialogvideoView.show();
							// The thread in front keeps streaming normally, and the delayed
							// message fills the popup 100 ms later.
							layoutViewThreadSetFrontView((byte) mnAlertView, true);
							mhandlerUpdate.sendEmptyMessageDelayed(HDANDLERUPDATE_ALERTVIEW, 100);
						} else {
							mnAlertView = -1;
						}
					}
				}
				mDoubleClickLock = false;
			}
			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}

	/**
	 * One device's settings. nFlags holds bit 1 for modify, 2 for delete and 4 for events. clear
	 * sets 0x3, allowing both changes and leaving events off.
	 */
	class MyDVRInfo {
		short shDVR;
		String szAlias;
		String szAddress;
		int nMobilePort;
		String szMobileUsername;
		String szMobilePassword;
		int nMediaPort;
		String szMediaUsername;
		String szMediaPassword;
		int nFlags;
		IndexDVRModel.ModelInfo model;
		byte byCountOfSelectedChannels;
		/**
		 * The array is final, so copy fills it element by element instead of sharing the other
		 * object's array.
		 */
		final boolean[] boolarySelectedChannel = new boolean[16];
		void clear() {
			shDVR = 0;
			szAlias = "";
			szAddress = "";
			nMobilePort = 0;
			szMobileUsername = "";
			szMobilePassword = "";
			nMediaPort = 0;
			szMediaUsername = "";
			szMediaPassword = "";
			nFlags = 0x3;
			model = mIndexDVRModel.modelFromDefault();
			byCountOfSelectedChannels = 0;
			for (int n = 0; n < boolarySelectedChannel.length; n++) {
				boolarySelectedChannel[n] = false;
			}
		}
		/**
		 * Strings and the model object are shared with the source, while the channel selection is
		 * copied.
		 */
		void copy(MyDVRInfo dvrinfo) {
			shDVR = dvrinfo.shDVR;
			szAlias = dvrinfo.szAlias;
			szAddress = dvrinfo.szAddress;
			nMobilePort = dvrinfo.nMobilePort;
			szMobileUsername = dvrinfo.szMobileUsername;
			szMobilePassword = dvrinfo.szMobilePassword;
			nMediaPort = dvrinfo.nMediaPort;
			szMediaUsername = dvrinfo.szMediaUsername;
			szMediaPassword = dvrinfo.szMediaPassword;
			nFlags =  dvrinfo.nFlags;
			model = dvrinfo.model;
			byCountOfSelectedChannels = dvrinfo.byCountOfSelectedChannels;
			for (int n = 0; n < dvrinfo.boolarySelectedChannel.length; n++) {
				boolarySelectedChannel[n] = dvrinfo.boolarySelectedChannel[n];
			}
		}
		boolean canModify() {
			return (0 != (nFlags & 1));
		}
		boolean canDelete() {
			return (0 != (nFlags & 2));
		}
		boolean isEventEnable() {
			return (0 != (nFlags & 4));
		}
		void setCanDelete(boolean yes) {
			if (yes) nFlags |= 2;
			else nFlags &= ~2;
		}
		void setCanModify(boolean yes) {
			if (yes) nFlags |= 1;
			else nFlags &= ~1;
		}
		void setEventEnable(boolean yes) {
			if (yes) nFlags |= 4;
			else nFlags &= ~4;
		}
	}

	/**
	 * One connection to one channel of one device, polled every 100 ms. The UI sets its flags
	 * (record, snapshot, visibility, front) and reads its bitmap and file names. The thread posts
	 * WhatMsg codes to mhandlerChannel instead of touching views itself.
	 */
	public class ThreadChannel extends Thread {

		private int[] mnaPixels;
		private Bitmap mbitmap;
		private int mnWidth;
		private int mnHeight;

		private boolean mboolKeepRunning = true;
		private int mnMyIndex = -1;
		private int mnViewIndex = -1;
		private int mshortDVRIndex = -1;
		private short mshortChannelNumber = -1;
		boolean mboolFrontView = false;	// Alert View
		/**
		 * True when its tile is not on the current page.
		 */
		boolean mboolInvisible = true;
		
		/**
		 * Native connection handle; 0 when not connected.
		 */
		private long mlDVRHandle = 0;
		/**
		 * -1 when idle, 1 while starting and 2 while recording.
		 */
		private int mnRecordStatus = -1;
		private int[] mnaWxH = new int[2];

		private byte mbyteLastError = 0;
		private byte mbyteCountErrorConnect = 0;
		private byte mbyteCountErrorReadFrame = 0;
		private byte mbyteCountErrorCopyFrame = 0;
		private byte mbyteCountErrorRecordFrame = 0;

		/**
		 * Seconds since the last connection attempt, shown in the wait message.
		 */
		byte mbyteInactiveSeconds = 0;

		boolean mboolRecord;
		boolean mboolSnapshot;
		/**
		 * 1 after a snapshot and 2 after a recording; it selects the file that playback opens.
		 */
		byte mbyteLastFileType;
		String mszFilenameRecord;
		String mszFilenameSnapshot;

		/**
		 * Time of the last frame, attempt or probe. The 30-second retry and probe intervals count
		 * from it, and the recording blink reads its low bits.
		 */
		private long mlLastActiveTimeMillis;

		ThreadChannel() {
			// Daemon, so a thread that is still running does not keep the process alive.
			this.setDaemon(true);
		}

		@Override
		public void run() {
			super.run();
			// Starting 30 001 ms in the past makes the first normal pass connect at once, because
			// more than 30 000 ms appear to have passed.
			mlLastActiveTimeMillis = System.currentTimeMillis() - 30001;
			while (mboolKeepRunning) {
				// Modes by counted seconds: at 0 the thread streams normally when visible or in
				// front and idles otherwise; from 1 to 1799 it always idles; at 1800 or more it
				// drops the connection.
				if (mecoCountSeconds < ECO_STATE2) {		// 30 * 60
					if (0 < mecoCountSeconds) {
						threadRunningEconomically();
					} else {
						if (mboolInvisible && !mboolFrontView) {
							threadRunningEconomically();
						} else {
							threadRunningNormally();
						}
					}
				} else {
					threadDestroyClient();
				}
				// Every pass sleeps 100 ms, so this loop handles at most about 10 frames per
				// second.
				threadDelay(100);
			}
			// After threadEnd the loop exits and the connection is closed here, on this thread.
			threadDestroyClient();
		}

		/**
		 * When disconnected, it tries again every 30 seconds and posts connectwait once per
		 * changed second in between. When connected, it handles recording, copies and posts a
		 * frame when one has arrived, and drops the connection after more than 100 passes in a row
		 * without a frame (about 10 seconds), then waits 30 seconds before the next try.
		 */
		private void threadRunningNormally() {
			long lCurrentTimeMillis = System.currentTimeMillis();
			long lInactiveTimeMillis = 
					lCurrentTimeMillis - mlLastActiveTimeMillis;
			if (0 == mlDVRHandle) {
				if (30000 < lInactiveTimeMillis) {
					mbyteInactiveSeconds = 0;
					// The handle is created here and threadCreateClient reuses it. A failed
					// connect destroys the handle and sets it back to 0.
					mlDVRHandle = mjniKView.mobileCreate();
					mlLastActiveTimeMillis = lCurrentTimeMillis;
					threadNotifyToUI(
							WhatMsg.connectting.hashCode());
					if (threadCreateClient()) {
						threadNotifyToUI(
								WhatMsg.connectok.hashCode());
					} else {
						threadNotifyToUI(
								WhatMsg.connectfail.hashCode());
					}
				} else {
					// Whole seconds since the last attempt: 12 500 ms gives 12, shown as 12/30.
					byte byteInactiveSeconds = (byte) (lInactiveTimeMillis / 1000);
					if (mbyteInactiveSeconds != byteInactiveSeconds) {
						mbyteInactiveSeconds = byteInactiveSeconds;
						threadNotifyToUI(
								WhatMsg.connectwait.hashCode());
					}
				}
			} else {
				threadRecordStart();
				if (mjniKView.mobileVideoIsArrived(mlDVRHandle, mnaWxH)) {
					// frame is arrived
					mbyteCountErrorReadFrame = 0;
					threadCheckFrameInfo(mnaWxH[0], mnaWxH[1]);
					mjniKView.mobileVideoRetrieve(mlDVRHandle, mnaPixels);
					// The bitmap is written on this thread and shown on the UI thread when the
					// frame message arrives.
					mbitmap.setPixels(mnaPixels, 0, mnWidth, 0, 0, mnWidth, mnHeight);
					mlLastActiveTimeMillis = lCurrentTimeMillis;
					threadRecordFrame();
					threadSnapshotFrame();
					threadNotifyToUI(WhatMsg.frame.hashCode());
				} else {
					// frame is not arrived
					mbyteCountErrorReadFrame++;
				}
				// disconnect after no frame 
				if (100 < mbyteCountErrorReadFrame) {
					mlLastActiveTimeMillis = lCurrentTimeMillis;
					threadDestroyClient();
				} else {
					// Runs on every connected pass, so a cleared record flag closes the file
					// promptly.
					threadRecordStop();
				}
			}
		}

		/**
		 * Low-traffic mode, which does nothing without a connection. While recording it keeps
		 * writing frames, and if recording has been switched off it disconnects. Otherwise it
		 * probes once every 30 seconds and adds 10 to the miss count for each failed probe, so
		 * from a count of 0, eleven failed probes in a row (about 330 seconds) drop the
		 * connection.
		 */
		private void threadRunningEconomically() {
			if (0 != mlDVRHandle) {
				long lCurrentTimeMillis = System.currentTimeMillis();
				long lInactiveTimeMillis = lCurrentTimeMillis - mlLastActiveTimeMillis;
				if (1 < mnRecordStatus) {
					if (mboolRecord) {
						if (mjniKView.mobileVideoIsArrived(mlDVRHandle, mnaWxH)) {
							mbyteCountErrorReadFrame = 0;
							mjniKView.recordFrame(mlDVRHandle);
						} else {
							mbyteCountErrorReadFrame++;
						}
					} else {
						threadDestroyClient();
					}
				} else {
					if (30000 < lInactiveTimeMillis) {
						mlLastActiveTimeMillis = lCurrentTimeMillis;
						if (mjniKView.mobileVideoIsArrived(mlDVRHandle, mnaWxH)) {
							mbyteCountErrorReadFrame = 0;
						} else {
							mbyteCountErrorReadFrame += 10;
						}
					}
				}
				if (100 < mbyteCountErrorReadFrame) {
					threadDestroyClient();
				}
			}
		}

		/**
		 * Returns true only when the native connect returns 1 and the video size is known. A
		 * refused connection destroys the handle, so the next try starts fresh.
		 */
		private boolean threadCreateClient() {
			boolean boolIsConnectted = false;
			if (0 == mlDVRHandle) mlDVRHandle = mjniKView.mobileCreate();
			if (0 == mlDVRHandle) {
				boolIsConnectted = false;
			} else {
				if (1 == mjniKView.mobileConnect(
						mlDVRHandle, 
						mdvrinfoDVRs[mshortDVRIndex].szAddress, 
						mdvrinfoDVRs[mshortDVRIndex].nMobilePort, 
						mdvrinfoDVRs[mshortDVRIndex].szMobileUsername, 
						mdvrinfoDVRs[mshortDVRIndex].szMobilePassword, 
						mshortChannelNumber)) {
					boolIsConnectted = threadInitVideo();
				} else {
					threadDestroyClient();
					boolIsConnectted = false;
				}
			}
			return boolIsConnectted;
		}
		
		/**
		 * Allocates the pixel buffer and the bitmap from the size the connection reports. Example:
		 * 704 x 480 gives a buffer of 337 920 ints. A zero size clears both and reports failure.
		 */
		private boolean threadInitVideo() {
			if (mboolKeepRunning && 0 != mlDVRHandle) {
				final int[] naWH = new int[2];
				mjniKView.mobileVideoGetWH(mlDVRHandle, naWH);
				if (0 < naWH[0] && 0 < naWH[1]) {
					mnWidth = naWH[0];
					mnHeight = naWH[1];
					mnaPixels = new int[mnWidth * mnHeight];
					mbitmap = Bitmap.createBitmap(mnWidth, mnHeight, Bitmap.Config.ARGB_8888);
					return true;
				} else {
					mnWidth = mnHeight = 0;
					mnaPixels = null;
					mbitmap = null;
				}
			}
			return false;
		}

		/**
		 * Sizes of zero or less are ignored. The bitmap and the pixel buffer are rebuilt when the
		 * frame size changes or no bitmap exists.
		 */
		private void threadCheckFrameInfo(int nWidth, int nHeight) {
			if (0 < nWidth && 0 < nHeight) {
				if (nWidth != mnWidth || nHeight != mnHeight) {
					mbitmap = null;
					mnWidth = nWidth;
					mnHeight = nHeight;
				}
				if (null == mbitmap) {
					mbitmap = Bitmap.createBitmap(mnWidth, mnHeight, Bitmap.Config.ARGB_8888);
					mnaPixels = new int[mnWidth * mnHeight];
				}
			}
		}

		/**
		 * Stops a running recording before destroying the handle, then sets the handle to 0 so
		 * later calls do nothing.
		 */
		private void threadDestroyClient() {
			if (0 != mlDVRHandle) {
				if (1 < mnRecordStatus) {
					mnRecordStatus = -1;
					mjniKView.recordStop(mlDVRHandle);
				}
				mjniKView.mobileDestroy(mlDVRHandle);
				mlDVRHandle = 0;
			}
		}

		/**
		 * Starts a file when the flag is on and no recording is running. The name is Record/, then
		 * the device address, channel number and last tick's time as yyMMdd_HHmmss joined by
		 * underscores, then .mov. For channel 3 the shape is
		 * Record/<address>_3_<yyMMdd>_<HHmmss>.mov under mszPathKViewHD.
		 */
		void threadRecordStart() {
			if (mboolRecord) {
				if (mnRecordStatus < 1) {
					mnRecordStatus = 1;
					mszFilenameRecord = mszRecordFoldername + "/" + mdvrinfoDVRs[mshortDVRIndex].szAddress + "_"
							+ mshortChannelNumber + "_"
							+ mtimeNow.format("%y%m%d_%H%M%S") + ".mov";
					// The native call returns 0 on success. On failure the flag is cleared, so the
					// start is not retried on every pass.
					if (0 == mjniKView.recordStart(mlDVRHandle, mszPathKViewHD + "/" + mszFilenameRecord)) {
						mnRecordStatus = 2;
						threadNotifyToUI(WhatMsg.recordstartok.hashCode());
					} else {
						mboolRecord = false;
						mnRecordStatus = -1;
						mszFilenameRecord = null;
						threadNotifyToUI(WhatMsg.recordstartfail.hashCode());
					}
				}
			}
		}

		void threadRecordFrame() {
			if (mboolRecord) {
				if (1 < mnRecordStatus) {
					mjniKView.recordFrame(mlDVRHandle);
				}
			}
		}

		/**
		 * Runs only when the flag is off while a recording is running: it closes the file, marks
		 * recording as the last file type and tells the UI.
		 */
		void threadRecordStop() {
			if (!mboolRecord) {
				if (1 < mnRecordStatus) {
					mnRecordStatus = -1;
					mjniKView.recordStop(mlDVRHandle);
					mbyteLastFileType = 2;
					threadNotifyToUI(WhatMsg.recordstop.hashCode());
					// Scanning registers the file with the media store, so gallery apps can list
					// it.
					MediaScannerConnection.scanFile(getApplicationContext(), new String[] {
							mszPathKViewHD + "/" + mszFilenameRecord
						}, 
						null, 
						null);
				}
			}
		}

		/**
		 * Saves the current bitmap as Snapshot/<address>_<channel>_<time>.PNG under
		 * mszPathKViewHD. The flag is cleared first, so a failed save is not retried.
		 */
		void threadSnapshotFrame() {
			if (mboolSnapshot) {
				mboolSnapshot = false;
				mszFilenameSnapshot = mszSnapshotFoldername + "/" + mdvrinfoDVRs[mshortDVRIndex].szAddress + "_"
						+ mshortChannelNumber + "_"
						+ mtimeNow.format("%y%m%d_%H%M%S") + ".PNG";
				String szFullPathFilename = mszPathKViewHD + "/" + mszFilenameSnapshot;
				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(szFullPathFilename));
					mbitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
					bos.flush();
					bos.close();
					MediaScannerConnection.scanFile(getApplicationContext(),
							new String[] {
								szFullPathFilename
							}, 
							null, 
							null);
					mbyteLastFileType = 1;
					threadNotifyToUI(WhatMsg.snapshot.hashCode());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sends the command for this thread's channel only while connected.
		 */
		void threadPTZSend(int nPTZCmd) {
			if (0 != mlDVRHandle) {
				mjniKView.mobilePTZ(mlDVRHandle, mshortChannelNumber, nPTZCmd);
			}
		}

		void threadDelay(long lMillis) {
			if (mboolKeepRunning) {
				try {
					Thread.sleep(lMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Posts nothing after threadEnd, so an ended thread stays silent. The thread id in arg2
		 * lets the handler tell this thread from a later one in the same slot.
		 */
		void threadNotifyToUI(int what) {
			if (mboolKeepRunning) {
				if (null != mhandlerChannel) {
					Message message = 
							mhandlerChannel.obtainMessage(what, mnMyIndex, (int) getId());
					mhandlerChannel.sendMessage(message);
				}
			}
		}

		/**
		 * Runs on the UI thread. The tile at mnViewIndex, and the popup when this thread is in
		 * front, get the bitmap. The recording indicator blinks on the low 10 bits of the last
		 * frame time: below 500 it is dark, otherwise light. Example: 5 000 & 1023 is 904, so
		 * light, while 5 300 & 1023 is 180, so dark, giving a cycle of about 1024 ms.
		 */
		void threadFrameDisplay() {
			if (-1 < mnViewIndex) {
				m_imageView[mnViewIndex].setImageBitmap(mbitmap);
				if (mboolRecord && 1 < mnRecordStatus && mViewObj[mnViewIndex].btnRecording != null) {
					if (500 > (mlLastActiveTimeMillis & 0x3ff)) {
						mViewObj[mnViewIndex].btnRecording.setBackgroundResource(R.drawable.ico_recording_dark);
					} else {
						mViewObj[mnViewIndex].btnRecording.setBackgroundResource(R.drawable.ico_recording_light);
					}
				}
			}
			if (mboolFrontView) {
				if (null != mivAlertViewImage) {
					mivAlertViewImage.setImageBitmap(mbitmap);
				}
				if (mboolRecord && 1 < mnRecordStatus && mbtnAlertViewRecording != null) {
					if (500 > (mlLastActiveTimeMillis & 0x3ff)) {
						mbtnAlertViewRecording.setBackgroundResource(R.drawable.ico_recording_dark);
					} else {
						mbtnAlertViewRecording.setBackgroundResource(R.drawable.ico_recording_light);
					}
				}
			}
		}

		/**
		 * Resets a tile for this thread after paging: title set, texts emptied and the image
		 * cleared until the next frame. Record and snapshot are shown, the recording indicator
		 * matches the state and playback is hidden. The connection text shows while the thread is
		 * not connected.
		 */
		void threadInformationDisplay(VideoViewObjs tvobj) {
			if (null != tvobj.tvTitle) {
				tvobj.tvTitle.setText(mdvrinfoDVRs[mshortDVRIndex].szAlias + " CH " + mshortChannelNumber);
			}
			if (null != tvobj.tvStatus) {
				tvobj.tvStatus.setText("");
			}
			if (null != tvobj.tvConnection) {
				tvobj.tvConnection.setText("");
				if (0 == mlDVRHandle) {
					tvobj.tvConnection.setVisibility(View.VISIBLE);
				} else {
					tvobj.tvConnection.setVisibility(View.INVISIBLE);
				}
			}
			if (null != tvobj.imageView) {
				tvobj.imageView.setImageBitmap(null);
			}
			if (null != tvobj.btnRecord) {
				tvobj.btnRecord.setVisibility(View.VISIBLE);
			}
			if (null != tvobj.btnRecording) {
				if (mboolRecord && 1 < mnRecordStatus) {
					// Recording
					tvobj.btnRecording.setVisibility(View.VISIBLE);
				} else {
					tvobj.btnRecording.setVisibility(View.INVISIBLE);
				}
			}
			if (null != tvobj.btnSnapshot) {
				tvobj.btnSnapshot.setVisibility(View.VISIBLE);
			}
			if (null != tvobj.btnPlayback) {
				tvobj.btnPlayback.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Only sets flags. The loop sees mboolKeepRunning within 100 ms and closes the connection
		 * itself, and the -1 indexes make the handler and threadFrameDisplay skip this thread.
		 */
		void threadEnd() {
			mnMyIndex = -1;
			mnViewIndex = -1;
			mshortDVRIndex = -1;
			mshortChannelNumber = -1;
			mboolFrontView = false;
			mboolInvisible = true;
			mboolKeepRunning = false;
		}
	}

	// Counts the seconds elapsed since start, up to 1800, while the counter is set
	class ThreadEcoTimeCounter extends Thread {
		@Override
        public void run() {
            super.run();
            // Counts from the start of this thread, so each pause counts up from 0.
            long lBaseTime = System.currentTimeMillis();
            mecoCountSeconds = 0;
            // Loops while the activity's field refers to any counter. onResume clears the field,
            // and the loop exits after its current one-second sleep.
            while (mthreadEcoTimeCounter != null) {
            	try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	
            	// Stops updating at 1800, so the value stays at the limit until the next resume.
            	if (ECO_STATE2 > mecoCountSeconds) {
            		long lCurTime = System.currentTimeMillis();
                	if (lCurTime > lBaseTime) {
                		long l = (lCurTime - lBaseTime);
                		if (l > 0) {
                			mecoCountSeconds = (int) (l / 1000);
                		} else {
                			mecoCountSeconds = 0;
                		}
                	} else {
                		long l = (Long.MAX_VALUE - lBaseTime + lCurTime);
                		if (l > 0) {
                			mecoCountSeconds = (int) (l / 1000);
                		} else {
                			mecoCountSeconds = 0;
                		}
                	}
            	}
            }
            
	        logMsg("thread ECO time counter exit " + this.getName());
	        // Resets the count to 0 on exit, which returns channel threads to normal mode.
	        mecoCountSeconds = 0;
		}
	}
	
///////////////////////////////
	// Connects to one DVR and records its events into the event list
	class ThreadEventView extends Thread {
		/**
		 * Cleared by setStop and checked after each native call.
		 */
		boolean mLoop = true;
		private long mDVRHandle = 0;
	    Time timeCurrent = new Time();
	    private int mMe = -1;
	    
	    /**
	     * Per-channel times of the last logged motion (on OT devices, also video loss) and IO
	     * alarm. An event within 10 seconds of the last one of its kind is not logged again.
	     */
	    private long[] mLastMotionTime;
	    private long[] mLastIOTime;
		private long mHDDLoseTime;
		
		private int mRecvError;
		
		/**
		 * Starts itself, so creating the object begins the connection.
		 */
		ThreadEventView(int nMe) {
			mMe = nMe;
			this.setDaemon(true);
			this.start();
		}
		
		@Override
	    public void run() {
	        super.run();
	        // Connects with the media port and login, logs a start or fail row, then polls the
	        // native event call until it is stopped. The first row is added after a one-second
	        // pause.
	        if (mMe >= 0) {
	        	if (null != mdvrinfoDVRs[mMe]) {
	        		timeCurrent.setToNow();
	        		mDVRHandle = mjniKView.eventConnect(
	        				mdvrinfoDVRs[mMe].szAddress,
	        				mdvrinfoDVRs[mMe].nMediaPort,
	        				mdvrinfoDVRs[mMe].szMediaUsername,
	        				mdvrinfoDVRs[mMe].szMediaPassword,
	        				mdvrinfoDVRs[mMe].model.byTypeOfConnect);
	        		
	        		HashMap<String,String> reItem = new HashMap<String,String>();
	        		reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " " + mdvrinfoDVRs[mMe].nMediaPort);
	        		if (mDVRHandle != 0) {
	        			// A positive result from eventPrepareStart means events will arrive, and
	        			// the time arrays are then sized by the model's channel count.
	        			int retStart = mjniKView.eventPrepareStart(mDVRHandle);
	        			if (retStart > 0) {
	        				mLastMotionTime = new long[mdvrinfoDVRs[mMe].model.byNumberOfVideos];
	        				mLastIOTime = new long[mdvrinfoDVRs[mMe].model.byNumberOfVideos];
	        				reItem.put("content", timeCurrent.format("%T") + " [Event:Start]");
	        				mRecvError = 0;
	        			} else {
	        				mLoop = false;
	        				reItem.put("content", timeCurrent.format("%T") + " [Event:Fail]");
	        			}
	        		} else {
	        			mLoop = false;
	        			reItem.put("content", timeCurrent.format("%T") + " [Event:Fail]");
	        		}
					int[] naEventContent = new int[4];
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        		// add(0, ...) puts the newest row first, and setting the flag makes the tick
	        		// show it.
	        		mlistEventView.add(0, reItem);
					mboolEventHappened = true;
	        		while (true == mLoop) {
	        			//get event situation
		    			int retGetEvent = mjniKView.eventGetSituation(mDVRHandle, naEventContent);
		    			// Checked as soon as the call returns, so a stop that came during a long
		    			// wait takes effect before the result is used.
		    			if (false == mLoop) {
		    				break;
		    			}
		    			switch (retGetEvent) {
			    		case 2://SHA
			    			// the handlers check the list's size before they drop its last row and add
			    			// one, so one DVR's thread does that at a time
			    			synchronized (mlistEventView) { onEventSHA(naEventContent[0], naEventContent[1]); }
			    			break;
						case 3://OT
							synchronized (mlistEventView) { onEventOT(naEventContent[0], naEventContent[1]); }
							break;
						case 4://NSBR
							mRecvError = 0;
							synchronized (mlistEventView) { onEventNSBR(naEventContent[0], naEventContent[1], naEventContent[2]); }
						    break;
						// Code 6 counts a receive error, then falls into the cases for 0 and 1,
						// which do nothing.
						case 6:
							onRecvError();
		    			case 0:
		    			case 1:
		    				break;
		    			default:
                			break;
		    			}
	        			if (false == mLoop) {
		    				break;
		    			}
	        		}
					// Disconnects on this thread once the loop has ended.
					mjniKView.eventUnconnect(mDVRHandle);
	        		mDVRHandle = 0;
	        	} else {
	        		mLoop = false;
	        	}
	        } else {
	        	mLoop = false;
	        }
		}
		void setStop() {
			mLoop = false;
		}
		/**
		 * Type 1 motion is logged once per 10 seconds per channel, after a range check on the
		 * channel; types 2, 3, 4 and 5 are logged every time. Channels arrive 0-based and are
		 * shown 1-based. With more than 99 rows, index 99 is removed before the add, so 100 rows
		 * become 99 and then 100 again.
		 */
		void onEventSHA(int nType, int nChannel) {
			if (null == mlistEventView)
				return;
        	HashMap<String,String> reItem = new HashMap<String,String>();
        	timeCurrent.setToNow();
			switch (nType) {
        	case 1://Motion
	    		long lCurTime = timeCurrent.toMillis(true);
	    		if (nChannel >= 0 && nChannel < mLastMotionTime.length
	    				&& lCurTime - mLastMotionTime[nChannel] > 10000) {
    				mLastMotionTime[nChannel] = lCurTime;
    				reItem.put("content", timeCurrent.format("%T") + " [Motion]");
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
        			if (mlistEventView.size() > mnMaxOfEventItem) {
        				mlistEventView.remove(mnMaxOfEventItem);
        			}
    				mlistEventView.add(0, reItem);
    			}
				break;
        	case 2://Disconnect
        	case 4://HDD Lose
            case 5://HD insufficient space
        		// Type 2 reads video lost, 4 HD lost and 5 insufficient space; only video loss
        		// names a channel.
        		reItem.put("content", timeCurrent.format("%T") + (2 == nType?" [Video lost]":(4 == nType?" [HD lost]":" [Insufficient Space]")));
    			if (nType == 2)
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			else
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress);
        		if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
        		break;
        	case 3://IO Alarm
			    reItem.put("content", timeCurrent.format("%T") + " [IO Alarm]");
			    reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
				break;
        	default:
				break;
        	}
			mboolEventHappened = true;
		}
		/**
		 * nProcessCh selects channels by bit, with bit 0 for channel 1. Example: 5, binary 101,
		 * logs channels 1 and 3. Motion and video loss share the per-channel motion timer, IO
		 * alarms have their own, and HD loss uses one timer for the whole device.
		 */
		void onEventOT(int nType, int nProcessCh) {
			if (null == mlistEventView)
				return;
        	HashMap<String,String> reItem;
        	timeCurrent.setToNow();
			String szCurTime = timeCurrent.format("%T");
    		long lCurTime = timeCurrent.toMillis(true);
			int j = 1;
			// nProcessCh is a bit mask of the channels the event applies to
			for (int i = 0; i < mdvrinfoDVRs[mMe].model.byNumberOfVideos; i++) {
				if ((j & nProcessCh) > 0) {
					if (nType == 1) {//Motion
			    		if (lCurTime - mLastMotionTime[i] > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mLastMotionTime[i] = lCurTime;
		    				reItem.put("content", szCurTime + " [Motion]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (i + 1));
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
		    			}
					} else if (nType == 2) {//disconnect
			    		if (lCurTime - mLastMotionTime[i] > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mLastMotionTime[i] = lCurTime;
				    		reItem.put("content", szCurTime + " [Video lost]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH" + (i + 1));
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
			    		}
					} else if (nType == 3) {//IO Alarm
			    		if (lCurTime - mLastIOTime[i] > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mLastIOTime[i] = lCurTime;
				    		reItem.put("content", szCurTime + " [IO Alarm]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (i + 1));
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
			    		}
					} else if (nType == 4) {//HDD Lost
			    		if (lCurTime - mHDDLoseTime > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mHDDLoseTime = lCurTime;
				    		reItem.put("content", szCurTime + " [HD lost]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress);
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
			    		}
					}
				}
				j <<= 1;
			}
			mboolEventHappened = true;
		}
		/**
		 * Motion is logged only for subtype 1 and, like the other types here, without a time
		 * limit.
		 */
		void onEventNSBR(int nType, int nSubtype, int nChannel) {
			if (null == mlistEventView)
				return;
        	HashMap<String,String> reItem = new HashMap<String,String>();
        	timeCurrent.setToNow();
			switch (nType) {
        	case 1://Motion
	    		if (1 == nSubtype) {
	    			reItem.put("content", timeCurrent.format("%T") + " [Motion]");
	    			reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
        			if (mlistEventView.size() > mnMaxOfEventItem) {
        				mlistEventView.remove(mnMaxOfEventItem);
        			}
    				mlistEventView.add(0, reItem);
	    		}
				break;
        	case 2://Disconnect
        	case 4://HDD Lose
            case 5://HD insufficient space
        		reItem.put("content", timeCurrent.format("%T") + (2 == nType?" [Video lost]":(4 == nType?" [HD lost]":" [Insufficient Space]")));
    			if (nType == 2)
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			else
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress);
        		if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
        		break;
        	case 3://IO Alarm
			    reItem.put("content", timeCurrent.format("%T") + " [IO Alarm]");
			    reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
        		break;
        	default:
				break;
        	}
        	mboolEventHappened = true;
		}
	    // After more than 30 receive errors in a row, reconnects to the DVR
	    void onRecvError() {
	    	// Each error waits 50 ms, so the 31 errors in a row needed for a reconnect take at
	    	// least 1.55 seconds of waiting. An NSBR event resets the count.
	    	try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	mRecvError++;
	        if (mRecvError > 30) {
	        	mRecvError = 0;
		        logMsg("NSBR fail count > 30. trying reconnect");
	        	// The old connection is closed before a new one is tried, and a stop during the
	        	// 150 ms wait skips the new connection.
	        	mjniKView.eventUnconnect(mDVRHandle);
	        	mDVRHandle = 0;
		        logMsg("eventUnconnectDVR");
		        try
				{
					sleep(150);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
		        if (true == mLoop) {
		        	logMsg("restart client");
	        		mDVRHandle = mjniKView.eventConnect(
	        				m_dvrinfoList[mMe].szAddress,
	        				m_dvrinfoList[mMe].nMediaPort,
	        				m_dvrinfoList[mMe].szMobileUsername,
	        				m_dvrinfoList[mMe].szMobilePassword,
	        				mdvrinfoDVRs[mMe].model.byTypeOfConnect);
	        		if (mDVRHandle != 0) {
	        			mjniKView.eventPrepareStart(mDVRHandle);
	        		}
	            }
	        }
	    }
	}//end of Thread class
	
	/**
	 * Writes the settings from a daemon thread that it starts itself. It produces the same
	 * 256-byte blocks as iniWrite, except that its app-setting block has no grid size and its
	 * basic device block uses item code 1. Both writers share the two flags.
	 */
	class ThreadIniWritter extends Thread {
		ThreadIniWritter() {
			setDaemon(true);
			start();
		}
		@Override
		public void run() {
			super.run();
			iniWrite();
		}
		private void iniWrite() {
			// Unlike iniWrite, this writer clears the changed flag only after the file has closed,
			// so a failed write leaves it set for a later try.
			if (mboolIniChanged && !mboolIniWritting) {
				mboolIniWritting = true;
				try {
					// every record below is padded to a fixed 256-byte block
					FileOutputStream fos = openFileOutput(m_szINI, Context.MODE_PRIVATE);
					byte[] byaPadding = new byte[INILINE_DEF_BytesPerLine];
					
					fos.write(iniTo4bytes(INILINE_AppSetting)); // ini version: 0x00000102
					fos.write(iniTo4bytes(20)); // leading options size: 20 bytes
					fos.write(iniTo4bytes(1)); // which option: global
					fos.write(iniTo4bytes(m_nContentView)); // option data: content view id
					fos.write(iniTo4bytes(m_shNextDVR)); // option data: next DVR
					fos.write(iniTo4bytes(m_byViewOffset)); // option data: view offset
					fos.write(iniTo4bytes(m_shCountOfViewChannel)); // option data: count of view channels
					// Seven ints, or 28 bytes, plus 228 zero bytes fill the 256-byte block.
					fos.write(byaPadding, 0, 228); // global options: haven't more, padding 0
					
					fos.write(iniTo4bytes(INILINE_ChList)); // saved channel list ini version: 0x00000103
					fos.write(iniTo4bytes((m_naViewList.length+2)*4)); // leading options size: XX bytes
					fos.write(iniTo4bytes(1)); // which option: global
					fos.write(iniTo4bytes(m_naViewList.length)); // option data: channel list
					for (int nCh = 0; nCh < m_naViewList.length; nCh ++) {
						fos.write(iniTo4bytes(m_naViewList[nCh])); // option data: channel list
					}
					// 16 bytes of header and bounds plus 64 bytes of IDs leave 176 bytes of
					// padding.
					fos.write(byaPadding, 0, INILINE_DEF_BytesPerLine-4*(m_naViewList.length+4)); // global options: haven't more, padding 0
					
					for (int nDVR = 0; nDVR < m_dvrinfoList.length; nDVR ++) {
						if (m_dvrinfoList[nDVR] != null) {
							fos.write(iniTo4bytes(INILINE_DVRInfo1)); // basic info ini version: 0x00000101
							fos.write(iniTo4bytes(4*22)); // leading options size: 88 bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							
							fos.write(iniTo4bytes(INILINE_DVRInfo1_ints)); // which option: basic info
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].shDVR)); // option data: basic info --> dvr id
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].model.nModel)); // option data: basic info --> model ID
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].nFlags)); // option data: basic info --> extra flags
							// getBytes() uses the default charset, so the stored length counts
							// bytes, not characters. A string longer than 64 bytes keeps its
							// first 64, so the block stays 256 bytes.
							byte[] byaString = iniToStringBytes(m_dvrinfoList[nDVR].szAlias);
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: basic info --> alias
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							fos.write(byaPadding, 0, 160); // padding basic info: haven't more, padding 0
						
							fos.write(iniTo4bytes(INILINE_DVRInfo1)); // connection ini version: 0x00000101
							fos.write(iniTo4bytes(76)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							fos.write(iniTo4bytes(INILINE_DVRInfo1_address)); // which option: connection info
							
							byaString = iniToStringBytes(m_dvrinfoList[nDVR].szAddress);
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: IP Address
							if (byaString.length < 64) fos.write(byaPadding, 0, 64-byaString.length);
							fos.write(byaPadding, 0, 172); // padding connection info: haven't more, padding 0

							fos.write(iniTo4bytes(INILINE_DVRInfo1)); // mobile live ini version: 0x00000101
							fos.write(iniTo4bytes(148)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							fos.write(iniTo4bytes(INILINE_DVRInfo1_mobile)); // which option: mobile LIVE info
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].nMobilePort));
							byaString = iniToStringBytes(m_dvrinfoList[nDVR].szMobileUsername);
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: mobile LIVE username
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							byaString = iniToStringBytes(m_dvrinfoList[nDVR].szMobilePassword);
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: mobile LIVE password
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							fos.write(byaPadding, 0, 100); // padding: haven't more, padding 0

							fos.write(iniTo4bytes(INILINE_DVRInfo1)); // media play ini version: 0x00000101
							fos.write(iniTo4bytes(148)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							fos.write(iniTo4bytes(INILINE_DVRInfo1_media)); // which option: mobile playback info
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].nMediaPort));

							byaString = iniToStringBytes(m_dvrinfoList[nDVR].szMediaUsername);
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: media username
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}

							byaString = iniToStringBytes(m_dvrinfoList[nDVR].szMediaPassword);
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: media password
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							fos.write(byaPadding, 0, 100); // padding: haven't more, padding 0
							
							fos.write(iniTo4bytes(INILINE_DVRInfo1)); // selected channel ini version: 0x00000101
							// The size is 28: slot, item code, selected count and 16 channel
							// bytes.
							fos.write(iniTo4bytes(4*3+m_dvrinfoList[nDVR].boolarySelectedChannel.length)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							
							fos.write(iniTo4bytes(INILINE_DVRInfo1_chs)); // which option: selected channel
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].byCountOfSelectedChannels)); // option data: count of selected channels
							for (int nCh = 0; nCh < m_dvrinfoList[nDVR].boolarySelectedChannel.length; nCh ++) {
								if (m_dvrinfoList[nDVR].boolarySelectedChannel[nCh]) 
									fos.write(1);
								else 
									fos.write(0);
							}
							// 36 bytes are used, so 220 zero bytes follow.
							fos.write(byaPadding, 0, INILINE_DEF_BytesPerLine-(m_dvrinfoList[nDVR].boolarySelectedChannel.length+20)); // padding: haven't more, padding 0
						}
					}

					// write finished
					fos.close();
					mboolIniChanged = false;
				} catch (FileNotFoundException e) {
				// file could not be opened: nothing is saved
				e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mboolIniWritting = false;
			}
		}
	}
}
