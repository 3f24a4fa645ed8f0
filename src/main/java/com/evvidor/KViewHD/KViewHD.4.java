package com.evvidor.KViewHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class KViewHD extends Activity {
    String                      mszPathKViewHD;
    ArrayList<HashMap<String, Object>> mlistDVR;
    short                       m_shNextDVR;                    //最新的裝置編號(緩存)
    int                         m_nCountOfDVR;                  //裝置總數
    short                       m_shCountOfViewChannel;         //正在監看影像路數
    final MyDVRInfo[]           m_dvrinfoList;
    final MyDVRInfo[]           mdvrinfoDVRs;
    private final IndexDVRModel mIndexDVRModel;
    /**
     * Index of the first visible thread slot. It can go negative before it is wrapped in
     * layoutViewThreadDisplay.
     */
    byte mbyteViewOffset;
    /**
     * Number of thread slots filled from index 0 by layoutViewThreadInit.
     */
    short mshortCountOfViewChannel;
    ThreadChannel[]             mthreadArrayChannel;            //影音緩存執行緒
    long[]                      m_laClickTime;
    private boolean             mboolIniChanged;
    private VideoViewObjs[]     mViewObj;
    String                      mszRecordFoldername;            //錄影資料夾名
    String                      mszSnapshotFoldername;          //截圖資料夾名
    Handler                     mhandlerUpdate;

    void demositeAdd4() {
        // Demo entries are only added on a first run: no DVRs yet and the next number still 1.
        if (m_shNextDVR == 1 && m_nCountOfDVR < 1) {
            MyDVRInfo myDVRInfo = new MyDVRInfo();
            // One MyDVRInfo object is refilled and passed to dvrAdd for every demo entry. Fields
            // not reassigned, such as channel flags, carry over from the previous entry.
            myDVRInfo.shDVR                            = 1;
            myDVRInfo.szAlias                          = "KView Demo";
            myDVRInfo.szAddress                        = "dvr-demo.example";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "guest";
            myDVRInfo.szMediaPassword                  = "<demo-password>";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("BR401");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            // The count of 4 matches the four flags set above. It also indexes the list icon.
            myDVRInfo.byCountOfSelectedChannels        = 4;
            // cvlAdd takes 1-based channel numbers, which match flags 0 to 3.
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(false);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);

            myDVRInfo.shDVR                            = 2;
            myDVRInfo.szAlias                          = "SHA test";
            myDVRInfo.szAddress                        = "dvr-test.example";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "admin";
            myDVRInfo.szMediaPassword                  = "";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("BR1601");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(true);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);

            myDVRInfo.shDVR                            = 3;
            myDVRInfo.szAlias                          = "NS801 Demo";
            myDVRInfo.szAddress                        = "203.0.113.1";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "guest";
            myDVRInfo.szMediaPassword                  = "<demo-password>";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("NS801");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(true);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);

            myDVRInfo.shDVR                            = 4;
            myDVRInfo.szAlias                          = "SHA-V2 Demo";
            myDVRInfo.szAddress                        = "203.0.113.2";
            myDVRInfo.nMobilePort                      = 10080;
            myDVRInfo.szMobileUsername                 = "guest";
            myDVRInfo.szMobilePassword                 = "<guest-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "admin";
            myDVRInfo.szMediaPassword                  = "";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA108.V2");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            myDVRInfo.boolarySelectedChannel[1]        = true;
            myDVRInfo.boolarySelectedChannel[2]        = true;
            myDVRInfo.boolarySelectedChannel[3]        = true;
            myDVRInfo.byCountOfSelectedChannels        = 4;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            cvlAdd(myDVRInfo.shDVR, (short)2);
            cvlAdd(myDVRInfo.shDVR, (short)3);
            cvlAdd(myDVRInfo.shDVR, (short)4);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(true);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);
        }
    }
    //BR401
    void demositeAdd1() {
        if (m_shNextDVR == 1 && m_nCountOfDVR < 1) {
            MyDVRInfo myDVRInfo = new MyDVRInfo();
            myDVRInfo.shDVR                            = 1;
            myDVRInfo.szAlias                          = "KView Demo";
            myDVRInfo.szAddress                        = "dvr-demo.example";
            myDVRInfo.nMobilePort                      = 18004;
            myDVRInfo.szMobileUsername                 = "admin";
            myDVRInfo.szMobilePassword                 = "<demo-password>";
            myDVRInfo.nMediaPort                       = 9000;
            myDVRInfo.szMediaUsername                  = "guest";
            myDVRInfo.szMediaPassword                  = "<demo-password>";
            myDVRInfo.model                            = mIndexDVRModel.modelFromName("BR401");
            myDVRInfo.boolarySelectedChannel[0]        = true;
            // Only the first channel is selected, so the count is 1 and only channel 1 is added.
            myDVRInfo.boolarySelectedChannel[1]        = false;
            myDVRInfo.boolarySelectedChannel[2]        = false;
            myDVRInfo.boolarySelectedChannel[3]        = false;
            myDVRInfo.byCountOfSelectedChannels        = 1;
            cvlAdd(myDVRInfo.shDVR, (short)1);
            myDVRInfo.setCanDelete(true);
            myDVRInfo.setCanModify(false);
            myDVRInfo.setEventEnable(false);
            dvrAdd(myDVRInfo, true);
            // Marks the settings as changed after the demo entry is added.
            mboolIniChanged = true;
        }
    }
    void Test() {
        // Only address, login and model are set here. Channel selections and media fields keep
        // their defaults. The same object is refilled for all three entries.
        MyDVRInfo myDVRInfo = new MyDVRInfo();
        myDVRInfo.shDVR                            = 1;
        myDVRInfo.szAlias                          = "Home";
        myDVRInfo.szAddress                        = "192.168.3.131";
        myDVRInfo.nMobilePort                      = 10080;
        myDVRInfo.szMobileUsername                 = "Guest";
        myDVRInfo.szMobilePassword                 = "<guest-password>";
        myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA104.V2");
        dvrAdd(myDVRInfo, false);

        myDVRInfo.shDVR                            = 2;
        myDVRInfo.szAlias                          = "104v1";
        myDVRInfo.szAddress                        = "203.0.113.3";
        myDVRInfo.nMobilePort                      = 10080;
        myDVRInfo.szMobileUsername                 = "Guest";
        myDVRInfo.szMobilePassword                 = "<guest-password>";
        myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA104");
        dvrAdd(myDVRInfo, false);

        myDVRInfo.shDVR                            = 3;
        myDVRInfo.szAlias                          = "104v2";
        myDVRInfo.szAddress                        = "203.0.113.2";
        myDVRInfo.nMobilePort                      = 10080;
        myDVRInfo.szMobileUsername                 = "Guest";
        myDVRInfo.szMobilePassword                 = "<guest-password>";
        myDVRInfo.model                            = mIndexDVRModel.modelFromName("SHA104.V2");
        dvrAdd(myDVRInfo, false);
    }

    void messagebox(String szTitle, String szMessage, String szButton) {
        // The positive button does nothing extra; the dialog closes when it is clicked.
        new AlertDialog.Builder(this).setTitle(szTitle).setMessage(szMessage)
                .setPositiveButton(szButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    void folderCheck() {
        File fileDir1;
        File fileDir2;

        fileDir2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Falls back to the Pictures folder when DCIM does not exist. The results of mkdirs are
        // not checked.
        if (fileDir2.exists() == false) {   //取不到再按圖片路徑
            fileDir2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        fileDir1 = new File(fileDir2.getPath() + "/KViewHD");
        if (fileDir1.exists() == false) { fileDir1.mkdirs(); }

        // Later file paths for snapshots and recordings are built under this folder.
        mszPathKViewHD = fileDir1.getPath();                        //儲存KView對外儲存的資料夾名稱

        // Folder name fields must be set before this call. A null name would be joined as the text
        // "null" and create a folder of that name.
        fileDir2 = new File(fileDir1.getPath() + "/" + mszSnapshotFoldername);      //截圖資料夾
        if (fileDir2.exists() == false) { fileDir2.mkdirs(); }
        fileDir2 = new File(fileDir1.getPath() + "/" + mszRecordFoldername);        //影片檔
        if (fileDir2.exists() == false) { fileDir2.mkdirs(); }
    }

    void initVariables() {
        //listDVR初始化
        if (m_shNextDVR < 0) { m_shNextDVR = 0; }
        if (m_nCountOfDVR < 0) { m_nCountOfDVR = 0; }
        if (m_shCountOfViewChannel < 0) { m_shCountOfViewChannel = 0; }   //總監看影像路數

        int nIndex;
        // Click times start at the init time rather than 0, so the first interval is measured from
        // startup.
        for (nIndex = 0; nIndex < m_laClickTime.length; nIndex++) {    //雙擊時間先紀錄為初始時間
            m_laClickTime[nIndex] = System.currentTimeMillis();
        }

        folderCheck();

        // Appends to mlistDVR without clearing it. Rows follow the m_dvrinfoList index order, and
        // null slots are skipped.
        for (nIndex = 0; nIndex < m_dvrinfoList.length; nIndex++) {
            if (m_dvrinfoList[nIndex] != null) {
                HashMap<String, Object> mapitem = new HashMap<String, Object>();
                int nPic = R.drawable.ico_dvr;
                final int na16ChDVR[] = {R.drawable.ico_dvr_16_0,  R.drawable.ico_dvr_16_1,  R.drawable.ico_dvr_16_2,  R.drawable.ico_dvr_16_3,
                        R.drawable.ico_dvr_16_4,  R.drawable.ico_dvr_16_5,  R.drawable.ico_dvr_16_6,  R.drawable.ico_dvr_16_7,
                        R.drawable.ico_dvr_16_8,  R.drawable.ico_dvr_16_9,  R.drawable.ico_dvr_16_10, R.drawable.ico_dvr_16_11,
                        R.drawable.ico_dvr_16_12, R.drawable.ico_dvr_16_13, R.drawable.ico_dvr_16_14, R.drawable.ico_dvr_16_15,
                        R.drawable.ico_dvr_16_16};
                final int na16ChDVRe[] = {R.drawable.ico_dvr_16_0e,  R.drawable.ico_dvr_16_1e,  R.drawable.ico_dvr_16_2e,  R.drawable.ico_dvr_16_3e,
                        R.drawable.ico_dvr_16_4e,  R.drawable.ico_dvr_16_5e,  R.drawable.ico_dvr_16_6e,  R.drawable.ico_dvr_16_7e,
                        R.drawable.ico_dvr_16_8e,  R.drawable.ico_dvr_16_9e,  R.drawable.ico_dvr_16_10e, R.drawable.ico_dvr_16_11e,
                        R.drawable.ico_dvr_16_12e, R.drawable.ico_dvr_16_13e, R.drawable.ico_dvr_16_14e, R.drawable.ico_dvr_16_15e,
                        R.drawable.ico_dvr_16_16e};

                final int na08ChDVR[] = {R.drawable.ico_dvr_8_0, R.drawable.ico_dvr_8_1, R.drawable.ico_dvr_8_2,
                        R.drawable.ico_dvr_8_3, R.drawable.ico_dvr_8_4, R.drawable.ico_dvr_8_5,
                        R.drawable.ico_dvr_8_6, R.drawable.ico_dvr_8_7, R.drawable.ico_dvr_8_8};
                final int na08ChDVRe[] = {R.drawable.ico_dvr_8_0e, R.drawable.ico_dvr_8_1e, R.drawable.ico_dvr_8_2e,
                        R.drawable.ico_dvr_8_3e, R.drawable.ico_dvr_8_4e, R.drawable.ico_dvr_8_5e,
                        R.drawable.ico_dvr_8_6e, R.drawable.ico_dvr_8_7e, R.drawable.ico_dvr_8_8e};

                final int na04ChDVR[] = {R.drawable.ico_dvr_4_0, R.drawable.ico_dvr_4_1, R.drawable.ico_dvr_4_2, R.drawable.ico_dvr_4_3, R.drawable.ico_dvr_4_4};
                final int na04ChDVRe[] = {R.drawable.ico_dvr_4_0e, R.drawable.ico_dvr_4_1e, R.drawable.ico_dvr_4_2e, R.drawable.ico_dvr_4_3e, R.drawable.ico_dvr_4_4e};
                // Icon arrays are indexed by the number of selected channels, 0 to N, so each
                // holds N+1 entries. byCountOfSelectedChannels must stay within 0 to
                // byNumberOfVideos. Models other than 4, 8 or 16 videos keep the generic icon. The
                // e variants are used when events are enabled.
                if (m_dvrinfoList[nIndex].isEventEnable() == true) {
                    switch (m_dvrinfoList[nIndex].model.byNumberOfVideos) {
                        case 4:
                            nPic = na04ChDVRe[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 8:
                            nPic = na08ChDVRe[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 16:
                            nPic = na16ChDVRe[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                    }
                }
                else {
                    switch (m_dvrinfoList[nIndex].model.byNumberOfVideos) {
                        case 4:
                            nPic = na04ChDVR[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 8:
                            nPic = na08ChDVR[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                        case 16:
                            nPic = na16ChDVR[m_dvrinfoList[nIndex].byCountOfSelectedChannels];
                            break;
                    }
                }
                // Each row holds the keys pic, title and ip.
                mapitem.put("pic",   nPic);
                mapitem.put("title", m_dvrinfoList[nIndex].szAlias);
                mapitem.put("ip",    m_dvrinfoList[nIndex].szAddress);
                mlistDVR.add(mapitem);
            }
        }
    }

    void connectionStop() {
        // Removes only pending messages with code 1000. Messages already being handled are not
        // affected.
        mhandlerUpdate.removeMessages(1000);
    }
    void layoutDisplayClear() {
        // Every view field may be null, so each one is checked before it is cleared.
        if (mViewObj != null) {
            for (int nIndex = 0; nIndex < mViewObj.length; nIndex++) {
                if (mViewObj[nIndex] != null) {
                    if (mViewObj[nIndex].tvTitle != null) { mViewObj[nIndex].tvTitle.setText(""); }
                    if (mViewObj[nIndex].tvStatus != null) { mViewObj[nIndex].tvStatus.setText(""); }
                    if (mViewObj[nIndex].tvConnection != null) { mViewObj[nIndex].tvConnection.setText(""); }
                    if (mViewObj[nIndex].imageView != null) { mViewObj[nIndex].imageView.setImageBitmap(null); }
                    if (mViewObj[nIndex].btnRecord != null) { mViewObj[nIndex].btnRecord.setVisibility(View.INVISIBLE); }
                    if (mViewObj[nIndex].btnRecording != null) { mViewObj[nIndex].btnRecording.setVisibility(View.INVISIBLE); }
                    if (mViewObj[nIndex].btnSnapshot != null) { mViewObj[nIndex].btnSnapshot.setVisibility(View.INVISIBLE); }
                    if (mViewObj[nIndex].btnPlayback != null) { mViewObj[nIndex].btnPlayback.setVisibility(View.INVISIBLE); }

                }
            }
        }
    }

    /**
     * 將列表[裝置清單]複製到[各處現行裝置清單]
     */
    void layoutListDVRs() {
        //將列表[裝置清單]複製到[各處現行裝置清單]
        int nDVRIndex;
        for (nDVRIndex = 0; nDVRIndex < mdvrinfoDVRs.length; nDVRIndex++) {
            // Indexes beyond m_dvrinfoList, and null entries, set the working copy to null, so
            // DVRs removed from the list drop out here as well.
            if (nDVRIndex < m_dvrinfoList.length) {  //有這個裝置的index
                if (m_dvrinfoList[nDVRIndex] != null) {
                    if (mdvrinfoDVRs[nDVRIndex] == null) { mdvrinfoDVRs[nDVRIndex] = new MyDVRInfo(); }
                    // Copies into the existing object rather than sharing it, so later edits to
                    // the working list leave m_dvrinfoList as it is.
                    if (mdvrinfoDVRs[nDVRIndex] != null) { mdvrinfoDVRs[nDVRIndex].copy(m_dvrinfoList[nDVRIndex]); }
                    else { logMsg("ERROR! memory allocation fail. no memory can be use for DVR informations"); }
                } else { mdvrinfoDVRs[nDVRIndex] = null; }
            }
            else { mdvrinfoDVRs[nDVRIndex] = null; }
        }
    }

    /**
     * 各DVR的影音緩存執行緒初始化，將符合監控需求的路數，一路路建立影音緩存執行緒
     */
    void layoutViewThreadInit() {
        int nThreadIndex = 0;   //指向ThreadArray的index
        int nDVRIndex;
        int nChannelIndex;
        mshortCountOfViewChannel = 0; /*mshortCountOfViewChannel 用來紀錄目前監控的 threadarray channel數量*/
        for (nDVRIndex = 0; nDVRIndex < mdvrinfoDVRs.length; nDVRIndex++) {
            if (mdvrinfoDVRs[nDVRIndex] == null) { continue; }
            int nUsedChannel = 0;
            int nMaxConnect = mdvrinfoDVRs[nDVRIndex].model.byVideoMaxActivates;
            int nMaxChannelNumber = mdvrinfoDVRs[nDVRIndex].model.byNumberOfVideos;
            for (nChannelIndex = 0; nChannelIndex < nMaxChannelNumber; nChannelIndex++) {  //只取有選的路數
                // Two caps apply: the total number of thread slots, and byVideoMaxActivates per
                // DVR. Only selected channels count toward the per-DVR cap. With a cap of 4 and
                // channels 0, 2, 5, 9 and 12 selected, channels 1, 3, 6 and 10 get threads.
                if ((nThreadIndex < mthreadArrayChannel.length) &&               //不超過設定上限
                        (nUsedChannel < nMaxConnect)) { //不超過各DVR的上限建立連接數
                    // boolarySelectedChannel must hold at least byNumberOfVideos entries for this
                    // model.
                    if (mdvrinfoDVRs[nDVRIndex].boolarySelectedChannel[nChannelIndex] == true) {  //被選擇要監控
                        // Threads are packed from slot 0 with no gaps. The display offset logic
                        // relies on mshortCountOfViewChannel being the count of those leading
                        // slots.
                        mthreadArrayChannel[nThreadIndex] = new ThreadChannel();    // 建立執行緒
                        mthreadArrayChannel[nThreadIndex].mnMyIndex = nThreadIndex;
                        mthreadArrayChannel[nThreadIndex].mshortDVRIndex = (short)nDVRIndex;
                        //通道編號從 1開始, 所以nChannelIndex + 1
                        mthreadArrayChannel[nThreadIndex].mshortChannelNumber = (short) (nChannelIndex + 1);
                        // Each thread starts as soon as its DVR and channel fields are set. Those
                        // fields must be assigned before start so the thread never reads them
                        // unset.
                        mthreadArrayChannel[nThreadIndex].start();    //開始執行
                        nUsedChannel++; //總連接數 + 1
                        nThreadIndex++; //目前的thread總數 + 1
                    }
                }
            }
        }
        // Thread slots from this count onward are left untouched here.
        mshortCountOfViewChannel = (short)nThreadIndex;       //紀錄影音緩存執行緒路數
    }

    /**
     * 影音緩存執行緒終止
     */
    void layoutViewThreadDestroy() {
        int nThreadIndex;
        for (nThreadIndex = 0; nThreadIndex < mthreadArrayChannel.length; nThreadIndex++) {
            if (mthreadArrayChannel[nThreadIndex] != null) {
                // The slot is cleared after threadEnd so later null checks skip the ended thread.
                mthreadArrayChannel[nThreadIndex].threadEnd();
                mthreadArrayChannel[nThreadIndex] = null;
            }
        }
    }

    /**
     * 不同分割表示法時設定影音緩存執行緒要顯示哪幾路
     * @param byteNumberOfView 顯示的視窗數
     */
    void layoutViewThreadDisplay(byte byteNumberOfView) {
        // A negative view count is treated as 0, which hides every thread.
        if (byteNumberOfView < 0) { byteNumberOfView = 0; }
        if (mbyteViewOffset >= mshortCountOfViewChannel) { mbyteViewOffset = 0; }
        // A negative offset wraps from the end, e.g. 10 channels and offset -4 gives 6. An offset
        // at or past the count wraps to 0 first, so the window always starts inside the created
        // threads when there are any.
        if (mbyteViewOffset < 0) { mbyteViewOffset = (byte)(mbyteViewOffset + mshortCountOfViewChannel); }

        // Threads from the offset up to, but not including, offset plus view count are shown. With
        // offset 4 and 4 views, threads 4 to 7 get view indexes 0 to 3. The window does not wrap
        // back to thread 0 past the end.
        short shortOffsetTop = (short)(mbyteViewOffset + byteNumberOfView);

        for (int nThreadIndex = 0; nThreadIndex < mthreadArrayChannel.length; nThreadIndex++) {
            if (mthreadArrayChannel[nThreadIndex] != null) {
                if ((nThreadIndex >= mbyteViewOffset) &&
                        (nThreadIndex < shortOffsetTop)) {
                    mthreadArrayChannel[nThreadIndex].mboolInvisible = false;
                    mthreadArrayChannel[nThreadIndex].mnViewIndex = nThreadIndex - mbyteViewOffset;
                } else { // out of range , invisible
                    mthreadArrayChannel[nThreadIndex].mboolInvisible = true;
                    // Hidden threads get view index -1 so they are never mapped to a view slot.
                    mthreadArrayChannel[nThreadIndex].mnViewIndex = -1;
                }
            }
        }
    }

    /**
     * byteIndex must be within the thread array. Empty slots are ignored.
     */
    void layoutViewThreadSetFrontView(byte byteIndex, boolean boolFrontView) {
        if (mthreadArrayChannel[byteIndex] != null) {
            mthreadArrayChannel[byteIndex].mboolFrontView = boolFrontView;
        }
    }

    /**
     * The back flag is cleared before the front flag is set. If both indexes are the same, that
     * thread ends up in front.
     */
    void layoutViewThreadSwapFrontView(byte byteToBack, byte byteToFront) {
        if (mthreadArrayChannel[byteToBack] != null) {
            mthreadArrayChannel[byteToBack].mboolFrontView = false;
        }
        if (mthreadArrayChannel[byteToFront] != null) {
            mthreadArrayChannel[byteToFront].mboolFrontView = true;
        }
    }

    // 將顯示偏移對齊到所在頁的第一路
    void layoutOffsetChannel(byte byChannelPerPage) {
        byte byPage = 0;
        byte byOffset = 0;
        if (mthreadArrayChannel.length > 0) {
            // Page count comes from the thread array length, not from mshortCountOfViewChannel, so
            // empty trailing slots still count toward pages.
            byPage = (byte)(mthreadArrayChannel.length / byChannelPerPage);
            if ((byPage % byChannelPerPage) != 0) { byPage = (byte)(byPage + 1); }
            if (byPage > 0) {
                byte byPrePage = (byte)((byte)(mbyteViewOffset / byChannelPerPage));
                // Snaps the offset down to the first slot of its page, e.g. 4 per page and offset
                // 6 gives page 1, so offset 4. Slot arrays shorter than one page leave byPage at
                // 0, so the offset resets to 0.
                byOffset = (byte)(byPrePage * byChannelPerPage);
            }
            mbyteViewOffset = byOffset;
        }
    }
}
