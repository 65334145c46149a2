/*
 * Offer of an app update, built on DefineDialog by inflating its own layout into the content area.
 * Callers fill in the version, size and notes. They show and advance the progress bar once a
 * download starts, and the bar starts hidden.
 */
package com.dalrafen.washer.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrafen.washer.R;

/**
 * Update offer: version, size in MB, release notes and the download's progress.
 */
public class UpdateAppDilaog extends DefineDialog {
    private TextView mVersionTxt;
    private TextView mSizeTxt;
    private TextView mContentTxt;
    private ProgressBar mProgressBar;

    public UpdateAppDilaog(Context context) {
        super(context);
        // With attachToRoot true, inflate returns mContentLayout itself, so the lookups below
        // search the whole content area.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_app, mContentLayout, true);
        mVersionTxt = (TextView) view.findViewById(R.id.txt_update_version);
        mSizeTxt = (TextView) view.findViewById(R.id.txt_update_size);
        mContentTxt = (TextView) view.findViewById(R.id.txt_update_content);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_update);
        // The bar starts hidden, so the dialog first reads as an offer; callers show it when the
        // download begins.
        setProgressVisibilty(false);
    }

    public void setVersionName(CharSequence versionName) {
        mVersionTxt.setText(getContext().getString(R.string.update_version, versionName));
    }

    public void setVersionSize(double sizeMB) {
        // The size is passed as a format argument to the update_size string, so 12.5 fills that
        // string's placeholder with 12.5.
        mSizeTxt.setText(getContext().getString(R.string.update_size, sizeMB));
    }

    public void setUpdateContent(CharSequence content) {
        mContentTxt.setText(content);
    }

    public void setProgressVisibilty(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressSize(int progress) {
        // The value is on the bar's own scale, because no maximum is set here.
        mProgressBar.setProgress(progress);
    }
}
