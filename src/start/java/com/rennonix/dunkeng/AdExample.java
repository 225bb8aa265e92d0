package com.rennonix.dunkeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import cn.evranex.adsdk.CaseeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The ad SDK (cn.evranex) in an Activity: a CaseeAdView made with the site id and cid of the
 * manifest's meta-data, against the stub ad server. Prints each AdListener call and the text of each
 * ad as it is shown; the second ad comes after the default refresh interval (30 s).
 * Run: mvn -q test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void showAds() throws Exception {
		Stub.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CaseeAdView adView = new CaseeAdView(activity);
		adView.setListener(new CaseeAdView.AdListener() {
			public void onReceiveAd(CaseeAdView view) {
				System.out.println("AdListener.onReceiveAd");
			}

			public void onFailedToReceiveAd(CaseeAdView view) {
				System.out.println("AdListener.onFailedToReceiveAd");
			}

			public void onReceiveRefreshAd(CaseeAdView view) {
				System.out.println("AdListener.onReceiveRefreshAd");
			}

			public void onFailedToReceiveRefreshAd(CaseeAdView view) {
				System.out.println("AdListener.onFailedToReceiveRefreshAd");
			}
		});
		activity.setContentView(adView);

		// each ad is a new AdContainerView added to the CaseeAdView; print it once it is visible
		View shown = null;
		int ads = 0;
		long end = System.currentTimeMillis() + 60000;
		while (ads < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View newest = adView.getChildCount() == 0 ? null : adView.getChildAt(adView.getChildCount() - 1);
			if (newest != null && newest != shown && newest.getVisibility() == View.VISIBLE) {
				shown = newest;
				ads++;
				ViewGroup container = (ViewGroup) newest;
				TextView text = (TextView) container.getChildAt(container.getChildCount() - 1);
				System.out.println("ad shown: " + text.getText());
			}
		}
		// detached from its window, the view stops its refresh timer
		((ViewGroup) adView.getParent()).removeView(adView);
	}
}
