/*
 * Builds the collage editing canvas. It sizes an AbsoluteLayout from the frame size in
 * AppSettings, adds one MediaCell for each FrameRect of the frame group, and fills the cells in
 * order from AppSettings.mediaItems. createChildLayoutParams turns each relative rect into pixel
 * bounds using the frame size and the two spacing values, and the spacing setters re-run it for
 * every cell. Taps on a cell go to the PathCallback host through onCellSelected. saveSelectedPaths
 * writes the filled cells back to AppSettings. Every public method uses frameLayout, so it must be
 * called after onViewCreated.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gammaapps.familyvideoframes.R;
import com.calritix.cell.MediaCell;
import com.calritix.util.IntentUtils;
import com.calritix.vediocollage.utilsentity.AppSettings;
import com.calritix.vediocollage.utilsentity.FrameGroup;
import com.calritix.vediocollage.utilsentity.FrameRect;
import com.calritix.vediocollage.utilsentity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditorFragment extends Fragment implements PhotoViewAttacher.OnViewTapListener {
    private AbsoluteLayout frameLayout;
    private FrameGroup frameGroup;
    /**
     * Index 0 is treated as the width and index 1 as the height when the canvas is sized.
     */
    private int[] frameSize;
    private PathCallback listener;

    /**
     * Both spacings are held in dp and converted to pixels on each layout pass, so a setter only
     * needs to store the new value and relayout.
     */
    private int innerSpacing = 0;
    private int outerSpacing = 5;
    /**
     * Pixel size of the canvas, set in onViewCreated. createChildLayoutParams reads it, so spacing
     * changes made before the view exists would use zero.
     */
    private int frameWidth, frameHeight;

    /**
     * Casts each child to MediaCell, which holds because onViewCreated adds only MediaCells. Each
     * cell's bounds are recomputed from its own FrameRect.
     */
    private void updateChildLayouts() {
        int childCount = frameLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            MediaCell child = (MediaCell) frameLayout.getChildAt(i);
            child.setLayoutParams(createChildLayoutParams(child.getItem()));
        }
    }

    private int getInnerSpacingPx() {
        return IntentUtils.dpToPx(getActivity(), innerSpacing);
    }

    private int getOuterSpacingPx() {
        return IntentUtils.dpToPx(getActivity(), outerSpacing);
    }

    // Maps the relative rect (0..1) onto the frame, leaving the border and gap spacing free
    private AbsoluteLayout.LayoutParams createChildLayoutParams(FrameRect item) {
        // Worked example: frameWidth 600, inner spacing 0, outer spacing 10 px. The content width
        // is 590 and the offset is 10. A rect from 0.5 to 1 gets x = 305 and width 285, ending at
        // 590. A rect from 0 to 0.5 ends at 295, leaving a 10 px gap between them and a 10 px
        // border on each side.
        int absoluteLayoutContentWidth = frameWidth - getInnerSpacingPx() * 2 - getOuterSpacingPx();
        int absoluteLayoutContentHeight = frameHeight - getInnerSpacingPx() * 2 - getOuterSpacingPx();
        int totalSpacing = getInnerSpacingPx() + getOuterSpacingPx();

        int xPos = (int) (item.getLeft() * absoluteLayoutContentWidth + totalSpacing);
        int yPos = (int) (item.getTop() * absoluteLayoutContentHeight + totalSpacing);

        // One outer spacing is taken off every cell, which creates the gap between neighbours and
        // the border on the far edge.
        int width = (int) (absoluteLayoutContentWidth * (item.getRight() - item.getLeft()) - getOuterSpacingPx());
        int height = (int) (absoluteLayoutContentHeight * (item.getBottom() - item.getTop()) - getOuterSpacingPx());

        return new AbsoluteLayout.LayoutParams(width, height, xPos, yPos);
    }

    public final FrameLayout.LayoutParams getFrameLayoutParams() {
        return (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
    }

    /**
     * Returns true as soon as any cell is filled. It returns false when there are no cells or when
     * all are empty.
     */
    public final boolean hasSelectedChild() {
        int childCount = frameLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            MediaCell child = (MediaCell) frameLayout.getChildAt(i);
            if (child.isFilled())
                return true;
        }
        return false;
    }

    /**
     * Replaces the stored list with only the filled cells, in child order. Empty cells leave no
     * placeholder, so later entries move down by one index for each empty cell before them.
     */
    public final void saveSelectedPaths() {
        int childCount = frameLayout.getChildCount();
        ArrayList<MediaItem> entries = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            MediaCell child = (MediaCell) frameLayout.getChildAt(i);
            if (child.isFilled())
                entries.add(child.toEntry());
        }

        AppSettings.mediaItems = entries;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_dialog, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frameSize = AppSettings.getFrameSize();
        frameGroup = AppSettings.getFrameGroup();
        frameLayout = (AbsoluteLayout) view.findViewById(R.id.absoluteLayout_frames);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();

        // Worked example: a 1080 px screen gives 918. A 1280x720 frame becomes 918 wide and
        // 720*918/1280 = 516 high. Square or portrait frames take the else branch, so a square
        // frame is 918 by 918.
        int dimValue = (int) (0.85 * IntentUtils.getScreenSize(getActivity()).x);

        if (frameSize[0] > frameSize[1]) {
            frameLayoutParams.width = dimValue;
            frameWidth = frameLayoutParams.width;
            // The multiplication is done before the integer division so only the final fraction is
            // truncated.
            frameLayoutParams.height = frameSize[1] * dimValue / frameSize[0];
            frameHeight = frameLayoutParams.height;
        } else {
            frameLayoutParams.height = dimValue;
            frameHeight = frameLayoutParams.height;
            frameLayoutParams.width = frameSize[0] * dimValue / frameSize[1];
            frameWidth = frameLayoutParams.width;
        }

        if (AppSettings.isColorBackground()) {
            frameLayout.setBackgroundColor(AppSettings.getBackgroundColor());
        } else {
            frameLayout.setBackgroundResource(AppSettings.getBackgroundResource());
        }

        List<FrameRect> frameRects = frameGroup.getRects();

        for (FrameRect rect : frameRects) {
            // The position comes from lastIndexOf, so rects that are equal under FrameRect.equals
            // would all get the later index. Distinct rects get their loop position.
            int index = frameRects.lastIndexOf(rect);
            MediaCell overlay = new MediaCell(getActivity());
            overlay.setItem(rect);
            overlay.setPosition(index);
            // The tap listener is set only on these cells, so every view passed to onViewTap is a
            // MediaCell.
            frameLayout.addView(overlay, createChildLayoutParams(rect));
            overlay.setOnViewTapListener(this);
        }

        List<MediaItem> mediaItems = AppSettings.mediaItems;
        int itemCount = mediaItems.size();
        int childCount = frameLayout.getChildCount();

        // Items and cells are paired by index up to the smaller count, so media items beyond the
        // number of cells are ignored.
        int loop = itemCount > childCount ? childCount : itemCount;

        for (int i = 0; i < loop; i++) {
            MediaCell child = (MediaCell) frameLayout.getChildAt(i);
            child.setEntry(mediaItems.get(i));
            if (child.isFilled()) {
                // The entry is already assigned when the file is missing. Only the source loading
                // is skipped for that cell.
                if (!new File(child.getPath()).exists()) continue;
                child.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The second argument passes the cell's photo flag through to setSource.
                if (child.isPhoto())
                    child.setSource(child.getPath(), true);
                else
                    child.setSource(child.getPath(), false);
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PathCallback) {
            listener = (PathCallback) activity;
        } else {
            // Same fail-fast rule as the other editor fragments: the host must implement
            // PathCallback.
            throw new ExceptionInInitializerError("Activity is not implement " + PathCallback.class);
        }
    }

    @Override
    public final void onViewTap(View item, float x, float y) {
        if (listener != null) {
            // The cast relies on the tap listener being registered only on the MediaCells created
            // in onViewCreated.
            listener.onCellSelected((MediaCell) item);
        }
    }

    /**
     * Counts cells that are filled and are not photos.
     */
    public final int countVideoCells() {
        int result = 0, childCount = frameLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            MediaCell child = (MediaCell) frameLayout.getChildAt(i);
            if (child.isFilled() && !child.isPhoto()) {
                result++;
            }
        }

        return result;
    }

    /**
     * Changes take effect immediately because every cell's bounds are recomputed with the new dp
     * value.
     */
    public final void setInnerSpacing(int spacing) {
        innerSpacing = spacing;
        updateChildLayouts();
    }

    public final void setOuterSpacing(int spacing) {
        outerSpacing = spacing;
        updateChildLayouts();
    }

    /**
     * Also stored in AppSettings, so the next onViewCreated can restore the background. Which kind
     * is restored depends on AppSettings.isColorBackground.
     */
    public final void setBackgroundResource(int id) {
        frameLayout.setBackgroundResource(id);
        AppSettings.setBackgroundResource(id);
    }

    public final void setBackgroundColor(int color) {
        frameLayout.setBackgroundColor(color);
        AppSettings.setBackgroundColor(color);
    }

    public final AbsoluteLayout getFrameLayout() {
        return frameLayout;
    }

}
