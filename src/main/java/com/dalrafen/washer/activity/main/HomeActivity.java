/*
 * Hosts a four-tab home screen in which three tabs show a shared web fragment loaded with a
 * token-bearing URL and the fourth shows a profile fragment. Both fragments are created once in
 * onActivityCreate and swapped through addFragment and hideFragment. Startup also does several
 * other jobs: it syncs a zipped static web bundle by comparing MD5 sums, writes location fixes
 * into AppConfig, uploads a stored crash log, checks for app updates, starts the MQTT service and
 * a token-refresh thread. A scanned QR code returned by another activity is bound to a device, and
 * the screen then opens a web page for it.
 */
package com.dalrafen.washer.activity.main;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.activity.other.FunctionActivity;
import com.dalrafen.washer.compat.actionbar.ActionBar;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.WaitDialog;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.fragment.main.FunctionWebFragment;
import com.dalrafen.washer.fragment.main.MeFragment;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.serializable.EventParam;
import com.dalrafen.washer.service.MqttService;
import com.dalrafen.washer.task.AppUpdateTask;
import com.dalrafen.washer.task.DeviceTask;
import com.dalrafen.washer.task.LongTimeTaskControl;
import com.dalrafen.washer.task.QueryUpdateStatic;
import com.dalrafen.washer.task.UpdateTokenThread;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.util.FileUtil;
import com.dalrafen.washer.util.LocationUtil;
import com.dalrafen.washer.util.LocationUtils;
import com.dalrafen.washer.util.OSUtil;
import com.dalrafen.washer.view.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Locale;

import joe.simpletaskqueue.main.TaskHandler;
import joe.simpletaskqueue.model.FileData;
import joe.simpletaskqueue.queue.TaskQueue;
import joe.simpletaskqueue.task.download.DownLoadTask;
import joe.simpletaskqueue.task.zip.ExtractTask;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab indices used by changeTab and stored in the application's nowTab field so other code can
     * tell which tab is showing.
     */
    public static final int TAB_TASK = 0;
    public static final int TAB_WASH = 1;
    public static final int TAB_NEARBY = 2;
    public static final int TAB_ME = 3;

    /**
     * Compared against the result code, not the request code, in onActivityResult to recognise a
     * returned QR scan.
     */
    public static final int FORRESULT_FLAG = 10;

    private RadioGroup mRadioGroup;

    private FragmentManager mFragmentManager;
    private FunctionWebFragment mFunctionWebFragment;
    private MeFragment mMeFragment;

    private boolean isNeedToSuccessUrl = false;

    /**
     * Request id passed with the crash upload so its response can be told apart from other
     * requests.
     */
    private static final int WHAT_POST_CRASH = 0xaa;

    private WaitDialog mWaitdialog;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // The compat action bar is hidden because the tab layout supplies its own top-level
        // navigation.
        ActionBar mActionBar = getActionBarCompat();
        mActionBar.showIcon();
        mActionBar.hide();

        setContentView(R.layout.layout_home_root);

        mWaitdialog = new WaitDialog(this);


        // One instance of each fragment is kept for the activity's lifetime, so switching tabs
        // reuses them instead of creating new ones.
        mFragmentManager = getSupportFragmentManager();
        mFunctionWebFragment = new FunctionWebFragment();
        mMeFragment = new MeFragment();

        mRadioGroup = (RadioGroup) findViewById(R.id.rdgroup_home);

        findViewById(R.id.rdb_tab_task).setOnClickListener(this);
        findViewById(R.id.rdb_tab_wash).setOnClickListener(this);
        findViewById(R.id.rdb_tab_nearby).setOnClickListener(this);
        findViewById(R.id.rdb_tab_me).setOnClickListener(this);

        // Asks the server for the current static bundle's MD5 and download URL, then takes one of
        // three routes: no local zip means download and extract; a mismatched digest means
        // re-download and extract; a matching digest means extract only if the unpacked cache
        // folder is missing.
        QueryUpdateStatic.getInstace().getNewStaticMd5(new QueryUpdateStatic.QueryMd5() {
                                                           @Override
                                                           public void onSucceed(final String MD5, final String pathurl) {

                                                               File mFile = new File(AppConfig.getInstance().DOWNLOAD + "/static.zip");
                                                               File webviewfile = new File(AppConfig.getInstance().CACHE_WEB + "/static");
                                                               if (mFile.exists()) {
                                                                   try {
                                                                       Log.d("upd 当前MD5值：" + getMd5ByFile(mFile));
                                                                       // getMd5ByFile returns null if hashing throws, and
                                                                       // MD5.equals(null) is false, so an unreadable zip is
                                                                       // downloaded again.
                                                                       if (!MD5.equals(getMd5ByFile(mFile))) {

                                                                           //下载 且更新
                                                                           TaskHandler taskHandler = new TaskHandler();
                                                                           TaskQueue mTaskQueue = new TaskQueue();

                                                                           // The download task and the extract task share one
                                                                           // FileData, so the extractor unpacks the same zip
                                                                           // into the web cache directory that the downloader
                                                                           // writes to the download directory.
                                                                           final FileData mFileData = new FileData(pathurl,
                                                                                   AppConfig.getInstance().DOWNLOAD,
                                                                                   "static.zip",
                                                                                   AppConfig.getInstance().CACHE_WEB,
                                                                                   null);

                                                                           final DownLoadTask mDownLoadTask = new DownLoadTask(taskHandler, mFileData);

                                                                           ExtractTask mExtractTask = new ExtractTask(taskHandler, mFileData);

                                                                           // Download is queued before extract because
                                                                           // extraction needs the zip the download produces.
                                                                           mTaskQueue.addTask(mDownLoadTask);
                                                                           mTaskQueue.addTask(mExtractTask);
                                                                           taskHandler.doTask(mTaskQueue);
                                                                           Log.d("upd   下载解压结束");

                                                                       } else {

                                                                           // The zip is current, but the unpacked copy may have
                                                                           // been removed, so only the extract step is run in
                                                                           // that case.
                                                                           if (!webviewfile.exists()) {
                                                                               //解压
                                                                               TaskHandler taskHandler = new TaskHandler();
                                                                               TaskQueue mTaskQueue = new TaskQueue();

                                                                               final FileData mFileData = new FileData(pathurl,
                                                                                       AppConfig.getInstance().DOWNLOAD,
                                                                                       "static.zip",
                                                                                       AppConfig.getInstance().CACHE_WEB, null);

                                                                               ExtractTask mExtractTask = new ExtractTask(taskHandler, mFileData);
                                                                               mTaskQueue.addTask(mExtractTask);
                                                                               taskHandler.doTask(mTaskQueue);
                                                                           }


                                                                           Log.d("upd    静态zip是最新版本！");

                                                                       }
                                                                   } catch (FileNotFoundException e) {

                                                                       Log.d("upd   程序出错");
                                                                       e.printStackTrace();
                                                                   }
                                                               } else {//zip文件不存在  新建文件夹并下载解压

                                                                   // 新建文件夹
                                                                   File file = new File(AppConfig.getInstance().DOWNLOAD);
                                                                   // mkdir creates only the last path segment, so this
                                                                   // relies on the parent of the download directory
                                                                   // already existing.
                                                                   file.mkdir();

                                                                   //下载 解压
                                                                   TaskHandler taskHandler = new TaskHandler();
                                                                   TaskQueue mTaskQueue = new TaskQueue();
                                                                   final FileData mFileData = new FileData(pathurl,
                                                                           AppConfig.getInstance().DOWNLOAD,
                                                                           "static.zip",
                                                                           AppConfig.getInstance().CACHE_WEB,
                                                                           null);
                                                                   DownLoadTask mDownLoadTask = new DownLoadTask(taskHandler, mFileData);

                                                                   ExtractTask mExtractTask = new ExtractTask(taskHandler, mFileData);
                                                                   mTaskQueue.addTask(mDownLoadTask);
                                                                   mTaskQueue.addTask(mExtractTask);
                                                                   taskHandler.doTask(mTaskQueue);
                                                                   Log.d("upd  文件创建 下载  完成！");
                                                               }

                                                           }

                                                           @Override
                                                           public void onFailed(String message) {
                                                               Log.d("upd   zip MD5数据请求失败===》");
                                                           }
                                                       }


        );


        // When location is enabled, newer API levels use LocationUtils with the shared listener
        // and older ones use LocationUtil. Both paths store latitude and longitude in AppConfig,
        // where the nearby tab reads them.
        if (LocationUtils.isLocateEnable(context)) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                LocationUtils.getInstance(this).locate(mLocationChangedListener);
            } else {
                LocationUtil.locate(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        AppConfig.getInstance().setLocationLat(location.getLatitude());
                        AppConfig.getInstance().setLocationLng(location.getLongitude());
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {

                    }
                });
            }

        } else {

            // Without location services, no fix is stored, so the nearby URL is built from
            // whatever coordinates AppConfig already holds.
            Toast.show(context, "定位失败，建议您开启网络或GPS");
        }


        //crash post to server error log file
        sendCrashInfo(); //send crash log

        //检测更新
        AppUpdateTask.getInstance().check(context, false);

        //启动MqttService;
        Intent intent = new Intent(context, MqttService.class);
        context.startService(intent);

        //启动UpdateTokenThread
        UpdateTokenThread thread = new UpdateTokenThread();
        thread.start();
        // The thread is published on the Application singleton so other components can reach the
        // running token updater.
        Application.getInstance().updateTokenThread = thread;

        // Calls the handler directly to open the wash tab first. This builds the step0 URL and
        // adds the web fragment.
        onClick(findViewById(R.id.rdb_tab_wash));
    }


    /**
     * Listener for the LocationUtils path; every fix overwrites the stored coordinates, so the
     * nearby tab always uses the latest one.
     */
    LocationUtils.LocationChangedListener mLocationChangedListener = new LocationUtils.LocationChangedListener() {
        @Override
        public void onChanged(Location nowLocation) {

            AppConfig.getInstance().setLocationLat(nowLocation.getLatitude());
            AppConfig.getInstance().setLocationLng(nowLocation.getLongitude());
        }
    };

    /**
     * Uploads the crash log whose path AppConfig remembers. An empty path means there is nothing
     * to send. A path to a missing file is cleared. Otherwise the file is read as UTF-8 and
     * posted, and the path is cleared only after a successful response, so a failed upload is
     * retried on the next launch.
     */
    private void sendCrashInfo() {

        String filePath = AppConfig.getInstance().getCrashFilePath();

        if (!TextUtils.isEmpty(filePath)) {

            File file = new File(filePath);

            if (file.exists()) {

                String crashInfo = FileUtil.getFileUTF8(filePath);
                RequestParam requestParam = new RequestParam("http://crash.washer.example:8002/status", RequestParam.RequestMethod.POST);
                requestParam.add("id", "12345678");
                requestParam.add("category", 2);
                requestParam.add("type", 3);
                requestParam.add("content", crashInfo);

                LongTimeTaskControl.getInstance().requestNetString(null, new OnResponseListener() {
                    @Override
                    public void onResponse(int what, ResponseResult responseResult) {

                        if (responseResult.isSucceed) {

                            // Clearing the stored path stops the same crash log from being posted
                            // again.
                            AppConfig.getInstance().setCrashFilePath("");
                        }
                    }

                    @Override
                    public void onCancel(int flag) {

                    }
                }, WHAT_POST_CRASH, false, null, null, requestParam);
            } else {

                AppConfig.getInstance().setCrashFilePath("");
            }
        }
    }

    /**
     * Key under which the support fragment manager keeps fragment state in the instance bundle. It
     * is stripped in the save and restore callbacks below.
     */
    private String fragmentKey = "android:support:fragments";

    @Override
    public void onClick(View view) {

        // Each web tab records its index in nowTab and then builds an endpoint URL carrying the
        // login token. The profile tab records its index and shows the native MeFragment instead.
        switch (view.getId()) {

            case R.id.rdb_tab_wash:
                Application.getInstance().nowTab = TAB_WASH;
                //显示step0
                String url = "https://api.washer.example/api/step0?token=" + AppConfig.getInstance().getLoginTokenOwer();
                showWebFragment(url);
                break;

            case R.id.rdb_tab_task:
                Application.getInstance().nowTab = TAB_TASK;
                String urltask = "https://api.washer.example/api/current_task?token=" + AppConfig.getInstance().getLoginTokenOwer();
                showWebFragment(urltask);
                break;

            case R.id.rdb_tab_nearby:
                Application.getInstance().nowTab = TAB_NEARBY;

                String urlnearby = "https://api.washer.example/api/nearby?token=" + AppConfig.getInstance().getLoginTokenOwer();
                // Locale.US keeps the decimal point as '.' whatever the device locale. %f prints
                // six decimals, so a latitude of 31.2 and a longitude of 121.5 become
                // "&lat=31.200000&lng=121.500000".
                urlnearby += String.format(Locale.US, "&lat=%f&lng=%f", AppConfig.getInstance().getLocationLat(), AppConfig.getInstance().getLocationLng());
                Log.d("dev------location url:" + urlnearby);
                showWebFragment(urlnearby);
                break;

            case R.id.rdb_tab_me:
                Application.getInstance().nowTab = TAB_ME;
                addFragment(mMeFragment);
                break;

            default:
                break;
        }

    }

    /**
     * performClick runs the same path as a user tap, so the radio button and onClick both handle
     * the switch. Indices outside the four TAB constants are ignored.
     */
    public void changeTab(int index) {

        switch (index) {
            case TAB_TASK:
                findViewById(R.id.rdb_tab_task).performClick();
                break;
            case TAB_WASH:
                findViewById(R.id.rdb_tab_wash).performClick();
                break;
            case TAB_NEARBY:
                findViewById(R.id.rdb_tab_nearby).performClick();
                break;
            case TAB_ME:
                findViewById(R.id.rdb_tab_me).performClick();
                break;
            default:
                break;
        }
    }

    /**
     * All three web tabs share one fragment. If it is not visible, the URL goes in as the
     * "BUNDER_WEB_URL" argument before it is added. If it is already visible, the page is only
     * reloaded through loadUrl. The profile fragment is hidden first so the two do not overlap.
     */
    private void showWebFragment(String url) {

        if (mMeFragment.isVisible()) {

            hideFragment(mMeFragment);
        }

        if (!mFunctionWebFragment.isVisible()) {

            Bundle argument = new Bundle();
            argument.putString("BUNDER_WEB_URL", url);
            mFunctionWebFragment.setArguments(argument);
            addFragment(mFunctionWebFragment);
        } else {

            mFunctionWebFragment.loadUrl(url);
        }
    }


    /**
     * Called by EventBus only between the register in onStart and the unregister in onStop, so
     * events posted while the activity is stopped are not delivered here.
     */
    public void onEvent(EventParam receiverParam) {

        switch (receiverParam.getType()) {
            case VERSION_NOTIFY:

                if (receiverParam.getData() instanceof Boolean) {

                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == FORRESULT_FLAG) {

            // The scanned text comes from the "QRCODE" extra of the result intent.
            String resultString = data.getStringExtra("QRCODE");
            Toast.show(HomeActivity.this, R.string.remind_scan_succeed);
            Log.d("解析二维码获得:" + resultString);

            //绑定扫描到的设备
            mWaitdialog.setText("正在绑定设备");
            // The wait dialog can be cancelled so the user is not blocked if the binding request
            // takes long.
            mWaitdialog.setCancelable(true);
            mWaitdialog.show();
            DeviceTask.getInstance().postQRCodetoServer(resultString, new DeviceTask.onPostQRCodeListener() {
                @Override
                public void onSucceed(final String url) {
                    Toast.show(context, R.string.remind_binddevice_succeed);
                    if (mWaitdialog != null) {
                        // The dialog is dismissed only while the activity is not finishing, so the
                        // callback does not touch a window that is being torn down.
                        if (mWaitdialog.isShowing() && HomeActivity.this != null && !HomeActivity.this.isFinishing()) {
                            mWaitdialog.dismiss();
                        }

                    }
                    // The token is joined with "&", so a returned URL such as "path?id=7" becomes
                    // "path?id=7&token=T" and opens in FunctionActivity's web fragment.
                    String formaturl = url + "&token=" + AppConfig.getInstance().getLoginTokenOwer();
                    Intent webUIIntent = new Intent(context, FunctionActivity.class);
                    webUIIntent.putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_WEB);
                    webUIIntent.putExtra("BUNDER_WEB_URL", formaturl);
                    HomeActivity.this.startActivity(webUIIntent);
                }

                @Override
                public void onFailed(String message) {
                    if (mWaitdialog != null) {

                        if (mWaitdialog.isShowing() && HomeActivity.this != null && !HomeActivity.this.isFinishing()) {
                            mWaitdialog.dismiss();

                        }
                    }
                    Log.e("Dev bindDevice error:" + message);
                }
            });
        }
    }

    /**
     * Registration is paired with onStop, so each start adds exactly one subscription and each
     * stop removes it.
     */
    @Override
    protected void onStart() {

        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 隐藏当前的Fragment
     */
    private void hideFragment(BaseFragment baseFragment) {

        // commitAllowingStateLoss lets the hide go through even after the state has been saved,
        // when a plain commit would throw.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.hide(baseFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 切换Fragment
     */
    private void addFragment(BaseFragment baseFragment) {

        // A fragment that has not been added replaces whatever is in the container. An added
        // fragment is only shown again if hidden, which keeps its existing view and state.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (!baseFragment.isAdded()) {

            fragmentTransaction.replace(R.id.layout_home_fragmentroot, baseFragment);
        } else {

            if (baseFragment.isHidden()) {

                fragmentTransaction.show(baseFragment);
            }
        }
        // The soft keyboard is closed on every switch so it does not stay over the new tab.
        OSUtil.closeInputMethod(context);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Handles a relaunch that carries a "page" extra. Page 3 with a non-empty "url" shows that
        // URL under the task tab, and page 1 reloads the wash tab's step0 page. getInt returns 0
        // when the key is absent, so such intents do nothing.
        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            int page = bundle.getInt("page");
            String url = bundle.getString("url");

            if (page == 3 && !TextUtils.isEmpty(url)) {

                // check only marks the radio button and does not go through onClick, so the page
                // is shown explicitly on the next line.
                mRadioGroup.check(R.id.rdb_tab_task);
                showWebFragment(url);
            } else {

                if (page == 1) {
                    mRadioGroup.check(R.id.rdb_tab_wash);
                    String url1 = "https://api.washer.example/api/step0?token=" + AppConfig.getInstance().getLoginTokenOwer();
                    showWebFragment(url1);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.i("onSaveInstanceState(Bundle outState)");
        // Removes the fragment-state entry, if present, before handing the bundle to the
        // superclass.
        if (outState.containsKey(fragmentKey)) {

            outState.remove(fragmentKey);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        Log.i("onRestoreInstanceState(Bundle savedInstanceState)");
        // Restore takes the same step, dropping the fragment-state entry before the superclass
        // sees the bundle.
        if (savedInstanceState.containsKey(fragmentKey)) {

            savedInstanceState.remove(fragmentKey);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Back-press counter: 0 means no recent press, and 1 means a press within the last second.
     */
    private int clickTime = 0;

    @Override
    public void onBackPressed() {

        // The first back press shows a hint and arms clickTime for 1000 ms. A second press inside
        // that window sends the user to the home screen. The activity is not finished, so it
        // remains in its task.
        if (clickTime == 0) {


            Toast.show(this, R.string.remind_click_again_tolauncher);
            clickTime = 1;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    clickTime = 0;
                }

            }, 1000);
        } else {

            // A MAIN intent in the HOME category starts the launcher, and NEW_TASK lets it start
            // outside this app's task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//<!--设置标志位-->
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * 根据文件获取MD5 （给文件 返回一个MD5的值）
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        // Hashes the whole file by memory-mapping it from offset 0 to its length, so an empty file
        // yields the MD5 of empty input. Any error while mapping or hashing is logged and null is
        // returned, but FileNotFoundException from opening the stream reaches the caller.
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 makes the digest a non-negative number even when its first byte has the
            // high bit set.
            BigInteger bi = new BigInteger(1, md5.digest());
            // 补足前导0，保持32位十六进制
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A close failure is only logged and does not affect the returned digest.
                    e.printStackTrace();
                }
            }
        }
        return value;

    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
    }
}
