/*
 * Shows or hides one shared ProgressDialog on Unity's current activity. The dialog is created on
 * the first show and then reused. Hiding calls hide() rather than dismiss(), so later shows reuse
 * the same instance. All work is posted to the UI thread, so ShowDialog may be called from any
 * thread.
 */
package com.garnonex.nfreesimple;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class NFreeProgressBar {

	private static ProgressDialog mProgressBar;

	public static void ShowDialog(final boolean show) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( show ) {
					CreateProgressBar();
					try {
						// BadTokenException is swallowed when the activity window can no longer
						// host a dialog, so a show request never throws.
						mProgressBar.show();
					}
					catch (WindowManager.BadTokenException e) {
					}
				} else {
					if( mProgressBar != null ) {
						mProgressBar.hide();
					}
				}

			}
		});

	}


	private static void CreateProgressBar() {
		// Creation happens only once, so the dialog stays bound to the activity that was current
		// at the first show.
		if( mProgressBar != null ) return;

		mProgressBar = new ProgressDialog(UnityPlayer.currentActivity);

		try {
			// Showing before setContentView lets ProgressDialog's own onCreate install its default
			// layout first, so the custom layout set below replaces it instead of being
			// overwritten.
			mProgressBar.show();
		}
		catch (WindowManager.BadTokenException e) {
		}

		mProgressBar.setCancelable(false);
		mProgressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mProgressBar.setContentView(NFreeSecurity.GetResourceID("layout", "nfree_progressbar_view"));
	}


}
