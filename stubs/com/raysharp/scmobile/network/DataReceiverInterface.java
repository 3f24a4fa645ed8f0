/*
 * Stand-in for the outside DVR playback SDK's callback interface (the SDK is not to be had):
 * SCDevice calls it for each frame and for each state or position report.
 */
package com.raysharp.scmobile.network;

public interface DataReceiverInterface {
	/** A frame for the view with this id. */
	void viewUpdate(int viewId);

	/** message 1: play position in milliseconds in main_param; message 2: the DVR cannot play. */
	void update(int message, int main_param, int sub_param);
}
