// Stand-in for the linyg ad SDK: interstitial (spot) ads; shows no ad, just logs.
package com.rennonix.linyg.spot;

import android.content.Context;
import android.util.Log;

public class SpotManager {
	private static SpotManager instance;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) instance = new SpotManager();
		return instance;
	}

	public void showSpotAds(Context context) { Log.d("SpotManager", "showSpotAds: no ad shown"); }
}
