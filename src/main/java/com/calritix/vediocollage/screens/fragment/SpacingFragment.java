/*
 * Lets the user set inner and outer spacing with two seek bars, only one of them visible at a
 * time, chosen by tapping the inner or outer image. Each progress change marks AppSettings dirty
 * and is passed to the host activity, which must implement SpacingListener or onAttach throws. The
 * bars start in whatever state the layout gives them, since onViewCreated only wires listeners.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.gammaapps.familyvideoframes.R;
import com.calritix.vediocollage.utilsentity.AppSettings;

public class SpacingFragment extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    private ImageView innerImage;
    private ImageView outerImage;
    private SeekBar innerSeekBar;
    private SeekBar outerSeekBar;
    private SpacingListener callback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spacing_dialog, null);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement SpacingListener fails at attach time, rather than at the
        // first spacing change.
        if(!(activity instanceof SpacingListener)) throw new ExceptionInInitializerError("Activity is not implement " + SpacingListener.class);
        this.callback = (SpacingListener) activity;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        innerImage = (ImageView) view.findViewById(R.id.img_spacing_inner);
        outerImage = (ImageView) view.findViewById(R.id.img_spacing_outer);
        innerSeekBar = (SeekBar) view.findViewById(R.id.seekbar_spacing_inner);
        outerSeekBar = (SeekBar) view.findViewById(R.id.seekbar_spacing_outer);
        // Both bars share one listener, and onProgressChanged tells them apart by view id.
        innerSeekBar.setOnSeekBarChangeListener(this);
        outerSeekBar.setOnSeekBarChangeListener(this);

        innerImage.setOnClickListener(this);
        outerImage.setOnClickListener(this);
    }

    // ===========================================================
    // Listeners
    // ===========================================================

    @Override
    public void onClick(View v) {
        // Tapping one image marks it selected, resets the other image's icon, shows its own bar
        // and hides the other. INVISIBLE keeps the hidden bar's space, so the layout does not
        // shift.
        switch (v.getId()){
            case R.id.img_spacing_inner:
                innerImage.setImageResource(R.drawable.space_inner_selected);
                outerImage.setImageResource(R.drawable.img_space_outer);
                innerSeekBar.setVisibility(View.VISIBLE);
                outerSeekBar.setVisibility(View.INVISIBLE);
                    break;
            case R.id.img_spacing_outer:
                innerImage.setImageResource(R.drawable.space_inner_normal);
                outerImage.setImageResource(R.drawable.space_outer_selected);
                innerSeekBar.setVisibility(View.INVISIBLE);
                outerSeekBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Marks the settings dirty on every change, including ones not made by the user (fromUser
        // is not checked).
        AppSettings.setDirty(true);

        // The callback is set in onAttach, so it is null only before the fragment is attached.
        if (callback != null){
            switch (seekBar.getId()){
                case R.id.seekbar_spacing_inner:
                    // Progress is passed as it is, from 0 up to the bar's maximum, with no scaling
                    // here.
                    callback.onInnerSpacingChanged(progress);
                    break;
                case R.id.seekbar_spacing_outer:
                    callback.onOuterSpacingChanged(progress);
                    break;
            }
        }
    }

    /**
     * Values are pushed on every progress step, so the start and end of a drag need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
