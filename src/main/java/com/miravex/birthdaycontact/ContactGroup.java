/*
 * Pairs a name with a list of Contact entries; both are only ever set through the two setters.
 */
package com.miravex.birthdaycontact;

import java.util.ArrayList;

/**
 * The contacts that share one name.
 */
public class ContactGroup {
	private String name;
	private ArrayList<Contact> items;

	public void setName(String name) {
		this.name = name;
	}

	public void setItems(ArrayList<Contact> items) {
		this.items = items;
	}
}
