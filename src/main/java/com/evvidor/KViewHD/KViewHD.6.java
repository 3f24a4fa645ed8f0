package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

public class KViewHD extends Activity {
	PopupWindow mBottomToolbarBtnSetup;
	private int m_nOrientation;
	int m_nCountOfDVR;
	final MyDVRInfo[] m_dvrinfoList;
	private final IndexDVRModel mIndexDVRModel;
	private boolean mboolIniChanged;
	final DisplayInfo mDisplayInfo;
	ArrayList<HashMap<String, Object>> mlistDVR;

	// shows the dialog to edit an existing DVR, or to add a new one when nDVRIndex is past the list
	void dvrSetupEdit(View vParent, int nDVRIndex) {
		logMsg("DVRIndex = " + nDVRIndex);
		// Edits go to this copy, and the stored record changes only when OK passes every check, so
		// Cancel or a failed check leaves m_dvrinfoList as it was.
		MyDVRInfo dvrinfoEdit = new MyDVRInfo();
		// An index at or past m_nCountOfDVR means a new device. It starts from the BR401 model,
		// and its text fields stay empty.
		if (nDVRIndex < m_nCountOfDVR) {
			dvrinfoEdit.copy(m_dvrinfoList[nDVRIndex]);
		} else {
			dvrinfoEdit.model = mIndexDVRModel.modelFromName("BR401");
		}
		logMsg(dvrinfoEdit.model.szModelName);

		LayoutInflater inflater = LayoutInflater.from(vParent.getContext());
		View vAlert;
		// Only orientation 1 on a small portrait display gets the compact layout. Every other case
		// uses the full layout.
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
					// Changing the model selection here lets the model spinner's listener update
					// the model text and the channel checkboxes for the new product.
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
							// Channels beyond the model's video count are cleared in the record as
							// well as in the view, so switching to a smaller model cannot leave
							// hidden channels selected.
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

		// Saved selections are applied before the change listeners are attached, so restoring them
		// does not raise byCountOfSelectedChannels; that count comes with the copied record.
		// boolarySelectedChannel must hold at least 16 entries, one per checkbox.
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
						// byVideoMaxActivates caps how many channels can be checked at once. A
						// check over the cap is undone and a message is shown.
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
				dvrinfoEdit.szAlias = etAlias.getText().toString();
				// Each failed check focuses its field, shows a message and returns with the dialog
				// still open and nothing stored.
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
					// Text that is not a number, or is too large for an int, becomes -1 and fails
					// this range check. Valid ports are 0 to 65535, so "8080" passes and "70000"
					// is rejected. An empty field takes the model's default port instead.
					if (nPort < 0 || nPort > 65535) {
						etMobilePort.requestFocus();
						toastMessage(getString(R.string.szInvalidPortString));
						return;
					}
					dvrinfoEdit.nMobilePort = nPort;
				}
				// Empty usernames fall back to the model defaults. The mobile password is
				// required, while the media password may stay empty.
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
				dvrinfoEdit.szMediaPassword = etMediaPassword.getText().toString();
				dvrinfoEdit.setEventEnable(cbEvent.isChecked());
				// Channels past byNumberOfVideos are stored as unselected, whatever their hidden
				// checkbox says.
				for (int n = 0; n < cbChannel.length; n++) {
					if (n < dvrinfoEdit.model.byNumberOfVideos) {
						dvrinfoEdit.boolarySelectedChannel[n] = cbChannel[n].isChecked();
					} else {
						dvrinfoEdit.boolarySelectedChannel[n] = false;
					}
				}

				if (nDVRIndex < m_nCountOfDVR) {
					m_dvrinfoList[nDVRIndex].copy(dvrinfoEdit);
					HashMap<String, Object> item = mlistDVR.get(nDVRIndex);
					// The same map object is updated and set back at its index, so the row keeps
					// its place in the list.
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
					// The new record is read back at nDVRIndex, so this relies on dvrAdd having
					// stored it at that index.
					item.put("pic", dvrGetIcoId(m_dvrinfoList[nDVRIndex].isEventEnable(),
							m_dvrinfoList[nDVRIndex].model.byNumberOfVideos,
							m_dvrinfoList[nDVRIndex].byCountOfSelectedChannels));
					item.put("title", m_dvrinfoList[nDVRIndex].szAlias);
					item.put("ip", m_dvrinfoList[nDVRIndex].szAddress);
					mlistDVR.add(item);
				}
				// The setup list is redrawn only when its popup exists.
				if (mBottomToolbarBtnSetup != null) {
					ListView lvDVRList = (ListView) mBottomToolbarBtnSetup.getContentView()
							.findViewById(R.id.listViewDVRList);
					lvDVRList.invalidateViews();
				}
				viewBuildViewList();
				dialog.dismiss();
				mboolIniChanged = true;
			}
		});
	}
}
