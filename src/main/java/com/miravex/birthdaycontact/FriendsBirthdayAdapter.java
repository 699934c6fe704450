/*
 * Builds one list row per stored birthday, showing a round photo, the name without apostrophes,
 * the month and day, and optionally how many days remain until this year's date. The photo starts
 * as a rounded default image and is replaced by a downloaded one through AQuery; getRoundedBitmap
 * crops both. Edit passes the row's map to CustomBirthdayActivity and closes the host. Delete asks
 * first, then removes the entry from the shared list and from the database. The context must be an
 * Activity, because rows are inflated through it and the host is finished through it.
 */
package com.miravex.birthdaycontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.helper.DBConnector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FriendsBirthdayAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing rows, held by reference to the caller's list. Each map is read for name, id,
	 * friend_db_id, url and birthday, and Delete removes entries from this same list.
	 */
	private ArrayList<HashMap<String, String>> friends;
	/**
	 * Rebound on every getView call, so it holds the label of the most recently built row, which
	 * is what getWhenTextView returns.
	 */
	private TextView txt_when;
	private AQuery aq;
	/**
	 * Only the three-argument constructor can set this; while it is false, the days-left label is
	 * left empty.
	 */
	private boolean showToday = false;
	Bitmap bitmap = null;
	private DBConnector dbConnector;

	public FriendsBirthdayAdapter(Context c,
			ArrayList<HashMap<String, String>> lst) {
		mContext = c;
		friends = lst;
		aq = new AQuery(mContext);
		dbConnector=new DBConnector(mContext);
	}

	public FriendsBirthdayAdapter(Context c,
			ArrayList<HashMap<String, String>> lst, boolean showToday) {
		mContext = c;
		friends = lst;
		aq = new AQuery(mContext);
		this.showToday = showToday;
		dbConnector=new DBConnector(mContext);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public HashMap<String, String> getItem(int pos) {
		return friends.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		final HashMap<String, String> map = friends.get(position);
		String name = map.get("name");
		String id = map.get("id");
		final String friend_db_id=map.get("friend_db_id");
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

		View view = inflater.inflate(R.layout.edit_inf, null);

		 String url = map.get("url");

		final ImageView img_friends_pic = (ImageView) view
				.findViewById(R.id.img_friends_pic);

		// The default image is decoded, scaled to 250 by 250 and rounded, so the row shows a
		// circle before any download finishes. getRoundedBitmap recycles the scaled copy it is
		// given.
		bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.defaultuserimage);

		Bitmap resize = Bitmap.createScaledBitmap(bitmap, 250, 250, true);

		Bitmap con_bm = getRoundedBitmap(resize);

		img_friends_pic.setImageBitmap(con_bm);

		// Any https address is replaced by a Graph picture address built from the row's id; other
		// urls are loaded as stored.
		if(url.startsWith("https://"))
		{
			url ="https://graph.facebook.com/"+id+"/picture?type=large";
		}

		ImageOptions options = new ImageOptions();
		options.round = 15;
		options.targetWidth = 100;
		options.fallback = R.drawable.defaultuserimage;

		// Memory cache is off, file cache is on, there is no target width, and the default image
		// is used on failure. The callback replaces AQuery's own image setting: it scales the
		// result to 250 by 250 and crops it round like the placeholder.
		aq.id(img_friends_pic).image(url, false, true, 0,
				R.drawable.defaultuserimage,new BitmapAjaxCallback()
				{
					  @Override
					  public void callback (String url,ImageView iv,Bitmap bm,AjaxStatus status)
					  {
						  Bitmap resized = Bitmap.createScaledBitmap(bm, 250, 250, true);

						  Bitmap conv_bm = FriendsBirthdayAdapter.getRoundedBitmap(resized);

						  img_friends_pic.setImageBitmap(conv_bm);
					  }
				});

		// Apostrophes are dropped from the shown name only; the map keeps the original value.
		name = name.replace("'", "");

		TextView txt_friends_name = (TextView) view
				.findViewById(R.id.txt_friends_name);
		txt_friends_name.setText(name);

		String[] arrBirthday = null;

		// Birthdays are read as month-day. For example, "03-15" splits into month "03", shown
		// through CalendarView.getMonth, and day "15". A missing or empty value leaves the label
		// blank.
		if (map.get("birthday") != null && !map.get("birthday").equalsIgnoreCase("")) {
			arrBirthday = map.get("birthday").split("-");
		}

		TextView txt_friend_birthday = (TextView) view
				.findViewById(R.id.txt_friends_birthday);
		if (arrBirthday != null) {
			txt_friend_birthday.setText(CalendarView.getMonth(arrBirthday[0])
					+ " " + arrBirthday[1]);
		}

		txt_when = (TextView) view.findViewById(R.id.txt_when);

		if (showToday) {
			Calendar today = Calendar.getInstance();
			// Calendar months are zero-based, hence the +1. Both parts are zero-padded so that
			// fullDate matches yyyy-MM-dd.
			int todayMonth = today.get(Calendar.MONTH) + 1;
			int todayday = today.get(Calendar.DAY_OF_MONTH);
			int todayYear = today.get(Calendar.YEAR);
			
			String strMonth, strDay;

			if (todayMonth < 10) {
				strMonth = "0" + todayMonth;
			} else {
				strMonth = todayMonth + "";
			}

			if (todayday < 10) {
				strDay = "0" + todayday;
			} else {
				strDay = todayday + "";
			}

			String fullDate = todayYear + "-" + strMonth + "-" + strDay;
			
			// With a birthday, fullDate becomes this year's occurrence, so "03-15" gives
			// year-03-15. Without one, fullDate stays today, days comes out 0 and the row reads
			// Today.
			if (map.get("birthday") != null && !map.get("birthday").equalsIgnoreCase("")) {
				arrBirthday = map.get("birthday").split("-");
				fullDate =todayYear  + "-" + arrBirthday[0] + "-" + arrBirthday[1];
			}

			Calendar cal = Calendar.getInstance();
			// Today is rebuilt without padding and parsed again so its time becomes midnight,
			// matching the parsed birthday. The parser accepts a single-digit month and day.
			String todaysDate = cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1) + "-"
					+ cal.get(Calendar.DAY_OF_MONTH);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date todays_date = null;

			try {
				todays_date = sdf.parse(todaysDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			cal.setTime(todays_date);

			Date formated_date = null;

			try {
				formated_date = sdf.parse(fullDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			Calendar cal_birthday = Calendar.getInstance();
			cal_birthday.setTime(formated_date);

			// Whole days, rounded so that a daylight-saving hour between the dates doesn't cost a
			// day. A birthday three days ahead gives 259,200,000 / 86,400,000 = 3. One already past
			// this year gives a negative count rather than next year's.
			long days = Math.round((cal_birthday.getTimeInMillis() - cal.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

			if (days == 0) {
				txt_when.setText(" Today");
				txt_when.setTextColor(mContext.getResources().getColor(
						R.color.dark_green));
			} else {
				txt_when.setText(" " + days + " days left");
				txt_when.setTextColor(mContext.getResources().getColor(
						R.color.dark_green));
			}

		}
		

		Button edit = (Button)view.findViewById(R.id.btn_edit_birthday); 
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(mContext,CustomBirthdayActivity.class);
				intent.putExtra("add", false);
				intent.putExtra("user_details", map);
				mContext.startActivity(intent);
				((Activity)mContext).finish();
				
			}
		});
		
		Button delete = (Button)view.findViewById(R.id.btn_delete_birthday);
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
	  	        alertBuilder.setMessage("Are you sure you want to delete this birthday ?");
	  	        alertBuilder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// position is the one captured when this row was built. The list entry is
						// removed first, then the stored row keyed by friend_db_id, and the
						// refresh then re-reads the shortened list.
						friends.remove(position);
						dbConnector.deleteBirthday(friend_db_id);
						notifyDataSetChanged();
					}
				});
	  	        alertBuilder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
					}
				});
				AlertDialog alert = alertBuilder.create();
				alert.show();
				
				
				
			}
		});

		return view;
	}

	/**
	 * Crops the bitmap to the ellipse inscribed in its bounds, which is a circle for the square
	 * 250 by 250 inputs used above. The output starts fully transparent and an opaque oval is
	 * drawn on it. SRC_IN then keeps the source's pixels only where the oval has alpha, so the red
	 * fill never shows.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The input is recycled, so callers must not draw or reuse it after this returns.
		bitmap.recycle();

		return output;
	}
	
	/**
	 * Returns the label of the last row getView built, or null before any row has been built.
	 */
	public TextView getWhenTextView() {
		return this.txt_when;
	}
}
