/*
 * Runs a subclass's getData on a background thread and routes the result to callbacks on the UI
 * thread, showing an indeterminate progress dialog while it runs if a message was given. A null or
 * empty result from getData counts as success and calls doSucess; any other string goes to
 * onStateError and then doFail. The dialog lives in a static field shared by every task, so a task
 * that has a message closes any dialog still showing before it shows its own.
 */
package com.prilerex.sztv.disclosure.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * 封装了ProgressDialog对接口操作
 *
 */
public abstract class BaseTask extends AsyncTask<Void, Void, String> {

    /**
     * 加上静态，不同页面后，同时只有一个Dialog
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Empty means this task neither shows nor closes the shared dialog; the int constructor fills
     * it from a string resource.
     */
    private String preDialogMessage = "";

    protected Context mContext = null;

    public BaseTask(int preDialogMessage, Context context) {
        // mContext 必须先赋值，getString 依赖它
        this.mContext = context;
        this.preDialogMessage = getString(preDialogMessage);
    }

    /**
     * Leaves preDialogMessage empty, so the task runs with no progress dialog at all.
     */
    public BaseTask(Context context) {
        this.mContext = context;
    }

    public BaseTask(String preDialogMessage, Context context) {
        this.preDialogMessage = preDialogMessage;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        if (!TextUtils.isEmpty(preDialogMessage)) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    // 关闭上一个还在显示的对话框
                    closeProgressDialog();
                }
            }
            // The static reference now points at this task's dialog, so whichever task calls
            // closeProgressDialog next dismisses this one.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("");
            progressDialog.setMessage(preDialogMessage);
            progressDialog.setIndeterminate(true);
            // Back and outside taps can't dismiss it, so the cancel listener below only fires if
            // cancel() is called on the dialog in code.
            progressDialog.setCancelable(false);
            if (mContext != null) {
                // A finishing Activity gets no dialog shown, but the dialog object still stays in
                // the static field until closed.
                if (!((Activity) mContext).isFinishing()) {
                    progressDialog.show();
                }
            }
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the task with interruption means onPostExecute's callbacks are
                    // skipped.
                    BaseTask.this.cancel(true);
                }
            });
        }
    }

    @Override
    protected String doInBackground(Void... ts) {
        // Contract: getData returns null or "" on success, otherwise an error message; a thrown
        // exception becomes a fixed generic error message so it still reaches doFail.
        String messag = null;
        try {
            messag = getData();
        } catch (Exception e) {
            messag = "调用数据出错，请稍后重试";
            e.printStackTrace();
        }
        return messag;
    }

    //然后更新ui
    @Override
    protected void onPostExecute(String result) {
        closeProgressDialog();
        // A cancelled task closes the dialog but calls none of the three callbacks.
        if (!isCancelled()) {
            //如果没有cancel
            if (TextUtils.isEmpty(result)) {
                //而且成功了
                doSucess();
            } else {
                //但是出现了异常
                onStateError(result);
                doFail();
            }
        }
    }

    public void closeProgressDialog() {
        // Tasks built without a message leave the shared dialog alone, so they can't close one
        // shown by another task.
        if (!TextUtils.isEmpty(preDialogMessage)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (null != mContext) {
                    // 页面正在关闭时也要关掉对话框，避免窗口泄漏；页面已销毁时窗口已被系统移除，dismiss 会抛异常
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared even when nothing was showing, so the next onPreExecute always builds a
            // fresh dialog.
            progressDialog = null;
        }
    }


    /**
     * Runs on the background thread, so it must not touch views.
     */
    public abstract String getData() throws Exception;

    public abstract void onStateError(String message);

    public abstract void doSucess();  // 这里是在onPostExecute中顺序执行的，所以不会有同步问题
    public abstract void doFail();

    /**
     * Needs a non-null mContext, which is why constructors assign it first.
     */
    public String getString(int resourceId) {
        Resources resource = mContext.getResources();
        return resource.getString(resourceId);
    }
}
