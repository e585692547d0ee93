/*
 * Reacts to a click on a confirmation dialog, whichever button it was, by resetting and disabling
 * the fragment's delete, play and volume controls, then asking the fragment's listener to delete
 * everything.
 */
package com.calritix.vediocollage.screens.fragment;

import android.content.DialogInterface;

import com.gammaapps.familyvideoframes.R;

final class ConfirmDeleteListener
		implements DialogInterface.OnClickListener {

	final ContentViewEditorFragment fragment;

	ConfirmDeleteListener(ContentViewEditorFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        fragment.deleteButton.setImageResource(R.drawable.edit_delete_normal);
        fragment.deleteButton.setEnabled(false);
        fragment.playButton.setImageResource(R.drawable.edit_pause_nomral);
        fragment.playButton.setEnabled(false);
        fragment.volumeSeekBar.setEnabled(false);
        fragment.listener.onDeleteAll();
	}
}
