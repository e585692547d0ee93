/*
 * Shows a grid of frame layouts and reports which one the user taps. In onActivityCreated the
 * column count and spacing are derived from the screen width and the preview size. A tap marks the
 * item selected in the adapter and passes its position to the host, but only if the host
 * implements ValueListener. Unlike the other fragments, a host without ValueListener is accepted
 * silently. animateToSize works out a target preview size and posts a FrameAnimator with a
 * per-step delta on a Handler bound to the calling thread.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gammaapps.familyvideoframes.R;
import com.calritix.ui.adapter.FrameAdapter;
import com.calritix.util.IntentUtils;
import com.calritix.vediocollage.utilsentity.FrameGroup;

public class FrameFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ValueListener listener;
    FrameAdapter adapter;
    private GridView gridView;

    /**
     * Static and reset at the start of each animateToSize call, so all instances share one step
     * counter.
     */
    public static int animationStep = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.landing_main, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelected(position);

        if (listener != null){
            listener.onValueChanged(position);
        }

    }

    /**
     * Delegates to the adapter, which exists only after onActivityCreated.
     */
    public final FrameGroup getFrameItem(int index){
        return adapter.getFrameGroup(index);
    }

    // Animates the preview item size to the given aspect ratio in 15 steps
    public final void animateToSize(int width, int height){
        animationStep = 0;
        float endWidth, endHeight;
        int frameTmpSize = (int) getResources().getDimension(R.dimen.frame_preview_size);

        if (width >= height){
            endWidth = frameTmpSize;
            // Integer arithmetic runs before the float assignment. A preview of 200 with a 16:9
            // ratio gives 200*9/16 = 112, not 112.5.
            endHeight = frameTmpSize * height / width;
        } else {
            endWidth = frameTmpSize * width / height;
            endHeight = frameTmpSize;
        }

        int startWidth = adapter.getItemWidth(), startHeight = adapter.getItemHeight();

        Handler handler = new Handler();
        // Each delta is one fifteenth of the total change. For example, starting at width 100 and
        // ending at 200, the width grows by about 6.67 per step.
        handler.post(new FrameAnimator(this, startWidth, (endWidth - startWidth)*1.0f / 15, startHeight, (endHeight - startHeight)*1.0f / 15, handler));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host without ValueListener leaves listener null, which is why onItemClick checks it.
        if (activity instanceof ValueListener)
            listener = (ValueListener)activity;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.grdiview_frame);
    }

    @Override
    public final void onActivityCreated(Bundle onSavedInstanceState) {
        super.onActivityCreated(onSavedInstanceState);
        int deviceWidth = IntentUtils.getScreenSize(getActivity()).x;

        int frameSquareDimension = (int) getResources().getDimension(R.dimen.frame_preview_size);
        // Worked example: a 1080 px screen with a 200 px preview gives 4 columns, and a spacing of
        // (1080 - 800) / 6 = 46. That value is used for the column gap, the row gap and all four
        // paddings. A screen narrower than twice the preview yields zero or fewer columns.
        int numColumns = deviceWidth / frameSquareDimension - 1;
        int horizontalSpacing = (deviceWidth - numColumns * frameSquareDimension) / (numColumns + 2);
        gridView.setColumnWidth(frameSquareDimension);
        gridView.setNumColumns(numColumns);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(horizontalSpacing);
        gridView.setPadding(horizontalSpacing, horizontalSpacing, horizontalSpacing, horizontalSpacing);
        gridView.setOnItemClickListener(this);
        // The adapter is created after the grid is configured. getFrameItem and animateToSize rely
        // on it being set.
        adapter = new FrameAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

}
