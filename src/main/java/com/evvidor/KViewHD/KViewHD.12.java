package com.evvidor.KViewHD;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.com.evvidor.KViewJNI;

public class KViewHD extends Activity {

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

	private KViewJNI mjniKView;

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
			// The lock keeps a nested double tap from opening the alert view twice.
			if (!mDoubleClickLock) {
				mDoubleClickLock = true;
				mnAlertView = alertviewGetDoubleClick((int) e.getX(), (int) e.getY());
				logMsg("onDoubleTap(" + mnAlertView + ")");
				if (-1 < mnAlertView) {
					// The tapped view index counts from the visible page. The offset turns it into
					// an index into the channel threads.
					mnAlertView += mbyteViewOffset;
					if (mnAlertView < mthreadArrayChannel.length) {
						if (null != mthreadArrayChannel[mnAlertView]) {
							if (null == malertdialogvideoView) {
								alertviewInitDisplay();
							}
							malertdialogvideoView.show();
							layoutViewThreadSetFrontView((byte) mnAlertView, true);
							mhandlerUpdate.sendEmptyMessageDelayed(1002, 100);
						} else {
							// No channel thread for this view, so the alert view stays closed.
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
			// 0x3 means it can be modified and deleted, with events off (bit 4 clear).
			nFlags = 0x3;
			model = mIndexDVRModel.modelFromDefault();
			byCountOfSelectedChannels = 0;
			for (int n = 0; n < boolarySelectedChannel.length; n++) {
				boolarySelectedChannel[n] = false;
			}
		}
		/**
		 * Strings and the model are shared by reference. The selection flags are copied one by
		 * one, which assumes both arrays have the same length.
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
	final MyDVRInfo[] mdvrinfoDVRs;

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
		boolean mboolInvisible = true;
		
		private long mlDVRHandle = 0;
		private int mnRecordStatus = -1;
		private int[] mnaWxH = new int[2];

		private byte mbyteLastError = 0;
		private byte mbyteCountErrorConnect = 0;
		private byte mbyteCountErrorReadFrame = 0;
		private byte mbyteCountErrorCopyFrame = 0;
		private byte mbyteCountErrorRecordFrame = 0;

		byte mbyteInactiveSeconds = 0;

		boolean mboolRecord;
		boolean mboolSnapshot;
		byte mbyteLastFileType;
		String mszFilenameRecord;
		String mszFilenameSnapshot;

		private long mlLastActiveTimeMillis;

		ThreadChannel() {
			// Daemon, so a channel thread never keeps the process alive.
			this.setDaemon(true);
		}

		@Override
		public void run() {
			super.run();
			// Starting 30001 ms in the past puts the first normal pass past the 30000 ms wait, so
			// it connects at once instead of after 30 s.
			mlLastActiveTimeMillis = System.currentTimeMillis() - 30001;
			while (mboolKeepRunning) {
				// At 1800 or more the connection is dropped. Above zero, every channel runs
				// economically. At zero, a channel runs normally only if it is visible or shown in
				// the alert view.
				if (mecoCountSeconds < 1800) {		// 30 * 60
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
				threadDelay(100);
			}
			threadDestroyClient();
		}

		private void threadRunningNormally() {
			long lCurrentTimeMillis = System.currentTimeMillis();
			long lInactiveTimeMillis = 
					lCurrentTimeMillis - mlLastActiveTimeMillis;
			if (0 == mlDVRHandle) {
				if (30000 < lInactiveTimeMillis) {
					mbyteInactiveSeconds = 0;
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
					// This branch only runs while the wait is at most 30000 ms, so the seconds
					// (0..30) fit in a byte. The UI is told once per whole second.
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
					threadRecordStop();
				}
			}
		}

		private void threadRunningEconomically() {
			if (0 != mlDVRHandle) {
				long lCurrentTimeMillis = System.currentTimeMillis();
				long lInactiveTimeMillis = lCurrentTimeMillis - mlLastActiveTimeMillis;
				// Record status is -1 when idle, 1 while starting and 2 while recording. While
				// recording, frames are still written to the file but not decoded. Once recording
				// is switched off, the connection is dropped.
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
							// Economic mode probes only once per 30 s, so a miss counts 10. Eleven
							// misses in a row (110 > 100) drop the connection after about five and
							// a half minutes.
							mbyteCountErrorReadFrame += 10;
						}
					}
				}
				if (100 < mbyteCountErrorReadFrame) {
					threadDestroyClient();
				}
			}
		}

		private boolean threadCreateClient() {
			boolean boolIsConnectted = false;
			mlDVRHandle = mjniKView.mobileCreate();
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
		 * When the size is not positive, the buffers are cleared and false is returned, but the
		 * handle is kept.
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
		 * Sizes of zero or less are ignored. The bitmap is rebuilt when the frame size changes or
		 * no bitmap exists.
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
				}
			}
		}

		private void threadDestroyClient() {
			if (0 != mlDVRHandle) {
				// Recording is stopped while the handle is still valid, before the handle is
				// destroyed.
				if (1 < mnRecordStatus) {
					mnRecordStatus = -1;
					mjniKView.recordStop(mlDVRHandle);
				}
				mjniKView.mobileDestroy(mlDVRHandle);
				mlDVRHandle = 0;
			}
		}

		void threadRecordStart() {
			if (mboolRecord) {
				if (mnRecordStatus < 1) {
					// Marking the start before calling recordStart keeps later passes from opening
					// the file again. recordStart returns 0 on success.
					mnRecordStatus = 1;
					// The name is folder/address_channel_yymmdd_hhmmss.mov. It uses mtimeNow as it
					// stands; this method does not update it.
					mszFilenameRecord = mszRecordFoldername + "/" + mdvrinfoDVRs[mshortDVRIndex].szAddress + "_"
							+ mshortChannelNumber + "_"
							+ mtimeNow.format("%y%m%d_%H%M%S") + ".mov";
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
		 * This runs on every connected pass and acts only after recording has been switched off
		 * while a file is open.
		 */
		void threadRecordStop() {
			if (!mboolRecord) {
				if (1 < mnRecordStatus) {
					mnRecordStatus = -1;
					mjniKView.recordStop(mlDVRHandle);
					mbyteLastFileType = 2;
					threadNotifyToUI(WhatMsg.recordstop.hashCode());
					MediaScannerConnection.scanFile(getApplicationContext(), new String[] {
							mszPathKViewHD + "/" + mszFilenameRecord
						}, 
						null, 
						null);
				}
			}
		}

		void threadSnapshotFrame() {
			if (mboolSnapshot) {
				// The request is cleared before writing, so a failed write is not retried on every
				// frame.
				mboolSnapshot = false;
				mszFilenameSnapshot = mszSnapshotFoldername + "/" + mdvrinfoDVRs[mshortDVRIndex].szAddress + "_"
						+ mshortChannelNumber + "_"
						+ mtimeNow.format("%y%m%d_%H%M%S") + ".PNG";
				String szFullPathFilename = mszPathKViewHD + "/" + mszFilenameSnapshot;
				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(szFullPathFilename));
					// PNG is lossless, so the quality value 90 is ignored.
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

		void threadPTZSend(int nPTZCmd) {
			if (0 != mlDVRHandle) {
				mjniKView.mobilePTZ(mlDVRHandle, mshortChannelNumber, nPTZCmd);
			}
		}

		void threadDelay(long lMillis) {
			// Once the thread is told to stop, the sleep is skipped so that run() can end at once.
			if (mboolKeepRunning) {
				try {
					Thread.sleep(lMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		void threadNotifyToUI(int what) {
			// After threadEnd, or while no handler is set, notifications are dropped.
			if (mboolKeepRunning) {
				if (null != mhandlerChannel) {
					Message message = 
							mhandlerChannel.obtainMessage(what, mnMyIndex, (int) getId());
					mhandlerChannel.sendMessage(message);
				}
			}
		}

		void threadFrameDisplay() {
			if (-1 < mnViewIndex) {
				m_imageView[mnViewIndex].setImageBitmap(mbitmap);
				if (mboolRecord && 1 < mnRecordStatus && mViewObj[mnViewIndex].btnRecording != null) {
					// The low 10 bits of the last frame time (0..1023) make the LED blink about
					// once a second. For example, 1234 & 0x3ff = 210, which is below 500, so it
					// shows dark.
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
		 * Resets a view for this channel. The connection text is shown only while there is no
		 * handle.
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
		 * Clears this channel's indices and stops the loop. run() then destroys the client after
		 * its current pass.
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

	ThreadChannel[] mthreadArrayChannel;

	ImageView[] m_imageView;

	AlertDialogVideo malertdialogvideoView;
	ImageView mivAlertViewImage;
	View mbtnAlertViewRecording;
	int mnAlertView;

	private Time mtimeNow;
	String mszRecordFoldername;
	String mszSnapshotFoldername;
	String mszPathKViewHD;

	byte mbyteViewOffset;

	private int mecoCountSeconds;

	private final IndexDVRModel mIndexDVRModel;

	Handler mhandlerUpdate;
	Handler mhandlerChannel;

	class VideoViewObjs {
		TextView tvTitle;
		TextView tvStatus;
		TextView tvConnection;
		ImageView imageView;
		View btnRecord;
		View btnRecording;		// LED
		View btnSnapshot;
		View btnPlayback;
	}
	private VideoViewObjs[] mViewObj;

	boolean mDoubleClickLock;

}
