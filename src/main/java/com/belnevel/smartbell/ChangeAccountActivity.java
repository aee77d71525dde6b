/*
 * Changes the password of the account held in app.currentLoginEmail. nextStep checks the three
 * fields on the UI thread. A worker thread then calls ELSClient.resetPassword and posts its int
 * result to handler as the message code. Only result 200 rewrites the stored account through
 * storeAccount and closes the screen; any other code only shows a toast.
 */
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
	
	private EditText oldPasswordET, newPasswordET, confirmPasswordET;
	private OptionsDBHelper mOptionsDBHelper;
	private SmartBellApplication app;
	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper, and the worker's result is handled where toasts and finish are allowed.
	 */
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
		oldPasswordET = (EditText)findViewById(R.id.oldemail);
		newPasswordET = (EditText)findViewById(R.id.newemailet);
		confirmPasswordET = (EditText)findViewById(R.id.checkcodeet);
		mOptionsDBHelper = new OptionsDBHelper(this);
	}
	
	public void nextStep(View v){
		// The checks run in order and the first failure wins: old equal to new, then new different
		// from confirm (both on trimmed text), then the length rule.
		if(oldPasswordET.getText().toString().trim().equals(newPasswordET.getText().toString().trim())){
			Toast.makeText(
					ChangeAccountActivity.this,
					getResources().getString(R.string.tips31),
					Toast.LENGTH_SHORT).show();
		}else if(!newPasswordET.getText().toString().trim().equals(confirmPasswordET.getText().toString().trim())){
			Toast.makeText(
					ChangeAccountActivity.this,
					getResources().getString(R.string.tips32),
					Toast.LENGTH_SHORT).show();
		}
		else if(newPasswordET.getText().toString().length()>=6&&newPasswordET.getText().toString().length()<=16){
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(ELSClient.resetPassword(
							app.currentLoginEmail , "", oldPasswordET.getText().toString(),
								newPasswordET.getText().toString(), false));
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
	
	/**
	 * Saves the new password under app.currentLoginEmail with remember on, auto-login off and
	 * last-account set, replacing the existing row through updateOne.
	 */
	public void storeAccount( ) {
		OptionsDBHelper.UserAccount mUserAccount = mOptionsDBHelper.new UserAccount();
		mUserAccount.setUserName(app.currentLoginEmail);
		mUserAccount.setPassWord(newPasswordET.getText().toString());
		mUserAccount.setRembPwd(true);
		mUserAccount.setAutoLog(false);
		mUserAccount.setLastAcc(true);
		mOptionsDBHelper.open();
		mOptionsDBHelper.updateOne(mUserAccount.getUserName(), mUserAccount);
		mOptionsDBHelper.close();
	}
	
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the receivers are active only while this
		// screen is in the foreground.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
