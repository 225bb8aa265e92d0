/*
 * Binds a list of APP entries to recommend_item rows that show each app's icon, name and
 * description. Each row's download button starts an ApkLoadTask for that app's URL and binds a
 * DownloadNotification to it. The adapter keeps the list it was given rather than a copy.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.APP;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;

import java.util.ArrayList;

/**
 * 精品推荐列表, 点击下载按钮下载应用
 */
public class RecommendAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<APP> items;

	public RecommendAdapter(Activity context, LayoutInflater inflater, ArrayList<APP> items) {
		this.context = context;
		this.inflater = inflater;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public APP getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so only a new row is inflated. Every field and the click listener are
		// set again on each bind so that nothing from the previous app remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_item, parent, false);
		}
		final APP app = getItem(position);
		// ImageLoader fills the reused ImageView asynchronously.
		ImageLoader.getInstance().displayImage(app.getIcon(), (ImageView) convertView.findViewById(R.id.iv_icon));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(app.getName());
		((TextView) convertView.findViewById(R.id.tv_desc)).setText(app.getDescription());
		// A new listener on each bind captures this row's app through the final local.
		convertView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The notification bitmap is this app's own launcher icon, not the icon of the app
				// being downloaded.
				Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
				ApkLoadTask task = new ApkLoadTask(context, app.getUrl(), app.getName(), icon);
				task.submit();
				DownloadNotification notification = new DownloadNotification(context, null);
				notification.bind(task);
			}
		});
		return convertView;
	}
}
