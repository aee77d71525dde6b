package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.PhotoViewerActivity;
import com.belnevel.smartbell.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The visits: the snapshots the doorbell sent when it rang, which SampleActivity saves in
 * SnapshotFromSmartBell/ named by the time in milliseconds, newest first, each with its time.
 * A tap shows the snapshot in PhotoViewerActivity.
 */
public class VisitLogActivity extends Activity {

	private String folder;
	private List<String> times = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_log);
		folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SnapshotFromSmartBell/";
		ImageView left = (ImageView) findViewById(R.id.title1_left);
		TextView center = (TextView) findViewById(R.id.title1_center);
		center.setText(getResources().getString(R.string.visit_log));
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		center.setVisibility(View.VISIBLE);
		ListView list = (ListView) findViewById(R.id.visit_list);
		list.setEmptyView(findViewById(R.id.visit_empty));
		adapter = new ArrayAdapter<String>(this, R.layout.visit_log_item, R.id.visit_time, times);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// PhotoViewerActivity pages through the same pictures in the same order, so the
				// row's position is the page to open.
				Intent intent = new Intent(VisitLogActivity.this, PhotoViewerActivity.class);
				intent.putExtra("filepath", folder);
				intent.putExtra("Index", position);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVisits();
	}

	/**
	 * Lists the readable .jpg pictures as PhotoViewerActivity does: sorted by name, then reversed,
	 * which puts the newest first since the names are times of equal length.
	 */
	private void loadVisits() {
		times.clear();
		String[] names = new File(folder).list();
		if (names != null) {
			Arrays.sort(names);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			for (String name : names) {
				if (!name.endsWith("jpg")) {
					continue;
				}
				bounds.outWidth = -1;
				BitmapFactory.decodeFile(folder + name, bounds);
				if (bounds.outWidth <= 0) {
					continue;
				}
				long time;
				try {
					time = Long.parseLong(name.substring(0, name.lastIndexOf('.')));
				} catch (NumberFormatException e) {
					time = new File(folder + name).lastModified();
				}
				times.add(format.format(new Date(time)));
			}
			Collections.reverse(times);
		}
		adapter.notifyDataSetChanged();
	}
}
