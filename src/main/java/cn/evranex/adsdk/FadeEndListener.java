/*
 * When the first animation ends, hands both ads to CaseeAdView.fadeInAd for the next step of the
 * swap.
 */
package cn.evranex.adsdk;

class FadeEndListener extends SwapEndListener {
  FadeEndListener(CaseeAdView view, AdContainerView oldAd,
      AdContainerView newAd) {
    super(view, oldAd, newAd);
  }

  public void run() {
    view.fadeInAd(oldAd, newAd);
  }
}
