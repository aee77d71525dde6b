package com.belnevel.smartbell;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one saved recording, the .mp4 whose absolute path comes as the "uri" extra, with the
 * platform's player controls. The back button or the back key returns to the media manager.
 */
public class VideoPlayer extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		videoView = (VideoView) findViewById(R.id.video_player_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("uri"));
		videoView.requestFocus();
		// Playback starts on its own. The controller appears when the video is touched.
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops when the screen leaves. Nothing restarts it on return, so the user
		// presses play.
		videoView.pause();
	}

	public void back(View v) {
		finish();
	}
}
