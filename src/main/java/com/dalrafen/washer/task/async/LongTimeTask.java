/*
 * Dispatches a ParamSets to the work its command names and always returns a non-null
 * ResponseResult. Network commands forward requestParam to the CallServer singleton and return its
 * result as is. The cleanup commands clear stored configuration or delete files, and report only
 * success or failure through isSucceed. It is reached from AsyncTask's background thread through a
 * lazily created shared instance.
 */
package com.dalrafen.washer.task.async;

import android.content.Context;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.config.UserConfig;
import com.dalrafen.washer.config.WifiConfig;
import com.dalrafen.washer.net.CallServer;
import com.dalrafen.washer.util.FileUtil;

class LongTimeTask {

    private static LongTimeTask _LongTimeTask;

    private LongTimeTask() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static LongTimeTask getInstance() {
        if (_LongTimeTask == null) {
            _LongTimeTask = new LongTimeTask();
        }
        return _LongTimeTask;
    }

    public ResponseResult execute(ParamSets paramSets) {
        ResponseResult resultData = null;
        // A command with no case here, such as RequestProtoApi, leaves resultData null and falls
        // through to the default below.
        switch (paramSets.command) {
            case RequestNetByteArray:
                resultData = requestNetByteArray(paramSets);
                break;
            case RequestNetString:
                resultData = requestNetString(paramSets);
                break;
            case RequestNetBitmap:
                resultData = requestNetBitmap(paramSets);
                break;
            case GetUrlFileName:
                resultData = getUrlName(paramSets);
                break;

            case CleanWifi:
                resultData = cleanWifi();
                break;

            case ResetSystem:
                resultData = resetSystem();
                break;

            case CleanCache:
                resultData = cleanCache();
                break;
        }

        // Covers unmatched commands and any null from CallServer, so onPostExecute can set tag
        // without a null check; the default result has isSucceed false.
        if (resultData == null) {
            resultData = new ResponseResult();
        }
        return resultData;
    }

    private ResponseResult requestNetByteArray(ParamSets paramSets) {
        return CallServer.getInstance().requestByteArray(paramSets.requestParam);
    }

    private ResponseResult requestNetString(ParamSets paramSets) {
        return CallServer.getInstance().requestString(paramSets.requestParam);
    }

    private ResponseResult requestNetBitmap(ParamSets paramSets) {
        return CallServer.getInstance().requestBitmap(paramSets.requestParam);
    }

    private ResponseResult getUrlName(ParamSets paramSets) {
        return CallServer.getInstance().getUrlFileName(paramSets.requestParam);
    }

    private ResponseResult cleanWifi(){
        ResponseResult responseResult = new ResponseResult();
        // Success is assumed up front and is reset only if clearing throws.
        responseResult.isSucceed = true;
        try {
            WifiConfig.getInstance().clear();
        } catch (Exception | Error e){
            responseResult.isSucceed = false;
        }
        return responseResult;
    }

    private ResponseResult resetSystem() {
        ResponseResult responseResult = new ResponseResult();
        responseResult.isSucceed = true;
        try {
            // The steps run in order and stop at the first throw, so a failure can leave earlier
            // configs cleared while later files remain.
            AppConfig.getInstance().clear();
            UserConfig.getInstance().clear();
            FileUtil.delAllFile(AppConfig.getInstance().APP_DIR);
            FileUtil.delAllFile(Application.getInstance().getCacheDir().getAbsolutePath());
        } catch (Throwable e) {
            responseResult.isSucceed = false;
        }
        return responseResult;
    }

    private ResponseResult cleanCache() {
        ResponseResult responseResult = new ResponseResult();
        responseResult.isSucceed = true;
        try {
            Context context = Application.getInstance();
            // Clears both the platform cache directory and the app's CACHE path; a throw in the
            // first skips the second.
            FileUtil.delAllFile(context.getCacheDir().getAbsolutePath());
            FileUtil.delAllFile(AppConfig.getInstance().CACHE);
        } catch (Throwable e) {
            responseResult.isSucceed = false;
        }
        return responseResult;
    }

}
