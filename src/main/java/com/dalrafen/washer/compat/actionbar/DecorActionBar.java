/*
 * Drives a custom action bar layout: the constructor finds its child views, hides the optional
 * ones and wires the back and close buttons to the caller's listeners. The left slot shows one of
 * the app icon, back button, close button or drawer checkbox, and each show method hides the other
 * three. The drawer checkbox and a DrawerLayout are kept in step by two listeners that each check
 * the other's state first. Buttons added on the right either report their view id straight to the
 * item listener, or open a Spinner popup whose picked item's view id goes to that same listener.
 */
package com.dalrafen.washer.compat.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrafen.washer.R;

import java.util.List;

class DecorActionBar extends ActionBar {
	private ImageView mImgBtnIcon;
	private ImageButton mImgBtnBack;
	private ImageButton mImgBtnClose;
	private CheckBox mCkBoxDrawer;
	private View mBackDivider;
	private TextView mTxtTile;
	private TextView mTxtSubTitle;
	private LinearLayout mLayoutRightMenu;
	private RelativeLayout mActionBarLayout;
	private OnActionItemClickListener mOnActionBarItemClickListener;
	private Activity activity;
	private View mViewMenuDivider;
	private DrawerLayout drawerLayout;
	private View drawerContent;

	
	/**
	 * Turns checkbox state into drawer movement and does nothing until showDrawerBar has supplied
	 * both the drawer and its content view. The isDrawerOpen checks stop it from opening an open
	 * drawer or closing a closed one, which matters because ActionDrawerListener sets the checkbox
	 * after the drawer has already moved.
	 */
	private CompoundButton.OnCheckedChangeListener mDrawerChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(drawerLayout == null || drawerContent == null)
				return;
			if(isChecked && !drawerLayout.isDrawerOpen(drawerContent)){
				drawerLayout.openDrawer(drawerContent);
			}else if(!isChecked && drawerLayout.isDrawerOpen(drawerContent)){
				drawerLayout.closeDrawer(drawerContent);
			}
		}
	};
	
	/**
	 * Mirrors drawer gestures back onto the checkbox. Example: a swipe opens the drawer,
	 * onDrawerOpened checks the box, onCheckedChanged then sees the drawer already open and makes
	 * no call, so the two listeners never loop.
	 */
	class ActionDrawerListener implements DrawerLayout.DrawerListener {

	    public void onDrawerClosed(View drawerView) {
	    	if(mCkBoxDrawer.isChecked()){
	    		mCkBoxDrawer.setChecked(false);
	    	}
	    }

	    public void onDrawerOpened(View drawerView) {
	    	if(!mCkBoxDrawer.isChecked()){
	    		mCkBoxDrawer.setChecked(true);
	    	}
	    }

	    public void onDrawerSlide(View drawerView, float slideOffset) {

	    }

	    public void onDrawerStateChanged(int newState) {

	    }

	};
	/**
	 * One shared instance, registered on each DrawerLayout passed to showDrawerBar.
	 */
	private DrawerLayout.DrawerListener drawerListener = new ActionDrawerListener();
	

	/**
	 * actionBarLayout must contain every id looked up below, or the listener and visibility calls
	 * fail on a null view. The icon, title and right menu keep their layout-defined visibility;
	 * the subtitle, drawer box, back, close and both dividers start hidden.
	 */
	@SuppressLint("InflateParams") 
	public DecorActionBar(Activity context, View actionBarLayout,
			View.OnClickListener backBtnClickListener,
			View.OnClickListener closeBtnClickListener,
			OnActionItemClickListener actionBarItemClickLisener) {
		super(context);
		activity = context;
		mActionBarLayout = (RelativeLayout) actionBarLayout
				.findViewById(R.id.layout_acbar_root);
		mImgBtnIcon = (ImageView) actionBarLayout.findViewById(R.id.imgbtn_title_appicon);
		mImgBtnBack = (ImageButton) actionBarLayout.findViewById(R.id.imgbtn_title_back);
		mImgBtnClose = (ImageButton) actionBarLayout.findViewById(R.id.imgbtn_title_close);
		mCkBoxDrawer = (CheckBox) actionBarLayout.findViewById(R.id.ckbox_title_drawable);
		mBackDivider = actionBarLayout.findViewById(R.id.view_title_back_divider);
		mTxtTile = (TextView) actionBarLayout.findViewById(R.id.txt_title_title);
		mTxtSubTitle = (TextView) actionBarLayout.findViewById(R.id.txt_title_small_title);
		mLayoutRightMenu = (LinearLayout) actionBarLayout.findViewById(R.id.layout_title_menu);
		mViewMenuDivider = actionBarLayout.findViewById(R.id.view_title_menu_divider);
		
		mCkBoxDrawer.setOnCheckedChangeListener(mDrawerChangeListener);
		mImgBtnBack.setOnClickListener(backBtnClickListener);
		mImgBtnClose.setOnClickListener(closeBtnClickListener);
		mTxtSubTitle.setVisibility(View.GONE);
		mCkBoxDrawer.setVisibility(View.GONE);
		mImgBtnClose.setVisibility(View.GONE);
		mImgBtnBack.setVisibility(View.GONE);
		mBackDivider.setVisibility(View.GONE);
		mViewMenuDivider.setVisibility(View.GONE);
		mOnActionBarItemClickListener = actionBarItemClickLisener;
	}

	@Override
	public void setCustomView(int layoutResId) {
		// Inflates into the bar root without removing what is already there, unlike the View
		// overload, which clears the root first.
		mLayoutInflater.inflate(layoutResId, mActionBarLayout);

	}

	@Override
	public void setCustomView(View view) {
		// Removing all views also drops the built-in back, close, drawer and right-menu widgets
		// from the bar, though the fields still refer to them.
		mActionBarLayout.removeAllViews();
		mActionBarLayout.addView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public void show() {
		// From Honeycomb the platform action bar is shown or hidden; below that, only this
		// layout's visibility changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getActionBar().show();
		} else {
			mActionBarLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void hide() {
		// Mirrors show(); from Honeycomb on, this layout's own visibility is left as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getActionBar().hide();
		} else {
			mActionBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showIcon() {
		// The icon replaces back, close and drawer box, and the back divider is hidden along with
		// them.
		mImgBtnIcon.setVisibility(View.VISIBLE);
		mImgBtnBack.setVisibility(View.GONE);
		mBackDivider.setVisibility(View.GONE);
		mImgBtnClose.setVisibility(View.GONE);
		mCkBoxDrawer.setVisibility(View.GONE);
	}

	@Override
	public void hideIcon() {
		// Only hides the icon; nothing else is revealed in its place.
		mImgBtnIcon.setVisibility(View.GONE);
	}

	@Override
	public void setIcon(int resId) {
		mImgBtnIcon.setImageResource(resId);
	}

	@Override
	public void setIcon(Bitmap icon) {
		mImgBtnIcon.setImageBitmap(icon);
	}

	@Override
	public void setIcon(Drawable icon) {
		mImgBtnIcon.setImageDrawable(icon);
	}

	@Override
	public void setBackIcon(int resId) {
		mImgBtnBack.setImageResource(resId);
	}

	@Override
	public void setBackIcon(Bitmap bitmap) {
		mImgBtnBack.setImageBitmap(bitmap);
	}

	@Override
	public void setBackIcon(Drawable drawable) {
		mImgBtnBack.setImageDrawable(drawable);
	}

	@Override
	public void setCloseIcon(int resId) {
		mImgBtnClose.setImageResource(resId);
	}

	@Override
	public void setCloseIcon(Bitmap bitmap) {
		mImgBtnClose.setImageBitmap(bitmap);
	}

	@Override
	public void setCloseIcon(Drawable drawable) {
		mImgBtnClose.setImageDrawable(drawable);
	}
	
	
	@Override
	public void hideDrawerBar() {
		// Clearing both references makes mDrawerChangeListener ignore later checkbox changes.
		if(drawerLayout != null){
			drawerLayout.removeAllViews();
			drawerLayout = null;
		}
		drawerContent = null;
		mCkBoxDrawer.setVisibility(View.GONE);
		
	}

	@Override
	public void showDrawerBar(DrawerLayout drawerLayout, View drawerContent) {
		// Either argument may be null; the checkbox is still shown, but toggling it does nothing
		// until both are set. setDrawerListener replaces any listener the caller had already set
		// on that DrawerLayout.
		this.drawerLayout = drawerLayout;
		this.drawerContent = drawerContent;
		if(drawerLayout != null){
			drawerLayout.setDrawerListener(drawerListener);
		}
		mImgBtnIcon.setVisibility(View.GONE);
		mCkBoxDrawer.setVisibility(View.VISIBLE);
		mBackDivider.setVisibility(View.VISIBLE);
		mImgBtnClose.setVisibility(View.GONE);
		mImgBtnBack.setVisibility(View.GONE);
	}

	@Override
	public void hideBack() {
		// The back divider is shared with showClose and showDrawerBar, so calling hideBack while
		// the close button is showing also removes the close button's divider.
		mImgBtnBack.setVisibility(View.GONE);
		mBackDivider.setVisibility(View.GONE);
	}

	@Override
	public void showBack() {
		mImgBtnIcon.setVisibility(View.GONE);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mBackDivider.setVisibility(View.VISIBLE);
		mImgBtnClose.setVisibility(View.GONE);
		mCkBoxDrawer.setVisibility(View.GONE);
	}

	@Override
	public void hideClose() {
		mImgBtnClose.setVisibility(View.GONE);
		// Likewise hides the shared back divider, even if the drawer box is the one showing.
		mBackDivider.setVisibility(View.GONE);
	}

	@Override
	public void showClose() {
		mImgBtnIcon.setVisibility(View.GONE);
		mImgBtnBack.setVisibility(View.GONE);
		mCkBoxDrawer.setVisibility(View.GONE);
		mBackDivider.setVisibility(View.VISIBLE);
		mImgBtnClose.setVisibility(View.VISIBLE);
	}

	@Override
	public int getHeight() {
		// Reads the laid-out height, so it is 0 before the first layout pass.
		return mActionBarLayout.getHeight();
	}

	@Override
	public void setTitleEnable(boolean visibility) {
		if (visibility) {
			mTxtTile.setVisibility(View.VISIBLE);
		} else {
			mTxtTile.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTxtTile.setText(title);
	}

	@Override
	public void setTitleIcon(Drawable icon) {
		// The icon must not be null. Bounds are set to its minimum size because
		// setCompoundDrawables draws a drawable at its own bounds, and empty bounds would show
		// nothing.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		mTxtTile.setCompoundDrawables(icon, null, null, null);
	}

	@Override
	public void setSubtitleEnable(boolean visibility) {
		if (visibility) {
			mTxtSubTitle.setVisibility(View.VISIBLE);
		} else {
			mTxtSubTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSubtitle(CharSequence subTitle) {
		// Setting a subtitle also makes it visible, so setSubtitleEnable(false) has to come after
		// setSubtitle to keep it hidden.
		mTxtSubTitle.setText(subTitle);
		mTxtSubTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public ActionButton addRightButton(int viewId, int iconResId) {

		// Element 1 of the array from createButton is the clickable view placed in the right menu;
		// the whole array is wrapped in the returned ActionButton.
		View[] views = createButton(viewId, iconResId);

		views[1].setOnClickListener(actionButtonClickListener);

		mLayoutRightMenu.addView(views[1]);

		return new ActionButton(views);
	}
	
	@Override
	public ActionButton addRightTextButton(int viewId, int stringResId) {
		return addRightTextButton(viewId, mContext.getText(stringResId));
	}

	@Override
	public ActionButton addRightTextButton(int viewId, CharSequence title) {
		View[] views = createButton(viewId, title);
		views[1].setOnClickListener(actionButtonClickListener);
		mLayoutRightMenu.addView(views[1]);
		// Only text buttons turn on the menu divider, and no method here hides it again after the
		// constructor.
		mViewMenuDivider.setVisibility(View.VISIBLE);
		return new ActionButton(views);
	}

	@Override
	public ActionButton addRightMenu(int viewId, int iconResId,
			List<MenuItem> menuItems) {
		View[] views = createButton(viewId, iconResId);

		views[1].setOnClickListener(overButtonClickListener);

		mLayoutRightMenu.addView(views[1]);

		// The popup keeps views[1] as its anchor and is stored under viewId in overSpinners, where
		// showMenu looks it up by the clicked view's id.
		Spinner tempBox = new Spinner(mContext, menuItems, views[1]);

		tempBox.setOnItemClickListener(overMenuItemClickListener);

		overSpinners.append(viewId, tempBox);

		return new ActionButton(views);
	}

	@Override
	public ActionButton addRightMenu(int viewId, CharSequence title,
			List<MenuItem> menuItems) {
		// Same as the icon overload but with a text button; unlike addRightTextButton it leaves
		// the menu divider untouched.
		View[] views = createButton(viewId, title);

		views[1].setOnClickListener(overButtonClickListener);

		mLayoutRightMenu.addView(views[1]);

		Spinner tempBox = new Spinner(mContext, menuItems, views[1]);

		tempBox.setOnItemClickListener(overMenuItemClickListener);

		overSpinners.append(viewId, tempBox);

		return new ActionButton(views);
	}

	private View.OnClickListener actionButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			actionBarItemClick(v.getId());
		}
	};

	private View.OnClickListener overButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Menu buttons open their popup instead of reporting a click; only the picked popup
			// item's view id reaches the listener.
			showMenu(v.getId());
		}
	};

	private OnActionItemClickListener overMenuItemClickListener = new OnActionItemClickListener() {
		@Override
		public void onActionBarItemClick(int viewId) {
			actionBarItemClick(viewId);
		}
	};

	/**
	 * Single exit to the caller's listener; with a null listener clicks are silently dropped.
	 */
	private void actionBarItemClick(int viewId) {
		if (mOnActionBarItemClickListener != null) {
			mOnActionBarItemClickListener.onActionBarItemClick(viewId);
		}
	}
}
