package com.rallavik.myzke.js;

import android.content.Intent;

import com.rallavik.myzke.ui.BaseFragment;
import com.rallavik.myzke.ui.OnActivityResultListener;

public class ScanBQCodeTask implements OnActivityResultListener {

    private BaseFragment fragment;

    public ScanBQCodeTask(BaseFragment fragment) {
        this.fragment = fragment;
        this.fragment.setOnActivityResultListener(this);
    }

    public void excute() {
        Intent intent = new Intent("android.intent.action.BARCODE_SCAN");
        fragment.getActivity().startActivityForResult(intent, 132);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
