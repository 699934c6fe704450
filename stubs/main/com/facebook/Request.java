// Stand-in for the Facebook SDK 3 (sign-in and Graph, which can't be reached here): a Graph
// request answers with the JSON of its path read from the folder named by the system property
// facebook.graph.dir ("me" -> me.json, "me/friends" -> me_friends.json).
package com.facebook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {

	private final String graphPath;
	private final Callback callback;

	/**
	 * The session, parameters and HTTP method are ignored here, while the SDK sends them with the
	 * Graph request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphUser user = null;
				if (response.getError() == null) {
					user = new GraphUser(response.getGraphObject().getInnerJSONObject());
				}
				callback.onCompleted(user, response);
			}
		});
	}

	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	/**
	 * Reads the answer; runs off the main thread.
	 */
	Response executeAndWait() {
		String folder = System.getProperty("facebook.graph.dir");
		if (folder == null) {
			return failed("No Graph folder set (facebook.graph.dir)");
		}
		File file = new File(folder, graphPath.replace('/', '_') + ".json");
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new Response(new GraphObject(new JSONObject(out.toString("UTF-8"))), null);
		} catch (Exception e) {
			return failed("No Graph answer for " + graphPath + ": " + e.getMessage());
		}
	}

	Callback getCallback() {
		return callback;
	}

	private static Response failed(String message) {
		return new Response(null, new FacebookRequestError(message));
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
