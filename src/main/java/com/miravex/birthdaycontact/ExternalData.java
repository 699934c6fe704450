/*
 * Shows the HTML string Constants.aboutData in a WebView, loaded as UTF-8 text/html with an empty
 * base URL and an empty history URL.
 */
package com.miravex.birthdaycontact;

import android.os.Bundle;
import android.webkit.WebView;

import com.melrovex.Constants;

public class ExternalData extends HelperActivity {
	private WebView external_webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_data);
		external_webview = (WebView) findViewById(R.id.webview_external_data);
		external_webview.loadDataWithBaseURL("", Constants.aboutData,
				"text/html", "UTF-8", "");
	}
}
