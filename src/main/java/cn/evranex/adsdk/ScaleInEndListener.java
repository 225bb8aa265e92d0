/*
 * Listener that holds no ads; its run is the empty base step, so the animation's end triggers
 * nothing.
 */
package cn.evranex.adsdk;

class ScaleInEndListener extends SwapEndListener {
  ScaleInEndListener(CaseeAdView view) {
    super(view, null, null);
  }
}
