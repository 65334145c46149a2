package com.dalrafen.washer.activity;

import android.support.v4.app.Fragment;

/**
 * A screen that shows one fragment at a time in the content frame.
 */
public abstract class FragmentActivity extends BaseActivity {

    public void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(getFramLayoutId(), fragment, tag)
                .commitAllowingStateLoss();
    }
}
