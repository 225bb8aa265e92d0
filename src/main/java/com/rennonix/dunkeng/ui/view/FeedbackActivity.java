/*
 * Feedback screen. The submit button checks that text was entered, shows a progress dialog and
 * starts a request whose id it keeps in flag_request. Only HTTP results with that id are passed to
 * mHandler. The handler closes the dialog; on a 200 status it toasts success and finishes the
 * screen, and on any other status it shows the reply's msg.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/*
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private Dialog dialog;
	/**
	 * Id of the open request; results carrying any other flag belong to other requests and are
	 * ignored here.
	 */
	private long flag_request = 0;
	private final int SEND_SUCCESS = 1001;
	private final int SEND_FAIL = 1002;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for both message kinds, so the progress dialog always closes; SEND_FAIL does
			// nothing else.
			dialog.dismiss();
			if (msg.what == SEND_SUCCESS) {
				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					if (json.optInt("status") == 200) {
						Toast.makeText(mActivity, "反馈成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						CommonUtil.showErrorMsg(mActivity, json);
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_publish);
		et_content = (EditText) findViewById(R.id.et_content);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.idea);

		// Labelled with R.string.save, but in onClick this button only finishes the screen.
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(R.string.save);
		btnCancel.setOnClickListener(this);

		Button btnSubmit = (Button) findViewById(R.id.btn_font);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText(R.string.submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_font:
			String content = et_content.getText().toString();
			// isNull also rejects blank text and the literal text "null".
			if (CommonUtil.isNull(content)) {
				Toast.makeText(mActivity, R.string.data_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// With a null cancel listener, Back closes the dialog but the request still runs.
			dialog = DialogUtil.showProgressDialog(mActivity, "", getString(R.string.sending), null);
			flag_request = HttpRequest.feedback(mActivity, Config.APPID, Common.getInstance().getUid(mActivity), content);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFail(int errorCode, long flag) {
		if (flag_request == flag) {
			mHandler.sendEmptyMessage(SEND_FAIL);
		}
		// The base class still receives every result, including those not meant for this screen.
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = SEND_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}
}
