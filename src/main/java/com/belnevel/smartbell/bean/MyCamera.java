/*
 * Wraps the IOTC Camera for one doorbell and registers itself as its own listener, so replies from
 * the device arrive in receiveIOCtrlData. A supported-stream reply fills a synchronized list and
 * starts each listed channel; disconnect empties the list, and getSupportedStream hands out a
 * snapshot of it. The capability getters each test one bit of a channel's service mask. Alarm
 * replies become a status-bar notification for most event types, while type 200 either broadcasts
 * the uid or opens SampleActivity, at most once per ten seconds.
 */
package com.belnevel.smartbell.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.WelcomeActivity;
import com.belnevel.smartbell.utils.Utils;
import com.belnevel.smartbell.xiangling.SampleActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MyCamera extends Camera implements IRegisterIOTCListener {


	public String mName;
	public String mUID;
	public String mAcc;
	public String mPwd;
	public String mRelationship;
	public int mCurrentFrame = -1;
	/**
	 * Each instance gets a fresh random UUID when it is created.
	 */
	public UUID mUUID = UUID.randomUUID();
	public int channelIndex ;
	/**
	 * Written by the 809 handler, cleared by disconnect and read through getSupportedStream, so
	 * all access goes through the list's own lock.
	 */
	private List<AVIOCTRLDEFs.SStreamDef> mStreamDefs = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SStreamDef>());

	private SmartBellApplication app;
	private Context mContext;
	/**
	 * Indices 0 to 10 match alarm event types directly, and indices 11 to 13 are reached only
	 * through types 16, 17 and 18.
	 */
	private String[] Alarm ={
			"All",
			"Motion Detection",
			"Video Lost",
			"IO Alarm",
			"Motion Detection",
			"video resume",
			"IO Alarm",
			"Temperature and humidity detection",
			"Humidity Detection",
			"Luminance Detection",
			"Temperature Detection",
			"System Reboot",
			"SDCard Error",
			"Voice Detect"
	};


	/**
	 * The context's application object must be a SmartBellApplication or the cast throws.
	 * Registering this object as listener is what routes device callbacks into this class.
	 */
	public MyCamera(String name, String uid, String acc, String pwd,
			Context context, String relationship) {
		super();
		this.app = (SmartBellApplication) context.getApplicationContext();
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
		mContext = context;
		mRelationship = relationship;
		registerIOTCListener(this);
	}

	@Override
	public String toString() {
		return "MyCamera [mName=" + mName + ", mUID=" + mUID + ", mAcc=" + mAcc + ", mPwd=" + mPwd + ", mRelationship="
				+ mRelationship + ", mCurrentFrame=" + mCurrentFrame + ", mUUID=" + mUUID + ", mStreamDefs="
				+ mStreamDefs + "]";
	}

	/**
	 * mUID is replaced after connecting, so later alarm text and push intents carry the new uid.
	 */
	public void connect(String uid, String pwd) {
		super.connect(uid, pwd);
		mUID  = uid;
	}

	/**
	 * Emptying the stream list here means a later getSupportedStream returns an empty array until
	 * the device sends a new list.
	 */
	public void disconnect() {
		super.disconnect();
		mStreamDefs.clear();
	}

	/**
	 * Copies element by element under the list's lock, so a clear or add on the callback thread
	 * waits until the copy is done.
	 */
	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		synchronized (mStreamDefs) {
			AVIOCTRLDEFs.SStreamDef[] streamDefs = new AVIOCTRLDEFs.SStreamDef[mStreamDefs.size()];
			for (int i = 0, len = streamDefs.length; i < len; i++) {
				streamDefs[i] = mStreamDefs.get(i);
			}
			return streamDefs;
		}
	}

	/**
	 * Each capability getter reports support when its bit in the service mask is 0. For example, a
	 * mask of 0x05 makes audio-in and pan-tilt false and audio-out true.
	 */
	public boolean getAudioInSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x01) == 0;
	}

	public boolean getAudioOutSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x02) == 0;
	}

	public boolean getPanTiltSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x04) == 0;
	}

	public boolean getEventListSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x08) == 0;
	}

	public boolean getPlaybackSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x10) == 0;
	}

	public boolean getWiFiSettingSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x20) == 0;
	}

	public boolean getEventSettingSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x40) == 0;
	}

	public boolean getRecordSettingSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x80) == 0;
	}

	public boolean getSDCardFormatSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x100) == 0;
	}

	public boolean getVideoFlipSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x200) == 0;
	}

	public boolean getEnvironmentModeSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x400) == 0;
	}

	public boolean getMultiStreamSupported(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x800) == 0;
	}

	/**
	 * Picks between the two codec constants by bit 0x1000, returning 141 when the bit is clear and
	 * 139 when it is set.
	 */
	public int getAudioOutEncodingFormat(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		if ((supportedService & 0x1000) == 0)
			return 141;
		else
			return 139;
	}

	public boolean getVideoQualitySettingSupport(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x2000) == 0;
	}

	public boolean getDeviceInfoSupport(int avChannel) {
		long supportedService = getChannelServiceType(avChannel);
		return (supportedService & 0x4000) == 0;
	}

	/**
	 * These listener callbacks are required by the interface and do nothing; only IO-control data
	 * is acted on.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onLineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
			// Payload: a little-endian count at offset 0, then 8-byte stream records from offset
			// 4. The bound i*8+12 <= length stops before a record that would overrun, e.g. length
			// 20 allows two records.
			case 809:{ // supported stream list
				// Cleared before parsing, so each reply replaces the old list, and a reply that
				// fails the channel or multi-stream check leaves it empty.
				mStreamDefs.clear();
				int nSupportedStreamCount = Packet.byteArrayToInt_Little(data, 0);
				// Streams are taken only from channel 0, and only when bit 0x800 of its service
				// mask is clear.
				if (avChannel == 0 && getMultiStreamSupported(0)) {
					for (int i = 0; i < nSupportedStreamCount && i * 8 + 12 <= data.length; i++) {
						byte[] temp = new byte[8];
						System.arraycopy(data,  i * 8 + 4, temp, 0, 8);
						AVIOCTRLDEFs.SStreamDef streamDef = new AVIOCTRLDEFs.SStreamDef(temp);
						mStreamDefs.add(streamDef);
						// Every listed stream channel is started with the stored account and
						// password as soon as its record is parsed.
						camera.start(streamDef.channel, mAcc, mPwd);
					}
				}
				break;
			}

			case 61635:{ // alarm event
				StringBuilder builder = new StringBuilder();
				// The event time is the little-endian int at offset 0, and the event type is the
				// one at offset 8.
				int time = Packet.byteArrayToInt_Little(data, 0);
				int mDectType = Packet.byteArrayToInt_Little(data, 8);
				System.out.println("time--------="+time);
				System.out.println("evtType---------="+mDectType);

				// Types 0 to 10 index Alarm directly, so type 1 gives "Motion Detection". Type 17
				// maps to index 12, "SDCard Error", and types 11 to 15 or above 18 get no EVENT
				// line.
				if (mDectType >= 0 && mDectType < 11)
				{

					builder.append("EVENT: ").append(Alarm[mDectType]).append("\n");
				}
				else if(mDectType == 16)
				{

					builder.append("EVENT: ").append(Alarm[11]).append("\n");
				}
				else if(mDectType == 17)
				{
					builder.append( "EVENT: ").append(Alarm[12]).append("\n");
				}
				else if(mDectType == 18)
				{
					builder.append( "EVENT: ").append(Alarm[13]).append("\n");
				}

				// Every type except 200 is notified, including unmapped types whose message then
				// holds only the UID line.
				if (mDectType != 200)
				{
					builder.append( "UID: ").append(mUID).append("\n");
					notification(builder.toString(), time);
				}
				else if(mDectType == 200){
					// Acts only when at least 10000 ms have passed since the stored push time.
					// Only the activity-launch branch stores a new time, so broadcasts do not
					// restart the window.
					if (System.currentTimeMillis() - Utils.getLastRecivePushMessageTime(mContext) >= 10000){
						// When isRegisterActivity is set, a broadcast with action
						// "recive_push_broadcast" and the uid goes to a receiver. Otherwise
						// SampleActivity is started.
						if (app.isRegisterActivity) {
							Intent intent = new Intent();
							intent.setAction("recive_push_broadcast");
							intent.putExtra("uid",mUID);
							mContext.sendBroadcast(intent);
						} else {
							Utils.setRecivePushMessageTime(mContext, System.currentTimeMillis());
							Intent  intent = new Intent(mContext,SampleActivity.class);
							intent.putExtra("uid",mUID);
							// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
							// from the application context rather than from an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.getApplicationContext().startActivity(intent);
						}
					}
				}
				break;
			}

		}
	}


	/**
	 * Passes the built message and this camera's uid to the static builder.
	 */
	private void notification(String msg, int time) {
		generateNotification(mContext, msg, mUID);
	}

	/**
	 * Builds a notification with a custom RemoteViews layout showing the app icon, the app name
	 * and the message. Tapping it opens WelcomeActivity.
	 */
	private static void generateNotification(Context context, String message, String uid) {
		int icon = R.drawable.nty_app;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message,when);

		boolean isrun = Utils.isRunningForeground(context);
		if(!isrun){
			notification.defaults = Notification.DEFAULT_VIBRATE; // 设置振动(√)

		}

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.nty_app); // 设置通知中的图片(√)
		contentView.setTextViewText(R.id.title, context.getString(R.string.app_name)); // 设置通知的标题(
		contentView.setTextViewText(R.id.text, message); // 设置显示的内容(√)

		notification.contentView = contentView;

		/* This is what shows when you click the notification in the bar */
		Intent notificationIntent = new Intent(context,WelcomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing WelcomeActivity at the top of the task
		// instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.contentIntent = contentIntent;

		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults = Notification.DEFAULT_ALL; // 设置振动，声音，灯光都有

		// Every alarm uses id 0, so each new notification replaces the one before it.
		notificationManager.notify(0, notification);

	}


}
