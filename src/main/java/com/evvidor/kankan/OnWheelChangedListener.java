package com.evvidor.kankan;

/**
 * Hears a wheel's current item change.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel the wheel that turned
	 * @param oldValue the item it showed before
	 * @param newValue the item it shows now
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
