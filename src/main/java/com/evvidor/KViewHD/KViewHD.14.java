package com.evvidor.KViewHD;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KViewHD extends Activity {
	private int m_nContentView;
	short m_shNextDVR;
	short m_shCountOfViewChannel;
	final MyDVRInfo[] m_dvrinfoList;
	final int[] m_naViewList;
	byte m_byViewOffset;
	
	private boolean mboolIniChanged;
	private boolean mboolIniWritting;
	
	class VideoViewObjs {
		View btnSnapshot, btnRecord, btnPlayback, btnRecording;
		TextView tvTitle, tvStatus, tvConnection;
		ImageView imageView;
	}
	
	class ThreadIniWritter extends Thread {
		/**
		 * The thread starts itself on construction, and as a daemon it does not keep the process
		 * alive.
		 */
		ThreadIniWritter() {
			setDaemon(true);
			start();
		}
		@Override
		public void run() {
			super.run();
			iniWrite();
		}
		/**
		 * Writes the settings as a chain of 256-byte blocks: global options, the channel list,
		 * then five blocks for each non-null DVR. Every block must total exactly 256 bytes, so a
		 * new field has to take its bytes from the padding after it.
		 */
		private void iniWrite() {
			if (mboolIniChanged && !mboolIniWritting) {
				mboolIniWritting = true;
				try {
					// every record below is padded to a fixed 256-byte block
					FileOutputStream fos = openFileOutput("KGuardKView00103", 0);
					byte[] byaPadding = new byte[256];
					
					fos.write(iniTo4bytes(0x102)); // ini version: 0x00000102
					fos.write(iniTo4bytes(20)); // leading options size: 20 bytes
					fos.write(iniTo4bytes(1)); // which option: global
					fos.write(iniTo4bytes(m_nContentView)); // option data: content view id
					fos.write(iniTo4bytes(m_shNextDVR)); // option data: next DVR
					fos.write(iniTo4bytes(m_byViewOffset)); // option data: view offset
					fos.write(iniTo4bytes(m_shCountOfViewChannel)); // option data: count of view channels
					// 28 bytes so far plus 228 zeros make 256.
					fos.write(byaPadding, 0, 228); // global options: haven't more, padding 0
					
					fos.write(iniTo4bytes(0x103)); // saved channel list ini version: 0x00000103
					fos.write(iniTo4bytes((m_naViewList.length+2)*4)); // leading options size: XX bytes
					fos.write(iniTo4bytes(1)); // which option: global
					fos.write(iniTo4bytes(m_naViewList.length)); // option data: channel list
					for (int nCh = 0; nCh < m_naViewList.length; nCh ++) {
						fos.write(iniTo4bytes(m_naViewList[nCh])); // option data: channel list
					}
					// 16 fixed bytes plus 4 per channel; e.g. 8 channels use 48 bytes and leave
					// 208 zeros. At most 60 channels fit in the block.
					fos.write(byaPadding, 0, 0x100-4*(m_naViewList.length+4)); // global options: haven't more, padding 0
					
					// Null slots are skipped, and each block carries nDVR so the entries keep
					// their index even with gaps.
					for (int nDVR = 0; nDVR < m_dvrinfoList.length; nDVR ++) {
						if (m_dvrinfoList[nDVR] != null) {
							fos.write(iniTo4bytes(0x101)); // basic info ini version: 0x00000101
							fos.write(iniTo4bytes(4*22)); // leading options size: 88 bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							
							fos.write(iniTo4bytes(1)); // which option: basic info
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].shDVR)); // option data: basic info --> dvr id
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].model.nModel)); // option data: basic info --> model ID
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].nFlags)); // option data: basic info --> extra flags
							// getBytes() uses the default charset, so the stored length counts
							// bytes, not characters. A string longer than 64 bytes is written
							// whole with no padding, and the block then grows past 256 bytes.
							byte[] byaString = m_dvrinfoList[nDVR].szAlias.getBytes();
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: basic info --> alias
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							fos.write(byaPadding, 0, 160); // padding basic info: haven't more, padding 0
						
							fos.write(iniTo4bytes(0x101)); // connection ini version: 0x00000101
							fos.write(iniTo4bytes(76)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							fos.write(iniTo4bytes(2)); // which option: connection info
							
							byaString = m_dvrinfoList[nDVR].szAddress.getBytes();
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: IP Address
							if (byaString.length < 64) fos.write(byaPadding, 0, 64-byaString.length);
							// 20 header bytes, a 64-byte address and 172 zeros make 256.
							fos.write(byaPadding, 0, 172); // padding connection info: haven't more, padding 0

							fos.write(iniTo4bytes(0x101)); // mobile live ini version: 0x00000101
							fos.write(iniTo4bytes(148)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							fos.write(iniTo4bytes(3)); // which option: mobile LIVE info
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].nMobilePort));
							byaString = m_dvrinfoList[nDVR].szMobileUsername.getBytes();
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: mobile LIVE username
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							byaString = m_dvrinfoList[nDVR].szMobilePassword.getBytes();
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: mobile LIVE password
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							// Six ints, two 64-byte strings, one more length field and 100 zeros
							// make 256.
							fos.write(byaPadding, 0, 100); // padding: haven't more, padding 0

							fos.write(iniTo4bytes(0x101)); // media play ini version: 0x00000101
							fos.write(iniTo4bytes(148)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							fos.write(iniTo4bytes(4)); // which option: mobile playback info
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].nMediaPort));

							byaString = m_dvrinfoList[nDVR].szMediaUsername.getBytes();
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: media username
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}

							byaString = m_dvrinfoList[nDVR].szMediaPassword.getBytes();
							fos.write(iniTo4bytes(byaString.length));
							fos.write(byaString); // option data: media password
							if (byaString.length < 64) {
								fos.write(byaPadding, 0, 64-byaString.length);
							}
							fos.write(byaPadding, 0, 100); // padding: haven't more, padding 0
							
							fos.write(iniTo4bytes(0x101)); // selected channel ini version: 0x00000101
							fos.write(iniTo4bytes(4*3+m_dvrinfoList[nDVR].boolarySelectedChannel.length)); // leading options size: XX bytes
							fos.write(iniTo4bytes(nDVR)); // which DVR were writing
							
							fos.write(iniTo4bytes(5)); // which option: selected channel
							fos.write(iniTo4bytes(m_dvrinfoList[nDVR].byCountOfSelectedChannels)); // option data: count of selected channels
							for (int nCh = 0; nCh < m_dvrinfoList[nDVR].boolarySelectedChannel.length; nCh ++) {
								if (m_dvrinfoList[nDVR].boolarySelectedChannel[nCh]) 
									fos.write(1);
								else 
									fos.write(0);
							}
							// 20 header bytes plus one byte per channel; e.g. 16 channels leave
							// 220 zeros.
							fos.write(byaPadding, 0, 0x100-(m_dvrinfoList[nDVR].boolarySelectedChannel.length+20)); // padding: haven't more, padding 0
						}
					}

					// write finished
					fos.close();
					// Cleared only after a successful close, so a failed write leaves the flag set
					// for the next writer thread.
					mboolIniChanged = false;
				} catch (FileNotFoundException e) {
				// file could not be opened: nothing is saved
				e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reset on every path, so a later thread can still write after a failure.
				mboolIniWritting = false;
			}
		}
	}
	
	enum WhatMsg {
		empty,
		exit,
		idle,
		connectting,
		connectok,
		connectfail,
		connectwait,
		errorformat,
		wrongdvr,
		frame,
		snapshot,
		createclientfail,
		recordstartfail,
		recordstartok,
		recording,
		recordstop,
	};

}
