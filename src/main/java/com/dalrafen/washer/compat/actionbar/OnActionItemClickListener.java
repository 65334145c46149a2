/*
 * Callback carrying only the view id of the clicked bar button or menu item.
 */
package com.dalrafen.washer.compat.actionbar;

interface OnActionItemClickListener {
	void onActionBarItemClick(int viewId);
}
