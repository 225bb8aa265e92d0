/*
 * Update-check callback that ignores failures and, on success, starts the update download.
 */
package cn.evranex.update;

import android.content.Context;

class UpdateMessageListener implements UpdateListener {
	private final Context context;

	UpdateMessageListener(Context context) {
		this.context = context;
	}

	@Override
	public void getGetUpdateMessageFailed(String failedMessage) {
	}

	@Override
	public void getGetUpdateMessageSuccessed(String serviceUrl,
			String downloadUrl) {
		// Uses the static UpdateApp.downloadUrl, not the downloadUrl argument.
		UpdateUtils.startUpdate(context, UpdateApp.downloadUrl);
	}
}
