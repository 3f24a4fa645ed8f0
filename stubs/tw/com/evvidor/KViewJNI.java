/*
 * Stand-in for the maker's bridge to its native DVR library, which is not to be had. It does the
 * library's work in Java against the stand-in DVR (standin.StandInDVR): live video, recording,
 * PTZ and events over TCP, at the address, port, user name and password the app gives.
 */
package tw.com.evvidor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class KViewJNI {
	static final int TIMEOUT = 3000;
	static final AtomicLong sHandles = new AtomicLong();
	static final Map<Long, Mobile> sMobiles = new ConcurrentHashMap<Long, Mobile>();
	static final Map<Long, Event> sEvents = new ConcurrentHashMap<Long, Event>();

	/** One live connection: the newest frame, and the recording file when one is open. */
	static class Mobile {
		Socket socket;
		int width, height;
		int[] frame;
		boolean arrived;
		DataOutputStream record;
	}

	/** One event connection and the connect type of its model. */
	static class Event {
		Socket socket;
		BufferedReader in;
		String user, password;
		byte typeOfConnect;
	}

	public String getVersion() {
		return "stand-in 1.0";
	}

	public String getVersionCodec() {
		return "raw ARGB";
	}

	public long mobileCreate() {
		long lHandle = sHandles.incrementAndGet();
		sMobiles.put(lHandle, new Mobile());
		return lHandle;
	}

	/** 1 when the DVR took the login for this channel and sent the frame size. */
	public int mobileConnect(long lHandle, String szAddress, int nPort, String szUser, String szPassword, short shChannel) {
		final Mobile m = sMobiles.get(lHandle);
		if (m == null) return 0;
		try {
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(szAddress, nPort), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			m.socket = s;
			final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			s.getOutputStream().write(("LIVE " + szUser + " " + szPassword + " " + shChannel + "\n").getBytes(StandardCharsets.UTF_8));
			String[] w = readLine(in).split(" ");
			if (!"OK".equals(w[0])) {
				s.close();
				return 0;
			}
			m.width = Integer.parseInt(w[1]);
			m.height = Integer.parseInt(w[2]);
			m.frame = new int[m.width * m.height];
			s.setSoTimeout(0);
			Thread reader = new Thread() {
				@Override
				public void run() {
					int[] naFrame = new int[m.width * m.height];
					try {
						while (true) {
							in.readInt();
							for (int n = 0; n < naFrame.length; n++) naFrame[n] = in.readInt();
							synchronized (m) {
								System.arraycopy(naFrame, 0, m.frame, 0, naFrame.length);
								m.arrived = true;
							}
						}
					} catch (IOException e) {
						// the connection ended: no more frames arrive
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
			return 1;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') sb.append((char) c);
		return sb.toString();
	}

	public void mobileVideoGetWH(long lHandle, int[] naWH) {
		Mobile m = sMobiles.get(lHandle);
		naWH[0] = m == null ? 0 : m.width;
		naWH[1] = m == null ? 0 : m.height;
	}

	/** Does not wait: true when a frame came since the last one was taken. */
	public boolean mobileVideoIsArrived(long lHandle, int[] naWH) {
		Mobile m = sMobiles.get(lHandle);
		if (m == null) return false;
		synchronized (m) {
			naWH[0] = m.width;
			naWH[1] = m.height;
			boolean b = m.arrived;
			m.arrived = false;
			return b;
		}
	}

	public void mobileVideoRetrieve(long lHandle, int[] naPixels) {
		Mobile m = sMobiles.get(lHandle);
		if (m == null || m.frame == null) return;
		synchronized (m) {
			System.arraycopy(m.frame, 0, naPixels, 0, Math.min(naPixels.length, m.frame.length));
		}
	}

	public void mobileDestroy(long lHandle) {
		Mobile m = sMobiles.remove(lHandle);
		if (m == null) return;
		recordStop(m);
		try {
			if (m.socket != null) m.socket.close();
		} catch (IOException e) {
		}
	}

	public void mobilePTZ(long lHandle, short shChannel, int nCommand) {
		Mobile m = sMobiles.get(lHandle);
		if (m == null || m.socket == null) return;
		try {
			OutputStream out = m.socket.getOutputStream();
			out.write(("PTZ " + nCommand + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
		}
	}

	/**
	 * 0 when the file is made. The recording holds "KVR1", the width and height, then each frame
	 * as width*height ARGB ints.
	 */
	public int recordStart(long lHandle, String szPath) {
		Mobile m = sMobiles.get(lHandle);
		if (m == null) return -1;
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(szPath)));
			out.writeBytes("KVR1");
			out.writeInt(m.width);
			out.writeInt(m.height);
			m.record = out;
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void recordFrame(long lHandle) {
		Mobile m = sMobiles.get(lHandle);
		if (m == null || m.record == null) return;
		try {
			synchronized (m) {
				for (int n : m.frame) m.record.writeInt(n);
			}
		} catch (IOException e) {
		}
	}

	public void recordStop(long lHandle) {
		Mobile m = sMobiles.get(lHandle);
		if (m != null) recordStop(m);
	}

	static void recordStop(Mobile m) {
		if (m.record == null) return;
		try {
			m.record.close();
		} catch (IOException e) {
		}
		m.record = null;
	}

	/** A handle when the DVR answers at the address and port, 0 otherwise; the login is eventPrepareStart's. */
	public long eventConnect(String szAddress, int nPort, String szUser, String szPassword, byte byTypeOfConnect) {
		Event e = new Event();
		try {
			e.socket = new Socket();
			e.socket.connect(new InetSocketAddress(szAddress, nPort), TIMEOUT);
			e.socket.setSoTimeout(TIMEOUT);
			e.in = new BufferedReader(new InputStreamReader(e.socket.getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException ex) {
			return 0;
		}
		e.user = szUser;
		e.password = szPassword;
		e.typeOfConnect = byTypeOfConnect;
		long lHandle = sHandles.incrementAndGet();
		sEvents.put(lHandle, e);
		return lHandle;
	}

	/** Above 0 when the DVR took the login. */
	public int eventPrepareStart(long lHandle) {
		Event e = sEvents.get(lHandle);
		if (e == null) return 0;
		try {
			e.socket.getOutputStream().write(("EVENT " + e.user + " " + e.password + "\n").getBytes(StandardCharsets.UTF_8));
			if ("OK".equals(e.in.readLine())) {
				e.socket.setSoTimeout(1000);
				return 1;
			}
		} catch (IOException ex) {
		}
		return 0;
	}

	/**
	 * Waits up to a second for an event. The kind returned is 2 for SHA models (content: type,
	 * channel from 0), 3 for OT (type, channel bit mask), 4 for NS and BR (type, subtype, channel
	 * from 0); 0 when nothing came, 6 when the connection failed.
	 */
	public int eventGetSituation(long lHandle, int[] naContent) {
		Event e = sEvents.get(lHandle);
		if (e == null) return 6;
		String line;
		try {
			line = e.in.readLine();
		} catch (SocketTimeoutException ex) {
			return 0;
		} catch (IOException ex) {
			return 6;
		}
		if (line == null) return 6;
		String[] w = line.split(" ");
		if (w.length != 3 || !"EV".equals(w[0])) return 0;
		int nType = Integer.parseInt(w[1]);
		int nChannel = Math.max(Integer.parseInt(w[2]) - 1, 0);
		naContent[0] = nType;
		switch (e.typeOfConnect) {
		case 1:
		case 2:
			naContent[1] = nChannel;
			return 2;
		case 3:
			naContent[1] = 1 << nChannel;
			return 3;
		default:
			naContent[1] = 1;
			naContent[2] = nChannel;
			return 4;
		}
	}

	public void eventUnconnect(long lHandle) {
		Event e = sEvents.remove(lHandle);
		if (e == null) return;
		try {
			e.socket.close();
		} catch (IOException ex) {
		}
	}
}
