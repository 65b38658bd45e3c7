/*
 * Base for head bar entries: each subclass reads its own entry from the page's head bar JSON and
 * wires one view, reaching that view, the activity and the fragment manager only through the
 * fragment it was built with.
 */
package com.rallavik.myzke.js;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.rallavik.myzke.ui.BaseFragment;

import org.json.JSONObject;

/**
 * One kind of head bar entry. parseParams reads the entry under key from the page's head bar JSON
 * and sets up the view buttonId of the fragment's head bar.
 */
public abstract class HeadButton {

    /**
     * Every helper below goes through this fragment, so they only give useful results while it is
     * attached and has a view; findViewById gives null before that.
     */
    protected BaseFragment fragment;

    public HeadButton(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public abstract void parseParams(JSONObject headBar, String key, int buttonId);

    protected View findViewById(int id) {
        return fragment.findViewById(id);
    }

    protected FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    protected FragmentManager getFragmentManager() {
        return fragment.getFragmentManager();
    }
}
