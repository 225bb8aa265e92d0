/*
 * Activity for writing a review of the item whose id arrives as the intent extra "id". Submitting
 * non-empty text shows a progress dialog and calls HttpRequest.sendreview; the reply with the
 * matching flag is handed to mHandler, which closes the dialog and, on status 200, shows a toast
 * and finishes, or otherwise shows the server's error. A failed request only closes the dialog, so
 * the text stays for another try. The cancel button finishes without sending.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.R;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.DialogUtil;
import com.rennonix.dunkeng.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishReview extends BaseActivity implements OnClickListener{

	public static final String PUBLISH_REVIEW_ID = "id";
	
	private String current_id;
	private EditText et_content;
	private Button btnCancel, btnPublish;
	private Dialog dialog;
	/**
	 * Flag of the latest send; replies with other flags are ignored here and only passed to the
	 * base class.
	 */
	private long flag_request = 0;
	private final int SEND_SUCCESS = 1001;
	private final int SEND_FAIL = 1002;
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				if(dialog != null){
					dialog.dismiss();
				}
				String result = String.valueOf(msg.obj);
				if(result != null){
					try {
						JSONObject json = new JSONObject(result);
						if(json.optInt("status") == 200){
							Toast.makeText(mActivity, getString(R.string.review_success), Toast.LENGTH_SHORT).show();
							finish();
						}else{
							// The whole reply object goes to showErrorMsg when status is not 200;
							// the activity stays open.
							CommonUtil.showErrorMsg(mActivity, json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
			case SEND_FAIL:
				if(dialog != null){
					dialog.dismiss();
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
		setContentView(R.layout.review_publish);
		// The id is read once and sent unchanged with every submit.
		current_id = getIntent().getStringExtra(PUBLISH_REVIEW_ID);
		initUI();
	}
	
	private void initUI(){
		et_content = (EditText)findViewById(R.id.et_content);
		
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.VISIBLE);
		// The cancel button is labelled with R.string.save, but onClick only finishes the activity
		// for it.
		btnCancel.setText(R.string.save);
		btnCancel.setOnClickListener(this);
		
		btnPublish = (Button)findViewById(R.id.btn_font);
		btnPublish.setVisibility(View.VISIBLE);
		btnPublish.setText(R.string.submit);
		btnPublish.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.publish_review);
	}
	
	private void send(String content){
		// The dialog is kept in a field so both the success and failure branches can dismiss it.
		dialog = DialogUtil.showProgressDialog(mActivity, "", getString(R.string.sending), null);
		flag_request = HttpRequest.sendreview(mActivity, Config.APPID, Common.getInstance().getUid(mActivity), current_id, content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_font:
			String content = et_content.getText().toString();
			// Empty input shows a toast and sends nothing.
			if(CommonUtil.isNull(content)){
				Toast.makeText(mActivity, R.string.data_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			send(content);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onHttpFail(int errorCode, long flag) {
		if(flag_request == flag){
			mHandler.sendEmptyMessage(SEND_FAIL);
		}
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if(flag_request == flag){
			Message msg = new Message();
			msg.what = SEND_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}
}
