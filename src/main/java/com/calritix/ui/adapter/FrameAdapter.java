/*
 * Builds seven frame templates once from a table of fractional cell edges and shows each as a
 * preview in a picker grid. Each grid item keeps the fixed size of the frame_preview_size
 * dimension, while the item width and height, set by callers for the chosen ratio, go to the
 * preview to shape the frame drawn inside it. setSelected marks one template highlighted and
 * refreshes the grid; the start value of -1 highlights none.
 */
package com.calritix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.gammaapps.familyvideoframes.R;
import com.calritix.preview.FramePreview;
import com.calritix.util.IntentUtils;
import com.calritix.vediocollage.utilsentity.FrameGroup;
import com.calritix.vediocollage.utilsentity.FrameRect;

/**
 * The frame templates as previews in the picker grid, drawn at the item width and height of the
 * chosen ratio, the selected one highlighted.
 */
public final class FrameAdapter extends BaseAdapter {
	/**
	 * Each template's cells as left, top, right and bottom fractions of the frame.
	 */
	private static final float[][][] TEMPLATES = {
			{ { 0, 0, 1, 1 } },
			{ { 0, 0, .5f, 1 }, { .5f, 0, 1, 1 } },
			{ { 0, 0, 1, .5f }, { 0, .5f, 1, 1 } },
			{ { 0, 0, .5f, 1 }, { .5f, 0, 1, .5f }, { .5f, .5f, 1, 1 } },
			{ { 0, 0, 1, .5f }, { 0, .5f, .5f, 1 }, { .5f, .5f, 1, 1 } },
			{ { 0, 0, 1 / 3f, 1 }, { 1 / 3f, 0, 2 / 3f, 1 }, { 2 / 3f, 0, 1, 1 } },
			{ { 0, 0, .5f, .5f }, { .5f, 0, 1, .5f }, { 0, .5f, .5f, 1 }, { .5f, .5f, 1, 1 } } };

	private final Context context;
	/**
	 * One group per template row, in the same order, so a grid position is also the template index
	 * that getFrameGroup takes.
	 */
	private final FrameGroup[] groups = new FrameGroup[TEMPLATES.length];
	private final int itemSize;
	private int itemWidth, itemHeight;
	private int selected = -1;

	public FrameAdapter(Context context) {
		this.context = context;
		// Each edge array is read as left, top, right, bottom; for example the second row's { .5f,
		// 0, 1, 1 } becomes the right half of the frame.
		for (int i = 0; i < TEMPLATES.length; i++) {
			FrameRect[] rects = new FrameRect[TEMPLATES[i].length];
			for (int j = 0; j < rects.length; j++) {
				float[] edges = TEMPLATES[i][j];
				rects[j] = new FrameRect(edges[0], edges[1], edges[2], edges[3]);
			}
			groups[i] = new FrameGroup(rects);
		}
		itemSize = (int) context.getResources().getDimension(R.dimen.frame_preview_size);
		// Until a caller sets a ratio, each preview frame is drawn square at the item size.
		itemWidth = itemSize;
		itemHeight = itemSize;
	}

	public final FrameGroup getFrameGroup(int index) {
		return groups[index];
	}

	public final void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public final int getItemWidth() {
		return itemWidth;
	}

	public final int getItemHeight() {
		return itemHeight;
	}

	/**
	 * These setters do not call notifyDataSetChanged, so previews already on screen keep their old
	 * shape until the grid is redrawn, for example by setSelected.
	 */
	public final void setItemWidth(int width) {
		itemWidth = width;
	}

	public final void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public int getCount() {
		return groups.length;
	}

	@Override
	public Object getItem(int position) {
		return groups[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled preview when the grid hands one back, otherwise makes a new one; all
		// its settings are reapplied below either way.
		FramePreview preview = convertView instanceof FramePreview ? (FramePreview) convertView
				: new FramePreview(context);
		preview.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		preview.setModel(groups[position]);
		preview.setWidth(itemWidth);
		preview.setHeight(itemHeight);
		// A 4 dp gap separates the cells inside each preview.
		preview.setGap(IntentUtils.dpToPx(context, 4));
		// Only the item at the selected position is highlighted; the others are reset, which
		// matters for recycled views.
		preview.setHighlighted(position == selected);
		return preview;
	}
}
