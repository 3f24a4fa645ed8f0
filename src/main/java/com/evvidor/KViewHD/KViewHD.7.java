package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

public class KViewHD extends Activity {

	private boolean mbooleanViewStarted; // 是否已开始动态影像
	private int m_nOrientation; // 目前版面方向
	private int mnLayoutVideo; // 目前版面显示几路画面

	final MyDVRInfo[] mdvrinfoDVRs;
	int m_nCountOfDVR; // 目前 DVR 数量

	private final IndexDVRModel mIndexDVRModel;

	/**
	 * Reset to 0 each time viewing starts.
	 */
	byte mbyteViewOffset;

	ImageView[] m_imageView;

	ThreadChannel[] mthreadArrayChannel;

	final DisplayInfo mDisplayInfo;

	// UI layout object
	private VideoViewObjs[] mViewObj;
	
	
	/**
	 * View references of one video tile. All of them are null when the tile is not part of the
	 * current layout.
	 */
	class VideoViewObjs	{
		View btnPlayback;
		View btnRecord;
		View btnRecording;
		View btnSnapshot;
		TextView tvConnection;
		TextView tvTitle;
		TextView tvStatus;
		ImageView imageView;
	}

	/**
	 * Time of the last accepted start/stop click, used for the 500 ms guard.
	 */
	private long mlVideoLastSwitchTime;

	ArrayList<HashMap<String, Object>> mlistDVR; // DVR 列表项目资料

	PopupWindow mBottomToolbarBtnSetup;

	// ---------------------------------------------------------------------------//

	/** DVR 设定画面：编辑副本，按下确定后才写回原有资料 */
	void dvrSetup(View vButton, MyDVRInfo dvrinfoOriginal, int nResourceId,
			View.OnClickListener listener) {

		MyDVRInfo dvrinfoEdit = new MyDVRInfo();
		// All changes in the dialog, including the model chosen in the spinners, go into this
		// copy, so Cancel leaves the original as it was.
		dvrinfoEdit.copy(dvrinfoOriginal); // 避免修改直接影响原有资料

		logMsg(dvrinfoEdit.model.szModelName);

		View vAlert;

		LayoutInflater inflater = LayoutInflater.from(vButton.getContext());
		// The small layout is used only in orientation 1 with a small portrait display; every
		// other case gets the normal layout.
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
		tvTitle.setText(nResourceId);

		EditText et1 = (EditText) vAlert.findViewById(R.id.editTextAlias);
		EditText et2 = (EditText) vAlert.findViewById(R.id.editTextIP);
		EditText et3 = (EditText) vAlert.findViewById(R.id.editTextPort);
		EditText et4 = (EditText) vAlert.findViewById(R.id.editTextUsername);
		EditText et5 = (EditText) vAlert.findViewById(R.id.editTextPassword);
		CheckBox cbEvent = (CheckBox) vAlert.findViewById(R.id.checkBoxEvent);
		EditText etMediaPort = (EditText) vAlert.findViewById(R.id.editTextPortEvent);
		EditText etMediaUser = (EditText) vAlert.findViewById(R.id.editTextUsernameEvent);
		EditText etMediaPassword = (EditText) vAlert.findViewById(R.id.editTextPasswordEvent);		

		et1.setText(dvrinfoEdit.szAlias);
		et2.setText(dvrinfoEdit.szAddress);
		et3.setText(dvrinfoEdit.nMobilePort + "");
		et4.setText(dvrinfoEdit.szMobileUsername);
		et5.setText(dvrinfoEdit.szMobilePassword);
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
						// When the product changes, the current short-model position is kept if it
						// exists for the new product, otherwise position 0 is tried. If both give
						// null, the edited model stays as it was and the short-model list is not
						// rebuilt.
						IndexDVRModel.ModelInfo model = mIndexDVRModel
								.modelFromIndex(nPos, nModelLPos);
						if (model == null) {
							model = mIndexDVRModel.modelFromIndex(
									nPos, 0);
						}
						if (model != null) {
							dvrinfoEdit.model = model;
							// The short-model list depends on the product, so it is rebuilt from
							// the newly chosen model's product each time.
							ArrayAdapter<String> adapterModelL = new ArrayAdapter<String>(
									v.getContext(),
									android.R.layout.simple_spinner_item,
									mIndexDVRModel
											.modelGetShortName(dvrinfoEdit.model.byProduct));
							adapterModelL
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerModelL.setAdapter(adapterModelL);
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

						// The short-model position only has meaning together with the product
						// position read here.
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

		// There are always sixteen boxes. Those beyond the model's video count are hidden with
		// INVISIBLE, which keeps their space in the layout, and their stored selection is not
		// loaded. For example, a model with 4 videos shows CH01 to CH04 only.
		for (int n = 0; n < cbChannel.length; ++n) {
			if (n < dvrinfoEdit.model.byNumberOfVideos) {
				cbChannel[n].setChecked(dvrinfoEdit.boolarySelectedChannel[n]);
			} else {
				cbChannel[n].setVisibility(View.INVISIBLE);
			}
		}

		etDVRModel.setText(dvrinfoEdit.model.szModelName);
		// Selecting by the copy's product and model makes the spinners start on the stored model
		// instead of position 0.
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
				dvrinfoOriginal.copy(dvrinfoEdit);
				dialog.dismiss();
				dvrSetupOnEditOK();

			}
		});

	}

	/** 录像开始按钮注册Click */
	void videobuttonRegisterRecordStart(View v, final int nThread) {
		// A null view is skipped, so layouts without this button need no special case.
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logMsg("Snapshot " + v.toString());
					// The click only sets a flag on the slot's thread, read at click time; with no
					// thread in the slot nothing happens.
					if (mthreadArrayChannel[nThread] != null) {
						mthreadArrayChannel[nThread].mboolRecord = true;
					}
				}
			});
		}
	} /* End of void videobuttonRegisterRecordStart(View v, int nThread) */

	/** 录像停止按钮注册Click */
	void videobuttonRegisterRecordStop(View v, final int nThread) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logMsg("Snapshot " + v.toString());
					// The click only clears the record flag on the slot's thread; with no thread
					// in the slot nothing happens.
					if (mthreadArrayChannel[nThread] != null) {
						mthreadArrayChannel[nThread].mboolRecord = false;
					}
				}
			});
		}
	} /* End of void videobuttonRegisterRecordStop(View v, int nThread) */

	/** 抓图按钮注册Click，分开注册Click 是为逻辑通道ThreadChannel 做切换使用 */
	void videobuttonRegisterSnapshot(View v, final int nThread) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logMsg("Snapshot " + v.toString());
					// The click only sets the snapshot flag on the slot's thread; with no thread
					// in the slot nothing happens.
					if (mthreadArrayChannel[nThread] != null) {
						mthreadArrayChannel[nThread].mboolSnapshot = true;
					}
				}
			});
		}
	} /* End of void videobuttonRegisterSnapshot(View v, int nThread) */

	/** Layout 影像按钮注册Click，分开注册Click 是为逻辑通道ThreadChannel 做切换使用 */
	void layoutRegisterVideoButton() {
		// One entry per video tile. The array index is the slot used in mViewObj, m_imageView and
		// mthreadArrayChannel.
		final int[] naIds = { R.id.includeVideo01, R.id.includeVideo02,
				R.id.includeVideo03, R.id.includeVideo04, R.id.includeVideo05,
				R.id.includeVideo06, R.id.includeVideo07, R.id.includeVideo08,
				R.id.includeVideo09, R.id.includeVideo10, R.id.includeVideo11,
				R.id.includeVideo12, R.id.includeVideo13, R.id.includeVideo14,
				R.id.includeVideo15, R.id.includeVideo16 };

		for (int nVideo = 0; nVideo < naIds.length; ++nVideo) {
			final int nCh = nVideo;
			View vVideo = findViewById(naIds[nCh]);

			// Holders are created once and reused each time the layout is registered again.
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
				// Both fields refer to the same image view.
				m_imageView[nCh] = (ImageView) vVideo
						.findViewById(R.id.imageView1);
				mViewObj[nCh].imageView = (ImageView) vVideo
						.findViewById(R.id.imageView1);

				// 播放画面标题
				if (mViewObj[nCh].tvTitle != null) {
					// The title shows the DVR alias and channel number only while that slot's
					// thread is alive; otherwise it is blank.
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
					// The thread is looked up when the button is clicked, so a thread placed in
					// this slot later is still reached.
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
								// Starting a recording also shows the recording indicator;
								// clicking the indicator stops recording and hides it again.
								public void onClick(View v) {
									logMsg("Record start " + v.toString());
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
									if (mthreadArrayChannel[nCh] != null) {
										mViewObj[nCh].btnRecording
												.setVisibility(View.INVISIBLE);
										mthreadArrayChannel[nCh].mboolRecord = false;
									}
								}
							});

				}

				// Playback starts hidden; a click plays the file only when the slot has a thread.
				if (mViewObj[nCh].btnPlayback != null) {
					mViewObj[nCh].btnPlayback.setVisibility(View.INVISIBLE);
					mViewObj[nCh].btnPlayback
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									if (mthreadArrayChannel[nCh] != null) {
										playMyMediaFile(nCh);
									}
								}
							});
				}
			}
			else 
			{
				// The tile is not in the current layout, so its references are cleared and later
				// code skips it through the null checks.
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
			// The keys "pic", "title" and "ip" of each list entry fill imageView1, textView1 and
			// textView2 of a row, in that order.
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
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					logMsg("lvDVRList.OnItemClickListener()");
					// At most 16 DVRs are handled, so positions from 16 on are not opened for
					// editing.
					if (arg2 < 16) {
						dvrSetupEdit(arg0, arg2);
					}
				}
			});
			btnDVRDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Delete does nothing when no DVR exists.
					if (m_nCountOfDVR > 0) {
						dvrSetupDeleteDVR(arg0);
					}
				}
			});
			btnDVRAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// A new DVR takes the next free index, m_nCountOfDVR, and only while fewer
					// than 16 exist.
					if (m_nCountOfDVR < 16) {
						dvrSetupEdit(arg0, m_nCountOfDVR);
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
				public void onClick(View arg0) {
					long lCurrentTime = System.currentTimeMillis();
					// A click less than 500 ms after the last accepted switch is ignored, so a
					// double tap cannot start and then stop the threads back to back.
					if ((lCurrentTime - mlVideoLastSwitchTime) >= 500) { // 避免UI连续无效触发
						mlVideoLastSwitchTime = lCurrentTime;
						if (mbooleanViewStarted) { // 原已开始动态影像 -> 停止
							mbooleanViewStarted = false;
							// Stop in this order: event thread, video threads, then the screen.
							// Settings are written only after that.
							layoutEventThreadStop();
							layoutViewThreadDestroy();
							layoutDisplayClear();
							((ImageView) arg0)
									.setImageResource(R.drawable.selector_dvrlist_btnviewstart);
							iniWrite();
							System.gc();
						} else { // 原已停止动态影像 -> 开始
							// The channel list must be built before the threads start, because it
							// lists the channels they play.
							layoutListDVRs(); // 整理启动开始播放所需视讯通道列表
							layoutEventThreadStart();
							layoutViewThreadInit(); // 启动背景视讯收讯线程
							mbyteViewOffset = 0; // 从第一个画面开始显示
							// Only 16, 9 and 4 are passed on as the layout size; any other value
							// shows a single picture.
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
							// The started flag turns true only after the threads are running and
							// the display is set up.
							mbooleanViewStarted = true;
							((ImageView) arg0)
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

}
