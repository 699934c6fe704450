/*
 * Feeds a list of Contact objects to a list view, one row per contact with its name, non-empty
 * numbers and emails, picture, a divider and a check image. Rows are recycled, and the child views
 * of each row are cached in a ViewHolder stored as the row's tag. Tapping the check image flips
 * both the contact's shouldCheck flag and the image. Every bind redraws the image from that flag,
 * so the flag on the Contact is the state that survives scrolling.
 */
package com.miravex.birthdaycontact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DuplicateContactAdapter extends BaseAdapter {
	Context context;
	ArrayList<Contact> contactArrayList;

	public DuplicateContactAdapter(Context context,
			ArrayList<Contact> contactArrayList) {
		super();
		this.context = context;
		this.contactArrayList = contactArrayList;
	}

	@Override
	public int getCount() {

		return contactArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		Contact contact = contactArrayList.get(position);
		// indexOf returns the first index holding an equal contact, so the id equals the position
		// unless an equal contact sits earlier in the list.
		return contactArrayList.indexOf(contact);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A new row inflates the layout and caches its children once; a reused row gets them back
		// from its tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.contact_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.profilepic = (ImageView) convertView
					.findViewById(R.id.profilePic);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.isCheck);
			holder.divider = (LinearLayout) convertView
					.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Contact contact = contactArrayList.get(position);
		holder.name.setText(contact.getName());
		// Each kept number or email ends in "\n", and empty strings are skipped.
		String phones = "";
		String emails = "";
		String name = "";

		if (contact.getContact().size() > 0) {
			for (String phone : contact.getContact()) {
				if (!phone.equals(""))
					phones += phone + "\n";

			}

		}

		if (contact.getEmail().size() > 0) {
			for (String email : contact.getEmail()) {
				if (!email.equals(""))
					emails += email + "\n";

			}

		}
		// Example: emails ["a@x"] and phones ["555", ""] give "a@x\n555"; with no emails only the
		// phones show; with neither, the placeholder text shows.
		if (emails.trim().equals("") && phones.trim().equals("")) {
			holder.info.setText("No information added");
		} else {

			if (!emails.equals(""))
				name = emails.trim() + "\n" + phones.trim();
			else {
				name = phones.trim();
			}
			holder.info.setText(name);
		}
		final Bitmap my_btmp = contact.getBitmap();

		// The click handler reads the contact back from the tag rather than capturing the
		// position, so a recycled row acts on the contact it currently shows. The rows of a
		// contact that repeats a number share its id, so the tag holds the contact itself.
		holder.checkBox.setTag(contact);

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Contact contactType = null;
				// The match is by identity (==) against the contact in the clicked view's tag, not
				// by equals.
				for (Contact children : contactArrayList) {

					if (children == v.getTag()) {
						contactType = children;
					}
				}
				// The view's selected state mirrors the flag, so one tap toggles both together.
				if (holder.checkBox.isSelected()) {
					contactType.setShouldCheck(false);
					holder.checkBox.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.uncheck_white));
					holder.checkBox.setSelected(false);
				} else {
					contactType.setShouldCheck(true);
					holder.checkBox.setSelected(true);
					holder.checkBox.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.check_white));
				}

			}
		});
		if (my_btmp != null) {
			holder.profilepic.setImageBitmap(my_btmp);
		} else {

			holder.profilepic.setImageDrawable(context.getResources()
					.getDrawable(android.R.drawable.ic_menu_gallery));
		}

		// The last contact gets a 15-pixel divider and the others get 2 pixels, which visually
		// closes off its group.
		if (contact.isLast()) {
			holder.divider.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 15));
		} else {
			holder.divider.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2));
		}
		// This is reapplied on every bind, so a recycled row does not keep the previous contact's
		// check state.
		if (!contact.isShouldCheck()) {
			holder.checkBox.setSelected(false);
			holder.checkBox.setImageDrawable(context.getResources().getDrawable(
					R.drawable.uncheck_white));
		} else {
			holder.checkBox.setSelected(true);
			holder.checkBox.setImageDrawable(context.getResources().getDrawable(
					R.drawable.check_white));
		}
		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	class ViewHolder {
		TextView name, info;
		ImageView profilepic, checkBox;
		LinearLayout divider;

	}
}
