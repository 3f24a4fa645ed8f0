package com.evvidor.KViewHD;

import android.app.Activity;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.evvidor.KViewJNI;

/**
 * Activity state: the DVR list, the channel views shown, layout and toolbar controls, and the
 * threads that feed each view and the event list.
 */
public class KViewHD extends Activity {
	/**
	 * Every final field below must be assigned exactly once before construction ends, and cannot
	 * be changed afterwards.
	 */
	final int m_nMaxOfDVR;
	final int m_nMaxOfViewListChannel;
	final int m_nMaxOfViewAtSametime;
	final int m_nSizeMultiplier;
	private final int ECO_STATE0,ECO_STATE1,ECO_STATE2,ECO_STATE3;
	private final int INILINE_DEF_BytesPerLine;
	private final int INILINE_DEF_BytesPerValue;
	private final int INILINE_DVRInfo1;
	private final int INILINE_AppSetting;
	private final int INILINE_ChList;
	private final int INILINE_DVRInfo2;
	private final int INILINE_DVRInfo1_ints;
	private final int INILINE_DVRInfo1_address;
	private final int INILINE_DVRInfo1_mobile;
	private final int INILINE_DVRInfo1_media;
	private final int INILINE_DVRInfo1_chs;
	private final int INILINE_DVRInfo1_ints2;
	private final int INILINE_AppSetting_1st;
	private final int INILINE_AppSetting_2nd;
	private final int HDANDLERUPDATE_TIME;
	private final int HDANDLERUPDATE_VIEWTITLE;
	private final int HDANDLERUPDATE_ALERTVIEW;
	private final int OneThousandMillis;
	private int mnLayoutVideo;
	boolean mDoubleClickLock;
	ImageView mivAlertViewImage;
	ListView mlvEventView;
	TextView mtvAlertViewConnection;
	TextView mtvAlertViewTitle;
	TextView mtvAlertViewStatus;
	View mbtnAlertViewCH;
	View mbtnAlertViewCHPanel;
	View mbtnAlertViewPTZ;
	View mbtnAlertViewPTZPanel;
	View mbtnAlertViewPlayback;
	View mbtnAlertViewRecord;
	View mbtnAlertViewRecording;
	View mbtnAlertViewSnapshot;
	SimpleAdapter msimpleadapterEventView;
	AlertDialogVideo malertdialogvideoView;
	ImageButton mbtnLayout1x1;
	ImageButton mbtnLayout2x2;
	ImageButton mbtnLayout3x3;
	ImageButton mbtnLayout4x4;
	ImageButton mbtnLayoutPrevious1;
	ImageButton mbtnLayoutNext1;
	ImageButton mbtnLayoutPrevious4;
	ImageButton mbtnLayoutNext4;
	ImageButton mbtnLayoutPrevious9;
	ImageButton mbtnLayoutNext9;
	ImageButton mbtnLayoutReset;
	int mnAlertView;
	private int m_nThreadPTZ;
	private boolean mbooleanViewStarted,mboolEventHappened;
	String mszPathKViewHD,mszRecordFoldername,mszSnapshotFoldername;
	ThreadEcoTimeCounter mthreadEcoTimeCounter;
	//eco mode
	private int mecoCountSeconds;
	private boolean mecoActived;
	private int
		m_nSizeFactorW,
		m_nSizeFactorH,
		m_nSizeW,
		m_nSizeH,
		m_nW100DPI,
		m_nH100DPI,
		m_nOrientation;
	private int mnMaxOfEventItem;	//maximum number of items in the event list
	private long mlVideoLastSwitchTime;
	private int mConfigOrientation;
	final String m_szINI;
	final String m_szHeader;
	/**
	 * As a byte, the view offset holds only -128 to 127.
	 */
	byte m_byViewOffset;
	short	mshortCountOfViewChannel;
	private int	m_nViewSplitModePrevious;
	private int m_nViewSplitModeCurrent;
	private int m_nContentView;
	private DisplayMetrics mDisplayMetrics;
	private KViewJNI mjniKView;
	short	m_shNextDVR;
	byte mbyteViewOffset;
	int m_nCountOfDVR;
	short m_shCountOfViewChannel;
	/**
	 * Final fixes only the array reference; its elements can still be rewritten.
	 */
	final int[] m_naViewList;
	/**
	 * Both arrays on this line are final, so the same rule applies to each.
	 */
	final MyDVRInfo[] m_dvrinfoList,mdvrinfoDVRs;
	private final IndexDVRModel mIndexDVRModel;
	private VideoViewObjs[] mViewObj;
		// widgets belonging to one video view
		class VideoViewObjs {
			TextView tvTitle;
			TextView tvStatus;
			TextView tvConnection;

			ImageView imageView;
			
			View btnRecording;
			View btnRecord;
			View btnSnapshot;
			View btnPlayback;
		}
	ImageView[] m_imageView;
	ThreadChannel[] mthreadArrayChannel;
	ThreadEventView[] mthreadArrayEventView;
	long[] m_laClickTime;	//for doubleclick
	private Time mtimeNow;
	private final int UITASK_RESETVIEW;
	private final int UITASK_LOADVIEWTITLE;
	private boolean mboolIniChanged,mboolIniWritting;
	/**
	 * One map per row, which is the shape SimpleAdapter binds from.
	 */
	ArrayList<HashMap<String,String>> mlistEventView;	//Data array, which are displayed to the user

	ArrayList<HashMap<String,Object>> mlistDVR;
	final DisplayInfo mDisplayInfo;

	private final String m_szLastContentMode;
	private final String m_szLastViewMode;
	PopupWindow mBottomToolbarBtnLayout;
	PopupWindow mBottomToolbarBtnSetup;
	PopupWindow mBottomToolbarBtnEventList;
	PopupWindow mBottomToolbarBtnPlayback;
	PopupWindow mBottomToolbarBtnUsermanual;
	private int m_nBottombarDropdownP;
	private int m_nBottombarDropdownL;
	final int ptz_cmd_stop;
	final int ptz_cmd_zoomin;
	final int ptz_cmd_zoomout;
	final int ptz_cmd_focusnear;
	final int ptz_cmd_focusfar;
	final int ptz_cmd_up;
	final int ptz_cmd_down;
	final int ptz_cmd_left;
	final int ptz_cmd_right;
	/**
	 * These item codes are bytes, so each value must fit in -128 to 127.
	 */
	private final byte INITEM_BLOCK1;
	private final byte INITEM_DVRInfoV1;
	private final byte INITEM_NextDVR;
	private final byte INITEM_ViewMode;
	private final byte INITEM_ViewOffset;
	private final byte INITEM_DVRInfoV2;
	private final byte INITEM_DVRInfoV3;
	/**
	 * The tables come in pairs for 16, 8 and 4 channel DVRs; each plain table has an "e"
	 * counterpart, so a change to one may need a matching change to the other.
	 */
	private final int[] m_na16ChDVR;
	private final int[] m_na16ChDVRe;
	private final int[] m_na08ChDVR;
	private final int[] m_na08ChDVRe;
	private final int[] m_na04ChDVR;
	private final int[] m_na04ChDVRe;
	Handler mhandlerUpdate;
	Handler mhandlerChannel;
	GestureDetector gestureDetector;
}
