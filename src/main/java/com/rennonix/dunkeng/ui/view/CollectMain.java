/*
 * Favourites page that lists locally saved content from the database in pages of 20. A refresh or
 * load-more starts a background thread that reads one page and posts it to mHandler. The handler
 * replaces or appends items on the main thread, shows the empty view when page 1 is empty, and
 * enables load-more only after a full page. Item actions other than type 4 go to the server
 * through onOperate. A successful type-5 reply deletes the item from the database and from the
 * list.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/*
 * 收藏页面（CollectMain.java）
 */
public class CollectMain extends BaseView implements View.OnClickListener, PictureOnOperate {


    private XListView listview;
    private int pageNo=1;
    private ArrayList<ContentBeen> items;
    private PictureAdapter adapter;
    private final int FLESH_ADAPTER=1003;
    
  public CollectMain(BaseActivity context) {
    super(context, R.layout.collect_main);
    initUI();
  }

  private void initUI(){
	  TextView mTextView=(TextView) findViewById(R.id.tv_title);
	  mTextView.setVisibility(View.VISIBLE);
	  mTextView.setText(R.string.title_collect);
	  
	  
	  findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
	  findViewById(R.id.btn_flesh).setOnClickListener(this);
	  
	  listview=(XListView) findViewById(R.id.listview);
	  items=new ArrayList<ContentBeen>();
	  
	  adapter=new PictureAdapter(vActivity, vInflater, items,this);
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
  
	  // The header is shown at 120 px before the first refresh, the same as the refresh button
	  // does.
	  listview.updateHeaderHeight(120);
	  listview.startRefresh();
  
}
  
  // 在子线程中从本地数据库分页读取收藏内容
  private void requestData(final int pageno){
		  new Thread(){
			  public void run() {
				  super.run();
				  
				  // Offset is (pageno-1)*20; page 3 reads rows 40..59.
				  ArrayList<ContentBeen> list=DataModel.getContentFromDB(vActivity, (pageno-1)*20, 20);
				  Message msg=new Message();
				  msg.obj=list;
				  msg.what=LIST_REQUEST_SUCCESS;
				  // The database read runs on the worker thread, but the list is changed only when
				  // mHandler processes this message.
				  mHandler.sendMessage(msg);
				  
			  };
		  }.start();
		  
		  
	  
	  
  }

  private long list_flag_request=0;
  private final int LIST_REQUEST_SUCCESS=1001;
  
  
  
  
  @Override
public void onHttpFail(int e, long flag) {
	 super.onHttpFail(e, flag);
}
  
  @Override
public void onHttpSuccess(String result, long flag) {
	 if (flag==operator_flag) {
		Message msg=new Message();
		msg.what=FLESH_ADAPTER;
		msg.obj=result;
		mHandler.sendMessage(msg);
	}
	 super.onHttpSuccess(result, flag);
}
  
  private Handler mHandler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		
		case FLESH_ADAPTER:
			try {
				JSONObject object=new JSONObject(String.valueOf(msg.obj));
				if(object.optInt("status")==200){
					int type=object.optInt("type");
					if (content!=null) {
						DataModel.countOperator(content, type);
												
						if (type==5) {
							// 取消收藏
							DataModel.delContentColloct(
									vActivity, content.getId());
							
							Iterator<ContentBeen> itor=items.iterator();
							while (itor.hasNext()) {
								ContentBeen mContentBeen = itor.next();
								// Stops after the first match, so only one entry with that id is
								// removed.
								if (mContentBeen.getId()==content.getId()) {
									// Removing through the list instead of the iterator is
									// followed at once by break, so the loop never calls next on
									// the changed list.
									items.remove(mContentBeen);
									break;
								}
							}
						}
					}
					
					// Counts may have changed for any action type, so the adapter is refreshed
					// whenever the status is 200.
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LIST_REQUEST_SUCCESS:
			listview.stopRefresh();
			if (msg.obj!=null) {
				 ArrayList<ContentBeen> list=(ArrayList<ContentBeen>) msg.obj;
				 if(list!=null){
					 // An empty first page shows the empty view, hides the list and breaks out,
					 // skipping the load-more toggle and addAll.
					 if(pageNo==1){
						 items.clear();
						 //空提示框显示
						 if (list.size()==0) {
							findViewById(R.id.empty_content).setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							break;
						}
					 }
					 
					 // A full page of 20 means more may follow. With exactly 40 favourites, page 2
					 // still enables load-more, and page 3 returns 0 rows and disables it.
					 if(list.size()==20){
						 listview.setPullLoadEnable(true);
					 }else{
						 listview.setPullLoadEnable(false);
					 }
				 
					 items.addAll(list);
					 adapter.notifyDataSetChanged();
				 }
			}
			break;

		default:
			break;
		}
	  }
  };
  
  @Override
public void onClick(View v) {
	if (v.getId()==R.id.btn_flesh) {
		// Undoes the empty state that an empty page 1 set, so the list is visible again during the
		// refresh.
		findViewById(R.id.empty_content).setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		listview.updateHeaderHeight(120);
		listview.startRefresh();
	}
}

  private ContentBeen content;
  private long operator_flag=0;
@Override
public void onOperate(int type, ContentBeen mContentBeen) {
	// Type 4 requests are dropped here; for other types the item and request id are kept so
	// onHttpSuccess can match the reply.
	if (type!=4) {
		this.content=mContentBeen;
		operator_flag=HttpRequest.operatorCount(vActivity, Config.APPID, 
				Common.getInstance().getUid(vActivity),
				type, mContentBeen.getId());
	}
	
}
}
