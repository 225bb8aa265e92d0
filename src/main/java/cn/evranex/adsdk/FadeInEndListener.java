/*
 * Listener that holds no ads; its run is the base class's empty step, so the animation's end
 * triggers nothing.
 */
package cn.evranex.adsdk;

class FadeInEndListener extends SwapEndListener {
  FadeInEndListener(CaseeAdView view) {
    super(view, null, null);
  }
}
