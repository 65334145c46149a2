/*
 * Holds one popup menu entry: the id reported when it is picked, an optional icon resource and a
 * title, which SpinnerAdapter renders.
 */
package com.dalrafen.washer.compat.actionbar;

import com.dalrafen.washer.Application;

import java.io.Serializable;

public class MenuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int viewId;

	/**
	 * Boxed so that null means no icon; the adapter then hides the icon view.
	 */
	private Integer icoResId;

	private CharSequence titleMsg;

	public MenuItem() {

	}

	public MenuItem(int viewId, Integer icoResId, CharSequence titleMsg) {
		this.viewId = viewId;
		this.icoResId = icoResId;
		this.titleMsg = titleMsg;
	}

	public MenuItem(int viewId, Integer icoResId, int titleRes) {
		this.viewId = viewId;
		this.icoResId = icoResId;
		// The string is resolved once here through the application instance.
		this.titleMsg = Application.getInstance().getText(titleRes);
	}

	public Integer getIcoResId() {
		return icoResId;
	}

	public void setIcoResId(Integer icoResId) {
		this.icoResId = icoResId;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public CharSequence getTitleMsg() {
		return titleMsg;
	}

	public void setTitleMsg(CharSequence titleMsg) {
		this.titleMsg = titleMsg;
	}
}
