package com.belnevel.smartbell.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import com.belnevel.smartbell.bean.MusicInfo;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: the app's preferences, bitmap and file-name conversions, and system queries.
 */
public class Utils {

	private static final String PREFS = "smartbell";
	/** The maker's server, for accounts, push and firmware; a setting so that it can point elsewhere. */
	private static final String DEFAULT_SERVER = "203.0.113.10";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getServer(Context context) {
		return prefs(context).getString("server", DEFAULT_SERVER);
	}

	public static void setServer(Context context, String server) {
		prefs(context).edit().putString("server", server).commit();
	}

	public static boolean getIsAuto(Context context) {
		return prefs(context).getBoolean("isAuto", false);
	}

	public static void setIsAuto(Context context, boolean isAuto) {
		prefs(context).edit().putBoolean("isAuto", isAuto).commit();
	}

	public static boolean getFromAddDoorbell(Context context) {
		return prefs(context).getBoolean("fromAddDoorbell", false);
	}

	public static void setFromAddDoorbell(Context context, boolean from) {
		prefs(context).edit().putBoolean("fromAddDoorbell", from).commit();
	}

	public static long getLastRecivePushMessageTime(Context context) {
		return prefs(context).getLong("pushTime", 0);
	}

	public static void setRecivePushMessageTime(Context context, long time) {
		prefs(context).edit().putLong("pushTime", time).commit();
	}

	/** The push channel that a successful push registration stored, or null. */
	public static String getChannel_id(Context context) {
		return prefs(context).getString("channel_id", null);
	}

	public static void setChannel_id(Context context, String channelId) {
		prefs(context).edit().putString("channel_id", channelId).commit();
	}

	/** The path of the chosen ringtone ("" for silence), or null for the system one. */
	public static String getRing(Context context) {
		return prefs(context).getString("ring", null);
	}

	public static void setRing(Context context, String path) {
		prefs(context).edit().putString("ring", path).commit();
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A name from the current time: type 0 a .jpg picture, type 2 an .mp4 recording. */
	public static String getFileNameWithTime(int type) {
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return name + (type == 2 ? ".mp4" : ".jpg");
	}

	public static boolean isSDCardValid() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Strips the quotes that WifiInfo puts around an SSID. */
	public static String getSSID(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName()))
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	/** Registers a finished recording with the media store, as photos are. */
	public static void refreshVideoOnDB(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "video/mp4" }, null);
	}

	/** The phone's music, from the media store. */
	public static ArrayList<MusicInfo> getMusicListFromSystem(Context context) {
		ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		if (c == null)
			return musics;
		while (c.moveToNext()) {
			musics.add(new MusicInfo(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return musics;
	}
}
