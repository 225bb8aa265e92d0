/*
 * Timer callback that reposts showAd to the view's handler, so the ad reload runs on that
 * handler's thread instead of the Timer thread.
 */
package cn.evranex.adsdk;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  private final CaseeAdView view;

  RefreshTask(CaseeAdView view) {
    this.view = view;
  }

  public void run() {
    view.handler.post(new Runnable() {
      public void run() {
        view.showAd();
      }
    });
  }
}
