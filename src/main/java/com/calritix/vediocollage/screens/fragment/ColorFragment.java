/*
 * Shows a horizontal list that switches between a color palette and a texture palette, and reports
 * the tapped swatch to the hosting activity. Two image buttons flip the mode by swapping their
 * icons and telling the shared adapter which set to show. Each mode remembers its own scroll
 * position. Views are bound in onViewCreated and the adapter is created in onActivityCreated, so
 * the click handlers rely on both having run. The host must implement ProgressListener, or
 * attaching fails.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gammaapps.familyvideoframes.R;
import com.calritix.ui.adapter.ColorAdapter;
import com.calritix.vediocollage.utilsentity.AppSettings;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class ColorFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned only in onAttach, which throws instead of leaving it null, so onItemClick calls it
     * without a check.
     */
    private ProgressListener listener;
    private ImageView colorButton;
    private ImageView textureButton;
    private HListView horizontalListView;
    private ColorAdapter colorAdapter;

    // Last list position of each mode, restored when switching back to it
    private int colorPosition, texturePosition;

    /**
     * Starts in color mode, and onClick uses it to ignore a tap on the button of the mode that is
     * already active.
     */
    private boolean colorMode = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_color, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_color_color:
                if (!colorMode) {
                    colorButton.setImageResource(R.drawable.ic_color_selected);
                    textureButton.setImageResource(R.drawable.ic_texture_normal);
                    // The texture scroll position is captured before the adapter switches content.
                    // For example, if item 7 is the first visible texture, a later tap on the
                    // texture button calls setSelection(7).
                    texturePosition = horizontalListView.getFirstVisiblePosition();
                    colorMode = true;
                    horizontalListView.setSelection(colorPosition);
                    colorAdapter.setColorMode(true);
                }
                break;

            case R.id.img_color_texture:
                if (colorMode) {
                    colorButton.setImageResource(R.drawable.ic_color_normal);
                    textureButton.setImageResource(R.drawable.ic_texture_selected);
                    // Mirror of the color branch: the color scroll position is stored before the
                    // list is switched to textures.
                    colorPosition = horizontalListView.getFirstVisiblePosition();
                    colorMode = false;
                    horizontalListView.setSelection(texturePosition);
                    colorAdapter.setColorMode(false);
                }
                break;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProgressListener) {
            listener = (ProgressListener) activity;
        } else {
            // An Error is thrown, not an exception, so a host without ProgressListener fails at
            // attach time rather than at the first item tap.
            throw new ExceptionInInitializerError("Activity is not implement " + ProgressListener.class);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        horizontalListView = (HListView) view.findViewById(R.id.horizontal_listview);
        colorButton = (ImageView) view.findViewById(R.id.img_color_color);
        textureButton = (ImageView) view.findViewById(R.id.img_color_texture);

        colorButton.setOnClickListener(this);
        textureButton.setOnClickListener(this);
    }

    @Override
    public final void onActivityCreated(Bundle onSavedInstanceState) {
        super.onActivityCreated(onSavedInstanceState);
        // onViewCreated runs before onActivityCreated, so horizontalListView is already bound when
        // the adapter is set here.
        colorAdapter = new ColorAdapter(getActivity());
        horizontalListView.setAdapter(colorAdapter);
        horizontalListView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int itemNumber, long id) {
        // The settings are marked dirty on every tap, even when the same swatch is chosen again.
        // The item index is read as a color or a texture depending on the current mode.
        AppSettings.setDirty(true);
        if (colorMode)
            listener.onColorChanged(colorAdapter.getColor(itemNumber));
        else
            listener.onTextureChanged(colorAdapter.getTexture(itemNumber));
    }

}
