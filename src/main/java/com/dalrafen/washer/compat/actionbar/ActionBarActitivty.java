/*
 * Base activity that puts every screen inside its own action bar frame. On Honeycomb and later it
 * sets acbar_acbar as the custom view of the platform action bar and turns off the bar's standard
 * parts. Earlier versions drop the title and use a layout that already contains the bar. In both
 * cases, content goes into a FrameLayout that the setContentView and findViewById overrides point
 * to. Back, close and item clicks on the bar hide the soft keyboard and then call empty hooks for
 * subclasses.
 */
package com.dalrafen.washer.compat.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalrafen.washer.R;

@SuppressLint("InflateParams")
public abstract class ActionBarActitivty extends FragmentActivity {
    private FrameLayout mContentRootLayout;
    private ProgressBar mProgressbar;
    private Window mWindow;
    private ActionBar mActionBar;
    /**
     * The keyboard is hidden before the hook runs, so it does not stay open when a subclass
     * finishes or changes screens.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeInputMethod();
            onActionBackPressed();
        }
    };
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeInputMethod();
            onActionClosePressed();
        }
    };
    private OnActionItemClickListener actionItemClickListener = new OnActionItemClickListener() {
        @Override
        public void onActionBarItemClick(int id) {
            onActionItemPressed(id);
        }

    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = getWindow();
        View actionBarLayout = null;

        // This branch decides where the bar lives: inside the platform action bar, or inside the
        // activity layout on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWindow.setContentView(R.layout.acbar_content);
            android.app.ActionBar androidActionBar = getActionBar();
            // If the platform gives no action bar, actionBarLayout stays null, mActionBar is never
            // created and getActionBarCompat returns null.
            if (androidActionBar != null) {
                actionBarLayout = LayoutInflater.from(this).inflate(R.layout.acbar_acbar, null);
                androidActionBar.setCustomView(actionBarLayout);
                androidActionBar.setDisplayShowCustomEnabled(true);
                androidActionBar.setHomeButtonEnabled(false);
                androidActionBar.setDisplayShowTitleEnabled(false);
                androidActionBar.setDisplayUseLogoEnabled(false);
                androidActionBar.setDisplayHomeAsUpEnabled(false);
                androidActionBar.setDisplayShowHomeEnabled(false);
            }
        } else {
            // requestWindowFeature must come before any content is set, which is why it runs
            // before mWindow.setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mWindow.setContentView(R.layout.acbar_activity);
            actionBarLayout = mWindow.findViewById(R.id.layout_acbar_root);
        }
        // These lookups go through mWindow because the overridden findViewById searches only the
        // content frame, which does not hold the progress bar.
        mProgressbar = (ProgressBar) mWindow.findViewById(R.id.progress_actbar);
        mContentRootLayout = (FrameLayout) mWindow.findViewById(R.id.layout_acbar_activity_bottom_root);
        if (actionBarLayout != null) {
            mActionBar = new DecorActionBar(this, actionBarLayout,
                    onBackClickListener, onCloseClickListener, actionItemClickListener);
        }
    }

    /**
     * Each call makes the progress bar visible again; only hideProgress removes it.
     */
    public void setProgressCompat(int progress) {
        mProgressbar.setVisibility(View.VISIBLE);
        mProgressbar.setProgress(progress);
    }

    public void hideProgress() {
        mProgressbar.setVisibility(View.GONE);
    }

    protected void setFullScreen() {
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void closeInputMethod() {
        InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        View focusView = getCurrentFocus();
        if (inputMethodManager != null && focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Empty by default; subclasses override it to react to the bar's back button.
     */
    protected void onActionBackPressed() {

    }

    protected void onActionClosePressed() {

    }

    /**
     * Receives the view id of the action item that was clicked.
     */
    protected void onActionItemPressed(int actionItemId) {


    }

    /**
     * 获取Acbar的类
     */
    public ActionBar getActionBarCompat() {
        // This is null when the platform supplied no action bar, so callers should be ready for
        // that.
        return mActionBar;
    }

    /**
     * Returns the id of the frame that receives content, the same frame setContentView fills.
     */
    public int getFramLayoutId() {
        return R.id.layout_acbar_activity_bottom_root;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a compat bar the title is dropped, and the platform title is not set either.
        if (mActionBar != null)
            mActionBar.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (mActionBar != null)
            mActionBar.setTitle(titleId);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the content frame, so views in the bar cannot be found this way. It is
        // only usable after onCreate has set mContentRootLayout.
        return mContentRootLayout.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating by resource id adds to what is already there. The View overloads below clear
        // the frame first.
        if (mContentRootLayout != null) {
            LayoutInflater.from(this).inflate(layoutResID, mContentRootLayout, true);
        }
    }

    @Override
    public void setContentView(View view) {
        mContentRootLayout.removeAllViews();
        mContentRootLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentRootLayout.removeAllViews();
        mContentRootLayout.addView(view, params);
    }
}
