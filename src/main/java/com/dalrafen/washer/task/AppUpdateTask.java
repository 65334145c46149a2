/*
 * Checks a remote version file, offers or forces an app update, downloads the APK with progress in
 * a dialog and a notification, then starts the installer. check sends its request only while
 * isStop is true. Each ending path of a check sets isStop back, so only one check runs at a time.
 * onResponse hands the body to parseData. parseData compares version codes and either downloads at
 * once for a mandatory update or shows a dialog whose update button calls startDownload. Download
 * callbacks then arrive as onStart, onProgress and onFinish, or as an error callback, and they
 * share the dialog, notification builder and canceler kept in fields.
 */
package com.dalrafen.washer.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.compat.NotificationUtil;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.DefineDialog;
import com.dalrafen.washer.dialog.UpdateAppDilaog;
import com.dalrafen.washer.net.DownloadListener;
import com.dalrafen.washer.net.Downloader;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.serializable.AppUpdateInfo;
import com.dalrafen.washer.serializable.EventParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.util.APKUtil;
import com.dalrafen.washer.util.FileUtil;
import com.dalrafen.washer.util.StringUtil;
import com.dalrafen.washer.view.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

/**
 * @info 描述 app升级
 */
public class AppUpdateTask extends Handler implements DownloadListener, OnResponseListener {
    private static final int CHECK_APP_VERSION = 1044495; // 检测更新
    /**
     * Whether the check was started by the user; it decides if the waiting dialog, error toasts
     * and the up-to-date dialog appear.
     */
    private boolean isShowUI = false;

    private static AppUpdateTask _AppUpdateTask;

    private Context mContext;
    private AppUpdateInfo appUpdate = null;
    /**
     * Used both as the download request id and as the progress notification id.
     */
    private int taskId = 100;
    private UpdateAppDilaog appDilaog = null;
    /**
     * True when nothing is running; check is ignored while it is false.
     */
    private boolean isStop = true;

    private NotificationCompat.Builder builder;
    private NotificationUtil.ProgressNotify progressNotify;
    private Downloader.Canceler cancel;

    /**
     * 构造 AppUpdateTask
     */
    private AppUpdateTask() {
    }

    /**
     * 获得单例AppUpdateTask
     *
     * @return AppUpdateTask
     */
    public static AppUpdateTask getInstance() {
        if (_AppUpdateTask == null) {
            _AppUpdateTask = new AppUpdateTask();
        }
        return _AppUpdateTask;
    }


    /**
     * 检测更新
     *
     * @param context 上下文
     * @param isShow  是否提示升级UI
     */
    public void check(Context context, boolean isShow) {
        // Calls made while isStop is false are dropped, and isStop is cleared again only on a
        // finishing path.
        if (this.isStop) {
            mContext = context;
            this.isShowUI = isShow;
            isStop = false;
            RequestParam requestParam = new RequestParam("http://ota.example/static/file/uline.txt",
                    RequestParam.RequestMethod.GET);

            // With isShow true the waiting dialog text is shown. Passing this as the listener
            // routes the answer to onResponse and onCancel.
            LongTimeTaskControl.getInstance().requestNetString(context, this, CHECK_APP_VERSION,
                    isShow, context.getString(R.string.dialog_wait),
                    null, requestParam);
        }
    }

    @Override
    public void onResponse(int what, ResponseResult responseResult) {
        if (what == CHECK_APP_VERSION) {
            if (responseResult.isSucceed) {
                Log.d("zhk:onResponse 接受新版本检查结果 isSucceed");
                parseData(responseResult.string);
            } else {
                this.isStop = true;
                if (isShowUI) {
                    Toast.show(mContext, responseResult.getErrorInfo());
                }
            }
        }
    }

    /**
     * 解析数据
     *
     * @param content 返回信息
     */
    private void parseData(String content) {
        // Only a body that starts with { and ends with } is parsed. For example, a body with a
        // trailing newline, or an empty body, counts as no update info, and a user check then
        // shows the up-to-date dialog.
        String first = content.isEmpty() ? "" : content.substring(0, 1);
        String last = content.isEmpty() ? "" : content.substring(content.length() - 1, content.length());
        JSONObject jsonObject;

        if ("{".equals(first) && "}".equals(last)) {
            try{
                jsonObject = new JSONObject(content);
            }catch(Throwable e){
                Log.d("zhk:parseData Exception:"+e.getMessage());
                this.isStop = true;
                return;
            }

            if (jsonObject != null) {
                appUpdate = AppUpdateInfo.parseAppUpdate(jsonObject);
            }

            if (appUpdate != null) {
                int code = APKUtil.getMYVersionCode();

                // The event carries false unless a newer version is found; it is posted in both
                // cases once update info was parsed.
                EventParam receiverParam = new EventParam(EventParam.EventType.VERSION_NOTIFY, false);

                // Equal codes count as current: local 12 against server 12 gives the up-to-date
                // path, while local 11 against 12 takes the update branch.
                if (code >= appUpdate.getVersionCode()) {
                    Log.d("zhk:parseData  本地的是最新的");
                    this.isStop = true;
                    if (isShowUI) {
                        Log.d("zhk:parseData 已最新版");
                        showSureDialog();
                    }
                } else {
                    Log.d("zhk:parseData 服务器较新");
                    receiverParam.setData(true);
                    // Mandatory updates skip the dialog and start downloading at once; onFinish
                    // later builds a dialog itself.
                    if (appUpdate.isMust()) {
                        startDownload(appUpdate.getUrl().toString());
                    } else {
                        appDilaog = new UpdateAppDilaog(mContext);
                        appDilaog.setCancelable(false);
                        appDilaog.setCanceledOnTouchOutside(false);
                        appDilaog.setTitle(R.string.find_new_version);
                        appDilaog.setVersionName(appUpdate.getVersionName());
                        appDilaog.setVersionSize(appUpdate.getVersionSize());

                        appDilaog.setUpdateContent(appUpdate.getUpdateContent());
                        // Button 0 is cancel and button 1 is update; onStart and onFinish address
                        // them by these indexes.
                        appDilaog.addButton(mContext.getText(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUpdateTask.this.isStop = true;
                                appDilaog.dismiss();
                            }
                        });
                        // Colors characters 0 to 6 of the label with the blue_normal color.
                        SpannableString updateText = StringUtil.getSpannableStringColor(
                                mContext.getText(R.string.install_has_recommended),
                                mContext.getResources().getColor(R.color.blue_normal), 0, 6);
                        appDilaog.addButton(updateText, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startDownload(appUpdate.getUrl().toString());
                            }
                        });
                        if (appUpdate.isMust()) {
                            appDilaog.getButton(0).setVisibility(View.GONE);
                        }
                        // For an automatic check the dialog appears only if the update is
                        // mandatory or flagged for notification; otherwise only the event is
                        // posted.
                        if (isShowUI || appUpdate.isMust() || appUpdate.isNotify()) {
                            appDilaog.show();
                        }
                    }
                }
                EventBus.getDefault().post(receiverParam);
            } else {
                this.isStop = true;
            }
        } else {
            this.isStop = true;
            if (isShowUI) {
                showSureDialog();
            }
        }
    }

    /**
     * 显示确认对话框
     */
    private void showSureDialog() {
        final DefineDialog dialog = new DefineDialog(mContext);
        dialog.setTitle(R.string.app_update_info);
        dialog.setMessage(R.string.app_is_new);
        dialog.addButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 开始下载apk
     *
     * @param url apk地址
     */
    public void startDownload(String url) {
        // 开始下载
        progressNotify = new NotificationUtil.ProgressNotify();

        // Each download gets a new ProgressNotify. The file is saved under the configured DOWNLOAD
        // directory with a fixed name and isRange set, and progress is reported back to this
        // object under taskId.
        RequestParam requestParam = new RequestParam(url,  RequestParam.RequestMethod.GET);
        requestParam.publicListener = this;
        requestParam.whatDownload = taskId;
        requestParam.saveDir = AppConfig.getInstance().DOWNLOAD;

        requestParam.fileName = "Uline.apk";
        requestParam.isRange = true;
        LongTimeTaskControl.getInstance().downLoadFile(requestParam);
    }

    /**
     * 下载异常后
     *
     * @param message 提示信息
     */
    private void cancelDownload(int message) {
        this.isStop = true;
        // The notification is removed only if onStart already built it, i.e. if the error came
        // after the download started.
        if (progressNotify != null && builder != null) {
            progressNotify.cancel(taskId);
        }

        if (appDilaog != null && appDilaog.isShowing()) {
            appDilaog.dismiss();
        }

        // message is a string resource id, shown as a toast.
        Toast.show(mContext, message);
    }

    /**
     * 强制停止
     */
    public void cancel(){
        // Relies on the canceler, builder and notification set up by onStart, so it must only be
        // called after the download has started.
        cancel.execute();
        progressNotify.update(taskId, builder, mContext.getText(R.string.user_cancel_download), 0);
        progressNotify.cancel(taskId);
    }

    @Override
    public void onParamError(int what) {
    }

    @Override
    public void onNetError(int what) {
        // Each error callback ends the download with its own message through cancelDownload, which
        // also sets isStop back.
        cancelDownload(R.string.error_1001_net_error);
    }

    @Override
    public void onUrlError(int what) {
    }

    @Override
    public void onServerError(int what) {
        cancelDownload(R.string.error_1002_server_error);
    }

    @Override
    public void onSdCardError(int what) {
        cancelDownload(R.string.error_1003_sdcard_error);
    }

    @Override
    public void onFileUnAllError(int what) {
        cancelDownload(R.string.error_1004_file_unall);
    }

    @Override
    public void onAppError(int what) {
        cancelDownload(R.string.error_1005_app_error);
    }

    @Override
    public void onUserCancel(int what) {
        progressNotify.cancel(taskId);
    }

    // ============================================================================
    // ========================================下载中====================================
    // ============================================================================


    @Override
    public void onStart(int what, Downloader.Canceler cancel) {
        // The canceler is kept for cancel(), and a dialog that was shown switches to progress
        // mode.
        this.cancel = cancel;
        if (appDilaog != null) {
            appDilaog.setTitle(mContext.getString(R.string.downloading) + appUpdate.getVersionName());

            appDilaog.setProgressVisibilty(true);
            // Optional updates may be cancelled from the dialog; mandatory ones keep the cancel
            // button hidden.
            if (!appUpdate.isMust()) {
                appDilaog.getButton(0).setVisibility(View.VISIBLE);
                appDilaog.setCancelable(true);
            } else {
                appDilaog.getButton(0).setVisibility(View.GONE);
            }
            // Button 1 becomes the install button but stays hidden until onFinish.
            appDilaog.getButton(1).setText(R.string.install);
            appDilaog.getButton(1).setVisibility(View.GONE);
        }

        Intent intent = new Intent(mContext, HomeActivity.class);

        CharSequence contentTitle = mContext.getText(R.string.app_name);
        // The notification title falls back to the app name when no update info is held.
        if (appUpdate != null) {
            contentTitle = appUpdate.getVersionName();
        }
        builder = progressNotify.createNotification(taskId, intent, null,
                contentTitle, contentTitle, mContext.getText(R.string.have_downloaded) + "0%",
                R.mipmap.ic_action_download, 0);
    }

    @Override
    public void onProgress(int what, int progress) {
        if (appDilaog != null) {
            // progress is a percentage, e.g. 45 shows as the downloaded label followed by 45%.
            appDilaog.setProgressSize(progress);
        }
        progressNotify.update(taskId, builder, mContext.getString(R.string.have_downloaded) + progress + "%",
                progress);
    }

    @Override
    public void onFinish(int what, File saveFile) {
        final String pathString = saveFile.getAbsolutePath();
        // The installer is launched right away; the dialog and notification below let the user
        // launch it again.
        APKUtil.installApkByPath(pathString);
        // 完成
        if (appDilaog == null) {
            appDilaog = new UpdateAppDilaog(mContext);
            appDilaog.addButton(mContext.getText(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUpdateTask.this.isStop = true;
                    appDilaog.dismiss();
                }
            });
            appDilaog.addButton(mContext.getText(R.string.install), null);
        }
        appDilaog.setTitle(R.string.download_finish);
        // A mandatory update leaves a dialog that cannot be dismissed and offers only the install
        // button.
        if (appUpdate.isMust()) {
            appDilaog.setCancelable(false);
            appDilaog.setCanceledOnTouchOutside(false);
            appDilaog.getButton(0).setVisibility(View.GONE);
        } else {
            appDilaog.setCancelable(true);
            appDilaog.setCanceledOnTouchOutside(true);
            appDilaog.getButton(0).setVisibility(View.VISIBLE);
        }
        Button btn = appDilaog.getButton(1);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APKUtil.installApkByPath(pathString);
            }
        });
        // Tapping the notification opens the file with the APK MIME type. isMust defaults to true
        // when no update info is held.
        Intent intent = FileUtil.getFileIntent(pathString, "application/vnd.android.package-archive");
        boolean isMust = true;
        if (appUpdate != null) {
            isMust = appUpdate.isMust();
        }
        progressNotify.finish(taskId, builder, mContext.getText(R.string.download_finish),
                mContext.getText(R.string.click_me_install), intent, isMust);
        Toast.show(mContext, R.string.download_finish_please_install);
    }

    @Override
    public void onCancel(int what) {
        // Only the check request is handled; cancelling it ends the check and shows a toast.
        if (what == CHECK_APP_VERSION) {
            this.isStop = true;
            Toast.show(mContext, R.string.cancal_check_update);
        }
    }
}
