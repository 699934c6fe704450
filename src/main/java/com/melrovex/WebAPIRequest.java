/*
 * Sends one form-encoded POST and returns the response body as text. Every failure is folded into
 * a null result, which the caller must check.
 */
package com.melrovex;

import com.miravex.birthdaycontact.HelperActivity;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form to the backend and gives back the answer's body.
 */
public class WebAPIRequest {

	/**
	 * Returns null when the request fails.
	 */
	public String performJSon(String url, List<NameValuePair> nameValuePairs, HelperActivity activity) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The connection gets five seconds and each socket read ten; a request past either
			// limit throws, so the method returns null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			DefaultHttpClient hc = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setParams(httpParameters);
			// The pairs are sent as UTF-8 form fields, and the body below is read as UTF-8 when
			// the answer names no charset.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = hc.execute(post);
			// An error status is not treated as a failure here; its body is returned like any
			// other.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
