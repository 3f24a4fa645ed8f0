package com.evvidor.KViewHD;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KViewHD extends Activity {

// 介面參數
private int m_nContentView;
private int mnLayoutVideo;
short m_shNextDVR; // 下一個可用的DVRID
int m_nCountOfDVR; // 已存在的DVR數目
short m_shCountOfViewChannel; // 已存在的ViewID(CHID)數目
final MyDVRInfo[] m_dvrinfoList; // 觀看的DVR清單
private final IndexDVRModel mIndexDVRModel;
final int[] m_naViewList; // 觀看的CHID清單
byte m_byViewOffset; // 有效的ViewList索引起始索引值

private boolean mboolIniChanged; // 設定參數又改
private boolean mboolIniWritting; // 寫設定參數中

void logMsg(String szMsg) {
  Log.i("KViewHD 2012 UI", szMsg);
}

void dvrAdd(MyDVRInfo mydvrinfo, boolean boolNewDVR) {
  if (m_nCountOfDVR < 64) {
    if (m_dvrinfoList[m_nCountOfDVR] == null) {
      m_dvrinfoList[m_nCountOfDVR] = new MyDVRInfo();
    }
    m_dvrinfoList[m_nCountOfDVR].copy(mydvrinfo);

    // If the copy has no DVR number, it gets m_shNextDVR. The caller's object is updated too.
    if (m_dvrinfoList[m_nCountOfDVR].shDVR < 1) {
      mydvrinfo.shDVR = m_shNextDVR;
      m_dvrinfoList[m_nCountOfDVR].shDVR = m_shNextDVR;
    }
    m_nCountOfDVR++;
    // The next number moves forward only for a new DVR. When 64 entries already exist, the call
    // does nothing.
    if (boolNewDVR) m_shNextDVR++;
  }
}

void dvrDel(short shDVR) {
  for (int n = 0; n < m_nCountOfDVR; n++) {
    if (m_dvrinfoList[n].shDVR == shDVR) {
      m_dvrinfoList[n].shDVR = 0;
      // The slot is nulled, but m_nCountOfDVR is unchanged until dvrDefragment runs.
      m_dvrinfoList[n] = null;
    }
  }
}

void dvrDefragment() {
  int nDeleted = -1;
  int nLeft = 0;
  for (int n = 0; n < m_dvrinfoList.length; n++) {
    if (m_dvrinfoList[n] == null) {
      if (nDeleted == -1) {
        nDeleted = n;
      }
    } else {
      nLeft++;
      if (nDeleted > -1) {
        m_dvrinfoList[nDeleted] = m_dvrinfoList[n];
        m_dvrinfoList[n] = null;
        nDeleted++;
      }
    }
  }
  m_nCountOfDVR = nLeft;
}

boolean cvlAdd(int nID) {
  boolean boolAdded = false;

  if (nID >= 0x00007FFF && (nID&0x0000FFFF) >= 1) {
    if (m_shCountOfViewChannel < 16) {
      m_naViewList[m_shCountOfViewChannel] = nID;
      m_shCountOfViewChannel++;
      boolAdded = true;
    }
  }

  return boolAdded;
}

boolean cvlAdd(short shDVR, short shChannel) {
  boolean boolAdded = false;

  if (shDVR >= 1 && shChannel >= 1) {
    if (m_shCountOfViewChannel < 16) {
// The DVR goes in the high 16 bits and the channel in the low 16. For example, DVR 2 and channel 3
// give 0x00020003.
m_naViewList[m_shCountOfViewChannel] = (int)shDVR<<16;
m_naViewList[m_shCountOfViewChannel] += shChannel;
      m_shCountOfViewChannel++;
      boolAdded = true;
    }
  }

  return boolAdded;
}

void cvlDel(short shDVR, short shChannel) {

  int nToDeleteID =  (int)shDVR<<16;
  nToDeleteID += shChannel;

  for (short n = 0; n < m_shCountOfViewChannel; n++) {
    if (m_naViewList[n] == nToDeleteID) {
      // A zero marks a free slot. The count stays the same until cvlDefragment runs, and only the
      // first match is cleared.
      m_naViewList[n] = 0;
      break;
    }
  }
}

void cvlDelDVR(short shDVR) {
  for (short n = 0; n < m_shCountOfViewChannel; n++) {
    // The unsigned shift takes the DVR number from the high half of the packed ID.
    short shDVRx = (short)(m_naViewList[n]>>>16);
    if (shDVRx == shDVR) {
      m_naViewList[n] = 0;
    }
  }
}

/**
 * Non-zero IDs are moved down in order and the count becomes the number kept. For example, [A,0,B]
 * becomes [A,B,0] with a count of 2.
 */
void cvlDefragment() {
  short n = -1;
  short nLeft = 0;
  for (short c = 0; c < m_naViewList.length; c++) {
    if (m_naViewList[c] == 0) {
      if (n == -1) {
        n = c;
      }
    } else {
      if (n > -1) {
        m_naViewList[n] = m_naViewList[c];
        m_naViewList[c] = 0;
        n++;
      }
      nLeft++;
    }
  }
  m_shCountOfViewChannel = nLeft;
}

/**
 * Big-endian, using at most the first two bytes. For example, {0x01,0x02} gives 258 and
 * {0xFF,0xFF} gives -1. An empty array gives 0.
 */
short bytearray2short(byte[] bytesValue) {
  short shortValue = 0;
  byte n = 2; // 只取short的前兩碼

  if (n >= 1 && bytesValue.length >= 1) {
    if (bytesValue.length < n) n = (byte) bytesValue.length; // 假如長度不足，捨棄x字串尾端的數字

    for (byte i = 0; i < n; i++) {
      shortValue *= 256; // 向左推8位元
      shortValue += ((short) (bytesValue[i] & 0xFF)); // 加上最後8位元(0 ~ 255)
    }
    return shortValue;
  }
  else
  return 0;
}

/**
 * Big-endian, using at most four bytes. For example, {0,0,1,2} gives 258. A shorter array uses the
 * bytes it has.
 */
int bytearray2int(byte[] bytesValue) {
  int intValue = 0;
  byte n = 4; // 只取int的前四碼

  if (n >= 1 && bytesValue.length >= 1) {
    if (bytesValue.length < n) n = (byte) bytesValue.length; // 假如長度不足，捨棄x字串尾端的數字

    for (byte i = 0; i < n; i++) {
      intValue <<= 8; // 向左推8位元
      intValue += (bytesValue[i] & 0xFF); // 加上最後8位元(0 ~ 255)
    }
    return intValue;
  }
  else
  return 0;
}

/**
 * If boolLeft is true, the most significant byte comes first. For example, 0x0102 gives {01,02},
 * and with boolLeft false it gives {02,01}. Only the low byte is taken on each pass, so sign
 * extension from the shift has no effect.
 */
byte[] short2bytearray(short shNumber, boolean boolLeft) {
  byte[] bytesValue = new byte[2];
  // short sh應該是幾個位元組，短整數應該是兩個

  byte i;
  for (i = 0; i < bytesValue.length; i++) { // 一個位元組一個位元組的丟給字元陣列

    byte n;
    if (boolLeft) n = (byte)(bytesValue.length-i-1);
    else n = i;
    bytesValue[n] = (byte) (shNumber & 0xFF); // 丟到陣列（以位元組為單位）
    shNumber >>>= 8; // 右推8位元
  }
  return bytesValue;
}

byte[] int2bytearray(int nNumber, boolean boolLeft) {
  byte[] bytesValue = new byte[4];
  // Integer十六進位為4位元組

  byte i;
  for (i = 0; i < bytesValue.length; i++) { // 一個位元組一個位元組的丟給字元陣列

    byte n;
    if (boolLeft) n = (byte)(bytesValue.length-i-1);
    else n = i;
    bytesValue[n] = (byte) (nNumber & 0xFF); // 丟到陣列（以位元組為單位）
    nNumber >>>= 8; // 右推8位元
  }
  return bytesValue;
}

void iniLineReadChList(byte[] bufFile, int i) {
  int nViewChannelBegin = iniToInt(bufFile, i);
  i+=4; // ViewChannel Begin
  int nViewChannelEnd = iniToInt(bufFile, i);
  i+=4; // ViewChannel End

  if (nViewChannelBegin <= nViewChannelEnd && nViewChannelBegin > 0 && nViewChannelEnd > 0 && nViewChannelBegin < m_naViewList.length && nViewChannelEnd <= m_naViewList.length) {
    while(nViewChannelBegin <= nViewChannelEnd) {
      // Begin and end are 1-based, so entries fill m_naViewList[begin-1] through
      // m_naViewList[end-1].
      m_naViewList[nViewChannelBegin-1] = iniToInt(bufFile, i);
      i+=4; nViewChannelBegin++; // CHID
    }
  }
}

void iniLineReadAppSetting(byte[] bufFile, int i) {
  int n = iniToInt(bufFile, i);
  i+=4; // setting flag
  // The setting flag must be 1, and iniWrite always writes 1. Any other value leaves every setting
  // unchanged.
  if (n == 1) {
m_nContentView = iniToInt(bufFile, i);
    i+=4; // content view
m_shNextDVR = (short)iniToInt(bufFile, i);
    i+=4; // next dvr
m_byViewOffset = (byte)iniToInt(bufFile, i);
    i+=4; // view offset
m_shCountOfViewChannel = (short)iniToInt(bufFile, i);
    i+=4; // count of view channel
mnLayoutVideo = iniToInt(bufFile, i); // count of video layout

    // Any layout other than 1, 4, 9 or 16 falls back to 16.
    if (mnLayoutVideo != 1 && mnLayoutVideo != 4 && mnLayoutVideo != 9
    && mnLayoutVideo != 16) mnLayoutVideo = 16;
  }
}

void iniLineReadDVRInfo1(byte[] bufFile, int i) {
  int nDVRID = iniToInt(bufFile, i); i+=4; // DVR ID
  int nItem = iniToInt(bufFile, i); i+=4; // 欄位:1 別稱//2 網址//3 Mobile//4 Media//5 view channel//6 別稱(Model代碼)

  // Only slots 0 to 15 are accepted from the file. Any other DVR ID drops the record.
  if (nDVRID >= 0 && nDVRID < 16) { // 檢查DVR ID範圍
    if (m_dvrinfoList[nDVRID] == null) {
      m_dvrinfoList[nDVRID] = new MyDVRInfo();
    }

    if (nItem == 1) {
      m_dvrinfoList[nDVRID].shDVR = (short) iniToInt(bufFile, i);
      i+=4;
      DVRModel eMod = DVRModel.fromOrdinal(iniToInt(bufFile, i));
      i+=4;
      m_dvrinfoList[nDVRID].model = mIndexDVRModel.modelFromName(eMod.toString());
      m_dvrinfoList[nDVRID].nFlags = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      // The string length is the word just skipped at i-4. The bytes are decoded with the default
      // charset, the same one getBytes() uses in iniWrite.
      m_dvrinfoList[nDVRID].szAlias = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == 6) {
      m_dvrinfoList[nDVRID].shDVR = (short) iniToInt(bufFile, i);
      i+=4;
      m_dvrinfoList[nDVRID].model = mIndexDVRModel.modelFromHex(iniToInt(bufFile,i));
      i+=4;
      m_dvrinfoList[nDVRID].nFlags = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szAlias = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else

    if (nItem == 2) {
      i+=4;
      m_dvrinfoList[nDVRID].szAddress = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == 3) {
      m_dvrinfoList[nDVRID].nMobilePort = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szMobileUsername = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
      i+=4;
      m_dvrinfoList[nDVRID].szMobilePassword = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == 4) {
      m_dvrinfoList[nDVRID].nMediaPort = iniToInt(bufFile, i);
      i+=4;
      i+=4;
      m_dvrinfoList[nDVRID].szMediaUsername = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
      i+=4;
      m_dvrinfoList[nDVRID].szMediaPassword = new String(bufFile, i, iniToInt(bufFile,i-4));
      i+=64;
    }
    else
    if (nItem == 5) {
      m_dvrinfoList[nDVRID].byCountOfSelectedChannels = (byte) iniToInt(bufFile, i);
      i+=4;

      for (int nChannel = 0; nChannel < m_dvrinfoList[nDVRID].boolarySelectedChannel.length; nChannel++) {
        // The flags are one byte per channel, placed right after the count. Only the value 1 means
        // selected.
        if (bufFile[i+nChannel] == 1)
        m_dvrinfoList[nDVRID].boolarySelectedChannel[nChannel] = true;
        else
        m_dvrinfoList[nDVRID].boolarySelectedChannel[nChannel] = false;
      }
    }
  }
}

byte[] iniTo2bytes(short shInt) {
  byte[] job = new byte[2];
  job[1] = (byte)(shInt&0xFF);
  shInt >>>= 8;
  job[0] = (byte)(shInt&0xFF);
  return job;
}

/**
 * Big-endian, as iniToInt reads it. For example, 258 gives {0,0,1,2}.
 */
byte[] iniTo4bytes(int nInt) {
  byte[] job = new byte[4];
  byte i = 3;
  while (i >= 0) {
    job[i] = (byte)(nInt&0xFF);
    nInt >>>= 8;
    i--;
  }
  return job;
}

/**
 * Reads four big-endian bytes at nStart. The buffer must hold nStart + 4 bytes.
 */
int iniToInt(byte[] bufFile, int nStart) {
  int job = 0;
  byte i = 0;
  while (i < 4) {
    job <<= 8;
    job += (bufFile[nStart+i] & 0xFF);
    i++;
  }
  return job;
}

short iniToShort(byte[] bufFile, int nStart) {
  short job = 0;
  byte i = 0;
  while (i < 2) {
    job <<= 8;
    job += (bufFile[nStart+i] & 0xFF);
    i++;
  }
  return job;
}

void iniRead() {
  FileInputStream fin;  // 檔案串流物件
  try {  // 預防輸入時發生例外
    fin = openFileInput("KGuardKView00103");
    if (fin != null) {
      // 存放檔案的內容的緩衝區
      byte[] bufFile = new byte[256];

      int nTransferred = fin.read(bufFile, 0, 256);
      while (nTransferred > 0) {
        int nID = iniToInt(bufFile, 0);
        int nSize = iniToInt(bufFile, 4);
        logMsg("Id = " + nID + ", Size = " + nSize + ", Value = " + iniToInt(bufFile, 8));
        // A block has 256 - 8 = 248 bytes left after the ID and size words. Records with a larger
        // or non-positive size are skipped whole.
        if (nSize > 0 && nSize <= 248) {
          switch(nID) {
          case 0x00000101:
            iniLineReadDVRInfo1(bufFile, 8);
            break;
          case 0x00000102:
            iniLineReadAppSetting(bufFile, 8);
            break;
          case 0x00000103:
            iniLineReadChList(bufFile, 8);
            break;
          default:
            break;
          }
        }
        nTransferred = fin.read(bufFile, 0, 256);
      }
      fin.close(); // 關閉檔案輸入串流
      // Records put DVRs at their saved slot index, so the list can have gaps. Defragmenting packs
      // the slots and sets m_nCountOfDVR.
      dvrDefragment();

    }
  }
  catch (FileNotFoundException e) {    // 捕捉檔案找不到的例外
    e.printStackTrace(); // 顯示錯誤
    // demositeAdd1 is called only when no settings file exists yet.
    demositeAdd1();
  }
  catch (IOException e) {    // 捕捉輸入/輸出的例外
    e.printStackTrace(); // 顯示錯誤
  }
}

void iniWrite() {
  // The change flag is cleared before writing. mboolIniWritting keeps a second call from opening
  // the file while a write is under way.
  boolean boolToChange = mboolIniChanged;
  if (boolToChange) {
    mboolIniChanged = false;
    if(!mboolIniWritting) {
      mboolIniWritting = true;
      FileOutputStream fos;  // 檔案輸出串流物件
      try {  // 預防輸出時發生例外
        // Every record is written as exactly 256 bytes: a 4-byte ID, a 4-byte payload size, then
        // the payload padded with zeros. iniRead depends on this because it reads the file in
        // fixed 256-byte blocks.
        fos = openFileOutput("KGuardKView00103", Context.MODE_PRIVATE);  // 取得檔案輸出串流
        byte[] bufFile = new byte[256]; // 填充用的空白區域
        byte[] bufString;

        // content view parameters
        fos.write(iniTo4bytes(0x00000102)); // content view
        fos.write(iniTo4bytes(20));
        fos.write(iniTo4bytes(1)); // version
        fos.write(iniTo4bytes(m_nContentView)); // channel view
        fos.write(iniTo4bytes(m_shNextDVR));
        fos.write(iniTo4bytes(m_byViewOffset));
        fos.write(iniTo4bytes(m_shCountOfViewChannel));
        fos.write(iniTo4bytes(mnLayoutVideo));

        fos.write(bufFile, 0, 256-32); // 填充不用的區域

        // channel view list
        fos.write(iniTo4bytes(0x00000103)); // channel list
        // The size counts the begin and end words plus one word per entry. With 16 entries this is
        // (16 + 2) * 4 = 72.
        fos.write(iniTo4bytes((m_naViewList.length+2)*4));
        fos.write(iniTo4bytes(1)); // begin of block
        fos.write(iniTo4bytes(m_naViewList.length)); // end of block

        for (int n = 0; n < m_naViewList.length; n++) { // 保存列表, 順著0排列寫入FILE
          fos.write(iniTo4bytes(m_naViewList[n]));
        }

        // With 16 entries, 16 header bytes + 64 list bytes = 80, so 176 padding bytes follow.
        fos.write(bufFile, 0, 256-((m_naViewList.length+4)*4)); // 填充不用的區域

        // DVR list
        for (int n = 0; n < m_dvrinfoList.length; n++) { // 保存DVR列表, 順著n排列
          if (m_dvrinfoList[n] != null) {
            fos.write(iniTo4bytes(0x00000101));
            fos.write(iniTo4bytes(88));
            fos.write(iniTo4bytes(n)); // DVR ID
            // Item 6 stores the model as its numeric code. Item 1, which the reader also accepts,
            // is never written here.
            fos.write(iniTo4bytes(6));
            fos.write(iniTo4bytes(m_dvrinfoList[n].shDVR)); // DVR
            fos.write(iniTo4bytes(m_dvrinfoList[n].model.nModel)); // Model
            fos.write(iniTo4bytes(m_dvrinfoList[n].nFlags)); // Flags
            bufString = m_dvrinfoList[n].szAlias.getBytes();
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
// 16 header bytes + 16 field bytes + 64 alias bytes + 160 = 256. This holds only while the alias
// fits in 64 bytes.
fos.write(bufFile, 0, 160);

            fos.write(iniTo4bytes(0x00000101));
            fos.write(iniTo4bytes(76));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(2));
            bufString = m_dvrinfoList[n].szAddress.getBytes();
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
// 16 header bytes + 4 length bytes + 64 address bytes + 172 = 256.
fos.write(bufFile, 0, 172);

            fos.write(iniTo4bytes(0x00000101));
            fos.write(iniTo4bytes(148));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(3));
            fos.write(iniTo4bytes(m_dvrinfoList[n].nMobilePort));
            bufString = m_dvrinfoList[n].szMobileUsername.getBytes();
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
            bufString = m_dvrinfoList[n].szMobilePassword.getBytes();
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
// 16 header bytes + 4 port bytes + (4 + 64) * 2 = 156, and 156 + 100 = 256.
fos.write(bufFile, 0, 100);

            fos.write(iniTo4bytes(0x00000101));
            fos.write(iniTo4bytes(148));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(4));
            fos.write(iniTo4bytes(m_dvrinfoList[n].nMediaPort));
            bufString = m_dvrinfoList[n].szMediaUsername.getBytes();
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
            bufString = m_dvrinfoList[n].szMediaPassword.getBytes();
            fos.write(iniTo4bytes(bufString.length)); // Length
            fos.write(bufString); // Data
            if (bufString.length < 64) fos.write(bufFile, 0, 64-bufString.length);
fos.write(bufFile, 0, 100);

            fos.write(iniTo4bytes(0x00000101));
            fos.write(iniTo4bytes(m_dvrinfoList[n].boolarySelectedChannel.length+12));
            fos.write(iniTo4bytes(n)); // DVR ID
            fos.write(iniTo4bytes(5));
            fos.write(iniTo4bytes(m_dvrinfoList[n].byCountOfSelectedChannels));
            for (int nSelectedChannel = 0; nSelectedChannel < m_dvrinfoList[n].boolarySelectedChannel.length; nSelectedChannel++) {
              if (m_dvrinfoList[n].boolarySelectedChannel[nSelectedChannel])
              fos.write(1);
              else
              fos.write(0);
            }
            // 20 header bytes plus one byte per channel, padded up to 256.
            fos.write(bufFile, 0, 256-(m_dvrinfoList[n].boolarySelectedChannel.length+20));
          }
        }

        fos.close();  // 關閉檔案輸出串流

      }
      catch (FileNotFoundException e) {    // 捕捉檔案找不到的例外
        e.printStackTrace(); // 顯示錯誤
      }
      catch (IOException e) {    // 捕捉輸入/輸出的例外
        e.printStackTrace(); // 顯示錯誤
      }

      mboolIniWritting = false;
    }
  }
}

}
