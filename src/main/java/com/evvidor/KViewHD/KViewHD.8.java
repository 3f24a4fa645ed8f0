package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that shows video channels in an n x n grid, with popup toolbars for changing layout,
 * paging through channels and viewing the event list.
 */
public class KViewHD extends Activity {
	private int 			m_nOrientation;									// Orientation

	PopupWindow				mBottomToolbarBtnLayout;						// Toolbar
	PopupWindow				mBottomToolbarBtnEventList;						// Event list view
	ListView				mlvEventView;									// Event list view
	ArrayList<HashMap<String, String>> mlistEventView;						// Event list

	ImageButton				mbtnLayout1x1;									// Layout toolbar buttons
	ImageButton				mbtnLayout2x2;
	ImageButton				mbtnLayout3x3;
	ImageButton				mbtnLayout4x4;
	ImageButton				mbtnLayoutNext1;
	ImageButton				mbtnLayoutNext4;
	ImageButton				mbtnLayoutNext9;
	ImageButton				mbtnLayoutPrevious1;
	ImageButton				mbtnLayoutPrevious4;
	ImageButton				mbtnLayoutPrevious9;
	ImageButton				mbtnLayoutReset;

	private int 			mnLayoutVideo;									// Current layout state - nxn - example 16 == 4x4
	byte					mbyteViewOffset;								// Offset
	private VideoViewObjs	mViewObj[];										// Channel View Objects Pointer
	short					mshortCountOfViewChannel;						// Number of channels viewable
	
	ThreadChannel			mthreadArrayChannel[];							// Array to hold list of video threads	
	
	final DisplayInfo		mDisplayInfo;									// DisplayInfo

	/**
	 * Wires the event popup's buttons and fills its list. Does nothing for a null view. Otherwise
	 * the layout must hold all five buttons and listView1, because their lookups are used
	 * unchecked.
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
					if(mlistEventView != null){
						mlistEventView.clear();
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
			// mlistEventView, including Clear, reach the screen only when this method runs again.
			mlvEventView = (ListView) popupview.findViewById(R.id.listView1);
			ArrayList<HashMap<String, String>> listEvent = new ArrayList<HashMap<String, String>>();
			
			int n;
			if(mlistEventView != null){
				for(n = 0; n < mlistEventView.size(); n++){
					HashMap<String, String> item = mlistEventView.get(n);
					listEvent.add(item);	
				}
			}
			// Each item is matched by key: "content" fills textView1 and "source" fills textView2.
			// Items without a key leave that field empty.
			SimpleAdapter simpleadapterEventView = new SimpleAdapter(popupview.getContext(), listEvent, R.layout.event_list_item, new String[] {"content", "source"}, new int[] {R.id.textView1, R.id.textView2});
            mlvEventView.setAdapter(simpleadapterEventView);
		}
	}
	
	/**
	 * Cell nIndex shows thread mbyteViewOffset + nIndex. For example, offset 4 puts cell 2 on
	 * thread 6. A cell whose index is past the thread array, or whose thread is null, is blanked
	 * and its buttons hidden. Null cells are skipped.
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
	 * Only the Next/Previous pair whose step equals nMode is shown. Mode 16, and any value other
	 * than 1, 4 or 9, hides every paging button.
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
	 * Looks up the layout toolbar buttons, sets their visibility and attaches their handlers. Does
	 * nothing for a null view.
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

			// Reset starts hidden, so its handler below runs only if something makes it visible
			// again.
			mbtnLayoutReset.setVisibility(View.GONE);

			// The paging buttons are set to match the layout already in force before any handler
			// runs.
			layoutUpdateLayoutButton(mnLayoutVideo);
			
			// In portrait, each grid larger than 1x1 is offered only if DisplayInfo allows it. 1x1
			// is always offered, and landscape keeps every size.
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
				public void onClick(View arg0){
					mBottomToolbarBtnLayout.dismiss();
					// The confirmation dialog is built on the clicked view's context, because the
					// toolbar popup has just been dismissed.
					new AlertDialog.Builder(arg0.getContext()).setTitle("reset channels?").setMessage("Click Yes to reset channel sequence. No to cancel.")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									// Threads are stopped and destroyed before layoutListDVRs and
									// started again after it. A layout other than 16, 9 or 4 is
									// redisplayed as 1.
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
					// The offset moves a whole page only when there are more channels than one
					// page holds. The display is redrawn before the cell text is refreshed.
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
						// The same page-size rule applies going backwards, with the offset moving
						// down by 9.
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
					// Choosing the layout already shown does nothing. mnLayoutVideo is assigned
					// first, so the calls below receive the new value.
					if(mnLayoutVideo != 1){
						mnLayoutVideo = 1;
						// The offset is adjusted for the new page size before the grid is rebuilt
						// for the current orientation.
						layoutOffsetChannel((byte)mnLayoutVideo);
						if(m_nOrientation == Configuration.ORIENTATION_PORTRAIT){
							layoutPortrait();
						}
						else{
							layoutLandscape();
						}						
						// The paging buttons are updated before the display, so they match the new
						// layout.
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
}
