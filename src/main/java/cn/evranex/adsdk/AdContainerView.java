/*
 * Builds the row that shows one ad inside CaseeAdView: an optional image, then the ad text, using
 * the host view's background colour, text colour and text size. Tapping the row opens the ad's
 * link with an ACTION_VIEW intent. applyTextColor lets the host restyle the text after the row is
 * built.
 */
package cn.evranex.adsdk;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class AdContainerView extends LinearLayout {
  private TextView textView;

  AdContainerView(CaseeAdView view, final AdData ad) {
    super(view.getContext());
    setBackgroundColor(view.getBackgroundColor());
    setGravity(Gravity.CENTER_VERTICAL);
    // The image is added only when AdData.prepare managed to decode a bitmap, so a failed image
    // download leaves a row with text only.
    if (ad.getBitmap() != null) {
      ImageView image = new ImageView(getContext());
      image.setImageBitmap(ad.getBitmap());
      addView(image);
    }
    textView = new TextView(getContext());
    textView.setText(ad.getText());
    textView.setTextColor(view.getTextColor());
    textView.setTextSize(view.getTextSize());
    addView(textView);
    setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that may not be an Activity.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(ad.getLink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    });
  }

  void applyTextColor(int color) {
    textView.setTextColor(color);
  }
}
