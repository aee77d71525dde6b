/*
 * Stand-in for the doorbell device itself (not part of any SDK): the doorbells "on the network"
 * that the Camera stand-in connects to. Each keeps its password and settings in memory, answers
 * the app's IOCtrl messages from that state, makes the pictures its video shows, and pushes ring
 * and alarm events (61635) to the cameras connected to it.
 *
 * The network is filled by add/addUnconfigured, or at first use from the system property
 * smartbell.doorbells ("UID=password,UID2=password2"). The access points a doorbell sees come from
 * the system property smartbell.wifiaps ("SSID:enctype:signal,...", enctype 0-6, signal 0-100),
 * read at each scan; without it a doorbell sees "SmartHome:6:90,Neighbour:4:55,CoffeeShop:1:20".
 * A doorbell added with add() has joined the first of them.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StandInDoorbell {

	static final String FACTORY_PASSWORD = "sumpple";
	static final String ACCOUNT = "admin";
	private static final String DEFAULT_APS = "SmartHome:6:90,Neighbour:4:55,CoffeeShop:1:20";

	private static final Map<String, StandInDoorbell> network = new LinkedHashMap<String, StandInDoorbell>();
	private static boolean loaded;
	private static int nextPort = 32761;

	final String uid;
	final int port;
	private String wifiSsid;
	private String wifiPassword;
	private String firmware = "1.0.0.10";
	private String pushServer = "";
	private int answerStatus;
	private int pictureNo;
	private final Set<Camera> sessions = new LinkedHashSet<Camera>();

	// the settings a factory reset restores
	private String password;
	private int quality, abr, motion, videoMode, environment, nightManual, nightOn, irLevel, ringWait;
	private int tzSupport, tzMinutes;
	private String tzName;

	private long clockOffset; // seconds the clock runs ahead of the host's (a reset keeps it)

	private StandInDoorbell(String uid, String password) {
		this.uid = uid;
		this.port = nextPort++;
		factorySettings();
		this.password = password;
		this.clockOffset = 3600;
	}

	private void factorySettings() {
		password = FACTORY_PASSWORD;
		quality = AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE;
		abr = 0;
		motion = 50;
		videoMode = 0;
		environment = 0;
		nightManual = 0;
		nightOn = 0;
		irLevel = 1;
		ringWait = 30;
		tzSupport = 1;
		tzMinutes = 0;
		tzName = "UTC";
	}

	/** A doorbell on the network, already on Wi-Fi (the first access point it sees). */
	public static synchronized StandInDoorbell add(String uid, String password) {
		StandInDoorbell d = put(uid, password);
		synchronized (d) {
			d.wifiSsid = accessPoints(null).get(0)[0];
			d.wifiPassword = "";
		}
		return d;
	}

	/** A doorbell in factory state: account admin / sumpple, no Wi-Fi until a smart connection runs. */
	public static synchronized StandInDoorbell addUnconfigured(String uid) {
		return put(uid, FACTORY_PASSWORD);
	}

	/** The doorbell with this UID (case ignored), or null. */
	public static synchronized StandInDoorbell find(String uid) {
		load();
		return uid == null ? null : network.get(uid.toUpperCase(Locale.US));
	}

	/** Forgets every doorbell (the system property is not read again) and stops a smart connection. */
	public static void clear() {
		synchronized (StandInDoorbell.class) {
			loaded = true;
			network.clear();
		}
		com.mediatek.elian.ElianNative.StopSmartConnection();
	}

	/** Every doorbell without Wi-Fi joins this network; returns their UIDs (used by the ElianNative stand-in). */
	public static synchronized List<String> joinNetwork(String ssid, String wifiPassword) {
		load();
		List<String> joined = new ArrayList<String>();
		for (StandInDoorbell d : network.values()) {
			synchronized (d) {
				if (d.wifiSsid == null) {
					d.wifiSsid = ssid;
					d.wifiPassword = wifiPassword;
					joined.add(d.uid);
				}
			}
		}
		return joined;
	}

	/** The doorbells on Wi-Fi, as a LAN search finds them. */
	static synchronized List<StandInDoorbell> online() {
		load();
		List<StandInDoorbell> list = new ArrayList<StandInDoorbell>();
		for (StandInDoorbell d : network.values())
			if (d.isOnline())
				list.add(d);
		return list;
	}

	private static StandInDoorbell put(String uid, String password) {
		load();
		StandInDoorbell d = new StandInDoorbell(uid, password);
		network.put(uid.toUpperCase(Locale.US), d);
		return d;
	}

	private static void load() {
		if (loaded)
			return;
		loaded = true;
		String list = System.getProperty("smartbell.doorbells", "");
		for (String entry : list.split(",")) {
			int eq = entry.indexOf('=');
			if (eq > 0)
				add(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
		}
	}

	/** The access points of the setting, each {ssid, enctype, signal}, with the joined one added if missing. */
	private static List<String[]> accessPoints(String joined) {
		List<String[]> aps = new ArrayList<String[]>();
		boolean seen = false;
		for (String entry : System.getProperty("smartbell.wifiaps", DEFAULT_APS).split(",")) {
			String[] ap = entry.trim().split(":");
			if (ap.length == 3) {
				aps.add(ap);
				seen |= ap[0].equals(joined);
			}
		}
		if (joined != null && !seen)
			aps.add(0, new String[] { joined, "6", "80" });
		return aps;
	}

	/** The button: sends the ring event (200) to every camera connected to this doorbell. */
	public void press() {
		alarm(200);
	}

	/** Sends event 61635 of this type (1 = motion) to every camera connected to this doorbell. */
	public void alarm(int type) {
		byte[] event = le(16).putInt((int) clock()).putInt(0).putInt(type).array();
		List<Camera> targets;
		synchronized (this) {
			targets = new ArrayList<Camera>(sessions);
		}
		for (Camera camera : targets)
			camera.push(61635, event);
	}

	public synchronized String getPassword() {
		return password;
	}

	/** The network it has joined, or null while it has no Wi-Fi. */
	public synchronized String getWifiSsid() {
		return wifiSsid;
	}

	synchronized boolean isOnline() {
		return wifiSsid != null;
	}

	synchronized boolean login(String account, String pwd) {
		return ACCOUNT.equals(account) && password.equals(pwd);
	}

	synchronized void attach(Camera camera) {
		sessions.add(camera);
	}

	synchronized void detach(Camera camera) {
		sessions.remove(camera);
	}

	/**
	 * The next picture of its video: a colour that changes with each picture and a white square
	 * that moves across it, mirrored or flipped as the video mode says; the size follows the stream
	 * quality.
	 */
	synchronized Bitmap picture() {
		int n = pictureNo++;
		int q = quality == 8 ? abr : quality;
		int w = q <= 1 ? 160 : q <= 3 ? 128 : 96, h = w * 9 / 16, s = h / 3;
		int x = n * 6 % (w - s), y = (h - s) / 4;
		if (videoMode == 2 || videoMode == 3)
			x = w - s - x;
		if (videoMode == 1 || videoMode == 3)
			y = h - s - y;
		int bg = 0xff000000 | (n * 37 & 0xff) << 16 | (n * 11 + 96 & 0xff) << 8 | (200 - n * 23 & 0xff);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			int px0 = i % w, py = i / w;
			px[i] = px0 >= x && px0 < x + s && py >= y && py < y + s ? 0xffffffff : bg;
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	private long clock() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static String text(byte[] data, int offset, int size) {
		int end = offset;
		while (end < Math.min(data.length, offset + size) && data[end] != 0)
			end++;
		return new String(data, offset, Math.max(0, end - offset));
	}

	/** The reply to one IOCtrl message on channel ch, or null when the message gets none. */
	synchronized byte[] handle(int ch, int type, byte[] req) {
		ByteBuffer in = ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN);
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ: // stream quality; 8 = auto, which streams at the quality in abr
			quality = req[4];
			abr = req[5];
			return le(8).putInt(0).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ: // -> 803
			return le(8).putInt(ch).put((byte) quality).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ:
			motion = in.getInt(4);
			return le(8).putInt(0).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ: // -> 807
			return le(8).putInt(ch).putInt(motion).array();
		case 808: // -> 809: one stream, index 0 on channel 0
			return le(12).putInt(1).putShort((short) 0).putShort((short) 0).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ: { // -> 817
			byte[] info = le(140).put("SmartBell".getBytes()).position(16).put("StandIn".getBytes()).position(32)
					.putInt(packedFirmware()).putInt(ch).position(72).putInt(isOnline() ? 1 : 0).array();
			if (wifiSsid != null)
				System.arraycopy(wifiSsid.getBytes(), 0, info, 76, Math.min(32, wifiSsid.getBytes().length));
			return info;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: { // -> 819
			String oldPwd = text(req, 0, 32), newPwd = text(req, 32, 32);
			boolean ok = oldPwd.equals(password) && newPwd.length() > 0;
			if (ok)
				password = newPwd;
			return le(8).putInt(ok ? 0 : -1).array();
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ: {
			List<String[]> aps = accessPoints(wifiSsid);
			ByteBuffer out = le(4 + aps.size() * AVIOCTRLDEFs.SWifiAp.getTotalSize()).putInt(aps.size());
			for (String[] ap : aps) {
				byte[] ssid = new byte[32];
				System.arraycopy(ap[0].getBytes(), 0, ssid, 0, Math.min(32, ap[0].getBytes().length));
				out.put(ssid).put((byte) 0).put((byte) Integer.parseInt(ap[1])).put((byte) Integer.parseInt(ap[2]))
						.put((byte) (ap[0].equals(wifiSsid) ? 1 : 0));
			}
			return out.array();
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: { // joins the network if it sees it
			String ssid = text(req, 0, 32);
			boolean seen = false;
			for (String[] ap : accessPoints(wifiSsid))
				seen |= ap[0].equals(ssid);
			if (seen) {
				wifiSsid = ssid;
				wifiPassword = text(req, 32, 32);
			}
			return le(8).putInt(seen ? 0 : -1).array();
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETENVIRONMENT_REQ:
			environment = req[4];
			return le(8).putInt(ch).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETENVIRONMENT_REQ:
			return le(8).putInt(ch).put((byte) environment).array();
		case 880: { // -> 881, result @4
			boolean ok = req[4] >= 0 && req[4] <= 3;
			if (ok)
				videoMode = req[4];
			return le(8).putInt(ch).put((byte) (ok ? 0 : -1)).array();
		}
		case 882: // -> 883, mode @4
			return le(8).putInt(ch).put((byte) videoMode).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ:
			tzSupport = 1;
			tzMinutes = in.getInt(8);
			tzName = text(req, 12, 256);
			// fall through: the reply carries the new value
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ:
			return AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(tzSupport, tzMinutes, tzName);
		case 61481: // -> 61488: int manual (0 = auto), int on
			return le(8).putInt(nightManual).putInt(nightOn).array();
		case 61489: // -> 61490
			nightManual = in.getInt(0);
			nightOn = in.getInt(4);
			return le(8).putInt(0).array();
		case 61598: { // -> 61599: the frame mode of the current stream, 1 (HD) to 3 (fluent)
			int q = quality == 8 ? abr : quality;
			return new byte[] { (byte) (q <= 1 ? 1 : q <= 3 ? 2 : 3), 0, 0, 0, 0, 0, 0, 0 };
		}
		case 61604: // reboot -> 61605
			return le(8).putInt(0).array();
		case 61606: // factory reset -> 61607
			factorySettings();
			return le(8).putInt(0).array();
		case 61617: { // -> 61618: the version, 32 bytes
			byte[] v = new byte[32];
			System.arraycopy(firmware.getBytes(), 0, v, 0, Math.min(31, firmware.length()));
			return v;
		}
		case 61619: { // -> 61620: takes the build number that the firmware list names (the URL is not fetched)
			String build = text(req, 256, 32);
			boolean ok = build.matches("\\d+");
			if (ok)
				firmware = firmware.substring(0, firmware.lastIndexOf('.') + 1) + build;
			return new byte[] { (byte) (ok ? 1 : 0), 0, 0, 0, 0, 0, 0, 0 };
		}
		case 61621:
			pushServer = text(req, 0, 256);
			return null;
		case 61696:
			answerStatus = req[0];
			return null;
		case 61740: // -> 61741
			return le(8).putInt(ringWait).array();
		case 61742: // -> 61743
			ringWait = in.getInt(0);
			return le(8).putInt(0).array();
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IRLED_SENSITIVITY_REQ:
			return new byte[] { (byte) irLevel, 0, 0, 0 };
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IRLED_SENSITIVITY_REQ: {
			boolean ok = req[0] >= 0 && req[0] <= 2;
			if (ok)
				irLevel = req[0];
			return new byte[] { (byte) (ok ? 0 : 1), 0, 0, 0 };
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_REQ:
			clockOffset = in.getLong(0) - System.currentTimeMillis() / 1000;
			// fall through: the reply carries the clock now
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_REQ:
			return le(8).putLong(clock()).array();
		default: // 810, 61442, 61445, 61748 and anything else: no reply
			return null;
		}
	}

	/** The firmware version a.b.c.d packed into an int, a in the top byte. */
	private int packedFirmware() {
		int v = 0;
		for (String part : firmware.split("\\.")) {
			try {
				v = v << 8 | (Integer.parseInt(part.trim()) & 0xff);
			} catch (NumberFormatException e) {
				v <<= 8;
			}
		}
		return v;
	}
}
