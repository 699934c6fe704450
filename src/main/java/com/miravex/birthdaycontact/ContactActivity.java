/*
 * Makes a contact backup on the device and lists the earlier backups the backend keeps. The backup
 * button runs BackupTask, which reads every contact with its phones and emails and writes them as
 * vCard 3.0 text into one new file; on success it stores the date in the preferences. On start, if
 * a user_id is stored, the backup list is requested through HttpHelper. setBackApiResponse fills
 * the list that BackupAdapter shows, and each row's button asks the backend to mail that backup
 * again.
 */
package com.miravex.birthdaycontact;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.helper.DBConnector;
import com.melrovex.Constants;
import com.melrovex.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contact backup: writes every contact into one vCard file in the BContactbackup folder, and lists
 * the backups the backend keeps, each of which can be mailed again.
 */
public class ContactActivity extends HelperActivity {

	private Button btn_backup;
	private ListView list_backups;
	private SharedPreferences pref;
	/**
	 * BackupAdapter is built on this same list, so clearing and refilling it and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	private ArrayList<HashMap<String, String>> backups = new ArrayList<HashMap<String, String>>();
	private BackupAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		pref = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);

		btn_backup = (Button) findViewById(R.id.btn_backup);
		list_backups = (ListView) findViewById(R.id.list_backups);
		list_backups.setEmptyView(findViewById(R.id.txt_no_backup));
		adapter = new BackupAdapter();
		list_backups.setAdapter(adapter);

		btn_backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BackupTask().execute();
			}
		});

		// Without a stored user_id there is nothing to ask for, so the list stays empty and its
		// empty view shows.
		String user_id = pref.getString("user_id", "");
		if (!user_id.equalsIgnoreCase("")) {
			new HttpHelper(Constants.PREVIOUS_BACKUP_API, this, "Loading...")
					.execute(Constants.PREVIOUS_BACKUP_URL, user_id);
		}
	}

	@Override
	public void setBackApiResponse(int api, JSONObject object) {
		// Answers to any other API go to HelperActivity, which acts on the login answer.
		if (api != Constants.PREVIOUS_BACKUP_API && api != Constants.RESEND_EMAIL_API) {
			super.setBackApiResponse(api, object);
			return;
		}
		// HttpHelper has already said why a request failed.
		if (object == null)
			return;
		// Only status "1" counts as success; any other value, or a missing one, is a failure.
		boolean success = object.optString("status").equals("1");
		if (api == Constants.PREVIOUS_BACKUP_API) {
			// The list is cleared even on failure, so a failed reload shows the empty view rather
			// than the old rows.
			backups.clear();
			JSONArray data = object.optJSONArray("data");
			if (success && data != null) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject row = data.optJSONObject(i);
					// Entries that are not JSON objects are skipped instead of failing the whole
					// list.
					if (row == null)
						continue;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cb_id", row.optString("cb_id"));
					map.put("name", row.optString("name"));
					map.put("date", row.optString("date"));
					backups.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			String message = "Backup sent to your email";
			if (!success) {
				message = object.optString("message");
				if (message.equalsIgnoreCase(""))
					message = "The backup could not be sent";
			}
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One row per backup the backend keeps: its name, its date and a "Send again" button.
	 */
	private class BackupAdapter extends ArrayAdapter<HashMap<String, String>> {

		public BackupAdapter() {
			super(ContactActivity.this, R.layout.backup_item, backups);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list offers one. The texts and the click listener are set
			// again on every call, so a recycled row never keeps another backup's data.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.backup_item, parent, false);
			final HashMap<String, String> map = backups.get(position);
			((TextView) convertView.findViewById(R.id.txt_backup_name)).setText(map.get("name"));
			((TextView) convertView.findViewById(R.id.txt_backup_date)).setText(map.get("date"));
			Button send = (Button) convertView.findViewById(R.id.btn_send_again);
			// The listener captures this row's map, so the cb_id sent is this row's; user_id is
			// read from the preferences at the moment of the click.
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HttpHelper(Constants.RESEND_EMAIL_API, ContactActivity.this, "Sending...")
							.execute(Constants.RESEND_EMAIL_URL, pref.getString("user_id", ""), map.get("cb_id"));
				}
			});
			return convertView;
		}
	}

	/**
	 * Reads the contacts and writes the vCard file off the UI thread; gives back the file's path,
	 * or null if it could not be written.
	 */
	private class BackupTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ContactActivity.this);
			dialog.setMessage("Taking backup...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Locale.US keeps the timestamp digits ASCII whatever the device language, and the
			// seconds in the stamp give each new backup its own name.
			String name = "contacts_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".vcf";
			File file = new File(DBConnector.getFolderPath(ContactActivity.this), name);
			Cursor cur = null;
			Writer out = null;
			try {
				ContentResolver cr = getContentResolver();
				// All columns of every contact are queried. A null cursor ends the loop at once,
				// leaving a file with no cards.
				cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				while (cur != null && cur.moveToNext()) {
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String display = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// Each contact becomes one card: FN from the display name, then one TEL line
					// per phone row and one EMAIL line per email row, every line ended with CRLF.
					out.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
					out.write("FN:" + escape(display) + "\r\n");
					// Phone rows are matched to the contact by CONTACT_ID, passed as a bound
					// argument.
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
					while (pCur.moveToNext()) {
						out.write("TEL:" + escape(pCur.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))) + "\r\n");
					}
					// Each inner cursor is closed right after its loop, so no cursor is left open
					// per contact.
					pCur.close();
					Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
					while (emailCur.moveToNext()) {
						out.write("EMAIL:" + escape(emailCur.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))) + "\r\n");
					}
					emailCur.close();
					out.write("END:VCARD\r\n");
				}
				// Closing here flushes the file, and an exception from close still counts as
				// failure. out is then cleared so finally does not close it a second time.
				out.close();
				out = null;
				return file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// finally closes whatever is still open, on the success path and the error path
				// alike.
				if (cur != null)
					cur.close();
				if (out != null)
					try {
						out.close();
					} catch (Exception e) {
					}
			}
		}

		@Override
		protected void onPostExecute(String path) {
			// The dialog is dismissed before either toast, so neither outcome leaves it on screen.
			if (dialog.isShowing())
				dialog.dismiss();
			if (path == null) {
				Toast.makeText(ContactActivity.this, "Backup failed", Toast.LENGTH_LONG).show();
				return;
			}
			SharedPreferences.Editor edit = pref.edit();
			// Only a file that was written updates last_backup_date, kept as dd-MM-yyyy text.
			edit.putString("last_backup_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
			edit.commit();
			Toast.makeText(ContactActivity.this, "Backup saved to " + path, Toast.LENGTH_LONG).show();
		}
	}

	/** vCard 3.0 text values escape backslash, comma, semicolon and line breaks. */
	private static String escape(String value) {
		// Null becomes an empty value. The backslash is doubled first so that the backslashes
		// added by the later replacements are not doubled again: "Smith, J; Jr" gives "Smith\, J\;
		// Jr". CRLF is replaced before LF so that a CRLF break becomes a single \n.
		if (value == null)
			return "";
		return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\r\n", "\\n")
				.replace("\n", "\\n");
	}
}
