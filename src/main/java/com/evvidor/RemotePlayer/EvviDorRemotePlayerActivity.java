/*
 * Logs in to a remote recorder through SCDevice, plays back one hour of a chosen channel from a
 * chosen start time on an OpenGL surface, and lets the user pause, stop and seek within that hour.
 * ThreadRxRemote does only the login on its own thread; its thread* methods hold the login id and
 * the play/pause flags, and buttons, the seek bar and the setting popup call them on the UI
 * thread. Device callbacks reach OpenGLSurfaceUpdater, which draws frames and posts state and
 * position codes through remoteplayMessageSend to mhandlerRemotePlay, which updates the labels,
 * layers and seek bar. The popup's wheels edit mcalendarRemotePlay and mnChannelIndex, which
 * threadPlayStart reads as the start of the hour.
 */
package com.evvidor.RemotePlayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvidor.KViewHD.R;
import com.evvidor.kankan.OnWheelChangedListener;
import com.evvidor.kankan.WheelView;
import com.evvidor.kankan.adapters.ArrayWheelAdapter;
import com.evvidor.kankan.adapters.NumericWheelAdapter;
import com.evvidor.raysharp.OpenGLSurfaceView;
import com.raysharp.scmobile.network.DataReceiverInterface;
import com.raysharp.scmobile.network.SCDevice;

import java.util.Calendar;

public class EvviDorRemotePlayerActivity extends Activity
{
	/**
	 * Connection settings, taken from the intent extras or from the fixed defaults in onCreate.
	 */
	String mszAddress, mszPort, mszUsername, mszPassword;
	/**
	 * Screen size and density for both orientations; onCreate uses the landscape values to size
	 * the setting popup.
	 */
	DisplayInfo mdisplayPortrait, mdisplayLandscape;
	/**
	 * In the fallback branch of onCreate, 0 when the screen is wider than tall and 1 otherwise.
	 */
	int mnOrientation;
	
	/**
	 * Upper end of the channel wheel, which shows "CH 1" up to "CH mnChannelAmount"; onCreate
	 * always overwrites it.
	 */
	int mnChannelAmount = 16;
	/**
	 * View id passed to the surface view, to loginDevice and to playStart and playPause;
	 * viewUpdate draws only for this id.
	 */
	final int RxId = 4;
	
	private OpenGLSurfaceView mopglSurfaceView;
	
	TextView mtvAppTitle, mtvSeekRange, mtvInformation;
	private FrameLayout mlayoutView, mlayoutLogo;
	SeekBar mseekbarRemotePlay;
	
	ThreadRxRemote mthreadRxRemote;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		Log.i(getPackageName(), "onCreate()");
		
		// Window features must be requested before setContentView, so these two calls stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mdisplayPortrait = new DisplayInfo();
		mdisplayLandscape = new DisplayInfo();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mszAddress = bundle.getString("RemotePlayAddress");
			mszPort = bundle.getString("RemotePlayPort");
			mszUsername = bundle.getString("RemotePlayUsername");
			mszPassword = bundle.getString("RemotePlayPassword");
			mdisplayPortrait.npixelWidth = bundle.getInt("PortraitPixelWidth");
			mdisplayPortrait.npixelHeight = bundle.getInt("PortraitPixelHeight");
			mdisplayPortrait.ndpWidth = bundle.getInt("PortraitDPWidth");
			mdisplayPortrait.ndpHeight = bundle.getInt("PortraitDPHeight");
			// The extra is divided by 100 in integer arithmetic before it reaches the float field,
			// so 16050 gives 160.
			mdisplayPortrait.fdpiX = bundle.getInt("PortraitDPIX") / 100;
			mdisplayPortrait.fdpiY = bundle.getInt("PortraitDPIY") / 100;
			mdisplayLandscape.npixelWidth = bundle.getInt("LandscapePixelWidth");
			mdisplayLandscape.npixelHeight = bundle.getInt("LandscapePixelHeight");
			mdisplayLandscape.ndpWidth = bundle.getInt("LandscapeDPWidth");
			mdisplayLandscape.ndpHeight = bundle.getInt("LandscapeDPHeight");
			mdisplayLandscape.fdpiX = bundle.getInt("LandscapeDPIX") / 100;
			mdisplayLandscape.fdpiY = bundle.getInt("LandscapeDPIY") / 100;
			mnChannelAmount = bundle.getInt("ChannelAmount");
			mnOrientation = bundle.getInt("Orientation");
		}
		else
		{
			// Without extras, fixed connection defaults and four channels are used, and the
			// display values are measured from the device itself.
			mszAddress = "dvr.example";
			mszPort = "9000";
			mszUsername = "guest";
			mszPassword = "PASSWORD";
			mnChannelAmount = 4;
			DisplayMetrics displayMetric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetric);
			// A screen wider than tall is held in landscape, so its height becomes the portrait
			// width; landscape values are the portrait ones with the axes swapped.
			if (displayMetric.widthPixels > displayMetric.heightPixels)
			{
				mdisplayPortrait.npixelWidth = displayMetric.heightPixels;
				mdisplayPortrait.npixelHeight = displayMetric.widthPixels;
				mdisplayPortrait.ndpWidth = (int)(displayMetric.heightPixels * displayMetric.ydpi / 160);
				mdisplayPortrait.ndpHeight = (int)(displayMetric.widthPixels * displayMetric.xdpi / 160);
				mdisplayPortrait.fdpiX = displayMetric.ydpi;
				mdisplayPortrait.fdpiY = displayMetric.xdpi;
				mdisplayLandscape.npixelWidth = mdisplayPortrait.npixelHeight;
				mdisplayLandscape.npixelHeight = mdisplayPortrait.npixelWidth;
				mdisplayLandscape.ndpWidth = mdisplayPortrait.ndpHeight;
				mdisplayLandscape.ndpHeight = mdisplayPortrait.ndpWidth;
				mdisplayLandscape.fdpiX = mdisplayPortrait.fdpiY;
				mdisplayLandscape.fdpiY = mdisplayPortrait.fdpiX;
				mnOrientation = 0;
			}
			else
			{
				mdisplayPortrait.npixelWidth = displayMetric.widthPixels;
				mdisplayPortrait.npixelHeight = displayMetric.heightPixels;
				mdisplayPortrait.ndpWidth = (int)(displayMetric.widthPixels * displayMetric.xdpi / 160);
				mdisplayPortrait.ndpHeight = (int)(displayMetric.heightPixels * displayMetric.ydpi / 160);
				mdisplayPortrait.fdpiX = displayMetric.xdpi;
				mdisplayPortrait.fdpiY = displayMetric.ydpi;
				mdisplayLandscape.npixelWidth = mdisplayPortrait.npixelHeight;
				mdisplayLandscape.npixelHeight = mdisplayPortrait.npixelWidth;
				mdisplayLandscape.ndpWidth = mdisplayPortrait.ndpHeight;
				mdisplayLandscape.ndpHeight = mdisplayPortrait.ndpWidth;
				mdisplayLandscape.fdpiX = mdisplayPortrait.fdpiY;
				mdisplayLandscape.fdpiY = mdisplayPortrait.fdpiX;
				mnOrientation = 1;
			}
		}
		setContentView(R.layout.remoteplayer);
		mtvAppTitle = (TextView) findViewById(R.id.textViewAppTitle);
		mtvSeekRange = (TextView) findViewById(R.id.textViewSeekRange);
		mtvInformation = (TextView) findViewById(R.id.textViewInformation);
		mlayoutView = (FrameLayout) findViewById(R.id.layoutRemotePlay);
		mlayoutLogo = (FrameLayout) findViewById(R.id.layoutLogo);
		mseekbarRemotePlay = (SeekBar) findViewById(R.id.seekBarRemotePlay);
		// One step per second over one hour; the position handler, seek buttons and seek listener
		// all work in this 0 to 3600 range.
		mseekbarRemotePlay.setMax(3600);
		mseekbarRemotePlay.setOnSeekBarChangeListener(mseeklistenerRemotePlay);
		// Channel shown as 1 because mnChannelIndex starts at 0; the Playing state rewrites the
		// title with the chosen channel.
		if (mszAddress.length() > 0) mtvAppTitle.setText(mszAddress + ":" + mszPort + " CH " + 1);
		else mtvAppTitle.setText("");
		mtvInformation.setText("connecting to DVR");
		
		// The video layer stays hidden and the logo shown until the Playing state swaps them.
		mopglSurfaceView = new OpenGLSurfaceView(this, RxId);
		mlayoutView.addView(mopglSurfaceView);
		mlayoutView.setVisibility(View.INVISIBLE);
		mlayoutLogo.setVisibility(View.VISIBLE);
		
		// The popup is a square: on a large screen 600 dp turned into pixels, e.g. fdpiY 240 gives
		// 600 * 1.5 = 900 px; otherwise the full landscape height.
		if (mdisplayLandscape.ndpHeight > 600)
		{
			mnPopupWidth = (int) (600.0 * (mdisplayLandscape.fdpiY / 160.0));
			mnPopupHeight = mnPopupWidth;
		}
		else
		{
			mnPopupWidth = mdisplayLandscape.npixelHeight;
			mnPopupHeight = mdisplayLandscape.npixelHeight;
		}
		// Daemon, so the login thread does not keep the process alive; run only logs in and
		// returns.
		mthreadRxRemote = new ThreadRxRemote();
		mthreadRxRemote.setDaemon(true);
		mthreadRxRemote.start();
		findViewById(R.id.imageButtonRemotePlayExit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		// One button cycles playing to paused to playing, or starts when stopped; canResume is
		// tested before canPlay because canPlay is also true while paused.
		findViewById(R.id.imageButtonRemotePlayStart).setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				if (mthreadRxRemote != null)
				{
					if (mthreadRxRemote.canPause())
					{
						// The icon shows the action the next tap performs.
						mthreadRxRemote.threadPlayPause();
						((ImageButton) view).setImageResource(R.drawable.selector_remoteplayer_btn_start);
					}
					else if (mthreadRxRemote.canResume())
					{
						mthreadRxRemote.threadPlayResume();
						((ImageButton) view).setImageResource(R.drawable.selector_remoteplayer_btn_pause);
					}
					else if (mthreadRxRemote.canPlay())
					{
						mthreadRxRemote.threadPlayStart();
						((ImageButton) view).setImageResource(R.drawable.selector_remoteplayer_btn_pause);
					}
				}
			}
		});
		findViewById(R.id.imageButtonRemotePlayStop).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mthreadRxRemote != null)
				{
					mthreadRxRemote.threadPlayStop();
					// The bar is reset here because position reports stop arriving once canSeek is
					// false.
					mseekbarRemotePlay.setProgress(0);
					((ImageButton) EvviDorRemotePlayerActivity.this.findViewById(R.id.imageButtonRemotePlayStart)).setImageResource(R.drawable.selector_remoteplayer_btn_start);
				}
			}
		});
		findViewById(R.id.imageButtonSeekBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mthreadRxRemote != null && mseekbarRemotePlay != null)
				{
					// Jumps to the five-minute mark before the current section: 750 gives 750 /
					// 300 - 1 = 1, so 300; 600 gives 300; anything under 300 gives 0.
					int nPosition = mseekbarRemotePlay.getProgress();
					if (nPosition < 300 /* 5 * 60 */) nPosition = 0;
					else
					{
						int nSection = (nPosition / 300) - 1;
						nPosition = nSection * 300 /* 5 * 60 */;
					}
					mthreadRxRemote.threadPlaySeek(nPosition);
				}
			}
		});
		findViewById(R.id.imageButtonSeekForward).setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				if (mthreadRxRemote != null && mseekbarRemotePlay != null)
				{
					// Jumps to the next five-minute mark: 750 gives (2 + 1) * 300 = 900, and 600
					// also gives 900.
					int nPosition = mseekbarRemotePlay.getProgress();
					if (nPosition < 0) nPosition = 0;
					else
					{
						int nSection = (nPosition / 300) + 1;
						nPosition = nSection * 300 /* 5 * 60 */;
					}
					mthreadRxRemote.threadPlaySeek(nPosition);
				}
			}
		});
		findViewById(R.id.imageButtonRemotePlaySetting).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				popupShowTimeAndChannel(view);
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// The first Back closes an open popup; only a Back with no popup showing logs out and
		// leaves.
		if (mpopupRemotePlaySetting != null && mpopupRemotePlaySetting.isShowing())
		{
			mpopupRemotePlaySetting.dismiss();
		}
		else
		{
			if (mthreadRxRemote != null) mthreadRxRemote.threadExit();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Playback is stopped and the login released however the activity ends.
		if (mthreadRxRemote != null) mthreadRxRemote.threadExit();
		super.onDestroy();
	}
	
	/**
	 * Display size in pixels and dp with per-axis dpi, filled once in onCreate.
	 */
	class DisplayInfo
	{
		int npixelWidth, npixelHeight;
		int ndpWidth, ndpHeight;
		float fdpiX, fdpiY;
	}
	
	class ThreadRxRemote extends Thread
	{	
		/**
		 * Device connection shared by the login in run and by all thread* methods.
		 */
		SCDevice mscdRemoteDVR;
		OpenGLSurfaceUpdater mopglSurfaceUpdater;
		/**
		 * -1 means not logged in; every can* method needs a value above -1, and threadExit sets it
		 * back to -1.
		 */
		volatile int mnLoginId;
		/** set by threadExit, so that a login still under way is logged out when it ends */
		volatile boolean mboolExit;
		/**
		 * Start time of the current hour, copied from mcalendarRemotePlay in threadPlayStart; the
		 * month is zero-based as in Calendar, and threadPlaySeek adds offsets to it.
		 */
		private int mnYear, mnMonth, mnDay;
		private int mnHour, mnMinute, mnSecond;
		
		/**
		 * Seconds from the start time to where the last seek restarted playback, added to the
		 * positions the device reports.
		 */
		private int mnPositionOffset;
		/**
		 * Stopped is (false, false), playing is (true, false) and paused is (true, true); each
		 * thread* method changes these pairs and each can* method reads them.
		 */
		boolean mboolPlayStart, mboolPlayPause;
		
		public ThreadRxRemote()
		{
			mscdRemoteDVR = new SCDevice();
			mopglSurfaceUpdater = new OpenGLSurfaceUpdater();
			mnLoginId = -1;
			mboolPlayStart = false;
			mboolPlayPause = false;
		}
		
		@Override
		public void run()
		{
			// Thread.run with no Runnable does nothing, so this call has no effect.
			super.run();
			if (mscdRemoteDVR != null)
			{
				remoteplayMessageSend(What_RemotePlay_Connection, What_RemotePlay_Connection_Trying, 0);
				// The updater is attached before login so that callbacks arriving during or right
				// after login reach the surface.
				mscdRemoteDVR.setDataUpdater(mopglSurfaceUpdater);
				mnLoginId = mscdRemoteDVR.loginDevice(RxId, mszAddress, mszPort, mszUsername, mszPassword);
				// A threadExit during login found mnLoginId still -1 and did nothing; calling it
				// again logs out the new id and sets it to -1, so the Fail state is then posted.
				if (mboolExit) threadExit();
				// Only a positive id counts as success here.
				if (mnLoginId > 0)
				{
					remoteplayMessageSend(What_RemotePlay_Connection, What_RemotePlay_Connection_OK, 0);
				}
				else remoteplayMessageSend(What_RemotePlay_Connection, What_RemotePlay_Connection_Fail, 0);
			}
			Log.i(getPackageName(), "mnLoginId = " + mnLoginId);
		}
		
		void threadPlayStart()
		{
			if (canPlay())
			{
				mboolPlayStart = true;
				mboolPlayPause = false;
				// positions count from the start time again, not from an earlier seek
				mnPositionOffset = 0;
				remoteplayMessageSend(What_RemotePlay_PlayState, What_RemotePlay_PlayState_Playing, 0);
				mnYear = mcalendarRemotePlay.get(Calendar.YEAR);
				mnMonth = mcalendarRemotePlay.get(Calendar.MONTH);
				mnDay = mcalendarRemotePlay.get(Calendar.DAY_OF_MONTH);
				mnHour = mcalendarRemotePlay.get(Calendar.HOUR_OF_DAY);
				mnMinute = mcalendarRemotePlay.get(Calendar.MINUTE);
				mnSecond = mcalendarRemotePlay.get(Calendar.SECOND);
				// The device takes a one-based month, hence + 1; mnMonth stays zero-based for
				// Calendar.set in threadPlaySeek.
				int n = mscdRemoteDVR.playStart(mnChannelIndex, RxId, mnYear, mnMonth + 1, mnDay, mnHour, mnMinute, mnSecond);
				Log.i(getPackageName(), n + " = playStart()");
				// Stop and exit set the flag back to true.
				mopglSurfaceView.setClearFlag(false);
			}
		}
		
		void threadPlayPause()
		{
			// Ignored unless playing and not paused, so a seek-bar touch while stopped or already
			// paused does nothing.
			if (canPause())
			{
				mboolPlayPause = true;
				remoteplayMessageSend(What_RemotePlay_PlayState, What_RemotePlay_PlayState_Pause, 0);
				mscdRemoteDVR.playPause(mnLoginId, mnChannelIndex, RxId);
			}
		}
		
		void threadPlayResume()
		{
			if (canResume())
			{
				mboolPlayPause = false;
				remoteplayMessageSend(What_RemotePlay_PlayState, What_RemotePlay_PlayState_Playing, 0);
				mscdRemoteDVR.playResume(mnLoginId, mnChannelIndex);
			}
		}
		
		void threadPlayStop()
		{
			if (canStop())
			{
				mboolPlayStart = false;
				mboolPlayPause = false;
				// The playing flags are cleared first, so position reports arriving after this
				// call are dropped by update.
				mscdRemoteDVR.playStop();
				mopglSurfaceView.setClearFlag(true);
				remoteplayMessageSend(What_RemotePlay_PlayState, What_RemotePlay_PlayState_Stopped, 0);
			}
		}
		
		void threadPlaySeek(int nPositionNew)
		{
			if (canSeek())
			{
				// The running stream is stopped before playStart is called again at the new time,
				// and plays, paused or not.
				mscdRemoteDVR.playStop();
				mboolPlayPause = false;
				// e.g. start 10:00:00 and a seek to 900 restarts at 10:15:00; a later report of
				// 30000 ms then shows 30 + 900 = 930 s. Calendar carries past midnight, so
				// 23:50:00 plus 900 becomes 00:05:00 the next day.
				mnPositionOffset = nPositionNew;
				Calendar calendarNew = Calendar.getInstance();
				calendarNew.set(mnYear, mnMonth, mnDay, mnHour, mnMinute, mnSecond);
				long lTimeMillis = calendarNew.getTimeInMillis() + (nPositionNew * 1000);
				calendarNew.setTimeInMillis(lTimeMillis);
				int nYear = calendarNew.get(Calendar.YEAR);
				int nMonth = calendarNew.get(Calendar.MONTH);
				int nDay = calendarNew.get(Calendar.DAY_OF_MONTH);
				int nHour = calendarNew.get(Calendar.HOUR_OF_DAY);
				int nMinute = calendarNew.get(Calendar.MINUTE);
				int nSecond = calendarNew.get(Calendar.SECOND);
				remoteplayMessageSend(What_RemotePlay_PlayState, What_RemotePlay_PlayState_Playing, 0);
				mscdRemoteDVR.playStart(mnChannelIndex, RxId, nYear, nMonth + 1, nDay, nHour, nMinute, nSecond);
			}
		}
		
		int threadAdjustPosition(int nPosition)
		{
			// Result in seconds on the seek bar's 0 to 3600 scale.
			return mnPositionOffset + nPosition;
		}
		
		void threadExit()
		{
			// Set before the login test so that a run still inside loginDevice sees it afterwards.
			mboolExit = true;
			// Called from both onBackPressed and onDestroy; the second call only sets the flag,
			// because the id is already -1.
			if (mscdRemoteDVR != null && mnLoginId > -1)
			{
				mboolPlayStart = false;
				mboolPlayPause = false;
				mscdRemoteDVR.playStop();
				mopglSurfaceView.setClearFlag(true);
				mscdRemoteDVR.logoutDevice(mnLoginId);
				mnLoginId = -1;
			}
		}
		
		/**
		 * True when logged in and either stopped or paused.
		 */
		boolean canPlay()
		{
			boolean b = false;
			if (mnLoginId > -1)
			{
				if (mboolPlayStart == false) b = true;
				else if (mboolPlayPause == true) b = true;
			}
			return b;
		}
		
		boolean canPause()
		{
			boolean b = false;
			if (mnLoginId > -1)
			{
				if (mboolPlayStart == true && mboolPlayPause == false) b = true;
			}
			return b;
		}
		
		boolean canResume()
		{
			boolean b = false;
			if (mnLoginId > -1)
			{
				if (mboolPlayStart == true && mboolPlayPause == true) b = true;
			}
			return b;
		}
		
		/**
		 * Seek and stop need playback started, paused or not.
		 */
		boolean canSeek()
		{
			boolean b = false;
			if (mnLoginId > -1)
			{
				if (mboolPlayStart == true) b = true;
			}
			return b;
		}
		
		boolean canStop()
		{
			boolean b = false;
			if (mnLoginId > -1)
			{
				if (mboolPlayStart == true) b = true;
			}
			return b;
		}
	}
	
	/**
	 * Receives the device's callbacks; it draws frames directly and sends everything else through
	 * remoteplayMessageSend, so views are changed only in the handler.
	 */
	class OpenGLSurfaceUpdater implements DataReceiverInterface
	{
		@Override
		public void viewUpdate(int viewId)
		{
			if (viewId == RxId)
			{
				mopglSurfaceView.DrawFrame();
			}
		}
		
		@Override
		public void update(int message, int main_param, int sub_param)
		{
			switch (message)
			{
			// main_param is a position in milliseconds, forwarded only while playback is started,
			// so reports after a stop do not move the bar.
			case 1:
				// Playback position report.
				if (mthreadRxRemote.canSeek()) remoteplayMessageSend(What_RemotePlay_Position, What_RemotePlay_Position_Now, main_param);
				break;
			case 2:
				// Any other message code is ignored.
				remoteplayMessageSend(What_RemotePlay_PlayState, What_RemotePlay_PlayState_Fail, 0);
				break;
			}
		}
	}
	
	/**
	 * Built with no Looper while the activity is constructed, so handleMessage runs on the main
	 * thread; arg1 is the sub-state, and arg2 carries the position in milliseconds.
	 */
	Handler mhandlerRemotePlay = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			switch (message.what)
			{
			case What_RemotePlay_Connection:
				remoteplayDisplayConnectionState(message.arg1);
				break;
				
			case What_RemotePlay_PlayState:
				remoteplayDisplayPlayState(message.arg1);
				break;
			
			case What_RemotePlay_Position:
				remoteplayDisplayPositionState(message.arg1, message.arg2);
				break;
			}
		}
	};

	/**
	 * what codes for the handler; each group below holds the arg1 values for one of them.
	 */
	final int What_RemotePlay_Connection = 0;
	final int What_RemotePlay_PlayState = 1;
	final int What_RemotePlay_Position = 2;
	
	final int What_RemotePlay_Connection_None = 0;
	final int What_RemotePlay_Connection_Waitting = 1;
	final int What_RemotePlay_Connection_Trying = 2;
	final int What_RemotePlay_Connection_Fail = 3;
	final int What_RemotePlay_Connection_OK = 4;
	
	final int What_RemotePlay_PlayState_None = 0;
	final int What_RemotePlay_PlayState_Fail = 1;
	final int What_RemotePlay_PlayState_Stopped = 2;
	final int What_RemotePlay_PlayState_Playing = 3;
	final int What_RemotePlay_PlayState_Pause = 4;
	
	final int What_RemotePlay_Position_Now = 1;
	final int What_RemotePlay_Position_Next = 2;
	
	void remoteplayDisplayConnectionState(int nState)
	{
		switch (nState)
		{
		case What_RemotePlay_Connection_None:
			mtvInformation.setText("");
			break;
		// Waiting shows the same empty text as None.
		case What_RemotePlay_Connection_Waitting:
			mtvInformation.setText("");
			break;
		case What_RemotePlay_Connection_Trying:
			mtvInformation.setText("connecting...");
			break;
		case What_RemotePlay_Connection_Fail:
			mtvInformation.setText("connect failed");
			break;
		case What_RemotePlay_Connection_OK:
			mtvInformation.setText("connected");
			break;
		}
	}
	
	void remoteplayDisplayPlayState(int nState)
	{
		switch (nState)
		{
		case What_RemotePlay_PlayState_None:
			mtvInformation.setText("");
			break;
		case What_RemotePlay_PlayState_Fail:
			mtvInformation.setText("Play failed");
			break;
		case What_RemotePlay_PlayState_Pause:
			mtvInformation.setText("Pause");
			break;
		case What_RemotePlay_PlayState_Playing:
			// Playing is also posted on resume and seek, so the title and range label always show
			// the start chosen in the popup, not the seek target.
			mtvAppTitle.setText(mszAddress + ":" + mszPort + " CH " + (mnChannelIndex + 1));
			
			int nHour,nMinute;
			nHour = mcalendarRemotePlay.get(Calendar.HOUR_OF_DAY);
			nMinute = mcalendarRemotePlay.get(Calendar.MINUTE);
			
			Calendar calendarStop;
			calendarStop = (Calendar) mcalendarRemotePlay.clone();
			// The label spans the one-hour window; Calendar carries past midnight, so a 23:30
			// start shows "23:30 - 00:30".
			calendarStop.add(Calendar.HOUR_OF_DAY, 1);
			int nHourStop,nMinuteStop;
			nHourStop   = calendarStop.get(Calendar.HOUR_OF_DAY);
			nMinuteStop = calendarStop.get(Calendar.MINUTE);
			
			mtvSeekRange.setText(String.format("%02d:%02d - %02d:%02d",nHour,nMinute,nHourStop,nMinuteStop));
			
			mtvInformation.setText("Play");
			mlayoutView.setVisibility(View.VISIBLE);
			mlayoutLogo.setVisibility(View.INVISIBLE);
			break;
		// A failed play only changes the text and leaves the video layer as it was; a stop shows
		// the logo again.
		case What_RemotePlay_PlayState_Stopped:
			mtvInformation.setText("Stopped");
			mlayoutView.setVisibility(View.INVISIBLE);
			mlayoutLogo.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	void remoteplayDisplayPositionState(int nState, int nPosition)
	{
		switch (nState)
		{
		case What_RemotePlay_Position_Now:
			if (mthreadRxRemote != null)
			{
				int nPlaySecond = 0;
				// e.g. 125400 ms gives 125 s, plus an offset of 900, so 1025; a report of 0 or
				// less sets the bar to 0 without adding the offset.
				if (nPosition > 0)
				{
					nPlaySecond = nPosition / 1000;			// 计算当前播放时刻 (单位: 秒).
					nPlaySecond = mthreadRxRemote.threadAdjustPosition(nPlaySecond);	// 校准当前播放时刻, 加上播放位置偏移.
				}
				if (nPlaySecond < 0) return;
				// Passing the end of the one-hour window stops playback instead of moving the bar.
				if (nPlaySecond > 3600)
				{
					mthreadRxRemote.threadPlayStop();
					return;
				}
				mseekbarRemotePlay.setProgress(nPlaySecond);
			}
			break;
			
		case What_RemotePlay_Position_Next:
			break;
		}
	}
	
	void remoteplayMessageSend(int what, int nArg1, int nArg2)
	{
		// obtainMessage reuses a pooled Message; the handler runs it later on the main thread, so
		// this can be called from the login and callback threads.
		Message message = mhandlerRemotePlay.obtainMessage(what, nArg1, nArg2);
		mhandlerRemotePlay.sendMessage(message);
	}
	
	View mvRemotePlaySetting;
	PopupWindow mpopupRemotePlaySetting;
	WheelView mwheelViewYear, mwheelViewMonth, mwheelViewDay;
	WheelView mwheelViewHour, mwheelViewMinute, mwheelViewSecond;
	WheelView mwheelViewChannel;
	/**
	 * Refreshed each time the popup opens; the year wheel's index is counted from this year.
	 */
	Calendar mcalendarNow = Calendar.getInstance();
	/**
	 * Start of the one-hour playback window, first set to the moment the activity was created and
	 * then changed by the popup's OK button.
	 */
	Calendar mcalendarRemotePlay = (Calendar) mcalendarNow.clone();
	/**
	 * Scratch copy edited by the wheel listener so the day wheel can follow the chosen year and
	 * month without touching mcalendarRemotePlay.
	 */
	Calendar mcalendarEdit;
	int mnPopupWidth, mnPopupHeight;
	
	/**
	 * The year wheel shows this many years before the current one: index 0 is last year and index
	 * 1 is this year.
	 */
	final int mnAdditionalYear = 1;
	int mnChannelIndex = 0;
	
	NumericWheelAdapter mwheeladapterYear;
	NumericWheelAdapter mwheeladapterDay;
	NumericWheelAdapter mwheeladapterHour;
	NumericWheelAdapter mwheeladapterMinute;
	NumericWheelAdapter mwheeladapterSecond;
	NumericWheelAdapter mwheeladapterChannel;
	ArrayWheelAdapter<String> mwheeladapterMonth;
	String[] mszArrayMonths = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

	SeekBar.OnSeekBarChangeListener mseeklistenerRemotePlay = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			Log.i(getPackageName(), "onStartTrackingTouch");
			// Pauses only when playing; onStopTrackingTouch then resumes and restarts at the
			// dropped position.
			if (mthreadRxRemote != null)
			{
				mthreadRxRemote.threadPlayPause();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			Log.i(getPackageName(), "onStopTrackingTouch");
			if (mthreadRxRemote != null)
			{
				int nPositionNew = seekBar.getProgress();
				
				// 恢复播放.
				mthreadRxRemote.threadPlayResume();
				if (nPositionNew < 0) nPositionNew = 0;
				else if (nPositionNew > 3600) nPositionNew = 3600;
				mthreadRxRemote.threadPlaySeek(nPositionNew);
			}
		}
	};
	
	void popupShowTimeAndChannel(View vParent)
	{
		// The popup and its wheels are built once and reused; each opening below reloads the wheel
		// values.
		if (mpopupRemotePlaySetting == null)
		{
			mvRemotePlaySetting = LayoutInflater.from(vParent.getContext()).inflate(R.layout.remoteplay_time_and_ch, null);
			mwheelViewYear = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewYear);
			mwheelViewMonth = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewMonth);
			mwheelViewDay = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewDay);
			
			mwheelViewHour = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewHour);
			mwheelViewMinute = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewMinute);
			mwheelViewSecond = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewSecond);
			
			mwheelViewChannel = (WheelView) mvRemotePlaySetting.findViewById(R.id.wheelViewChannel);
			
			// Only year, month and day change how many days the month has, so only those wheels
			// get the listener.
			mwheelViewYear.addChangingListener(mwheellistenerChanged);
			mwheelViewMonth.addChangingListener(mwheellistenerChanged);
			mwheelViewDay.addChangingListener(mwheellistenerChanged);
			
			mvRemotePlaySetting.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Stopped first, because threadPlayStart also accepts a paused state and would
					// start a second stream over the first.
					mthreadRxRemote.threadPlayStop();
					mpopupRemotePlaySetting.dismiss();
					// Inverts the year wheel mapping: index 1 gives this year and index 0 gives
					// last year.
					int nYear = mcalendarNow.get(Calendar.YEAR) - (mnAdditionalYear - mwheelViewYear.getCurrentItem());
					int nMonth = mwheelViewMonth.getCurrentItem();
					int nDay = mwheelViewDay.getCurrentItem() + 1;			
					// Hour, minute and second wheels start at 0, so each index equals its value;
					// the channel index is zero-based.
					int nHour = mwheelViewHour.getCurrentItem();
					int nMinute = mwheelViewMinute.getCurrentItem();
					int nSecond = mwheelViewSecond.getCurrentItem();
					mnChannelIndex = mwheelViewChannel.getCurrentItem();
					mcalendarRemotePlay.set(nYear, nMonth, nDay, nHour, nMinute, nSecond);
					mthreadRxRemote.threadPlayStart();
					((ImageButton)findViewById(R.id.imageButtonRemotePlayStart)).setImageResource(R.drawable.selector_remoteplayer_btn_pause);
					Log.i(getPackageName(), "" + nYear + "/" + (nMonth + 1) + "/" + nDay + " " + nHour + ":" + nMinute + ":" + nSecond + " CH " + (mnChannelIndex + 1));
				}
			});
	
			mvRemotePlaySetting.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					mpopupRemotePlaySetting.dismiss();
				}
			});
	
			mpopupRemotePlaySetting = new PopupWindow(mvRemotePlaySetting, mnPopupWidth, mnPopupHeight);
			// Not focusable, so key presses such as Back go to the activity, whose onBackPressed
			// closes the popup first.
			mpopupRemotePlaySetting.setFocusable(false);
			mpopupRemotePlaySetting.setOutsideTouchable(false);
			mpopupRemotePlaySetting.update();
		}

		// Wheels are reloaded from mcalendarRemotePlay on every opening, so edits left by Cancel
		// are dropped.
		if (mpopupRemotePlaySetting.isShowing() == false)
		{
			if (mvRemotePlaySetting == null) mvRemotePlaySetting = mpopupRemotePlaySetting.getContentView();
			mcalendarNow = Calendar.getInstance();
			int nCurrentYear = mcalendarNow.get(Calendar.YEAR);
			int nYear = mcalendarRemotePlay.get(Calendar.YEAR);
			int nMonth = mcalendarRemotePlay.get(Calendar.MONTH);
			int nDay = mcalendarRemotePlay.get(Calendar.DAY_OF_MONTH);
			int nHour = mcalendarRemotePlay.get(Calendar.HOUR_OF_DAY);
			int nMinute = mcalendarRemotePlay.get(Calendar.MINUTE);
			int nSecond = mcalendarRemotePlay.get(Calendar.SECOND);
			// The listener edits this copy; mcalendarRemotePlay changes only when OK is pressed.
			mcalendarEdit = (Calendar) mcalendarRemotePlay.clone();
			String szTimeAndCh = String.format("%04d/%02d/%02d %02d:%02d:%02d CH %d", nYear, nMonth + 1, nDay, nHour, nMinute, nSecond, mnChannelIndex + 1);
			((TextView) mvRemotePlaySetting.findViewById(R.id.textViewTimeAndCh)).setText(szTimeAndCh);
			
			Context context = mvRemotePlaySetting.getContext();
			// Range last year to this year, with index 1 - (this year - start year): 1 for this
			// year and 0 for last year.
			mwheeladapterYear = wheelviewCreateNumbericAdapter(context, mwheelViewYear, (nCurrentYear - 1), nCurrentYear, (mnAdditionalYear - (nCurrentYear - nYear)), "%02d");
			mwheeladapterMonth = wheelviewCreateArrayStringAdapter(context, mwheelViewMonth, mszArrayMonths, nMonth);
			// The day range follows the start month, e.g. February 2024 gives 1 to 29, with index
			// day - 1.
			mwheeladapterDay = wheelviewCreateNumbericAdapter(context, mwheelViewDay, mcalendarRemotePlay.getActualMinimum(Calendar.DAY_OF_MONTH), mcalendarRemotePlay.getActualMaximum(Calendar.DAY_OF_MONTH), (nDay - 1), "%02d");
			
			mwheeladapterHour = wheelviewCreateNumbericAdapter(context, mwheelViewHour, mcalendarRemotePlay.getActualMinimum(Calendar.HOUR_OF_DAY), mcalendarRemotePlay.getActualMaximum(Calendar.HOUR_OF_DAY), nHour, "%02d");
			mwheeladapterMinute = wheelviewCreateNumbericAdapter(context, mwheelViewMinute, mcalendarRemotePlay.getActualMinimum(Calendar.MINUTE), mcalendarRemotePlay.getActualMaximum(Calendar.MINUTE), nMinute, "%02d");
			mwheeladapterSecond = wheelviewCreateNumbericAdapter(context, mwheelViewSecond, mcalendarRemotePlay.getActualMinimum(Calendar.SECOND), mcalendarRemotePlay.getActualMaximum(Calendar.SECOND), nSecond, "%02d");
			// Values 1 to mnChannelAmount shown as "CH n"; the stored index is zero-based.
			mwheeladapterChannel = wheelviewCreateNumbericAdapter(context, mwheelViewChannel, 1, mnChannelAmount, mnChannelIndex, "CH %d");
			mpopupRemotePlaySetting.showAtLocation(vParent, Gravity.CENTER, 0, 0);
		}
	}
	
	OnWheelChangedListener mwheellistenerChanged = new OnWheelChangedListener()
	{
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// Month before this change, so a day that rolls into the next month can be detected.
			int nMonth = mcalendarEdit.get(Calendar.MONTH);
			if (wheel == mwheelViewYear)
			{
				mcalendarEdit.set(Calendar.YEAR, (mcalendarNow.get(Calendar.YEAR) - (mnAdditionalYear - newValue)));
			}
			else if (wheel == mwheelViewMonth)
			{
				mcalendarEdit.set(Calendar.MONTH, newValue);
				nMonth = newValue;
			}
			else if (wheel == mwheelViewDay)
			{
				// Day index 0 is day 1.
				mcalendarEdit.set(Calendar.DAY_OF_MONTH, newValue + 1);
			}
			else return;
			// A day past the end of the new month rolls into the next one: go back to the last day
			// of the month chosen.
			if (mcalendarEdit.get(Calendar.MONTH) != nMonth) mcalendarEdit.set(Calendar.DAY_OF_MONTH, 0);
			// Rebuild the day wheel so its range matches the edited month.
			mwheeladapterDay = wheelviewCreateNumbericAdapter(wheel.getContext(), mwheelViewDay,
					mcalendarEdit.getActualMinimum(Calendar.DAY_OF_MONTH),
					mcalendarEdit.getActualMaximum(Calendar.DAY_OF_MONTH) , (mcalendarEdit.get(Calendar.DAY_OF_MONTH) - 1), "%02d");
		}
	};
	
	/**
	 * Builds a numeric adapter over nFirstValue to nLastValue, formatted with szFormat, attaches
	 * it and selects nDefaultIndex, which is a position in the list, not a value.
	 */
	NumericWheelAdapter wheelviewCreateNumbericAdapter(Context context, WheelView wheelview, int nFirstValue, int nLastValue, int nDefaultIndex, String szFormat)
	{
		NumericWheelAdapter wheeladapterNumberic = new NumericWheelAdapter(context, nFirstValue, nLastValue, szFormat);
		wheeladapterNumberic.setItemResource(R.layout.wheelview_item);
		wheeladapterNumberic.setItemTextResource(R.id.textViewWheelItem);
		wheelview.setViewAdapter(wheeladapterNumberic);
		wheelview.setCurrentItem(nDefaultIndex);
		return wheeladapterNumberic;
	}
	
	/**
	 * Same as the numeric helper, but for a fixed string list such as the month names, selecting
	 * the position nDefaultIndex.
	 */
	ArrayWheelAdapter<String> wheelviewCreateArrayStringAdapter(Context context, WheelView wheelview, String[] szItems, int nDefaultIndex)
	{
		ArrayWheelAdapter<String> wheeladapterArrayString = new ArrayWheelAdapter<String>(context, szItems);
		wheeladapterArrayString.setItemResource(R.layout.wheelview_item);
		wheeladapterArrayString.setItemTextResource(R.id.textViewWheelItem);
		wheelview.setViewAdapter(wheeladapterArrayString);
		wheelview.setCurrentItem(nDefaultIndex);
		return wheeladapterArrayString;
	}

}
