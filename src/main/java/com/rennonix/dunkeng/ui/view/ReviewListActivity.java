/*
 * Shows the reviews for one item, whose id arrives in the "cid" extra, in a paged XListView.
 * Refresh requests page 1 and load-more requests the next page, both through requestData, which
 * stores the request id. The matching HTTP result reaches mHandler, which ends the list's loading
 * state. It then replaces the rows for page 1 or appends them for later pages, and keeps load-more
 * enabled while pages remain. onResume starts a refresh every time, and the publish button opens
 * PublishReview for the same cid.
 */
package com.rennonix.dunkeng.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 评论列表页面
 */
public class ReviewListActivity extends BaseActivity implements View.OnClickListener {

	private String cid;
	private XListView listview;
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	/**
	 * Page of the latest request, counted from 1; onLoadMore increments it before sending, and the
	 * handler reads it to choose between clearing and appending.
	 */
	private int pageNo = 1;
	private long flag_request = 0;
	private final int LIST_SUCCESS = 1001;
	private final int LIST_FAIL = 1002;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_SUCCESS:
				// Called before parsing, so the header and footer reset even when the reply is
				// bad.
				listview.stopRefresh();
				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					if (json.optInt("status") == 200) {
						// Only page 1 drops the old rows, so a refresh rebuilds the list from the
						// top.
						if (pageNo == 1) {
							items.clear();
						}
						JSONArray list = json.getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject o = list.getJSONObject(i);
							// The server time is read as seconds and multiplied to milliseconds
							// for the formatter.
							long time = o.optLong("time") * 1000L;
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("content", o.optString("content"));
							// Types 5 and 14 give the date and the time of day, for example
							// "2013-12-02 16:05".
							map.put("time", CommonUtil.longToTime(time, 5) + " " + CommonUtil.longToTime(time, 14));
							items.add(map);
						}
						// With allpage 3, pages 1 and 2 keep load-more on, and page 3 hides the
						// footer.
						listview.setPullLoadEnable(json.optInt("allpage") > pageNo);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LIST_FAIL:
				// A failure only resets the header and footer; the rows already shown stay.
				listview.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_list);
		cid = getIntent().getStringExtra("cid");

		((TextView) findViewById(R.id.tv_title)).setText("评论");
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		Button btnPublish = (Button) findViewById(R.id.btn_font);
		btnPublish.setVisibility(View.VISIBLE);
		btnPublish.setText(R.string.publish_review);
		btnPublish.setOnClickListener(this);

		listview = (XListView) findViewById(R.id.listview);
		adapter = new SimpleAdapter(mActivity, items, android.R.layout.simple_list_item_2,
				new String[] { "content", "time" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listview.setAdapter(adapter);
		// The footer stays hidden until a reply reports more than one page.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				requestData(pageNo);
			}

			@Override
			public void onLoadMore() {
				requestData(++pageNo);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到页面都刷新第一页, 发表评论后可看到新评论
		listview.updateHeaderHeight(120);
		listview.startRefresh();
	}

	private void requestData(int pno) {
		// Storing the new id makes the callbacks ignore replies to any earlier request.
		flag_request = HttpRequest.reviewlist(mActivity, Config.APPID, Common.getInstance().getUid(mActivity), cid, pno);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_font:
			Intent intent = new Intent(mActivity, PublishReview.class);
			intent.putExtra(PublishReview.PUBLISH_REVIEW_ID, cid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFail(int errorCode, long flag) {
		if (flag_request == flag) {
			mHandler.sendEmptyMessage(LIST_FAIL);
		}
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = LIST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}
}
