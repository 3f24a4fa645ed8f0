package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.evvidor.KViewJNI;

public class KViewHD extends Activity {
	final MyDVRInfo[] mdvrinfoDVRs;
	
	private boolean mbooleanViewStarted;
	private Time mtimeNow;
	private KViewJNI mjniKView;

	private boolean mecoActived;
	private int m_nViewSplitModeCurrent;	
	private int m_nViewSplitModePrevious;	
	private int mnLayoutVideo;
	private int m_nOrientation;
	short m_shCountOfViewChannel = 0;
	ThreadChannel[] mthreadArrayChannel;
	ThreadEcoTimeCounter mthreadEcoTimeCounter;

	private int mConfigOrientation;
	private int m_nContentView;

	private VideoViewObjs[] mViewObj;

	short mshortCountOfViewChannel;

	Handler mhandlerUpdate;

////////////////////////////////////////////////////////////////////////////////////////////////
// PopUp Dialog for big view                                                                  //
////////////////////////////////////////////////////////////////////////////////////////////////
	AlertDialogVideo malertdialogvideoView;
	TextView mtvAlertViewTitle;
	TextView mtvAlertViewStatus;
	TextView mtvAlertViewConnection;
	View mbtnAlertViewRecording; 
	View mbtnAlertViewCH; //change channel
	View mbtnAlertViewPTZ;
	View mbtnAlertViewRecord;
	View mbtnAlertViewSnapshot;
	View mbtnAlertViewPlayback;
	ImageView mivAlertViewImage;
	View mbtnAlertViewCHPanel;
	View mbtnAlertViewPTZPanel;
	/**
	 * Slot shown in the popup, or -1 when none is open.
	 */
	int mnAlertView;// for click to view big one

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
						if (mshortCountOfViewChannel > 0) {
							int nYOfView = (int) e1.getY();
							final int nYOfViewMoved = (int) e2.getY();

							if (nYOfViewMoved > nYOfView)
								nProgress = nYOfViewMoved - nYOfView;
							else
								nProgress = nYOfView - nYOfViewMoved;

							int nX1 = (int) e1.getX();
							int nX2 = (int) e2.getX();
							int nPremnAlertView = mnAlertView;
							// Swiping steps through the open channels and wraps at both ends: with
							// 4 channels, right from 3 goes to 0 and left from 0 goes to 3.
							if(nX2 > nX1){//swipe to right
								logMsg("to right, m_shCountOfViewChannel =" + m_shCountOfViewChannel);
								if(++nPremnAlertView >= mshortCountOfViewChannel){
									nPremnAlertView = 0;
								}
							}
							else{//swipe to left
								if (--nPremnAlertView < 0) {
									nPremnAlertView = mshortCountOfViewChannel - 1;
								}
								logMsg("to right, m_shCountOfViewChannel =" + m_shCountOfViewChannel);
							}
							// With a single channel the index comes back unchanged, so no swap is
							// made.
							if(nPremnAlertView > -1 && nPremnAlertView != mnAlertView){
								// notify Display thread
								layoutViewThreadSwapFrontView((byte)mnAlertView, (byte)nPremnAlertView);
								mnAlertView = nPremnAlertView;
							}
							//update display if need to do
							mhandlerUpdate.sendEmptyMessageDelayed(1002, 100);
							logMsg("malertdialogvideoView.onFling(" + mnAlertView + ", " + nPremnAlertView + ")");
						}
						// The fling is left unconsumed, so the default result is passed on.
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				}));

		mbtnAlertViewRecording.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record flag is cleared only when a thread occupies the slot, but the
				// indicator is always hidden.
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
				// The channel and PTZ panels are never open together; opening one hides the other.
				if(mbtnAlertViewPTZPanel != null){
					mbtnAlertViewPTZPanel.setVisibility(View.INVISIBLE);
				}
				if(mbtnAlertViewCHPanel != null){
					if(mbtnAlertViewCHPanel.getVisibility() == View.INVISIBLE){
						// The channel panel opens only when a thread occupies the shown slot,
						// since its buttons depend on that DVR.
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
				// The indicator is shown even when the slot has no thread.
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
				// Dismissal clears the front view flag and sets the index to -1, which stops
				// alertviewUpdateDisplay from touching the popup.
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

	void alertviewUpdateDisplay() {
		// Nothing changes unless the index is a real slot; after dismissal it is -1.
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
				if (mivAlertViewImage != null) {
					int n075Width = mivAlertViewImage.getWidth();
					int n075Height = mivAlertViewImage.getHeight();
					logMsg("ImageView(" + mivAlertViewImage.getWidth() + ", " + mivAlertViewImage.getHeight() + ")");
					// The minimum height is set to the current width, so the image is at least
					// square.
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
				// Only the first byNumberOfVideos buttons are shown: with 8 videos CH01 to CH08
				// stay and CH09 to CH16 are removed from the layout. More than 16 videos still
				// shows all 16.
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
		// Channel numbers of 0 or below are ignored, as is a call made while no popup is shown.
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
					// The channel is already streaming in another slot of the same DVR, so the two
					// thread objects trade places and no new connection is opened.
					if(nConflitThread > -1){
						threadTemp = mthreadArrayChannel[nConflitThread];
						mthreadArrayChannel[nConflitThread]= mthreadArrayChannel[mnAlertView];
						mthreadArrayChannel[mnAlertView]= threadTemp;
						
					}
					else{
						//get the Flag
						boolean boolInvisible;
						// Otherwise the old thread is ended and a new one takes its slot, keeping
						// its invisible flag and marked as the front view.
						boolInvisible = mthreadArrayChannel[mnAlertView].mboolInvisible;
						mthreadArrayChannel[mnAlertView].threadEnd();
						mthreadArrayChannel[mnAlertView]= new ThreadChannel();
						mthreadArrayChannel[mnAlertView].mboolFrontView = true;
						mthreadArrayChannel[mnAlertView].mboolInvisible = boolInvisible;
						mthreadArrayChannel[mnAlertView].mshortDVRIndex = (short)nOriginalDVRIndex;
						mthreadArrayChannel[mnAlertView].mshortChannelNumber = (short)nSelCh;
						mthreadArrayChannel[mnAlertView].start();
					}
				}
			}
		}
	}
	/**
	 * Returns the index of the first view whose on-screen rectangle holds the point, edges
	 * included, or -1. The point must be in screen coordinates: a view at left 100 and width 200
	 * matches x from 100 to 300.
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

		// Default split size, set before the settings are read.
		mnLayoutVideo = 16;
		this.iniRead();
		this.initVariables();
		
		if (savedInstanceState != null) {
			m_nContentView = savedInstanceState.getInt("LastContent");
			// Previous and current split mode start equal, so a restored activity begins with no
			// mode change pending.
			m_nViewSplitModeCurrent = savedInstanceState.getInt("LastView");
			m_nViewSplitModePrevious = m_nViewSplitModeCurrent;
		}

		this.screenFull();
		layoutGetDisplayInfo();
		
		mtimeNow.setToNow();
		
		if (m_nOrientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait();
		} else {
			layoutLandscape();
		}
		
		logMsg("onCreate()");
		// Message 1000 starts the periodic update one second after creation.
		mhandlerUpdate.sendEmptyMessageDelayed(1000, 1000L);
	}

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

	protected void onResume() {
		super.onResume();
		// A non-null counter means the activity was only paused: the reference is dropped and
		// views, threads and events are left as they were. Otherwise, including the first resume
		// after onCreate, everything is set up again.
		if (mthreadEcoTimeCounter != null) {
			mthreadEcoTimeCounter = null;
		} else {
			layoutListDVRs();
			layoutViewThreadInit();
			// Split sizes 16, 9 and 4 are used as given; any other value falls back to a single
			// view.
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

	protected void onDestroy() {

		// Display threads are released before the event thread and the connection, and settings
		// are saved before the platform teardown.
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
	@Override
	public void onBackPressed(){
		logMsg("onBackPressed()");
		// Leaving asks for confirmation first; "No" just closes the dialog.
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
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate.
		outState.putInt("LastContent", this.m_nContentView);
		outState.putInt("LastView", this.m_nViewSplitModeCurrent);
		super.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		logMsg("onConfigurationChanged(" + newConfig.orientation + ")");
		// Only a real change of orientation is handled. A square orientation is recorded but keeps
		// the current layout.
		if (mConfigOrientation != newConfig.orientation) {
			logMsg("m_nOrientation != newConfig.orientation");
			mConfigOrientation = newConfig.orientation;
			if (Configuration.ORIENTATION_SQUARE != newConfig.orientation) {
				if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
					// 1 is stored for portrait and 0 otherwise. The popup is closed before the
					// views are rebuilt.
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
	GestureDetector gestureDetector;
}
