// Stand-in for the linyg ad SDK: banner view that shows nothing (GONE).
package com.rennonix.linyg.banner;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AdSize size) {
		super(context);
		setVisibility(GONE);
	}
}
