package com.evvidor.KViewHD;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.evvidor.KViewJNI;

public class KViewHD extends Activity {

	/**
	 * These are the views of one video slot. Any field may be null, and the handlers check each
	 * one before touching it.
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
	final int m_nMaxOfViewListChannel = 16;
	/**
	 * This size sets m_imageView, mthreadArrayChannel, m_laClickTime, mthreadArrayEventView and
	 * mViewObj. The handler's bounds check depends on these arrays all having the same length.
	 */
	final int m_nMaxOfViewAtSametime = 16;
	final int m_nSizeMultiplier = 100;

	// Power Saving Mode
	private final int ECO_STATE0 = 0;
	private final int ECO_STATE1 = 1;
	private final int ECO_STATE2 = 1800;
	private final int ECO_STATE3 = 1801;

	// KView.INI
	private final int INILINE_DEF_BytesPerLine = 256;
	private final int INILINE_DEF_BytesPerValue = 4;
	/**
	 * Record ids start just past the line size: 257, 258, 259 and 260. A 256-byte line holds 256 /
	 * 4 = 64 four-byte values.
	 */
	private final int INILINE_DVRInfo1 = INILINE_DEF_BytesPerLine + 1;
	private final int INILINE_AppSetting = INILINE_DEF_BytesPerLine + 2;
	private final int INILINE_ChList = INILINE_DEF_BytesPerLine + 3;
	private final int INILINE_DVRInfo2 = INILINE_DEF_BytesPerLine + 4;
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
	private int m_nOrientation = -1;
	private int mnMaxOfEventItem = 99;
	ListView mlvEventView;
	private boolean mboolEventHappened;

	/**
	 * This time is taken when the Activity object is constructed, not when it starts.
	 */
	private long mlVideoLastSwitchTime = System.currentTimeMillis();
	final String m_szINI = "KGuardKView00103";
	final String m_szHeader = "Sample Vendor Corp. KView.";

	private int m_nViewSplitModeCurrent = 1;
	private int m_nViewSplitModePrevious = 1;

	private int m_nContentView = -1;
	private int mnLayoutVideo = -1;

	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	private KViewJNI mjniKView = new KViewJNI();

	// Global Setting
	short m_shNextDVR = 1;
	int m_nCountOfDVR = 0;
	short m_shCountOfViewChannel = 0;
	/**
	 * Both DVR tables hold m_nMaxOfDVR entries, indexes 0 to 15.
	 */
	final MyDVRInfo[] m_dvrinfoList = new MyDVRInfo[m_nMaxOfDVR];
	final MyDVRInfo[] mdvrinfoDVRs = new MyDVRInfo[m_nMaxOfDVR];
	private final IndexDVRModel mIndexDVRModel = new IndexDVRModel();
	final int[] m_naViewList = new int[m_nMaxOfViewListChannel];

	byte m_byViewOffset = 0;
	byte mbyteViewOffset = 0;
	

	AlertDialogVideo malertdialogvideoView;
	int mnAlertView;
	ImageView mivAlertViewImage;
	TextView mtvAlertViewStatus;
	TextView mtvAlertViewConnection;
	View mbtnAlertViewRecording;
	
	short mshortCountOfViewChannel = 0;

	ImageView[] m_imageView = new ImageView[m_nMaxOfViewAtSametime];
	ThreadChannel[] mthreadArrayChannel = new ThreadChannel[m_nMaxOfViewAtSametime];
	long[] m_laClickTime = new long[m_nMaxOfViewAtSametime];
	ThreadEventView[] mthreadArrayEventView = new ThreadEventView[m_nMaxOfViewAtSametime];
	private Time mtimeNow = new Time();

	private final int UITASK_RESETVIEW = 1;
	private final int UITASK_LOADVIEWTITLE = 2;

	private boolean mboolIniChanged = false;
	private boolean mboolIniWritting = false;

	final DisplayInfo mDisplayInfo = new DisplayInfo();

	private VideoViewObjs[] mViewObj = new VideoViewObjs[m_nMaxOfViewAtSametime];
	
	
	private final String m_szLastContentMode = "LastContent";
	private final String m_szLastViewMode = "LastView";
	
	private boolean mecoActived = false;
	private int mecoCountSeconds = 0;

	String mszRecordFoldername = "Record";
	String mszSnapshotFoldername = "Snapshot";

	ArrayList<HashMap<String, String>> mlistEventView = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, Object>> mlistDVR = new ArrayList<HashMap<String, Object>>();
	
	final int ptz_cmd_stop = 0;
	/**
	 * The derived codes are zoomin 6, zoomout 5, focusnear 8, focusfar 7, up 9, down 10, left 11
	 * and right 12. Changing ptz_cmd_stop or ptz_cmd_up shifts every code built on it.
	 */
	final int ptz_cmd_zoomin = ptz_cmd_stop + 6;
	final int ptz_cmd_zoomout = ptz_cmd_zoomin - 1;
	final int ptz_cmd_focusnear = ptz_cmd_stop + 8;
	final int ptz_cmd_focusfar = ptz_cmd_focusnear - 1;
	final int ptz_cmd_up = ptz_cmd_stop + 9;
	final int ptz_cmd_down = ptz_cmd_up + 1;
	final int ptz_cmd_left = ptz_cmd_up + 2;
	final int ptz_cmd_right = ptz_cmd_up + 3;

 	/**
 	 * INITEM_BLOCK1 and INITEM_DVRInfoV1 are both 1, so the two cannot be told apart by value
 	 * alone.
 	 */
 	private final byte INITEM_BLOCK1 = 1;
	private final byte INITEM_DVRInfoV1 = 1;
	private final byte INITEM_NextDVR = 2;
	private final byte INITEM_ViewMode = 3;
	private final byte INITEM_ViewOffset = 4;
	private final byte INITEM_DVRInfoV2 = 5;
	private final byte INITEM_DVRInfoV3 = 6;

	/**
	 * There is one icon for each value from 0 to 16, giving 17 entries. The parallel "e" array
	 * below has the same 17 entries.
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
	/**
	 * There is one icon for each value from 0 to 8, giving 9 entries, matching the "e" array
	 * below.
	 */
	private final int[] m_na08ChDVR = { R.drawable.ico_dvr_8_0, R.drawable.ico_dvr_8_1, R.drawable.ico_dvr_8_2, R.drawable.ico_dvr_8_3,
										R.drawable.ico_dvr_8_4, R.drawable.ico_dvr_8_5, R.drawable.ico_dvr_8_6, R.drawable.ico_dvr_8_7,
										R.drawable.ico_dvr_8_8};
	private final int[] m_na08ChDVRe = { R.drawable.ico_dvr_8_0e, R.drawable.ico_dvr_8_1e, R.drawable.ico_dvr_8_2e, R.drawable.ico_dvr_8_3e,
										R.drawable.ico_dvr_8_4e, R.drawable.ico_dvr_8_5e, R.drawable.ico_dvr_8_6e, R.drawable.ico_dvr_8_7e,
										R.drawable.ico_dvr_8_8e};
	/**
	 * There is one icon for each value from 0 to 4, giving 5 entries, matching the "e" array
	 * below.
	 */
	private final int[] m_na04ChDVR = { R.drawable.ico_dvr_4_0, R.drawable.ico_dvr_4_1, R.drawable.ico_dvr_4_2, R.drawable.ico_dvr_4_3,
										R.drawable.ico_dvr_4_4};
	private final int[] m_na04ChDVRe = { R.drawable.ico_dvr_4_0e, R.drawable.ico_dvr_4_1e, R.drawable.ico_dvr_4_2e, R.drawable.ico_dvr_4_3e,
										R.drawable.ico_dvr_4_4e};
    
    /**
     * With no Looper given, this handler runs on the thread that builds the Activity, so the view
     * updates in both handlers happen on that thread.
     */
    Handler mhandlerUpdate = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	// Only the clock tick re-posts itself. The other two message kinds run once per send.
	    	if (msg.what == HDANDLERUPDATE_TIME) {
	    		mtimeNow.setToNow();
	    		if (mlvEventView != null) {
	    			if (mBottomToolbarBtnEventList != null) {
	    				if (mBottomToolbarBtnEventList.isShowing() == true) {
	    					// The flag is cleared before the list is rebuilt, so an event that
	    					// arrives during the rebuild is picked up on the next tick. While the
	    					// popup is hidden the flag stays set, and the list refreshes on the
	    					// first tick after it opens.
	    					if (mboolEventHappened == true) {
	    						mboolEventHappened = false;
	        					// The adapter gets its own list rather than mlistEventView, so
	        					// later adds to mlistEventView do not change the list on screen
	        					// until the next rebuild. The maps inside are shared between the
	        					// two lists.
	        					ArrayList<HashMap<String, String>> listEvent = new ArrayList<HashMap<String, String>>();
	    						if (mlistEventView != null) {
	    				    		for (int n = 0; n < mlistEventView.size(); n++) {
	    				    			HashMap<String, String> item = mlistEventView.get(n);
	    				    			listEvent.add(item);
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
	    		// This message schedules its own next run, so one HDANDLERUPDATE_TIME message
	    		// keeps a one-second loop going. Sending a second one starts a second loop and
	    		// doubles the rate.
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
     * Channel threads post here. arg1 is the view slot and arg2 is the sender's thread id.
     */
    Handler mhandlerChannel = new Handler() {
	    @Override
	    public void handleMessage(Message msg) { 
	    	super.handleMessage(msg);
	    	
	    	// arg1 is the view slot. Because mViewObj has the same length as mthreadArrayChannel,
	    	// this one check also keeps the mViewObj[msg.arg1] lookups below in range.
	    	if (msg.arg1 < 0 || mthreadArrayChannel == null || msg.arg1 >= mthreadArrayChannel.length) {
	    	} else {
		    	ThreadChannel threadChannel = mthreadArrayChannel[msg.arg1];
		    	if (threadChannel == null) {
				} else {
			    	// Each channel slot can be restarted with a new thread, so arg2 carries the
			    	// sending thread's id and only the thread now in the slot may update the
			    	// views.
			    	if (threadChannel.getId() != msg.arg2) {
			    		// message comes from an older thread of this channel
			    	} else { 
				    	// Senders must set what to WhatMsg.<x>.hashCode(), since that is what each
				    	// branch compares against. An exit message passes the id check and then
				    	// changes nothing here.
				    	if (msg.what == WhatMsg.exit.hashCode()) { 
				    	} else {
					    	if (msg.what == WhatMsg.frame.hashCode()) { 
					    		threadChannel.threadFrameDisplay();
					    	} else if (msg.what == WhatMsg.snapshot.hashCode()) { 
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
					    			// mshortDVRIndex indexes mdvrinfoDVRs, so it must be below
					    			// m_nMaxOfDVR (16).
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
					    			// The count comes from the channel thread and is shown against
					    			// a fixed 30, for example "Waitting reconnection 12/30".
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
						    	if (mViewObj[msg.arg1].btnRecord != null) {
					    			mViewObj[msg.arg1].btnRecord.setVisibility(View.VISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].btnSnapshot != null) {
					    			mViewObj[msg.arg1].btnSnapshot.setVisibility(View.VISIBLE);
					    		}
					    		if (mViewObj[msg.arg1].tvConnection != null) {
					    			mViewObj[msg.arg1].tvConnection.setVisibility(View.INVISIBLE);
					    		}
					    		// This clears the alert view's connection text whenever it exists.
					    		if (mtvAlertViewConnection != null) {
					    			mtvAlertViewConnection.setText("");
					    			mtvAlertViewConnection.setVisibility(View.INVISIBLE);
					    		}
					    	} else if (msg.what == WhatMsg.recordstartfail.hashCode()) { 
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
	
	GestureDetector gestureDetector = new GestureDetector(new GestureListener());
	
}
