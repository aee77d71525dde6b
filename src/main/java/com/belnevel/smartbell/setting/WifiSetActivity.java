/*
 * Asks the selected camera for its device info and its list of visible Wi-Fi access points, shows
 * them in a list, and sends a chosen network and password back to the camera. onCreate registers
 * the activity as the camera's listener and sends both requests. receiveIOCtrlData parses the
 * replies: it rebuilds wifilist on the UI thread and posts a handler message that refreshes the
 * adapter. The handler also shows a search-timeout text ten seconds after the requests, and after
 * a set-Wi-Fi request it counts down sixty seconds before closing the screen. isWifi, taken from
 * the device-info reply, decides whether a network with status 1 reads "Connected" or "Saved".
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WifiSetActivity extends  Activity implements IRegisterIOTCListener{
	private ImageView left;
	private TextView center,wifiSSID,xinghao,anquan,timeTV1;
	private ListView wifi_List;
	private ImageView wifiIcon;
	private TextView wifiName,searching_wifi;
	private TextView wifiMode,tips1;
	private Button btn_ok,btn_no;                                                                                    
	private CheckBox showPwd;
	/**
	 * Entries shared by the adapter and the connect popup, indexed by list position; only the
	 * runnable posted from receiveIOCtrlData clears or fills it.
	 */
	private List<AVIOCTRLDEFs.SWifiAp> wifilist = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	private SmartBellApplication app;
	private WifiAdapter wifiAdapter;
	private LayoutInflater layoutInflater;
	private EditText wifiPwd;     
	/**
	 * True only after a 140-byte device-info reply whose little-endian int at offset 72 equals 1;
	 * false until such a reply arrives.
	 */
	private boolean isWifi;
	/**
	 * Seconds left in the countdown started by the OK button; handler message 3 shows it and
	 * decrements it.
	 */
	private int time;
	private AlertDialog wifiDialog;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_set_layout);
		searching_wifi = (TextView)findViewById(R.id.searching_wifi);
		app = (SmartBellApplication) getApplication();
		layoutInflater = LayoutInflater.from(this);
		wifiAdapter = new WifiAdapter();
		init();  
		// With no selected camera, no listener is registered and no request or timeout is sent, so
		// the list stays empty.
		if(app.selectCamera!=null){
			app.selectCamera.registerIOTCListener(this);
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
			// The timeout message is posted even when the list reply arrives first; by then the
			// label is hidden, so the new text is not seen.
			setTimeOver();
		}
	}
	private void setTimeOver(){
		handler.sendEmptyMessageDelayed(2,1000*10);
	}
	private void init() {
		left = (ImageView)findViewById(R.id.title1_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		center = (TextView)findViewById(R.id.title1_center);
		center.setVisibility(View.VISIBLE);
		center.setText("WiFi setting");
		wifi_List = (ListView)findViewById(R.id.wifi_list);
		wifi_List.setAdapter(wifiAdapter);
		wifi_List.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showConnDialog(position); 
			}

		});

		
	}
	private PopupWindow pop;

	/**
	 * Takes a View so it matches a click-handler signature; it dismisses the popup most recently
	 * built by showConnDialog.
	 */
	public void popDismiss(View view){
		pop.dismiss();
	}
	/**
	 * The position is captured by the OK listener, so the request uses the entry that was tapped
	 * even if the list changes later.
	 */
	private void showConnDialog(final int position){
		View pwd_view = layoutInflater.inflate(R.layout.conn_wifi_layout, null);
		pop = new PopupWindow(pwd_view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,false);

		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		// pop was created just above, so isShowing is false here and the popup is shown centred.
		if(pop.isShowing()){   
			pop.dismiss();   
		}else{      
			pop.showAtLocation(pwd_view, Gravity.CENTER, 0, 0);   
		}    
		wifiPwd = (EditText)pwd_view.findViewById(R.id.wifi_pwd);
		xinghao = (TextView)pwd_view.findViewById(R.id.wifi_xinhao);
		anquan = (TextView)pwd_view.findViewById(R.id.wifi_anquan);
		wifiSSID = (TextView)pwd_view.findViewById(R.id.wifi_ssid);
		// The SSID bytes are read up to the first zero byte, one char per byte.
		wifiSSID.setText(getString(wifilist.get(position).ssid));
		xinghao.setText(wifilist.get(position).signal + "%");
		//0：INVALID; 1：NONE; 2:WEP; 3:WPA_TKIP; 4:WPA_AES; 5:WPA2_TKIP; 6:WPA2_AES;
		switch (wifilist.get(position).enctype) {
		case 0:
			anquan.setText(" INVALID");
			break;
		case 1:
			anquan.setText(" NONE");
			break;
		case 2:
			anquan.setText(" WEP");
			break;
		case 3:
			anquan.setText(" WPA_TKIP");
			break;
		case 4:
			anquan.setText(" WPA_AES");
			break;
		case 5:
			anquan.setText(" WPA2_TKIP");
			break;
		case 6:
			anquan.setText(" WPA2_AES");
			break;

		default:
			break;
		}
		btn_ok = (Button)pwd_view.findViewById(R.id.btnOK);
		btn_no = (Button)pwd_view.findViewById(R.id.btnCancel);
		showPwd = (CheckBox)pwd_view.findViewById(R.id.wifi_isShowPwd);
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Visible-password variation shows the typed characters; the else branch
					// restores masking within the text class.
					wifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					wifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}

			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes before the request. The SSID goes as the raw entry bytes, the
				// password is trimmed and UTF-8 encoded, and mode and enctype are copied from the
				// entry.
				pop.dismiss();
				try {
					if(app.selectCamera!=null){
						app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, 
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(wifilist.get(position).ssid, 
										wifiPwd.getText().toString().trim().getBytes("UTF-8"), 
										wifilist.get(position).mode, 
										wifilist.get(position).enctype));
					}    
					// The dialog and countdown start whether or not a request was sent.
					showWifiDlg();
					// Message 3 is sent at once. It shows 60, then 59 and so on down to 1, one per
					// second, and on the pass where time is 0 it dismisses the dialog and
					// finishes.
					time = 60;
					handler.sendEmptyMessage(3);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private boolean isActivityRunning = true;
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// List reply parsed: hide the searching label and redraw the rows.
			case 1:
				if(searching_wifi!=null){
					searching_wifi.setVisibility(View.GONE);
				}
				wifiAdapter.notifyDataSetChanged();
				break;
			case 2:
				if(searching_wifi!=null){
					searching_wifi.setText("Search Timeout");
				}
				break;
			case 3:
				if(time > 0 ){
					timeTV1.setText(""+time);
					time--;
					handler.sendEmptyMessageDelayed(3, 1000);
				}else{
					// wifiDialog exists here because the countdown is only started right after
					// showWifiDlg.
					wifiDialog.dismiss();
					finish();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,
			int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, final byte[] data) {
		// Replies from any camera other than the selected one are ignored.
		if(app.selectCamera!=camera){
			return;
		}
		if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP) {
			// The list that the adapter draws is rebuilt on the UI thread, never while it is read.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The reply starts with a 4-byte little-endian count of the entries the camera
					// reports.
					int nSupported = Packet.byteArrayToInt_Little(data, 0);
					int nSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
					// The list is cleared before the size check. An empty or short reply leaves it
					// empty without posting message 1, so the searching label stays.
					wifilist.clear();
			
					if (nSupported <= 0 || data.length < (4 + AVIOCTRLDEFs.SWifiAp.getTotalSize())) {
						return;
					}
					// each entry: 32-byte SSID followed by mode, enctype, signal and status bytes
					int offset = 4;
					// Bounded by both the reported count and the whole records present. For
					// example, a reply that claims 10 entries but holds 3 full records after the
					// header gives 3, so every read stays inside data.
					int count = Math.min(nSupported, (data.length - offset) / nSize);
					for (int i = 0; i < count; i++) {
						byte[] ssid = new byte[32];
						// Entry i starts at byte 4 + i*nSize; its mode, enctype, signal and status
						// bytes follow the SSID at offsets 32 to 35.
						System.arraycopy(data, i*nSize + offset, ssid, 0, 32);
						byte mode = data[i*nSize + offset + 32];
						byte enctype = data[i*nSize + offset + 33];
						byte signal = data[i*nSize + offset + 34];
						byte status = data[i*nSize + offset + 35];
						wifilist.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode,
								enctype, signal, status));
						System.out.println("ssid--------=" + new String(ssid)  );
					}
					// The redraw is posted to the handler rather than done here, and runs after a
					// 3 ms delay.
					handler.sendEmptyMessageDelayed(1, 3);
				}
			});
		}else if(avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP){
			System.out.println("IOTYPE_USER_IPCAM_SETWIFI_RESP");
		}else if(avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP){
			// Only replies of exactly 140 bytes change isWifi; other lengths keep its earlier
			// value.
			if(data.length == 140){
				if(Packet.byteArrayToInt_Little(data, 72)==1){
					isWifi = true;
				}else{
					isWifi = false;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the camera from calling back into this finished activity.
		if(app.selectCamera!=null){
			app.selectCamera.unregisterIOTCListener(this);
		}
	}

	private void showWifiDlg(){
		if(isActivityRunning){
			// Not cancelable, so only the countdown reaching zero dismisses it.
			wifiDialog = new AlertDialog.Builder(new ContextThemeWrapper(WifiSetActivity.this,R.style.HoloAlertDialog)).create();
			wifiDialog.setCancelable(false);
			View view1 = wifiDialog.getLayoutInflater().inflate(R.layout.time_dialog, null);
			wifiDialog.setView(view1);
			timeTV1 = (TextView)view1.findViewById(R.id.timeTV);
			tips1 = (TextView)view1.findViewById(R.id.tips);
			tips1.setText("Waiting for Device to connect WIFI\n if your device is using " +
					"cable connection,please unplug the calbe now.");
			wifiDialog.show();
			
		}
		
	}
	/**
	 * Stops at the first zero byte or at the end of the array. Each byte is cast to char with sign
	 * extension, so a byte such as 0xC3 becomes U+FFC3, and multi-byte UTF-8 names are not
	 * decoded.
	 */
	private String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0x00) {
				break;
			} else {
				sBuilder.append((char) data[i]);
			}
		}
		return sBuilder.toString();
	}
	/**
	 * Reads wifilist directly, so notifyDataSetChanged must follow any change to it on the UI
	 * thread.
	 */
	class WifiAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return wifilist.size();
		}

		@Override
		public Object getItem(int position) {
			return wifilist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the holder keeps their child views so
			// findViewById runs only on inflation.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.wifi_list_item_layout, null);
				holder.wifiIcon = (ImageView)convertView.findViewById(R.id.wifiIcon);
				holder.wifiName = (TextView)convertView.findViewById(R.id.text_wifiName);
				holder.wifiMode = (TextView)convertView.findViewById(R.id.text_wifiMode);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(getString(wifilist.get(position).ssid)==null){
				holder.wifiName.setText("");
			}else{
				holder.wifiName.setText(getString(wifilist.get(position).ssid));
			}
			// For example, 30 or less gives low, 55 gives mid, and 80 to 100 gives max. A value
			// above 100 leaves the icon from the recycled row.
			if(wifilist.get(position).signal<=30){
				holder.wifiIcon.setImageResource(R.drawable.wifilow);
			}else if(30<wifilist.get(position).signal&&wifilist.get(position).signal<80){
				holder.wifiIcon.setImageResource(R.drawable.wifimid);
			}else if(wifilist.get(position).signal>=80&&wifilist.get(position).signal<=100){
				holder.wifiIcon.setImageResource(R.drawable.wifimax);
			}
			// Status 1 reads "Connected" with the connect icon, replacing the signal icon, only
			// when isWifi is true; otherwise it reads "Saved".
			if(wifilist.get(position).status==1){
				
				if(isWifi){
					holder.wifiMode.setText("Connected");
					holder.wifiIcon.setImageResource(R.drawable.wifi_connect);
				}else{
					holder.wifiMode.setText("Saved");
				}
			}else{
				holder.wifiMode.setText("Not Connect");
			}
			return convertView;
		}
		/**
		 * Caches a row's three child views and is stored as the row's tag.
		 */
		private class ViewHolder{
			public ImageView wifiIcon;
			public TextView wifiName;
			public TextView wifiMode;
		}

	}
}
