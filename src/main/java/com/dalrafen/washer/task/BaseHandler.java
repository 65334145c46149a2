/*
 * Handler base that forwards messages to handlerMessage only while its activity or fragment is
 * still reachable. The owner is held by a weak reference, so pending messages do not keep it from
 * being garbage collected. Each constructor fills one reference and leaves the other null.
 */
package com.dalrafen.washer.task;

import android.os.Handler;
import android.os.Message;

import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.fragment.BaseFragment;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler{
    private WeakReference<BaseActivity> activityWeakReference;
    private WeakReference<BaseFragment> fragmentWeakReference;

    public BaseHandler(BaseActivity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public BaseHandler(BaseFragment baseFragment) {
        fragmentWeakReference = new WeakReference<>(baseFragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if ((activityWeakReference != null && activityWeakReference.get() != null) ||
                (fragmentWeakReference != null && fragmentWeakReference.get() != null)) {
            handlerMessage(msg);
        }
    }

    protected void handlerMessage(Message msg) {

    }
}
