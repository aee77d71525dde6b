/*
 * Shows six timeout choices, 10 to 60 in steps of 10, and marks the one the camera reports or the
 * user picks. onCreate registers this activity as a camera listener and sends a request of type
 * 61740. Replies pass through receiveIOCtrlData, which keeps only those from app.selectCamera and
 * posts them to myHandler on the main thread. On type 61741, myHandler decodes the payload as an
 * int and reveals the matching marker. Tapping a row sends type 61742 with that row's value and
 * leaves only its marker visible. The listener is removed in onDestroy.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class WaitTimeSettingActivity extends Activity implements
		IRegisterIOTCListener {
	private RelativeLayout tenLayout;
	private RelativeLayout twentyLayout;
	private RelativeLayout thirtyLayout;
	private RelativeLayout fortyLayout;
	private RelativeLayout fiftyLayout;
	private RelativeLayout sixtyLayout;
	/**
	 * These six TextViews act as selection markers, while the six layouts below are the tappable
	 * rows.
	 */
	private TextView ten;
	private TextView twenty;
	private TextView thirty;
	private TextView forty;
	private TextView fifty;
	private TextView sixty;

	private SmartBellApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_time_activity);
		app = (SmartBellApplication) getApplication();
		// Registering before the request is sent means the reply can reach this activity.
		app.selectCamera.registerIOTCListener(this);
		// The wait time request is sent before the views are looked up. A reply only reaches
		// myHandler, which runs on the UI thread after onCreate returns, so the views are assigned
		// by the time it is handled.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				61740,
				AVIOCTRLDEFs.SMsgAVIoctrGetVersionReq.parseContent());

		ten = (TextView) this.findViewById(R.id.ten);
		twenty = (TextView) this.findViewById(R.id.twenty);
		thirty = (TextView) this.findViewById(R.id.thirty);
		forty = (TextView) this.findViewById(R.id.forty);
		fifty = (TextView) this.findViewById(R.id.fifty);
		sixty = (TextView) this.findViewById(R.id.sixty);

		tenLayout = (RelativeLayout) this.findViewById(R.id.tenLayout);
		twentyLayout = (RelativeLayout) this.findViewById(R.id.twentyLayout);
		thirtyLayout = (RelativeLayout) this.findViewById(R.id.thirtyLayout);
		fortyLayout = (RelativeLayout) this.findViewById(R.id.fortyLayout);
		fiftyLayout = (RelativeLayout) this.findViewById(R.id.fiftyLayout);
		sixtyLayout = (RelativeLayout) this.findViewById(R.id.sixtyLayout);

		// All six rows share one listener that dispatches on the view id.
		tenLayout.setOnClickListener(listen);
		twentyLayout.setOnClickListener(listen);
		thirtyLayout.setOnClickListener(listen);
		fortyLayout.setOnClickListener(listen);
		fiftyLayout.setOnClickListener(listen);
		sixtyLayout.setOnClickListener(listen);
	}

	public void quit(View v) {
		this.finish();
	}

	/**
	 * After this, replies from the camera no longer reach this activity's handler.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectCamera.unregisterIOTCListener(this);
	}

	private View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tenLayout:
				// The value itself (10, 20 and so on) goes to the camera, while setVisibile takes
				// the row position 1 to 6. For example, the twenty row sends 20 and shows only the
				// twenty marker.
				setTimeOutValue(10);
				setVisibile(1);
				break;
			case R.id.twentyLayout:
				setTimeOutValue(20);
				setVisibile(2);
				break;
			case R.id.thirtyLayout:
				setTimeOutValue(30);
				setVisibile(3);
				break;
			case R.id.fortyLayout:
				setTimeOutValue(40);
				setVisibile(4);
				break;
			case R.id.fiftyLayout:
				setTimeOutValue(50);
				setVisibile(5);
				break;
			case R.id.sixtyLayout:
				setTimeOutValue(60);
				setVisibile(6);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Despite its name, select holds the timeout value itself, not a row index. parseContent packs
	 * it for a request of type 61742 on the selected device's channel.
	 */
	private void setTimeOutValue(int select) {
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				61742,
				AVIOCTRLDEFs.SMsgAVIoctrSetRingTimeOut.parseContent(select));
	}

	/**
	 * Index n stands for the value 10 × n. The matching marker becomes VISIBLE and the other five
	 * GONE, so only one is shown; an index outside 1 to 6 changes nothing.
	 */
	private void setVisibile(int index) {
		if (index == 1) {
			ten.setVisibility(View.VISIBLE);
			twenty.setVisibility(View.GONE);
			thirty.setVisibility(View.GONE);
			forty.setVisibility(View.GONE);
			fifty.setVisibility(View.GONE);
			sixty.setVisibility(View.GONE);
		} else if (index == 2) {
			ten.setVisibility(View.GONE);
			twenty.setVisibility(View.VISIBLE);
			thirty.setVisibility(View.GONE);
			forty.setVisibility(View.GONE);
			fifty.setVisibility(View.GONE);
			sixty.setVisibility(View.GONE);
		} else if (index == 3) {
			ten.setVisibility(View.GONE);
			twenty.setVisibility(View.GONE);
			thirty.setVisibility(View.VISIBLE);
			forty.setVisibility(View.GONE);
			fifty.setVisibility(View.GONE);
			sixty.setVisibility(View.GONE);
		} else if (index == 4) {
			ten.setVisibility(View.GONE);
			twenty.setVisibility(View.GONE);
			thirty.setVisibility(View.GONE);
			forty.setVisibility(View.VISIBLE);
			fifty.setVisibility(View.GONE);
			sixty.setVisibility(View.GONE);
		} else if (index == 5) {
			ten.setVisibility(View.GONE);
			twenty.setVisibility(View.GONE);
			thirty.setVisibility(View.GONE);
			forty.setVisibility(View.GONE);
			fifty.setVisibility(View.VISIBLE);
			sixty.setVisibility(View.GONE);
		} else if (index == 6) {
			ten.setVisibility(View.GONE);
			twenty.setVisibility(View.GONE);
			thirty.setVisibility(View.GONE);
			forty.setVisibility(View.GONE);
			fifty.setVisibility(View.GONE);
			sixty.setVisibility(View.VISIBLE);
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			byte[] byteContent = data.getByteArray("data");
			switch (msg.what) {
			case 61741:
				// The payload is read as a little-endian int. For example, the bytes 1E 00 00 00
				// give 30, which shows the thirty marker.
				int timeOut = Packet.byteArrayToInt_Little(byteContent);
				System.out.println("IOTYPE_SMARTBELL_GET_RING_TIMEOUT_RESP-="
						+ timeOut);
				// Only the matching marker is made visible and none are hidden here, so markers
				// already showing stay shown; a value that is not one of the six leaves every
				// marker as it was.
				if (timeOut == 10) {
					ten.setVisibility(View.VISIBLE);
				} else if (timeOut == 20) {
					twenty.setVisibility(View.VISIBLE);
				} else if (timeOut == 30) {
					thirty.setVisibility(View.VISIBLE);
				} else if (timeOut == 40) {
					forty.setVisibility(View.VISIBLE);
				} else if (timeOut == 50) {
					fifty.setVisibility(View.VISIBLE);
				} else if (timeOut == 60) {
					sixty.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 回调函数，用于接收视频图像位图数据 receiveFrameData call back function for receiving
	 * 
	 * @param camera
	 *            数据监听源Camera
	 * @param avChannel
	 *            数据对应的频道号码
	 * @param bmp
	 *            获得的视频图像位图数据
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	/**
	 * 回调函数，用于接收视频参数信息 receiveFrameInfo call back function for receiving
	 * 
	 * @param camera
	 *            数据来源Camera
	 * @param avChannel
	 *            数据对应的频道号码
	 * @param bitrate
	 *            比特率
	 * @param frameRate
	 *            帧频
	 * @param onlineNm
	 *            在线人数
	 * @param frameCount
	 *            帧重数
	 * @param incompleteFrameCount
	 *            不完整的帧重数
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitrate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	/**
	 * No session or channel state is used by this screen; the empty bodies exist only for the
	 * interface.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// The check is a reference comparison, so callbacks from any other Camera object are
		// dropped.
		if (camera == app.selectCamera) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			// obtainMessage takes a Message from the shared pool already targeted at myHandler;
			// sendMessage queues it for the main thread, so the views are only touched there.
			Message msg = myHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

}
