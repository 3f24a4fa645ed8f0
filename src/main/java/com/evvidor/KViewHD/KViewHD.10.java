package com.evvidor.KViewHD;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import java.io.File;

public class KViewHD extends Activity {

	private int m_nOrientation;//0: landscape, 1: portrait
	private int mConfigOrientation; //2: landscape, 1: portrait (same values as Configuration orientation)
	private DisplayMetrics mDisplayMetrics;
	final DisplayInfo mDisplayInfo;
	
	ThreadChannel[] mthreadArrayChannel;
	String mszPathKViewHD;
    int mnAlertView;
	
	/**
	 * Normalises the screen to landscape terms whatever the current orientation: nPixelWidth and
	 * ndpX always hold the longer side, and nPixelHeight and ndpY the shorter. The X and Y density
	 * values are swapped with them.
	 */
	void layoutGetDisplayInfo() {
			
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			logMsg("layoutGetDisplayInfo()");
			if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) { //landscape
				mDisplayInfo.nPixelWidth = mDisplayMetrics.widthPixels;
				mDisplayInfo.nPixelHeight = mDisplayMetrics.heightPixels;
				mDisplayInfo.fPixelPerDPX = ((float)(mDisplayMetrics.xdpi/160.0));
				mDisplayInfo.fPixelPerDPY = ((float)(mDisplayMetrics.ydpi/160.0));
				// Size in dp is pixels divided by (dpi / 160). For example, 1280 px at 320 xdpi is
				// 2.0 px per dp, giving 640 dp.
				mDisplayInfo.ndpX = (int)(mDisplayMetrics.widthPixels/(mDisplayMetrics.xdpi/160.0));
				mDisplayInfo.ndpY = (int)(mDisplayMetrics.heightPixels/(mDisplayMetrics.ydpi/160.0));
				mDisplayInfo.fDPIX = mDisplayMetrics.xdpi;
				mDisplayInfo.fDPIY = mDisplayMetrics.ydpi;
				m_nOrientation = 0;
				mConfigOrientation = 2;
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
				mConfigOrientation = 1;
			}
			// A short side under 500 dp counts as small in portrait, and a long side under 500 dp
			// as small in landscape. Small screens get the 40/30/30 dp toolbar instead of
			// 60/45/48.
			if (mDisplayInfo.ndpY<500) mDisplayInfo.boolSmallPortrait = true;
			else mDisplayInfo.boolSmallPortrait = false;
			if (mDisplayInfo.ndpX<500) mDisplayInfo.boolSmallLandscape = true;
			else mDisplayInfo.boolSmallLandscape = false;
			if (mDisplayInfo.boolSmallPortrait) {
				// In portrait the screen width is the short side, so widths scale by the Y density
				// and heights by the X density.
				mDisplayInfo.nPixelToolbarButtonWidthP = (int)(40.0f * mDisplayInfo.fPixelPerDPY);
				mDisplayInfo.nPixelToolbarButtonHeightP = (int)(30.0f * mDisplayInfo.fPixelPerDPX);
				mDisplayInfo.nPixelToolbarHeightP = (int)(30.0f * mDisplayInfo.fPixelPerDPY);
				// Each grid starts enabled and is turned off if either dp dimension is below its
				// limit. The limits grow with grid size, so a larger grid is never allowed where a
				// smaller one is refused.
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
			// The list height is 819.2 dp (80% of 1024) on tall screens, otherwise 80% of the
			// short side in pixels. Its width is 3/4 of that height, capped at the screen width.
			// For example, an 800 px short side gives a height of 640 and a width of 480.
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
	
	void playMyMediaFile(int nCh) {
		String szFilename = null;
		String szFiletype = null;
		
		// Type 1 opens the last snapshot and type 2 the last recording. Any other value leaves
		// both names null, so nothing is launched.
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
	 * Buttons missing from the panel are skipped. A matched button hides the panel before
	 * reporting its channel as a 1-based number (index 0 gives channel 1).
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
					// mnAlertView is -1 when no channel is chosen, so nothing is sent until a
					// channel has been selected.
					if(mnAlertView > -1 && mthreadArrayChannel[mnAlertView] != null)
					mthreadArrayChannel[mnAlertView].threadPTZSend(0);
				}
			};
			// pressing a button starts the matching PTZ command
			final OnTouchListener onTouchListenerPTZ = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the press starts a command. Moves and releases are left to the click
					// listener.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if(mnAlertView > -1 && mthreadArrayChannel[mnAlertView] != null) {
							switch(v.getId()) {
							case R.id.imageButtonPTZUp:
								mthreadArrayChannel[mnAlertView].threadPTZSend(9);
								break;
							case R.id.imageButtonPTZLeft:
								mthreadArrayChannel[mnAlertView].threadPTZSend(11);
								break;
							case R.id.imageButtonPTZRight:
								mthreadArrayChannel[mnAlertView].threadPTZSend(12);
								break;
							case R.id.imageButtonPTZDown:
								mthreadArrayChannel[mnAlertView].threadPTZSend(10);
								break;
							case R.id.imageButtonPTZFocusNear:
								mthreadArrayChannel[mnAlertView].threadPTZSend(8);
								break;
							case R.id.imageButtonPTZZoomin:
								mthreadArrayChannel[mnAlertView].threadPTZSend(6);
								break;
							case R.id.imageButtonPTZFocusFar:
								mthreadArrayChannel[mnAlertView].threadPTZSend(7);
								break;
							case R.id.imageButtonPTZZoomout:
								mthreadArrayChannel[mnAlertView].threadPTZSend(5);
								break;
							default:
								mthreadArrayChannel[mnAlertView].threadPTZSend(0);
								break;
							}
						}	
					}
					// Returning false lets the button's own touch handling run, so lifting the
					// finger still fires the click listener that sends the stop command. Returning
					// true would swallow the release and leave the movement running.
					return false;
				}
			};
			// The panel must contain all eight PTZ buttons, because these lookups are used without
			// a null check.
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
	
}
