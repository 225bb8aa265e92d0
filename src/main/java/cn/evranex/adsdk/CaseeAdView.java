/*
 * Shows a banner-style ad strip inside a RelativeLayout. It reads a 32-character site ID, a
 * channel id and a testing flag from manifest metadata or from constructor arguments, fetches ads
 * on a background thread, and brings each new ad container in with a randomly chosen animation. A
 * Timer, started on attach and stopped on detach, drives repeated fetches, and the fetching flag
 * keeps each view to one fetch at a time. A Handler created on the constructing thread carries
 * each fetched ad back to that thread for display. Site ID, cid, testing and updating are static,
 * so the last constructor to set them decides them for every instance. Static helpers also read
 * locally stored parameters or query a remote HTTP endpoint for them, switching to a WAP proxy on
 * some mobile networks.
 */
package cn.evranex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;

import cn.evranex.adsdk.common.LocalParamStore;
import cn.evranex.adsdk.common.SdkBootstrap;
import cn.evranex.adsdk.common.SdkLogger;
import cn.evranex.update.ParamUpdateThread;

public class CaseeAdView extends RelativeLayout {

  public interface DownloadThreadListener{
    
  }

  /**
   * Callbacks made from FetchAdThread, so they run on that background thread, not the UI thread;
   * which one fires depends on the refreshed state.
   */
  public static interface AdListener {
    public void onFailedToReceiveAd(CaseeAdView adview);

    public void onReceiveAd(CaseeAdView adview);
    
    public void onFailedToReceiveRefreshAd(CaseeAdView adview);

    public void onReceiveRefreshAd(CaseeAdView adview);
    
  }

  /**
   * Non-null only while a schedule is running; startRefreshTimer creates it once and
   * stopRefreshTimer cancels and clears it.
   */
  private Timer refreshTimer;
  /**
   * Static, so the last constructor to assign it sets the site ID for every instance and for
   * getAppId.
   */
  private static String appId;
  /**
   * Most recent fetch result, written by FetchAdThread and read by AdDisplayRunnable after the
   * post; null after a failed fetch.
   */
  AdData ad;
  /**
   * Bound to the looper of the thread that first creates it, normally the constructing UI thread,
   * and used to post display work there.
   */
  Handler handler;
  private Random random = new Random(System.currentTimeMillis());
  private boolean attached;
  /**
   * Set by showAd when a fetch starts. It is cleared when the fetch fails, when the view is
   * invisible at swap time, or when one of the direct-display animations runs. showAd does nothing
   * while it is set.
   */
  private boolean fetching;
  private static boolean testing;
  private AdListener listener;
  /**
   * Three states: null before any fetch result, true after a success, false after a failure; it
   * chooses which AdListener callback fires.
   */
  private Boolean refreshed;
  int adViewWidth = 0;
  int adViewHeight = 0;
  private static boolean first = false;
  private int backgroundColor = Color.BLACK;
  private int textColor = Color.WHITE;
  private float textSize = 18;
  /**
   * Milliseconds between timer runs; FetchAdThread may replace it with an interval supplied by the
   * ad.
   */
  private int refreshInterval = 30000; // 0 to disable
  /**
   * The configured interval, restored when an ad reports -1.
   */
  private int defaultRefreshInterval = refreshInterval;
  private boolean paused;
  private boolean vertical;
  private static String cid;
  /**
   * Screen density factor, which onMeasure uses to pick the strip thickness.
   */
  private float density = getResources().getDisplayMetrics().density;
  /**
   * Each row is one slide direction, in fractions of the view's own size. Row 0 moves the old ad
   * from 0 to -1 (left by its width) while the new one enters from 1 to 0. Row 1 mirrors this, and
   * rows 2 and 3 do the same vertically.
   */
  private float[][] slideParams = new float[][] {
      // old view: fromX, toX, fromY, toY; new view: fromX, toX, fromY, toY
      { 0, -1.0f, 0, 0, 1.0f, 0, 0, 0 }, { 0, 1.0f, 0, 0, -1.0f, 0, 0, 0 },
      { 0, 0, 0, 1.0f, 0, 0, -1.0f, 0 }, { 0, 0, 0, -1.0f, 0, 0, 1.0f, 0 } };
  /**
   * Shrink-out rows scaling 1 to 0 on both axes, each with a different pivot: top-left,
   * bottom-left, top-right, bottom-right and centre.
   */
  private float[][] scaleParams = new float[][] {
      // fromX, toX, fromY, toY, pivotX, pivotY
      { 1.0f, 0, 1.0f, 0, 0, 0 }, { 1.0f, 0, 1.0f, 0, 0, 1.0f },
      { 1.0f, 0, 1.0f, 0, 1.0f, 0 }, { 1.0f, 0, 1.0f, 0, 1.0f, 1.0f },
      { 1.0f, 0, 1.0f, 0, .5f, .5f } };
  /**
   * Grow-in counterparts of scaleParams, scaling 0 to 1 with the same five pivots; used when there
   * is no old ad.
   */
  private float[][] scaleAltParams = new float[][] { { 0, 1.0f, 0, 1.0f, 0, 0 },
      { 0, 1.0f, 0, 1.0f, 0, 1.0f }, { 0, 1.0f, 0, 1.0f, 1.0f, 0 },
      { 0, 1.0f, 0, 1.0f, 1.0f, 1.0f }, { 0, 1.0f, 0, 1.0f, .5f, .5f } };
  private static String defaultCid = "casee";

  /**
   * Shared by all instances, so checkUpdate starts no further ParamUpdateThread while the flag
   * stays set.
   */
  private static volatile boolean updating;
  private Context context;
  /**
   * Container of the ad now on screen; it stays null until the first display, and setVisibility
   * uses that to decide whether to fetch.
   */
  AdContainerView adContainer;

  public CaseeAdView(Context context) {
    this(context, null, 0);
  }

  public CaseeAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Configures the view from manifest metadata and the layout's XML attributes. It throws
   * IllegalArgumentException when no 32-character site ID is available or the interval is out of
   * range.
   */
  public CaseeAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;

    ApplicationInfo ai;
    try {
      // If this lookup throws NameNotFoundException, the rest of the try block is skipped,
      // including the site-ID and attribute checks.
      ai = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      String xmlns = "http://schemas.android.com/apk/res/"
          + context.getPackageName();
      if (ai != null && ai.metaData != null) {
        appId = ai.metaData.getString("cn.evranex.adsdk.appid");
        String tmpcid = ai.metaData.getString("cn.evranex.adsdk.cid");
        // A blank or missing cid falls back to the default channel value.
        if (tmpcid != null && !tmpcid.trim().equals("")) {
          CaseeAdView.setCid(tmpcid);
        } else {
          setCid("casee");
        }
        testing = ai.metaData.getBoolean("cn.evranex.adsdk.istesting", false);
      }

      // Checks the static field, so a site ID left by an earlier view also passes when this
      // manifest has none.
      if (appId == null || appId.length() != 32) {
        throw new IllegalArgumentException(
            "Site ID must be a string which contains 32 chars.");
      }

      if (attrs != null) {
        // Attributes are read under the application's own resource namespace; a missing one keeps
        // the field's current default.
        this.refreshInterval = attrs.getAttributeIntValue(xmlns,
            "refreshInterval", this.refreshInterval);
        // Accepts 10000 to 900000 ms inclusive; for example, 30000 passes and 5000 throws.
        if (this.refreshInterval < 10 * 1000
            || this.refreshInterval > 15 * 60 * 1000) {
          throw new IllegalArgumentException(
              "Fetch interval must be between 15 secs and 15 mins.");
        }
        this.defaultRefreshInterval = this.refreshInterval;
        // The unsigned read returns ARGB values with the high alpha bits set, such as 0xFF000000,
        // unchanged.
        this.textColor = attrs
            .getAttributeUnsignedIntValue(xmlns, "textColor", textColor);
        this.backgroundColor = attrs.getAttributeUnsignedIntValue(xmlns,
            "backgroundColor", backgroundColor);
        this.vertical = attrs.getAttributeBooleanValue(xmlns, "vertical",
            vertical);
      }
    } catch (NameNotFoundException e) {
    }
    // Both run whether or not the metadata lookup succeeded.
    checkUpdate(context);
    SdkBootstrap.init(context);
  }

  public CaseeAdView(Context context, String appId, boolean isTesting,
      int fetchInterval, int backgroundColor, int textColor, boolean isVertical) {
    this(context, null, 0, appId, isTesting, fetchInterval, backgroundColor,
        textColor, isVertical);
  }

  /**
   * Delegates with vertical set to false.
   */
  public CaseeAdView(Context context, AttributeSet attrs, int defStyle,
      String appId, boolean isTesting, int fetchInterval, int backgroundColor,
      int textColor) {
    this(context, attrs, defStyle, appId, isTesting, fetchInterval,
        backgroundColor, textColor, false);
  }

  public CaseeAdView(Context context, AttributeSet attrs, int defStyle,
      String appId, boolean isTesting, int fetchInterval, int backgroundColor,
      int textColor, float textSize, boolean isVertical) {
    this(context, attrs, defStyle, appId, isTesting, fetchInterval,
        backgroundColor, textColor, isVertical);
    // Set after the chained constructor returns, since that one takes no text size.
    this.textSize = textSize;
  }

  /**
   * Validates and stores the site ID and testing flag, then checks the interval. It reads only the
   * cid from manifest metadata; with no metadata bundle, the current cid is left untouched.
   */
  public CaseeAdView(Context context, AttributeSet attrs, int defStyle,
      String appId, boolean isTesting, int fetchInterval, int backgroundColor,
      int textColor, boolean isVertical) {
    super(context, attrs, defStyle);
    this.context = context;

    // check param.
    if (appId == null || appId.length() != 32) {
      throw new IllegalArgumentException(
          "Site ID must be a string which contains 32 chars.");
    }
    CaseeAdView.appId = appId;
    CaseeAdView.testing = isTesting;
    // Same 10000 to 900000 ms range as the XML constructor.
    if (fetchInterval < 10 * 1000 || fetchInterval > 15 * 60 * 1000) {
      throw new IllegalArgumentException(
          "Fetch interval must be between 15 secs and 15 mins.");
    }

    PackageManager pm = context.getPackageManager();
    try {
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      if (ai != null && ai.metaData != null) {
        String tmpcid = ai.metaData.getString("cn.evranex.adsdk.cid");
        if (tmpcid != null && !tmpcid.trim().equals("")) {
          CaseeAdView.setCid(tmpcid);
        } else {
          CaseeAdView.setCid("casee");
        }
      }
    } catch (NameNotFoundException e) {
    }
    this.refreshInterval = fetchInterval;
    defaultRefreshInterval = this.refreshInterval;
    this.backgroundColor = backgroundColor;
    this.textColor = textColor;
    this.vertical = isVertical;
    checkUpdate(context);
    SdkBootstrap.init(context);
  }


  public static int getScreenHeight(Activity activity) {
    // Reads the default display's metrics, in pixels, for the given activity.
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }

  /*
   * 解析json格式
   */
  private static String parseJsonValue(String resultJson, String paramName) {
    String result = "";
    try {
      if (resultJson != null && resultJson != ""
          && !resultJson.trim().equals("")) {
        // Keeps the text from the first '{' through the last '}' and returns the named string
        // field. For example, 'ok{"app_value":"5"}' with app_value gives "5". A missing brace, a
        // missing key or a JSON error yields an empty string.
        if (resultJson.indexOf("{") != -1 && resultJson.indexOf("}") != -1) {
          resultJson = resultJson.substring(resultJson.indexOf("{"),
              resultJson.lastIndexOf("}") + 1);
          JSONObject jo = new JSONObject(resultJson);
          result = jo.getString(paramName);
        }
      }
    } catch (Exception e) {
      return "";
    }
    return result;
  }

  /**
   * 打开连接通道 connection opened if of return null if any exception happened
   */
  private static HttpURLConnection openConnection(Context context, String url) {
    HttpURLConnection con = null;
    if (url != null) {
      try {

        // Proxy system properties are adjusted before the URL is opened, so this request uses the
        // current network's setting.
        setupProxy(context);
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("GET");
        con.setDoOutput(false);
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        // getResponseCode sends the request, with 5 s connect and read timeouts. Only a 200
        // response is returned; any other code is disconnected and yields null, as does any
        // exception.
        if (con != null && con.getResponseCode() == 200) {
          return con;
        } else {
          con.disconnect();
          return null;
        }
      } catch (Exception e) {
        con = null;
        Log.i("result", "e--" + e.toString());
      }
    }
    return con;
  }

  private void checkUpdate(final Context context) {
    // The Handler is created here, so it binds to the constructing thread.
    if (handler == null) {
      handler = new Handler();
    }
    // Starts a ParamUpdateThread only when the shared flag is clear; clearing it again is left to
    // setUpdating callers.
    if (!isUpdating()) {
      setUpdating(true);
      new ParamUpdateThread(context, AdFetcher.getUpdateInfo(context)).start();
    }
  }

  private void swapAd(AdContainerView oldAdView, AdContainerView newAdView) {
    // When the view is invisible, this only clears fetching, leaving the new container added but
    // not animated.
    if (getVisibility() != View.VISIBLE) {
      Log.i("ADNET-AD", "View is invisible, pass swap ad.");
      fetching = false;
      return;
    }
    // Restores the configured background, which setVisibility may have made transparent.
    super.setBackgroundColor(backgroundColor);
    // r runs from 0 to 99: 0-29 slide (30%), 30-49 flip or rotate (20%), 50-80 scale (31%), 81-99
    // fade (19%). With no old ad, the in-only variants are used; for example, r = 65 with no old
    // ad runs scaleInAd.
    int r = random.nextInt(100);
    if (r < 30) {
      int idx = random.nextInt(slideParams.length);
      slideAd(oldAdView, newAdView, idx);
    } else if (r < 50) {
      if (oldAdView != null) {
        flipAd(oldAdView, newAdView);
      } else {
        rotateAd(oldAdView, newAdView);
      }
    } else if (r <= 80){
      if (oldAdView != null) {
        int idx = random.nextInt(scaleParams.length);
        scaleAd(oldAdView, newAdView, idx);
      } else {
        int idx = random.nextInt(scaleAltParams.length);
        scaleInAd(oldAdView, newAdView, idx);
      }
    }else {
      if (oldAdView != null) {
        fadeAd(oldAdView, newAdView);
      } else {
        fadeInAd(oldAdView, newAdView);
      }
    }
  }

  /**
   * Moves the old ad out and the new one in along one slideParams row for 800 ms. For example, idx
   * 2 slides the old ad down by its height while the new one drops in from one height above.
   * SlideEndListener receives the old view.
   */
  private void slideAd(AdContainerView oldAdView,
      final AdContainerView newAdView, int idx) {
    if (oldAdView != null) {
      // The outgoing ad stops taking clicks during its exit.
      oldAdView.setClickable(false);
      TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
          slideParams[idx][0], Animation.RELATIVE_TO_SELF, slideParams[idx][1],
          Animation.RELATIVE_TO_SELF, slideParams[idx][2],
          Animation.RELATIVE_TO_SELF, slideParams[idx][3]);
      anim.setDuration(800);
      anim.setAnimationListener(new SlideEndListener(this, oldAdView));
      oldAdView.startAnimation(anim);
    }
    newAdView.setClickable(false);
    newAdView.setVisibility(View.VISIBLE);

    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
        slideParams[idx][4], Animation.RELATIVE_TO_SELF, slideParams[idx][5],
        Animation.RELATIVE_TO_SELF, slideParams[idx][6],
        Animation.RELATIVE_TO_SELF, slideParams[idx][7]);
    anim.setDuration(800);
    newAdView.startAnimation(anim);
    // The new ad becomes clickable right after its animation starts, not when it ends.
    newAdView.setClickable(true);
    Log.i("ADNET-AD", "display the ad successfully.");
    fetching = false;
  }

  static void setCid(String cid) {
    // Null or blank cids are rejected, which is why the constructors pass the default value
    // instead.
    if (cid == null || cid.trim().equals("")) {
      throw new IllegalArgumentException(
          "cid must be a string which contains  chars.");
    }
    CaseeAdView.cid = cid;
  }

  static synchronized void setUpdating(boolean b) {
    updating = b;
  }

  public static int getScreenWidth(Activity activity) {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }

  /*
   * 获取所有参数
   */
  private static String fetchAllParams(Context context, String siteID,
      String cid) {
    // Passing getall leaves out the key parameter and returns the raw response body rather than
    // one parsed value.
    return getOnlineParams(context, siteID, null, cid, "getall");
  }

  private static void setupProxy(Context context) {
    ConnectivityManager conManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
    // These are JVM-wide system properties, so the proxy choice affects every HttpURLConnection in
    // the process.
    Properties props = System.getProperties();
    // A WAP proxy set on an earlier network no longer holds; a WAP network sets it again below.
    if ("10.0.0.172".equals(props.getProperty("http.proxyHost"))) {
      props.remove("http.proxyHost");
      props.remove("http.proxyPort");
    }
    // On an active non-Wi-Fi network, the APN name from getExtraInfo turns on the WAP proxy for
    // three named WAP APNs; other networks keep a direct connection.
    if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
      String netType = networkInfo.getExtraInfo();
      Log.i("TAG", "net type:" + netType);
      if (netType != null) {
        if (netType.equals("cmwap") || netType.equals("3gwap")
            || netType.equals("uniwap")) {
          props.setProperty("http.proxyHost", "10.0.0.172");
          props.setProperty("http.proxyPort", "80");
        }
      }
    }
  }

  /**
   * Fades the whole layout, not only the old ad, from opaque to transparent over 800 ms and keeps
   * the final state. The new ad stays GONE, and FadeEndListener receives both views. fetching is
   * not cleared here.
   */
  private void fadeAd(AdContainerView oldAdView,
      final AdContainerView newAdView) {
    newAdView.setVisibility(View.GONE);

    AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
    anim.setDuration(800);
    anim.setFillAfter(true);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.startNow();
    anim.setAnimationListener(new FadeEndListener(this, oldAdView, newAdView));
    this.startAnimation(anim);
  }

  /**
   * Shrinks the old ad to nothing over 600 ms around the pivot in scaleParams[idx]. The new ad
   * stays GONE, and the listener gets both views and idx. fetching is not cleared here.
   */
  private void scaleAd(final AdContainerView oldAdView,
      final AdContainerView newAdView, int idx) {

    newAdView.setVisibility(View.GONE);

    Animation anim = new ScaleAnimation(scaleParams[idx][0],
        scaleParams[idx][1], scaleParams[idx][2], scaleParams[idx][3],
        Animation.RELATIVE_TO_SELF, scaleParams[idx][4],
        Animation.RELATIVE_TO_SELF, scaleParams[idx][5]);
    anim.setDuration(600);
    anim.setFillAfter(true);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.startNow();
    anim.setAnimationListener(new ScaleEndListener(this, oldAdView, newAdView, idx));
    oldAdView.startAnimation(anim);
  }

  static String getAppId() {
    return appId;
  }

  /**
   * 淡入效果
   */
  final void fadeInAd(AdContainerView oldAdView, AdContainerView newAdView) {
    // isFirst is true only when there is no previous ad, which shortens the fade-in to 300 ms
    // instead of 600 ms.
    boolean isFirst = false;
    if (oldAdView != null) {
      // The old ad is hidden and removed at once, with no exit animation.
      oldAdView.setVisibility(View.GONE);
      this.removeView(oldAdView);
    } else {
      isFirst = true;
    }
    newAdView.setVisibility(View.VISIBLE);
    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
    if (isFirst) {
      anim.setDuration(300);
    } else {
      anim.setDuration(600);
    }
    anim.setFillAfter(true);
    anim.setInterpolator(new AccelerateInterpolator());

    anim.setAnimationListener(new FadeInEndListener(this));
    anim.startNow();
    // Animating the whole layout fades the background in together with the ad.
    this.startAnimation(anim);
    Log.i("ADNET-AD", "display the ad successfully.");
    fetching = false;
  }

  /**
   * 缩放出现效果
   */
  final void scaleInAd(AdContainerView oldAdView, AdContainerView newAdView,
      int idx) {

    // The old ad is removed outright; the new one then grows from the pivot in scaleAltParams[idx]
    // over 600 ms.
    if (oldAdView != null) {
      oldAdView.setVisibility(View.GONE);
      this.removeView(oldAdView);
    }
    newAdView.setVisibility(View.VISIBLE);
    Animation anim = new ScaleAnimation(scaleAltParams[idx][0],
        scaleAltParams[idx][1], scaleAltParams[idx][2], scaleAltParams[idx][3],
        Animation.RELATIVE_TO_SELF, scaleAltParams[idx][4],
        Animation.RELATIVE_TO_SELF, scaleAltParams[idx][5]);
    anim.setDuration(600);
    anim.setFillAfter(true);
    anim.setInterpolator(new AccelerateInterpolator());

    anim.setAnimationListener(new ScaleInEndListener(this));
    anim.startNow();
    newAdView.startAnimation(anim);

    Log.i("ADNET-AD", "display the ad successfully.");
    fetching = false;
  }

  /**
   * Turns the old ad from 0 to 90 degrees over 600 ms. The new ad stays GONE, and FlipEndListener
   * receives both views. fetching is not cleared here.
   */
  private void flipAd(AdContainerView oldAdView,
      final AdContainerView newAdView) {
    newAdView.setVisibility(View.GONE);

    // Both centre arguments are half the layout width.
    Animation anim = new Rotate3dAnimation(0, 90f, this.getWidth() / 2,
        this.getWidth() / 2);

    anim.setDuration(600);
    anim.setFillAfter(true);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.startNow();
    anim.setAnimationListener(new FlipEndListener(this, oldAdView, newAdView));
    oldAdView.startAnimation(anim);
  }

  static boolean isTesting() {
    return testing;
  }

  /**
   * 获取本机器的操作系统版本号
   */
  public static String getOsVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  /**
   * 旋转出现效果
   */
  final void rotateAd(AdContainerView oldAdView, AdContainerView newAdView) {
    // Removes any old ad, then rotates the new one from -90 to 0 degrees over 600 ms; swapAd uses
    // this only when there is no old ad.
    if (oldAdView != null) {
      oldAdView.setVisibility(View.GONE);
      this.removeView(oldAdView);
    }
    newAdView.setVisibility(View.VISIBLE);
    Animation anim = new Rotate3dAnimation(-90f, 0, this.getWidth() / 2,
        this.getWidth() / 2);
    anim.setDuration(600);
    anim.setFillAfter(true);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.setAnimationListener(new RotateEndListener(this));
    anim.startNow();
    newAdView.startAnimation(anim);
    Log.i("ADNET-AD", "display the ad successfully.");
    fetching = false;
  }

  /**
   * 获取设备型号
   */
  public static String getDeviceModel() {
    return android.os.Build.MODEL;
  }

  public static String getDeviceId() {
    // Build.ID is the build's label, shared by devices on the same build, not a per-device
    // identifier.
    return android.os.Build.ID;
  }

  /**
   * 获取SDK版本号
   */
  public static String getCaseeSDKVersion() {
    // Sent as sdkvs in every online parameter query.
    return "3.6";
  }

  /**
   * 获取本地存储的参数
   */
	public static String getLocalParams(Context context, String paramName,
			String defaultValue) {
		// Reads from the shared LocalParamStore instance, passing defaultValue through to it.
		LocalParamStore store = LocalParamStore.getInstance(context);
		return store.get(paramName, defaultValue);
	}
 
   /**
    * 获取服务器端参数
    * @param siteID  站点ID
    * @param paramName 想要获取的参数名称
    */
	public static String getOnlineParams(Context context, String siteID,
			String paramName) {
		// Uses the default channel id and asks for a single key.
		return getOnlineParams(context, siteID, paramName, defaultCid, null);
	}  
	/**
	 * 获取服务器端的参数
	 * @param siteID  站点ID
	 * @param paramName  想要获取的参数名称
	 * @param cid         渠道号码
	 * @param getAll     传入"getall"时获取所有参数
	 */
	public static String getOnlineParams(Context context, String siteID,
			String paramName, String cid, String getAll) {
		// Returns an empty string on any failure, such as a blank key, a non-200 response, or an
		// I/O or JSON error. A null context or an invalid site ID throws instead.
		String result = "";
		Boolean all = false;
		if (getAll != null && getAll.equals("getall")) {
			all = true;
		} // 传递该参数的话将会获取所有的参数
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		if (siteID == null) {
			throw new IllegalArgumentException("set ID == null");
		}
		if (siteID.trim().equals("")) {
			throw new IllegalArgumentException("set ID is empty");
		}
		if (siteID.length() != 32) {
			throw new IllegalArgumentException(
					"the length of set ID must be 32");
		}
		// Only versionName is URL-encoded; siteID, cid, package name and key are appended as
		// given.
		String url = "http://wap.adnet.example:88/sdkupdate/getv.php" + "?sid=" + siteID;
		url += "&cid=" + cid;
		url += "&sdkvs=" + getCaseeSDKVersion();
		url += "&pacname=" + context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			// A NameNotFoundException drops avn and avc, but the request still goes out.
			String versionName = URLEncoder.encode(info.versionName);
			int versionCode = info.versionCode;
			url += "&avn=" + versionName;
			url += "&avc=" + versionCode;
		} catch (NameNotFoundException e) {
		}
		if (all == false) { // 非获取所有的情况才进行
			// A single-key request with a blank name returns empty without any network call.
			if (paramName == null || paramName.trim().equals("")) {
				return "";
			}
			url += "&key=" + paramName;
		}

		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			conn = openConnection(context, url);
			if (conn != null) {
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line breaks, so a multi-line body is joined into one string
				// before parsing.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				Log.i("result", "connect");
				if (all == false) {
					// A single-key response carries its value in the app_value field.
					result = parseJsonValue(result, "app_value");
				}
			}
		} catch (Exception e) {
			return "";
		} finally {
			// Disconnects, then closes the reader; an IOException from close is ignored.
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (null != reader) {
					reader.close();
					reader = null;
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	static String getEffectiveCid() {
		// Falls back to defaultCid while no non-blank cid has been set.
		return (CaseeAdView.cid != null && !CaseeAdView.cid.trim().equals("")) ? CaseeAdView.cid
				: defaultCid;
	}

	static synchronized boolean isUpdating() {
		return updating;
	}

	private void startRefreshTimer() {
		// Only logs a warning for the sample site ID; the ad flow carries on.
		if (appId != null && "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equalsIgnoreCase(appId)) {
			Log.w("ADNET-AD","You are using the sample site ID. Before release your application, please use a formal site id which you get from ADNET.");
		}
		Log.i("ADNET-AD", "start to show ad: appid - " + appId + "; isTesting - "
				+ testing + "; interval - " + this.refreshInterval);
		// The bootstrap and logger are initialised on every call, including restarts from
		// FetchAdThread.
		SdkBootstrap.init(getContext());
		SdkLogger.init();
		// Schedules only when the interval is positive, the view is attached and no timer exists.
		// The first RefreshTask runs at once (delay 0), then every refreshInterval ms. To apply a
		// new interval, callers stop the old timer first.
		if (this.refreshInterval > 0 && attached) {
			if (this.refreshTimer == null) {
				this.refreshTimer = new Timer();
				this.refreshTimer.schedule(new RefreshTask(this), 0,this.refreshInterval);
			}
		}
	}

	private void stopRefreshTimer() {
		// Cancelling and nulling lets startRefreshTimer create a fresh Timer, since a cancelled
		// Timer cannot be scheduled again.
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
	}

  /**
   * display ad
   * 
   */
  final void showAd() {
    // A fetch needs the view to be unpaused, idle, attached and visible. fetching is set before
    // the thread starts, so a second call in between is ignored.
    if (!isPaused() && !fetching) {
      Log.d("ADNET-AD", "==================showAd()================");
      if (handler == null) {
        handler = new Handler();
      }
      if (attached == false) {
        Log.i("ADNET-AD", "View is not add to screen,please add the view to the screen");
        return;
      } else if (this.getVisibility() != View.VISIBLE) {
        Log.i("ADNET-AD", "View is invisible,the ad is not shown.");
        return;
      }
      fetching = true;
      new FetchAdThread().start();
    }
  }

  public static void updateLocalParams(Context context, String siteId) {
    // Uses the default channel id.
    CaseeAdView.updateLocalParams(context, siteId, defaultCid);
  }

  public static void updateLocalParams(Context context, String siteId,
      String cid) {
    // Returns at once; the update runs on a new thread.
    new Thread(new LocalParamsUpdater(context, siteId, cid)).start();
  }

  public float getTextSize() {
    return textSize;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  void setPaused(boolean value) {
    // While paused, showAd does nothing.
    paused = value;
  }

  public int getTextColor() {
    return this.textColor;
  }

  public AdData getAd() {
    return this.ad;
  }

  public boolean isVertical() {
    return this.vertical;
  }

  public int getAdViewWidth() {
    return this.adViewWidth;
  }

  public int getAdViewHeight() {
    return adViewHeight;
  }

  class FetchAdThread extends Thread {

    /**
     * Runs the blocking fetch off the UI thread and makes the listener calls from this thread.
     */
    public void run() {
      ad = AdFetcher.fetchAd(getContext(), CaseeAdView.this);
      // On failure, the first fetch calls onFailedToReceiveAd and a fetch after a success calls
      // onFailedToReceiveRefreshAd. After an earlier failure nothing is called, so a run of
      // failures reports once.
      if (ad == null) {
        fetching = false;
        if(listener!=null){
          if(refreshed==null){
            refreshed = new Boolean(false);
            listener.onFailedToReceiveAd(CaseeAdView.this);
          }else if(refreshed){
            refreshed = new Boolean(false);
            listener.onFailedToReceiveRefreshAd(CaseeAdView.this);
          }
        }
        Log.i("ADNET-AD", "cannot fetch ad.");
        return;
      }
      // On success after an earlier success, onReceiveRefreshAd fires. Otherwise, on the first
      // fetch or after a failure, onReceiveAd fires and refreshed becomes true.
      if (listener != null) {
          if(refreshed!=null && refreshed){
            if(refreshed){
              refreshed = new Boolean(true);
              listener.onReceiveRefreshAd(CaseeAdView.this);
            }
          }else{
            refreshed = new Boolean(true);
            listener.onReceiveAd(CaseeAdView.this);
          }
      }
      Log.i("ADNET-AD", "fetch an ad successfully.");

      // A positive ad interval replaces the current one and restarts the timer, for example 60000
      // while running at 30000. -1 restores the configured default, and 0 or other negatives leave
      // the interval unchanged. A restart runs the next RefreshTask at once because of the zero
      // delay.
      if (ad.getRefreshInterval() > 0) {
        if (refreshInterval != ad.getRefreshInterval()) {
          refreshInterval = ad.getRefreshInterval();
          stopRefreshTimer();
          startRefreshTimer();
        }
      } else if (ad.getRefreshInterval() == -1) {
        if (refreshInterval != defaultRefreshInterval) {
          refreshInterval = defaultRefreshInterval;
          stopRefreshTimer();
          startRefreshTimer();
        }
      }

      // prepare runs on this background thread before display work is posted to the handler's
      // thread.
      ad.prepare();
      handler.post(new AdDisplayRunnable(this));
    }
  }

  /**
   * Starts the timer once per attach; the attached flag guards against a second start.
   */
  @Override
  protected void onAttachedToWindow() {
    SdkLogger.d("onAttachedToWindow");
    if (!attached) {
      attached = true;
      startRefreshTimer();
    }
  }

  /**
   * Always stops the timer, so refreshing halts while detached; a later attach starts a new one.
   */
  @Override
  protected void onDetachedFromWindow() {
    SdkLogger.d("onDetachedFromWindow");
    if (attached) {
      attached = false;
    }
    stopRefreshTimer();
  }

  /**
   * Sets the strip thickness by density: 24 px below 1, 48 px at 1 and 72 px above. Vertical mode
   * uses it as the width with the measured height. Otherwise the width is measured and the height
   * is the strip size, capped by a positive layout height. For example, density 1.5 gives 72, a
   * layout height of 40 caps it to 40, and since 40 lies between 2 and 47, textSize becomes 13.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    SdkLogger.d("onMeasure");
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int adHeight;
    if (this.density < 1) {
      adHeight = 24;
    } else if (this.density == 1) {
      adHeight = 24 * 2;
    } else {
      adHeight = 24 * 3;
    }
    if (this.vertical) {
      this.adViewWidth = adHeight;
      this.adViewHeight = this.getMeasuredHeight();
    } else {
      this.adViewWidth = this.getMeasuredWidth();
      this.adViewHeight = adHeight;
      // WRAP_CONTENT and MATCH_PARENT are negative, so only an exact height caps the strip.
      int tmp = this.getLayoutParams().height;
      if (tmp > 0) {
        this.adViewHeight = Math.min(adHeight, tmp);
      }
      if (this.adViewHeight < 48 && this.adViewHeight > 1) {
        this.textSize = 13;
      }
    }
    this.setMeasuredDimension(this.adViewWidth, this.adViewHeight);
  }

  boolean isPaused() {
    return paused;
  }

  public void setAdViewHeight(int adViewHeight) {
    this.adViewHeight = adViewHeight;
  }

  public void setAdViewWidth(int adViewWidth) {
    this.adViewWidth = adViewWidth;
  }

  /**
   * Stores the colour so swapAd and setVisibility can reapply it after the view was made
   * transparent.
   */
  @Override
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    super.setBackgroundColor(backgroundColor);
  }

  /**
   * Static, so it sets the flag for every instance.
   */
  public void setFirst(boolean first) {
    CaseeAdView.first = first;
  }

  public void setListener(AdListener listener) {
    synchronized (this) {
      this.listener = listener;
    }
  }

  public void setTextColor(int textColor) {
    // Also recolours the ad on screen, if any.
    this.textColor = textColor;
    if (adContainer != null) {
      adContainer.applyTextColor(textColor);
    }
  }

  /**
   * Returns early when the visibility is unchanged. The background shows only for a non-GONE state
   * with an ad on screen; otherwise it is transparent. The ad container follows the same
   * visibility, and turning VISIBLE before any ad has been shown calls showAd.
   */
  @Override
  public void setVisibility(int visibility) {
    if (visibility == super.getVisibility()) {
      return;
    }
    if (visibility != View.GONE && adContainer != null) {
      super.setBackgroundColor(backgroundColor);
    } else {
      super.setBackgroundColor(Color.TRANSPARENT);
    }
    if (adContainer != null) {
      adContainer.setVisibility(visibility);
    }

    super.setVisibility(visibility);
    if (visibility == View.VISIBLE && adContainer == null) {
      showAd();
    }
  }

  public boolean isFirst() {
    return CaseeAdView.first;
  }

  /**
   * Casts the context to Activity, so the view must be created with an Activity context. Returns 1
   * when the width is less than the height, and 2 otherwise, including square screens.
   */
  public int getOrientation() {
    Activity act = (Activity) context;
    // define device orientation
    int orientation;
    if (CaseeAdView.getScreenWidth(act) < CaseeAdView.getScreenHeight(act)) {
      // vertical screen
      orientation = 1;
    } else {
      // horizontal screen
      orientation = 2;
    }
    return orientation;
  }

  /**
   * Runs on the handler's thread. It adds a container for the current ad at full width and
   * adViewHeight, and makes it the current container before animating. After that, the old
   * container is reachable only through swapAd's argument.
   */
  class AdDisplayRunnable implements Runnable {
    AdDisplayRunnable(FetchAdThread thread) {
    }

    public void run() {
      AdContainerView newAd = new AdContainerView(CaseeAdView.this, ad);
      addView(newAd, new LayoutParams(LayoutParams.MATCH_PARENT, adViewHeight));
      AdContainerView oldAd = adContainer;
      adContainer = newAd;
      swapAd(oldAd, newAd);
    }
  }
}
