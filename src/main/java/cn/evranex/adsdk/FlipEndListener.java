/*
 * When the first animation ends, passes both ads to CaseeAdView.rotateAd for the next step of the
 * swap.
 */
package cn.evranex.adsdk;

class FlipEndListener extends SwapEndListener {
  FlipEndListener(CaseeAdView view, AdContainerView oldAd,
      AdContainerView newAd) {
    super(view, oldAd, newAd);
  }

  public void run() {
    view.rotateAd(oldAd, newAd);
  }
}
