/*
 * Serves a grid of background choices from two fixed tables, ten colours and four texture
 * drawables, and setColorMode picks which table the grid shows and refreshes it. Every position
 * indexes straight into a table, so getColor only takes colour positions and getTexture only
 * texture positions.
 */
package com.calritix.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.IntentUtils;

/**
 * Background choices: colour swatches in colour mode, texture images otherwise.
 */
public final class ColorAdapter extends BaseAdapter {
	private static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.RED, Color.rgb(255, 152, 0),
			Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY };
	private static final int[] TEXTURES = { R.drawable.bg_texture_1, R.drawable.bg_texture_2,
			R.drawable.bg_texture_3, R.drawable.bg_texture_4 };

	private final Context context;
	/**
	 * Starts in colour mode, so a new adapter shows the colour swatches until told otherwise.
	 */
	private boolean colorMode = true;

	public ColorAdapter(Context context) {
		this.context = context;
	}

	public final void setColorMode(boolean colorMode) {
		this.colorMode = colorMode;
		notifyDataSetChanged();
	}

	public final int getColor(int position) {
		return COLORS[position];
	}

	/**
	 * The drawable id of the texture at the position.
	 */
	public final int getTexture(int position) {
		return TEXTURES[position];
	}

	@Override
	public int getCount() {
		// Ten items in colour mode and four otherwise, so a position kept from colour mode can run
		// past the texture table after a switch.
		return colorMode ? COLORS.length : TEXTURES.length;
	}

	@Override
	public Object getItem(int position) {
		return colorMode ? COLORS[position] : TEXTURES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made for every row, whatever convertView holds; each swatch is a 48 dp
		// square filled with the colour or the texture.
		View swatch = new View(context);
		int size = IntentUtils.dpToPx(context, 48);
		swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		if (colorMode) {
			swatch.setBackgroundColor(COLORS[position]);
		} else {
			swatch.setBackgroundResource(TEXTURES[position]);
		}
		return swatch;
	}
}
