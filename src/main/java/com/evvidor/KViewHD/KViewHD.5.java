package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evvidor.RemotePlayer.EvviDorRemotePlayerActivity;
import java.util.ArrayList;
import java.util.HashMap;

public class KViewHD extends Activity
{
	private int                 m_nOrientation=0;
	PopupWindow                 mBottomToolbarBtnSetup=null;
	ThreadEventView[]		   mthreadArrayEventView=null;
	ArrayList<HashMap<String, Object>> mlistDVR=null;
	final DisplayInfo mDisplayInfo;
	
	final MyDVRInfo[] mdvrinfoDVRs;
	final MyDVRInfo[] m_dvrinfoList;
	int m_nCountOfDVR=0;
	
	

	/**
	 * Brings each device slot's event thread in line with its state. A thread is started for a
	 * device with events enabled that has none, and stopped when the device disables events or its
	 * slot is empty. mthreadArrayEventView must be at least as long as mdvrinfoDVRs.
	 */
	void layoutEventThreadStart()
	{
		for(int nDVRIndex=0; nDVRIndex<this.mdvrinfoDVRs.length; nDVRIndex++)
		{
			if(this.mdvrinfoDVRs[nDVRIndex]!=null)
			{
				if(this.mthreadArrayEventView[nDVRIndex]==null)
				{
					if(this.mdvrinfoDVRs[nDVRIndex].isEventEnable())
					{
						this.mthreadArrayEventView[nDVRIndex]=new ThreadEventView(nDVRIndex);
					}
				}
				else
				{
					if(!this.mdvrinfoDVRs[nDVRIndex].isEventEnable())
					{
						this.mthreadArrayEventView[nDVRIndex].setStop();
						this.mthreadArrayEventView[nDVRIndex]=null;
					}
				}
			}
			else
			{
				if(this.mthreadArrayEventView[nDVRIndex]!=null)
				{
					this.mthreadArrayEventView[nDVRIndex].setStop();
					this.mthreadArrayEventView[nDVRIndex]=null;
				}
			}
		}
	}
	
	/**
	 * Stops every event thread and clears its slot, so the next layoutEventThreadStart creates
	 * fresh ones.
	 */
	void layoutEventThreadStop()
	{
		int nIndex=0;
		for(nIndex=0; nIndex<this.mdvrinfoDVRs.length; nIndex++)
		{
			if(this.mthreadArrayEventView[nIndex]!=null)
			{
				this.mthreadArrayEventView[nIndex].setStop();
				this.mthreadArrayEventView[nIndex]=null;
			}
		}
	}
	
    private final int[] m_na16ChDVR;
    private final int[] m_na16ChDVRe;
    private final int[] m_na08ChDVR;
    private final int[] m_na08ChDVRe;
    private final int[] m_na04ChDVR;
    private final int[] m_na04ChDVRe;
	
    byte m_byViewOffset=0;
    short m_shCountOfViewChannel=0;
	
	
	
	/**
	 * Rounds m_byViewOffset down to the first channel of its page, e.g. offset 10 with 4 channels
	 * per page gives page 2 and offset 8. byChannelPerPage must be nonzero, or the division throws
	 * ArithmeticException. Nothing changes while no channel is in the view list.
	 */
	void viewOffsetChannel(byte byChannelPerPage)
	{
		if(m_shCountOfViewChannel>0)
		{
			byte byTotalPages=(byte)(m_shCountOfViewChannel/byChannelPerPage);
			if(byTotalPages%byChannelPerPage!=0) byTotalPages++;
			byte byOffset=0;
			if(byTotalPages>0)
			{
				byte byCurrentPage=(byte)(m_byViewOffset/byChannelPerPage);
				byOffset=(byte)(byCurrentPage*byChannelPerPage);
			}
			m_byViewOffset=byOffset;
		}
	}	
	
	/**
	 * Each row reads "alias (selected count)". A null list view is ignored.
	 */
	void listviewDVR(ListView lvDVR)
	{
		if(lvDVR!=null)
		{
			String[] szaDVR=new String[m_nCountOfDVR];
			for(int nDVR=0; nDVR<m_nCountOfDVR; nDVR++)
			{
				szaDVR[nDVR]=m_dvrinfoList[nDVR].szAlias+" ("+m_dvrinfoList[nDVR].byCountOfSelectedChannels+")";
			}
			ArrayAdapter<String> adapterDVR=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, szaDVR);
			lvDVR.setAdapter(adapterDVR);
			lvDVR.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}
	
	/**
	 * Resets the count, then adds every selected channel, in DVR order and then channel order.
	 * Channel numbers are 1-based here, so index 0 is passed as 1.
	 */
	void viewBuildViewList()
	{
		m_shCountOfViewChannel=0;
		for(int nDVR=0; nDVR<m_nCountOfDVR; nDVR++)
		{
			for(short shChannel=0; shChannel<m_dvrinfoList[nDVR].model.byNumberOfVideos; shChannel++)
			{
				if(m_dvrinfoList[nDVR].boolarySelectedChannel[shChannel])
				{
					cvlAdd(m_dvrinfoList[nDVR].shDVR, (short)(shChannel+1));
				}
			}
		}
	}
	
	/**
	 * requestWindowFeature has to run before the content view is set, or Android throws.
	 */
	void screenFull()
	{
		{
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	void dvrSetupOnEditOK()
	{
		// This does nothing unless the setup popup has been created.
		if(mBottomToolbarBtnSetup==null) return;
		ListView lvDVRList=(ListView)(mBottomToolbarBtnSetup.getContentView()).findViewById(R.id.listViewDVRList);
		
		HashMap<String, Object> item=mlistDVR.get(0);
		item.remove("pic");
		item.remove("title");
		item.put("pic", R.drawable.ico_dvr);
		item.put("title", "test");
		item.put("ip", m_dvrinfoList[0].szAddress);
		mlistDVR.set(0, item);
		lvDVRList.invalidateViews();
	}
	void toastMessage(String szMessage)
	{
		Toast toastMsg=Toast.makeText(getApplicationContext(), szMessage, Toast.LENGTH_LONG);
		toastMsg.show();
	}
    
	/**
	 * nSelected is an index into mdvrinfoDVRs, not a list position. It must point to a non-null
	 * device.
	 */
	void remoteplaySelectDeviceOK(int nSelected)
	{
        logMsg(nSelected+"."+mdvrinfoDVRs[nSelected].szAlias);

    	
    	
        Intent     intent = null;
        Bundle    bundle = null;
        
        intent=new Intent();
        intent.setClass(getApplicationContext(), EvviDorRemotePlayerActivity.class);
        
        bundle=new Bundle();
        bundle.putString("RemotePlayAddress", mdvrinfoDVRs[nSelected].szAddress);
        bundle.putString("RemotePlayPort", Integer.toString(mdvrinfoDVRs[nSelected].nMediaPort));
        bundle.putString("RemotePlayUsername", mdvrinfoDVRs[nSelected].szMediaUsername);
        bundle.putString("RemotePlayPassword", mdvrinfoDVRs[nSelected].szMediaPassword);
        bundle.putInt("ChannelAmount", mdvrinfoDVRs[nSelected].model.byNumberOfVideos);
		bundle.putInt("Orientation", m_nOrientation);
		// The bundle holds only ints, so DPI is scaled by 100 and truncated, e.g. 1.5 becomes 150.
		int ndpi100X=(int)(mDisplayInfo.fDPIX*100);
		int ndpi100Y=(int)(mDisplayInfo.fDPIY*100);
		// portrait values are the landscape ones with the axes swapped
		bundle.putInt("PortraitPixelWidth", mDisplayInfo.nPixelHeight);
		bundle.putInt("PortraitPixelHeight", mDisplayInfo.nPixelWidth);
		bundle.putInt("PortraitDPWidth", mDisplayInfo.ndpY);
		bundle.putInt("PortraitDPHeight", mDisplayInfo.ndpX);
		bundle.putInt("PortraitDPIX", ndpi100Y);
		bundle.putInt("PortraitDPIY", ndpi100X);
		bundle.putInt("LandscapePixelWidth", mDisplayInfo.nPixelWidth);
		bundle.putInt("LandscapePixelHeight", mDisplayInfo.nPixelHeight);
		bundle.putInt("LandscapeDPWidth", mDisplayInfo.ndpX);
		bundle.putInt("LandscapeDPHeight", mDisplayInfo.ndpY);
		bundle.putInt("LandscapeDPIX", ndpi100X);
		bundle.putInt("LandscapeDPIY", ndpi100Y);
        intent.putExtras(bundle);

        startActivity(intent);
	}
    
	void remoteplaySelectDevice(View vParent)
	{

		View vAlert=View.inflate(vParent.getContext(), R.layout.dialog_dvr_select_remoteplay, null);
 	    
 	    ImageButton  btnCancel=(ImageButton)vAlert.findViewById(R.id.buttonCancel);
 	    ListView lvDVRList=(ListView)vAlert.findViewById(R.id.listViewDVRList);
 	    
        ArrayList<HashMap<String, Object>> arrayListDVR = new ArrayList<HashMap<String, Object>>();
        int naDVRIndex[]=new int[16];
	  	DVRModel.NS401.groupOfModel();
	  	DVRModel.BR401.groupOfModel();
	  	int nNSBRDevice=0;
       	HashMap<String, Object> item;
	  	// Only devices whose model passes rxRemotePlay are listed. Every naDVRIndex slot that is
	  	// reached starts at -1, so a list position with no device maps to -1.
	  	for(int n=0; n<this.mdvrinfoDVRs.length; n++)
        {
    		naDVRIndex[n]=-1;
        	if(mdvrinfoDVRs[n]!=null)
        	{
            	mdvrinfoDVRs[n].model.getProduct();
            	if(mdvrinfoDVRs[n].model.rxRemotePlay())
            	{
            		// list position -> device index
            		naDVRIndex[nNSBRDevice]=n;
                    nNSBRDevice++;
            		
                    item = new HashMap<String, Object>();
                    item.put(
                    		"pic",
                    		dvrGetIcoId(mdvrinfoDVRs[n].isEventEnable(), mdvrinfoDVRs[n].model.byNumberOfVideos, mdvrinfoDVRs[n].byCountOfSelectedChannels)
                		);

                    item.put("title", mdvrinfoDVRs[n].szAlias);
                    item.put("ip", mdvrinfoDVRs[n].szAddress);
                    arrayListDVR.add(item);
        		}
        	}
        }
	  
        SimpleAdapter   adapter=
        		new SimpleAdapter(
            		vParent.getContext(), 
        			arrayListDVR,
        			R.layout.dvr_list_item,
        			new String[]{"pic", "title", "ip"}, 
        			new int[]{R.id.imageView1, R.id.textView1, R.id.textView2}
    		);
	  
	  
 	    lvDVRList.setAdapter(adapter);
 	    
 	    AlertDialog.Builder	builder=new AlertDialog.Builder(vParent.getContext());
 	    
 		builder.setView(vAlert);
 	    // The click handlers below capture this dialog so they can dismiss it.
 	    final AlertDialog	dialog=builder.create();
 	    dialog.show();
 	    
 	    
 	    lvDVRList.setOnItemClickListener(
		    new AdapterView.OnItemClickListener()
		    {
		        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		        {    
		    		dialog.dismiss();
		    		// Positions beyond the map, or mapped to -1, just close the dialog without
		    		// starting playback.
		    		if(arg2>=naDVRIndex.length)
		    		{
		    		}
		    		else
		    		{
		    			if(naDVRIndex[arg2]>-1)
		    			{
		    				remoteplaySelectDeviceOK(naDVRIndex[arg2]);
		    			}
		    		}
		      	}
		      }
		    );
	  	  
	    btnCancel.setOnClickListener
 	    (
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
	            	dialog.dismiss();
	
				}
			}
		);
	  	  
        		
	}
	
	void dvrSetupDeleteDVR(View vParent)
	{
		


		View vAlert=LayoutInflater.from(vParent.getContext()).inflate(R.layout.dialog_dvr_delete, null);
 	    
 	    ImageButton  btnCancel=(ImageButton)vAlert.findViewById(R.id.buttonCancel);
 	    ImageButton  btnOK=(ImageButton)vAlert.findViewById(R.id.buttonOK);
 	    ListView lvDVRListDel=(ListView)vAlert.findViewById(R.id.listViewDVRList);
 	    
		// One delete mark per row. This assumes mlistDVR has at least m_nCountOfDVR entries, in
		// the same order as m_dvrinfoList.
		final boolean[] boolaryDel=new boolean[m_nCountOfDVR];
		
        ArrayList<HashMap<String, Object>> arrayListDVR = new ArrayList<HashMap<String, Object>>();
       	HashMap<String, Object> item;
       	HashMap<String, Object> itemOrg;
	  	// The rows are copied into new maps, so swapping a row's icon to mark it for deletion
	  	// leaves mlistDVR's icons as they were.
	  	for(int n=0; n<m_nCountOfDVR; n++)
        {
	  		boolaryDel[n]=false;
   			item=new HashMap<String, Object>();
   			itemOrg=mlistDVR.get(n);
            item.put(
            		"pic",
            		itemOrg.get("pic")
        		);

            item.put("title", itemOrg.get("title"));
            item.put("ip", itemOrg.get("ip"));
            arrayListDVR.add(item);
        }
	  
       	final SimpleAdapter adapter=
        		new SimpleAdapter(
            		vParent.getContext(), 
        			arrayListDVR,
        			R.layout.dvr_list_item,
        			new String[]{"pic", "title", "ip"}, 
        			new int[]{R.id.imageView1, R.id.textView1, R.id.textView2}
    		);
	  
	  
 	    lvDVRListDel.setAdapter(adapter);
 	    
 	    AlertDialog.Builder	builder=new AlertDialog.Builder(vParent.getContext());
 	    
 		builder.setView(vAlert);
 	    final AlertDialog	dialog=builder.create();
 	    dialog.show();
 	    
 	    
 	    lvDVRListDel.setOnItemClickListener(
		    new AdapterView.OnItemClickListener()
		    {
		        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		        {   
		        	// toggle the delete mark and its icon
		        	if(boolaryDel[arg2])
		        	{
		        		boolaryDel[arg2]=false;
                        HashMap<String, Object> item=arrayListDVR.get(arg2);
                        item.remove("pic");
                        item.put(
                        		"pic",
                        		mlistDVR.get(arg2).get("pic")
                    		);
                        arrayListDVR.set(arg2, item);
		        	}
		        	else
		        	{
		        		boolaryDel[arg2]=true;
                        HashMap<String, Object> item=arrayListDVR.get(arg2);
                        item.remove("pic");
                        item.put("pic", R.drawable.ico_dvr_delete_normal);
                        arrayListDVR.set(arg2, item);
		        	}
		    		lvDVRListDel.invalidateViews();
		      	}
		      }
		    );
		    
	    btnCancel.setOnClickListener
 	    (
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
	            	dialog.dismiss();
	
				}
			}
		);
	    
	    btnOK.setOnClickListener
 	    (
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
					// Deletions take effect only here; Cancel drops the marks. Devices are nulled
					// first and the list is rebuilt only after dvrDefragment, using the count it
					// leaves behind.
					boolean boolReload=false;
					for(int n=0; n<m_nCountOfDVR; n++)
					{
						if(boolaryDel[n])
						{
							boolReload=true;
							cvlDelDVR(m_dvrinfoList[n].shDVR);
							m_dvrinfoList[n]=null;
						}
					}
					if(boolReload)
					{
						dvrDefragment();
						mlistDVR.clear();
	                	HashMap<String, Object> item;
						for(int n=0; n<m_nCountOfDVR; n++)
	                	{
	            			item=new HashMap<String, Object>();
	                        item.put("pic", dvrGetIcoId(m_dvrinfoList[n].isEventEnable(), m_dvrinfoList[n].model.byNumberOfVideos, m_dvrinfoList[n].byCountOfSelectedChannels));
	                        item.put("title", m_dvrinfoList[n].szAlias);
	                        item.put("ip", m_dvrinfoList[n].szAddress);
	                        mlistDVR.add(item);
	                	}
	                	// Refresh the setup popup's list only if it exists.
	                	if(mBottomToolbarBtnSetup!=null)
	                	{
	    					ListView lvDVRList=(ListView)(mBottomToolbarBtnSetup.getContentView()).findViewById(R.id.listViewDVRList);
	    					lvDVRList.invalidateViews();
	                	}
					}
	            	dialog.dismiss();
	
				}
			}
		);
	  	  
      		
	}
	
	/**
	 * Picks the icon for a device from its channel count and how many channels are selected. The
	 * arrays are indexed by the selected count, 0 through N, so each one needs N+1 entries.
	 * Negative counts are treated as 0. Counts above N, or channel counts other than 4, 8 and 16,
	 * fall back to ico_dvr.
	 */
	final int dvrGetIcoId(boolean isEventEnable, int nNumberOfVideos, int nCountOfSelectedChs)
	{
		int nIcoId=R.drawable.ico_dvr;
		if(nCountOfSelectedChs<0) nCountOfSelectedChs=0;
		if(isEventEnable)
		{
			switch(nNumberOfVideos)
			{
			case 16:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na16ChDVRe[nCountOfSelectedChs];
            	break;
			case 8:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na08ChDVRe[nCountOfSelectedChs];
            	break;
			case 4:
				if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na04ChDVRe[nCountOfSelectedChs];
				break;
			}
		}
		else
		{
			switch(nNumberOfVideos)
			{
			case 16:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na16ChDVR[nCountOfSelectedChs];
            	break;
			case 8:
            	if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na08ChDVR[nCountOfSelectedChs];
            	break;
			case 4:
				if(nCountOfSelectedChs<=nNumberOfVideos) nIcoId=m_na04ChDVR[nCountOfSelectedChs];
				break;
			}
		}
		return nIcoId;
	}

}
