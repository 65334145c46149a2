/*
 * Adapts a MenuItem list to popup rows, reusing recycled rows through a ViewHolder kept in each
 * row's tag. Item ids are simply the positions.
 */
package com.dalrafen.washer.compat.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrafen.washer.R;

import java.util.List;

@SuppressLint("InflateParams")
class SpinnerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list is kept as is, so changes to it appear after notifyDataSetChanged.
	 */
	private List<MenuItem> overflowItems = null;

	public SpinnerAdapter(Context context, List<MenuItem> overflowItems) {
		mContext = context;
		this.overflowItems = overflowItems;
	}

	@Override
	public int getCount() {
		return overflowItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return overflowItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.acbar_spinner_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.img_overflow_icon);
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.txt_overflow_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MenuItem overflowItem = (MenuItem) getItem(pos);
		Integer iconResId = overflowItem.getIcoResId();
		// Both branches set visibility because a recycled row may carry the previous item's state;
		// an icon row reused for an item with no icon would otherwise keep the old image.
		if (iconResId == null) {
			viewHolder.mImageView.setVisibility(View.GONE);
		} else {
			viewHolder.mImageView.setVisibility(View.VISIBLE);
			viewHolder.mImageView.setImageResource(iconResId);
		}
		CharSequence title = overflowItem.getTitleMsg();
		// isEmpty treats null and zero-length titles alike, hiding the text view so an icon-only
		// row shows no blank label.
		if (TextUtils.isEmpty(title)) {
			viewHolder.mTextView.setVisibility(View.GONE);
		} else {
			viewHolder.mTextView.setVisibility(View.VISIBLE);
			viewHolder.mTextView.setText(title);
		}

		return convertView;
	}

	private static class ViewHolder {
		public ImageView mImageView;
		public TextView mTextView;
	}

}
