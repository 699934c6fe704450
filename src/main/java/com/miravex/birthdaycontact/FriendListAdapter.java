/*
 * Shows friends as a list of check boxes and tracks the ids the user ticks. Ids in sentids are
 * shown highlighted and disabled, and never enter the selection. The owner reads the selection
 * with getSelectedIds, and can replace sentids or clear the selection; both redraw the list. Every
 * getView inflates a new row, so convertView is not reused.
 */
package com.miravex.birthdaycontact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> friends;
	private Context mContext;
	private List<String> selected_ids = new ArrayList<String>();
	private List<String> sentids = new ArrayList<String>();
	public FriendListAdapter(Context context,
			ArrayList<HashMap<String, String>> lst_friends) {
		mContext = context;
		friends = lst_friends;
	}
	public FriendListAdapter(Context context,
			ArrayList<HashMap<String, String>> lst_friends,
			List<String> sentid) {
		mContext = context;
		friends = lst_friends;
		sentids=sentid;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		HashMap<String, String> map = friends.get(position);
		// Apostrophes are removed from the name that is displayed.
		String name = map.get("name").replace("'", "");
		final String id = map.get("id");

		View view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.friends_list_inflater, null);
		CheckBox chk_friends = (CheckBox) view.findViewById(R.id.chk_friends);
		chk_friends.setText(name);
		// The checked state comes from selected_ids and is set before the listener is attached, so
		// restoring it does not re-add or remove the id.
		if (selected_ids.contains(id)) {
			chk_friends.setChecked(true);
		} else {
			chk_friends.setChecked(false);
		}
		chk_friends.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Ticking an id that was already sent changes the box but leaves the selection
					// unchanged.
					if(!sentids.contains(id)){
						selected_ids.add(id);
					}
				} else {
					// remove(Object) drops the first equal id and does nothing if the id is
					// absent.
					selected_ids.remove(id);
				}
			}
		});
		
		
		if(sentids.size()>0){
			if(sentids.contains(id)){
				view.setBackgroundColor(mContext.getResources().getColor(R.color.dark_blue));
				view.setEnabled(false);
				chk_friends.setTextColor(Color.WHITE);
				chk_friends.setEnabled(false);
			}
		}
		
		

		return view;
	}

	/**
	 * The given list is kept as it is, and the rows are redrawn with the new sent ids.
	 */
	public void setSentIds(List<String> sentids){
		this.sentids=sentids;
		notifyDataSetChanged();
	}
	public List<String> getSelectedIds() {
		// Returns the adapter's own list, so later ticks change what the caller holds.
		return selected_ids;
	}

	public void clearSelectedIds() {
		selected_ids.clear();
		notifyDataSetChanged();
	}
	public List<String> getSentids() {
		return sentids;
	}
}
