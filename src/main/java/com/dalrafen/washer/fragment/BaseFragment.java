/*
 * Base fragment that lets subclasses build their view the way activities do. onAttach stores the
 * host as a BaseActivity. onCreateView keeps the inflater and container, calls onFragmentCreate,
 * and returns whatever setContentView inflated. findViewById searches that view.
 */
package com.dalrafen.washer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrafen.washer.activity.BaseActivity;

/**
 * Fragment whose subclasses build their view in onFragmentCreate with setContentView.
 */
public abstract class BaseFragment extends Fragment {
    protected BaseActivity context;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires every host to be a BaseActivity; any other host throws here.
        context = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        // The subclass must call setContentView in onFragmentCreate; otherwise rootView stays null
        // and the fragment shows no view.
        onFragmentCreate(savedInstanceState);
        return rootView;
    }

    protected void setContentView(int layoutResId) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutResId, container, false);
    }

    protected View findViewById(int id) {
        // Valid only after setContentView, since it searches rootView.
        return rootView.findViewById(id);
    }

    protected abstract void onFragmentCreate(Bundle savedInstanceState);
}
