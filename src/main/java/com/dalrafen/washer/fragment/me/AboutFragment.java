/*
 * Shows the app's version at once and fills the about text when AboutTask answers. Success shows
 * the content and phone from the answer's data object, and failure shows the error text in the
 * same place.
 */
package com.dalrafen.washer.fragment.me;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrafen.washer.R;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.task.AboutTask;
import com.dalrafen.washer.util.APKUtil;

import org.json.JSONObject;

/**
 * The app's version and the about text from the server.
 */
public class AboutFragment extends BaseFragment implements AboutTask.AboutListener {
    private TextView mContentTxt;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_about);
        context.setTitle(R.string.about);
        context.getActionBarCompat().showBack();
        ((TextView) findViewById(R.id.txt_about_version)).setText(getString(R.string.about_version, APKUtil.getMYVersionName()));
        mContentTxt = (TextView) findViewById(R.id.txt_about_content);
        AboutTask.getInstance().about(this);
    }

    @Override
    public void onSuccess(JSONObject info) {
        JSONObject data = info.optJSONObject("data");
        // If data is missing the text is empty; otherwise content and phone are on two lines, and
        // a missing field shows as empty through optString.
        mContentTxt.setText(data == null ? "" : data.optString("content") + "\n" + data.optString("phone"));
    }

    @Override
    public void onFail(CharSequence info) {
        // The failure message takes the content's place, so the screen always shows some answer.
        mContentTxt.setText(info);
    }
}
