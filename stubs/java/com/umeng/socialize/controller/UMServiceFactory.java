// Stand-in for the Umeng social SDK: hands out one shared share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {
	private static final HashMap<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService s = SERVICES.get(descriptor);
		if (s == null) SERVICES.put(descriptor, s = new UMSocialService());
		return s;
	}
}
