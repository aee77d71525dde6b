/*
 * Searches the local network for cameras and lists them, then opens the add-doorbell screen for
 * the one tapped. onCreate creates an empty list and adapter and starts search, which runs
 * getSearchResult on a worker thread to fill the static cameras list. It then posts to the main
 * thread either to show the no-result text or to hand the list and app.deviceList to the adapter.
 * Tapping a row passes that row's UID as "uid" and closes this screen.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.adapter.SearchCamAdapter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchCamActivity extends Activity {
	private SearchCamAdapter adapter;
	private ListView camList;
	private TextView result;
	/**
	 * Static, so it is shared by every instance of this screen; each onCreate replaces it with a
	 * new empty list.
	 */
	private static List<SearchResult> cameras;

	private SmartBellApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_cam);
		app=(SmartBellApplication)getApplication();
		app.addActivity(this);

		initetitle();
		camList = (ListView) findViewById(R.id.caream_list);
		result = (TextView)findViewById(R.id.result);
		cameras = new ArrayList<SearchResult>();
		// The adapter gets the same list object that getSearchResult later clears and refills.
		adapter = new SearchCamAdapter(this, cameras);
		camList.setAdapter(adapter);
		camList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent i = new Intent();
				// The row position indexes cameras directly, so list rows must stay in the same
				// order as cameras.
				i.putExtra("uid", cameras.get(arg2).UID);
				i.setClass(SearchCamActivity.this, AdddoorbellActivity.class);
				startActivity(i);
				finish();
			}
		});
		search();
	}

	public void initetitle(){
		ImageView left=(ImageView)findViewById(R.id.title1_left);
		TextView center=(TextView)findViewById(R.id.title1_center);

		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		center.setVisibility(View.VISIBLE);
	}

	/**
	 * Synchronized on the activity instance, and cleared first so a repeated search does not
	 * duplicate entries. A null or empty reply leaves the list empty.
	 */
	private  synchronized void getSearchResult(){
		cameras.clear();
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		if (arrResp == null)
			return;
		if (arrResp.length <= 0)
			return;
		int i = 0;
		String UID = "";
		String IP = "";
		while(i < arrResp.length){
			// trim() strips every character up to U+0020, which includes trailing NUL padding from
			// fixed-size fields.
			UID = new String(arrResp[i].UID).trim();
			IP = new String(arrResp[i].IP).trim();
			cameras.add(new SearchResult(UID, IP, arrResp[i].port));
			i++;
		}
	}

	private void search(){
		// The search blocks, so it runs on its own thread; the Handler is bound to the main thread,
		// which shows the result.
		final Handler handler=new Handler();

		new Thread(new Runnable() {

			@Override
			public void run() {
				getSearchResult();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// An empty search hides the list and shows the result text instead.
						if (cameras.size()==0) {
							result.setVisibility(View.VISIBLE);
							camList.setVisibility(View.GONE);
						}else{
							adapter.setList(cameras,app.deviceList);
						}
					}
				});
			}
		}).start();



	}
	public class SearchResult {
		public String UID;
		public String IP;

		public SearchResult(String UID, String IP) {
			this.UID = UID;
			this.IP = IP;
		}

		/**
		 * Takes a port but stores only UID and IP, the same as the two-argument constructor.
		 */
		public SearchResult(String UID, String IP, int port) {
			this.UID = UID;
			this.IP = IP;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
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
