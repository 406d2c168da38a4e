/*
 * Provides a full-window busy overlay: the progress_loading layout shown in a popup with a
 * transparent background. showAtLocation(View) queues a CustRunnable on the parent view, and the
 * runnable makes the framework call that centers the popup. Callers dismiss the overlay when their
 * work ends.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvetor.terminal.sns.chinaface.R;

public class ProgressLoadingPopupWindow extends PopupWindow {

	private View progressView;

	public ProgressLoadingPopupWindow(final Context context) {
		super(context);

		if (progressView == null) {
			progressView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.progress_loading, null);
		}
		setContentView(progressView);

		// Filling both dimensions makes the popup cover the whole window, and the transparent
		// background keeps the content behind it visible.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

		this.setBackgroundDrawable(colorDrawable);
		this.update();

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	// Posted to the parent so the window is shown once the parent is attached.
	public void showAtLocation(View parent) {
		parent.post(new CustRunnable(parent));
	}

	public class CustRunnable implements Runnable {

		private View parentView;

		public CustRunnable(View parent) {
			this.parentView = parent;
		}

		public void run() {
			// With Gravity.CENTER, the offsets shift the centered popup by one pixel left and up.
			ProgressLoadingPopupWindow.this.showAtLocation(parentView,
					Gravity.CENTER, -1, -1);
		}
	}

}
