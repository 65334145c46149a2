/*
 * Runs a loop on its own thread that sleeps and then asks UpdataTokenTask to refresh the token,
 * storing each new expiry time in AppConfig. The wait depends on the last lifetime the server
 * returned. The loop ends when the thread is interrupted or any exception escapes.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.serializable.serverapi.OwerLoginInfo;
import com.dalrafen.washer.util.DateUtil;

public class UpdateTokenThread extends Thread {
    private OwerLoginInfo owerloginifo;

    @Override public void run() {
        owerloginifo =new OwerLoginInfo();
        try {
            while(!isInterrupted()){

                // While no lifetime has been stored yet (0), the thread waits 10 seconds.
                // Otherwise it waits lifetime × 200 ms, one fifth of the lifetime: for 3600
                // seconds that is 720000 ms, or 12 minutes.
                if(owerloginifo.getExpireTime()==0){
                    Thread.sleep(10000);
                }else{
                    Thread.sleep(owerloginifo.getExpireTime()*200);
                }
                UpdataTokenTask.getInstance().GetUpdateTokenTask(new UpdataTokenTask.onGetUpdateTokenTask() {
                    @Override public void onSucceed(String urlInfo) {
                        // Stores the new lifetime for the next sleep and writes the resulting
                        // expiry time, now plus that many seconds, to AppConfig.
                        owerloginifo.setExpireTime(Integer.parseInt(urlInfo));
                        String datATime = DateUtil.date2Add(DateUtil.getNowDateTime("yyyy-MM-dd HH:mm:ss"), DateUtil.Unit.ss, Integer.parseInt(urlInfo));
                        Log.d("pcg   token  最终时间："+datATime+"===============>");
                        AppConfig.getInstance().setLoginExpireOwer(datATime);
                    }

                    @Override public void onFailed(String errorInfo) {

                    }
                });
            }

        } catch (Exception e) {
            // An interrupt during sleep throws InterruptedException and lands here, which ends
            // run; an interrupt between sleeps is caught by the loop test instead.
            e.printStackTrace();
        }

    }
}
