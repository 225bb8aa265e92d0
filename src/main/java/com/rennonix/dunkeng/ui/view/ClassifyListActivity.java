/*
 * Shows a paged list of content for one category, whose id and title arrive as intent extras.
 * initUI first posts any cached JSON for the category as if it were a successful response, then
 * starts a refresh. The pull listener requests page 1, or the next page, over HTTP. onHttpSuccess
 * and onHttpFail forward only responses whose flag matches the latest request to mHandler, which
 * parses the JSON on the main thread, fills the shared items list and toggles load-more. Item
 * actions from the adapter go through onOperate and return as FLESH_ADAPTER messages that update
 * counts and local favourites.
 */
package com.rennonix.dunkeng.ui.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseApplication;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.spot.SpotManager;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类目列表页面
 */
public class ClassifyListActivity extends BaseActivity implements View.OnClickListener, PictureOnOperate {

  /**
   * Extra keys that ClassifyMain fills when it opens this screen.
   */
  public static final String CLASSIFY_TITLE = "classify_title";
  public static final String CLASSIFY_ID = "classify_id";
  
  
  private String current_title="";
  //当前分类id
  private String current_id="";
  
  //当前请求页码
  private int pageNo= 1;
  
  
  private final int LIST_REQUEST_SUCCESS=1001;
  private final int LIST_REQUEST_FAIL=1002;
  
  
  private PictureAdapter adapter;
  private XListView listview;
  private ArrayList<ContentBeen> items;
  
  @Override
protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	   setContentView(R.layout.classify_list);
	   current_title=getIntent().getStringExtra(CLASSIFY_TITLE);
	   current_id=getIntent().getStringExtra(CLASSIFY_ID);
	   
	   
	   // Registers sharing platforms on the shared controller; onActivityResult passes
	   // authorisation results back to the matching SSO handler.
	   BaseApplication.mController.getConfig().supportQQPlatform(this, "http://app.example");
	   // 添加QZone平台 
	   BaseApplication.mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
	   // 添加新浪sso授权
	   BaseApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
	   // 添加腾讯微博sso授权
	   BaseApplication.mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	   
	   
	   
	   
	   initUI();
	   
	   Random random=new Random();
	   // nextInt(10) yields 0..9, so values 0..3 (4 in 10) schedule the interstitial ad after 3000
	   // ms.
	   int randomValue=random.nextInt(10);
	   
	   // 按一定概率延迟显示插屏广告
	   if (randomValue<4) {
		   mHandler.sendEmptyMessageDelayed(SHOW_AD, 3000);
	}
	   
	   
	   
	   
	   
}

  private void initUI(){
	  TextView mTextView=(TextView) findViewById(R.id.tv_title);
	  mTextView.setVisibility(View.VISIBLE);
	  mTextView.setText(current_title);
	  
	  findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
	  findViewById(R.id.btn_back).setOnClickListener(this);
	  findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
	  findViewById(R.id.btn_flesh).setOnClickListener(this);
	  
	  listview=(XListView) findViewById(R.id.listview);
	  items=new ArrayList<ContentBeen>();
	  
	  adapter=new PictureAdapter(mActivity, mInflater, items,this);
	  listview.setAdapter(adapter);
	  listview.setPullLoadEnable(false);
	  listview.setDivider(null);
	  listview.setXListViewListener(new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			pageNo=1;
			requestData(1);
		}
		
		@Override
		public void onLoadMore() {
			requestData(++pageNo);
		}
	});
  
	  // The cache key is "classify_content" plus the category id, and it is written only when page
	  // 1 loads successfully.
	  String classify_content=SharedPreferenceUtil.getInstance(mActivity).getString("classify_content"+current_id);
	  //有缓存数据时先显示缓存内容
	  if(!CommonUtil.isNull(classify_content)){
		  // The cached string goes through the same LIST_REQUEST_SUCCESS parsing as a live
		  // response; pageNo is still 1, so it fills the list from empty.
		  Message msg=new Message();
		  msg.what=LIST_REQUEST_SUCCESS;
		  msg.obj=classify_content;
		  
		  mHandler.sendMessage(msg);
	  }else{
		  //没有缓存下来数据,添加默认页面
			listview.updateHeaderHeight(120);
	  }
	  
	  listview.startRefresh();
  
}
  
  /**
   * Holds the id returned by the most recent list request; responses carrying an older id are not
   * treated as list results.
   */
  private long list_flag_request=0;
  
  private void requestData(int pageno){
	  list_flag_request=HttpRequest.classifycontent(mActivity, Config.APPID, Common.getInstance().getUid(mActivity), current_id, pageno);
	  
	  
  }
  
  /**
   * The item of the latest onOperate call, which the FLESH_ADAPTER branch updates once the server
   * replies.
   */
  private ContentBeen content;
  
  @Override
public void onHttpFail(int e, long flag) {
	 if (flag==list_flag_request){
		 mHandler.sendEmptyMessage(LIST_REQUEST_FAIL);
	 }
	 super.onHttpFail(e, flag);
}
  
  @Override
public void onHttpSuccess(String result, long flag) {
	 if (flag==list_flag_request){
		 Message msg=new Message();
		 msg.what=LIST_REQUEST_SUCCESS;
		 msg.obj=result;
		 mHandler.sendMessage(msg);
	 }else if (flag==operator_flag) {
		Message msg=new Message();
		msg.obj=result;
		msg.what=FLESH_ADAPTER;
		mHandler.sendMessage(msg);
	}
	 super.onHttpSuccess(result, flag);
}


@SuppressLint("HandlerLeak")
  private Handler mHandler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SHOW_AD:
			SpotManager.getInstance(mActivity).showSpotAds(mActivity);
			break;

		case FLESH_ADAPTER:
			try {
				JSONObject object=new JSONObject(String.valueOf(msg.obj));
				// Type 4 adds the item to local favourites and type 5 removes it, but only if
				// content was set by onOperate.
				if(object.optInt("status")==200){
					adapter.notifyDataSetChanged();
					int type=object.optInt("type");
					if (content!=null) {
						DataModel.countOperator(content, type);
						if (type == 4) {
							// 收藏
							DataModel.addContentColloct(mActivity, content);
						} else if (type==5) {
							// 取消收藏
							DataModel.delContentColloct(
									mActivity, content.getId());
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LIST_REQUEST_SUCCESS:
			LogUtil.v("tmpItems:");
			listview.stopRefresh();
			String str=String.valueOf(msg.obj);
			if (!CommonUtil.isNull(str)) {
				try {
					JSONObject object=new JSONObject(str);
					if(object.optInt("status")==200){
						
						ArrayList<ContentBeen> tmpItems=DataModel.paramContentList(mActivity, str);
						// Page 1 replaces the list and overwrites the cache with the raw response;
						// later pages only append.
						if(pageNo==1){
							items.clear();
							SharedPreferenceUtil.getInstance(mActivity).putString("classify_content"+current_id, str);
						}
						int allPage=object.optInt("allpage");
						if(tmpItems!=null&&tmpItems.size()>0){
							items.addAll(tmpItems);
						}
						
						
						// For example, with allpage 3, load-more stays on after page 2 and turns
						// off after page 3. A missing allpage reads as 0 and turns it off.
						if(allPage>pageNo){
							listview.setPullLoadEnable(true);
						}else{
							listview.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}else if(pageNo>1){
						// A non-200 answer for a later page undoes the increment, so the next
						// load-more asks for the same page again.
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
			if(pageNo>1){
				pageNo--;
			}
			break;
		default:
			break;
		}
	}
	  
  };
  
  @Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_flesh:
			//刷新内容
		listview.updateHeaderHeight(120);
		listview.startRefresh();
		break;
	case R.id.btn_back:
		finish();
		break;
	default:
		break;
	}
}

  @Override
public void finish() {
	super.finish();
}
  
  private long operator_flag=0;
  private final int FLESH_ADAPTER=1003;
  /**
   * These codes differ from 1001 and 1002, so all four messages can share mHandler.
   */
  private final int SHOW_AD=1004;
  
  @Override
public void onOperate(int type, ContentBeen mContentBeen) {
	this.content=mContentBeen;
	operator_flag=HttpRequest.operatorCount(mActivity, Config.APPID, 
			Common.getInstance().getUid(mActivity),
			type, mContentBeen.getId());
}
  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	/**使用SSO授权必须添加如下代码 */
	UMSsoHandler ssoHandler = BaseApplication.mController.getConfig()
			.getSsoHandler(requestCode);
	if (ssoHandler != null) {
		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
}
}
