package com.belnevel.smartbell;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;

public class ChangeAccountActivity extends Activity {
	
	private EditText oldEamilET, newEmailET, checkCodeET;
	private OptionsDBHelper mOptionsDBHelper;
	private SmartBellApplication app;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				storeAccount();
				Toast.makeText(
						ChangeAccountActivity.this,
						getResources().getString(R.string.tips33),
						Toast.LENGTH_SHORT).show();
				ChangeAccountActivity.this.finish();
				break;
			case 405:
				Toast.makeText(
						ChangeAccountActivity.this,
						getResources().getString(R.string.tips34),
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(
						ChangeAccountActivity.this,
						getResources().getString(R.string.tips35),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SmartBellApplication)getApplication();
		setContentView(R.layout.change_account_activity);
		oldEamilET = (EditText)findViewById(R.id.oldemail);
		newEmailET = (EditText)findViewById(R.id.newemailet);
		checkCodeET = (EditText)findViewById(R.id.checkcodeet);
		mOptionsDBHelper = new OptionsDBHelper(this);
	}
	
	public void nextStep(View v){
		if(oldEamilET.getText().toString().trim().equals(newEmailET.getText().toString().trim())){
			Toast.makeText(
					ChangeAccountActivity.this,
					getResources().getString(R.string.tips31),
					Toast.LENGTH_SHORT).show();
		}else if(!newEmailET.getText().toString().trim().equals(checkCodeET.getText().toString().trim())){
			Toast.makeText(
					ChangeAccountActivity.this,
					getResources().getString(R.string.tips32),
					Toast.LENGTH_SHORT).show();
		}
		else if(newEmailET.getText().toString().length()>=6&&newEmailET.getText().toString().length()<=16){
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(ELSClient.resetPassword(
							app.currentLoginEmail , "", oldEamilET.getText().toString(),
								newEmailET.getText().toString(), false));
				}
			}).start();
		}
		else {
			Toast.makeText(
				ChangeAccountActivity.this,
				getResources().getString(R.string.register_tips),
				Toast.LENGTH_SHORT).show();
		}
	}
	
	public void back(View v){
		finish();
	}
	
	public void storeAccount( ) {
		OptionsDBHelper.UserAccount mUserAccount = mOptionsDBHelper.new UserAccount();
		mUserAccount.setUserName(app.currentLoginEmail);
		mUserAccount.setPassWord(newEmailET.getText().toString());
		mUserAccount.setRembPwd(true);
		mUserAccount.setAutoLog(false);
		mUserAccount.setLastAcc(true);
		mOptionsDBHelper.open();
		mOptionsDBHelper.updateOne(mUserAccount.getUserName(), mUserAccount);
		mOptionsDBHelper.close();
	}
	
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
