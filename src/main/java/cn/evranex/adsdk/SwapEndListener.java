/*
 * Base end listener for ad-swap animations. It holds the host view plus the outgoing and incoming
 * ads. When the animation ends, it posts itself to the view, and a subclass's run decides the next
 * step. The start and repeat callbacks do nothing.
 */
package cn.evranex.adsdk;

import android.view.animation.Animation;

/** Runs the next swap step (run()) posted, outside the animation callback. */
class SwapEndListener implements Animation.AnimationListener, Runnable {
  final CaseeAdView view;
  final AdContainerView oldAd;
  final AdContainerView newAd;

  SwapEndListener(CaseeAdView view, AdContainerView oldAd,
      AdContainerView newAd) {
    this.view = view;
    this.oldAd = oldAd;
    this.newAd = newAd;
  }

  public void onAnimationStart(Animation animation) {
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationEnd(Animation animation) {
    view.post(this);
  }

  public void run() {
  }
}
