/*
 * Previews a video on a SurfaceView, lets the user choose a start and end on a range seek bar, and
 * on OK trims that span into a new cache file. The trim runs an ffmpeg command through a
 * ShellCommandTask. setVideoPath must be called after onViewCreated, because it wires listeners
 * onto the views and loads the file with prepareAsync. onPrepared then sets the bar's maximum to
 * the video length and starts playback. On success the player is released and the host gets the
 * output path and the clip length in seconds; cancel releases the player and reports
 * onClipCancelled.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.CacheDirUtils;
import com.calritix.widget.RangeSeekBar;
import com.calritix.widget.RangeSeekBarListener;
import com.calritix.vediocollage.screens.CommandResultListener;
import com.calritix.vediocollage.screens.FfmpegCommandBuilder;
import com.calritix.vediocollage.screens.ShellCommandTask;

import java.io.IOException;

public class VideoClipFragment
        extends Fragment
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        RangeSeekBarListener,CommandResultListener{

    private SurfaceView surfaceView;
    private ImageView cancelButton, okButton, playButton;
    private SurfaceHolder surfaceHolder;
    private String videoPath;
    private int videoWidth, videoHeight;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private FrameLayout seekbarContainer;
    private Runnable progressRunnable;
    /**
     * Set by resumePlayback and cleared by a tap on the video or by completion. A range drag
     * pauses without clearing it, so onTouch resumes on release.
     */
    private boolean playing = false;
    private VideoClipListener callback;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    private RangeSeekBar rangeBar;
    /**
     * Package-private; it is cancelled when the fragment is hidden.
     */
    ShellCommandTask cutTask;
    private String outputPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dilog_video_clip, null);
    }

    /**
     * Keeps the player and its position, shows the play icon and does not touch playing, so each
     * caller decides whether this is a user pause.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.img_video_play);
        playButton.setVisibility(View.VISIBLE);
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Nulls the player after releasing it. surfaceCreated or setVideoPath create a new one when
     * needed.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        playButton.setImageResource(R.drawable.img_video_play);
        playButton.setVisibility(View.VISIBLE);
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Needs a non-null player. It always restarts from the selected start, not from where playback
     * paused, and hides the play button while the video plays.
     */
    private void resumePlayback() {
        int startMs = (Integer) rangeBar.getSelectedMinValue();
        mediaPlayer.seekTo(startMs);
        mediaPlayer.start();
        playButton.setImageBitmap(null);
        playButton.setVisibility(View.GONE);

        playing = true;
    }

    /**
     * Shows whole seconds as hours:minutes:seconds. For example, 3725 gives 3725%60 = 5 s,
     * 3725/60%60 = 2 min and 3725/3600 = 1 h, so the result is "01:02:05".
     */
    private static String formatTime(int totalSeconds) {

        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 60 / 60;

        return String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
    }

    public final void stopAndReset() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        // releasePlayer also removes the callbacks and resets the play button, so cancel leaves
        // the fragment with no player.
        releasePlayer();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement VideoClipListener fails at attach time.
        if(!(activity instanceof VideoClipListener)) throw new ExceptionInInitializerError("Activity is not implement " + VideoClipListener.class);
        callback = (VideoClipListener) activity;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (ImageView) view.findViewById(R.id.imgview_cancel);
        okButton = (ImageView) view.findViewById(R.id.imgview_ok);
        // Placeholder bounds of 0 to 100; onPrepared replaces the maximum with the video length in
        // milliseconds.
        rangeBar = new RangeSeekBar<Integer>(0, 100, getActivity());
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        seekbarContainer = (FrameLayout) view.findViewById(R.id.frameLayout_rangeseekbar);
        FrameLayout.LayoutParams dummy = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        seekbarContainer.addView(rangeBar, dummy);
        startTimeText = (TextView) view.findViewById(R.id.textview_startTime);
        endTimeText = (TextView) view.findViewById(R.id.textview_endTime);
        durationText = (TextView) view.findViewById(R.id.textview_duration);
        playButton = (ImageView) view.findViewById(R.id.imageview_video_clip_play);

        handler = new Handler();
    }

    @Override
    public final void onRangeChanged(Object minValue, Object maxValue) {
        // Labels use truncated seconds, and the duration is end seconds minus start seconds. For
        // example, 1,900 to 5,100 ms shows 5 - 1 = 4s, though the span is 3.2 s.
        int startMs = (Integer) minValue;
        int endMs = (Integer) maxValue;
        int seconds = startMs / 1000;
        startTimeText.setText(formatTime(seconds));
        seconds = endMs / 1000;
        endTimeText.setText(formatTime(seconds));
        int duration = endMs / 1000 - startMs / 1000;
        durationText.setText(duration + "s");

        // Pausing here leaves playing set, so releasing the bar resumes from the new start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * Reuses the existing player if there is one and rewires all listeners, so it can be called
     * again for another file.
     */
    public final void setVideoPath(String videoPath) {

        // initialize a media player
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);

        // init the video source
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated attaches the player to the surface once it exists.
        surfaceHolder.addCallback(this);
        rangeBar.setOnRangeSeekBarChangeListener(this);
        // listeners
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);

        this.videoPath = videoPath;

        // select the whole range
        rangeBar.setSelectedMinValue(rangeBar.getAbsoluteMinValue());
        rangeBar.setSelectedMaxValue(rangeBar.getAbsoluteMaxValue());

        try {
            // reset returns a reused player to the idle state, which MediaPlayer requires before
            // setDataSource.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment hides the surface and cancels any running trim.
            surfaceView.setVisibility(View.GONE);
            if (cutTask != null) {
                cutTask.cancel();
            }
        } else {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // A tap on the video is a user pause, so playing is cleared.
            case R.id.surfaceView:
                playing = false;
                pausePlayback();
                break;
            case R.id.imageview_video_clip_play:
                resumePlayback();
                break;
            case R.id.imgview_cancel:
                stopAndReset();
                callback.onClipCancelled();
                break;
            case R.id.imgview_ok:
                pausePlayback();
                // The limit is inclusive, in milliseconds. For example, 5,000 to 25,000 is
                // accepted, and 5,000 to 25,001 gets the too-long toast.
                boolean withinMaxDuration = (Integer) rangeBar.getSelectedMaxValue()
                        - (Integer) rangeBar.getSelectedMinValue() <= 20000;
                if (withinMaxDuration) {
                    FfmpegCommandBuilder builder = new FfmpegCommandBuilder(getActivity());
                    Integer startTime = (Integer) rangeBar.getSelectedMinValue();
                    Integer endTime = (Integer) rangeBar.getSelectedMaxValue();
                    Integer duration = endTime - startTime;
                    Log.e("time" , "startTime:"+startTime + "  endTime:"+endTime + " duration:"+duration);
                    // Keeps the source's extension so the output uses the same container. A path
                    // with no dot makes lastIndexOf return -1, and substring then throws.
                    String extension = videoPath.substring(
                            videoPath.lastIndexOf("."));
                    // The current time in milliseconds in the name gives each trim its own file in
                    // the VideoCollage cache folder.
                    outputPath = CacheDirUtils.getFile(
                            "VideoCollage",
                            "video_" + System.currentTimeMillis() + extension
                    ).getAbsolutePath();
                    // Start and duration go to the builder in milliseconds.
                    String[] command = builder.buildTrimCommand(startTime,duration, videoPath, outputPath);
                    StringBuilder cmdString = new StringBuilder();
                    for (String piece : command) {
                        cmdString.append(piece + " ");
                    }
                    Log.e("Commands" , cmdString.toString());
                    // The task reports back through this fragment's onSuccess or onError. The
                    // output path is set as its label.
                    cutTask = new ShellCommandTask(getActivity(),this);
                    cutTask.setCommands(command);
                    cutTask.setLabel(outputPath);
                    cutTask.execute("sh");
                    break;
                } else {
                    Toast.makeText(getActivity(),
                            R.string.video_duaration_too_long, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.img_video_play);
        playButton.setVisibility(View.VISIBLE);
        playing = false;
    }

    /**
     * Runs once prepareAsync finishes. The bar's touch listener is attached only now, so drags
     * before preparation cannot trigger a resume.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        startTimeText.setText(formatTime(0));
        endTimeText.setText(formatTime(mp.getDuration() / 1000));
        durationText.setText(mp.getDuration() / 1000 + "s");
        rangeBar.setAbsoluteMaxValue(mp.getDuration());
        rangeBar.setOnTouchListener(this);

        // Starts playback automatically from the selected start, through the same path as a
        // play-button tap.
        onClick(playButton);

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (playing) {
                    resumePlayback();
                    return true;
                }
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setDisplay(holder);
        // Push buffers are the surface type that older platform versions need for video playback.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public final void onSuccess() {
        releasePlayer();
        Integer startTime = (Integer) rangeBar.getSelectedMinValue();
        Integer endTime = (Integer) rangeBar.getSelectedMaxValue();
        // The clip length is passed in whole seconds, truncated, so a 12,800 ms selection is
        // reported as 12.
        Integer duration = (endTime - startTime) / 1000;
        callback.onVideoClipped(outputPath, duration);
    }

    @Override
    public final void onError() {

    }
}
