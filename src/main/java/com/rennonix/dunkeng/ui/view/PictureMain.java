/*
 * Shows a paged list of picture items for one of three categories, picked from a drop-down under
 * the title. Each list or count request returns a flag from HttpRequest, and
 * onHttpSuccess/onHttpFail pass a reply on to mHandler only when its flag matches the latest
 * stored one. mHandler parses the JSON, rebuilds or extends the shared items list with ad items
 * mixed in, and stores page 1 in shared preferences so the next construction can show it straight
 * away. Operations reported back by PictureAdapter through onOperate send count requests, and a
 * successful reply updates that item's counts and the local collection.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.ui.XListView.IXListViewListener;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureMain extends BaseView implements OnClickListener, PictureOnOperate{
	
	private Animation animDismiss;
	private Animation animShow;
	private LinearLayout ll_select;
	private TextView tv_title;
	private TextView tv_select1;
	private TextView tv_select2;
	
	/**
	 * Category sent as the type argument of contentlist: 1, 2 or 3, changed only by select().
	 */
	private int current_select = 1;
	private XListView listview;
	private ArrayList<ContentBeen> items;
	private PictureAdapter adapter;
	/**
	 * The page last requested, or the last one loaded after a failed load-more. When it is 1, the
	 * next successful response replaces the whole list.
	 */
	private int pageNo = 1;
	
	private final int LIST_REQUEST_SUCCESS = 1001;
	private final int LIST_REQUEST_FAIL = 1002;
	/**
	 * Flag of the latest list request; a reply with any other flag never reaches the list, so an
	 * older page reply cannot overwrite a newer one.
	 */
	private long list_flag_request = 0;
	/**
	 * Flag of the latest onOperate count request, matched the same way in onHttpSuccess.
	 */
	private long operate_flag = 0;
	private final int OPERATE_REQUEST_SUCCESS = 1003;
	/**
	 * Item passed to the latest onOperate; the count reply is applied to it.
	 */
	private ContentBeen content;
	private UMSocialService mController;
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_REQUEST_SUCCESS:
				listview.stopRefresh();
				String result = String.valueOf(msg.obj);
				if(!CommonUtil.isNull(result)){
					try {
						JSONObject json = new JSONObject(result);
						// Only status 200 changes the list; any other status on a load-more steps
						// pageNo back so the same page is asked for again.
						if(json.optInt("status") == 200){
							ArrayList<ContentBeen> tmpItems = DataModel.paramContentList(vActivity, result);
							if(pageNo == 1){
								items.clear();
								// The raw page-1 reply is stored so initUI can replay it through
								// this handler on the next construction.
								SharedPreferenceUtil.getInstance(vActivity).putString("main_picture_content", result);
							}else{
								// Later pages start with one ad item for that page number, so ads
								// sit at page boundaries.
								ContentBeen tmpBeen = DataModel.getAdContent(vActivity, pageNo);
								if(tmpBeen != null){
									items.add(tmpBeen);
								}
							}
							int total = json.optInt("allpage");
							if(tmpItems != null && tmpItems.size() > 0){
								items.addAll(tmpItems);
							}
							
							if(pageNo == 1){
								// On page 1 the ad goes at index 5, after the fifth item, and only
								// when there are more than five: with 8 items it becomes the sixth
								// entry and the list grows to 9; with exactly 5 no ad is added.
								ContentBeen tmpBeen = DataModel.getAdContent(vActivity, pageNo);
								if(items.size() > 5){
									items.add(5,tmpBeen);
								}
							}
							
							// Example: allpage 3 and pageNo 2 keeps load-more on; at pageNo 3 it
							// is switched off.
							if(total > pageNo){
								listview.setPullLoadEnable(true);
							}else{
								listview.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						}else if(pageNo > 1){
							pageNo--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case LIST_REQUEST_FAIL:
				listview.stopRefresh();
				// A failed load-more asks for the same page next time.
				if(pageNo > 1){
					pageNo--;
				}
				break;
			case OPERATE_REQUEST_SUCCESS:
				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					if(json.optInt("status") == 200){
						adapter.notifyDataSetChanged();
						int type = json.optInt("type");
						if(content != null){
							// countOperator applies the operation type to the item's counts; type
							// 4 also saves the item locally and type 5 deletes it by id.
							DataModel.countOperator(content, type);
							LogUtil.v("######ddddddddddddddd############");
							if(type == 4){
								DataModel.addContentColloct(vActivity, content);
							}else if(type == 5){
								DataModel.delContentColloct(vActivity, content.getId());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * mController is stored before initUI runs, since initUI already starts a refresh.
	 */
	public PictureMain(BaseActivity context, UMSocialService mController){
		super(context, R.layout.picture_main);
		this.mController = mController;
		initUI();
	}
	
	private void initUI() {
		animDismiss = AnimationUtils.loadAnimation(vActivity, R.anim.selecte_dismiss);
		animShow = AnimationUtils.loadAnimation(vActivity, R.anim.selecte_show);
		
		ll_select = (LinearLayout)findViewById(R.id.ll_select);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		
		tv_select1 = (TextView)findViewById(R.id.tv_select1);
		tv_select1.setOnClickListener(this);
		
		tv_select2 = (TextView)findViewById(R.id.tv_select2);
		tv_select2.setOnClickListener(this);
		
		listview = (XListView)findViewById(R.id.listview);
		
		findViewById(R.id.btn_flesh).setOnClickListener(this);
		
		items = new ArrayList<ContentBeen>();
		adapter = new PictureAdapter(vActivity, vInflater, items, this);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setDivider(null);
		listview.setXListViewListener(new IXListViewListener() {
			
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
		
		// A cached page 1 goes through the same LIST_REQUEST_SUCCESS path with pageNo still 1, so
		// it fills the list the same way a fresh reply does; without a cache the header is opened
		// to 120 so the refresh indicator shows.
		String cacheResult = SharedPreferenceUtil.getInstance(vActivity).getString("main_picture_content");
		if(!CommonUtil.isNull(cacheResult)){
			Message msg = new Message();
			msg.what = LIST_REQUEST_SUCCESS;
			msg.obj = cacheResult;
			mHandler.sendMessage(msg);
		}else{
			listview.updateHeaderHeight(120);
		}
		
		// Index 0 keeps the current category, sets the labels and starts a refresh.
		select(0);
	}
	
	/**
	 * Index 1 and 2 mean tv_select1 or tv_select2 was tapped, and the tapped label becomes the new
	 * category: the title shows the current tab and the two options show the other two in
	 * ascending order. Trace: current 1, options tab2/tab3; tapping select1 (tab2) gives current 2
	 * with options tab1/tab3; tapping select2 (tab3) then gives current 3 with options tab1/tab2.
	 */
	private void select(int index){
		int text1,text2,text3;
		if(index == 1){
			if(current_select == 1){
				text1 = R.string.picture_tab2;
				text2 = R.string.picture_tab1;
				text3 = R.string.picture_tab3;
				current_select = 2;
			}else if(current_select == 2){
				text1 = R.string.picture_tab1;
				text2 = R.string.picture_tab2;
				text3 = R.string.picture_tab3;
				current_select = 1;
			}else{
				text1 = R.string.picture_tab1;
				text2 = R.string.picture_tab2;
				text3 = R.string.picture_tab3;
				current_select = 1;
			}
		}else if(index == 0){
			// refresh keeps the current tab
			if(current_select == 1){
				text1 = R.string.picture_tab1;
				text2 = R.string.picture_tab2;
				text3 = R.string.picture_tab3;
				current_select = 1;
			}else if(current_select == 2){
				text1 = R.string.picture_tab2;
				text2 = R.string.picture_tab1;
				text3 = R.string.picture_tab3;
			}else{
				text1 = R.string.picture_tab3;
				text2 = R.string.picture_tab1;
				text3 = R.string.picture_tab2;
			}
		}else{
			if(current_select == 1){
				text1 = R.string.picture_tab3;
				text2 = R.string.picture_tab1;
				text3 = R.string.picture_tab2;
				current_select = 3;
			}else if(current_select == 2){
				text1 = R.string.picture_tab3;
				text2 = R.string.picture_tab1;
				text3 = R.string.picture_tab2;
				current_select = 3;
			}else{
				text1 = R.string.picture_tab2;
				text2 = R.string.picture_tab1;
				text3 = R.string.picture_tab3;
				current_select = 2;
			}
		}
		// Labels are applied before the drop-down is hidden and the list refreshed for the new
		// category.
		tv_title.setText(text1);
		tv_select1.setText(text2);
		tv_select2.setText(text3);
		pageSelectDismiss();
		listview.startRefresh();
	}

	/**
	 * Each request sends a random day as the date argument; storing the new flag makes any earlier
	 * list request's reply ignored.
	 */
	private void requestData(int pageno) {
		String date = randomDay();
		list_flag_request = HttpRequest.contentlist(vActivity,Config.APPID, Common.getInstance().getUid(vActivity), current_select,date,pageno);
	}
	
	/**
	 * Picks a day between 2013-10-01 and today as yyyy-MM-dd, falling back to today when
	 * randomDate returns null.
	 */
	private String randomDay(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date randomDate =  randomDate("2013-10-01", format.format(new Date()));
		if(randomDate == null) {
			return format.format(new Date());
		}
		return format.format(randomDate);
	}

	/**
	 * 取得指定范围内的日期，随机数
	 */
	private Date randomDate(String beginDate,String endDate){

		// Returns null if either string fails to parse or the start is not before the end.
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date start = format.parse(beginDate);
			Date end = format.parse(endDate);
			
			if(start.getTime()>=end.getTime()){
				return null;
			}

			long date = random(start.getTime(),end.getTime());

			return new Date(date);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private long random(long begin,long end){
		// Example: begin 0, end 1000 and Math.random() 0.4 give 400. Since Math.random() is below
		// 1 the value never reaches end, and a value equal to begin is drawn again, so the result
		// lies strictly between the bounds.
		long value = begin+(long)(Math.random()*(end-begin));
		if(value == begin || value == end){
			return random(begin,end);
		}
		return value;
	}
	
	private void pageSelectDismiss(){
		// The dismiss animation is started and the view hidden at once.
		ll_select.startAnimation(animDismiss);
		ll_select.setVisibility(View.GONE);
	}
	
	private void pageSelectShow(){
		ll_select.setVisibility(View.VISIBLE);
		// Brought to the front so the drop-down draws over the list while it animates in.
		ll_select.bringToFront();
		ll_select.startAnimation(animShow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			if(ll_select.getVisibility() == View.VISIBLE){
				pageSelectDismiss();
			}else{
				pageSelectShow();
			}
			break;
		case R.id.btn_flesh:
			listview.updateHeaderHeight(120);
			select(0);
			break;
		case R.id.tv_select1:
			listview.updateHeaderHeight(120);
			select(1);
			break;
		case R.id.tv_select2:
			listview.updateHeaderHeight(120);
			select(2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpFail(int errorCode, long flag) {
		if(flag == list_flag_request){
			mHandler.sendEmptyMessage(LIST_REQUEST_FAIL);
		}
		// Every reply is still passed to the base class, matched or not.
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if(flag == list_flag_request){
			Message msg = new Message();
			msg.what = LIST_REQUEST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}else if(flag == operate_flag){
			Message msg = new Message();
			msg.what = OPERATE_REQUEST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

	@Override
	public void onOperate(int type,ContentBeen content) {
		this.content = content;
		// content is stored first so the reply handler knows which item to update.
		operate_flag = HttpRequest.operatorCount(vActivity, Config.APPID, Common.getInstance().getUid(vActivity), type, content.getId());
	}
	
}
