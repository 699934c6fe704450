/*
 * Runs one backend request off the UI thread as an AsyncTask and reports the parsed reply back to
 * the calling activity. The constructor takes a request code, the activity and a loading message;
 * onPreExecute shows a progress dialog, doInBackground checks connectivity, picks the form fields
 * for that code from its arguments (the URL always comes first), posts them through
 * WebAPIRequest.performJSon and parses the reply into the object field. onPostExecute then passes
 * the code and that object to the activity's setBackApiResponse and dismisses the dialog. The
 * object field is the only data carried from the background step to the UI step.
 */
package com.melrovex;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.miravex.birthdaycontact.HelperActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpHelper extends AsyncTask<String, Integer, Long> {

	private HelperActivity activity_Main;
	private ProgressDialog dialog = null;
	/**
	 * Chooses both which arguments doInBackground reads and whether onPostExecute calls back;
	 * codes with no branch below, such as 3 and 4, post nothing and only dismiss the dialog.
	 */
	private int request_number = 0;
	String request_api = "";
	/**
	 * Stays null when offline, when the code has no branch, when the arguments are too few or when
	 * performJSon returns null; otherwise it is a JSONObject, empty if the reply text would not
	 * parse.
	 */
	JSONObject object = null;
	private WebAPIRequest webApiRequest = new WebAPIRequest();
	private String loadingMessage;

	public HttpHelper(int api, HelperActivity activity, String msg) {
		this.activity_Main = activity;
		dialog = new ProgressDialog(activity_Main);
		this.loadingMessage = msg;
		this.request_number = api;
	}

	@Override
	protected void onPreExecute() {
		if (dialog != null) {
			dialog.setMessage(loadingMessage);
			if(dialog.isShowing())
				dialog.dismiss();
			dialog.show();
		}
	}

	@Override
	protected Long doInBackground(String... values) {
		try {

			// doInBackground does not run on the UI thread, so the toast is posted through
			// runOnUiThread; object stays null and onPostExecute still calls back with that null.
			if (!isConnetedToInternet()) {

				new Thread(new Runnable() {
					public void run() {
						activity_Main.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity_Main,"No internet connection" ,Toast.LENGTH_LONG)
										 .show();
								}
						});
					}
				}).start();

			} else {
				
				//////////////// API 1
				if (request_number == Constants.LOGIN_API) {

					// Login expects eight arguments in this order: URL, first name, last name,
					// email, Facebook id, gender, registered email and birthday. With fewer, the
					// array access throws, the outer catch swallows it and object stays null.
					String url = values[0];
					String firstname = values[1];
					String lastname = values[2];
					String email = values[3];
					String fb_id = values[4];
					String gender = values[5];
					String registered_email = values[6];
					String birthday = values[7];
					
					// The first argument of each pair is the form field name the server reads, so
					// renaming it changes the request.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("u_firstname",firstname));
					nameValuePairs.add(new BasicNameValuePair("u_lastname",lastname));
					nameValuePairs.add(new BasicNameValuePair("u_email",email));
					nameValuePairs.add(new BasicNameValuePair("facebook_id",fb_id));
					nameValuePairs.add(new BasicNameValuePair("gender",gender));
					nameValuePairs.add( new BasicNameValuePair("registered_email",registered_email));
					nameValuePairs.add( new BasicNameValuePair("u_birthday",birthday));
					
					request_api = webApiRequest.performJSon(url,nameValuePairs, activity_Main);
					
					if (request_api != null) {
						// Setting an empty object before parsing means a reply that is not valid
						// JSON still reaches the activity as a non-null, empty object rather than
						// null.
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}

				} //////////////// API 2
				
				else if (request_number == Constants.PREVIOUS_BACKUP_API) {

					// Expects the URL and then the user id.
					String url = values[0];
					String user_id = values[1];

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("user_id",user_id));
					request_api = webApiRequest.performJSon(url,nameValuePairs, activity_Main);

					if (request_api != null) {
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}
				} //////////////// API 5
				
				else if (request_number == Constants.REGISTER_USER_API) {
					String url = values[0];
					String email_id = values[1];

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("email_id",email_id));
					
					request_api = webApiRequest.performJSon(url,nameValuePairs,activity_Main);

					if (request_api != null) {
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}
				} //////////////// API 6
				
				else if (request_number == Constants.SAVE_PASSWORD_API) {
					String url = values[0];
					// Expects the URL, the registered email and the password; the check-password
					// branch below takes the same three in the same order.
					String registered_email = values[1];
					String password = values[2];
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("registered_email",registered_email));
					nameValuePairs.add(new BasicNameValuePair("password", password));
					
					request_api = webApiRequest.performJSon(url, nameValuePairs,activity_Main);

					if (request_api != null) {
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}
				} //////////////// API 7
				
				else if (request_number == Constants.CHECK_PASSWORD_API) {
					String url = values[0];
					String registered_email = values[1];
					String password = values[2];
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("registered_email",registered_email));
					nameValuePairs.add(new BasicNameValuePair("password", password));
					
					request_api = webApiRequest.performJSon(url, nameValuePairs,activity_Main);

					if (request_api != null) {
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}
				} //////////////// API 8
				
				else if (request_number == Constants.SEND_PASSWORD_API) {
					String url = values[0];
					String registered_email = values[1];
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("registered_email",registered_email));
					
					request_api = webApiRequest.performJSon(url,nameValuePairs, activity_Main);

					if (request_api != null) {
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}
					
				} //////////////// API 9
				
				else if (request_number == Constants.RESEND_EMAIL_API) {
					// Expects the URL, the user id and the backup id sent as cb_id.
					String url = values[0];
					String user_id = values[1];
					String cb_id = values[2];
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("user_id",user_id));
					nameValuePairs.add(new BasicNameValuePair("cb_id", cb_id));
					
					request_api = webApiRequest.performJSon(url, nameValuePairs,activity_Main);

					if (request_api != null) {
						object = new JSONObject();
						try {
							object = new JSONObject(request_api);
						} catch (Exception e) {}
					}
				}
			}
		} catch (Exception e) {
		}
		// The Long result is always null; replies travel only through the object field.
		return null;
	}

	@Override
	public void onPostExecute(Long result) {

		//////// For 1 and 2 calls.
		if (request_number == Constants.LOGIN_API || request_number == Constants.PREVIOUS_BACKUP_API) {
			// Every handled code, 1, 2 and 5 to 9, is forwarded the same way, with the code itself
			// so the activity can tell which reply it got.
			activity_Main.setBackApiResponse(request_number, object);
		}
		//////// For 5 call.
		else if (request_number == Constants.REGISTER_USER_API) {
			activity_Main.setBackApiResponse(request_number, object);
		}
		//////// For 6 call.
		else if (request_number == Constants.SAVE_PASSWORD_API) {
			activity_Main.setBackApiResponse(request_number, object);
		}
		//////// For 7 call.
		else if (request_number == Constants.CHECK_PASSWORD_API) {
			activity_Main.setBackApiResponse(request_number, object);
		}
		//////// For 8 call.
		else if (request_number == Constants.SEND_PASSWORD_API) {
			activity_Main.setBackApiResponse(request_number, object);
		}
		//////// For 9 call.
		else if (request_number == Constants.RESEND_EMAIL_API) {
			activity_Main.setBackApiResponse(request_number, object);
		} 
		
		// Dismissing after the callback keeps the dialog up while the activity handles the reply.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
	 * when the service, the array or every entry says otherwise.
	 */
	public boolean isConnetedToInternet() {

		ConnectivityManager connectivityManager = (ConnectivityManager) activity_Main.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
