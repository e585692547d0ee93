/*
 * A collage cell built on PhotoView that starts as a gray, centered add placeholder and is filled
 * from a file path with setSource. A photo is decoded straight from the file, and a video shows
 * one frame taken with MediaMetadataRetriever. setEntry restores path, photo flag, volume and clip
 * length from a MediaItem without touching the displayed image, and toEntry packs the same four
 * values back. clear() puts the placeholder back and deletes the file at path, but only for a
 * filled cell.
 */
package com.calritix.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.ImageView;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.CacheDirUtils;
import com.calritix.vediocollage.utilsentity.FrameRect;
import com.calritix.vediocollage.utilsentity.MediaItem;

import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

/**
 * Collage cell that shows an add placeholder until media is attached; its path, photo flag,
 * volume and clip length in seconds round-trip through MediaItem.
 */
public final class MediaCell extends PhotoView {
    private FrameRect item;
    private String path;
    /**
     * Gates clear(): an unfilled cell keeps its image and its file is never deleted.
     */
    private boolean filled = false;
    private boolean photo = true;
    private int clipSeconds = 0;
    private int position;
    private int volume = 100;

    public MediaCell(Context context) {
        super(context);

        // CENTER shows the add icon at its own size on the gray background until setSource
        // switches to CENTER_CROP.
        this.setScaleType(ImageView.ScaleType.CENTER);
        this.setBackgroundColor(Color.GRAY);
        this.setImageResource(R.drawable.img_add);
        this.setClickable(true);
    }

    public final void clear() {
        if (filled) {
            this.setImageResource(R.drawable.img_add);
            filled = false;
            photo = false;
            this.setScaleType(ScaleType.CENTER);
            // path, volume and clipSeconds are left as they were, so a later toEntry still reports
            // the deleted path.
            CacheDirUtils.deleteFile(path);
        }
    }

    public final void setClipSeconds(int seconds) {
        this.clipSeconds = seconds;
    }

    public final void setEntry(final MediaItem entry) {
        // Only state is copied here; the cell keeps showing whatever image it had until setSource
        // is called.
        this.filled = true;
        this.path = entry.getPath();
        this.clipSeconds = entry.getClipSeconds();
        this.volume = entry.getVolume();
        this.photo = entry.isPhoto();
    }

    public final void setItem(final FrameRect item) {
        this.item = item;
    }

    public final void setSource(final String path, final boolean isPhoto) {
        this.photo = isPhoto;
        this.filled = true;
        this.path = path;
        // CENTER_CROP scales the media to cover the whole cell, cropping whatever overflows.
        this.setScaleType(ScaleType.CENTER_CROP);

        if (isPhoto) {
            setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // With no time argument the retriever returns a frame of its own choosing, and release
            // follows so the retriever is not held.
            final Bitmap bitmap = retriever.getFrameAtTime();
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.setImageBitmap(bitmap);
        }

    }

    public final int getClipSeconds() {
        return this.clipSeconds;
    }

    public final void setPosition(final int pos) {
        this.position = pos;

        Log.e("MediaCell", "position:" + pos);
    }

    public final MediaItem toEntry() {
        // The argument order is path, photo flag, volume, then clip seconds.
        return new MediaItem(this.path, this.photo, this.volume, this.clipSeconds);
    }

    public final void setVolume(final int volume) {
        this.volume = volume;
    }

    public final FrameRect getItem() {
        return this.item;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final boolean isFilled() {
        return this.filled;
    }

    public final boolean isPhoto() {
        return this.photo;
    }

}
