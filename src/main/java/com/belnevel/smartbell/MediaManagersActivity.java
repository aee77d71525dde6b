/*
 * Lists either the .jpg or the .mp4 files of a SmartBell folder on external storage in a grid,
 * opens a tapped file in a viewer or player, and offers an edit mode for selecting and deleting
 * files. IMAGE_FILES holds the shown file names and is handed to PhotoWallAdapter, while
 * IMAGE_FILES_TEMP holds the names currently selected. The edit button toggles edit mode by the
 * parity of clickSeleteTimes. Switching between photo and video rebuilds the list on a background
 * thread and then posts message 1 to the handler, which refreshes the adapter on the main thread.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnevel.smartbell.adapter.PhotoWallAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MediaManagersActivity extends Activity {
	
	private LinearLayout delete_layout;
	private CheckBox SelectAll;
	private LinearLayout selectTv;
	private TextView edittv;
	private TextView checkNumber;
	private GridView gridview;
	/**
	 * Even means edit mode is off; every edit tap and every completed delete adds one.
	 */
	private int clickSeleteTimes;
	private SmartBellApplication app;
	
	private static final int DEFAULT_LIST_SIZE = 20;
	private PhotoWallAdapter photoWallAdapter;
	/**
	 * Bare file names relative to path, not full paths; the adapter receives this same list
	 * object.
	 */
	final List<String> IMAGE_FILES = new ArrayList<String>(DEFAULT_LIST_SIZE);
	/**
	 * Names selected in edit mode, kept in step with the adapter's own marks.
	 */
	final List<String> IMAGE_FILES_TEMP = new ArrayList<String>(DEFAULT_LIST_SIZE);
	/**
	 * Ends in a slash because file names are appended to it directly.
	 */
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SmartBell/";
	
	private boolean isClickSeleteTv = false;
	
	private RadioButton photoBt;
	private RadioButton videoBt;
	private String tag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.media_managers_activity);
		app = (SmartBellApplication) getApplication();
		app.addActivity(this);
		// Throws if the intent carries no extras; "video" opens the video tab and any other value
		// opens the photo tab. This must run before setImagesPath, which filters by the checked
		// tab.
		tag = getIntent().getExtras().getString("tag");
		
		delete_layout = (LinearLayout) findViewById(R.id.editcloudui);
		selectTv = (LinearLayout) findViewById(R.id.edit);
		edittv = (TextView) findViewById(R.id.edittv);
		SelectAll = (CheckBox) findViewById(R.id.SelectAll);
		photoBt = (RadioButton) findViewById(R.id.photo);
		videoBt = (RadioButton) findViewById(R.id.video);
		if (tag.equals("video")) {
			photoBt.setChecked(false);
			videoBt.setChecked(true);
		}else {
			photoBt.setChecked(true);
			videoBt.setChecked(false);
		}
		SelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Cleared first so that select-all does not add names already picked one by one;
				// unchecking leaves the selection empty.
				IMAGE_FILES_TEMP.clear();
				if(isChecked){
					for(int i=0;i<IMAGE_FILES.size();i++){
						photoWallAdapter.addItem(i);
						IMAGE_FILES_TEMP.add(IMAGE_FILES.get(i));
					}
				}else{
					for(int i=0;i<IMAGE_FILES.size();i++){
						photoWallAdapter.removeItem(i);
					}
				}
				updateText();
				photoWallAdapter.notifyDataSetChanged();
			}
			
		});
		

		checkNumber = (TextView) findViewById(R.id.checkNumber);

		selectTv.setVisibility(View.VISIBLE);
		selectTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles by parity: with a count of 0 the first tap enters edit mode and makes it
				// 1, the second tap leaves it and makes it 2.
				if (clickSeleteTimes%2==0) {
					edittv.setText(getResources().getString(R.string.cancel));
					isClickSeleteTv = true;
					// The tab buttons are locked while editing, so the shown list cannot be
					// rebuilt under an open selection.
					photoBt.setClickable(false);
					videoBt.setClickable(false);
					delete_layout.setVisibility(View.VISIBLE);
					updateUI(true);
					if (IMAGE_FILES.size()!=0) {
						photoWallAdapter.setCheckItem(true);
					}
				} else {
					// Unchecking select-all fires its listener, which also clears the adapter
					// marks when it was checked.
					SelectAll.setChecked(false);
					photoBt.setClickable(true);
					videoBt.setClickable(true);
					isClickSeleteTv = false;
					edittv.setText(getResources().getString(R.string.edit));
					delete_layout.setVisibility(View.GONE);
					updateUI(false);
					IMAGE_FILES_TEMP.clear();
					updateText();
					if (IMAGE_FILES.size()!=0) {
						photoWallAdapter.setCheckItem(false);
					}
				}
				clickSeleteTimes++;
				photoWallAdapter.notifyDataSetChanged();
			}
		});
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Outside edit mode a tap opens the file: photos pass the folder and the position
				// in this filtered, reversed list, while videos pass the full file path.
				if (!isClickSeleteTv) {
					if (!IMAGE_FILES.get(position).endsWith("mp4")) {
						Intent intent = new Intent(
								MediaManagersActivity.this,
								PhotoViewerActivity.class);
						intent.putExtra("filepath", path);
						intent.putExtra("Index", position);
						startActivity(intent);
					}else {
						Intent intent = new Intent(
								MediaManagersActivity.this,
								VideoPlayer.class);
						intent.putExtra("uri", path+IMAGE_FILES.get(position));
						startActivity(intent);
					}
				} else {
					// In edit mode a tap toggles that name in the selection and refreshes the
					// count.
					photoWallAdapter.clickItem(position);
					if(IMAGE_FILES_TEMP.contains(IMAGE_FILES.get(position))){
						IMAGE_FILES_TEMP.remove(IMAGE_FILES.get(position));
					}else{
						IMAGE_FILES_TEMP.add(IMAGE_FILES.get(position));
					}
					updateText();
				}
			}
		});
		// The list is built and cleaned before the adapter is created over it.
		setImagesPath(path);
		removeCorruptImage();
		photoWallAdapter = new PhotoWallAdapter(MediaManagersActivity.this, 0,
				IMAGE_FILES, gridview,path);
		gridview.setAdapter(photoWallAdapter);
	}
	

	
	private void updateUI(boolean isVisible){
		if(isVisible){
			SelectAll.setVisibility(View.VISIBLE);
			checkNumber.setVisibility(View.VISIBLE);
		}else{
			SelectAll.setVisibility(View.GONE);
			checkNumber.setVisibility(View.GONE);
		}
	}
	private void updateText(){
		if (photoBt.isChecked()) {
			// For example, three selected photos show "Select the 3 picture".
			checkNumber.setText("Select the "+IMAGE_FILES_TEMP.size()+" picture");
		}else {
			checkNumber.setText("Select the "+IMAGE_FILES_TEMP.size()+" video");
		}
	}
	
	public void delete(View v){
			// With nothing selected the tap does nothing and edit mode stays on.
			if(IMAGE_FILES_TEMP==null||IMAGE_FILES_TEMP.size()==0)return;
			photoWallAdapter.setCheckItem(false);
			photoWallAdapter.setCheckItem(true);
			// Files are deleted while the selection is still filled; only then does unchecking
			// select-all run its listener against an already empty selection.
			deleteFiles();
			SelectAll.setChecked(false);
			photoBt.setClickable(true);
			videoBt.setClickable(true);
			isClickSeleteTv = false;
			edittv.setText(getResources().getString(R.string.edit));
			delete_layout.setVisibility(View.GONE);
			updateUI(false);
			clickSeleteTimes++; // edit mode is left, as the edit button's second tap does
	}
	
	
	public void deleteFiles(){
		for(int i=0;i<IMAGE_FILES_TEMP.size();i++){
			File tempFile = new File(path + IMAGE_FILES_TEMP.get(i));
			tempFile.delete();
		}
		// Drops every occurrence of each deleted name from the shown list before the adapter is
		// given the list again.
		IMAGE_FILES.removeAll(IMAGE_FILES_TEMP);
		IMAGE_FILES_TEMP.clear();
		photoWallAdapter.updateList(IMAGE_FILES);
		photoWallAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Tries to decode each listed file and removes any that yield no bitmap, recycling good ones
	 * at once to free memory. Removal goes through the iterator so the loop avoids
	 * ConcurrentModificationException. The loop stops at the first .mp4 name, and since the list
	 * holds only one kind, a video list is left untouched.
	 */
	public final synchronized void removeCorruptImage(){
		String pathtemp = null;
		for (Iterator<String> i = IMAGE_FILES.iterator(); i.hasNext();) {
			pathtemp = path + i.next();
			if (pathtemp.endsWith("mp4")) {
				break;
			}
			Bitmap b = BitmapFactory.decodeFile(pathtemp);
			if(b==null)
				i.remove();
			else
				b.recycle();
		}
	}
	
	public void back(View v){
		finish();
	}
	
	
	
	/**
	 * Created on the main thread, so messages sent from the loader threads are handled there.
	 * Message 1 hands the rebuilt list to the adapter and clears each position's mark before
	 * redrawing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					photoWallAdapter.updateList(IMAGE_FILES);
					for(int i=0;i<IMAGE_FILES.size();i++){
						photoWallAdapter.removeItem(i);
					}
					photoWallAdapter.update();
					photoWallAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Synchronized on the activity together with removeCorruptImage, so rebuilds started by quick
	 * tab taps do not interleave on the list.
	 */
	public final synchronized void setImagesPath(String path) {
		IMAGE_FILES.clear();
		File folder = new File(path);
		// Returns null when the folder is missing or unreadable, which leaves the list empty.
		String[] images = folder.list();
		if (images != null && images.length > 0) {
			// Sorted then reversed, giving descending name order: for "a.jpg", "b.jpg" and "c.mp4"
			// on the photo tab the list becomes b.jpg, a.jpg.
			Arrays.sort(images);
			if (photoBt.isChecked()) {
				for (String image : images) {
					if(image.endsWith("jpg"))
						IMAGE_FILES.add(image);
				}					
			}else {
				for (String video : images) {
					if(video.endsWith("mp4"))
						IMAGE_FILES.add(video);
				}
			}
			Collections.reverse(IMAGE_FILES);
		}
	}
	
	/**
	 * Loading and decoding run on a new thread to keep image decoding off the main thread.
	 */
	public void photoView(View v){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				setImagesPath(path);
				removeCorruptImage();
				handler.sendEmptyMessage(1);
			}
		}).start();
		videoBt.setChecked(false);
		photoBt.setChecked(true);
	}
	
	public void videoView(View v){
		// No corrupt-image pass here, since removeCorruptImage would stop at the first .mp4
		// anyway.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				setImagesPath(path);
				handler.sendEmptyMessage(1);
			}
		}).start();

		videoBt.setChecked(true);
		photoBt.setChecked(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister calls in onPause, so the receivers are only registered while
		// this screen is in front.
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
