/*
 * Shows the decodable .jpg photos in one folder as swipeable pages and lets the user share the
 * photo on screen. onCreate reads the folder path and start page from the intent extras, then
 * loadPhoto fills imageUrls before the ViewPagerAdapter is built, because the adapter's page count
 * comes from that list. onPageSelected keeps the "n/total" label and currentPhotoPath in step with
 * the visible page, and the upload button sends that path through a share chooser. Tapping any
 * photo shows or hides the bar that holds the button.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoViewerActivity extends Activity implements ViewPager.OnPageChangeListener{
	private TextView pageText;
	/**
	 * Start page taken from the "Index" extra; the upload button falls back to it until the user
	 * first changes page.
	 */
	private int index;
	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;
	/**
	 * Absolute paths of the decodable .jpg files, filled once by loadPhoto() before the adapter is
	 * built.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private String mFilePath;
	/**
	 * Stays null until onPageSelected first fires, which is why the upload click checks it.
	 */
	private String currentPhotoPath;
	private ImageButton uploadIB;
	private SmartBellApplication app;
	/**
	 * Overwritten each time the adapter builds a page, so it can hold a neighbouring page that
	 * ViewPager prepares ahead of the visible one.
	 */
	private String currentPath;
	private RelativeLayout deleteAndsend;
	/**
	 * Shared by every page's click listener, so a tap on any photo flips the same bar.
	 */
	private boolean barShown = false;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.photoview);
		System.gc();
		
		app=(SmartBellApplication)getApplication();
		app.addActivity(this);
		
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		mFilePath = bd.getString("filepath");
		index = bd.getInt("Index");
		// Must run before the adapter is set on the pager, since getCount reads imageUrls.size().
		loadPhoto();
		pageText = (TextView) findViewById(R.id.page_text);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		deleteAndsend=(RelativeLayout)findViewById(R.id.deleteAndsend);
		uploadIB = (ImageButton)findViewById(R.id.upload);
		uploadIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: opened with Index 2 and never swiped, so this sends imageUrls.get(2).
				if (currentPhotoPath==null) {
					sendPhoto(imageUrls.get(index));
				}else{
					sendPhoto(currentPhotoPath);
				}
				
			}
		});
		adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		// Called while no page listener is set, so onPageSelected does not fire here and the label
		// is filled by hand below.
		mViewPager.setCurrentItem(index);
		mViewPager.setOnPageChangeListener(this);
		// The label is 1-based: index 0 among 5 photos reads "1/5".
		pageText.setText((index + 1) + "/" + imageUrls.size());
	}
	
	/**
	 * Joins mFilePath with the last path segment of url without adding a separator, so "x/y/b.jpg"
	 * gives mFilePath + "b.jpg". The folder is created first if it is missing.
	 */
	private String getImagePath(String url){
		int index = url.lastIndexOf("/");
		String fileName = url.substring(index + 1);
		File file = new File(mFilePath);
        if(!file.exists()){
        	file.mkdirs();
        }
		String path = mFilePath + fileName;
		return path;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		pageText.setText((index + 1) + "/" + imageUrls.size());
		currentPhotoPath=imageUrls.get(index);
	}
	
	/**
	 * Each page's view is also the key object returned by instantiateItem, so isViewFromObject is
	 * a plain identity check.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}		
		@Override
		public boolean isViewFromObject(View arg0, Object obj) {
			return arg0 == obj;
		}
		@Override
		public Object instantiateItem(ViewGroup view, int position){
				View imageLayout = null;
				currentPath = imageUrls.get(position);
				// Decodes the full-size file each time a page is built, and again after ViewPager
				// has destroyed it.
				Bitmap bitmap = BitmapFactory.decodeFile(currentPath);
				// A file that no longer decodes adds no view, and null is returned as the page
				// key.
				if(bitmap != null){
					imageLayout = LayoutInflater.from(PhotoViewerActivity.this).inflate(R.layout.zoom_image_layout, null);
					ImageView imageView = (ImageView) imageLayout.findViewById(R.id.zoom_image_view);
					imageView.setImageBitmap(bitmap);	
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (barShown==false) {
									deleteAndsend.setVisibility(View.VISIBLE);
									barShown=true;
								}else{
									barShown=false;
									deleteAndsend.setVisibility(View.GONE);
								}
							}
						});
					view.addView(imageLayout);
				}
				return imageLayout;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View)object;
			container.removeView(view);
		}
	}
	
	/**
	 * Lists the folder, sorts the names ascending, keeps names ending in "jpg" that decode, then
	 * reverses the result. Example: a.jpg, b.jpg, c.jpg come out as c, b, a. If the folder is
	 * missing or empty, list() gives null or an empty array and imageUrls stays empty.
	 */
	private void loadPhoto() {
    	File file = new File(mFilePath);
    	String[ ] str = file.list();
    	if(str != null && str.length > 0){
    		Arrays.sort(str);
        	for(int i=0;i<str.length;i++){
        		if(str[i].endsWith("jpg")){
        			if(BitmapFactory.decodeFile(file.getAbsolutePath() + "/" + str[i]) != null)
            			imageUrls.add(file.getAbsolutePath() + "/" + str[i]);
        		}
        	}
        	Collections.reverse(imageUrls);
    	}
    }
	
	private void sendPhoto(String photoPath){
		Intent share=new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
		share.setType("image/*");
		startActivity(Intent.createChooser(share, getTitle()));
    }
	/**
	 * The boolean result of delete() is ignored, so a failed delete goes unnoticed.
	 */
	public void deleteFiles(String path){
		File file=new File(path);
		file.delete();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so both receivers are active only while
		// this screen is in the foreground.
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
