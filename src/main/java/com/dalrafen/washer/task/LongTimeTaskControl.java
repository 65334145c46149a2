/*
 * Turns each background job into a ParamSets description and runs it on a new AsyncTask from the
 * app's own async package. Every request method fills in a command, a request code ("what"), a
 * listener, and optional tag and wait-dialog settings, then calls run. The listener later receives
 * the result together with that request code, so several callers can tell their replies apart. The
 * short requestNetString overloads pass no context and no wait dialog, which is how the task
 * singletons use them. File downloads bypass ParamSets and go straight to a DownloadFilesTask.
 */
package com.dalrafen.washer.task;

import android.content.Context;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.R;
import com.dalrafen.washer.net.DownloadFilesTask;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.AsyncTask;
import com.dalrafen.washer.task.async.Command;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ParamSets;


public class LongTimeTaskControl {
	private static LongTimeTaskControl _LongTimeTaskControl;

	public static LongTimeTaskControl getInstance() {
		if (_LongTimeTaskControl == null) {
			_LongTimeTaskControl = new LongTimeTaskControl();
		}
		return _LongTimeTaskControl;
	}

	private LongTimeTaskControl() {
	}

	/**
	 * A new AsyncTask is created for every job and no reference to it is kept, so nothing in this
	 * class can cancel it later.
	 */
	private void run(ParamSets paramSets) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(paramSets);
		asyncTask.execute();
	}

	public void requestNetString(OnResponseListener responseListener, int what, RequestParam requestParam) {
		// Defaults: no context, no wait dialog, no wait message and no tag.
		requestNetString(null, responseListener, what, false, null, null, requestParam);
	}

	public void requestNetString(OnResponseListener responseListener, int what, Object tag, RequestParam requestParam) {
		requestNetString(null, responseListener, what, false, null, tag, requestParam);
	}

	/**
	 * This is the only method here that sets canCloseWait; the other commands leave it at the
	 * ParamSets default.
	 */
	public void requestNetString(Context context, OnResponseListener responseListener, int what, boolean isShowWait, CharSequence waitMsg, Object tag, RequestParam requestParam) {
		ParamSets paramSets = new ParamSets();
		paramSets.context = context;
		paramSets.command = Command.RequestNetString;
		paramSets.what = what;
		paramSets.isShowWait = isShowWait;
		paramSets.tag = tag;
		paramSets.waitMessage = waitMsg;
		paramSets.responseListener = responseListener;
		paramSets.requestParam = requestParam;
		paramSets.canCloseWait = true;
		run(paramSets);
	}

	/**
	 * Same settings as the string request, but with the bitmap command and canCloseWait left
	 * unset.
	 */
	public void requestNetBitmap(Context context, OnResponseListener responseListener, int what, boolean isShowWait, CharSequence waitMsg, Object tag, RequestParam requestParam) {
		ParamSets paramSets = new ParamSets();
		paramSets.context = context;
		paramSets.command = Command.RequestNetBitmap;
		paramSets.what = what;
		paramSets.isShowWait = isShowWait;
		paramSets.tag = tag;
		paramSets.waitMessage = waitMsg;
		paramSets.responseListener = responseListener;
		paramSets.requestParam = requestParam;
		run(paramSets);
	}


	/**
	 * Wraps the bare URL in a GET request for the file-name command; the wait-dialog fields keep
	 * their defaults.
	 */
	public void requestUrlName(Context context, String url, OnResponseListener responseListener, int what, Object tag) {
		ParamSets paramSets = new ParamSets();
		paramSets.context = context;
		paramSets.command = Command.GetUrlFileName;
		paramSets.responseListener = responseListener;
		paramSets.what = what;
		paramSets.tag = tag;
		RequestParam requestParam = new RequestParam(url, RequestParam.RequestMethod.GET);
		paramSets.requestParam = requestParam;
		run(paramSets);
	}

	public void downLoadFile(RequestParam requestParam) {
		DownloadFilesTask downloadFilesTask = new DownloadFilesTask(requestParam);
		downloadFilesTask.execute();
	}

	/**
	 * cleanWifi and cleanCache always show a wait dialog with a message from resources, read
	 * through the given context, so that context must not be null.
	 */
	public void cleanWifi(Context context, OnResponseListener responseListener, int what) {
		ParamSets paramSets = new ParamSets();
		paramSets.command = Command.CleanWifi;
		paramSets.what = what;
		paramSets.responseListener = responseListener;
		paramSets.isShowWait = true;
		paramSets.waitMessage = context.getText(R.string.setting_cleanwifi_ing);
		paramSets.context = context;
		run(paramSets);
	}

	public void cleanCache(Context context, OnResponseListener responseListener, int what) {
		ParamSets paramSets = new ParamSets();
		paramSets.command = Command.CleanCache;
		paramSets.what = what;
		paramSets.responseListener = responseListener;
		paramSets.isShowWait = true;
		paramSets.waitMessage = context.getText(R.string.setting_cleancache_ing);
		paramSets.context = context;
		run(paramSets);
	}

	public void resetSystem(Context context, OnResponseListener responseListener, int what) {
		ParamSets paramSets = new ParamSets();
		paramSets.command = Command.ResetSystem;
		paramSets.what = what;
		paramSets.responseListener = responseListener;
		paramSets.isShowWait = true;
		// Unlike the two cleaning jobs, the message here is read from the Application instance,
		// and the context is only passed through.
		paramSets.waitMessage = Application.getInstance().getText(R.string.setting_resetsystem_ing);
		paramSets.context = context;
		run(paramSets);
	}

}
