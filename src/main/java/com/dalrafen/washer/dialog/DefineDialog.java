/*
 * A dialog without the system title bar, built from one layout. The title and message views are
 * filled and made visible only when set. Buttons share the bottom row in equal widths, in the
 * order they are added. mContentLayout is left to subclasses, which inflate their own views into
 * it.
 */
package com.dalrafen.washer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.washer.R;

/**
 * Message dialog with a title and a row of buttons in the order they were added.
 */
public class DefineDialog extends Dialog {
    private TextView mTitleTxt;
    private TextView mMessageTxt;
    private LinearLayout mButtonLayout;
    /**
     * Protected so subclasses such as UpdateAppDilaog can add their own views between the message
     * and the buttons.
     */
    protected LinearLayout mContentLayout;

    public DefineDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_define);
        mTitleTxt = (TextView) findViewById(R.id.txt_dialog_title);
        mMessageTxt = (TextView) findViewById(R.id.txt_dialog_message);
        mButtonLayout = (LinearLayout) findViewById(R.id.layout_dialog_buttons);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_dialog_content);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTxt.setText(title);
        // The title view becomes visible only through this call, so it appears only once a title
        // has been set.
        mTitleTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    public void setMessage(CharSequence message) {
        mMessageTxt.setText(message);
        // The message view, like the title, is made visible only when text is set.
        mMessageTxt.setVisibility(View.VISIBLE);
    }

    public void addButton(int resId, View.OnClickListener listener) {
        addButton(getContext().getText(resId), listener);
    }

    public void addButton(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1 gives every button an equal share of the row; with three
        // buttons, each takes a third.
        mButtonLayout.addView(button, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public Button getButton(int index) {
        // Index follows the order of addButton calls, so 0 is the first button added; an index
        // with no button gives null.
        return (Button) mButtonLayout.getChildAt(index);
    }
}
