/*
 * Shows the built-in ringtone list. On first use, four raw ring resources are copied to files on
 * the SD card. The list holds one entry per copied file plus a silent entry with an empty path.
 * The list is set to single choice, and if Utils returns a saved ring path, the entry with that
 * path is marked. A button opens RingsettingActivity to choose from the device's music instead.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.adapter.ListViewAdapter;
import com.belnevel.smartbell.bean.MusicInfo;
import com.belnevel.smartbell.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RingCustomActivity extends Activity {
	private ListView listView;
	private ListViewAdapter adapter;
	private ArrayList<MusicInfo> musics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringsetting);
		musics = new ArrayList<MusicInfo>();
		writeMusicFileToSDCard("ring.mp3", R.raw.ring);
		writeMusicFileToSDCard("ring1.mp3", R.raw.ring1);
		writeMusicFileToSDCard("ring2.mp3", R.raw.ring2);
		writeMusicFileToSDCard("ring3.mp3", R.raw.ring3);
		musics.add(new MusicInfo("ring", "/sdcard/ring.mp3", ""));
		musics.add(new MusicInfo("ring1", "/sdcard/ring1.mp3", ""));
		musics.add(new MusicInfo("ring2", "/sdcard/ring2.mp3", ""));
		musics.add(new MusicInfo("ring3", "/sdcard/ring3.mp3", ""));
		// The empty path matches none of the four paths that initview checks.
		musics.add(new MusicInfo("Slience (no ring)", "", ""));
		initview();
	}

	/**
	 * Opens the second list screen, which reuses this layout to show the device's music.
	 */
	public void localMusic(View view) {
		Intent intent = new Intent(RingCustomActivity.this,
				RingsettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 将raw中的音频文件写到sdcard上
	 * @param filename
	 * @param musicResId
	 */
	public void writeMusicFileToSDCard(String filename, int musicResId) {
		File musicFile = new File("/sdcard/"+filename);
		// An existing file with that name is kept as is, so each copy happens only once and a
		// changed resource is not copied again.
		if (!musicFile.exists()) {
			InputStream is = null;
			try {
				is = getResources().openRawResource(musicResId);
				// The buffer is sized from available() and filled by read before the single write
				// below.
				byte[] buffer = new byte[is.available()];
				while (is.read(buffer) != -1) {
				}
				writeFile(buffer, "/sdcard/"+filename);
				Log.i("setring", "success");
			} catch (IOException e) {
				Log.i("setring", e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.i("setring", e.getMessage());
					}
				}
			}
		}
	}

	public void writeFile(byte[] buffer, String path) throws IOException {
		// 打开流将读到的内容写入新文件
		File file = new File(path);
		try {
			// A failed write is passed on and leaves no partial file, which would never be
			// written again.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(buffer);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		}
	}

	public void initview() {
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
		adapter = new ListViewAdapter(this, musics);
		listView.setAdapter(adapter);
		// 设置listview为单选模式
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// 读取已保存的铃声路径，选中对应的条目
		if (Utils.getRing(RingCustomActivity.this) != null) {
			// Each branch calls getRing again. A saved path that is not one of the four copied
			// files, such as one chosen from the system list, marks nothing.
			if (Utils.getRing(RingCustomActivity.this).equals(
					"/sdcard/ring.mp3")) {
				adapter.setChoice(0);
			} else if (Utils.getRing(RingCustomActivity.this).equals(
					"/sdcard/ring1.mp3")) {
				adapter.setChoice(1);
			} else if (Utils.getRing(RingCustomActivity.this).equals(
					"/sdcard/ring2.mp3")) {
				adapter.setChoice(2);
			} else if (Utils.getRing(RingCustomActivity.this).equals(
					"/sdcard/ring3.mp3")) {
				adapter.setChoice(3);
			}
		}
	}
}
