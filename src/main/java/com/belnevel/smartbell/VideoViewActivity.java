/*
 * Shows the live video of the camera held in the application object, drawn in a zoomable Monitor
 * view. The screen also offers hold-to-talk, listen, motion detection, recording, stream quality
 * and snapshot controls. Camera replies arrive through the IRegisterIOTCListener callbacks, which
 * wrap them in Messages for the handler; the handler updates the labels and buttons. The selected
 * camera and device are shared through app and read by the callbacks, handler and button methods.
 * onResume attaches the view, starts the stream and listening, and registers receivers; onPause
 * reverses that; quit saves a last frame, detaches everything and finishes.
 */
package com.belnevel.smartbell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.setting.CameraSettingActivity;
import com.belnevel.smartbell.utils.Utils;
import com.belnevel.smartbell.xiangling.SampleActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Suppresses the lint warning for the non-static Handler field below, which keeps a reference to
 * this activity while its messages are queued.
 */
@SuppressLint("HandlerLeak")
public class VideoViewActivity extends Activity implements IRegisterIOTCListener {

    /**
     * Ids for the four quality menu entries; they tag the items added to IconContextMenu and come
     * back as menuId in its click listener, so each must stay distinct.
     */
    private static final int OPT_MENU_ITEM_1280x720 = 1;
    private static final int OPT_MENU_ITEM_640x368 = 2;
    private static final int OPT_MENU_ITEM_320x176 = 3;
    private static final int OPT_MENU_ITEM_AUTO = 4;

    private boolean isConnectShipin = false;
    /**
     * Action that pushReceiver listens for while the activity is resumed; such a broadcast closes
     * the live view and opens SampleActivity.
     */
    public static final String PUSH_BROADCAST = "recive_push_broadcast";
    /**
     * Starts true and is set back to true in onResume when listening restarts; the speaker button
     * flips it.
     */
    private boolean isListen = true;
    private TextView IP,KB,motion;

    private ImageView call,alarm,record;
    private Button speaker,resolution;
    /**
     * isClicking is true while the talk button is held; isOpen becomes true once the delayed
     * thread has swapped listening for speaking. Both are shared with worker threads, so they are
     * read and written under the activity's lock.
     */
    private boolean isClicking = false;
    private boolean isOpen = false;
    private boolean isalarm,isRecord;

    private Monitor monitor;
    /**
     * alarmsen is the sensitivity last sent or received, with zero meaning detection off;
     * alarmTemp keeps the last value the device reported, so turning detection back on restores it
     * instead of the default 50.
     */
    int alarmsen = 0,alarmTemp = 0;
    private SmartBellApplication app;
    /**
     * Launch flag from the intent; the value 2 makes quit disconnect the camera session.
     */
    int flag =0;
    private IconContextMenu iconResolutionMenu = null;
    private final int RESOLUTION_MENU_ID=2;
    /**
     * recordEnable turns true on the first received frame, so the record button does nothing until
     * video has arrived.
     */
    private boolean isStreamMusic = false,recordEnable = false;
    
    private OptionsDBHelper mOptionsDBHelper;
    /**
     * Time the quality menu was last built, used to ignore resolution taps that come within 3000
     * ms of it.
     */
    private long lastTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 应用运行时，保持屏幕高亮，不锁屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // 清除强制非全屏标志
        setContentView(R.layout.video_view_activity);
        // Read before any teardown can run, because quit checks it.
        flag = getIntent().getIntExtra("flag", 0);
        app = (SmartBellApplication)getApplication();
        app.addActivity(this);
        initView();
        // Runs before the Monitor is looked up; it registers this activity as a listener and sends
        // the initial queries.
        initVideoInfo();
        if(monitor!=null)
        	monitor.deattachCamera();
        monitor = null;
         monitor = (Monitor)findViewById(R.id.monitor);
        // Caps pinch zoom on the video at three times.
        monitor.setMaxZoom(3.0f);
        // Attached only when both camera and device are set; onResume attaches again each time the
        // screen returns.
        if(app.selectCamera!=null&&app.selectDevice!=null)
        monitor.attachCamera(app.selectCamera, app.selectDevice.channelIndex);
    }
    
    /**
     * On a push broadcast it tears down the live view through quit, stores the receipt time and
     * starts SampleActivity for the uid in the extras. FLAG_ACTIVITY_NEW_TASK is needed because
     * the start goes through the application context, not an activity.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			quit();
			Utils.setRecivePushMessageTime(context, System.currentTimeMillis());
			Intent mintent = new Intent(context, SampleActivity.class);
			String uid = intent.getExtras().getString("uid");
			mintent.putExtra("uid", uid);
			mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(mintent);
		}
	};

	/**
	 * Paired with unregisterBroadcast in onPause; the registration is also recorded in
	 * app.isRegisterActivity and cleared again on unregister.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(VideoViewActivity.PUSH_BROADCAST);
		registerReceiver(pushReceiver, filter);
		app.isRegisterActivity = true;
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this must only follow registerBroadcast, which the onResume/onPause pairing keeps balanced.
	 */
	private void unregisterBroadcast() {
		unregisterReceiver(pushReceiver);
		app.isRegisterActivity = false;
	}

    /**
     * Takes a View, the signature used by layout onClick attributes.
     */
    public void snapshot(View view) {
        photograph();
    }

    /**
     * Each tap alternates between starting and stopping. The camera writes the file through
     * recordVideo and stopRecordVideo, while the Monitor is told to start or stop its own
     * recording state.
     */
    public void record(View view) {
    	if(recordEnable)
			
		{
			if (!isRecord) {
                record.setImageResource(R.drawable.record_down);
                recordVideo();
                isRecord = true;
                monitor.startRecord();
            }

            else {
                record.setImageResource(R.drawable.record);
                stopRecordVideo();
                monitor.stopRecord();
                isRecord = false;
            }
		}
    }

    /**
     * Toggles detection and sends the chosen sensitivity to the device. Turning on uses alarmTemp,
     * or 50 if the device last reported 0. Example: device reported 30, user turns off (sends 0),
     * then on again (sends 30).
     */
    public void alarm(View view) {
        if (isalarm == false) {
        	isalarm = true;
            alarm.setImageResource(R.drawable.alarm1);
            if(alarmTemp ==0)
            {
            	alarmsen = 50;
            } else
            {
            	alarmsen = alarmTemp;
            }
            
            motion.setText(getResources().getString(R.string.detection_on));
            Toast.makeText(this, getResources().getString(R.string.tips45),
                    Toast.LENGTH_SHORT).show();
        }

        else {
        	isalarm = false;
            alarm.setImageResource(R.drawable.alarm);
            alarmsen = 0;
            motion.setText(getResources().getString(R.string.detection_off));
            Toast.makeText(this, getResources().getString(R.string.tips46),
                    Toast.LENGTH_SHORT).show();
        }

        // The request goes out only when a device is selected; the button and label change either
        // way.
        if (app.selectDevice != null) {
            // set motion detection sensitivity
            app.selectCamera.sendIOCtrl(
                    app.selectDevice.channelIndex,
                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(
                            app.selectDevice.channelIndex, alarmsen));
        }

    }

    

    /**
     * The query sent below gets its answer in the handler, which refreshes the alarm button and
     * label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcast();
        if (monitor!=null && app.selectCamera!=null && app.selectDevice!=null)
        monitor.attachCamera(app.selectCamera, app.selectDevice.channelIndex);
        if(app.selectCamera!=null)
        {
    	app.selectCamera.startShow(app.selectDevice.channelIndex,true);
		Log.i("gl", "start motion detection ");
        // query motion detection state
        app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
        app.selectCamera.isVoice = false;
        app.selectCamera.startListening(app.selectDevice.channelIndex);
        // Listening restarts on every resume, so the label and isListen are reset to on whatever
        // was chosen before pausing.
        speaker.setText(getResources().getString(R.string.listen_on));
        isListen = true;
        }
        // These two receivers are unregistered in onPause.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    /**
     * Stops an active recording first so the file is finished, then stops talk and listen audio,
     * detaches the monitor and unregisters all three receivers, mirroring onResume.
     */
    @Override
    protected void onPause() {
		if (isRecord) {
			record.setImageResource(R.drawable.record);
			stopRecordVideo();
			if (monitor != null)
				monitor.stopRecord();
			isRecord = false;
		}
		if (app.selectCamera != null) {
			app.selectCamera.stopSpeaking(app.selectDevice.channelIndex);
			app.selectCamera.stopListening(app.selectDevice.channelIndex);
			// The label changes to off, but isListen is left as it was; onResume sets both back to
			// on.
			speaker
					.setText(getResources().getString(R.string.listen_off));
		}
		if (monitor != null) {
			if (isRecord)
				monitor.stopRecord();
			monitor.deattachCamera();
		}
		unregisterBroadcast();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
		super.onPause();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Looks up the controls and wires the talk button; speaker and resolution share the listen
     * click listener. The IP label is filled here only if the camera already reports an address.
     */
    private void initView() {
        call = (ImageView)findViewById(R.id.call);
        // Hold-to-talk. On press, the device gets the answer status and a worker thread waits one
        // second, then swaps listening for speaking only if the button is still held. On release
        // after such a swap, another thread swaps back 1.5 s later. A press shorter than one
        // second never opens speaking.
        call.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isClicking = true;
                    System.out.println("DOwn");
                    call.setImageDrawable(getResources().getDrawable(
                            R.drawable.call_up));
                    // tell the device the call is answered
                    app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
                            61696, AVIOCTRLDEFs.SMsgAVIoctrAnswerStatus
                                    .parseContent((byte) 1));
                    // The speaker label reads off while the button is held and returns to on at
                    // release.
                    speaker
                            .setText(getResources().getString(R.string.listen_off));

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // the release of the button is handled under the same lock, so it sees isOpen
                            synchronized (VideoViewActivity.this) {
                                if (isClicking) {
                                    isOpen = true;
                                    app.selectCamera
                                            .stopListening(app.selectDevice.channelIndex);
                                    app.selectCamera
                                            .startSpeaking(app.selectDevice.channelIndex);
                                }
                            }

                        }
                    }).start();

                    break;

                case MotionEvent.ACTION_UP:
                    // Either ordering with the delayed thread leaves audio restored. If the
                    // release comes first, the thread finds isClicking false and skips. If it
                    // comes second, isOpen is already set and the swap back is scheduled below.
                    synchronized (VideoViewActivity.this) {
                        isClicking = false;
                        call.setImageDrawable(getResources().getDrawable(
                                R.drawable.call_down));

	                         speaker
	                                 .setText(getResources().getString(R.string.listen_on));
                        if (isOpen) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                
                                    try {
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    app.selectCamera.startListening(app.selectDevice.channelIndex);
                                    app.selectCamera.stopSpeaking(app.selectDevice.channelIndex);
                                }
                            }).start();
                            // Cleared at once under the lock, so the next press starts from the
                            // closed state.
                            isOpen = false;
                        }
                    }
                    break;

                default:
                    break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes the view deliver the
                // matching ACTION_UP to this listener.
                return true;
            }
        });
        record = (ImageView)findViewById(R.id.record);
        alarm = (ImageView)findViewById(R.id.alarm);
        resolution = (Button)findViewById(R.id.resolution);
        speaker = (Button)findViewById(R.id.speaker);
        speaker.setOnClickListener(listen);
        resolution.setOnClickListener(listen);
        KB = (TextView)findViewById(R.id.kb);
        IP = (TextView)findViewById(R.id.ip);
        motion = (TextView)findViewById(R.id.motion);
        if(app.selectCamera!=null&&app.selectCamera.getIp()!=null)
        IP.setText(new String(app.selectCamera.getIp()));
    }
    /**
     * Shared by the speaker and resolution buttons, told apart by view id.
     */
    public View.OnClickListener listen = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.speaker:
                
                // Flips only the listen channel and its label; speaking is driven by the talk
                // button alone.
                if (isListen) {
                    app.selectCamera.stopListening(app.selectDevice.channelIndex);

	                     speaker
	                             .setText(getResources().getString(R.string.listen_off));

                    isListen = false;
                }
                else {
                    app.selectCamera.startListening(app.selectDevice.channelIndex);

                    speaker
                            .setText(getResources().getString(R.string.listen_on));

                    isListen = true;
                }

                break;
                
            case R.id.resolution:
				// Example: a first tap builds the menu and stamps lastTime; a tap 2 s later is
				// ignored, while one 4 s later shows the menu again.
				if (System.currentTimeMillis() - lastTime > 3000) {
					initResolutionMenu();
					iconResolutionMenu.createMenu("").show();
				}
				break;
            default:
                break;
            }
        }
    };
    
    /**
     * Registers this activity for camera callbacks before anything is sent, so replies to the
     * queries reach receiveIOCtrlData and the handler.
     */
    private void initVideoInfo() {
		if (app.selectCamera != null) {
			app.selectCamera.registerIOTCListener(this);
			Log.i("gl", "111111111111");
			// Connecting, starting the channel with the device's view account and password, and
			// the two requests after it happen only without a live session. The requests after
			// this block are sent on every create.
			if (!app.selectCamera.isSessionConnected()) {
				Log.i("gl", "222222222222");
				app.selectCamera.connect(app.selectDevice.UID);
				app.selectCamera.start(app.selectDevice.channelIndex, app.selectDevice.view_Account,
						app.selectDevice.view_Password);
				app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
						808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
						810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());
			}
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
					61442,
					AVIOCTRLDEFs.SMsgAVIoctrGetMusicStutasDataResp.parseContent());

			 app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
			 61598,
			 AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(app.selectDevice.channelIndex));
			 
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
					61445,
					AVIOCTRLDEFs.SMsgAVIoctrlAudioOutVolResp.parseContent());
			
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
							.parseContent());
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
							.parseContent());

		}

	}
    
    /**
     * Stamps lastTime for the 3000 ms check. The menu is created once and refilled on each call
     * after clearItems, so items do not pile up.
     */
    private void initResolutionMenu() {
    	lastTime = System.currentTimeMillis();
		Resources r = getResources();
		if (iconResolutionMenu == null)
			iconResolutionMenu = new IconContextMenu(this, RESOLUTION_MENU_ID);
		iconResolutionMenu.clearItems();

		String s[] = { getResources().getString(R.string.HD),
				getResources().getString(R.string.standard),
				getResources().getString(R.string.fluent),
				getResources().getString(R.string.auto) };
		iconResolutionMenu.addItem(r, s[0].toString(), -1,
		OPT_MENU_ITEM_1280x720);
		iconResolutionMenu.addItem(r, s[1].toString(), -1,
		OPT_MENU_ITEM_640x368);
		iconResolutionMenu.addItem(r, s[2].toString(), -1,
		OPT_MENU_ITEM_320x176);
		iconResolutionMenu.addItem(r, s[3].toString(), -1,
		OPT_MENU_ITEM_AUTO);

		iconResolutionMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					public void onClick(int menuId) {
						// While recording, quality changes are refused, and message 0X457 makes
						// the handler show a toast instead.
						if (isRecord) {
							handler.sendEmptyMessage(0X457);
						} else {
							switch (menuId) {
							case OPT_MENU_ITEM_320x176: {
								resolution(AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIN, AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIN);
								resolution
										.setText(getResources()
												.getString(R.string.fluent));
								break;
							}
							case OPT_MENU_ITEM_640x368: {
								resolution(AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE, AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE);
								resolution
										.setText(getResources()
												.getString(R.string.standard));
								break;
							}
							case OPT_MENU_ITEM_1280x720: {
								resolution(AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX, AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX);
								resolution.setText(getResources()
										.getString(R.string.HD));
								break;
							}
							case OPT_MENU_ITEM_AUTO: {
								// quality depends on the session mode
								if (app.selectCamera.getSessionMode() == 0) {
									// Auto sends 8, the value the handler maps back to the auto
									// label, together with a second value chosen by session mode
									// 0, 1 or 2; for any other mode nothing is sent but the label
									// still changes.
									resolution(8, AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE);
								} else if (app.selectCamera.getSessionMode() == 1) {
									resolution(8, AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIN);
								} else if (app.selectCamera.getSessionMode() == 2) {
									resolution(8, AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX);
								}
								resolution.setText(getResources().getString(
										R.string.auto));
								break;
							}
							}
						}
					}
				});
    }
    
	/**
	 * Both ints are cast to byte, so only their low eight bits reach the device.
	 */
	private void resolution(int val, int abr) {
		app.selectCamera.sendIOCtrl(
				app.selectDevice.channelIndex,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
						app.selectDevice.channelIndex, (byte) val, (byte) abr));
	}

    /**
     * The first frame enables the record button; only fields are touched here, no views.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        recordEnable = true;
        if (!isConnectShipin)
        {
        	isConnectShipin = true;
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
            int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    	// Only the selected camera's stats count. Example: bitRate 512 is stored as 64, and
    	// handler case 11 shows it as 64KB/S.
    	if (app.selectCamera == camera) {
    		app.selectDevice.kb = bitRate / 8;//kb
			handler.sendEmptyMessage(11);
		}
    }
    
    
    /**
     * Passes the result code as the message what and the camera UID in the bundle; the cast
     * requires every camera reporting here to be a MyCamera.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    	System.out.println("resultCode===" + resultCode);
    	Log.i("gl", "resultCode===" + resultCode);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).mUID);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}
    
    @Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * Forwards replies from the selected camera only, with the IO control type as what and the raw
	 * payload under "data", so parsing and view updates happen in the handler.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (app.selectCamera == camera) {

			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message message = handler.obtainMessage();
			message.what = avIOCtrlMsgType;
			message.setData(bundle);
			handler.sendMessage(message);

		}
	}
    
	/**
	 * Created during field initialisation on the main thread without a Looper argument, so it runs
	 * on the main looper and may touch views. Reply types parse their payload; 0X457 and 11 are
	 * posted from this activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message rawMsg) {
			super.handleMessage(rawMsg);

			// Null for messages sent with sendEmptyMessage, since their bundle has no "data"
			// entry; each case that reads it checks the length first.
			byte[] data = rawMsg.getData().getByteArray("data");
			switch (rawMsg.what) {
			// stream control response: current resolution
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
				if (data == null || data.length < 5)
					break;
			// Quality sits in byte 4, hence the five-byte minimum. Besides the constants, 2 is
			// shown as standard, 4 as fluent and 8 as auto.
			int quality = data[4];
				if (quality == AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX)
				{
					resolution.setText(getResources()
							.getString(R.string.HD));
				}
				else if (quality == AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE||quality ==2)
				{
					resolution.setText(getResources().getString(R.string.standard));
				}
				else if (quality == AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIN||quality ==4)
				{
					resolution.setText(getResources()
									.getString(R.string.fluent));
				}
				else if (quality == 8)
				{
					resolution.setText(getResources()
							.getString(R.string.auto));
				}
				break;
				
			// motion detection response
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_RESP:
				if (data == null || data.length < 8)
					break;
				// A little-endian int in bytes 4 to 7, hence the eight-byte minimum. Zero turns
				// the button off. A reply of 30 turns it on and saves 30 in alarmTemp for the
				// alarm toggle to reuse.
				alarmsen = Packet.byteArrayToInt_Little(data, 4);
				if (alarmsen ==0) {
					alarm.setImageResource(R.drawable.alarm);
					isalarm = false;
					motion.setText(getResources().getString(R.string.detection_off));
				}
				else
				{
					alarm.setImageResource(R.drawable.alarm1);
					isalarm = true;
					motion.setText(getResources().getString(R.string.detection_on));
				}
				alarmTemp = alarmsen;
				break;
				
			case 0X457:
				Toast.makeText(VideoViewActivity.this, getResources().getString(R.string.tips51),
						Toast.LENGTH_SHORT).show();
				break;
				
				
			// current frame quality
			case 61599:
				if (data == null || data.length < 1)
					break;
				// Only 1, 2 or 3 change mCurrentFrame; any other byte leaves the previous value.
				// recordVideo passes this value to startRecord.
				if (data[0] == 1)
					app.selectCamera.mCurrentFrame = 1;
				else if (data[0] == 2)
					app.selectCamera.mCurrentFrame = 2;
				else if (data[0] == 3)
					app.selectCamera.mCurrentFrame = 3;
				System.out.println("");
				break;
			case 10:
				if (IP != null)
					IP.setText(new String(app.selectCamera.getIp()));
				break;
			case 11:
				if (KB!=null)
					KB.setText(app.selectDevice.kb+"KB/S");
				break;
			}
		}
	};

    /**
     * The settings screen covers this one, so onPause runs and the stream and audio stop until the
     * user returns.
     */
    public void setCamera(View view)
    {
    	Intent mintent = new Intent(this,CameraSettingActivity.class);
    	startActivity(mintent);
    }

    /**
     * Saves a frame of the connected channel as a PNG under SmartBell on external storage, adds it
     * to the media store and asks the media scanner to index it. Returns silently when the channel
     * is down or the storage check fails; a null frame or failed write shows the failure toast.
     */
    private void photograph() {
        if (app.selectCamera == null
                || !app.selectCamera.isChannelConnected(app.selectDevice.channelIndex))
            return;

        if (!Utils.isSDCardValid()) {
            return;
        }

        // mkdir creates only this last directory; its result is not checked, so a failure surfaces
        // later as a failed save.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartBell/");
        if (!folder.exists()) // 如果文件夹不存在
        {
            try {
                folder.mkdir();
            } catch (SecurityException se) {

            }
        }
        String fileName = folder.getAbsoluteFile() + "/" + Utils.getFileNameWithTime(0);
        Bitmap bitmap = null;

        if (app.selectCamera != null)
            bitmap = app.selectCamera.Snapshot(app.selectDevice.channelIndex);

        if (bitmap != null && saveImage(fileName, bitmap)) {

            Toast.makeText(this, getResources().getString(R.string.tips47), Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(this, new String[] { fileName.toString() }, new String[] { "image/*" },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } else {
            Toast.makeText(this, getResources().getString(R.string.tips48), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only if compressing, closing and the gallery insert all finish without an
     * exception. Any exception is swallowed and gives false. The quality 90 is ignored for PNG by
     * Bitmap.compress. The second close in finally does nothing on an already closed
     * FileOutputStream.
     */
    private boolean saveImage(String path, Bitmap bitmap) {

        boolean ret = false;
        FileOutputStream out = null;
        // A null or empty path returns false without touching storage.
        if (path != null && path.length() > 0) {
            try {
                out = new FileOutputStream(path, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                this.addImageGallery(new File(path));
                ret = true;
            } catch (Exception e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Adds a media store row with the file's absolute path and type image/png, so gallery queries
     * list the image.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, file.getAbsolutePath());
        values.put(Images.Media.MIME_TYPE, "image/png");
        getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Set by recordVideo and cleared by stopRecordVideo once the finished video has been
     * registered.
     */
    private String recordPath;

    /**
     * Builds a time-stamped path under SmartBell, then starts camera recording with mCurrentFrame,
     * but only if the camera is not already recording.
     */
    private void recordVideo() {
        if (!Utils.isSDCardValid()) {
            return;
        }

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartBell/");
        if (!folder.exists()) // 如果文件夹不存在
        {
            try {
                folder.mkdir();
            } catch (SecurityException se) {
            }
        }
        recordPath = folder.getAbsolutePath() + "/" + Utils.getFileNameWithTime(2);

        if (!app.selectCamera.isRecord()) {
            Toast.makeText(this, getResources().getString(R.string.tips49), Toast.LENGTH_SHORT).show();
            app.selectCamera.startRecord(app.selectDevice.channelIndex, recordPath, app.selectCamera.mCurrentFrame);
        }
    }

    /**
     * Acts only on an active camera recording. It passes the finished file to
     * Utils.refreshVideoOnDB and clears recordPath, so the same file is not registered twice.
     */
    private void stopRecordVideo() {
        if (app.selectCamera.isRecord()) {
            Toast.makeText(this, getResources().getString(R.string.tips50), Toast.LENGTH_SHORT).show();
            app.selectCamera.stopRecord(app.selectDevice.channelIndex);

            if (recordPath != null) {
                Utils.refreshVideoOnDB(this, recordPath);
                recordPath = null;
            }
        }
    }
    
    /**
     * Saves a last frame as the device snapshot, stops any Monitor recording, detaches the view,
     * unregisters this listener, stops audio and finishes. The session is disconnected only when
     * the screen was launched with flag 2; otherwise it stays connected.
     */
    public void quit() {
		byte[] bitmap = null;
		if (app.selectDevice != null)
			bitmap = Utils.getByteArrayFromBitmap(app.selectCamera.Snapshot(app.selectDevice.channelIndex));
		// The helper is opened and closed within this call.
		mOptionsDBHelper = new OptionsDBHelper(this);
		mOptionsDBHelper.open();
		if (bitmap != null) {
			app.selectDevice.snapshot = Utils.getBitmapFromByteArray(bitmap);
			mOptionsDBHelper.updateDeviceSnapshotByUID(app.selectDevice.UID, bitmap);
		}
		mOptionsDBHelper.close();
		if (monitor != null) {
			if (isRecord)
				monitor.stopRecord();
			monitor.deattachCamera();
		}
		if (app.selectCamera != null) {
			app.selectCamera.unregisterIOTCListener(this);
			app.selectCamera.stopSpeaking(app.selectDevice.channelIndex);
			app.selectCamera.stopListening(app.selectDevice.channelIndex);
		}
		if (flag ==2) {
			app.selectCamera.disconnect();
		}
		finish();
	}
    /**
     * Layout click handler for the back control; it runs the same teardown as the hardware back
     * key.
     */
    public void back(View view) {
		quit();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back presses run quit and are consumed, so the default back handling never runs; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
