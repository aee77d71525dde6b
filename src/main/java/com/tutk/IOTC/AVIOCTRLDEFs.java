package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The messages the app exchanges with its doorbell through Camera.sendIOCtrl and
 * IRegisterIOTCListener.receiveIOCtrlData: the message types the code names and the payload
 * builders and struct readers it calls. Every multi-byte number is little-endian; strings are
 * zero-padded fixed-size byte fields.
 */
public class AVIOCTRLDEFs {

	// stream quality: payload int channel, byte quality, byte abr, 2 reserved; reply: int channel, byte quality @4
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x0323;

	// motion detection: payload and reply int channel, int sensitivity @4 (0 = off)
	public static final int IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GET_MOTIONDETECT_RESP = 0x0327;

	// device info: reply of 140 bytes, int @72 is 1 when the device is on Wi-Fi
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;

	// password: payload old[32], new[32]; reply int result @0 (0 = done)
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;

	// Wi-Fi: list reply int count, then count SWifiAp entries; set payload ssid[32], password[32], mode, enctype
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;

	// environment: int channel, byte mode @4 (0 indoor 50 Hz, 1 indoor 60 Hz, 2 outdoor)
	public static final int IOTYPE_USER_IPCAM_SETENVIRONMENT_REQ = 0x0360;
	public static final int IOTYPE_USER_IPCAM_SETENVIRONMENT_RESP = 0x0361;
	public static final int IOTYPE_USER_IPCAM_GETENVIRONMENT_REQ = 0x0362;
	public static final int IOTYPE_USER_IPCAM_GETENVIRONMENT_RESP = 0x0363;

	// time zone: payload and both replies are the 268-byte SMsgAVIoctrlTimeZone
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x03A1;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x03B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP = 0x03B1;

	// IR LED sensitivity: get reply byte level @0 (0 low, 1 middle, 2 high); set reply byte result @0 (0 = done)
	public static final int IOTYPE_USER_IPCAM_GET_IRLED_SENSITIVITY_REQ = 61760;
	public static final int IOTYPE_USER_IPCAM_GET_IRLED_SENSITIVITY_RESP = 61761;
	public static final int IOTYPE_USER_IPCAM_SET_IRLED_SENSITIVITY_REQ = 61762;
	public static final int IOTYPE_USER_IPCAM_SET_IRLED_SENSITIVITY_RESP = 61763;

	// device clock: payload and both replies are 8 bytes, the UTC seconds of the device clock
	public static final int IOTYPE_USER_IPCAM_GET_TIME_REQ = 61764;
	public static final int IOTYPE_USER_IPCAM_GET_TIME_RESP = 61765;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_REQ = 61766;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_RESP = 61767;

	// stream quality values
	public static final int AVIOCTRL_QUALITY_MAX = 1;
	public static final int AVIOCTRL_QUALITY_MIDDLE = 3;
	public static final int AVIOCTRL_QUALITY_MIN = 5;

	/**
	 * allocate zero-fills the buffer, so every byte that is not written stays a zero reserved
	 * byte.
	 */
	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Copies src into the zero-filled field of size bytes at offset; a longer src is cut. */
	private static void putField(byte[] dst, int offset, int size, byte[] src) {
		// A null src leaves the field all zeros. A src of exactly size bytes leaves no terminating
		// zero; callers that pass a size one less than the field keep its last byte 0.
		if (src != null)
			System.arraycopy(src, 0, dst, offset, Math.min(src.length, size));
	}

	/** An int channel followed by 4 reserved bytes. */
	private static byte[] channelReq(int channel) {
		// putInt fills bytes 0..3; bytes 4..7 stay zero.
		return buffer(8).putInt(channel).array();
	}

	/** One stream record of the 809 reply: short index @0, short channel @2, 4 reserved. */
	public static class SStreamDef {
		public int channel;

		public SStreamDef(byte[] data) {
			// & 0xffff reads the short as unsigned, so bytes FF FF give 65535, not -1. The data
			// must hold at least 4 bytes.
			channel = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(2) & 0xffff;
		}
	}

	/** One access point of the LISTWIFIAP reply: ssid[32], mode, enctype, signal (0-100 %), status (1 = joined). */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			// A longer ssid is cut to 32 bytes, and this.ssid always stays 32 bytes long.
			System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, 32));
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			// 32 ssid bytes plus 4 single bytes; in the list reply, entry i starts at 4 + i * 36.
			return 36;
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality, byte abr) {
			// channel @0, quality @4, abr @5, bytes 6..7 zero.
			return buffer(8).putInt(channel).put(quality).put(abr).array();
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			// channel @0, sensitivity @4, filling all 8 bytes.
			return buffer(8).putInt(channel).putInt(sensitivity).array();
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** old password[32] @0, new password[32] @32. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] data = new byte[64];
			// Neither string may be null. getBytes uses the platform default charset; a password
			// longer than 32 bytes is cut, and one of exactly 32 bytes has no terminating zero.
			putField(data, 0, 32, oldPwd.getBytes());
			putField(data, 32, 32, newPwd.getBytes());
			return data;
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** ssid[32] @0, password[32] @32, mode @64, enctype @65, 10 reserved. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			// 32 + 32 + 1 + 1 + 10 reserved = 76.
			byte[] data = new byte[76];
			putField(data, 0, 32, ssid);
			putField(data, 32, 32, password);
			data[64] = mode;
			data[65] = enctype;
			return data;
		}
	}

	public static class SMsgAVIoctrlGetEnvironmentReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int channel, byte mode) {
			// channel @0, mode @4, bytes 5..7 zero.
			return buffer(8).putInt(channel).put(mode).array();
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return buffer(8).putInt(channel).put(mode).array();
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** 61696: byte status @0 (1 answered, 2 declined), 3 reserved. */
	public static class SMsgAVIoctrAnswerStatus {
		public static byte[] parseContent(byte status) {
			// Any byte value is sent as given; the device reads 1 and 2.
			return new byte[] { status, 0, 0, 0 };
		}
	}

	/** 61442: an empty query. */
	public static class SMsgAVIoctrGetMusicStutasDataResp {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 61445: an empty query. */
	public static class SMsgAVIoctrlAudioOutVolResp {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 61621: url[256], the push server the device reports to. */
	public static class SMsgAVIoctrsendServerUrl {
		public static byte[] parseContent(byte[] url) {
			byte[] data = new byte[256];
			// Limited to 255 so byte 255 stays zero; a 300-byte url keeps its first 255 bytes.
			putField(data, 0, 255, url);
			return data;
		}
	}

	/** 61481: an empty query; the 61488 reply is laid out like SMsgAVIoctrlNightVisionSetReq. */
	public static class SMsgAVIoctrlNigthVisionGetReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 61489: int manual @0 (0 = auto), int on @4 (used when manual). */
	public static class SMsgAVIoctrlNightVisionSetReq {
		public static byte[] parseContent(int manual, int on) {
			return buffer(8).putInt(manual).putInt(on).array();
		}
	}

	public static class SMsgAVIoctrlSetOneKeyRebootReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	public static class SMsgAVIoctrlSetOneKeyFactorySettingReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** 61617 (and 61740): an empty query. */
	public static class SMsgAVIoctrGetVersionReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 61619: url[256] @0, version[32] @256. */
	public static class SMsgAVIoctrUpdataFirmwareReq {
		public static byte[] parseContent(byte[] url, byte[] version) {
			// 256 + 32 = 288; the limits 255 and 31 keep a zero at the end of each field.
			byte[] data = new byte[288];
			putField(data, 0, 255, url);
			putField(data, 256, 31, version);
			return data;
		}
	}

	/** 61742: int seconds @0, 4 reserved; the 61741 reply has the same layout. */
	public static class SMsgAVIoctrSetRingTimeOut {
		public static byte[] parseContent(int seconds) {
			return buffer(8).putInt(seconds).array();
		}
	}

	public static class SMsgAVIoctrlGetIRLedSensitivityReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** level (0 low, 1 middle, 2 high) in byte 0, 3 reserved. */
	public static class SMsgAVIoctrlSetIRLedSensitivityReq {
		public static byte[] parseContent(int level) {
			// Only the low 8 bits of level are kept.
			return new byte[] { (byte) level, 0, 0, 0 };
		}
	}

	/**
	 * int cbSize (268) @0, int nIsSupportTimeZone @4, int nGMTDiff (minutes east of UTC) @8,
	 * szTimeZoneString[256] @12, zero-terminated.
	 */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent(int isSupportTimeZone, int gmtDiffMinutes, String timeZoneName) {
			// 268 = 12 header bytes + 256 name bytes. timeZoneName must not be null; a name is cut
			// at 255 bytes so byte 267 stays zero.
			byte[] data = buffer(268).putInt(268).putInt(isSupportTimeZone).putInt(gmtDiffMinutes).array();
			putField(data, 12, 255, timeZoneName.getBytes());
			return data;
		}
	}

	/** The UTC seconds of the device clock, 8 bytes. */
	public static class SMsgAVIoctrlTime {
		public static byte[] parseContent(long utcSeconds) {
			// Fills all 8 bytes, least significant byte first.
			return buffer(8).putLong(utcSeconds).array();
		}
	}
}
