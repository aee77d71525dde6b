/*
 * Shows the doorbell's current firmware version next to the latest version listed by the server,
 * and starts a firmware upgrade when the two differ. On creation it registers for device replies
 * and fetches the server's release list in a background task; the list's first entry becomes the
 * latest version. Each resume sends a version request (61617), and the 61618 reply fills in the
 * current version. Confirming the upgrade opens a countdown dialog, starts a 90-second tick on the
 * handler, and sends a 61619 request carrying the firmware URL and version name. The 61620 reply
 * only closes the progress dialog; the activity finishes when the countdown reaches zero.
 */
package com.belnevel.smartbell.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 固件升级
 */
@SuppressLint("HandlerLeak")
public class BMUpgradeActivity extends Activity implements
		IRegisterIOTCListener {

	/**
	 * cur_version is filled from the device reply and latest_version from the server list; the
	 * upgrade button compares their displayed texts.
	 */
	private TextView cur_version, latest_version, center;
	private ImageView left;
	private Button updata;
	private SmartBellApplication app;
	/**
	 * Progress dialog shown while the upgrade request is outstanding; the 61620 reply dismisses it
	 * if it exists.
	 */
	private ProgressDialog dialog1;

	private AlertDialog upgradeDialog;
	private TextView timeTV;
	private TextView tips;
	/**
	 * Seconds left in the upgrade countdown: set to 90 by message 1 and lowered by each 113 tick.
	 */
	private int time;
	/**
	 * First entry of the server's release list; null until the background task succeeds, then used
	 * both in the download URL and in the request payload.
	 */
	private String version;

	/**
	 * Cleared in onPause and set in onResume; showUpgradeDlg checks it so the countdown dialog is
	 * only built while the activity is in the foreground.
	 */
	private boolean isActivityRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmupgrade);

		app = (SmartBellApplication) this.getApplication();
		// Registered here and unregistered in onDestroy, so replies keep arriving while the
		// activity is paused.
		app.selectCamera.registerIOTCListener(this);

		cur_version = (TextView) findViewById(R.id.cur_version);
		latest_version = (TextView) findViewById(R.id.latest_version);
		left = (ImageView) findViewById(R.id.title1_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		center = (TextView) findViewById(R.id.title1_center);
		center.setVisibility(View.VISIBLE);
		center.setText(getResources().getString(R.string.firmware_upgrade));
		updata = (Button) findViewById(R.id.btn_upgrade);

		updata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cur_string = cur_version.getText().toString().trim();
				String latest_string = latest_version.getText().toString()
						.trim();
				// The button does nothing until both the device reply and the server list have
				// filled their fields.
				if (!TextUtils.isEmpty(cur_string)
						&& !TextUtils.isEmpty(latest_string)) {
					// Trimmed texts are compared exactly, so any difference at all, such as letter
					// case, offers the upgrade.
					if (cur_string.equals(latest_string)) {
						Toast.makeText(
								BMUpgradeActivity.this,
								getResources().getString(R.string.tips52),
								Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BMUpgradeActivity.this);
						builder.setMessage(getResources().getString(
								R.string.tips53));
						builder.setNegativeButton(
								getResources().getString(R.string.tips54),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog is built before message 1 is sent because the
										// countdown writes into timeTV and dismisses
										// upgradeDialog.
										showUpgradeDlg();
										handler.sendEmptyMessage(1);

										// the listed version is one file name in the firmware folder
										String versionUrl = "http://" + Utils.getServer(BMUpgradeActivity.this) + "/Firmware/820HISI/"
												+ Uri.encode(version);
										// The last argument makes this dialog cancelable, unlike
										// the countdown dialog.
										dialog1 = ProgressDialog.show(
												BMUpgradeActivity.this, null,
												"Is in upgrade ,please waitting...",
												false, true);

										// The payload is built from the URL bytes and the
										// version-name bytes in the platform default charset.
										app.selectCamera
												.sendIOCtrl(
														app.selectDevice.channelIndex,
														61619,
														AVIOCTRLDEFs.SMsgAVIoctrUpdataFirmwareReq
																.parseContent(
																		versionUrl
																				.getBytes(),
																		version
																				.getBytes()));
									}
								});
						builder.setNeutralButton(
								getResources().getString(R.string.tips55),
								null);
						builder.create().show();
					}
				}
			}
		});

		// Runs once per creation; if the fetch or parse fails, latest_version stays empty and the
		// upgrade button stays inert.
		new MyAsyncTask()
				.execute("http://" + Utils.getServer(this) + "/Firmware/820HISI/release.php");
	}

	/**
	 * Message 1 resets the counter to 90 and starts ticking. Each 113 shows the value, decrements
	 * it and reposts itself after 1000 ms, so the display runs from 90 down to 1. The next tick
	 * then closes the dialog and finishes the activity, whatever the device replied.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				time = 90;
				handler.sendEmptyMessage(113);
				break;
			case 113:
				if (time > 0) {
					timeTV.setText("" + time);
					time--;
					handler.sendEmptyMessageDelayed(113, 1000);
				} else {
					upgradeDialog.dismiss();
					finish();
				}
			}
		}
	};

	/**
	 * Not cancelable, so the dialog stays up for the whole countdown.
	 */
	private void showUpgradeDlg() {
		if (isActivityRunning) {
			upgradeDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.HoloAlertDialog)).create();
			upgradeDialog.setCancelable(false);
			View view = upgradeDialog.getLayoutInflater().inflate(
					R.layout.time_dialog, null);

			upgradeDialog.setView(view);

			timeTV = (TextView) view.findViewById(R.id.timeTV);
			tips = (TextView) view.findViewById(R.id.tips);
			tips.setText(getResources().getString(R.string.tips56));

			upgradeDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		System.out.println("发送当前固件版本包请求");

		// Sent on every resume, so the current version refreshes after returning to this screen.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				61617,
				AVIOCTRLDEFs.SMsgAVIoctrGetVersionReq.parseContent());
		isActivityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectCamera.unregisterIOTCListener(this);
	}

	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Only a 200 response yields the body; any other status or an exception gives
				// null.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					return EntityUtils.toString(entity);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// The body is parsed as a JSON array of strings; only its first element is used.
			List<String> list = JSONArray.parseArray(res, String.class);
			if (list != null && !list.isEmpty()) {
				version = list.get(0);
				latest_version.setText(version);
			}

		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, final byte[] data) {
		switch (avIOCtrlMsgType) {
		case 61618:

			// Posted to the view so that the text is set on the UI thread.
			cur_version.post(new Runnable() {

				@Override
				public void run() {
					// The first 32 bytes are decoded and split on dots, and the fourth piece is
					// shown; for example "a.b.c.d" shows "d".
					String[] result = new String(data, 0, 32).split("\\.");
					cur_version.setText(result[3]);
				}
			});

			break;
		case 61620:
			// A first byte of 0x01 only dismisses the progress dialog; any other value also shows
			// the tips57 toast.
			if (data[0] == 0x01) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog1 != null) {
							dialog1.dismiss();
						}
					}
				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog1 != null) {
							dialog1.dismiss();
						}
						Toast.makeText(
								BMUpgradeActivity.this,
								getResources().getString(R.string.tips57),
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			break;

		default:
			break;
		}
	}
}
