/*
 * Lists the music found on the device, as returned by Utils.getMusicListFromSystem, in the same
 * single-choice layout as the built-in ring screen; the title's left image closes it.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.adapter.ListViewAdapter;
import com.belnevel.smartbell.bean.MusicInfo;
import com.belnevel.smartbell.utils.Utils;

import java.util.ArrayList;

public class RingsettingActivity extends Activity{
	private ListView listView;
	private Button localmusic;
	private ListViewAdapter adapter;
	private ArrayList<MusicInfo> musics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringsetting);
		musics = Utils.getMusicListFromSystem(RingsettingActivity.this);
		localmusic=(Button) findViewById(R.id.localmusic);
		// The shared layout's localmusic button is hidden here, where the system list is already
		// shown.
		localmusic.setVisibility(View.GONE);
		initview();
	}
	
	public void initview(){
		ImageView imageLeft = (ImageView) findViewById(R.id.title1_left);
		TextView textCenter = (TextView) findViewById(R.id.title1_center);
		textCenter.setText(getResources().getString(R.string.tips67));
		
		imageLeft.setVisibility(View.VISIBLE);
		imageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		textCenter.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listViewRing);
		// Unlike the built-in screen, no saved ring is looked up, so this code marks no entry at
		// the start.
		adapter = new ListViewAdapter(this, musics);
		listView.setAdapter(adapter);
		//设置listview为单选模式
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}
	
	
}
