/*
 * Changes the password of the selected camera in two steps. save checks the two fields through
 * infoIsOk and, if they pass, sends a set-password request on the selected device's channel; no
 * local state changes at that point. The reply arrives through receiveIOCtrlData and is forwarded
 * as a message to handler on the main thread. Only a reply whose first byte is 0 updates the
 * cached password on the camera and device, the shared lists and the database. The listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

//修改密码界面运用camera监听，对需要修改的设备上传新密码数据
public class PwdSettingActivity extends Activity implements IRegisterIOTCListener{
	private SmartBellApplication app;//可共用的变量
	private TextView titleTV;
	private Button back,saveBt;
	private EditText oldpwd,newpwd;
	private CheckBox xianshi;//复选框
	private OptionsDBHelper dbHelper;
	private int changeType;
	/**
	 * Set by infoIsOk on every save press and read later by the reply handler, so the password
	 * stored is the one from the last check.
	 */
	String oldpassword,newpassword,uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwd);
		app=(SmartBellApplication) getApplication();
		app.selectCamera.registerIOTCListener(this);//设置监听
		dbHelper = new OptionsDBHelper(this);//初始化数据库
		titleTV=(TextView) findViewById(R.id.title);
		titleTV.setText(getResources().getString(R.string.change_password));//切换界面title
		oldpwd=(EditText) findViewById(R.id.oldpwd);
		newpwd=(EditText) findViewById(R.id.newpwd);
		//密码输入框默认隐藏内容
		oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		xianshi=(CheckBox) findViewById(R.id.xianshimima);
		// Checked shows both fields as plain text and unchecked masks them again; the two fields
		// always switch together.
		xianshi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//设置复选框监听事件
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					oldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}
	//判断输入框内容是否合法
	public boolean infoIsOk(){
		// Empty fields return false without a toast. For example, old "abc" with new "abc" shows
		// tips59 and returns false. Old "abd" while the camera's cached password is "abc" shows
		// tips60. Old "abc" with new "xyz" returns true.
		boolean isOk=false;
		oldpassword=oldpwd.getText().toString().trim();
		newpassword=newpwd.getText().toString().trim();
		if(!TextUtils.isEmpty(newpassword)&&!TextUtils.isEmpty(oldpassword)){
			if(newpassword.equals(oldpassword)){
				Toast.makeText(this, getResources().getString(R.string.tips59), Toast.LENGTH_SHORT).show();
			}else if(!app.selectCamera.mPwd.equals(oldpassword)){
				Toast.makeText(this, getResources().getString(R.string.tips60), Toast.LENGTH_SHORT).show();
			}else{
				isOk=true;
			}
		}
		return isOk;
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
		// This is a reference comparison, so replies from any other camera object are dropped.
		if(camera==app.selectCamera){
			Bundle bundle=new Bundle();
			bundle.putByteArray("data", data);
			// The message type goes into what and the payload into the bundle, so handleMessage
			// can switch on the type after the hop to the main thread.
			Message message=handler.obtainMessage();
			message.setData(bundle);
			message.what=avIOCtrlMsgType;
			handler.sendMessage(message);
		}
		
	}
	
	public void save(View v){
		if(infoIsOk()){
			//对已修改的密码参数发送命令反馈
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, 
					AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldpassword, newpassword));
		}
	}
	
	public void quit(View v){
		finish();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can show
	 * toasts and update the shared lists.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			byte []data=msg.getData().getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP://指令等待数字，信息头类型，AVIOCTRLDEFs类是命令指令的定义
				// Any non-zero first byte leaves every copy of the password unchanged and shows
				// nothing to the user.
				if(data[0]==0){
					app.selectDevice.view_Password=newpassword;
					app.selectCamera.mPwd=newpassword;
					uid=app.selectCamera.mUID;
					// Same UID-based replacement as in the rename screen: each matching entry is
					// overwritten with the selected object.
					for (int i = 0; i < app.cameraList.size(); i++) {
						if(app.cameraList.get(i).mUID.equals(uid)){
							app.cameraList.set(i, app.selectCamera);
						}
					}
					for (int i = 0; i < app.deviceList.size(); i++) {
						if(app.deviceList.get(i).UID.equals(uid)){
							app.deviceList.set(i, app.selectDevice);
						}
					}
					dbHelper.open();
					dbHelper.changePwd(uid, newpassword);
					dbHelper.close();
					Toast.makeText(PwdSettingActivity.this, getResources().getString(R.string.tips61), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectCamera.unregisterIOTCListener(this);
	}
}
