/*
 * Toast subclass that shows messages in its own inflated layout. Both setText overloads write into
 * that layout's message TextView instead of the Toast's default view, and the resource-id form
 * first resolves the string through the constructor's context.
 */
package com.dalrafen.washer.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrafen.washer.R;

/**
 * 自定义Toast
 */
public class MToast extends Toast {

	private Context mContext;
    private TextView txtMsg;

	@SuppressLint("InflateParams")
	public MToast(Context context) {
		super(context);
		this.mContext = context;
        // The layout is inflated with no parent, and setView below makes it the toast's content.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        this.txtMsg= (TextView) view.findViewById(R.id.message);
		this.setView(view); // 设置自定义的view
	}

    @Override
    public void setText(int resId) {
        this.setText(mContext.getString(resId));
    }

    @Override
    public void setText(CharSequence s)
	{
		txtMsg.setText(s);  // 设置文字
	}


}
