/*
 * Opens the ClassifyListActivity list for category "2" with its title, by writing both extras into
 * the intent before super.onCreate runs.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Bundle;

import com.rennonix.dunkeng.R;

/*
 * 美女分类页面 (API 11 以下)
 */
public class LoveImageActivity extends ClassifyListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(CLASSIFY_ID, "2");
		getIntent().putExtra(CLASSIFY_TITLE, getString(R.string.classify_title2));
		super.onCreate(savedInstanceState);
	}
}
