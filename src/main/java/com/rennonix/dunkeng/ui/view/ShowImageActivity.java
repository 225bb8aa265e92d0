/*
 * Full-screen viewer on a black background for the image in the "image_url" extra, loaded through
 * ImageLoader into an ImageView built in code; a tap anywhere closes it.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 大图页面, 点击关闭
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		// Fits the view's bounds to the image's aspect ratio.
		imageView.setAdjustViewBounds(true);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image_url"), imageView);
	}
}
