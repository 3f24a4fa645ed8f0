/*
 * Alert dialog that can pass its touch events to a GestureDetector supplied through
 * setGetstureDetector, before or while it is showing.
 */
package com.evvidor.KViewHD;

import android.app.AlertDialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AlertDialogVideo extends AlertDialog {

	GestureDetector mUserGestureDetector = null;

	protected AlertDialogVideo(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once a detector is set, the dialog's own touch handling is skipped and the detector's
		// result is returned instead.
		if (mUserGestureDetector != null)
			return mUserGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	void setGetstureDetector(GestureDetector detector) {
		mUserGestureDetector = detector;
	}

}
