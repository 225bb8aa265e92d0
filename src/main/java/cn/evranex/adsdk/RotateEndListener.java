/*
 * Listener that holds no ads; its run is the empty base step, so nothing follows the animation's
 * end.
 */
package cn.evranex.adsdk;

class RotateEndListener extends SwapEndListener {
  RotateEndListener(CaseeAdView view) {
    super(view, null, null);
  }
}
