/*
 * When the first scale animation ends, passes both ads and the stored index to
 * CaseeAdView.scaleInAd for the next step.
 */
package cn.evranex.adsdk;

class ScaleEndListener extends SwapEndListener {
  private final int idx;

  ScaleEndListener(CaseeAdView view, AdContainerView oldAd,
      AdContainerView newAd, int idx) {
    super(view, oldAd, newAd);
    this.idx = idx;
  }

  public void run() {
    view.scaleInAd(oldAd, newAd, idx);
  }
}
