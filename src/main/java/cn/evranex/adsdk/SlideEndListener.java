/*
 * Removes the old ad from CaseeAdView once its slide animation has ended.
 */
package cn.evranex.adsdk;

class SlideEndListener extends SwapEndListener {
  SlideEndListener(CaseeAdView view, AdContainerView oldAd) {
    super(view, oldAd, null);
  }

  public void run() {
    view.removeView(oldAd);
  }
}
