/*
 * Shows an about screen with the app name, the package's version name and the versions of the IOTC
 * and AV libraries. Each library version arrives as one int and is printed as four dot-separated
 * bytes, most significant first. The left image in the title bar closes the screen.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

/**
 * 
 * @function: applied info page
 *
 */
public class AppInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info_activity);
		initTitle();
		initView();	
		// app is assigned after initTitle and initView, which do not read it.
		app = (SmartBellApplication) getApplication();
        app.addActivity(this);
	}
	private SmartBellApplication app;
	private TextView appName;
	private TextView version;
	private TextView iotcapis;
	private TextView avapis;
	
	private void initView(){
		appName = (TextView) findViewById(R.id.bm_app_name);
		version = (TextView) findViewById(R.id.bm_version);
		iotcapis = (TextView) findViewById(R.id.bm_iotcapis);
		avapis = (TextView) findViewById(R.id.bm_avapis);	
		appName.setText(R.string.app_name);
		// If the package lookup fails, the stack trace is printed and the text shows "Version:"
		// followed by the empty string.
		String appinfo = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),0);
			appinfo = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Both branches set the same text, so the country code does not change what is shown.
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			version.setText("Version:" + appinfo);
		}else{
			version.setText("Version:" + appinfo);
		}
		iotcapis.setText("IOTCAPIs:"+ getIOTCAPis());
		avapis.setText("AVAPIs:"+ getAVAPis());

	}
	
	
	private String getIOTCAPis() {
	    byte[] bytVer = new byte[4];
	    int[] lVer = new int[1];

	    IOTCAPIs.IOTC_Get_Version(lVer);
	    int ver = lVer[0];
	    StringBuffer sb = new StringBuffer();

	    bytVer[3] = (byte)ver;
	    bytVer[2] = (byte)(ver >>> 8);
	    bytVer[1] = (byte)(ver >>> 16);
	    bytVer[0] = (byte)(ver >>> 24);
	    sb.append(bytVer[0] & 0xff);
	    sb.append('.');
	    sb.append(bytVer[1] & 0xff);
	    sb.append('.');
	    sb.append(bytVer[2] & 0xff);
	    sb.append('.');
	    sb.append(bytVer[3] & 0xff);

	    return sb.toString();
	}

	/**
	 * Uses the same formatting as getIOTCAPis, but the int comes straight from avGetAVApiVer; a
	 * byte 0xC8 prints as 200 rather than -56.
	 */
	private String getAVAPis() {
		byte[] bytVer = new byte[4];
	    int ver = AVAPIs.avGetAVApiVer();
	    StringBuffer sb = new StringBuffer();

	    bytVer[3] = (byte)ver;
	    bytVer[2] = (byte)(ver >>> 8);
	    bytVer[1] = (byte)(ver >>> 16);
	    bytVer[0] = (byte)(ver >>> 24);
	    sb.append(bytVer[0] & 0xff);
	    sb.append('.');
	    sb.append(bytVer[1] & 0xff);
	    sb.append('.');
	    sb.append(bytVer[2] & 0xff);
	    sb.append('.');
	    sb.append(bytVer[3] & 0xff);
	    return sb.toString();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void initTitle() {
		TextView center = (TextView) findViewById(R.id.title1_center);
		ImageView left = (ImageView) findViewById(R.id.title1_left);
		left.setVisibility(View.VISIBLE);
		center.setVisibility(View.VISIBLE);
		center.setText(getResources().getString(R.string.version));
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfoActivity.this.finish();
			}
		});

	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Home Key Receiver
    	HomeWatcherReceive.registerHomeKeyReceiver(this);
    	BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	HomeWatcherReceive.unregisterHomeKeyReceiver(this);
    	BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

}
