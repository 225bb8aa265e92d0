/*
 * Shows a paged list of APP entries fetched with HttpRequest.recommend, with pull-to-refresh and
 * load-more. The list request's flag is stored, and only replies with that flag are posted to
 * mHandler, which parses them and replaces or extends the shared items list behind
 * RecommendAdapter. A failed or non-200 load-more steps pageNo back so the same page is asked for
 * again. A refresh starts as soon as the UI is built.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.APP;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.ui.XListView.IXListViewListener;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements
		OnClickListener {

	public static final String TAG = "RecommendActivity";

	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;

	private XListView appListView;
	private ArrayList<APP> items;
	private RecommendAdapter adapter;

	private int pageNo = 1;

	private long flag_request = 0;

	/**
	 * These are msg.what codes, not server statuses; the 200 status is checked separately on the
	 * parsed JSON.
	 */
	private final int APP_LIST_SUCCESS = 200;
	private final int APP_LIST_FAIL = -100;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case APP_LIST_SUCCESS://程序列表请求成功
				appListView.stopRefresh();
				String result = String.valueOf(msg.obj);
				if(!CommonUtil.isNull(result)){
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("status") == 200) {
							ArrayList<APP> appItems = DataModel.paramsAPP(mActivity, result);
							// Page 1 replaces the list; later pages are appended.
							if(pageNo == 1){
								items.clear();
							}
							int total = json.optInt("allpage");
							LogUtil.i("total:"+total);
							if(appItems != null && appItems.size() > 0){
								items.addAll(appItems);
							}
							// Example: allpage 4 and pageNo 4 turn load-more off.
							if(total > pageNo){
								appListView.setPullLoadEnable(true);
							}else{
								appListView.setPullLoadEnable(false);
							}
							if(items.size() == 0){
								// The toast reads "no downloadable items" and appears whenever the
								// merged list is empty after a 200 reply.
								Toast.makeText(mActivity, "没有可下载项", Toast.LENGTH_LONG).show();
							}
							adapter.notifyDataSetChanged();
						}else if(pageNo > 1){
							pageNo--;
						}
					} catch (Exception e) { }
				}
				break;
			case APP_LIST_FAIL://程序列表请求失败
				appListView.stopRefresh();
				// A failed load-more asks for the same page next time.
				if(pageNo > 1){
					pageNo--;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_main);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_recommend);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		btn_right = (Button) findViewById(R.id.btn_font);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		// The right button ends up hidden, so its listener is never reached; onClick handles only
		// back.
		btn_right.setVisibility(View.GONE);

		appListView = (XListView) findViewById(R.id.recommend_lv);
		items = new ArrayList<APP>();
		adapter = new RecommendAdapter(mActivity, mInflater, items);
		appListView.setAdapter(adapter);
		appListView.setPullLoadEnable(false);
		appListView.setDivider(null);
		appListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				requestData(pageNo);
			}

			@Override
			public void onLoadMore() {
				// pageNo is raised before the request; the handler lowers it again on failure.
				requestData(++pageNo);
			}
		});
		
		// The header is opened to 120 before startRefresh so the first load shows the refresh
		// indicator.
		appListView.updateHeaderHeight(120);
		appListView.startRefresh();
	}

	private void requestData(int pno) {
		flag_request = HttpRequest.recommend(mActivity,
				Config.APPID, Common.getInstance().getUid(mActivity), pno);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFail(int errorCode, long flag) {
		if (flag_request == flag) {// 请求失败
			mHandler.sendEmptyMessage(APP_LIST_FAIL);
		}
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag_request == flag) {// 请求成功
			Message msg = new Message();
			msg.what = APP_LIST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}
}
