package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

public class KViewHD extends Activity {
	PopupWindow	mBottomToolbarBtnSetup;
	PopupWindow	mBottomToolbarBtnEventList;
	PopupWindow	mBottomToolbarBtnLayout;
	ListView	mlvEventView;
	/**
	 * Any value other than 0 is treated as portrait.
	 */
	private int	m_nOrientation;		//	0 : landscape
	private int	mnLayoutVideo;
	final DisplayInfo	mDisplayInfo;

	void layoutRegisterBottomToolbar(boolean boolSwitchable) {
		final ImageButton	btnSetupApp			= (ImageButton)findViewById(R.id.imageButtonSetupApp);
		ImageButton			btnUsermanual		= (ImageButton)findViewById(R.id.imageButtonUsermanual);
		ImageButton			btnRemotePlayback	= (ImageButton)findViewById(R.id.imageButtonRemotePlayback);
		ImageButton			btnEventList		= (ImageButton)findViewById(R.id.imageButtonEventList);
		ImageButton			btnLayoutMode		= (ImageButton)findViewById(R.id.imageButtonLayout);
		final ImageButton	btnBarHide			= (ImageButton)findViewById(R.id.imageButtonBarHide);
		final ImageButton	btnBarShow			= (ImageButton)findViewById(R.id.imageButtonBarShow);
		final View			vToolbar			= findViewById(R.id.includeToolbar);

		// The listener below is still registered, but the hidden button cannot be tapped.
		btnUsermanual.setVisibility(View.INVISIBLE);
		
		//---------------------------- Options ----------------------------------------
		btnSetupApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening one toolbar popup first closes the others, so at most one is showing.
				if (mBottomToolbarBtnEventList != null)
					mBottomToolbarBtnEventList.dismiss();
				if (mBottomToolbarBtnLayout != null)
					mBottomToolbarBtnLayout.dismiss();

				// The popup is built on the first click only. Its size and layout come from the
				// orientation at that moment. Later clicks just toggle it until layoutClosePopup
				// clears it.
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
					// A focusable popup takes key input, including Back, while outside touches are
					// not sent to it.
					mBottomToolbarBtnSetup.setOutsideTouchable(false);

					if (m_nOrientation == 0) {
						mBottomToolbarBtnSetup.showAsDropDown(v, -1, -1);
					} else {
						mBottomToolbarBtnSetup.showAsDropDown(v, -1, -1);
					}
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
			     // The handler is empty because a dialog button dismisses the dialog by itself.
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
				// The list reference is cleared on every click. It stays null when this click only
				// dismisses the popup.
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
						// On reopening, the list reference is taken again from the existing
						// content view. No new view is inflated.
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

					// -2 is WRAP_CONTENT for both sides. Unlike the other two popups, this one is
					// not focusable and closes on an outside touch.
					mBottomToolbarBtnLayout = new PopupWindow(view, -2, -2);
					mBottomToolbarBtnLayout.setOutsideTouchable(true);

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

					// The show button replaces the hidden toolbar, so the user has a way to bring
					// it back.
					btnBarShow.setVisibility(View.VISIBLE);
					vToolbar.setVisibility(View.INVISIBLE);
				}
			});

			// Layouts may lack the show button. Without one, the toolbar cannot be shown again
			// once it is hidden.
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
	 * Dismissing and then nulling each popup forces the next toolbar click to rebuild it. This is
	 * how a popup picks up a new orientation's size and layout.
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

	void layoutPortrait() {
		// The fallback runs from 16 down to 4 in this order so it can cascade. A device without
		// 4x4 or 3x3 support goes from 16 to 9, then to 4. Reordering these checks would stop the
		// cascade partway.
		if (mnLayoutVideo == 16 && !mDisplayInfo.boolPortrait4x4View)	//	If device is not able to watch 4x4 then fix to 3x3
			mnLayoutVideo = 9;
		if (mnLayoutVideo == 9 && !mDisplayInfo.boolPortrait3x3View)	//	If device is not able to watch 3x3 then fix to 2x2
			mnLayoutVideo = 4;
		if (mnLayoutVideo == 4 && !mDisplayInfo.boolPortrait2x2View)	//	If device is not able to watch 2x2 then fix to 1x1
			mnLayoutVideo = 1;
		// Any value other than 16, 9 or 4, including 0, is shown as 1x1 but left unchanged in
		// mnLayoutVideo.
		if (mnLayoutVideo == 16)
			layoutView4x4P();
		else if (mnLayoutVideo == 9)
			layoutView3x3P();
		else if (mnLayoutVideo == 4)
			layoutView2x2P();
		else
			layoutView1x1P();
		layoutRegisterVideoButton();
		// The portrait toolbar never gets hide and show handlers; both buttons are only made
		// invisible.
		layoutRegisterBottomToolbar(false);
	}

	void layoutLandscape() {
		// Landscape has no capability fallback, so mnLayoutVideo is used as it stands.
		if (mnLayoutVideo == 16)
			layoutView4x4L();
		else if (mnLayoutVideo == 9)
			layoutView3x3L();
		else if (mnLayoutVideo == 4)
			layoutView2x2L();
		else
			layoutView1x1L();
		layoutRegisterVideoButton();
		// Only landscape registers the switchable toolbar. Its layouts must contain
		// imageButtonBarHide, because that button is used without a null check.
		layoutRegisterBottomToolbar(true);
	}
}
