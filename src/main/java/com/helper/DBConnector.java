package com.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.melrovex.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/*
 * This is a SQLite Database Helper used to connect with the SQLite Database.
 * It also contains some important database handling functions.
 */
public class DBConnector extends SQLiteOpenHelper {
	// This Database name
	public static final String DB_NAME = "cellphonemanager.db";
	// path of DB
	public static String DB_PATH = "";
	// Database object
	public static SQLiteDatabase database;
	private Context mContext;
	public static DBConnector sInstance;
	
	/**
	 * The first call fixes the context; later calls ignore their argument and return the same
	 * instance. The application context is kept so the singleton does not hold on to an Activity.
	 */
	public static DBConnector getInstance(Context context) {

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBConnector(context.getApplicationContext());
        }
        return sInstance;
    }

	/*
	 * Causes the class to be instantiated by being loaded into RAM and creates
	 * object of it
	 */

	public DBConnector(Context context) {

		// Version 1 with empty onCreate and onUpgrade: the tables come only from the copied asset
		// file, never from this helper.
		super(context, DB_NAME, null, 1);
		this.mContext = context;

		// DB_PATH is static, so every construction overwrites it, and checkDataBase, copyDataBase
		// and openDataBase all depend on some instance having been built first.
		DB_PATH = mContext.getApplicationInfo().dataDir + "/database/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/*
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 */
	public void createDataBase() throws IOException {

		// Only the file's existence is checked, so a file that is already present is never
		// replaced by the asset copy.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();
			copyDataBase();
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/*
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 */
	private void copyDataBase() throws IOException {
		boolean createDB = false;
		File db = new File(DB_PATH);
		File dbFile = new File(DB_PATH + DB_NAME);
		if (!db.exists()) {
			if (db.mkdir()) {
				createDB = true;
			} else {
				createDB = true;
			}
		} else if (!dbFile.exists()) {
			createDB = true;
		}
		if (createDB) {
			Log.d("Creating Database", "true");
			try {
				// Open your local db as the input stream
				InputStream myInput = mContext.getAssets().open(DB_NAME);

				// Path to the just created empty db
				String outFileName = DB_PATH + DB_NAME;

				// Open the empty db as the output stream
				OutputStream myOutput = new FileOutputStream(outFileName);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, which ends the loop; data moves in chunks of
				// at most 1024 bytes.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();

			} catch (IOException e) {
				// A failed copy removes the partial file, so the next createDataBase copies again,
				// and reaches the caller.
				e.printStackTrace();
				dbFile.delete();
				throw e;
			}
		}
	}

	/**
	 * This replaces the shared static handle. Every data method below opens it and then calls
	 * close(), so no handle is kept between calls.
	 */
	public void openDataBase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		// This closes the helper's own connection as well as the static handle opened by
		// openDataBase.
		super.close();
		if (database != null && database.isOpen())
			database.close();

	}
	
	/**
	 * Only the first map is used, and an empty list throws IndexOutOfBoundsException.
	 * String.valueOf turns a missing key into the text "null".
	 */
	public void setUserData(List<HashMap<String, String>> userdata) {
		String query = "";
		HashMap<String, String> map = userdata.get(0);
		String fb_id = map.get("fb_id");
		query = "select * from users where fb_id=?";
		openDataBase();
		Cursor corsor = database.rawQuery(query,
				new String[] { String.valueOf(fb_id) });
		if (corsor.getCount() > 0) {
			// This user data is already exist in local database so just
			// setting up this user as a currently active user.
			query = "update users set active=0";
			// Clearing every active flag before setting this user's flag leaves at most one active
			// row; swapping the two statements would leave none active.
			database.execSQL(query);
			query = "update users set active=1 where fb_id=?";
			database.execSQL(query, new Object[] { String.valueOf(fb_id) });
		} else {
			// This user data is new data
			query = "Insert into users (firstname,lastname,email,fb_id,gender) values (?,?,?,?,?)";
			// The insert gives no value for active, so the new row does not take over from the
			// previously active user here.
			database.execSQL(query, new Object[] {
					String.valueOf(map.get("firstname")),
					String.valueOf(map.get("lastname")),
					String.valueOf(map.get("email")),
					String.valueOf(map.get("fb_id")),
					String.valueOf(map.get("gender")) });

		}
		corsor.close();
		close();
	}
	
	/*
	 * Save All friends fetched from Facebook to facebook_friends table with
	 * details like name,url,facebook_id,friend's birthday and the user id
	 */
	public void setFriends(ArrayList<HashMap<String, String>> friends,
			String _id) {
		// insert friends data in facebook_friends table
		if (friends.size() > 0) {
			HashMap<String, String> map = null;
			String query = "";
			database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			for (int i = 0; i < friends.size(); i++) {
				map = friends.get(i);
				String friend_fb_id = map.get("id");
				String name = map.get("name");
				String url = map.get("url");
				String birthday = map.get("birthday");
				query = "select * from facebook_friends where facebook_id=? and user_id=?";
				if (!database.isOpen())
					openDataBase();
				Cursor c = database.rawQuery(query,
						new String[] { String.valueOf(friend_fb_id), String.valueOf(_id) });
				// An id already stored for this user_id is skipped.
				if (c.getCount() <= 0) {
					// if this friend data is not exist in local database
					// then insert this data into database.
					ContentValues cv = new ContentValues();
					cv.put("name", name);
					cv.put("birthday", birthday);
					cv.put("url", url);
					cv.put("facebook_id", friend_fb_id);
					cv.put("user_id", _id);
					database.insert("facebook_friends", null, cv);
				}
				c.close();
			}
			database.close();

		}

	}	
	/*
	 * fetch all my friends as per currently active user
	 */
	public ArrayList<HashMap<String, String>> getMyFriendList() {
		HashMap<String, String> map = null;

		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String fb_id = "";
		openDataBase();
		String sql = "select * from users where active=1";

		Cursor corsor = database.rawQuery(sql, null);

		// Only the last active row's value survives the loop. If no row is active, fb_id stays "".
		if (corsor.moveToFirst()) {
			do {
				// Column index 4 is read by position, so it depends on the column order of the
				// users table.
				fb_id = corsor.getString(4);
			} while (corsor.moveToNext());
		}

		corsor.close();
		close();
		// A non-empty Constants.logged_in_fb_id takes precedence over the active user found above.
		if (Constants.logged_in_fb_id.equalsIgnoreCase(""))
			sql = "select * from facebook_friends where user_id='" + fb_id
					+ "' order by name";
		else
			sql = "select * from facebook_friends where user_id='"
					+ Constants.logged_in_fb_id + "' order by name";
		openDataBase();
		corsor = database.rawQuery(sql, null);

		if (corsor.moveToFirst()) {
			do {

				map = new HashMap<String, String>();
				// Columns are mapped by position (0 to 4), so reordering the facebook_friends
				// columns would change every returned key.
				map.put("friend_db_id", corsor.getString(0));
				map.put("name", corsor.getString(1));
				map.put("birthday", corsor.getString(2));
				map.put("url", corsor.getString(3));
				map.put("id", corsor.getString(4));
				userList.add(map);

			} while (corsor.moveToNext());
		}

		corsor.close();
		close();

		return userList;
	}
	
	/*
	 * fetch today's birthdays among friends
	 */
	public List<HashMap<String, String>> getTodaysBirthdayList() {
		HashMap<String, String> map = null;

		List<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. Padding both parts gives a fixed "MM-dd"
		// form, e.g. March 7 becomes "03-07", which must match the stored birthday text exactly.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String datemonth = String.valueOf(month);
		String dateday = String.valueOf(day);
		if (month < 10)
			datemonth = "0" + month;
		if (day < 10)
			dateday = "0" + day;

		String date = datemonth + "-" + dateday;
		openDataBase();
		String sql = "select * from facebook_friends where birthday='" + date
				+ "'";
		Log.d("Query", sql);
		Cursor corsor = database.rawQuery(sql, null);

		if (corsor.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				map.put("friend_db_id", corsor.getString(0));
				map.put("name", corsor.getString(1));
				map.put("birthday", corsor.getString(2));
				map.put("url", corsor.getString(3));
				map.put("id", corsor.getString(4));
				userList.add(map);

			} while (corsor.moveToNext());
		}
		corsor.close();
		close();

		return userList;
	}
	
	/*
	 * delete database file and its directory
	 */
	public boolean deleteDatabse() {
		// The file is deleted first because a directory can only be removed when it is empty. The
		// result reflects only the directory deletion, and it is false if the directory did not
		// exist.
		boolean delete = false;
		File db = new File(DB_PATH);
		File dbFile = new File(DB_PATH + DB_NAME);
		if (db.exists()) {
			dbFile.delete();
			delete = db.delete();
		}

		return delete;
	}
	
	/**
	 * This returns true only the first time a given requestdate is seen, because that call also
	 * records it; any later call with the same string returns false.
	 */
	public boolean showAppRequest(String requestdate) {
		boolean showRequestDialog = false;
		openDataBase();
		String query = "select * from app_request where request_date=?";
		Cursor corsor = database.rawQuery(query,
				new String[] { String.valueOf(requestdate) });
		if (corsor.getCount() > 0) {
			showRequestDialog = false;
		} else {
			query = "insert into app_request (request_date) values (?)";
			database.execSQL(query,
					new Object[] { String.valueOf(requestdate) });
			showRequestDialog = true;
		}
		corsor.close();
		close();
		return showRequestDialog;

	}
	
	/*
	 * this function used to add user added friends to facebook_friends table
	 */
	public void addCustomBirthday(ArrayList<HashMap<String, String>> friends,
			String _id) {
		// Unlike setFriends, no existence check is made here, so repeating an entry creates a
		// second row.
		if (friends.size() > 0) {
			HashMap<String, String> map = null;

			database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			for (int i = 0; i < friends.size(); i++) {
				map = friends.get(i);
				String friend_fb_id = map.get("id");
				String name = map.get("name");
				String url = map.get("url");
				String birthday = map.get("birthday");

				if (!database.isOpen())
					openDataBase();
				ContentValues cv = new ContentValues();
				cv.put("name", name);
				cv.put("birthday", birthday);
				cv.put("url", url);
				cv.put("facebook_id", friend_fb_id);
				cv.put("user_id", _id);
				database.insert("facebook_friends", null, cv);
			}
			database.close();

		}

	}
	
	/*
	 * fetch selected grid date birthdays
	 */
	public ArrayList<HashMap<String, String>> getSelectedGridBirthday(String date) {
		HashMap<String, String> map = null;

		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String fb_id = "";
		openDataBase();
		String sql = "select * from users where active=1";
		Cursor corsor = database.rawQuery(sql, null);
		if (corsor.moveToFirst()) {
			do {
				fb_id = corsor.getString(4);
			} while (corsor.moveToNext());
		}
		corsor.close();
		close();
		String[] args;
		sql = "select * from facebook_friends where user_id=? and birthday=?";
		if (Constants.logged_in_fb_id.equalsIgnoreCase(""))
			args = new String[] { String.valueOf(fb_id), String.valueOf(date) };
		else
			args = new String[] { Constants.logged_in_fb_id,
					String.valueOf(date) };
		openDataBase();
		corsor = database.rawQuery(sql, args);
		if (corsor.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				map.put("friend_db_id", corsor.getString(0));
				map.put("name", corsor.getString(1));
				map.put("birthday", corsor.getString(2));
				map.put("url", corsor.getString(3));
				map.put("id", corsor.getString(4));
				userList.add(map);
			} while (corsor.moveToNext());
		}
		corsor.close();
		close();

		return userList;
	}
	
	/*
	 * create local database search functionality and create search friend list
	 */
	public ArrayList<HashMap<String, String>> getSearchResult(String like) {
		HashMap<String, String> map = null;
		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String sql = "", fb_id = "";
		openDataBase();
		sql = "select * from users where active=1";
		Cursor corsor = database.rawQuery(sql, null);
		if (corsor.moveToFirst()) {
			do {
				fb_id = corsor.getString(4);
			} while (corsor.moveToNext());
		}
		corsor.close();
		close();
		String[] args;
		sql = "select * from facebook_friends where user_id=? and name like ? order by name";
		if (Constants.logged_in_fb_id.equalsIgnoreCase(""))
			args = new String[] { String.valueOf(fb_id), "%" + like + "%" };
		else
			args = new String[] { Constants.logged_in_fb_id,
					"%" + like + "%" };
		openDataBase();
		corsor = database.rawQuery(sql, args);
		if (corsor.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				map.put("friend_db_id", corsor.getString(0));
				map.put("name", corsor.getString(1));
				map.put("birthday", corsor.getString(2));
				map.put("url", corsor.getString(3));
				map.put("id", corsor.getString(4));
				userList.add(map);

			} while (corsor.moveToNext());
		}
		corsor.close();
		close();

		return userList;
	}
	
	/*
	 * delete friend birthday from facebook_friends table
	 */
	public void deleteBirthday(String user_id) {
		String sql = "";
		openDataBase();
		// The argument is matched against friends_id, not user_id.
		sql = "delete from facebook_friends where friends_id=?";
		database.execSQL(sql, new Object[] { String.valueOf(user_id) });
		close();

	}
	
	/*
	 * used to update friend birthday details
	 */
	public void editBirthday(HashMap<String, String> usermap) {
		openDataBase();
		String name = usermap.get("name");
		String url = usermap.get("url");
		String birthday = usermap.get("birthday");
		String friend_db_id = usermap.get("friend_db_id");

		ContentValues cv = new ContentValues();
		cv.put("name", name);

		cv.put("birthday", birthday);
		cv.put("url", url);

		// Only name, birthday and url change; facebook_id and user_id keep their stored values.
		database.update("facebook_friends", cv, "friends_id=?",
				new String[] { friend_db_id });
		close();

	}
	
	/*
	 * this function is used to fetch friend's birthday order by birthday date
	 */
	public ArrayList<HashMap<String, String>> getMyFriendListOrderByBirthday(
			String startdate, String enddate) {
		HashMap<String, String> map = null;
		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String fb_id = "";
		openDataBase();
		String sql = "select * from users where active=1";
		Cursor corsor = database.rawQuery(sql, null);
		if (corsor.moveToFirst()) {
			do {
				fb_id = corsor.getString(4);
			} while (corsor.moveToNext());
		}
		corsor.close();
		close();
		String[] args;
		// BETWEEN compares text, so it only orders correctly if all birthdays share one
		// fixed-width form. A start that sorts after the end, such as "12-20" to "01-05", matches
		// nothing.
		sql = "select * from facebook_friends where user_id=? and birthday between ? and ? order by birthday ";
		if (Constants.logged_in_fb_id.equalsIgnoreCase(""))
			args = new String[] { String.valueOf(fb_id),
					String.valueOf(startdate), String.valueOf(enddate) };
		else
			args = new String[] { Constants.logged_in_fb_id,
					String.valueOf(startdate), String.valueOf(enddate) };
		openDataBase();
		corsor = database.rawQuery(sql, args);
		if (corsor.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				map.put("friend_db_id", corsor.getString(0));
				map.put("name", corsor.getString(1));
				map.put("birthday", corsor.getString(2));
				map.put("url", corsor.getString(3));
				map.put("id", corsor.getString(4));
				userList.add(map);

			} while (corsor.moveToNext());
		}
		corsor.close();
		close();
		return userList;
	}	

	/*
	 * this function return the facebook friend list from local database
	 */
	public ArrayList<HashMap<String, String>> getFacebookFriendList() {
		HashMap<String, String> map = null;

		ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
		String fb_id = "";
		openDataBase();
		String sql = "select * from users where active=1";

		Cursor corsor = database.rawQuery(sql, null);

		if (corsor.moveToFirst()) {
			do {
				fb_id = corsor.getString(4);
			} while (corsor.moveToNext());
		}
		corsor.close();
		close();
		// Rows whose facebook_id is 0 are left out of this list.
		if (Constants.logged_in_fb_id.equalsIgnoreCase(""))
			sql = "select * from facebook_friends where user_id='" + fb_id
					+ "' and facebook_id <>0 order by name";
		else
			sql = "select * from facebook_friends where user_id='"
					+ Constants.logged_in_fb_id
					+ "' and facebook_id <>0 order by name";
		openDataBase();
		corsor = database.rawQuery(sql, null);
		if (corsor.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				map.put("friend_db_id", corsor.getString(0));
				map.put("name", corsor.getString(1));
				map.put("birthday", corsor.getString(2));
				map.put("url", corsor.getString(3));
				map.put("id", corsor.getString(4));
				userList.add(map);
			} while (corsor.moveToNext());
		}
		corsor.close();
		close();

		return userList;
	}
	
	/**
	 * This value is static and shared, so each call overwrites the path that an earlier call
	 * returned.
	 */
	static String folderPath;

	/* this function return the directory name */
	public static String getFolderPath(Context mContext) {
		if (isSdPresent()) {

			try {
				File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/BContactbackup");
				if (!f.exists()) {
					f.mkdirs();
					folderPath = f.getAbsolutePath();
				} else if (f.exists()) {
					folderPath = f.getAbsolutePath();
				}
			} catch (Exception ex) {
			}
			// This overrides the value set inside the try, so the external path always ends in "/"
			// and is returned even if mkdirs failed. The cache-directory path has no trailing
			// slash.
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/BContactbackup/";
		} else {
			try {
				File cacheDir = new File(mContext.getCacheDir(),
						"BContactbackup/");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
					folderPath = cacheDir.getAbsolutePath();
				} else if (cacheDir.exists()) {
					folderPath = cacheDir.getAbsolutePath();
				}
			} catch (Exception ex) {

			}
		}

		return folderPath;
	}

	public static boolean isSdPresent() {
		// Only MEDIA_MOUNTED counts as present; storage mounted read-only is treated as absent.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

}
