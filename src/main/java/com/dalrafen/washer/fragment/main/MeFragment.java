/*
 * Shows the user's "me" page: profile name, gender and head image, a share popup menu, navigation
 * rows that open FunctionActivity with a chosen fragment flag, and an exit dialog. The head image
 * is loaded off the main thread in onResume, stored on disk and then handed to a main-thread
 * Handler. That Handler either shows the bitmap, decodes the cached file, or retries the download
 * through getBitmapAgain, falling back to a default image. Share results come back as EventBus
 * events, so the fragment registers on create and unregisters on destroy.
 */
package com.dalrafen.washer.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.other.FunctionActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.DefineDialog;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.serializable.EventParam;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.task.async.GetImage;
import com.dalrafen.washer.task.openapi.Wechat.Wechat;
import com.dalrafen.washer.task.share.ShareTask;
import com.dalrafen.washer.task.share.ShareType;
import com.dalrafen.washer.util.ImageUtil;
import com.dalrafen.washer.view.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Title: MeFragment（“我”）
 * Description: 包含个人信息、分享、全部任务、设置、关于、意见反馈、退出按钮
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{

    private OpenUserInfo userInfo;

    private ImageView mImageView;
    private ImageButton mShareImgbtn;

    /**
     * Shared between the download threads, which assign it, and the Handler, which reads it on the
     * main thread; recycled in onDestroy.
     */
    private Bitmap bitmap;

    private TextView mNameTxt,mSexTxt;
    private  PopupMenu popup;

    /**
     * Rebuilt on every share menu click, so the server record and the shared link use the same ID.
     */
    private String shareID = "";


    // 显示的两张图（用户头像和默认头像）
    private static final int SHOW_USER_HEAD = 0;
    /**
     * Message codes for the Handler: SHOW_USER_HEAD carries the cached head File in obj, while
     * SHOW_NULL_HEAD carries nothing and shows the default image.
     */
    private static final int SHOW_NULL_HEAD = 1;
    private Handler handler;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_me);

        userInfo = new OpenUserInfo();
        // head
        mImageView=(ImageView) findViewById(R.id.img_me_userhead);

        mNameTxt = (TextView) findViewById(R.id.tv_me_name);
        mSexTxt = (TextView) findViewById(R.id.tv_me_sex);

        mShareImgbtn = (ImageButton) findViewById(R.id.imgbtn_me_share);
        initPopupMenu();
        mShareImgbtn.setOnClickListener(this);
        // all tasks
        findViewById(R.id.layout_me_alltasks).setOnClickListener(this);

        // setting
        findViewById(R.id.layout_me_setting).setOnClickListener(this);

        // about
        findViewById(R.id.layout_me_about).setOnClickListener(this);

        //feedback
        findViewById(R.id.layout_me_feedback).setOnClickListener(this);

        findViewById(R.id.layout_me_exit).setOnClickListener(this);

        mNameTxt.setText(AppConfig.getInstance().getUserName());
        mSexTxt.setText(AppConfig.getInstance().getUserSex());

        /**
         * 头像的处理：
         * 已有图片时直接显示；否则读取本地头像缓存，缓存不存在时重新下载，下载失败则显示默认头像
         */


        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i("zhkME: handleMessage");
                switch(msg.what){
                    // A null bitmap means the download in onResume failed, so the cache file from
                    // msg.obj is tried first. A successful decode re-sends SHOW_USER_HEAD, and on
                    // that second pass the non-null bitmap is displayed.
                    case SHOW_USER_HEAD:
                        if (bitmap==null) {
                            File userHeadFile= (File) msg.obj;
                            String userHeadUrl = AppConfig.getInstance().getUserHeadUrl();
                            Log.i("zhkME:userHeadUrl"+userHeadUrl);
                            if(userHeadFile!=null&&userHeadFile.exists()){
                                Log.i("zhkME:UserHead Cache IsEXIST");
                                bitmap=BitmapFactory.decodeFile(userHeadFile.getPath());
                                handler.sendEmptyMessage(SHOW_USER_HEAD);
                            }else{
                                Log.i("zhkME:UserHead Cache not EXIST,use default img");
                                // No cache file: download again on a new thread, which ends in
                                // either SHOW_USER_HEAD or SHOW_NULL_HEAD.
                                getBitmapAgain();
                            }
                        }else {
                            mImageView.setImageBitmap(bitmap);
                        }
                        break;
                    case SHOW_NULL_HEAD:
                        mImageView.setImageResource(R.mipmap.ic_user_null);
                        break;
                    default: break;
                }
            }
        };
        // Registration is needed for onEvent to receive share results; it is balanced by
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the share popup anchored to the share button; it is shown from onClick.
     */
    private void initPopupMenu() {
        popup = new PopupMenu(getActivity(), mShareImgbtn);
        getActivity().getMenuInflater().inflate(R.menu.menu_share, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                shareID = createShareID();
                String linkUrl = "http://api.example/api/share/" + shareID;
                //post data to server
                ShareTask shareTask = ShareTask.getInstance();
                // Friend and collect map by item ID, and any other item falls through to the zone
                // type.
                ShareType shareType = item.getItemId() == R.id.menu_share_weixin_friend ? ShareType.WECHAT_FRIEND
                        : item.getItemId() == R.id.menu_share_weixin_collect ? ShareType.WECHAT_COLLECT : ShareType.WECHAT_ZONE;
                shareTask.PostShareInfoToServer("https://api.example/api/wash_share", "0010", shareID,
                        "Uline洗衣", "吞污纳垢，还你本色！你还在等什么？赶紧行动吧！", ShareType.getWechatType(shareType), new ShareTask.onPostShareListener() {

                            @Override
                            public void onSuccess(String gson) {

                            }

                            @Override
                            public void onFail(String err) {

                            }
                        });

                //send to our weixin
                Wechat wechat = Wechat.getInstance(getActivity());
                if (!wechat.isInstallWechat()) {

                    Toast.show(getActivity(), R.string.remind_not_install_wechat);
                } else
                //share
                    switch (item.getItemId()) {
                        case R.id.menu_share_weixin_Zone:
                            wechat.shareWebPage(linkUrl, ShareType.WECHAT_ZONE, R.mipmap.ic_launcher, "Uline洗衣",
                                    "吞污纳垢，还你本色！你还在等什么？赶紧行动吧！");
                            break;
                        case R.id.menu_share_weixin_friend:
                            wechat.shareWebPage(linkUrl, ShareType.WECHAT_FRIEND, R.mipmap.ic_launcher, "Uline洗衣",
                                    "吞污纳垢，还你本色！你还在等什么？赶紧行动吧！");
                            break;
                        case R.id.menu_share_weixin_collect:
                            wechat.shareWebPage(linkUrl, ShareType.WECHAT_COLLECT, R.mipmap.ic_launcher, "Uline洗衣",
                                    "吞污纳垢，还你本色！你还在等什么？赶紧行动吧！");
                            break;
                    }
                return true;
            }
        });
    }

    //create shareID: user ID + now time
    private String createShareID() {
        String openId = AppConfig.getInstance().getUserInfo();
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());//设置日期格式

        // new Date()为获取当前系统时间
        return (openId + df.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        // Built for every click but used only by the four navigation rows, each of which picks the
        // fragment FunctionActivity shows through FRAGMENT_FLAG.
        Intent intent = new Intent(context, FunctionActivity.class);
        switch (v.getId()) {
            case R.id.imgbtn_me_share:
                popup.show();
                break;
            case R.id.layout_me_alltasks:
                intent.putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_ALLTASK);
                startActivity(intent);
                break;
            case R.id.layout_me_feedback:
                intent.putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_FEEDBACK);
                startActivity(intent);
                break;
            case R.id.layout_me_setting:
                intent.putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_SETTING);
                startActivity(intent);
                break;
            case R.id.layout_me_about:
                intent.putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_ABOUT);
                startActivity(intent);
                break;
            // The dialog offers two ways out: log the user out and restart, or close the app while
            // keeping the login.
            case R.id.layout_me_exit:
                final DefineDialog exitAlertDialog = new DefineDialog(context);
                exitAlertDialog.setCancelable(true);
                exitAlertDialog.setCanceledOnTouchOutside(true);
                exitAlertDialog.addButton(R.string.exit_user, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitAlertDialog.dismiss();
                        // 此处需要停掉定时任务
                        Application.getInstance().updateTokenThread.interrupt();
                        AppConfig.getInstance().clear();
                        AppConfig.getInstance().setIsLoginFirst(false);
                        /**
                         * 中断定时刷新token的任务，然后将本地的属性都清空，重启程序
                         */

                        Application.getInstance().restartApp();
                    }
                });
                exitAlertDialog.addButton(R.string.exit_app, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitAlertDialog.dismiss();
                        // The token thread is stopped here too, but the config is kept and only
                        // the normal-exit flag is recorded before exit.
                        Application.getInstance().updateTokenThread.interrupt();
                        // 设置APP正常退出的标志
                        AppConfig.getInstance().setNormalExit(true);
                        Application.getInstance().exitApp();
                    }
                });
                exitAlertDialog.setMessage(context.getString(R.string.dialog_confirm_exit));
                exitAlertDialog.show();
                break;
        }
    }


    /**
     * EventBus calls onEvent on the posting thread, which need not be the main thread, so the
     * failure toast is moved onto the UI thread; a success is only logged.
     */
    public void onEvent(EventParam eventParam) {
        Log.i("zhk MeFragment share onEvent");

        if (eventParam.getType() == EventParam.EventType.WECHAT_SHARED_RESULT) {
            Log.i("zhk WECHAT_SHARED_RESULT receiver");
            if (eventParam.isSuccess) {
                Log.i("zhk 分享成功");
            } else {
                Log.i("zhk 分享失败");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.show(getActivity(), "分享失败");
                    }
                });

            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Loads the head only while the image view is still empty, so returning to an already
        // filled page skips the download.
        if(mImageView.getDrawable()==null){
            new Thread(){
                public void run() {
                    File userHeadPath = new File(
                            AppConfig.getInstance().getUserHeadPath(getActivity()));
                    Log.i("zhkME:uearhead path:" + userHeadPath.getPath());
                    // The download runs on this worker thread. On success the image is written to
                    // the head path and its size is saved, and the message is sent either way so
                    // the Handler can fall back to the cache.
                    bitmap = new GetImage().getImage();
                    if (bitmap != null) {
                        ImageUtil.saveBitmap(bitmap, userHeadPath.getPath());
                        AppConfig.getInstance()
                                .saveUserHeadSize(GetImage.getImageSize());
                        Log.i("zhkME:save UserHead Image , path:"
                                + userHeadPath.getPath() + " size:"
                                + GetImage.getImageSize() + " SaveSize");
                    }
                    Message msg = Message.obtain();
                    msg.what = SHOW_USER_HEAD;
                    msg.obj = userHeadPath;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    @Override
    public void onDestroy() {
        // Recycles the shared bitmap once the fragment is gone; the image view must not draw it
        // after this.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Second download attempt, used when the first download failed and no cache file exists. An
     * empty head path or another failed download shows the default head, and nothing is sent once
     * the fragment has no activity.
     */
    public void getBitmapAgain(){
        new Thread(){
            public void run() {
                if(getActivity()!=null){
                    String path=AppConfig.getInstance().getUserHeadPath(getActivity());
                    if(TextUtils.isEmpty(path)){
                        handler.sendEmptyMessage(SHOW_NULL_HEAD);
                    }else{
                        File userHeadPath = new File(path);
                        bitmap=new GetImage().getImage();
                        if (bitmap != null) {
                            ImageUtil.saveBitmap(bitmap, userHeadPath.getPath());
                            AppConfig.getInstance()
                                    .saveUserHeadSize(GetImage.getImageSize());
                            Message msg = Message.obtain();
                            msg.what = SHOW_USER_HEAD;
                            msg.obj = userHeadPath;
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(SHOW_NULL_HEAD);
                        }
                    }
                }
            }
        }.start();
    }
}
