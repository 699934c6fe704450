/*
 * Turns a list of maps with the keys id, url, name and birthday into rows for an
 * upcoming-birthdays list. Each row gets a background colour cycling by position, a photo scaled
 * to 250 by 250 and clipped to a circle by getRoundedBitmap, the name and birthday text, and a
 * label of how many days remain or have passed within a week. The day count puts this year's
 * birthday against today, both taken at midnight.
 */
package com.miravex.birthdaycontact;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UpcomingAdapter extends BaseAdapter {

	/**
	 * Only the default-image path writes this field, so it holds the last default bitmap decoded,
	 * shared across rows.
	 */
	Bitmap bitmap = null;

	private Context mContext;
	private ArrayList<HashMap<String, String>> friends;

	private TextView txt_when;

	private int width;
	private AQuery aq;

	public UpcomingAdapter(Context mContext,ArrayList<HashMap<String, String>> friends) {
		this.mContext = mContext;
		this.friends = friends;
		aq = new AQuery(mContext);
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final HashMap<String, String> map = friends.get(position);

		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.friends_inflater, null);

		final String user_id = map.get("id");
		final ImageView img_friends = (ImageView) view.findViewById(R.id.img_friend_photo);
		String url = map.get("url");
		if (url.startsWith("https")) {
			url = "https://graph.facebook.com/" + user_id + "/picture?type=large";
		}
		
		LinearLayout lin_right_shift = (LinearLayout) view.findViewById(R.id.lin_right_shift);
		LinearLayout lin_left_shift = (LinearLayout) view.findViewById(R.id.lin_left_shift);
		
	    // Colours repeat every three rows: position 0 is blue, 1 pink, 2 green, 3 blue again.
	    if ((position % 3) == 0) {
	    	lin_right_shift.setBackgroundResource(R.drawable.name_bar_blue);
	    	lin_left_shift.setBackgroundResource(R.drawable.date_bar_blue);
	    }
	    else if ((position % 3) == 1) {
	    	lin_right_shift.setBackgroundResource(R.drawable.name_bar_pink);
	    	lin_left_shift.setBackgroundResource(R.drawable.date_bar_pink);
	    }
	    else if ((position % 3) == 2) {
	    	lin_right_shift.setBackgroundResource(R.drawable.name_bar_green);
	    	lin_left_shift.setBackgroundResource(R.drawable.date_bar_green);
	    }

		if (url.equals("")) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.defaultuserimage);
			// Both image paths scale to 250 by 250 before rounding, so every photo comes out the
			// same size and circular.
			Bitmap resize = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
			Bitmap con_bm = getRoundedBitmap(resize);
			img_friends.setImageBitmap(con_bm);
		} else {
			// The callback replaces AQuery's own display of the downloaded bitmap, so the loaded
			// photo is shown only after it has been scaled and rounded.
			aq.id(img_friends).image(url, false, true, 0, R.drawable.defaultuserimage, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
					Bitmap resized = Bitmap.createScaledBitmap(bm, 250, 250, true);
					Bitmap conv_bm = getRoundedBitmap(resized);
					img_friends.setImageBitmap(conv_bm);
				}
			});
		}
		TextView txt_friends_name = (TextView) view.findViewById(R.id.txt_friends_name);
		// Apostrophes are stripped from the name; the map must contain a name, or replace throws.
		txt_friends_name.setText(map.get("name").replace("'", ""));
		
		// --------------------------------- Calculate days logic start.
		Calendar today = Calendar.getInstance();
		int todayMonth = today.get(Calendar.MONTH) + 1;
		int todayday = today.get(Calendar.DATE);
		int todayYear = today.get(Calendar.YEAR);
		String strMonth = "";
		String strDay = "";
		String fullDate = "";
		// Builds today's date with zero padding, e.g. 2014-03-07; a birthday in the map overwrites
		// it.
		if (todayMonth < 10) { strMonth = "0" + todayMonth; } else { strMonth = todayMonth + ""; }
		if (todayday < 10) { strDay = "0" + todayday; } else { strDay = todayday + ""; }
		fullDate = todayYear + "-" + strMonth + "-" + strDay; // Todays's Date.
		if(map.get("birthday")!=null && !map.get("birthday").equalsIgnoreCase("")){
			String[] arrBirthday = map.get("birthday").split("-");
			// The birthday's first two dash-separated parts are taken as month and day and placed
			// in the current year, e.g. birthday 03-29-1990 in 2014 gives 2014-03-29.
			fullDate = todayYear + "-" + arrBirthday[0] + "-" + arrBirthday[1];  // Birthday DAte.
		}
		
		// Todays date.
		Calendar cal = Calendar.getInstance();
		// Built without zero padding, e.g. 2014-3-7; parsing with yyyy-MM-dd still accepts single
		// digits, and the round trip through text yields today at midnight with the time of day
		// dropped.
		String todaysDate = cal.get(Calendar.YEAR) + "-" + ((cal.get(Calendar.MONTH) + 1)) + "-" + cal.get(Calendar.DATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date todays_date = null;
		try {
			todays_date = sdf.parse(todaysDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Resets cal from now to today's midnight so the difference below counts whole days.
		cal.setTime(todays_date);

		Date formated_date = null;
		try {
			formated_date = sdf.parse(fullDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar cal_birthday = Calendar.getInstance();
		cal_birthday.setTime(formated_date);

		// Both dates fall at local midnight, so the difference is whole days, give or take a
		// daylight-saving hour, which the rounding absorbs. For example, 172,800,000 ms /
		// 86,400,000 = 2.
		long days = Math.round((cal_birthday.getTimeInMillis() - cal.getTimeInMillis())/(24 * 3600 * 1000.0));
		
		TextView txt_friend_birthday = (TextView) view.findViewById(R.id.txt_friends_birthday);
		txt_friend_birthday.setText(map.get("birthday"));

		TextView txt_days_left = (TextView) view.findViewById(R.id.txt_days_left);
		// Labels: 0 gives Today, 1 to 7 give days left, -1 to -7 give days ago, anything else is
		// blank. A birthday already past this year stays negative, e.g. days of -3 shows 3 days
		// ago, while January 1 seen on December 31 gives about -364 and a blank label.
		if (days == 0) {
			txt_days_left.setText(" Today");
		} else {
			if (days <= 7 && days >= 1) {
				txt_days_left.setText(" " + days + " days left");
			} else {
				if (days < 0 && days >= -7) {
					txt_days_left.setText(" " + (-1 * (days)) + " days ago");
				} else {
					txt_days_left.setText("");
				}
			}
		}
		
		return view;
	}

	///// GET ROUNDED IMAGE
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
	    // Draws a filled oval over the whole canvas, then draws the source with SRC_IN, so only
	    // source pixels inside the oval are kept; a square input gives a circle. The paint colour
	    // never shows, only its coverage does.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    final int color = Color.RED;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    paint.setAntiAlias(true);
	    // Clears the canvas to transparent so pixels outside the oval stay see-through.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawOval(rectF, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    // The input is recycled here, so callers must not use it afterwards; both callers pass a
	    // freshly scaled copy.
	    bitmap.recycle();
	    return output;
	}

	public TextView getWhenTextView(){
		return txt_when;
	}
}
