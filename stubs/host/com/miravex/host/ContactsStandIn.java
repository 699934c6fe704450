// Stand-in for the device's contacts storage (the com.android.contacts provider): contacts and
// their name, phone, email and photo rows kept in SQLite. Each raw contact is a contact of its
// own; nothing joins raw contacts together.
package com.miravex.host;

import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int LOOKUP = 2;
	private static final int PHOTO = 3;
	private static final int PHONES = 4;
	private static final int EMAILS = 5;
	private static final int RAW_CONTACTS = 6;
	private static final int DATA = 7;

	/** Data rows with their contact's name and lookup key. */
	private static final String DATA_VIEW = "(SELECT data._id AS _id, contact_id, raw_contact_id, mimetype, data1, data2, data15,"
			+ " display_name, lookup FROM data JOIN contacts ON contacts._id = data.contact_id)";

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", LOOKUP);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		matcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}

	private static ContactsStandIn installed;

	private SQLiteDatabase db;

	/**
	 * Registers a new, empty provider for com.android.contacts on the Robolectric device.
	 */
	public static synchronized void install() {
		if (installed != null) {
			installed.db.close();
		}
		installed = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Puts one contact in the way an app does, in one batch whose rows refer back to the raw contact.
	 */
	public static void add(ContentResolver cr, String name, String[] phones, String[] emails) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build());
		for (String phone : phones) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
		}
		for (String email : emails) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, email)
					.withValue(Email.TYPE, Email.TYPE_HOME)
					.build());
		}
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT,"
				+ " has_phone_number INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB, is_super_primary INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only contacts, phone, email and photo URIs are queryable here. The Android provider also
		// answers queries on contacts/lookup, raw_contacts and data.
		switch (matcher.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return queryData(projection, "mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE }, selection, selectionArgs, sortOrder);
		case EMAILS:
			return queryData(projection, "mimetype = ?", new String[] { Email.CONTENT_ITEM_TYPE }, selection, selectionArgs, sortOrder);
		case PHOTO:
			return queryData(projection, "mimetype = ? AND contact_id = ?",
					new String[] { Photo.CONTENT_ITEM_TYPE, uri.getPathSegments().get(1) }, selection, selectionArgs, sortOrder);
		default:
			throw new UnsupportedOperationException("Not served: " + uri);
		}
	}

	private Cursor queryData(String[] projection, String where, String[] whereArgs, String selection, String[] selectionArgs,
			String sortOrder) {
		ArrayList<String> args = new ArrayList<String>();
		for (String arg : whereArgs) {
			args.add(arg);
		}
		if (selection != null) {
			where = where + " AND (" + selection + ")";
			if (selectionArgs != null) {
				for (String arg : selectionArgs) {
					args.add(arg);
				}
			}
		}
		return db.query(DATA_VIEW, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case RAW_CONTACTS: {
			ContentValues contact = new ContentValues();
			contact.put("lookup", UUID.randomUUID().toString());
			return ContentUris.withAppendedId(uri, db.insertOrThrow("contacts", null, contact));
		}
		case DATA: {
			// A raw contact's id is its contact's id.
			String contactId = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
			ContentValues row = new ContentValues(values);
			row.put("contact_id", contactId);
			long id = db.insertOrThrow("data", null, row);
			String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
			// display_name comes only from StructuredName.DISPLAY_NAME in this stub. The Android
			// provider also builds it from the given and family name parts.
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				ContentValues name = new ContentValues();
				name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
				db.update("contacts", name, "_id = ?", new String[] { contactId });
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				ContentValues hasPhone = new ContentValues();
				hasPhone.put("has_phone_number", 1);
				db.update("contacts", hasPhone, "_id = ?", new String[] { contactId });
			}
			return ContentUris.withAppendedId(uri, id);
		}
		default:
			throw new UnsupportedOperationException("Not served: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes only by a lookup URI and ignores the selection. The Android provider also
		// deletes by contact id and by selection.
		if (matcher.match(uri) != LOOKUP) {
			throw new UnsupportedOperationException("Not served: " + uri);
		}
		String[] lookup = new String[] { uri.getPathSegments().get(2) };
		db.delete("data", "contact_id IN (SELECT _id FROM contacts WHERE lookup = ?)", lookup);
		return db.delete("contacts", "lookup = ?", lookup);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the Android contacts provider applies updates to its
		// rows.
		throw new UnsupportedOperationException("Not served: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the Android contacts provider, which returns the MIME
		// type of contact and data URIs.
		return null;
	}
}
