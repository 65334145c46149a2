/*
 * Base class for every screen. It sets the context field, then adds the activity to Application's
 * list of open activities so that exitApp can finish it. It then hands setup to the subclass's
 * onActivityCreate.
 */
package com.dalrafen.washer.activity;

import android.os.Bundle;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.compat.actionbar.ActionBarActitivty;

/**
 * Every screen of the app: registers with Application and hands creation to onActivityCreate.
 */
public abstract class BaseActivity extends ActionBarActitivty {
    protected BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registration happens before onActivityCreate, so a screen that fails during setup is
        // still in the list that exitApp finishes.
        Application.getInstance().addActivity(this);
        onActivityCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so Application's list never keeps a destroyed activity.
        Application.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract void onActivityCreate(Bundle savedInstanceState);
}
