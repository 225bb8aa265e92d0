/*
 * Callback pair through which ParamUpdateThread reports an update check's failure reason, or its
 * service and download URLs.
 */
package cn.evranex.update;

interface UpdateListener {
	void getGetUpdateMessageFailed(String failedMessage);

	void getGetUpdateMessageSuccessed(String serviceUrl, String downloadUrl);
}
