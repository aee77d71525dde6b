/*
 * Stand-in for TUTK's com.tutk.IOTC.Camera, the Java side of the native IOTC/AV SDK, which is not
 * served. Only the members the app calls. Its "network" is StandInDoorbell: connect finds the
 * doorbell by UID, start logs in to it, sendIOCtrl hands it a message and delivers its reply, and
 * while a channel is shown its pictures arrive as frames.
 *
 * Each camera has one worker thread (started when work is posted, ended when it is disconnected
 * and idle). connect, start, sendIOCtrl and startFileTransfer are queued and run there in order;
 * every IRegisterIOTCListener callback is made there, never on the caller's thread. A listener's
 * exception is not caught: as on the SDK's own thread, it ends the worker.
 * Session and channel codes: 1 connecting, 2 connected, 4 unknown device, 5 wrong password (on the
 * channel), 6 timeout (a doorbell without Wi-Fi), 10 the IP is known, 12 file transfer done.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {

	private static final long FRAME_MS = 150;
	/** Bit mask of unsupported features (pan-tilt, event list, playback, record setting, SD card); all else is supported. */
	private static final int SERVICE_TYPE = 0x04 | 0x08 | 0x10 | 0x80 | 0x100;

	/** Set by the app before it starts listening. */
	public boolean isVoice;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final Object lock = new Object();
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private Thread worker;
	private int generation; // raised by disconnect; queued work of an older one is dropped
	private StandInDoorbell doorbell; // set while the session is up
	private final Set<Integer> channels = new HashSet<Integer>();
	private final Set<Integer> shown = new HashSet<Integer>();
	private final Map<Integer, Bitmap> lastFrames = new HashMap<Integer, Bitmap>();
	private long nextFrameAt;
	private int frameCount;
	private boolean listening, speaking;
	private Recorder recorder;
	private int recordChannel;
	private int transfer; // raised by stopFileTransfer and disconnect

	public Camera() {
	}

	/** The SDK's one-time set-up: here it brings up the stand-in network. */
	public static void init() {
		StandInDoorbell.find(null);
	}

	/** The doorbells on the local network (blocking; empty when none). */
	public static st_LanSearchInfo[] SearchLAN() {
		List<StandInDoorbell> found = StandInDoorbell.online();
		st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new st_LanSearchInfo(found.get(i).uid.getBytes(), "127.0.0.1".getBytes(), found.get(i).port);
		return result;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public void connect(String uid) {
		openSession(uid);
	}

	/** As connect(uid): the password is checked by start. */
	public void connect(String uid, String password) {
		openSession(uid);
	}

	private void openSession(final String uid) {
		final int gen;
		synchronized (lock) {
			gen = generation;
		}
		post(new Runnable() {
			public void run() {
				sessionInfo(1);
				pause(100);
				StandInDoorbell d = StandInDoorbell.find(uid);
				if (d == null || !d.isOnline()) {
					pause(d == null ? 400 : 1000);
					if (current(gen))
						sessionInfo(d == null ? 4 : 6);
					return;
				}
				synchronized (lock) {
					if (gen != generation)
						return;
					doorbell = d;
				}
				d.attach(Camera.this);
				sessionInfo(2);
				sessionInfo(10);
			}
		});
	}

	/** Ends the session: channels, video, audio, recording and transfers stop, queued work is dropped. */
	public void disconnect() {
		StandInDoorbell d;
		synchronized (lock) {
			generation++;
			tasks.clear();
			d = doorbell;
			doorbell = null;
			channels.clear();
			shown.clear();
			lastFrames.clear();
			listening = speaking = false;
			transfer++;
			closeRecorder();
			lock.notifyAll();
		}
		if (d != null)
			d.detach(this);
	}

	/** Logs in to channel avChannel; reports channel state 2, or 5 for a wrong account or password. */
	public void start(final int avChannel, final String account, final String password) {
		post(new Runnable() {
			public void run() {
				StandInDoorbell d;
				synchronized (lock) {
					d = doorbell;
				}
				if (d == null)
					return;
				boolean ok = d.login(account, password);
				synchronized (lock) {
					if (doorbell != d)
						return;
					if (ok)
						channels.add(avChannel);
					else
						channels.remove(avChannel);
					lock.notifyAll();
				}
				channelInfo(avChannel, ok ? 2 : 5);
			}
		});
	}

	/** Sends a message on a started channel; the doorbell's reply, if any, comes to receiveIOCtrlData. */
	public void sendIOCtrl(final int avChannel, final int type, byte[] payload) {
		final byte[] data = payload.clone();
		post(new Runnable() {
			public void run() {
				StandInDoorbell d;
				synchronized (lock) {
					d = channels.contains(avChannel) ? doorbell : null;
				}
				if (d == null)
					return;
				byte[] reply = d.handle(avChannel, type, data);
				if (reply != null)
					ioCtrl(avChannel, type == 61481 ? 61488 : type + 1, reply);
			}
		});
	}

	/** A message the doorbell pushes, delivered on the camera's lowest started channel. */
	void push(final int type, final byte[] data) {
		post(new Runnable() {
			public void run() {
				int ch = -1;
				synchronized (lock) {
					for (int c : channels)
						ch = ch < 0 || c < ch ? c : ch;
				}
				if (ch >= 0)
					ioCtrl(ch, type, data.clone());
			}
		});
	}

	public boolean isSessionConnected() {
		synchronized (lock) {
			return doorbell != null;
		}
	}

	public boolean isChannelConnected(int avChannel) {
		synchronized (lock) {
			return channels.contains(avChannel);
		}
	}

	/** The channel's service mask, where a cleared bit means supported; all bits set for a channel not started. */
	public int getChannelServiceType(int avChannel) {
		return isChannelConnected(avChannel) ? SERVICE_TYPE : 0xffffffff;
	}

	/** The doorbell's address while connected, else null. */
	public byte[] getIp() {
		return isSessionConnected() ? "127.0.0.1".getBytes() : null;
	}

	/** 2 (LAN) while connected, else -1. */
	public int getSessionMode() {
		return isSessionConnected() ? 2 : -1;
	}

	/** While shown, a started channel delivers a frame every 150 ms. */
	public void startShow(int avChannel, boolean show) {
		synchronized (lock) {
			if (show && shown.add(avChannel))
				nextFrameAt = System.currentTimeMillis();
			else if (!show)
				shown.remove(avChannel);
			lock.notifyAll();
		}
	}

	// Audio: there is no sound device here, so these only keep the state.
	public void startListening(int avChannel) {
		synchronized (lock) {
			listening = doorbell != null;
		}
	}

	public void stopListening(int avChannel) {
		synchronized (lock) {
			listening = false;
		}
	}

	public void startSpeaking(int avChannel) {
		synchronized (lock) {
			speaking = doorbell != null;
		}
	}

	public void stopSpeaking(int avChannel) {
		synchronized (lock) {
			speaking = false;
		}
	}

	/** The channel's latest frame, or null before the first. */
	public Bitmap Snapshot(int avChannel) {
		synchronized (lock) {
			return lastFrames.get(avChannel);
		}
	}

	public boolean isRecord() {
		synchronized (lock) {
			return recorder != null;
		}
	}

	/** Writes the channel's frames to an MP4 file at path until stopRecord; every frame is kept whatever frameMode is. */
	public void startRecord(int avChannel, String path, int frameMode) {
		synchronized (lock) {
			closeRecorder();
			try {
				recorder = new Recorder(path);
				recordChannel = avChannel;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopRecord(int avChannel) {
		synchronized (lock) {
			closeRecorder();
		}
	}

	private void closeRecorder() {
		if (recorder != null) {
			try {
				recorder.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recorder = null;
		}
	}

	/** Writes the doorbell's current picture as a JPEG to path (in about 300 ms), then reports session code 12. */
	public void startFileTransfer(final int avChannel, final String path, int type) {
		final int id;
		synchronized (lock) {
			id = transfer;
		}
		post(new Runnable() {
			public void run() {
				StandInDoorbell d;
				synchronized (lock) {
					d = channels.contains(avChannel) && id == transfer ? doorbell : null;
				}
				if (d == null)
					return;
				pause(300); // the picture takes a while to come over the network
				try {
					FileOutputStream out = new FileOutputStream(path);
					d.picture().compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				sessionInfo(12);
			}
		});
	}

	/** Cancels a transfer that has not run yet. */
	public void stopFileTransfer(int avChannel, int type) {
		synchronized (lock) {
			transfer++;
		}
	}

	// ---- worker thread

	private void post(Runnable task) {
		synchronized (lock) {
			tasks.add(task);
			if (worker == null) {
				worker = new Thread(new Runnable() {
					public void run() {
						work();
					}
				}, "IOTC camera");
				worker.setDaemon(true);
				worker.start();
			}
			lock.notifyAll();
		}
	}

	private boolean current(int gen) {
		synchronized (lock) {
			return gen == generation;
		}
	}

	private void work() {
		while (true) {
			Runnable task = null;
			synchronized (lock) {
				while (task == null) {
					task = tasks.poll();
					if (task != null)
						break;
					boolean showing = false;
					for (int ch : shown)
						showing |= channels.contains(ch);
					long wait = nextFrameAt - System.currentTimeMillis();
					if (doorbell == null) {
						worker = null;
						return;
					} else if (showing && wait <= 0) {
						nextFrameAt = Math.max(nextFrameAt + FRAME_MS, System.currentTimeMillis());
						break;
					}
					try {
						lock.wait(showing ? wait : 0);
					} catch (InterruptedException e) {
						worker = null;
						return;
					}
				}
			}
			if (task != null)
				task.run();
			else
				frames();
		}
	}

	/** One frame for each shown channel: to the listeners, the snapshot and the recording. */
	private void frames() {
		List<Integer> chs = new ArrayList<Integer>();
		StandInDoorbell d;
		synchronized (lock) {
			d = doorbell;
			for (int ch : shown)
				if (channels.contains(ch))
					chs.add(ch);
		}
		if (d == null)
			return;
		for (int ch : chs) {
			Bitmap bmp = d.picture();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
			int count;
			synchronized (lock) {
				lastFrames.put(ch, bmp);
				count = ++frameCount;
				if (recorder != null && recordChannel == ch) {
					try {
						recorder.add(jpeg.toByteArray(), bmp.getWidth(), bmp.getHeight());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			for (IRegisterIOTCListener l : listeners) {
				l.receiveFrameData(this, ch, bmp);
				if (count % 5 == 1) // stream statistics about every 750 ms
					l.receiveFrameInfo(this, ch, jpeg.size() * 8L * 1000 / FRAME_MS / 1000, (int) (1000 / FRAME_MS), 1,
							count, 0);
			}
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void sessionInfo(int code) {
		for (IRegisterIOTCListener l : listeners)
			l.receiveSessionInfo(this, code);
	}

	private void channelInfo(int ch, int code) {
		for (IRegisterIOTCListener l : listeners)
			l.receiveChannelInfo(this, ch, code);
	}

	private void ioCtrl(int ch, int type, byte[] data) {
		for (IRegisterIOTCListener l : listeners)
			l.receiveIOCtrlData(this, ch, type, data);
	}

	/**
	 * An MP4 file with one Motion-JPEG video track: ftyp, then mdat that grows by a JPEG per
	 * frame, then at finish the index (moov) and the mdat size.
	 */
	private static class Recorder {
		private final RandomAccessFile file;
		private final List<Integer> sizes = new ArrayList<Integer>();
		private final List<Integer> durations = new ArrayList<Integer>();
		private final long mdat;
		private long last;
		private int width, height;

		Recorder(String path) throws IOException {
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			file.write(box("ftyp", "isom".getBytes(), ints(0x200), "isomiso2mp41".getBytes()));
			mdat = file.getFilePointer();
			file.write(ints(0));
			file.write("mdat".getBytes());
		}

		void add(byte[] jpeg, int w, int h) throws IOException {
			long now = System.currentTimeMillis();
			if (sizes.isEmpty()) {
				width = w;
				height = h;
			} else {
				durations.add((int) (now - last));
			}
			last = now;
			file.write(jpeg);
			sizes.add(jpeg.length);
		}

		void finish() throws IOException {
			if (!sizes.isEmpty())
				durations.add((int) FRAME_MS);
			int n = sizes.size();
			long total = 0;
			ByteBuffer stts = ByteBuffer.allocate(8 + 8 * n).putInt(0).putInt(n);
			ByteBuffer stsz = ByteBuffer.allocate(12 + 4 * n).putInt(0).putInt(0).putInt(n);
			for (int i = 0; i < n; i++) {
				stts.putInt(1).putInt(durations.get(i));
				stsz.putInt(sizes.get(i));
				total += durations.get(i);
			}
			int dur = (int) total;
			long end = file.getFilePointer();
			file.seek(mdat);
			file.writeInt((int) (end - mdat));
			file.seek(end);
			byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
			byte[] stsd = ByteBuffer.allocate(16 + 78).putInt(0).putInt(1).putInt(86).put("jpeg".getBytes()).putInt(0)
					.putShort((short) 0).putShort((short) 1).put(new byte[16]).putShort((short) width)
					.putShort((short) height).putInt(0x480000).putInt(0x480000).putInt(0).putShort((short) 1)
					.put(new byte[32]).putShort((short) 24).putShort((short) -1).array();
			byte[] stbl = box("stbl", box("stsd", stsd), box("stts", stts.array()),
					box("stsc", n == 0 ? ints(0, 0) : ints(0, 1, 1, n, 1)),
					box("stsz", stsz.array()), box("stco", n == 0 ? ints(0, 0) : ints(0, 1, (int) mdat + 8)));
			byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)),
					box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
			byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, dur, 0x55c40000)),
					box("hdlr", ints(0, 0), "vide".getBytes(), ints(0, 0, 0), "Video\0".getBytes()), minf);
			byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, dur, 0, 0, 0, 0), matrix, ints(width << 16, height << 16));
			byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, dur, 0x10000, 0x1000000, 0, 0), matrix, new byte[24], ints(2));
			file.write(box("moov", mvhd, box("trak", tkhd, mdia)));
			file.close();
		}

		private static byte[] ints(int... values) {
			ByteBuffer b = ByteBuffer.allocate(4 * values.length);
			for (int v : values)
				b.putInt(v);
			return b.array();
		}

		private static byte[] box(String type, byte[]... parts) {
			int size = 8;
			for (byte[] p : parts)
				size += p.length;
			ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
			for (byte[] p : parts)
				b.put(p);
			return b.array();
		}
	}
}
