/*
 * Runs a file download on an AsyncTask worker thread and relays its events to the caller's
 * listener on the main thread. The task checks the RequestParam, registers itself as the request's
 * packageListener and starts a Downloader; each DownloadListener callback it receives is wrapped
 * in a DownloadState and published, and onProgressUpdate unwraps it into the matching call on
 * publicListener.
 */
package com.dalrafen.washer.net;

import android.os.AsyncTask;

import com.dalrafen.washer.net.DownloadState.StateType;
import com.dalrafen.washer.net.Downloader.Canceler;

import java.io.File;

public class DownloadFilesTask extends AsyncTask<Void, DownloadState, Void> implements DownloadListener{
	private RequestParam requestParam;
	private DownloadListener publicListener;
	public DownloadFilesTask(RequestParam requestParam){
		this.requestParam = requestParam;
		// Captured here so onProgressUpdate can reach it; it is null when there is no request, and
		// then every event is dropped.
		this.publicListener = requestParam == null ? null : requestParam.publicListener;
	}
	@Override
	protected Void doInBackground(Void... params) {
		if(requestParam == null){
			sendHandler(StateType.ParamError,0);
		}else if(requestParam.publicListener == null || requestParam.fileName == null || requestParam.saveDir == null || requestParam.whatDownload == null){
			sendHandler(StateType.ParamError,requestParam.whatDownload == null ? 0 : requestParam.whatDownload);
		}else{
			// Set before downloadFile so the downloader reports to this task, and the caller's
			// listener is reached only through publishProgress on the main thread.
			requestParam.packageListener = this;
			new Downloader().downloadFile(requestParam);
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(DownloadState... values) { 
		// Every publish carries exactly one state. A request without a listener has no one to tell.
		DownloadState state = values[0];
		if (publicListener == null) return;
		switch(state.state){
		case ParamError:{
			publicListener.onParamError(state.what);
		}break;
		case NetError:{
			publicListener.onNetError(state.what);
		}break;
		case UrlError:{
			publicListener.onUrlError(state.what);
		}break;
		case ServerError:{
			publicListener.onServerError(state.what);
		}break;
		case SdcardError:{
			publicListener.onSdCardError(state.what);
		}break;
		case FileUnAllError:{
			publicListener.onFileUnAllError(state.what);
		}break;
		case AppError:{
			publicListener.onAppError(state.what);
		}break;
		case UserCancel:{
			publicListener.onUserCancel(state.what);
		}break;
		case Start:{
			publicListener.onStart(state.what,state.canceler);
		}break;
		case Finish:{
			publicListener.onFinish(state.what,state.saveFile);
		}break;
		case Progress:{
			publicListener.onProgress(state.what,state.progress);
		}
		}
	}
	/** 发送消息到主线程 */
	private void sendHandler(StateType state,int what){
		DownloadState downloadState = new DownloadState();
		downloadState.what = what;
		downloadState.state = state;
		publishProgress(downloadState);
	}
	@Override
	public void onParamError(int what) {
		sendHandler(StateType.ParamError,what);
	}
	@Override
	public void onNetError(int what) {
		sendHandler(StateType.NetError,what);
	}
	@Override
	public void onUrlError(int what) {
		sendHandler(StateType.UrlError,what);
	}
	@Override
	public void onServerError(int what) {
		sendHandler(StateType.ServerError,what);
	}
	@Override
	public void onSdCardError(int what) {
		sendHandler(StateType.SdcardError,what);
	}
	@Override
	public void onFileUnAllError(int what) {
		sendHandler(StateType.FileUnAllError,what);
	}
	@Override
	public void onAppError(int what) {
		sendHandler(StateType.AppError,what);
	}
	@Override
	public void onUserCancel(int what) {
		sendHandler(StateType.UserCancel,what);
	}
	@Override
	public void onStart(int what,Canceler cancel) {
		DownloadState downloadState = new DownloadState();
		downloadState.what = what;
		downloadState.state = StateType.Start;
		downloadState.canceler = cancel;
		publishProgress(downloadState);
	}
	@Override
	public void onProgress(int what,int progress) {
		DownloadState downloadState = new DownloadState();
		downloadState.what = what;
		downloadState.state = StateType.Progress;
		downloadState.progress = progress;
		publishProgress(downloadState);
	}
	@Override
	public void onFinish(int what,File saveFile) {
		DownloadState downloadState = new DownloadState();
		downloadState.what = what;
		downloadState.state = StateType.Finish;
		downloadState.saveFile = saveFile;
		publishProgress(downloadState);
	}
}
