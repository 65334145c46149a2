/*
 * Shows a list of MenuItem entries in a popup anchored to one bar button. The constructor stores
 * the list and anchor, then builds a ListView backed by a SpinnerAdapter over that same list, so a
 * clicked position indexes the list directly. A pick dismisses the popup and passes that item's
 * view id to the listener set with setOnItemClickListener.
 */
package com.dalrafen.washer.compat.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrafen.washer.R;
import com.dalrafen.washer.compat.ResourcesCompat;

import java.util.List;

class Spinner extends PopupWindow implements AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mListView;
	private SpinnerAdapter mAdapter;
	private OnActionItemClickListener mItemClickListener;
	private List<MenuItem> menuItems;
	private View anchor;

	public Spinner(Context context, List<MenuItem> menuItems, View anchor) {
		super(context);
		mContext = context;
		this.menuItems = menuItems;
		this.anchor = anchor;
		init();
	}

	@SuppressLint("InflateParams")
    private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.acbar_spinner_list, null);

		setContentView(view);

		setBackgroundDrawable(ResourcesCompat.getDrawable(R.drawable.acbar_menu_color));

		// Focusable and outside-touchable with a background set lets a tap outside the popup or
		// the back key dismiss it.
		setFocusable(true);

		setOutsideTouchable(true);

		setWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.acbar_overflow_downbox_width));

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mListView = (ListView) view.findViewById(R.id.list_view_overflow);

		mAdapter = new SpinnerAdapter(mContext, menuItems);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

		// The content view has to be focusable in touch mode to receive key events, which the Menu
		// key handler below depends on; the handler returns false, so the key is not consumed.
		view.setFocusableInTouchMode(true);

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					Spinner.this.dismiss();
				}
				return false;
			}
		});
	}

	public void setOnItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
		if (mItemClickListener != null) {
			mItemClickListener.onActionBarItemClick(menuItems.get(position).getViewId());
		}
	}

	@Override
	public void showAsDropDown(@Nullable View anchor) {
		super.showAsDropDown(this.anchor);
	}
}
