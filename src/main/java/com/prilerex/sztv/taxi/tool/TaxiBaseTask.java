/*
 * Template for one background fetch. Subclasses supply getData, which runs on the worker thread,
 * and two callbacks, which run on the main thread after any progress dialog is dismissed. The
 * execute parameters are ignored.
 */
package com.prilerex.sztv.taxi.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.prilerex.sztv.violation.util.Constants;

/**
 * 后台取数据：getData 的返回交给 onBackData（可为""），抛出异常时交给 onStateError；有提示语时显示转圈
 */
public abstract class TaxiBaseTask extends AsyncTask<Constants.Params, Void, String> {

	protected Context mContext;
	private String progressMsg;
	private ProgressDialog progressDialog;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask orders these two steps.
	 */
	private Exception error;

	public TaxiBaseTask(Context context) {
		this.mContext = context;
	}

	public TaxiBaseTask(String progressMsg, Context context) {
		this.progressMsg = progressMsg;
		this.mContext = context;
	}

	public abstract String getData() throws Exception;

	public abstract void onStateError(String errorResult);

	public abstract void onBackData(String successResult);

	@Override
	protected void onPreExecute() {
		// The dialog appears only for an Activity that is not finishing, because a dialog needs a
		// live window.
		if (!TextUtils.isEmpty(progressMsg) && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			progressDialog = ProgressDialog.show(mContext, null, progressMsg);
		}
	}

	@Override
	protected String doInBackground(Constants.Params... params) {
		try {
			return getData();
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (error != null) {
			// String.valueOf turns a null message into the text "null" instead of passing null.
			onStateError(String.valueOf(error.getMessage()));
		} else {
			// A null result from getData is passed on as "".
			onBackData(result == null ? "" : result);
		}
	}
}
