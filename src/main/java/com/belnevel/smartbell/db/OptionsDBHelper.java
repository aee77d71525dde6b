/*
 * Stores login accounts and camera devices in one SQLite database with two tables, accounts and
 * device. open() builds the inner DBHelper, which creates both tables on first use, and keeps the
 * handle in the shared database field that every other method uses. close() sets that field back
 * to null, so open() must run before any other call and again after close(). Device lookups read
 * every device row and match dev_uid in Java. Account queries select by UserName and turn rows
 * into UserAccount objects through ConvertAll.
 */
package com.belnevel.smartbell.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.utils.Utils;

public class OptionsDBHelper 
{
	//调试开关
	private static final boolean D				= true;
	
	//TAG
	private static final String TAG				= "---OptionsDBHelper---";
	
	/**
	 * Passed to DBHelper when open() runs and to each MyCamera built in initCameraList.
	 */
	private Context mContext 					= null;
	
	//数据库属性变量
	private static final String DB_NAME			= "smartbell1.db";
	
	//数据库版本
	private static final int DB_VERSION			= 1;
	
	/**
	 * Must match the table name in DBHelper's CREATE_TABLE_SQL, since both classes hold their own
	 * copy.
	 */
	private static final String DB_TABLE		= "accounts";
	
	public static final String DB_DEVICE_TABLE	= "device";
	
	//Class that can manipulate the Database
	private SQLiteDatabase database 			= null;
	
	//管理数据库创建的助手类
	private DBHelper dbHelper 					= null;
	
	public OptionsDBHelper(Context mContext) 
	{
		this.mContext = mContext;
	}
	
	/**
	 * Throws NullPointerException before open() and after close(), because database is null then.
	 */
	public boolean isOpen()
	{
		return database.isOpen();
	}
	
	 /** 
     * 打开数据库 
     *  
     * @throws SQLiteException 
     */    
    public boolean open() throws SQLiteException 
    {  
    	// The flag reports whether a writable handle was obtained, not whether the database file
    	// was new.
    	boolean isCreatedDB = true;
    	dbHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
        
    	try 
    	{  
    		database = dbHelper.getWritableDatabase();
    	} 
    	catch (SQLiteException e) 
    	{  
    		// If the writable open fails, the code falls back to a read-only handle and returns
    		// false; inserts and updates then fail. An exception from this second call reaches the
    		// caller.
    		database = dbHelper.getReadableDatabase();
    		isCreatedDB = false;
    	}  
    	
    	return isCreatedDB;  
    }
    
    /*
     * 
     * 用于判断是否已添加到数据库
     * 
     * return true: 已添加到数据库
     *        false: 未添加到数据库
     * 
     * */
    public boolean isAddToSQLite(String uid)
    {
    	boolean isAddToSQLite = false;///是否已添加到数据库
    	
    	// Every device row is read and matched in Java rather than with a WHERE clause, so the
    	// cost grows with the table; index 1 in this projection is dev_uid.
    	Cursor c=database.query(DB_DEVICE_TABLE, new String[]{"dev_nickname","dev_uid","dev_name","dev_pwd","view_acc","view_pwd","camera_channel"}, null, null, null, null, null);

		while (c.moveToNext()) 
		{
			String getuid=c.getString(1);//返回指定列索引的字符串值
			if(getuid != null)
			{
				if(getuid.equals(uid))///设备已存在
				{
					isAddToSQLite = true;
					break;
				}
			}
		}
		
		if(c != null)
			c.close();
    	
    	return isAddToSQLite;
    }
    
    /*
     * 
     * 获取数据库中的 doorbell
     * 
     * return <doorbell>
     * 
     * */
    public Doorbell getDoorbell(String uid)
    {
    	Doorbell doorbell = null;
    	
    	// Same full scan as isAddToSQLite: index 0 is the nickname, 1 the UID and 5 view_pwd, and
    	// the first row whose UID matches builds the result. If nothing matches, the method
    	// returns null.
    	Cursor c=database.query(DB_DEVICE_TABLE, new String[]{"dev_nickname","dev_uid","dev_name","dev_pwd","view_acc","view_pwd","camera_channel"}, null, null, null, null, null);

		while (c.moveToNext()) 
		{
			String nickname=c.getString(0);//返回指定列索引的字符串值
			String getuid=c.getString(1);//返回指定列索引的字符串值
			String view_pwd=c.getString(5);
			if(getuid != null)
			{
				if(getuid.equals(uid))///设备已存在
				{
					doorbell = new Doorbell(getuid, nickname, view_pwd);
					break;
				}
			}
		}
		
		if(c != null)
			c.close();
    	
    	return doorbell;
    }
    
    /*
     * 
     * 重命名设备
     * 
     * return TRUE:重命名成功
     *        FASLE:重命名失败
     * 
     * */
    public boolean changeName(String uid,String newName)
    {
		boolean isChangeName=false;
		
		// A row is rewritten only when a scanned dev_uid equals uid, so an unknown uid changes
		// nothing and the method returns false.
		Cursor c=database.query(DB_DEVICE_TABLE, new String[]{"dev_nickname","dev_uid","dev_name","dev_pwd","view_acc","view_pwd","camera_channel"}, null, null, null, null, null);

		while (c.moveToNext()) 
		{
			String getuid=c.getString(1);//返回指定列索引的字符串值
			if(getuid != null)
			{
				if(getuid.equals(uid))///设备已存在
				{
					// Every column is copied back from the current row, and only dev_nickname
					// takes the new value.
					String dev_nickname = newName;
					String dev_uid = c.getString(1);
		    		String dev_name = c.getString(2);
		    		String dev_pwd = c.getString(3);
		    		String view_acc = c.getString(4);
		    		String view_pwd = c.getString(5);
		    		String camera_channel = c.getString(6);
		    		
		    		// 创建一个内容值的实例来把数据放入任何内容，最终数据库记录
			   		ContentValues values = new ContentValues();
	
			   		values.put("dev_nickname", dev_nickname);
			   		values.put("dev_uid", dev_uid);
			   		values.put("dev_name", dev_name);
			   		values.put("dev_pwd", dev_pwd);
			   		values.put("view_acc", view_acc);
			   		values.put("view_pwd", view_pwd);
			   		values.put("camera_channel", camera_channel);
			   		
			   		// The WHERE clause uses dev_uid, so every row with this UID gets the new name,
			   		// not just the scanned one.
			   		int recNum = database.update(DB_DEVICE_TABLE,values,"dev_uid = ?", new String[]{uid});
			   		if(recNum != -1)
			   		{
			   			isChangeName = true;
			   			break;
			   		}
				}
			}
		}
		
		if(c != null)
			c.close();
		
		return isChangeName;
    }
    
    /*
     * 
     * 修改密码
     * 
     * return TRUE:修改密码成功
     *        FASLE:修改密码失败
     * 
     * */
    public boolean changePwd(String uid,String newpassword)
    {
    	boolean isChangePwd=false;
		
		Cursor c=database.query(DB_DEVICE_TABLE, new String[]{"dev_nickname","dev_uid","dev_name","dev_pwd","view_acc","view_pwd","camera_channel"}, null, null, null, null, null);
		
		while (c.moveToNext()) 
		{
			String getuid=c.getString(1);//返回指定列索引的字符串值
			if(getuid != null)
			{
				if(getuid.equals(uid))///设备已存在
				{
					String dev_nickname = c.getString(0);
					String dev_uid = c.getString(1);
		    		String dev_name = c.getString(2);
		    		String dev_pwd = c.getString(3);
		    		String view_acc = c.getString(4);
		    		// The new password goes into view_pwd; dev_pwd is written back with its stored
		    		// value.
		    		String view_pwd = newpassword;
		    		String camera_channel = c.getString(6);
		    		
		    		// 创建一个内容值的实例来把数据放入任何内容，最终数据库记录
			   		ContentValues values = new ContentValues();
	
			   		values.put("dev_nickname", dev_nickname);
			   		values.put("dev_uid", dev_uid);
			   		values.put("dev_name", dev_name);
			   		values.put("dev_pwd", dev_pwd);
			   		values.put("view_acc", view_acc);
			   		values.put("view_pwd", view_pwd);
			   		values.put("camera_channel", camera_channel);
			   		
			   		// As in changeName, all rows sharing the UID are updated, and the loop stops
			   		// after the first match.
			   		int recNum = database.update(DB_DEVICE_TABLE,values,"dev_uid = ?", new String[]{uid});
			   		if(recNum != -1)
			   		{
			   			isChangePwd = true;
			   			break;
			   		}
				}
			}
		}
		
		if(c != null)
			c.close();
		
		return isChangePwd;
    }
    
    public void initCameraList(SmartBellApplication app)
    {
		// Cursor indices below follow this projection: 0 is _id, 2 is dev_uid, 7 is camera_channel
		// and 8 is snapshot; indices 3 and 4 are fetched but not read.
		Cursor c = database.query(DB_DEVICE_TABLE, new String[] {
                	"_id",
					"dev_nickname",
	            	"dev_uid",
	            	"dev_name",
	            	"dev_pwd",
	            	"view_acc",
	            	"view_pwd",
	            	"camera_channel",
	            	"snapshot"
        }, null, null, null, null, null);

    	while (c.moveToNext()) 
    	{
    		long db_id		    = c.getLong(0);
    		String dev_nickname	= c.getString(1);
    		String dev_uid		= c.getString(2);
    		String view_acc		= c.getString(5);
    		String view_pwd		= c.getString(6);
    		int channel			= c.getInt(7);
    		
    		byte[] bytsSnapshot = c.getBlob(8);
    		Bitmap snapshot = null;
    		// A null or zero-length blob leaves snapshot null, so a device saved without a
    		// snapshot still loads.
    		if(bytsSnapshot != null && bytsSnapshot.length > 0)
    		{
    			snapshot = Utils.getBitmapFromByteArray(bytsSnapshot);
    		}
    		
    		MyCamera camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd, this.mContext,"");
    		DeviceInfo dev = new DeviceInfo(db_id, "", dev_nickname, dev_uid, view_acc, view_pwd, channel, snapshot); 
    		
    		// This UID check makes repeated calls idempotent: a device already in app.deviceList
    		// is skipped. A second database row with the same UID is also skipped after the first
    		// is added.
    		boolean isInclude = false;
    		for(int i = 0; i < app.deviceList.size(); i++)
    		{
            	if(app.deviceList.get(i).UID.equals(dev_uid))
            	{
            		isInclude = true;
            	}
            }
    		
    		if(!isInclude)
    		{
    			// A DeviceInfo and a MyCamera are appended together, so both lists grow by one
    			// entry per new device.
    			app.deviceList.add(dev);
    			app.cameraList.add(camera);
    		}
		}
		if(c != null)
    		c.close();
    }
    
    /** 
      * 关闭数据库 
      */   
     public void close()
     {  
    	 if(database != null)
         {  
	         database.close();
	         // Nulling the field lets close() be called twice without error; other methods then
	         // fail until open() runs again.
	         database = null;
         }
    	 
    	 Log.e(TAG, "close()");
     }
	
	 /**
	 * 说明：修改选中帐号为上次帐号
	 */
 	public void updateState(String sUserName)
 	{
 		if (sUserName != null)
 		{
 			// Two statements are needed: the first marks the chosen account and the second clears
 			// all others. At most one row is left with LastAcc = 1. If sUserName is not in the
 			// table, every row ends up at 0.
 			database.execSQL("UPDATE accounts SET LastAcc = 1 WHERE UserName = ?;", new Object[]{sUserName});
 			database.execSQL("UPDATE accounts SET LastAcc = 0 WHERE UserName <> ?;", new Object[]{sUserName});
 		}
 		else
 		{
 			// A null name clears the flag on every account.
 			database.execSQL("UPDATE accounts SET LastAcc = 0 ;");
 		}
 	}
 	
    /**  
     * 插入数据 
     * @param userAccount UserAccount 
     * @return long 
     */  
    public long insert(UserAccount userAccount)
    {
		// Booleans are stored as 1 or 0 to fit the BIT(1) columns that ConvertAll reads back.
		ContentValues contentValues = new ContentValues();
			
		contentValues.put("UserName", userAccount.getUserName());
		contentValues.put("PassWord", userAccount.getPassWord());
		contentValues.put("RembPwd", userAccount.getRembPwd()?1:0);
		contentValues.put("AutoLog", userAccount.getAutoLog()?1:0);
		contentValues.put("LastAcc", userAccount.getLastAcc()?1:0);
	
		// UserName is the primary key, so inserting an existing name fails and
		// SQLiteDatabase.insert returns -1 instead of a row id.
		return database.insert(DB_TABLE, null, contentValues);
	}
  
    /**  
     * 删除单条数据 
     * @param userName 
     * @return long 
     */  
    public long deleteOne(String userName)
    {
		long result = database.delete(
				DB_TABLE, 
				"UserName=?", 
				new String[]{String.valueOf(userName)});
		return result;
	}
    
    /**  
     * 删除所有数据 
     * @return long 
     */  
    public long deleteAllData()
    {
		// A null WHERE clause deletes every account row; the result is the number of rows removed.
		long result = database.delete(
				DB_TABLE, 
				null, 
				null);
		return result;
	}
 
    /**  
     * 查询上一次登陆成功的账号信息
     * @return UserAccount 
     */  
    public UserAccount queryLastAcc()
    {
		Cursor result = database.query(
				DB_TABLE, 
				null, 
				"LastAcc=\"" + String.valueOf(1) + "\"", 
				null, 
				null, 
				null, 
				null);
		
		if(D) Log.e(TAG, "queryOneData()---result:" + result.getColumnCount());
		
		UserAccount lastAcc = null;
		// If several rows carry LastAcc = 1, only the first converted row is returned; with none,
		// the result is null.
		if(result.getCount() > 0)
		{
			lastAcc = ConvertAll(result)[0];
		}
		result.close();
		
		return lastAcc; 
 	 }
    
    /**  
     * 添加设备  
     * @return long 
     */ 
    public long addDevice(String dev_nickname,
    		String dev_uid,
    		String dev_name,
    		String dev_pwd,
    		String view_acc,
    		String view_pwd, int channel)
    {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", dev_nickname);
		// dev_uid has no unique constraint, so adding the same UID twice stores two rows;
		// isAddToSQLite can check for that beforehand.
		values.put("dev_uid", dev_uid);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("camera_channel", channel);
		// insertOrThrow throws SQLException on failure instead of returning -1 as insert does.
		return database.insertOrThrow(DB_DEVICE_TABLE, null, values);
	}
    
    public Bitmap getSnapshot(String Uid)
    {
    	Bitmap bitmap = null;
    	Cursor c = database.query(DB_DEVICE_TABLE, null, "dev_uid = ?", new String[]{String.valueOf(Uid)}, null, null, null);
		// All rows with this UID are visited, and the last one with a non-null snapshot sets the
		// result.
		while(c.moveToNext())
		{
			if(c.getBlob(c.getColumnIndex("snapshot")) != null)
			{
				bitmap = Utils.getBitmapFromByteArray(c.getBlob(c.getColumnIndex("snapshot")));
			}
		}
		
		if(c != null)
			c.close();
				
		return bitmap;
    }
    
    /**  
     * 根据UID更新快照
     * @return void 
     */ 
    public void updateDeviceSnapshotByUID(String dev_uid,byte[] snapshot)
    {
		ContentValues values = new ContentValues();

		// Only the snapshot column is written; the other device columns keep their values.
		values.put("snapshot", snapshot);

		database.update(DB_DEVICE_TABLE, values, "dev_uid = ?", new String[]{String.valueOf(dev_uid)});
	}
	
	/**  
     * 根据UID删除该设备  
     * @return void 
     */  
    public void removeDeviceByUID(String dev_uid)
    {
		// Removes every row with this UID, including duplicates left by addDevice.
		database.delete(DB_DEVICE_TABLE, "dev_uid = ?", new String[]{String.valueOf(dev_uid)});
	}
    
    /**  
     * 查询一条信息 
     * @param userName
     * @return UserAccount 
     */  
    public UserAccount queryOne(String userName)
    {
		Cursor result = database.query(
				DB_TABLE, 
				null, 
				"UserName=?", 
				new String[]{String.valueOf(userName)}, 
				null, 
				null, 
				null);
		
		if(D) Log.e(TAG, "queryOneData()---result:" + result.getColumnCount());
		
		// UserName is the primary key, so at most one row comes back; ConvertAll returns null for
		// zero rows, which this method passes on.
		UserAccount[] accounts = ConvertAll(result);
		result.close();
		
		return accounts == null ? null : accounts[0]; 
 	 }
    
    
    /**  
     * 查询数据的数量
     * @param 
     * @return int 
     */  
    public int queryDataCount()
    {
		// Counts accounts by loading a cursor over the whole table and reading its row count.
		Cursor result = database.query(
				DB_TABLE, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		int iDataCount = result.getCount();
		result.close();
		return iDataCount; 
 	 }
    
    /**  
     * 查询所有的数据 
     * @param 
     * @return UserAccount[] 
     */  
    public UserAccount[] queryAllData()
    {
		// Returns null, not an empty array, when the table has no accounts.
		Cursor cursor = database.query(
				DB_TABLE, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		UserAccount[] result = ConvertAll(cursor);
		cursor.close();
		
		return result; 
 	 }
    
    /**  
     * 修改一条信息 
     * @param String , UserAccount 
     * @return long 
     */  
    public long updateOne(String userName, UserAccount userAccount) 
    {
		ContentValues contentValues = new ContentValues();
						
		contentValues.put("UserName", userAccount.getUserName());
		contentValues.put("PassWord", userAccount.getPassWord());
		contentValues.put("RembPwd", userAccount.getRembPwd()?1:0);
		contentValues.put("AutoLog", userAccount.getAutoLog()?1:0);
		contentValues.put("LastAcc", userAccount.getLastAcc()?1:0);

		// The WHERE clause uses the old userName while the values may carry a new UserName, so
		// this can rename the key. Renaming to an existing name breaks the primary key, and the
		// update fails.
		return database.update(
				DB_TABLE, 
				contentValues,
				"UserName=?",
				new String[]{String.valueOf(userName)});
	}
    
    /** 
     *判断用户名是否存在
     *return false:不存在
     *       true :存  在 
     */  
    public boolean isOneExist(String userName)
    {
		Cursor result = database.query(
				DB_TABLE, 
				null, 
				"UserName=?", 
				new String[]{String.valueOf(userName)}, 
				null, 
				null, 
				null);
		
		// Both checks mean "no row": a count of zero, or a cursor that cannot move to its first
		// row.
		if (result.getCount() == 0 || !result.moveToFirst())
		{
			//用户名不存在
			result.close();
			return false;
		}
	
		//用户名存在
		result.close();
		return true;
	}
    /** 
     *  查询返回数据表中的所有信息
     *  @param cursor
     *  @return UserAccount[]
     */
    private UserAccount[] ConvertAll(Cursor cursor)
	{
		int i = 0;
		int resultCounts = cursor.getCount();

		if(D) Log.e(TAG, "ConvertToAppInfo()---resultCounts:" + resultCounts);

		// Returns null when the cursor is empty, so callers must check before indexing element 0.
		if (resultCounts == 0 || !cursor.moveToFirst())
		{
			return null;
		}
		
		UserAccount[] userAccounts = new UserAccount[resultCounts];
		if(D) Log.i(TAG, "AppInfo length:" + userAccounts.length);
		
		// The cursor starts on the first row from moveToFirst above, and each pass moves it one
		// row. Columns are looked up by name, so the projection's column order does not matter.
		for (i = 0; i < resultCounts; i++)
		{
			userAccounts[i] = new UserAccount();
			userAccounts[i].setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
			userAccounts[i].setPassWord(cursor.getString(cursor.getColumnIndex("PassWord")));
			// The stored integer is cast to byte before comparing with 1, so only the low eight
			// bits count: 1 gives true, 0 gives false, and 257 also gives true because (byte)257
			// is 1.
			userAccounts[i].setRembPwd((byte)cursor.getInt(cursor.getColumnIndex("RembPwd"))==1);
			userAccounts[i].setAutoLog((byte)cursor.getInt(cursor.getColumnIndex("AutoLog"))==1);
			userAccounts[i].setLastAcc((byte)cursor.getInt(cursor.getColumnIndex("LastAcc"))==1);
			cursor.moveToNext();
		}

		// ConvertAll closes the cursor it receives, so it cannot be reused afterwards; callers
		// that close it again are unaffected.
		cursor.close();
		
		return userAccounts;
	}
    
    /** 
     * 帐号结构体(账号,密码,记住密码,自动登录,是否为上次帐号)
     */
    public class UserAccount
	{
		private String mUserName;
		private String mPassWord;
		
		private boolean mLastAcc;
		private boolean mRembPwd;
		private boolean mAutoLog;

		/**
		 * These defaults match the accounts table's column defaults, where RembPwd is 1 and the
		 * others are 0.
		 */
		public UserAccount()
		{
			this.mUserName = "";
			this.mPassWord = "";
			
			this.mLastAcc = false;
			this.mRembPwd = true;
			this.mAutoLog = false;
		}

		/**
		 * The argument order is username, password, lastacc, rempwd, autolog; the fields are
		 * assigned in a different order from this.
		 */
		public UserAccount(String username, String password, boolean lastacc, boolean rempwd, boolean autolog)
		{
			this.mUserName = username;
			this.mPassWord = password;
			this.mRembPwd = rempwd;
			this.mAutoLog = autolog;
			this.mLastAcc = lastacc;
		}

		public void setUserName(String sUserName) 
		{
			this.mUserName = sUserName;
		}

		public String getUserName() 
		{
			return mUserName;
		}

		public void setPassWord(String sPassWord)
		{
			this.mPassWord = sPassWord;
		}

		public String getPassWord() 
		{
			return mPassWord;
		}

		public void setRembPwd(boolean bRembPwd) 
		{
			this.mRembPwd = bRembPwd;
		}
		
		public boolean getRembPwd() 
		{
			return mRembPwd;
		}

		public void setAutoLog(boolean bAutoLog) 
		{
			this.mAutoLog = bAutoLog;
		}
		
		public boolean getAutoLog() 
		{
			return mAutoLog;
		}
		
		public void setLastAcc(boolean bLastAcc) 
		{
			this.mLastAcc = bLastAcc;
		}
		
		public boolean getLastAcc() 
		{
			return mLastAcc;
		}
		
		@Override
		public String toString() 
		{
			// Builds a labelled one-line string that includes the plain password.
			String str = "账号:" + this.mUserName + 
				 		 ",密码:" + this.mPassWord + 
				         ",记住密码:" + this.mRembPwd + 
				         ",自动登录:" + this.mAutoLog + 
				         ",是否为上次帐号:" + this.mLastAcc ;
			return str;
		}
	}
    
    /**
     * An inner class, not static, so each instance belongs to an OptionsDBHelper; open() builds
     * one with this class's own table names and schema.
     */
    public class DBHelper extends SQLiteOpenHelper
    {
    	//调试开关
    	public static final boolean D = true;
    	
    	//TAG
    	public static final String TAG = "---DBHelper---";
    	
    	//数据库版本
    	private static final int DB_VERSION = 1;
    	
    	private static final String DB_TABLE = "accounts";
    	
    	private static final String DB_DEVICE_TABLE = "device";
    	
    	//列名
        private static final String KEY_USERNAME = "UserName";
        /**
         * These column names must match the keys used in insert, updateOne, updateState and
         * ConvertAll.
         */
        private static final String KEY_PASSWORD = "PassWord";
        private static final String KEY_REMB_PWD = "RembPwd";
        private static final String KEY_AUTO_LOG = "AutoLog";
        private static final String KEY_LAST_ACC = "LastAcc";
    	
    	//创建表语句
    	private static final String CREATE_TABLE_SQL =
		"CREATE TABLE " + DB_TABLE +" (" +
		KEY_USERNAME + " VARCHAR(32) NOT NULL PRIMARY KEY, " +
		KEY_PASSWORD + " VARCHAR(32) NOT NULL, " +
		KEY_REMB_PWD + " BIT(1) DEFAULT 1, " +
		KEY_AUTO_LOG + " BIT(1) DEFAULT 0, " +
		KEY_LAST_ACC + " BIT(1) DEFAULT 0" +
		");";
    	
    	//创建设备表
    	private static final  String CREATE_TABLE_DEVICE = "CREATE TABLE " + DB_DEVICE_TABLE + "(" + 
    	"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + 
        "dev_nickname\t\t\tNVARCHAR(30) NULL, " +
		"dev_uid\t\t\t\tVARCHAR(20) NULL, " +
		"dev_name\t\t\t\tVARCHAR(30) NULL, " +
		"dev_pwd\t\t\t\tVARCHAR(30) NULL, " + 
		"view_acc\t\t\t\tVARCHAR(30) NULL, " + 
		"view_pwd\t\t\t\tVARCHAR(30) NULL, " +
		"camera_channel\t\t\tINTEGER, " +  
		"snapshot\t\t\t\tBLOB);";
        
        /**
         * The version argument is ignored; DB_VERSION (1) is always passed, so onUpgrade runs only
         * when this constant is raised.
         */
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
        {
			super(context, name, factory, DB_VERSION);
		}
		
        @Override
		public void onCreate(SQLiteDatabase db) 
        {
			// Runs only when the database file has no schema yet, creating both tables in one
			// step.
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(CREATE_TABLE_DEVICE);
		}

        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// An upgrade deletes every stored account and device before recreating empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_DEVICE_TABLE);
			onCreate(db);
			if(D) Log.i(TAG, "Upgrade");
		}
    }
}
