/*
 * Starts an external barcode scanner for a web fragment; building the task makes it the fragment's
 * activity-result listener, and excute then fires the scan intent.
 */
package com.rallavik.myzke.js;

import android.content.Intent;

import com.rallavik.myzke.ui.BaseFragment;
import com.rallavik.myzke.ui.OnActivityResultListener;

public class ScanQRCodeTask implements OnActivityResultListener {

    /**
     * WebActivity.onActivityResult matches this code to pick out the scan answer.
     */
    public static final int REQUEST_SCAN = 132;

    private BaseFragment fragment;

    public ScanQRCodeTask(BaseFragment fragment) {
        this.fragment = fragment;
        // The fragment holds one listener, so this replaces any earlier one, such as an upload
        // task's.
        this.fragment.setOnActivityResultListener(this);
    }

    public void excute() {
        Intent intent = new Intent("android.intent.action.BARCODE_SCAN");
        // Started on the activity rather than the fragment, so the answer arrives in the
        // activity's onActivityResult under this request code.
        fragment.getActivity().startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
