/*
 * Callback through which a fragment forwards activity results to a registered helper.
 */
package com.rallavik.myzke.ui;

import android.content.Intent;

public interface OnActivityResultListener {
	public void onActivityResult(int requestCode, int responseCode, Intent data);
}
