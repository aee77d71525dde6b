/*
 * Displays the selected doorbell's clock and time zone and can set both to the phone's. onCreate
 * registers the activity as an IOTC listener on app.selectCamera, and onResume asks the doorbell
 * for its time zone and its time. Replies arrive in receiveIOCtrlData, which hands each payload to
 * handler inside a Message. handler parses the payload into the device fields, and showTime
 * renders whatever has arrived so far. The sync button sends set requests, and their replies are
 * parsed exactly like the get replies; onDestroy unregisters the listener.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the selected doorbell's clock and time zone, and sets both to the phone's.
 */
public class BMTimesettingsActivity extends Activity implements IRegisterIOTCListener {

	private SmartBellApplication app;
	private TextView deviceTime;
	private TextView deviceZone;
	/** The doorbell's clock in UTC seconds, -1 until it has answered. */
	private long deviceSeconds = -1;
	/** The doorbell's offset from UTC in minutes, and its time-zone name; null until it has answered. */
	private Integer deviceGmtDiff;
	private String deviceZoneName;

	/**
	 * Created with the activity, so handleMessage runs on the thread that built the activity and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The payload is taken out of the Bundle that receiveIOCtrlData attached; msg.what
			// holds the IOCTRL message type.
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP:
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP:
				// int cbSize @0, int nIsSupportTimeZone @4, int nGMTDiff @8, char szTimeZoneString[256] @12
				deviceGmtDiff = Packet.byteArrayToInt_Little(data, 8);
				// Scans from offset 12 for the terminating zero byte, and stops at the array's end
				// if there is none, so a name filling the buffer is still read whole.
				int end = 12;
				while (end < data.length && data[end] != 0) {
					end++;
				}
				// The bytes are decoded with the platform's default charset; a zero byte right at
				// offset 12 gives an empty name.
				deviceZoneName = new String(data, 12, end - 12);
				// The time and time-zone replies can arrive in either order, so each one redraws
				// with whatever is known so far.
				showTime();
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_RESP:
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_RESP:
				// 8 bytes little-endian: the UTC seconds the doorbell's clock shows
				long seconds = 0;
				// Byte 7 is shifted in first, so it ends up most significant; for example bytes
				// 0x10,0x27,0,0,0,0,0,0 give 0x2710 = 10000. The & 0xFF keeps a negative byte from
				// sign-extending over the higher bits, and the reply must hold at least 8 bytes.
				for (int i = 7; i >= 0; i--) {
					seconds = (seconds << 8) | (data[i] & 0xFF);
				}
				deviceSeconds = seconds;
				showTime();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmtimesettings);
		app = (SmartBellApplication) getApplication();
		app.selectCamera.registerIOTCListener(this);
		ImageView left = (ImageView) findViewById(R.id.title1_left);
		TextView center = (TextView) findViewById(R.id.title1_center);
		center.setText(getResources().getString(R.string.time_settings));
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		center.setVisibility(View.VISIBLE);
		deviceTime = (TextView) findViewById(R.id.device_time);
		deviceZone = (TextView) findViewById(R.id.device_timezone);
		Button sync = (Button) findViewById(R.id.sync_time);
		sync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncWithPhone();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests are sent on every resume, so the screen refreshes when it comes back to
		// the front; the fields in the request are zeroed and only the reply matters.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(0, 0, ""));
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIME_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlTime.parseContent(0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this no reply reaches the destroyed activity's handler or views.
		app.selectCamera.unregisterIOTCListener(this);
	}

	/** Sends the phone's time zone (its offset now, daylight saving included) and its clock. */
	private void syncWithPhone() {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(1, zone.getOffset(now) / 60000, zone.getID()));
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlTime.parseContent(now / 1000));
	}

	/** The doorbell's clock in its own zone once that is known, else in the phone's. */
	private void showTime() {
		TimeZone zone = TimeZone.getDefault();
		if (deviceGmtDiff != null) {
			int diff = Math.abs(deviceGmtDiff);
			// Builds a custom GMT id from the minutes; for example -330 gives diff 330, 330/60 = 5
			// and 330%60 = 30, so the id is "GMT-05:30".
			String gmt = String.format(Locale.US, "GMT%s%02d:%02d", deviceGmtDiff < 0 ? "-" : "+", diff / 60, diff % 60);
			// A custom GMT id gives a zone with a fixed offset and no daylight saving, so the
			// clock is shown exactly as the doorbell offsets it.
			zone = TimeZone.getTimeZone(gmt);
			deviceZone.setText(deviceZoneName.length() > 0 ? deviceZoneName + " (" + gmt + ")" : gmt);
		}
		// -1 means no time reply yet; until one arrives only the zone line is updated.
		if (deviceSeconds >= 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(zone);
			// The seconds are multiplied by 1000 because Date takes milliseconds.
			deviceTime.setText(format.format(new Date(deviceSeconds * 1000)));
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from any camera other than the selected one are dropped.
		if (camera == app.selectCamera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			// obtainMessage takes a Message from the pool and targets it at handler.
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
