package com.evvidor.KViewHD;

import android.app.Activity;
import android.text.format.Time;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.evvidor.KViewJNI;

public class KViewHD extends Activity {
	private KViewJNI mjniKView;
	
//events
	ArrayList<HashMap<String,String>> mlistEventView;
	
	private int mnMaxOfEventItem;
	private boolean mboolEventHappened;

// multi DVRs
	final MyDVRInfo[] m_dvrinfoList;
	final MyDVRInfo[] mdvrinfoDVRs;
	
// eco
	private int mecoCountSeconds;
	ThreadEcoTimeCounter mthreadEcoTimeCounter;

	// Counts the seconds elapsed since start, up to 1800, while the counter is set
	class ThreadEcoTimeCounter extends Thread {
		@Override
        public void run() {
            super.run();
            long lBaepTime = System.currentTimeMillis();
            mecoCountSeconds = 0;
            // The loop stops only when the outer field is set to null, noticed within about one
            // second of sleeping.
            while (mthreadEcoTimeCounter != null) {
            	try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	
            	// Once 1800 seconds is reached the count stops changing, but the thread keeps
            	// sleeping until mthreadEcoTimeCounter is cleared.
            	if (1800 > mecoCountSeconds) {
            		long lCurTime = System.currentTimeMillis();
                	if (lCurTime > lBaepTime) {
                		long l = (lCurTime - lBaepTime);
                		if (l > 0) {
                			mecoCountSeconds = (int) (l / 1000);
                		} else {
                			mecoCountSeconds = 0;
                		}
                	} else {
                		// When the current time is not past the base, elapsed time is taken as the
                		// distance from the base up to Long.MAX_VALUE plus the current time.
                		long l = (Long.MAX_VALUE - lBaepTime + lCurTime);
                		if (l > 0) {
                			mecoCountSeconds = (int) (l / 1000);
                		} else {
                			mecoCountSeconds = 0;
                		}
                	}
            	}
            }
            
	        logMsg("thread ECO time counter exit " + this.getName());
	        mecoCountSeconds = 0;
		}
	}
	
///////////////////////////////
	// Connects to one DVR and records its events into the event list
	class ThreadEventView extends Thread {
		boolean mLoop = true;
		private long mDVRHandle = 0;
	    Time timeCurrent = new Time();
	    private int mMe = -1;
	    
	    private long[] mLastMotionTime;
	    private long[] mLastIOTime;
		private long mHDDLoseTime;
		
		private int mRecvError;
		
		ThreadEventView(int nMe) {
			mMe = nMe;
			// As a daemon, this thread does not keep the process alive. The constructor starts it
			// at once.
			this.setDaemon(true);
			this.start();
		}
		
		@Override
	    public void run() {
	        super.run();
	        // With a negative index or no DVR entry, the thread ends without connecting.
	        if (mMe >= 0) {
	        	if (null != mdvrinfoDVRs[mMe]) {
	        		timeCurrent.setToNow();
	        		mDVRHandle = mjniKView.eventConnect(
	        				mdvrinfoDVRs[mMe].szAddress,
	        				mdvrinfoDVRs[mMe].nMediaPort,
	        				mdvrinfoDVRs[mMe].szMediaUsername,
	        				mdvrinfoDVRs[mMe].szMediaPassword,
	        				mdvrinfoDVRs[mMe].model.byTypeOfConnect);
	        		
	        		HashMap<String,String> reItem = new HashMap<String,String>();
	        		reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " " + mdvrinfoDVRs[mMe].nMediaPort);
	        		if (mDVRHandle != 0) {
	        			int retStart = mjniKView.eventPrepareStart(mDVRHandle);
	        			if (retStart > 0) {
	        				// Both arrays are sized by the model's video count, and every
	        				// per-channel index in the event handlers must stay below it.
	        				mLastMotionTime = new long[mdvrinfoDVRs[mMe].model.byNumberOfVideos];
	        				mLastIOTime = new long[mdvrinfoDVRs[mMe].model.byNumberOfVideos];
	        				reItem.put("content", timeCurrent.format("%T") + " [Event:Start]");
	        				mRecvError = 0;
	        			} else {
	        				mLoop = false;
	        				reItem.put("content", timeCurrent.format("%T") + " [Event:Fail]");
	        			}
	        		} else {
	        			mLoop = false;
	        			reItem.put("content", timeCurrent.format("%T") + " [Event:Fail]");
	        		}
					// Buffer the native call fills. The handlers read only indexes 0 to 2.
					int[] naEventContent = new int[4];
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        		// The start or fail line goes to the top of the list after a one-second pause,
	        		// whether or not the connection succeeded.
	        		mlistEventView.add(0, reItem);
					mboolEventHappened = true;
	        		while (true == mLoop) {
	        			//get event situation
		    			int retGetEvent = mjniKView.eventGetSituation(mDVRHandle, naEventContent);
		    			// Checked again after the blocking native call, so a setStop during the
		    			// call skips handling the returned event.
		    			if (false == mLoop) {
		    				break;
		    			}
		    			switch (retGetEvent) {
			    		case 2://SHA
			    			onEventSHA(naEventContent[0], naEventContent[1]);
			    			break;
						case 3://OT
							onEventOT(naEventContent[0], naEventContent[1]);
							break;
						case 4://NSBR
							// A successful NSBR event resets the count, so onRecvError reacts only
							// to consecutive failures.
							mRecvError = 0;
							onEventNSBR(naEventContent[0], naEventContent[1], naEventContent[2]);
						    break;
						case 6:
							// Counts the failed receive, then falls through to the no-op cases on
							// purpose.
							onRecvError();
		    			case 0:
		    			case 1:
		    				break;
		    			default:
                			break;
		    			}
	        			if (false == mLoop) {
		    				break;
		    			}
	        		}
					// Runs for every connect attempt, including a zero handle after a failed
					// connect.
					mjniKView.eventUnconnect(mDVRHandle);
	        		mDVRHandle = 0;
	        	} else {
	        		mLoop = false;
	        	}
	        } else {
	        	mLoop = false;
	        }
		}
		void setStop() {
			mLoop = false;
		}
		void onEventSHA(int nType, int nChannel) {
			if (null == mlistEventView)
				return;
        	HashMap<String,String> reItem = new HashMap<String,String>();
        	timeCurrent.setToNow();
			switch (nType) {
        	case 1://Motion
	    		long lCurTime = timeCurrent.toMillis(true);
	    		// Motion is reported at most once per channel every 10 s. The array starts at
	    		// zero, so the first event on each channel always passes. Channels outside the
	    		// array are ignored.
	    		if (nChannel >= 0 && nChannel < mLastMotionTime.length
	    				&& lCurTime - mLastMotionTime[nChannel] > 10000) {
    				mLastMotionTime[nChannel] = lCurTime;
    				reItem.put("content", timeCurrent.format("%T") + " [Motion]");
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
        			// Caps the list at mnMaxOfEventItem + 1 entries. With a max of 100, a list of
        			// 101 drops index 100 and goes back to 101 after the new item is added at the
        			// front.
        			if (mlistEventView.size() > mnMaxOfEventItem) {
        				mlistEventView.remove(mnMaxOfEventItem);
        			}
    				mlistEventView.add(0, reItem);
    			}
				break;
        	case 2://Disconnect
        	case 4://HDD Lose
            case 5://HD insufficient space
        		reItem.put("content", timeCurrent.format("%T") + (2 == nType?" [Video lost]":(4 == nType?" [HD lost]":" [Insufficient Space]")));
    			if (nType == 2)
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			else
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress);
        		if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
        		break;
        	case 3://IO Alarm
			    reItem.put("content", timeCurrent.format("%T") + " [IO Alarm]");
			    reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
				break;
        	default:
				break;
        	}
			mboolEventHappened = true;
		}
		void onEventOT(int nType, int nProcessCh) {
			if (null == mlistEventView)
				return;
        	HashMap<String,String> reItem;
        	timeCurrent.setToNow();
			String szCurTime = timeCurrent.format("%T");
    		long lCurTime = timeCurrent.toMillis(true);
			int j = 1;
			// nProcessCh is a bit mask of the channels the event applies to
			for (int i = 0; i < mdvrinfoDVRs[mMe].model.byNumberOfVideos; i++) {
				if ((j & nProcessCh) > 0) {
					if (nType == 1) {//Motion
			    		if (lCurTime - mLastMotionTime[i] > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mLastMotionTime[i] = lCurTime;
		    				reItem.put("content", szCurTime + " [Motion]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (i + 1));
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
		    			}
					} else if (nType == 2) {//disconnect
			    		// Video lost shares mLastMotionTime with motion, so a motion report also
			    		// holds back a video lost report on that channel for 10 s, and the other
			    		// way round.
			    		if (lCurTime - mLastMotionTime[i] > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mLastMotionTime[i] = lCurTime;
				    		reItem.put("content", szCurTime + " [Video lost]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH" + (i + 1));
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
			    		}
					} else if (nType == 3) {//IO Alarm
			    		if (lCurTime - mLastIOTime[i] > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mLastIOTime[i] = lCurTime;
				    		reItem.put("content", szCurTime + " [IO Alarm]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (i + 1));
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
			    		}
					} else if (nType == 4) {//HDD Lost
			    		// mHDDLoseTime is one value for the whole device. After the first set bit
			    		// records it, further bits in the same call are held back.
			    		if (lCurTime - mHDDLoseTime > 10000) {
		    				reItem = new HashMap<String,String>();
		    				mHDDLoseTime = lCurTime;
				    		reItem.put("content", szCurTime + " [HD lost]");
		    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress);
		        			if (mlistEventView.size() > mnMaxOfEventItem) {
		        				mlistEventView.remove(mnMaxOfEventItem);
		        			}
		    				mlistEventView.add(0, reItem);
			    		}
					}
				}
				j <<= 1;
			}
			mboolEventHappened = true;
		}
		void onEventNSBR(int nType, int nSubtype, int nChannel) {
			if (null == mlistEventView)
				return;
        	HashMap<String,String> reItem = new HashMap<String,String>();
        	timeCurrent.setToNow();
			switch (nType) {
        	case 1://Motion
	    		if (1 == nSubtype) {
	    			reItem.put("content", timeCurrent.format("%T") + " [Motion]");
	    			reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
        			if (mlistEventView.size() > mnMaxOfEventItem) {
        				mlistEventView.remove(mnMaxOfEventItem);
        			}
    				mlistEventView.add(0, reItem);
	    		}
				break;
        	case 2://Disconnect
        	case 4://HDD Lose
            case 5://HD insufficient space
        		reItem.put("content", timeCurrent.format("%T") + (2 == nType?" [Video lost]":(4 == nType?" [HD lost]":" [Insufficient Space]")));
    			if (nType == 2)
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			else
    				reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress);
        		if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
        		break;
        	case 3://IO Alarm
			    reItem.put("content", timeCurrent.format("%T") + " [IO Alarm]");
			    reItem.put("source", mdvrinfoDVRs[mMe].szAlias + ": " + mdvrinfoDVRs[mMe].szAddress + " CH " + (nChannel + 1));
    			if (mlistEventView.size() > mnMaxOfEventItem) {
    				mlistEventView.remove(mnMaxOfEventItem);
    			}
				mlistEventView.add(0, reItem);
        		break;
        	default:
				break;
        	}
        	mboolEventHappened = true;
		}
	    // After more than 30 receive errors in a row, reconnects to the DVR
	    void onRecvError() {
	    	try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	mRecvError++;
	        // Reconnects on the 31st consecutive failure, after about 1.5 s of 50 ms waits.
	        if (mRecvError > 30) {
	        	mRecvError = 0;
		        logMsg("NSBR fail count > 30. trying reconnect");
	        	mjniKView.eventUnconnect(mDVRHandle);
	        	mDVRHandle = 0;
		        logMsg("eventUnconnectDVR");
		        try
				{
					sleep(150);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
		        // Reconnects only if setStop has not been called meanwhile. This uses the mobile
		        // credentials from m_dvrinfoList, not the media ones used in run().
		        if (true == mLoop) {
		        	logMsg("restart client");
	        		mDVRHandle = mjniKView.eventConnect(
	        				m_dvrinfoList[mMe].szAddress,
	        				m_dvrinfoList[mMe].nMediaPort,
	        				m_dvrinfoList[mMe].szMobileUsername,
	        				m_dvrinfoList[mMe].szMobilePassword,
	        				mdvrinfoDVRs[mMe].model.byTypeOfConnect);
	        		// Unlike run(), the result of eventPrepareStart is not checked here.
	        		if (mDVRHandle != 0) {
	        			mjniKView.eventPrepareStart(mDVRHandle);
	        		}
	            }
	        }
	    }
	}//end of Thread class
}
