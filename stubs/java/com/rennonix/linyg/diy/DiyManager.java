// Stand-in for the linyg ad SDK: custom ad downloads; downloads nothing, just logs.
package com.rennonix.linyg.diy;

import android.content.Context;
import android.util.Log;

public class DiyManager {
	public static void downloadAd(Context context, int adId) { Log.d("DiyManager", "downloadAd " + adId + ": skipped"); }

}
