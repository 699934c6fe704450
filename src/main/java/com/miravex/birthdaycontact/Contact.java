/*
 * Plain holder for one contact: name, id and lookup key, lists of phone numbers and emails, a
 * photo and two flags, all filled and read through getters and setters.
 */
package com.miravex.birthdaycontact;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One contact entry of a duplicate group: its numbers, emails and photo, and whether it is ticked
 * for the merge.
 */
public class Contact {
	private String name, id, lookup;
	/**
	 * Both lists start empty rather than null, so a caller can add to them directly; the setters
	 * store the list they are given, not a copy.
	 */
	private ArrayList<String> email = new ArrayList<String>();
	private ArrayList<String> contact = new ArrayList<String>();
	private Bitmap bitmap;
	/**
	 * Both flags start false. shouldCheck is read through isShouldCheck, and isLast is written
	 * through setIsLast.
	 */
	private boolean shouldCheck, isLast;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLookup() {
		return lookup;
	}

	public void setLookup(String lookup) {
		this.lookup = lookup;
	}

	public ArrayList<String> getEmail() {
		return email;
	}

	public void setEmail(ArrayList<String> email) {
		this.email = email;
	}

	public ArrayList<String> getContact() {
		return contact;
	}

	public void setContact(ArrayList<String> contact) {
		this.contact = contact;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isShouldCheck() {
		return shouldCheck;
	}

	public void setShouldCheck(boolean shouldCheck) {
		this.shouldCheck = shouldCheck;
	}

	public boolean isLast() {
		return isLast;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}
}
