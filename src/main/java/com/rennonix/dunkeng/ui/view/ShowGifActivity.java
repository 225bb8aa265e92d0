/*
 * Shows the image in the "image_url" extra at full width inside a WebView by wrapping it in a
 * small HTML page, so animated GIFs play.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/*
 * GIF页面, 用WebView播放动画
 */
public class ShowGifActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		String html = "<html><body style=\"margin:0\"><img src=\"" + getIntent().getStringExtra("image_url")
				+ "\" width=\"100%\"/></body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
