/*
 * Category menu page. Each of six tiles maps to a fixed category id and a title string. A tap
 * opens ClassifyListActivity with those values as extras. Id "2" is the exception: it opens
 * WaterFallActivity on Honeycomb (API 11) and above, and LoveImageActivity below that.
 */
package com.rennonix.dunkeng.ui.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.utils.LogUtil;
import com.yiyu.waterfall.WaterFallActivity;

/*
 * 类目页面（ClassifyMain.java）
 */
public class ClassifyMain extends BaseView implements View.OnClickListener {
   
	 private LinearLayout rl_classify1;
	 private LinearLayout rl_classify2;
	 private LinearLayout rl_classify3;
	 private LinearLayout rl_classify4;
	 private LinearLayout rl_classify5;
	 private LinearLayout rl_classify6;
	 
	 
	 
	 
	/**
	 * The layout is inflated by the superclass constructor, so initUI can look up views straight
	 * away.
	 */
	public ClassifyMain(BaseActivity context) {
		super(context, R.layout.classify_main);
		initUI();
		LogUtil.v("12233");
		
		LogUtil.v("1223334");
	}
	
	
	private void initUI(){
	     TextView mTextView=(TextView) findViewById(R.id.tv_title);
	     mTextView.setVisibility(View.VISIBLE);
	     mTextView.setText(R.string.title_classify);
	     
         // Each tile registers this object as its click listener, and onClick tells the tiles
         // apart by view id.
         rl_classify1=(LinearLayout) findViewById(R.id.rl_classify1);         
         rl_classify1.setOnClickListener(this);
    
         rl_classify2=(LinearLayout) findViewById(R.id.rl_classify2);
	     rl_classify2.setOnClickListener(this);
		
         rl_classify3=(LinearLayout) findViewById(R.id.rl_classify3);
         rl_classify3.setOnClickListener(this);
		
         rl_classify4=(LinearLayout) findViewById(R.id.rl_classify4);
		 rl_classify4.setOnClickListener(this);
		 
         rl_classify5=(LinearLayout) findViewById(R.id.rl_classify5);
         rl_classify5.setOnClickListener(this);
		
         rl_classify6=(LinearLayout) findViewById(R.id.rl_classify6);
         rl_classify6.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// A click from any view not listed below keeps id "0" and an empty title, and still opens
		// the list screen with them.
		String classifyid="0";
		String classifytext="";
		switch (v.getId()) {
		case R.id.rl_classify1:
			classifyid="24";
			classifytext=vActivity.getString(R.string.classify_title1);
			
			break;
        case R.id.rl_classify2:
        	classifyid="2";
        	classifytext=vActivity.getString(R.string.classify_title2);
			
			break;
        case R.id.rl_classify3:
        	classifyid="21";
        	classifytext=vActivity.getString(R.string.classify_title3);
			break;
        case R.id.rl_classify4:
        	classifyid="23";
        	classifytext=vActivity.getString(R.string.classify_title4);
			break;
        case R.id.rl_classify5:
        	classifyid="26";
        	classifytext=vActivity.getString(R.string.classify_title5);
			break;
        case R.id.rl_classify6:
        	classifyid="22";
        	classifytext=vActivity.getString(R.string.classify_title6);
			break;

		default:
			break;
		}
		
		//美女传进去别的地址
		if("2".equals(classifyid)){
			// This branch returns early, so id "2" never reaches ClassifyListActivity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				vActivity.startActivity(new Intent(vActivity,WaterFallActivity.class));
			} else {
				vActivity.startActivity(new Intent(vActivity,LoveImageActivity.class));
			}
			return;
		}
		
				// The extras use the key constants ClassifyListActivity reads in onCreate.
				Intent mIntent=new Intent(vActivity,ClassifyListActivity.class);
				mIntent.putExtra(ClassifyListActivity.CLASSIFY_ID, classifyid);
				mIntent.putExtra(ClassifyListActivity.CLASSIFY_TITLE, classifytext);
				vActivity.startActivity(mIntent);
	}

	
	
}
