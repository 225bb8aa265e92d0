/*
 * Turns a list of ContentBeen entries into feed rows for a list view, choosing per row between a
 * promotional layout and a content layout by the item's type. getView reuses inflated rows through
 * ItemHolder, sizes the content image from the screen width and the item's aspect ratio, and wires
 * taps for love, collect, share, review and image viewing. Love and collect marks come from two
 * preference strings that notifyDataSetChanged reloads and checkOperator searches, so the icons
 * stay unpressed until that method first runs. Love, collect and share taps are reported to the
 * PictureOnOperate callback as numeric operation codes.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.media.UMImage;
import com.rennonix.dunkeng.BaseApplication;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.ui.AnimationController;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.diy.DiyManager;

import java.util.ArrayList;

public class PictureAdapter extends BaseAdapter {

	/**
	 * Hosting Activity, used for screen metrics, preferences, resources and starting other
	 * activities.
	 */
	private Activity context = null;

	private ArrayList<ContentBeen> items;

	private LayoutInflater vInflater;

	/**
	 * Screen width in pixels, read once in the constructor and used as the width of every content
	 * image.
	 */
	private int width;

	private PictureOnOperate onOperate;
	
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * Copy of the "operator_love" preference, holding "#id#" markers; empty until
	 * notifyDataSetChanged runs.
	 */
	private String strLove = "";

	/**
	 * Copy of the "operator_collect" preference in the same "#id#" form.
	 */
	private String strColloct = "";
	
	@SuppressWarnings("unused")
	private AnimationController animController;

	/**
	 * The list is kept by reference, so callers change it in place and then call
	 * notifyDataSetChanged.
	 */
	public PictureAdapter(Activity context, LayoutInflater vInflater,
			ArrayList<ContentBeen> _items, PictureOnOperate _onOperate) {
		items = _items;
		this.context = context;
		this.vInflater = vInflater;
		onOperate = _onOperate;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		imageLoader = ImageLoader.getInstance();
		// Shows a stub drawable while loading, caches in memory and on disc, and fades the result
		// in over 300 ms.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_small)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		animController = new AnimationController();
		
	}

	@Override
	public void notifyDataSetChanged() {
		// Both strings are reloaded before super, so the getView calls that the super call
		// triggers already see the new marks.
		strLove = SharedPreferenceUtil.getInstance(context).getString(
				"operator_love");
		LogUtil.v("strLove:" + strLove);
		strColloct = SharedPreferenceUtil.getInstance(context).getString(
				"operator_collect");
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no getView calls happen for it.
		return items != null ? items.size() : 0;
	}
	

	@Override
	public ContentBeen getItem(int index) {
		return  items.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		final ItemHolder holder;
		if (convertView == null) {
			convertView = vInflater.inflate(R.layout.weibo_item, null);
			holder = new ItemHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvLove = (TextView) convertView.findViewById(R.id.tv_love);
			holder.tvCollect = (TextView) convertView
					.findViewById(R.id.tv_collect);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_share);
			holder.tvReview = (TextView) convertView
					.findViewById(R.id.tv_review);
			holder.tvContet = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.btnGif = (Button) convertView.findViewById(R.id.btn_gif);
			holder.ad_layout = (LinearLayout) convertView.findViewById(R.id.ll_ad);
			holder.weibo_layout = (LinearLayout) convertView.findViewById(R.id.ll_weibo);
			holder.tv_adtitle = (TextView) convertView.findViewById(R.id.tv_adtitle);
			holder.tv_adcontent = (TextView) convertView.findViewById(R.id.tv_adcontent);
			holder.iv_ad_image = (ImageView) convertView.findViewById(R.id.iv_ad_image);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		
		final ImageView iv_icon = holder.ivImage;
		final ContentBeen item = getItem(position);
		//广告隐藏
		holder.ad_layout.setVisibility(View.GONE);
		// Both layouts are reset here because a recycled row may still show the other kind.
		holder.weibo_layout.setVisibility(View.VISIBLE);
		// A null item returns the row with the content layout shown and nothing rebound.
		if(item == null) {
			return convertView;
		} else {
			// Type 1 selects the promotional layout; any other type is bound as content.
			if(item.getType() == 1) {///广告
				holder.ad_layout.setVisibility(View.VISIBLE);
				holder.weibo_layout.setVisibility(View.GONE);
				holder.tv_adtitle.setText(item.getAdName());
				holder.tv_adcontent.setText(item.getAdContent());
				// A recycled content row keeps its tap; the promo row opens nothing outside its image.
				convertView.setOnClickListener(null);
				//有本地广告的图片
				if(item.getAdLocalImage() != null){
					holder.tv_adcontent.setVisibility(View.GONE);
					holder.iv_ad_image.setImageDrawable(item.getAdLocalImage());
					holder.iv_ad_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// If the package is missing, a download task is started using the
							// launcher icon and a notification is bound to it; otherwise the
							// installed app is launched.
							if(!CommonUtil.isClientInstalled(context, item.getPackageName())) {
								Bitmap icon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
								ApkLoadTask task = new ApkLoadTask(context, item.getDownloadUrl(), item.getAdName(), icon);
								task.submit();
								DownloadNotification notification = new DownloadNotification(context, null);
								notification.bind(task);
							} else {
								CommonUtil.launchClient(context, "", item.getPackageName(), false);
							}
						}
					});
				} else {//用线上的图片
					holder.tv_adcontent.setVisibility(View.VISIBLE);
					// Without a local image the ad text stays visible, the image is loaded from
					// the item's URL, and a tap hands the ad id to DiyManager.downloadAd.
					imageLoader.displayImage(item.getBigimage(), holder.iv_ad_image, options);	
					holder.iv_ad_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							DiyManager.downloadAd(context, item.getAdId());
						}
					});
				}
				 
			} else {//普通内容
				// Times are in seconds; the long literal keeps the product in long, since e.g.
				// 1,500,000,000 × 1000 exceeds the int range. The same time is formatted twice
				// with two CommonUtil format selectors.
				holder.tvDate.setText(CommonUtil.longToTime(
						item.getTime() * 1000L, 5));
				holder.tvTime.setText(CommonUtil.longToTime(
						item.getTime() * 1000L, 14));
				holder.tvContet.setText(item.getContent());

				// The mark is captured at bind time, so a tap sends 2 when already loved and 1
				// otherwise; the icon only changes after the next notifyDataSetChanged rebinds the
				// row.
				final boolean booLove = checkOperator(
						1, item.getId());
				if (booLove) {
					holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.love_icon_press, 0, 0, 0);
				} else {
					holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.love_icon, 0, 0, 0);
				}
				holder.tvLove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (booLove) {
							onOperate.onOperate(2,
									item);
						} else {
							onOperate.onOperate(1, item);
						}
					}
				});
				
				// Negative counts are shown as 0, as are the other counters below.
				holder.tvLove.setText(String.valueOf(item.getLove() < 0 ? 0
						: item.getLove()));

				// Collect follows the love pattern with codes 5 when already marked and 4
				// otherwise.
				final boolean booColloct = checkOperator(
						4, item.getId());
				if (booColloct) {
					holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.collect_icon_press, 0, 0, 0);
				} else {
					holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.collect_icon, 0, 0, 0);
				}
				holder.tvCollect.setText(String.valueOf(item.getConllet() < 0 ? 0
						: item.getConllet()));
				holder.tvCollect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (booColloct) {
							onOperate.onOperate(
									5, item);
						} else {
							onOperate
									.onOperate(4,
											item);
						}
					}
				});
		
				holder.tvReview.setText(String.valueOf(item.getReview() < 0 ? 0
						: item.getReview()));
				
				holder.tvShare.setText(String.valueOf(item.getShare() < 0 ? 0 : item.getShare()));

				final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ivImage
						.getLayoutParams();
				int w, h;
				// Height keeps the source aspect ratio, multiplying before dividing to avoid
				// integer truncation: width 1080 with a 600×400 image gives 1080*400/600 = 720.
				// Missing sizes fall back to a fixed 320 px height.
				if (item.getWidth() > 0 && item.getHeight() > 0) {
					w = width;
					h = width * item.getHeight() / item.getWidth();
				} else {
					w = width;
					h = 320;
				}
				params.width = w;
				params.height = h;
				holder.ivImage.setLayoutParams(params);
				//防止错位
				iv_icon.setImageBitmap(null);

				// The check is case-sensitive, so only URLs ending in lowercase ".gif" show the
				// button.
				if (item.getBigimage().endsWith(".gif")) {
					holder.btnGif.setVisibility(View.VISIBLE);
				} else {
					holder.btnGif.setVisibility(View.GONE);
				}
				
				// The load is bound to ivImage, sized to the computed w and h above (loadImage's
				// stand-in view is held weakly and its load dropped once collected), but once
				// loaded the view is resized to the bitmap's own dimensions. params is the same
				// object held by ivImage, so both size updates act on one instance.
				imageLoader.displayImage(item.getBigimage(), iv_icon, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String arg0, View v,
							Bitmap bm) {
							params.width = bm.getWidth();
							params.height = bm.getHeight();
							iv_icon.setLayoutParams(params);
							iv_icon.setImageBitmap(bm);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

				// Opens the review list for this item, passing its id as "cid".
				holder.tvReview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ReviewListActivity.class);
						intent.putExtra("cid",
								item.getId());
						context.startActivity(intent);
					}
				});
				    
				holder.tvShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Share text is always set; an image is attached only when the URL is
						// non-empty, and code 3 is reported right after the share panel is opened.
						BaseApplication.mController.setShareContent(item.getContent());
						if(!CommonUtil.isNull(item.getBigimage())) {
							BaseApplication.mController.setShareMedia(new UMImage(context, item.getBigimage()));
						}
						BaseApplication.mController.openShare(context, false);
						
						onOperate.onOperate(3, item);
					}
				});
				
				// Routes by extension: ".gif" URLs open ShowGifActivity, others ShowImageActivity,
				// both with the URL as "image_url".
				holder.btnGif.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.getBigimage().endsWith(".gif")) {
							Intent gifIntent = new Intent(context, ShowGifActivity.class);
							gifIntent.putExtra("image_url", item.getBigimage());
							context.startActivity(gifIntent);
						} else {
							Intent gifIntent = new Intent(context, ShowImageActivity.class);
							gifIntent.putExtra("image_url", item.getBigimage());
							context.startActivity(gifIntent);
						}
						
					}
				});	
				
				// Tapping anywhere on a content row follows the same routing as the gif button.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.getBigimage().endsWith(".gif")) {
							Intent gifIntent = new Intent(context, ShowGifActivity.class);
							gifIntent.putExtra("image_url", item.getBigimage());
							context.startActivity(gifIntent);
						} else {
							Intent gifIntent = new Intent(context, ShowImageActivity.class);
							gifIntent.putExtra("image_url", item.getBigimage());
							context.startActivity(gifIntent);
						}
						
					}
				});
			}
		}
		
		return convertView;
	}

	/**
	 * Wrapping the id in '#' keeps partial matches out: in "#5#112#", id 112 matches but id 12
	 * does not. Only types 1 and 4 consult a string; any other type returns false.
	 */
	private boolean checkOperator(int type, String id) {
		String str = "#" + id + "#";
		if (type == 1) {
			return strLove.contains(str);
		} else if (type == 4) {
			return strColloct.contains(str);
		}
		return false;
	}

	/**
	 * Per-row cache of view lookups, stored as the row's tag so findViewById runs only when a row
	 * is inflated.
	 */
	class ItemHolder {
		TextView tvDate;
		TextView tvTime;
		TextView tvLove;
		TextView tvCollect;
		TextView tvShare;
		TextView tvReview;
		TextView tvContet;
		Button btnGif;
		ImageView ivImage;
		
		LinearLayout ad_layout;
		LinearLayout weibo_layout;
		TextView tv_adtitle;
		TextView tv_adcontent;
		ImageView iv_ad_image;
	}
}
