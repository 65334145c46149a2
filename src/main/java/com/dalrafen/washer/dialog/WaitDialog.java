/*
 * A title-less progress dialog with one line of text.
 */
package com.dalrafen.washer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dalrafen.washer.R;

/**
 * Spinning progress with a line of text.
 */
public class WaitDialog extends Dialog {
    private TextView mTextView;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        mTextView = (TextView) findViewById(R.id.txt_wait_text);
        // Back cannot dismiss it by default, so whoever shows it must dismiss it;
        // FunctionWebFragment overrides this per request.
        setCancelable(false);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
