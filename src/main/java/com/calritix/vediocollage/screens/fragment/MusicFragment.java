/*
 * Lets the user pick one audio file, trim it with a range seek bar and hear the trimmed part. The
 * file path and the start and end times live in AppSettings: this fragment reads them when its
 * view is created, and writes them on each pick, range change or delete, marking the settings
 * dirty each time. One MediaPlayer at a time is built by preparePlayer, on each pick and each time
 * the fragment is shown while music exists. Playback starts at the stored start time, with a
 * MusicProgressRunnable posted to the handler. onViewCreated must run before any click, result or
 * range event, since it creates the range bar, handler and runnable those paths use.
 */
package com.calritix.vediocollage.screens.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.FileUtils;
import com.calritix.widget.RangeSeekBar;
import com.calritix.widget.RangeSeekBarListener;
import com.calritix.vediocollage.utilsentity.AppSettings;

import java.io.IOException;

public class MusicFragment
        extends Fragment
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        View.OnTouchListener,
        RangeSeekBarListener {

    private String TAG = "MusicFragment";
    private ImageView addMusicButton;
    private LinearLayout musicLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Package-private, like musicRangeBar, mediaPlayer, handler and playing, so other classes in
     * this package can reach them.
     */
    ImageView playButton;
    private ImageView deleteButton;
    private TextView durationText;
    private FrameLayout seekbarContainer;
    private Runnable progressRunnable;
    RangeSeekBar musicRangeBar;
    MediaPlayer mediaPlayer;
    Handler handler;
    /**
     * True while the user wants the music playing. A range drag stops the player but leaves this
     * set, so onTouch can restart playback when the finger lifts. A user pause, completion or
     * delete clears it.
     */
    boolean playing = false;
    private TextView musicNameText;

    /**
     * Needs a non-null player. Seeking to the stored start right after start() makes each play
     * begin at the trimmed start, not where the last play stopped.
     */
    private void startPlayback() {
        playButton.setImageResource(R.drawable.ic_music_pause);
        mediaPlayer.start();
        mediaPlayer.seekTo(AppSettings.getMusicStartTime());
        handler.post(progressRunnable);
        playing = true;
    }

    /**
     * Does nothing unless a player exists and is playing. After stop() the player is prepared
     * again before returning, so a later start() has a prepared player. It leaves the playing
     * flag alone; callers that mean a user pause clear it themselves.
     */
    void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            handler.removeCallbacks(progressRunnable);
            playButton.setImageResource(R.drawable.ic_music_play);
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows milliseconds as minutes:seconds:tenths. For example, 75,340 ms gives tenths 340/100 =
     * 3, minutes 75/60 = 1 and seconds 75%60 = 15, so the result is "01:15:03".
     */
    private static String formatTime(int millis) {

        int tenths = millis % 1000 / 100;
        int minutes = millis / 1000 / 60;
        int seconds = millis / 1000 % 60;

        return String.format("%1$02d:%2$02d:%3$02d", minutes, seconds, tenths);
    }

    /**
     * An empty string stands in for a file with no title tag, so the name label is never set to
     * null.
     */
    private static String extractTitle(String location) {
        MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
        metaDataRetriever.setDataSource(location);
        String title = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        try {
            metaDataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return title == null ? "" : title;
    }

    private void updateTimeLabels() {
        startTimeText.setText(formatTime(AppSettings.getMusicStartTime()));
        endTimeText.setText(formatTime(AppSettings.getMusicEndTime()));
        // The duration label truncates to whole seconds, so 12,900 ms shows as "12s".
        durationText.setText(AppSettings.getMusicDuration() / 1000 + "s");
    }

    /**
     * Reads the length in milliseconds of the file at the stored path. If the file has no duration
     * tag, Integer.valueOf gets null and throws NumberFormatException.
     */
    private static int getAudioDuration() {
        MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
        metaDataRetriever.setDataSource(AppSettings.getMusicPath());
        String duration = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaDataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.valueOf(duration);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_music, null);
    }


    /**
     * Acts only on RESULT_OK; any other result keeps the current music. A "file" URI gives its
     * path directly, and other schemes are resolved through FileUtils.getPathFromUri.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {

            AppSettings.setDirty(true);
            AppSettings.setHasMusic(true);

            // Called only with RESULT_OK from the picker, so the intent carries the chosen audio's
            // URI.
            Uri audioFileUri = result.getData();
            if ("file".equalsIgnoreCase(audioFileUri.getScheme())) {
                AppSettings.setMusicPath(audioFileUri.getPath());
            } else {
                AppSettings.setMusicPath(
                        FileUtils.getPathFromUri(getActivity(), audioFileUri));
            }

            // This must come after the path is stored, because getAudioDuration reads the path
            // from AppSettings.
            int duration = getAudioDuration();
            // new audio selected -> reset range
            AppSettings.setMusicStartTime(0);
            AppSettings.setMusicEndTime(duration);
            // Resets the stored range and the bar's range to cover the whole new file, from 0 to
            // its length in milliseconds.
            musicRangeBar.setSelectedMinValue(0);
            musicRangeBar.setAbsoluteMaxValue(duration);
            musicRangeBar.setSelectedMinValue(0);
            musicRangeBar.setSelectedMaxValue(duration);
            updateTimeLabels();

            // Swaps the add button for the music controls, as onHiddenChanged does when music
            // already exists.
            addMusicButton.setVisibility(View.INVISIBLE);
            musicLayout.setVisibility(View.VISIBLE);

            // A new player is made for each pick, after the new path and range are stored.
            preparePlayer();
        }
    }

    /**
     * Releases any earlier player and loads the stored music into a new one. Failures while
     * setting the source are only printed.
     */
    private void preparePlayer() {
        // Releasing the old player first keeps a single native player alive when the user picks
        // again or the fragment is shown again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(AppSettings.getMusicPath());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // The title is refreshed here too, so the name label follows each newly loaded file.
            musicNameText.setText(extractTitle(AppSettings.getMusicPath()));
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
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addMusicButton = (ImageView) view.findViewById(R.id.img_add_music);
        addMusicButton.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.imageview_music_play);
        playButton.setOnClickListener(this);
        deleteButton = (ImageView) view.findViewById(R.id.imageview_music_delete);
        deleteButton.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.textview_music_startTime);
        endTimeText = (TextView) view.findViewById(R.id.textview_music_endTime);
        durationText = (TextView) view.findViewById(R.id.textview_music_duration);
        musicNameText = (TextView)view.findViewById(R.id.txt_music_name);
        musicLayout = (LinearLayout) view.findViewById(R.id.lineatLayout_music);
        seekbarContainer = (FrameLayout) view.findViewById(R.id.framelayout_seekbar);
        // With saved music, the bar spans the file's real length and restores the saved selection.
        // Without it, a 0 to 100 bar holds the place until the first pick resets its maximum.
        if (AppSettings.hasMusic()) {
            int duration = getAudioDuration();
            musicRangeBar = new RangeSeekBar<>(0, duration, getActivity());
            musicRangeBar.setSelectedMinValue(AppSettings.getMusicStartTime());
            musicRangeBar.setSelectedMaxValue(AppSettings.getMusicEndTime());
            musicNameText.setText(extractTitle(AppSettings.getMusicPath()));
            updateTimeLabels();
        } else {
            musicRangeBar = new RangeSeekBar<>(0, 100, getActivity());
        }

        // The bar fills its container and is centred in it.
        FrameLayout.LayoutParams dummy = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        dummy.gravity = Gravity.CENTER;
        seekbarContainer.addView(musicRangeBar, dummy);

        // The change listener stores the new range and stops playback. The touch listener restarts
        // playback on release if the user had been playing.
        musicRangeBar.setOnRangeSeekBarChangeListener(this);
        musicRangeBar.setOnTouchListener(this);

        // Created here on the main thread, so the progress runnable it posts runs there.
        handler = new Handler();
        progressRunnable = new MusicProgressRunnable(this);
    }

    @Override
    public final void onRangeChanged(Object minValue, Object maxValue) {

        // The bar holds Integer bounds, so the Object values cast directly to milliseconds.
        AppSettings.setMusicStartTime((Integer) minValue);
        AppSettings.setMusicEndTime((Integer) maxValue);
        updateTimeLabels();
        // Stops the player but leaves playing set, so the finger-up in onTouch plays again from
        // the new start.
        stopPlayback();
        AppSettings.setDirty(true);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // A fresh player is prepared each time the fragment becomes visible with music. Nothing is
        // released here when it is hidden.
        if (!hidden) {
            if (AppSettings.hasMusic()) {
                addMusicButton.setVisibility(View.INVISIBLE);
                musicLayout.setVisibility(View.VISIBLE);
                preparePlayer();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add_music:
                // Opens a chooser over external audio. The result comes back in onActivityResult,
                // which does not check the request code.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                Intent chooser = Intent.createChooser(intent, "Select Audio");
                startActivityForResult(chooser, 10090);
                break;
            case R.id.imageview_music_play:
                // Toggles playback. With no player, the click does nothing.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        // Cleared before stopping, so a later touch release on the bar does not
                        // restart playback.
                        playing = false;
                        stopPlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
            case R.id.imageview_music_delete:

                // Marked dirty even when there is no player to delete.
                AppSettings.setDirty(true);
                // Releasing and nulling the player makes later play clicks do nothing until a new
                // pick creates another one.
                if (mediaPlayer != null) {
                    handler.removeCallbacks(progressRunnable);
                    playButton.setImageResource(R.drawable.common_ic_googleplayservices);
                    mediaPlayer.release();
                    playing = false;
                    mediaPlayer = null;

                    AppSettings.setHasMusic(false);
                    musicLayout.setVisibility(View.GONE);
                    addMusicButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress posts before releasing, so no posted callback runs against a released
        // player.
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the flag, so a later bar release does not restart finished playback.
        playButton.setImageResource(R.drawable.ic_music_play);
        playing = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * On finger-up while playing, playback restarts from the stored start, and returning true
     * consumes the event so the bar's own handling of it is skipped. Any other event falls through
     * to false and reaches the bar.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (playing) {
                    startPlayback();
                    return true;
                }
        }
        return false;
    }
}
