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
 * Collage cell that shows an add placeholder until media is attached; its path, video flag,
 * duration and media type round-trip through MediaItem.
 */
public final class MediaCell extends PhotoView {
    private FrameRect item;
    private String path;
    private boolean filled = false;
    private boolean video = true;
    private int mediaType = 0;
    private int position;
    private int duration = 100;

    public MediaCell(Context context) {
        super(context);

        this.setScaleType(ImageView.ScaleType.CENTER);
        this.setBackgroundColor(Color.GRAY);
        this.setImageResource(R.drawable.img_add);
        this.setClickable(true);
    }

    public final void clear() {
        // Clearing an empty cell does nothing, so repeated clear() calls delete the file only
        // once.
        if (filled) {
            this.setImageResource(R.drawable.img_add);
            filled = false;
            video = false;
            this.setScaleType(ScaleType.CENTER);
            CacheDirUtils.deleteFile(path);
        }
    }

    public final void setMediaType(int type) {
        this.mediaType = type;
    }

    /**
     * Copies the entry's fields and marks the cell filled, but leaves the displayed image and
     * scale type unchanged.
     */
    public final void setEntry(final MediaItem entry) {
        this.filled = true;
        this.path = entry.getPath();
        this.mediaType = entry.getMediaType();
        this.duration = entry.getDuration();
        this.video = entry.isVideo() ? true : false;
    }

    public final void setItem(final FrameRect item) {
        this.item = item;
    }

    public final void setSource(final String path, final boolean isVideo) {
        this.video = isVideo;
        this.filled = true;
        this.path = path;
        // Attached media fills and crops the cell, while the placeholder stays centered and
        // unscaled.
        this.setScaleType(ScaleType.CENTER_CROP);

        if (isVideo) {
            setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            final Bitmap bitmap = retriever.getFrameAtTime();
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.setImageBitmap(bitmap);
        }

    }

    public final int getMediaType() {
        return this.mediaType;
    }

    public final void setPosition(final int pos) {
        this.position = pos;

        Log.e("MediaCell", "position:" + pos);
    }

    public final MediaItem toEntry() {
        return new MediaItem(this.path, this.video, this.duration, this.mediaType);
    }

    public final void setDuration(final int millis) {
        this.duration = millis;
    }

    public final FrameRect getItem() {
        return this.item;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final boolean isFilled() {
        return this.filled;
    }

    public final boolean isVideo() {
        return this.video;
    }

}
