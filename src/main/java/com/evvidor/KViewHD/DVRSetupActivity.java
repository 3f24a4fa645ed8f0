/*
 * Recorder setup screen. onCreate shows the dvr_setup layout and attaches a click listener to its
 * OK button. dialogChannel builds a channel-selection dialog from dvr_setup_channel and, when Yes
 * is pressed, logs whether the first channel box is checked.
 */
package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

public class DVRSetupActivity extends Activity {

	void dialogChannel(View v) {

		LayoutInflater inflate = LayoutInflater.from(v.getContext());
		View vAlert = inflate.inflate(R.layout.dvr_setup_channel, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
		alertDialog.setTitle("選擇頻道");
		alertDialog.setView(vAlert);
		// Declared final so the anonymous listener can read it; only the first channel checkbox is
		// looked up.
		final CheckBox check1 = (CheckBox) vAlert.findViewById(R.id.checkBoxCH01);
		
		AlertDialog dialogChannel = alertDialog.create();
		// The positive button is set on the created dialog rather than on the builder, and this
		// happens before show().
		dialogChannel.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("KViewHD", "Check("+check1.isChecked()+")");
			}
		});

		dialogChannel.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvr_setup);

		ImageButton btnOK = (ImageButton) findViewById(R.id.buttonOK);

		// findViewById returns null when the layout has no buttonOK, so the listener is attached
		// only if the button exists.
		if (btnOK != null) {
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
}
