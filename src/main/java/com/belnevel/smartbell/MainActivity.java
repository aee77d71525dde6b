/*
 * Shows a swipeable two-page guide and then hands off to the register-or-login screen. onCreate
 * registers the activity with the application, inflates both guide layouts into a list for
 * MyViewPagerAdapter, and subscribes to page changes. onPageSelected keeps the dots and skip
 * button in step with the page, and jumpToLoginActivity leaves the guide for good.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belnevel.smartbell.adapter.MyViewPagerAdapter;
import com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page intro guide. The dots tips1 and tips2 mark the current page, and the skip button is
 * shown only on the last page.
 */
public class MainActivity extends Activity implements CustomViewAbove.OnPageChangeListener, ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private SmartBellApplication app;
	private MyViewPagerAdapter vpAdapter;
	private Button skip;
	private ImageView tips1,tips2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (SmartBellApplication) getApplication();
		app.addActivity(this);
		tips1 = (ImageView) findViewById(R.id.tips1);
		tips2 = (ImageView) findViewById(R.id.tips2);
		vp = (ViewPager) findViewById(R.id.viewpager);
		skip = (Button) findViewById(R.id.skip);
		LayoutInflater lf = LayoutInflater.from(this);
		View view1 = lf.inflate(R.layout.guide1, null);
		View view2 = lf.inflate(R.layout.guide2, null);
		// Page order in this list is the index order onPageSelected receives, so guide1 is index 0
		// and guide2 is index 1.
		List<View> listview = new ArrayList<View>();
		listview.add(view1);
		listview.add(view2);
		
		vpAdapter = new MyViewPagerAdapter(listview,this);
		vp.setAdapter(vpAdapter);
		// ViewPager does not call onPageSelected for the page shown first, so the dots and skip
		// button keep their starting state until the user swipes.
		vp.setOnPageChangeListener(this);
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		
	}

	@Override
	public void onPageSelected(int index) {
		// Only indices 0 and 1 exist because the list holds two pages; any other index would leave
		// the views unchanged.
		if(index == 0){
			tips2.setImageResource(R.drawable.point);
			tips1.setImageResource(R.drawable.point_check);
			skip.setVisibility(View.GONE);
		}else if(index == 1){
			tips1.setImageResource(R.drawable.point);
			tips2.setImageResource(R.drawable.point_check);
			skip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes a View so it can act as a click handler; finish() drops the guide from the back stack,
	 * so Back from the next screen does not return here.
	 */
	public void jumpToLoginActivity(View v) {
		Intent intent = new Intent(this, RegisterOrLoginActivity.class);
		intent.putExtra("logout", false);
		startActivity(intent);
		finish();
	}

}
