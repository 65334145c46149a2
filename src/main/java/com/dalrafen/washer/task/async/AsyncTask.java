/*
 * Runs one job described by a ParamSets off the UI thread and reports it back through the
 * listener, optionally behind a wait dialog. The constructor builds the dialog, and onPreExecute
 * shows it. doInBackground hands the ParamSets to the shared LongTimeTask dispatcher, and
 * onPostExecute hides the dialog and delivers the result. The isRun flag is shared between the
 * cancel listener and onPostExecute, and it suppresses the response once the user has cancelled
 * the dialog.
 */
package com.dalrafen.washer.task.async;

import android.content.DialogInterface;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.dialog.WaitDialog;

public class AsyncTask<S, V, B> extends android.os.AsyncTask<Void, Void, ResponseResult> {
    private OnResponseListener responseListener;
    private ParamSets mParamSets;
    private WaitDialog waitDilaog;
    /**
     * Cleared only by the dialog's cancel listener; once false, onPostExecute skips onResponse, so
     * the caller sees onCancel instead.
     */
    private boolean isRun = true;

    public AsyncTask(ParamSets paramSets) {
        super();
        mParamSets = paramSets;
        responseListener = mParamSets.responseListener;

        Log.d("xyz:准备联网AsyncTask new-->");
        // The dialog is built only when isShowWait is set and a context was given; otherwise
        // waitDilaog stays null.
        if (paramSets.isShowWait) {
            if (paramSets.context != null) {
                Log.d("xyz:AsyncTask new Enter-->");
                waitDilaog = new WaitDialog(paramSets.context);
                waitDilaog.setText(paramSets.waitMessage);
                if (paramSets.canCloseWait) {
                    waitDilaog.setCancelable(true);
                    waitDilaog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog does not stop the background work; it only
                            // marks the eventual result to be dropped.
                            isRun = false;
                            if (responseListener != null) {
                                responseListener.onCancel(mParamSets.what);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Any exception from showing the dialog is swallowed by the empty catch, so the request
        // still runs.
        try {
            Log.d("xyz:准备联网onPreExecute-->");
            if (mParamSets.isShowWait) {
                Log.d("xyz:准备联网onPreExecute isShowWait-->");
                waitDilaog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected ResponseResult doInBackground(Void... params) {
        Log.d("xyz:开始联网doInBackground-->");
        return LongTimeTask.getInstance().execute(mParamSets);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ResponseResult responseResult) {
        Log.d("xyz:联网结束onPostExecute-->");
        // With isHideWait false, the dialog stays up after the request finishes.
        if (mParamSets.isHideWait) {
            if (waitDilaog != null) {
                if (waitDilaog.isShowing()) {
                    Log.d("xyz:onPostExecute dismiss-->");
                    waitDilaog.dismiss();
                }
            }
        }
        if (responseListener != null) {
            if (isRun) {
                Log.d("xyz:onPostExecute isRun-->");
                // Copies the caller's tag onto the result so that a shared listener can tell
                // requests apart, along with what.
                responseResult.tag = mParamSets.tag;
                responseListener.onResponse(mParamSets.what, responseResult);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(ResponseResult responseResult) {
        super.onCancelled(responseResult);
    }
}
