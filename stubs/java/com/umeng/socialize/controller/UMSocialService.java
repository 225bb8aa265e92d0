// Stand-in for the Umeng social SDK: share service that offers text (and image URL) via the system chooser; no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private UMImage media;

	public SocializeConfig getConfig() { return config; }

	public void setShareContent(String text) { content = text; }

	public void setShareMedia(UMImage image) { media = image; }

	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder sb = new StringBuilder(content == null ? "" : content);
		if (media != null && media.getUrl() != null) sb.append(sb.length() > 0 ? "\n" : "").append(media.getUrl());
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		activity.startActivity(Intent.createChooser(send, null));
	}
}
