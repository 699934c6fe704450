// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): a requests or
// feed dialog, once shown, completes as sent and appends what was sent, as one JSON line, to
// sent.log in the folder named by the system property facebook.graph.dir.
package com.facebook.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import org.json.JSONObject;

public class WebDialog extends Dialog {

	private final String action;
	private final String idKey;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Context context, String action, String idKey, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.idKey = idKey;
		this.parameters = parameters;
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				send();
			}
		});
	}

	private void send() {
		Bundle values = new Bundle();
		FacebookException error = null;
		try {
			String folder = System.getProperty("facebook.graph.dir");
			if (folder == null) {
				throw new Exception("No Graph folder set (facebook.graph.dir)");
			}
			// The id is the local nanoTime as text, not one assigned by Facebook.
			String id = String.valueOf(System.nanoTime());
			JSONObject sent = new JSONObject();
			for (String key : parameters.keySet()) {
				sent.put(key, String.valueOf(parameters.get(key)));
			}
			sent.put("dialog", action);
			sent.put(idKey, id);
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "sent.log"), true), "UTF-8");
			out.write(sent.toString() + "\n");
			out.close();
			values.putString(idKey, id);
		} catch (Exception e) {
			// On failure the listener still gets an empty Bundle here, where the SDK passes null
			// values with its error.
			error = new FacebookException(e.getMessage());
		}
		dismiss();
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class BuilderBase<T extends BuilderBase<T>> {

		private final Context context;
		private final String action;
		private final String idKey;
		private final Bundle parameters;
		private OnCompleteListener listener;

		BuilderBase(Context context, String action, String idKey, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.idKey = idKey;
			this.parameters = new Bundle(parameters);
		}

		@SuppressWarnings("unchecked")
		public T setTo(String to) {
			parameters.putString("to", to);
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, idKey, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {

		/**
		 * Both builders ignore the session here; the SDK takes its token and app id from it and
		 * rejects a session that is not open.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "apprequests", "request", parameters);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "feed", "post_id", parameters);
		}
	}
}
