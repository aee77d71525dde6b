/*
 * Renames the currently selected device. The edit box starts with the camera's current name. save
 * writes the trimmed text to the selected camera and device objects, puts them into the
 * application's shared camera and device lists by UID, stores the name in the database and closes
 * the screen. The camera listener is registered in onCreate and removed in onDestroy, and all of
 * its callbacks are empty here.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

//更改设备名称界面因为存在多种方式可以更改名称，
//所以设计公共界面，选择了哪个设备就更改哪个设备的名称
public class NameSettingActivity extends Activity implements IRegisterIOTCListener{
	private SmartBellApplication app;//可共用的变量
	OptionsDBHelper dbHelper;
	EditText mNameEditText;
	String newName,uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name);
		app=(SmartBellApplication) getApplication();
		// Paired with unregisterIOTCListener in onDestroy, so the listener is attached for exactly
		// as long as the activity exists.
		app.selectCamera.registerIOTCListener(this);//设置监听
		dbHelper = new OptionsDBHelper(this);//初始化数据库
		mNameEditText=(EditText) findViewById(R.id.name_dev);
		mNameEditText.setText(app.selectCamera.mName);
	}
	
	public void save(View v){
		// An empty or whitespace-only entry becomes an empty name and is saved as is; no check
		// runs before the update.
		newName=mNameEditText.getText().toString().trim();//获取框里新名字内容
		//更新当前设备的名称
		app.selectCamera.mName=newName;
		app.selectDevice.nickName=newName;
		uid=app.selectCamera.mUID;//获取uid
		// Every entry whose UID matches is replaced by the selected object, so a UID that appears
		// twice is replaced at both positions, and no match leaves the list unchanged.
		for (int i = 0; i < app.cameraList.size(); i++) {
			if(app.cameraList.get(i).mUID.equals(uid)){
				app.cameraList.set(i, app.selectCamera);
			}
		}
		for (int i = 0; i < app.deviceList.size(); i++) {
			if(app.deviceList.get(i).UID.equals(uid)){
				app.deviceList.set(i,app.selectDevice);
			}
		}
		// The helper is opened and closed around this one update, so no database connection stays
		// open while the screen is shown.
		dbHelper.open();//打开数据库
		dbHelper.changeName(uid, newName);//更改数据库内容
		dbHelper.close();//关闭数据库
		finish();
	}
	
	public void quit(View v){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectCamera.unregisterIOTCListener(this);
	}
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
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		
	}
}
