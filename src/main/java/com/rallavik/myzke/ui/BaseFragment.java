/*
 * Supplies the web fragments with three shared services: view lookup that tolerates a missing
 * view, toasts that can be shown from any thread, and a single listener slot that receives every
 * activity result this fragment gets, after the default handling.
 */
package com.rallavik.myzke.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the web fragments: view lookup, toasts from any thread, and activity results handed to a
 * listener (the running upload or scan task).
 */
public class BaseFragment extends Fragment {

	/**
	 * One slot: the last task to register wins, and null means results go no further than the
	 * super call.
	 */
	private OnActivityResultListener mOnActivityResultListener;

	/**
	 * Looks the id up in this fragment's view; null while there is no view.
	 */
	public View findViewById(int id) {
		View view = getView();
		if (view == null)
			return null;
		return view.findViewById(id);
	}

	/**
	 * Shows a toast. Pay commands and upload callbacks call this from worker threads, so the toast
	 * is posted to the main thread there.
	 */
	public void showMessage(final String text) {
		// Uses the application context so the toast does not hold the activity; getActivity() must
		// not be null here, so the fragment has to be attached.
		final Context context = getActivity().getApplicationContext();
		// On the main thread the toast is shown at once; from any other thread it is posted to the
		// main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The name the analytics pages of this fragment are counted under.
	 */
	protected String getPageTitle() {
		// Subclasses override this to be counted under another name; otherwise the class's simple
		// name is used.
		return getClass().getSimpleName();
	}

	public void setOnActivityResultListener(OnActivityResultListener listener) {
		mOnActivityResultListener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after super, so the fragment's default handling has happened first; with no
		// listener the result stops here.
		if (mOnActivityResultListener != null)
			mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
	}
}
