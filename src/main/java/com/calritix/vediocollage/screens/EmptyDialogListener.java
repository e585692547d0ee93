/*
 * Click handler that does nothing for any button; the activity reference is stored but not read
 * here.
 */
package com.calritix.vediocollage.screens;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
	final MediaVideoCollageActivity activity;
	
	EmptyDialogListener(MediaVideoCollageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
	}
	
}
