/*
 * Provides the edit controls for the selected collage cell and forwards each user action to the
 * hosting EditorCallback. The album button calls onPickPhoto, the camera button calls onPickVideo,
 * play calls onPlay, and the seek bar reports its progress as the volume. Delete is not forwarded
 * directly: it opens a confirmation dialog whose positive button is handled by
 * ConfirmDeleteListener, which holds this fragment. updateButtons adjusts the controls to a given
 * cell and uses the views bound in onViewCreated, so it may only be called after the view exists.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.gammaapps.familyvideoframes.R;
import com.calritix.cell.MediaCell;

/**
 * Edit controls for one cell: album, camera, play, delete and a seek bar whose progress is
 * forwarded as the cell's volume.
 */
public class ContentViewEditorFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView albumButton, cameraButton;
    ImageView playButton, deleteButton;
    SeekBar volumeSeekBar;
    /**
     * Set in onAttach, which throws if the activity lacks EditorCallback. The null checks below
     * only matter before attach.
     */
    EditorCallback listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_contentview_editor, null);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EditorCallback) {
            listener = (EditorCallback) activity;
        } else {
            throw new ExceptionInInitializerError("Activity is not implement " + EditorCallback.class);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        albumButton = (ImageView) view.findViewById(R.id.img_takeRes_ablum);
        cameraButton = (ImageView) view.findViewById(R.id.img_takeRes_camera);
        playButton = (ImageView) view.findViewById(R.id.img_video_play);
        deleteButton = (ImageView) view.findViewById(R.id.img_delete);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_volume);

        volumeSeekBar.setOnSeekBarChangeListener(this);

        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onVolumeChanged(progress);
        }
    }

    /**
     * The tracking callbacks are empty, so volume changes are sent continuously while dragging,
     * not only on release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.img_delete:
                    // The cancel button has a null listener, so it only dismisses the dialog.
                    // Deletion happens only through ConfirmDeleteListener.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_warning_title)
                            .setMessage(R.string.dialog_warning_message)
                            .setPositiveButton(R.string.dialog_btn_delete, new ConfirmDeleteListener(this))
                            .setNegativeButton(R.string.dialog_btn_cancel, null)
                            .show();
                    break;
                // The album button maps to onPickPhoto and the camera button maps to onPickVideo.
                case R.id.img_takeRes_ablum:
                    listener.onPickPhoto();
                    break;
                case R.id.img_takeRes_camera:
                    listener.onPickVideo();
                    break;
                case R.id.img_video_play:
                    listener.onPlay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Photo cells get play and seek bar disabled. Other cells get them enabled, with the seek bar
     * showing the cell's volume.
     */
    public final void updateButtons(MediaCell cell) {
        if (cell.isPhoto()) {
            playButton.setImageResource(R.drawable.edit_pause_nomral);
            playButton.setEnabled(false);
            volumeSeekBar.setEnabled(false);
        } else {
            playButton.setImageResource(R.drawable.edit_play_selected);
            playButton.setEnabled(true);
            volumeSeekBar.setEnabled(true);
            // Applied only to non-photo cells. A photo cell keeps whatever progress was shown
            // before, but the seek bar is disabled.
            volumeSeekBar.setProgress(cell.getVolume());
        }

        // This runs after the photo check, so an unfilled cell always ends with delete, play and
        // seek bar disabled, whatever isPhoto returned.
        if (cell.isFilled()) {
            deleteButton.setImageResource(R.drawable.edit_delete_selected);
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setImageResource(R.drawable.edit_delete_normal);
            deleteButton.setEnabled(false);

            playButton.setImageResource(R.drawable.edit_pause_nomral);
            playButton.setEnabled(false);
            volumeSeekBar.setEnabled(false);
            // Progress is still set for an unfilled cell, so onProgressChanged may report that
            // cell's volume even though the bar is disabled.
            volumeSeekBar.setProgress(cell.getVolume());
        }
    }
}
