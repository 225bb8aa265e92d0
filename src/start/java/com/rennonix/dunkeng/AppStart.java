/*
 * Robolectric run of the app's launcher screen that ends with a PNG of the window and a printout
 * of its visible texts. start resolves the launcher activity from the package manager and builds
 * it with setup, so the normal lifecycle runs. It then waits for the list, lays out and draws the
 * decor view, and print walks the view tree depth first.
 */
package com.rennonix.dunkeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (BaseApplication, then the manifest's launcher activity) against
 * the stub server, waits for the feed, writes target/start.png and prints the texts on screen.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Stub.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the manifest's launcher entry; asSubclass throws right away if
		// that class is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// More than two rows is taken as the feed having arrived.
		Stub.waitFor(() -> list.getAdapter().getCount() > 2);
		Thread.sleep(1000);
		Stub.waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		// Measures and lays out the root at the window's current size so the bitmap shows the
		// views as they stand now.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		print(root);
	}

	private static void print(View view) {
		// Hidden or zero-height views are skipped together with their whole subtrees, which leaves
		// out GONE footers and collapsed headers.
		if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
			return;
		}
		// Empty texts are skipped; buttons are TextViews, so their labels print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
