/*
 * Any button of the dialog shows the activity's menu bar again and hides hideButton; which button
 * was pressed does not matter.
 */
package com.calritix.vediocollage.screens;

import android.content.DialogInterface;
import android.view.View;

final class SwitchViewDialogListener implements DialogInterface.OnClickListener {
	final MediaVideoCollageActivity activity;
	
	SwitchViewDialogListener(MediaVideoCollageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		MediaVideoCollageActivity activity = this.activity;
		activity.menuBar.setVisibility(View.VISIBLE);
		activity.hideButton.setVisibility(View.GONE);
	}
	
}
