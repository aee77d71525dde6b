/*
 * Shows the doorbell cameras held in the application object, keeps each camera's status text
 * current, and lets the user open a camera, fix a wrong password, delete a camera by swiping, or
 * reach other screens from a sliding menu. onCreate fills app.deviceList and app.cameraList as
 * parallel lists that share indexes, then initCamera connects every camera on a background thread
 * with this activity registered as its listener. The IOTC callbacks only pack their result code or
 * IOCtrl type, plus the camera UID, into a Message for myHandler. The handler finds the device and
 * camera by UID and updates status, reconnects or reads device info. Swipe deletions reach the
 * same handler, using the tapped view's id as the message code.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.smartbell.adapter.SwipeAdapter;
import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.custom.view.SwipeListView;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.ServerUtilities;
import com.belnevel.smartbell.utils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class CameraListActivity extends Activity implements IRegisterIOTCListener
{
    /**
     * Set by getusername to the last stored account; onResume uses its own local variable of the
     * same name instead.
     */
    OptionsDBHelper.UserAccount userAccount ;
    private RelativeLayout addlayout;
    private SlidingMenu menu;
    private LinearLayout appversion;
    private LinearLayout media;
    private LinearLayout changepwd;
    private LinearLayout faq;
    private LinearLayout ts;
    private SwipeListView listview;
    String uid;
    private SwipeAdapter adapter;
    private OptionsDBHelper mOptionsDBHelper;
    private SmartBellApplication app;
    int flag = 0;
    /**
     * The list position indexes both app.deviceList and app.cameraList, so this relies on the two
     * lists staying aligned entry by entry. The chosen pair is stored in the application object
     * for the next screen to read.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id)
        {
            app.selectDevice = app.deviceList.get(position);
            app.selectCamera = app.cameraList.get(position);
            // Status holds localized display text, so the wrong-password state is found by
            // comparing strings. The password dialog appears only while the channel is still down;
            // otherwise the video screen opens.
            if( app.selectDevice.status.equals(getText(R.string.connstus_wrong_password).toString()) && !app.selectCamera.isChannelConnected(app.selectDevice.channelIndex))
            {
                changePwdAndReconnect();
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(CameraListActivity.this, VideoViewActivity.class);
                startActivity(intent);
            }
        }

    };

    /**
     * Routes sliding-menu rows by view id. The managercamera row opens the media manager on its
     * photo tab, just as myPhoto does.
     */
    public  View.OnClickListener listen=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.changepwd:
                    Intent intent = new Intent(CameraListActivity.this, AccountSettingActivity.class);
                    startActivity(intent);
                  break;
                case R.id.managercamera:
                    Intent intent2 = new Intent(CameraListActivity.this, MediaManagersActivity.class);
                    intent2.putExtra("tag","photo");
                    startActivity(intent2);
                    break;
                case R.id.faq:
                    Intent intent3 = new Intent(CameraListActivity.this, FAQActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.ts:
                    Intent intent4 = new Intent(CameraListActivity.this, TechnicalSupportActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.appversion:
                    Intent intent5 = new Intent(CameraListActivity.this, AppInfoActivity.class);
                    startActivity(intent5);
                    break;
            }
        }
    };
    /**
     * Runs on the Looper of the thread that built the activity, the main thread, so lists and
     * views are changed here rather than in the IOTC callbacks.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");
            byte[] data = bundle.getByteArray("data");
            DeviceInfo device = null;
            MyCamera camera = null;
            int len = app.deviceList.size();
            // Matching is case-insensitive on the UID. If no entry matches, device stays null, and
            // every case below except 1 and 2 checks for that before using it.
            for( int i = 0; i < len; i++ )
            {
                if( app.deviceList.get(i).UID.equalsIgnoreCase(requestDevice) )
                {
                    device = app.deviceList.get(i);
                    break;
                }
            }

            // Same lookup for the camera; a UID missing from cameraList leaves camera null, which
            // reconnect tolerates.
            int camlen = app.cameraList.size();
            for( int i = 0; i < camlen; i++ )
            {
                if( app.cameraList.get(i).mUID.equalsIgnoreCase(requestDevice) )
                {
                    camera = app.cameraList.get(i);
                    break;
                }
            }

            // 1-8 are connection states
            switch( msg.what )
            {
                // Code 1 marks the device as connecting only while the session or channel is not
                // yet up, so a late 1 cannot overwrite a connected status.
                case 1:
                    if( camera != null && ( !camera.isSessionConnected() || !camera.isChannelConnected(device.channelIndex)) )
                    {
                        if( device != null )
                            device.status = getText(R.string.connstus_connecting).toString();
                    }
                    break;
                // Code 2 shows connected only when both the session and the device's channel are
                // confirmed connected.
                case 2:
                    if( camera != null && camera.isSessionConnected() && camera.isChannelConnected(device.channelIndex) )
                    {
                        if( device != null )
                            device.status = getText(R.string.connstus_connected).toString();
                    }
                    break;

                // Codes 3, 4, 6 and 8 each set their own status text and then start a background
                // reconnect with the device's stored account and password.
                case 3:
                    if( device != null )
                        device.status = getText(R.string.connstus_disconnect).toString();
                    reconnect(camera, device);
                    break;

                case 4:
                    if( device != null )
                        device.status = getText(R.string.connstus_unknown_device).toString();
                    reconnect(camera, device);
                    break;
                case 8:
                    if( device != null )
                        device.status = getText(R.string.connstus_connection_failed).toString();
                    reconnect(camera, device);
                    break;

                case 6:
                    if( device != null )
                        device.status = getText(R.string.connstus_disconnect).toString();
                    reconnect(camera, device);
                    break;

                // A wrong password disconnects without reconnecting, so the same bad password is
                // not retried in a loop; tapping the row then offers the password dialog.
                case 5:
                    if( device != null )
                        device.status = getText(R.string.connstus_wrong_password).toString();
                    if( camera != null )
                    {
                        camera.disconnect();
                    }
                    break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    // Only a 140-byte payload of a listed device is parsed. The little-endian int at byte offset 72
                    // gives wifiStatus: exactly 1 means true, and any other value means false.
                    if( device != null && data.length == 140 )
                    {
                        int wifiStatus = Packet.byteArrayToInt_Little(data, 72);
                        if( 1 == wifiStatus )
                            device.wifiStatus = true;
                        else
                            device.wifiStatus = false;
                    }
                    break;

                // Here msg.what is the id of the swipe button, set in onRightItemClick, and arg1
                // is the row position. The entries are removed from both lists by object, so both
                // lists shrink together.
                case R.id.item_right_txt:
                        int position = msg.arg1;
                        app.selectCamera = app.cameraList.get(position);
                        app.selectDevice = app.deviceList.get(position);
                        app.cameraList.remove(app.selectCamera);
                        app.deviceList.remove(app.selectDevice);
                        // The add-camera prompt is shown only when no camera is left.
                        if (app.cameraList.size() == 0) {
                            addlayout.setVisibility(View.VISIBLE);
                        } else {
                            addlayout.setVisibility(View.GONE);
                        }
                        adapter.setList(app.deviceList);
                    // The background work takes the camera and device deleted here, whatever is
                    // selected by the time it runs.
                    final MyCamera deletedCamera = app.selectCamera;
                    final DeviceInfo deletedDevice = app.selectDevice;
                    // Network and database work stays off the main thread. The camera is unbound
                    // from the push server, then from the account, then deleted from the local
                    // database, and only then disconnected and unregistered from this listener.
                    new Thread(new Runnable() {
                         @Override
                         public void run() {
                            // Push unbinding is attempted only when a channel id has been stored.
                            if (Utils.getChannel_id(CameraListActivity.this) != null) {
                               ServerUtilities.unbindCamera(CameraListActivity.this, GCMRegistrar.getRegistrationId(CameraListActivity.this), deletedCamera.mUID);
                            }
                                if (app.currentLoginEmail != null) {
                            ELSClient.unBindUidOnUser(app.currentLoginEmail, deletedCamera.mUID);
                            }
                              mOptionsDBHelper.open();
                            mOptionsDBHelper.removeDeviceByUID(deletedDevice.UID);
                            mOptionsDBHelper.close();
                                deletedCamera.disconnect();
                                deletedCamera.unregisterIOTCListener(CameraListActivity.this);
                        }
                    }).start();
                            break;
            }
            // Runs for every message, including those whose UID matched nothing.
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_list_activity);
        // Runs before any MyCamera is created or connected in initCameraList and initCamera.
        MyCamera.init();
        app = (SmartBellApplication) getApplication();
        app.addActivity(this);
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(2);
        menu.setShadowWidthRes(R.dimen.offset);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setFadeDegree(0.5f);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.sliding_menu);

        // These rows live in the menu layout, so they are looked up on the menu after setMenu has
        // inflated it.
        media = (LinearLayout) menu.findViewById(R.id.managercamera);
        changepwd = (LinearLayout) menu.findViewById(R.id.changepwd);
        faq = (LinearLayout) menu.findViewById(R.id.faq);
        ts= (LinearLayout) menu.findViewById(R.id.ts);
        appversion= (LinearLayout) menu.findViewById(R.id.appversion);

        userName = (TextView) menu.findViewById(R.id.username);
        // initCameraList must run first because initCamera's thread iterates app.cameraList.
        initCameraList();
        initCamera();
        media.setOnClickListener(listen);
        changepwd.setOnClickListener(listen);
        faq.setOnClickListener(listen);
        appversion.setOnClickListener(listen);
        ts.setOnClickListener(listen);
        addlayout = (RelativeLayout) findViewById(R.id.addlayout);
        listview = (SwipeListView) findViewById(R.id.camera_list);
        // The adapter is given app.deviceList itself, so removals in the handler show up once
        // notifyDataSetChanged runs.
        adapter = new SwipeAdapter(this, app.deviceList, listview.getRightViewWidth());
        // The swipe button's click is not handled here. It is forwarded to myHandler so deletion
        // runs through the same path as the camera messages, and then the row's swipe area is
        // hidden.
        adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                Message msg = myHandler.obtainMessage();
                msg.what = v.getId();
                msg.arg1 = position;
                myHandler.sendMessage(msg);
                listview.hiddenRight(listview.getChildAt(position));
            }
        });
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(itemListener);
    }

     /**
      * Asks for a new password in a dialog that can't be dismissed by tapping outside it. Only a
      * password that differs from the stored one is saved to the database, the device and the
      * camera.
      */
     private void changePwdAndReconnect()
     {
        View pwd_view = LayoutInflater.from(CameraListActivity.this).inflate(R.layout.password_wrong,null);
        final EditText newPwd = (EditText)pwd_view.findViewById(R.id.input_pwd);
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraListActivity.this);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("Wrong Password");
        builder.setView(pwd_view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick (DialogInterface dialog, int whichButton)
            {
                if( !newPwd.getText().toString().equals(app.selectDevice.view_Password))
                {
                    // A fresh helper is opened and closed around the single update.
                    OptionsDBHelper db = new OptionsDBHelper(CameraListActivity.this);
                    db.open();
                    db.changePwd(app.selectDevice.UID, newPwd.getText().toString());
                    db.close();
                    app.selectDevice.view_Password = newPwd.getText().toString();
                    app.selectCamera.mPwd = newPwd.getText().toString();
                    // Same order as initCamera and reconnect: disconnect, connect by UID, start
                    // the channel, then request device info, stream support and audio format.
                    app.selectCamera.disconnect();
                    app.selectCamera.connect(app.selectDevice.UID);
                    app.selectCamera.start(app.selectDevice.channelIndex, app.selectDevice.view_Account, newPwd.getText().toString());
                    app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    // The account binding is updated on a background thread and only when a login
                    // email is known.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                               if (app.currentLoginEmail != null) {
                            ELSClient.bindUidOnUser(app.currentLoginEmail,app.selectDevice.UID, app.selectDevice.view_Password, app.selectDevice.nickName, "801");
                            }
                        }
                    }).start();
                }
            }

        });
        // Cancel does nothing, so the device keeps its wrong-password status until the user taps
        // it again.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int whichButton)
            {

            }
        });
        builder.show();
    }

    @Override
    protected void onResume ()
    {
        // The flag is cleared before reconnecting, so only the first resume after the add-doorbell
        // screen reconnects every camera in app.cameraList.
        if (Utils.getFromAddDoorbell(CameraListActivity.this)) {
            Utils.setFromAddDoorbell(CameraListActivity.this, false);
            initCamera();
        }
        // When no login email is held, the last stored account, if any, supplies it, and
        // app.currentLoginEmail is set from it.
        mOptionsDBHelper = new OptionsDBHelper(this);
        if (app.currentLoginEmail != null)
        {
            userName.setText(app.currentLoginEmail);
        } else {
            mOptionsDBHelper.open();
            OptionsDBHelper.UserAccount userAccount = mOptionsDBHelper.queryLastAcc();
            mOptionsDBHelper.close();
            if (userAccount != null) {
                userName.setText(userAccount.getUserName());
                app.currentLoginEmail = userAccount.getUserName();
            }
        }

        // The prompt depends on app.cameraList, the same list the handler checks after a deletion.
        if (addlayout != null) {
                if( app.cameraList.size() == 0 )
                {
                    addlayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    addlayout.setVisibility(View.GONE);
                }
           }
        adapter.notifyDataSetChanged();

        // Registered here and unregistered in onPause, so the receivers are active only while this
        // screen is in the foreground.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);

        super.onResume();
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

    /**
     * On one background thread, each camera is registered with this listener, disconnected,
     * connected again by UID and started with the account "admin" and its stored password. Its
     * info requests and the push URL are then sent, and it is bound on the push server under this
     * install's GCM registration id.
     */
    private void initCamera ()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run ()
            {
                for( MyCamera camera : app.cameraList )
                {
                    camera.registerIOTCListener(CameraListActivity.this);
                    camera.disconnect();
                    camera.connect(camera.mUID);
                    camera.start(camera.channelIndex, "admin", camera.mPwd);
                    camera.sendIOCtrl(camera.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    camera.sendIOCtrl(camera.channelIndex, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    camera.sendIOCtrl(camera.channelIndex, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    // tells the device where to send push notifications
                    camera.sendIOCtrl(camera.channelIndex, 61621,AVIOCTRLDEFs.SMsgAVIoctrsendServerUrl.parseContent("203.0.113.10/smartBellPush".getBytes()));
                    ServerUtilities.bindCamera(CameraListActivity.this, GCMRegistrar.getRegistrationId(CameraListActivity.this), camera.mUID);
                }
            }
        }).start();
    }

    /**
     * Copies each entry of app.camerainfo into a DeviceInfo and a MyCamera, adding the entry to
     * the local database first if it is missing. It then hands app to the helper's initCameraList
     * and finally sends the full UID list to the server on a background thread.
     */
    private void initCameraList ()
    {
        OptionsDBHelper manager = new OptionsDBHelper(this);
        manager.open();

        for( int i = 0; i < app.camerainfo.size(); i++ )
        {
            if( !manager.isAddToSQLite(app.camerainfo.get(i).uid))
            {
               // The channel index is deviceList.size() at that moment. Starting from an empty
               // list, two entries get channels 0 and 1, which keeps the channel equal to the list
               // position.
               manager.addDevice(app.camerainfo.get(i).devName, app.camerainfo.get(i).uid, "", "", "admin", app.camerainfo.get(i).password, app.deviceList.size());
            }
            Bitmap bitmap = manager.getSnapshot(app.camerainfo.get(i).uid);
            // The device record takes the camera's mUUID as a string, linking the pair besides
            // their shared UID and position.
            MyCamera camera = new MyCamera(app.camerainfo.get(i).devName, app.camerainfo.get(i).uid, "admin", app.camerainfo.get(i).password, this, app.camerainfo.get(i).relationship);
            DeviceInfo dev = new DeviceInfo(0, camera.mUUID.toString(), app.camerainfo.get(i).devName, app.camerainfo.get(i).uid, "admin", app.camerainfo.get(i).password, app.deviceList.size(), bitmap);
            camera.channelIndex = app.deviceList.size();
            app.deviceList.add(dev);
            app.cameraList.add(camera);
        }
        manager.initCameraList(app);
        manager.close();

        // Builds a JSON-style array of quoted UIDs. Cameras with UIDs A and B give ["A","B"], and
        // an empty list gives [].
        new Thread(new Runnable() {
            @Override
            public void run() {
                String arrayStart = "[";
                String arrayEnd = "]";
                String result = "";
                if( app.cameraList.size() != 0 ) {
                    for (int i = 0; i < app.cameraList.size(); i++) {
                        if (i == 0) {
                            result = arrayStart + "\"" + app.cameraList.get(i).mUID + "\"";
                        } else {
                            result = result + "," + "\"" + app.cameraList.get(i).mUID + "\"";
                        }
                    }
                    result = result + arrayEnd;
                } else {
                    result = arrayStart + arrayEnd;
                }
                ELSClient.updateUIDList(CameraListActivity.this, GCMRegistrar.getRegistrationId(CameraListActivity.this), result);
            }
        }).start();
    }
    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * These take a View so they can serve as click handlers for layout views. Both media entries
     * open the same screen and differ only in the tag extra.
     */
    public void showSlidingMenu (View view)
    {
        menu.showMenu();
    }

    public void add (View view)
    {
        Intent intent = new Intent(CameraListActivity.this, AddCameraActivity.class);
        startActivity(intent);
    }
    public void myPhoto(View view)
    {
        Intent intent = new Intent(CameraListActivity.this, MediaManagersActivity.class);
        intent.putExtra("tag","photo");
        startActivity(intent);
    }
    public void myVideo(View view)
    {
        Intent intent = new Intent(CameraListActivity.this, MediaManagersActivity.class);
        intent.putExtra("tag","video");
        startActivity(intent);
    }

    /**
     * Session and channel results share msg.what with IOCtrl types and view ids, and they carry no
     * data bytes. The cast assumes every camera reporting here is a MyCamera.
     */
    @Override
    public void receiveSessionInfo (Camera camera, int resultCode)
    {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).mUID);
        Message msg = myHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo (Camera camera, int avChannel, int resultCode)
    {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).mUID);
        Message msg = myHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    @Override
    public void receiveFrameData (Camera camera, int avChannel, Bitmap bmp)
    {
    }

    /**
     * The payload travels in the Bundle; the handler reads it only for the device-info response.
     */
    @Override
    public void receiveIOCtrlData (Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
    {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putString("requestDevice", ((MyCamera) camera).mUID);
        Message message = myHandler.obtainMessage();
        message.what = avIOCtrlMsgType;
        message.setData(bundle);
        myHandler.sendMessage(message);
    }

    @Override
    public void receiveFrameInfo (Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
    {

    }

    /**
     * synchronized covers only starting the thread. The disconnect-connect-start sequence then
     * runs on that thread using the device's stored account and password, and does nothing when
     * camera is null.
     */
    private synchronized void reconnect (final MyCamera camera,final DeviceInfo device)
    {

        new Thread(new Runnable()
        {
            @Override
            public void run ()
            {
                if( camera != null )
                {
                    camera.disconnect();
                    camera.connect(device.UID);
                    camera.start(camera.channelIndex, device.view_Account, device.view_Password);
                    camera.sendIOCtrl(camera.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    camera.sendIOCtrl(camera.channelIndex, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    camera.sendIOCtrl(camera.channelIndex, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    camera.sendIOCtrl(camera.channelIndex, 61621,AVIOCTRLDEFs.SMsgAVIoctrsendServerUrl.parseContent("203.0.113.10/smartBellPush".getBytes()));

                }
            }
        }).start();
    }
    @Override
    protected void onDestroy ()
    {
        System.exit(0);
        System.out.println("onDestroy");
        super.onDestroy();
    }

    TextView userName;

    /**
     * Returns the last stored account's name, or null when the table is empty or has no last
     * account. It also replaces mOptionsDBHelper and userAccount.
     */
    public String getusername() {
        mOptionsDBHelper = new OptionsDBHelper(this);
        mOptionsDBHelper.open();
        userAccount = mOptionsDBHelper.queryLastAcc();
        int index = mOptionsDBHelper.queryDataCount();
        mOptionsDBHelper.close();

        if (index <= 0 || userAccount == null) {
            return null;
        } else {
            return userAccount.getUserName();
        }

    }
    long mExitTime;
   /**
    * Back closes the sliding menu if it is open. Otherwise the first press shows a hint and
    * records the time, and a second press within 2000 ms sends the task to the background without
    * finishing it. For example, a press at 10000 ms sets mExitTime, and a press at 11500 ms (gap
    * 1500) moves the task back. Since mExitTime starts at 0, the first press always shows the
    * hint.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if( menu.isMenuShowing()) {
                menu.toggle();
            } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this,getResources().getString(R.string.tips17), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       moveTaskToBack(true);
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
   }
}
