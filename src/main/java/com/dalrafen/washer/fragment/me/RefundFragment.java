/*
 * A refund form: on submit, it sends the order, reason, phone and account fields to RefundTask.
 * Success shows a toast and closes the hosting activity. Failure writes the server's message below
 * the form and leaves the fields for another try.
 */
package com.dalrafen.washer.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrafen.washer.R;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.task.RefundTask;
import com.dalrafen.washer.view.Toast;

/**
 * Asks for a refund of an order and shows the server's answer.
 */
public class RefundFragment extends BaseFragment implements View.OnClickListener, RefundTask.RefundCallBack {
    private TextView mResultTxt;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_refund);
        context.setTitle(R.string.feedback);
        context.getActionBarCompat().showBack();
        mResultTxt = (TextView) findViewById(R.id.txt_refund_result);
        findViewById(R.id.btn_refund_submit).setOnClickListener(this);
    }

    private String text(int id) {
        // Reads a field's current text, which is an empty string when the user typed nothing.
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The four texts are passed unchecked, in the order order, reason, phone, account, so any
        // empty field goes to RefundTask as an empty string.
        RefundTask.getInstance().refund(this, text(R.id.edit_refund_order), text(R.id.edit_refund_reason),
                text(R.id.edit_refund_phone), text(R.id.edit_refund_account));
    }

    @Override
    public void onSuccess() {
        Toast.show(context, R.string.refund_succeed);
        // Finishing the activity removes the form after a successful request.
        context.finish();
    }

    @Override
    public void onFailed(String msg) {
        // The form stays open with its input, and the message shows inline so the user can correct
        // it and submit again.
        mResultTxt.setText(msg);
    }
}
