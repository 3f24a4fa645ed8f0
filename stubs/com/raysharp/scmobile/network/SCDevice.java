/*
 * Stand-in for the outside DVR playback SDK's device class (the SDK is not to be had). It plays
 * back recordings from the stand-in DVR (standin.StandInDVR) on its event/playback port, with the
 * address, port, user name and password given, and reports frames and positions to the updater.
 */
package com.raysharp.scmobile.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SCDevice {
	private static int sLogins = 0;
	private DataReceiverInterface mUpdater;
	private Socket mSocket;
	private int mViewId;

	public void setDataUpdater(DataReceiverInterface updater) {
		mUpdater = updater;
	}

	/** A login id above 0, or -1 when the DVR cannot be reached or refuses the login. */
	public int loginDevice(int viewId, String address, String port, String username, String password) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(address, Integer.parseInt(port)), 3000);
			s.setSoTimeout(3000);
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			s.getOutputStream().write(("PLAYBACK " + username + " " + password + "\n").getBytes(StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null || !line.startsWith("OK")) {
				s.close();
				return -1;
			}
			s.setSoTimeout(0);
			mSocket = s;
			mViewId = viewId;
			Thread reader = new Thread() {
				@Override
				public void run() {
					try {
						String szLine;
						while ((szLine = in.readLine()) != null) {
							DataReceiverInterface updater = mUpdater;
							if (updater == null) continue;
							if (szLine.startsWith("POS ")) {
								updater.viewUpdate(mViewId);
								updater.update(1, Integer.parseInt(szLine.substring(4)), 0);
							} else if (szLine.equals("NOPLAY")) {
								updater.update(2, 0, 0);
							}
						}
					} catch (IOException e) {
						// logged out
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
			synchronized (SCDevice.class) {
				return ++sLogins;
			}
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	/** Plays the channel (from 0) from the time given; 0 when asked, -1 without a login. */
	public int playStart(int channel, int viewId, int year, int month, int day, int hour, int minute, int second) {
		mViewId = viewId;
		return send("PLAY " + channel + " " + year + " " + month + " " + day + " " + hour + " " + minute + " " + second);
	}

	public int playPause(int loginId, int channel, int viewId) {
		return send("PAUSE");
	}

	public int playResume(int loginId, int channel) {
		return send("RESUME");
	}

	public int playStop() {
		return send("STOP");
	}

	public int logoutDevice(int loginId) {
		if (mSocket == null) return -1;
		try {
			mSocket.close();
		} catch (IOException e) {
		}
		mSocket = null;
		return 0;
	}

	private int send(String szCommand) {
		Socket s = mSocket;
		if (s == null) return -1;
		try {
			OutputStream out = s.getOutputStream();
			out.write((szCommand + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
