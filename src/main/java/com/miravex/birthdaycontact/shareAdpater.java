/*
 * Builds one new cell per share target: an icon found by name among the app's drawables, with the
 * name as its label.
 */
package com.miravex.birthdaycontact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * AppSharer's grid: one cell per share target, showing the target's icon. The cell's tag is the
 * target name, which AppSharer's click handler switches on.
 */
public class shareAdpater extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> targets;

	public shareAdpater(Context context, ArrayList<String> targets) {
		mContext = context;
		this.targets = targets;
	}

	@Override
	public int getCount() {
		return targets.size();
	}

	@Override
	public Object getItem(int position) {
		return targets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = targets.get(position);
		// A new cell is built on every call; convertView is never reused.
		LinearLayout cell = new LinearLayout(mContext);
		cell.setOrientation(LinearLayout.VERTICAL);
		ImageView icon = new ImageView(mContext);
		// The drawable is looked up by the lowercased target name. getIdentifier returns 0 when
		// nothing matches, and the cell then shows no image.
		icon.setImageResource(mContext.getResources().getIdentifier(name.toLowerCase(), "drawable", mContext.getPackageName()));
		// 96 by 96 is in pixels, not dp.
		cell.addView(icon, new LinearLayout.LayoutParams(96, 96));
		TextView label = new TextView(mContext);
		// The label drops "_round", so a target named "mail_round" shows as "mail", while its icon
		// and tag keep the full name.
		label.setText(name.replace("_round", ""));
		cell.addView(label);
		cell.setTag(name);
		return cell;
	}
}
