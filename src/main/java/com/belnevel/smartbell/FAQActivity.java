/*
 * Shows the static faq_activity page, titled with faq_page_title, and its title bar's left image
 * closes the screen.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Answers to the common questions about the app, opened from the sliding menu.
 */
public class FAQActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);
		TextView center = (TextView) findViewById(R.id.title1_center);
		ImageView left = (ImageView) findViewById(R.id.title1_left);
		center.setText(R.string.faq_page_title);
		// Finishing returns to whatever screen opened this one.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
