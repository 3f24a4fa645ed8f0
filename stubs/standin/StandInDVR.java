/*
 * Stand-in DVR: not the real device. It plays the part of a DVR on this machine so that the app's
 * live view, PTZ, events and remote playback can run against something real:
 *  - live port: "LIVE user password channel" -> "OK width height", then frames of a test picture
 *    (4-byte frame number, then width*height ARGB ints); "PTZ command" lines are printed.
 *  - event/playback port: "EVENT user password" -> "OK", then "EV type channel" lines for each event;
 *    "PLAYBACK user password" -> "OK channels", then PLAY/PAUSE/RESUME/STOP, answered by
 *    "POS milliseconds" lines while playing, or "NOPLAY".
 * Start: java standin.StandInDVR livePort eventPort user password [channels]; then type events on
 * standard input, e.g. "motion 1", "videolost 2", "ioalarm 3", "hdlost", "nospace".
 */
package standin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInDVR {
	public static final int WIDTH = 160, HEIGHT = 120;
	/** event types as the DVR numbers them, 1 to 5 */
	public static final List<String> EVENT_KINDS = Arrays.asList("motion", "videolost", "ioalarm", "hdlost", "nospace");

	final String mUser, mPassword;
	final int mChannels;
	final ServerSocket mLive, mEvent;
	final List<Writer> mEventClients = new CopyOnWriteArrayList<Writer>();
	final List<Socket> mSockets = new CopyOnWriteArrayList<Socket>();
	final PrintStream mOut;
	volatile boolean mRunning = true;

	/** Ports of 0 take free ones; getLivePort and getEventPort tell which. */
	public StandInDVR(int nLivePort, int nEventPort, String szUser, String szPassword, int nChannels, PrintStream out) throws IOException {
		mUser = szUser;
		mPassword = szPassword;
		mChannels = nChannels;
		mOut = out;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mLive = new ServerSocket(nLivePort, 50, loopback);
		mEvent = new ServerSocket(nEventPort, 50, loopback);
		accept(mLive, true);
		accept(mEvent, false);
	}

	public int getLivePort() { return mLive.getLocalPort(); }
	public int getEventPort() { return mEvent.getLocalPort(); }

	public void close() {
		mRunning = false;
		try { mLive.close(); mEvent.close(); } catch (IOException e) { }
		for (Socket s : mSockets) try { s.close(); } catch (IOException e) { }
	}

	/** Sends an event (a name of EVENT_KINDS, channel from 1; 0 for the whole DVR) to every logged-in event client. */
	public void sendEvent(String szKind, int nChannel) {
		int nType = EVENT_KINDS.indexOf(szKind) + 1;
		if (nType < 1) { mOut.println("unknown event " + szKind); return; }
		for (Writer w : mEventClients) {
			try { w.write("EV " + nType + " " + nChannel + "\n"); w.flush(); } catch (IOException e) { mEventClients.remove(w); }
		}
		mOut.println("event " + szKind + " CH " + nChannel + " sent to " + mEventClients.size() + " client(s)");
	}

	private void accept(final ServerSocket server, final boolean boolLive) {
		daemon(new Runnable() { public void run() {
			while (mRunning) {
				try {
					final Socket s = server.accept();
					mSockets.add(s);
					daemon(new Runnable() { public void run() {
						try {
							if (boolLive) serveLive(s); else serveEvent(s);
						} catch (IOException e) {
						} finally {
							try { s.close(); } catch (IOException e) { }
							mSockets.remove(s);
						}
					}});
				} catch (IOException e) {
					return;
				}
			}
		}});
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private boolean login(String[] words, int nWords) {
		return words.length == nWords && mUser.equals(words[1]) && mPassword.equals(words[2]);
	}

	void serveLive(final Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		final DataOutputStream out = new DataOutputStream(s.getOutputStream());
		String[] w = words(in.readLine());
		if (!"LIVE".equals(w[0]) || !login(w, 4) || !channelOk(w[3])) {
			out.write("DENIED\n".getBytes(StandardCharsets.UTF_8));
			mOut.println("live login refused");
			return;
		}
		final int nChannel = Integer.parseInt(w[3]);
		out.write(("OK " + WIDTH + " " + HEIGHT + "\n").getBytes(StandardCharsets.UTF_8));
		mOut.println("live login CH " + nChannel);
		daemon(new Runnable() { public void run() {
			byte[] frame = new byte[4 + WIDTH * HEIGHT * 4];
			try {
				for (int n = 0; mRunning; n++) {
					picture(nChannel, n, frame);
					out.write(frame);
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				try { s.close(); } catch (IOException e2) { }
			}
		}});
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] cmd = words(line);
				if ("PTZ".equals(cmd[0]) && cmd.length == 2) mOut.println("PTZ CH " + nChannel + " command " + cmd[1]);
			}
		} finally {
			mOut.println("live logout CH " + nChannel);
		}
	}

	/** The test picture: a colour by channel, with a light bar that moves one step a frame. */
	static void picture(int nChannel, int nFrame, byte[] frame) {
		int nColour = 0xff000000 | colour(nChannel);
		int nBar = (nFrame * 4) % WIDTH;
		put(frame, 0, nFrame);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				put(frame, 4 + 4 * (y * WIDTH + x), (x >= nBar && x < nBar + 8) ? 0xffffffff : nColour);
			}
		}
	}

	static int colour(int nChannel) {
		int[] na = {0x3060c0, 0xc03030, 0x30a040, 0xc09020, 0x8040c0, 0x20a0a0, 0xc06090, 0x606060};
		return na[(nChannel - 1 + na.length) % na.length];
	}

	static void put(byte[] ba, int i, int v) {
		ba[i] = (byte) (v >>> 24); ba[i + 1] = (byte) (v >>> 16); ba[i + 2] = (byte) (v >>> 8); ba[i + 3] = (byte) v;
	}

	private boolean channelOk(String sz) {
		try {
			int n = Integer.parseInt(sz);
			return n >= 1 && n <= mChannels;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	void serveEvent(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		final Writer out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
		String[] w = words(in.readLine());
		if ("EVENT".equals(w[0]) && login(w, 3)) {
			out.write("OK\n");
			out.flush();
			mEventClients.add(out);
			mOut.println("event login");
			try {
				while (in.readLine() != null) { }
			} finally {
				mEventClients.remove(out);
			}
		} else if ("PLAYBACK".equals(w[0]) && login(w, 3)) {
			out.write("OK " + mChannels + "\n");
			out.flush();
			mOut.println("playback login");
			try {
				servePlayback(in, out);
			} finally {
				mOut.println("playback logout");
			}
		} else {
			out.write("DENIED\n");
			out.flush();
			mOut.println("event/playback login refused");
		}
	}

	/** One recording a channel, played back in real time from the time asked for. */
	void servePlayback(BufferedReader in, final Writer out) throws IOException {
		final long[] state = {0, 0, 0};	// playing (1; -1 once logged out), paused (1), position in ms
		daemon(new Runnable() { public void run() {
			try {
				while (mRunning && state[0] >= 0) {
					Thread.sleep(100);
					synchronized (state) {
						if (state[0] == 1 && state[1] == 0) {
							state[2] += 100;
							out.write("POS " + state[2] + "\n");
							out.flush();
						}
					}
				}
			} catch (Exception e) {
			}
		}});
		String line;
		while ((line = in.readLine()) != null) {
			String[] cmd = words(line);
			synchronized (state) {
				if ("PLAY".equals(cmd[0])) {
					if (cmd.length == 8 && channelOk(String.valueOf(Integer.parseInt(cmd[1]) + 1))) {
						state[0] = 1; state[1] = 0; state[2] = 0;
						mOut.println("play CH " + (Integer.parseInt(cmd[1]) + 1) + " from " + cmd[2] + "/" + cmd[3] + "/" + cmd[4] + " " + cmd[5] + ":" + cmd[6] + ":" + cmd[7]);
					} else {
						state[0] = 0;
						out.write("NOPLAY\n");
						out.flush();
					}
				} else if ("PAUSE".equals(cmd[0])) {
					state[1] = 1;
				} else if ("RESUME".equals(cmd[0])) {
					state[1] = 0;
				} else if ("STOP".equals(cmd[0])) {
					state[0] = 0;
				}
			}
		}
		synchronized (state) {
			state[0] = -1;
		}
	}

	static String[] words(String line) {
		return line == null ? new String[] {""} : line.trim().split("\\s+");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.out.println("usage: StandInDVR livePort eventPort user password [channels]");
			return;
		}
		StandInDVR dvr = new StandInDVR(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3],
				args.length > 4 ? Integer.parseInt(args[4]) : 16, System.out);
		System.out.println("stand-in DVR on 127.0.0.1, live port " + dvr.getLivePort() + ", event/playback port " + dvr.getEventPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = words(line);
			if (w[0].isEmpty()) continue;
			dvr.sendEvent(w[0], w.length > 1 ? Integer.parseInt(w[1]) : 0);
		}
		// without a standard input (started in the background) it serves until it is stopped
		while (true) {
			try { Thread.sleep(60000); } catch (InterruptedException e) { break; }
		}
		dvr.close();
	}
}
