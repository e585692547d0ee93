/*
 * Hosts the collage editor screen. An editor fragment holds the cells, spacing, color and music
 * panels toggle from a menu bar, and per-cell editing and clipping fragments open once a cell is
 * chosen. Every edit sets the shared AppSettings dirty flag. Play and share then build ffmpeg
 * commands from the editor layout and run them on a ShellCommandTask, whose onSuccess or onError
 * callback clears the flag and plays or shares the output file. While the flag is clear, the last
 * output is replayed or shared without rendering again.
 */
package com.calritix.vediocollage.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.gammaapps.familyvideoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calritix.cell.MediaCell;
import com.calritix.util.CacheDirUtils;
import com.calritix.media.MediaSaver;
import com.calritix.media.PhotoCallback;
import com.calritix.vediocollage.screens.fragment.ColorFragment;
import com.calritix.vediocollage.screens.fragment.ContentViewEditorFragment;
import com.calritix.vediocollage.screens.fragment.EditorCallback;
import com.calritix.vediocollage.screens.fragment.EditorFragment;
import com.calritix.vediocollage.screens.fragment.MusicFragment;
import com.calritix.vediocollage.screens.fragment.PathCallback;
import com.calritix.vediocollage.screens.fragment.ProgressListener;
import com.calritix.vediocollage.screens.fragment.SpacingListener;
import com.calritix.vediocollage.screens.fragment.SpacingFragment;
import com.calritix.vediocollage.screens.fragment.VideoClipFragment;
import com.calritix.vediocollage.screens.fragment.VideoClipListener;
import com.calritix.vediocollage.utilsentity.AppSettings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is the listener for its own fragments, pickers, video view and render task, so
 * every callback below runs on this one instance and shares its fields.
 */
public class MediaVideoCollageActivity extends FragmentActivity 
					implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener, 
								PhotoCallback, CommandResultListener, ProgressListener, EditorCallback,
								PathCallback, SpacingListener, VideoClipListener, MediaPickCallback{

	/**
	 * Hidden by onPathSelected while the clip fragment covers the screen, and shown again when
	 * clipping finishes, is cancelled or is backed out of.
	 */
	private FrameLayout mainFrame;
	/**
	 * Visible only while the per-cell editor fragment is open; clicking it runs onClick, which
	 * hides it again.
	 */
	Button hideButton;
	
	/**
	 * resetMenuIcons puts these back to their normal images, and onMenuClick then highlights the
	 * one that was chosen.
	 */
	private ImageView spaceIcon, colorIcon, musicIcon, playIcon;
	/**
	 * Made invisible while a cell is being edited and visible again by each path that closes the
	 * cell editor.
	 */
	LinearLayout menuBar;
	
	private ColorFragment colorFragment;
	private MusicFragment musicFragment;
	private SpacingFragment spacingFragment;
	private EditorFragment editorFragment;
	private ContentViewEditorFragment contentViewEditorFragment;
	private VideoClipFragment videoClipFragment;
	
	private FragmentManager fragmentManager;
	
	/**
	 * Receives results for request codes 10086 and 10087 in onActivityResult.
	 */
	MediaSaver photoPicker;
	MediaPicker videoPicker;
	/**
	 * Set only by onCellSelected; the photo, clip, volume, delete and play callbacks all act on
	 * it, so they need a cell to have been selected first.
	 */
	private MediaCell selectedCell;
	
	private VideoView videoView;
	
	/**
	 * Path of the latest render target, assigned before each render starts. It stays empty until
	 * the first render, and playVideo and shareVideo both read it.
	 */
	private String outputPath = "";
	/**
	 * Chooses what onSuccess does after a render: it shares when true and plays when false.
	 */
	private boolean shareMode = false;
	
	AdView adView;
	
	/**
	 * Kept so onDestroy can call cancel on the latest task; it stays null until the first render.
	 */
	private ShellCommandTask shellTask;
	
	
	
	/**
	 * All hides go into one transaction that is committed once; showFragments works the same way
	 * for shows.
	 */
	private void hideFragments(Fragment[] fragments){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		for(Fragment fragment : fragments){
			transaction.hide(fragment);
		}
		
		transaction.commit();
	}
	
	private void showFragments(Fragment[] fragments){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
        	
        for(Fragment fragment : fragments){
        	transaction.show(fragment);
        }
        transaction.commit();
	}
	
	/**
	 * The millisecond timestamp gives each call its own name, such as photo_<millis>.png, inside
	 * the VideoCollage cache folder.
	 */
	protected static File createPhotoFile(){
		return CacheDirUtils.getFile(
				"VideoCollage", 
				"photo_" + System.currentTimeMillis() + ".png"
		);
    }
	
	protected static File createVideoFile(){
		return CacheDirUtils.getFile(
				"VideoCollage", 
				"video_" + System.currentTimeMillis() + ".mp4"
		);
    }
	
	/**
	 * A new output file is chosen first so that the command builder writes into it. The commands
	 * are then joined only for the log, and the task reports back through onSuccess or onError on
	 * this activity.
	 */
	private void runShellCommands(){
		outputPath = createOutputFile();
		
		String []commands = new FfmpegCommandBuilder(this)
									.buildCommand(
												editorFragment.getFrameLayout(), 
												outputPath
											);
		StringBuilder cmd = new StringBuilder();
		for(String s : commands){
			cmd.append(s + " ");
		}
		Log.e("Commands", cmd.toString());
		
		shellTask = new ShellCommandTask(this, this);
		shellTask.setCommands(commands);
		// The "sh" argument reaches doInBackground, which ignores its arguments and runs the
		// command array set just above.
		shellTask.execute(new String[]{"sh"});
	}
	
	/**
	 * The name is the current time down to the second in the yyMMdd_hh:mm:ss pattern with .mp4
	 * added, so two renders in the same second map to the same path.
	 */
	private static String createOutputFile(){
		long currentTimeInMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_hh:mm:ss");
		String formattedDate = sdf.format(new Date(currentTimeInMillis));
		File file = CacheDirUtils.getNestedFile(
				"CarGram", 
				"CarGramcollage", 
				formattedDate + ".mp4"
		);
		
		// The file is created only when it is absent; a failure to create it is not reported, and
		// the path is still returned.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {}
		}
		
		return file.getAbsolutePath();
	}
	
	private void resetMenuIcons(){
		spaceIcon.setImageResource(R.drawable.img_space);
		colorIcon.setImageResource(R.drawable.img_color);
		musicIcon.setImageResource(R.drawable.img_music);
		playIcon.setImageResource(R.drawable.img_play);
	}
	
	/**
	 * Sends the output file as a file URI with a generic video type through ACTION_SEND, after a
	 * toast that shows its path.
	 */
	private void shareVideo(){
		Toast.makeText(this, "Saved Path: " + outputPath, Toast.LENGTH_LONG).show();
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("video/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
		startActivity(sharingIntent);
	}
	
	/**
	 * Play and share both depend on this check: with no selected child in the editor it shows the
	 * information dialog and returns false.
	 */
	private boolean checkMediaReady(){
		if(!editorFragment.hasSelectedChild()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder
			.setMessage(R.string.dialog_information)
			
			.setPositiveButton(R.string.dialog_btn_ok, null)
			.show();
			
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * Setting the path only loads the file; playback starts in onPrepared, which also hides the
	 * editor fragment.
	 */
	private void playVideo(){
		Log.e("hao", "playVideo");
		videoView.setVideoPath(outputPath);
	}
	
	/**
	 * Reverses onPrepared: the editor is shown again and the icon reset before the player stops.
	 * onPause also calls this.
	 */
	private void pausePlayback(){
		showFragments(new Fragment[]{editorFragment});
	    playIcon.setImageResource(R.drawable.img_play);

		videoView.stopPlayback();
	}

	/**
	 * Closes the per-cell editor in the same way as onCancelled and the hide button.
	 */
	@Override
	public final void onEditorClosed() {
		hideFragments(new Fragment[]{contentViewEditorFragment});
		hideButton.setVisibility(View.GONE);
        menuBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onInnerSpacingChanged(int spacing) {
		editorFragment.setInnerSpacing(spacing);
	}

	/**
	 * Switches into cell-editing mode: the menu and the side panels are hidden, and the cell
	 * editor opens with buttons matching this cell.
	 */
	@Override
	public final void onCellSelected(MediaCell cell) {
		resetMenuIcons();
        
        selectedCell = cell;
        menuBar.setVisibility(View.INVISIBLE);
        hideFragments(new Fragment[]{spacingFragment, colorFragment, musicFragment});
		
        showFragments(new Fragment[]{contentViewEditorFragment});
		hideButton.setVisibility(View.VISIBLE);
        contentViewEditorFragment.updateButtons(cell);	
	}

	/**
	 * The clip becomes the cell's source with the flag false, where onPhotoSelected passes true.
	 * The dirty flag is not set here because onPathSelected already set it.
	 */
	@Override
	public final void onVideoClipped(String path,int seconds) {
		Log.e("filePath", path);
		
		selectedCell.setSource(path, false);
		selectedCell.setClipSeconds(seconds);
        
		hideFragments(new Fragment[]{
        		contentViewEditorFragment, 
        		videoClipFragment
        	});
		hideButton.setVisibility(View.GONE);
        menuBar.setVisibility(View.VISIBLE);
        // Restores the main frame that onPathSelected hid before opening the clipper.
        mainFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onColorChanged(int color) {
		editorFragment.setBackgroundColor(color);
	}

	/**
	 * Setting the flag makes the next play or share render again instead of reusing the old
	 * output.
	 */
	@Override
	public final void onPhotoSelected(String path) {
		selectedCell.setSource(path, true);

		hideFragments(new Fragment[]{contentViewEditorFragment});
		hideButton.setVisibility(View.GONE);
        menuBar.setVisibility(View.VISIBLE);
        AppSettings.setDirty(true);
	}

	@Override
	public final void onOuterSpacingChanged(int position) {
		editorFragment.setOuterSpacing(position);
	}
	
	/**
	 * The main frame is hidden so the clip fragment covers the screen until clipping ends.
	 */
	@Override
	public final void onPathSelected(String path) {
		Log.e("CollageActivity", "filepath:" + path);
		
		mainFrame.setVisibility(View.INVISIBLE);
		showFragments(new Fragment[]{videoClipFragment});
		videoClipFragment.setVideoPath(path);
		AppSettings.setDirty(true);
	}

	@Override
	public final void onTextureChanged(int resId) {
		editorFragment.setBackgroundResource(resId);
	}

	@Override
	public final void onCancelled() {
		hideFragments(new Fragment[]{contentViewEditorFragment});
		hideButton.setVisibility(View.GONE);
        menuBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Volume is stored on the selected cell only, and the flag makes the next play render again
	 * with it.
	 */
	@Override
	public final void onVolumeChanged(int volume) {
		selectedCell.setVolume(volume);
		AppSettings.setDirty(true);
	}

	/**
	 * Restores the same views as onVideoClipped but leaves the cell's source unchanged.
	 */
	@Override
	public final void onClipCancelled() {
        hideFragments(new Fragment[]{videoClipFragment, contentViewEditorFragment});
        hideButton.setVisibility(View.GONE);
        menuBar.setVisibility(View.VISIBLE);
        mainFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDeleteAll() {
		selectedCell.clear();
		AppSettings.setDirty(true);
	}

	/**
	 * Opens the cell's own source in an external viewer through a file URI typed as video/mp4.
	 */
	@Override
	public final void onPlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(
					"file://" + selectedCell.getPath()), "video/mp4"
				);
		
		startActivity(intent);
	}

	/**
	 * The chosen list item goes to PrimaryDialogListener, and Cancel goes to EmptyDialogListener.
	 */
	@Override
	public final void onPickPhoto() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dialog_photo_picker_title))
		.setItems(getResources().getStringArray(R.array.dialog_picker_list), 
				new PrimaryDialogListener(this))
		.setNegativeButton(
				getString(R.string.dialog_btn_cancel), 
				new EmptyDialogListener(this))
				
		.show();
	}

	/**
	 * With two or more video cells, a photo cell or an unfilled cell gets the information dialog
	 * instead of the picker.
	 */
	@Override
	public final void onPickVideo() {
		// For example, with countVideoCells at 2, an empty cell gets the limit dialog, while a
		// filled video cell gives isPhoto false and isFilled true, so the condition is false and
		// the picker opens.
		if(
			editorFragment.countVideoCells() >= 2 
			&& (
					selectedCell.isPhoto() 
					|| !selectedCell.isFilled()
				)
		){
			new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_max_information)
			.setPositiveButton(R.string.dialog_btn_ok, null)
			.show();
		}
		else{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_video_picker_title))
			.setItems(getResources().getStringArray(R.array.dialog_picker_list), 
					new SecondaryDialogListener(this))
			
			.setNegativeButton(
					getString(R.string.dialog_btn_cancel), 
					new SwitchViewDialogListener(this))
			.show();
		}
	}

	/**
	 * Codes 10086 and 10087 go to the photo picker with a fresh photo file. Codes 10088 and
	 * 10089 go to the video picker. Any other code goes to the superclass.
	 */
	@Override
    protected void onActivityResult(int processType, int resultType, Intent data) {		
		switch (processType) {
		case 10086:
		case 10087:
			photoPicker.handleActivityResult(
					processType, 
					resultType, 
					data,
					createPhotoFile()
			);
			break;
			
		case 10088:
		case 10089:
			videoPicker.onActivityResult(processType, resultType, data);
			break;
			
		default:
			super.onActivityResult(processType, resultType, data);
		}
	}
	
	/**
	 * Back first closes the clip fragment when it is visible and resets its player. Otherwise the
	 * selected paths are saved before the activity leaves.
	 */
	@Override
	public void onBackPressed() {
		if(videoClipFragment.isVisible()){
			videoClipFragment.stopAndReset();
			hideFragments(new Fragment[]{videoClipFragment});
			mainFrame.setVisibility(View.VISIBLE);
		} 
		else {
			editorFragment.saveSelectedPaths();
			super.onBackPressed();
		}
	}

	/**
	 * In the shown code only the hide button registers this listener, so v is that button and it
	 * hides itself.
	 */
	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		hideFragments(new Fragment[]{contentViewEditorFragment});
        menuBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Playback ended, so the editor that onPrepared hid is shown again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		showFragments(new Fragment[]{editorFragment});
		playIcon.setImageResource(R.drawable.img_play);
	}

	/**
	 * The fragments must be looked up before they are hidden, and the pickers need this activity
	 * as their callback. The flag starts as dirty because no output file exists yet, so the first
	 * play or share renders.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_video_collage);
		
		getWindow().setFormat (PixelFormat.TRANSLUCENT);
		
		spaceIcon = (ImageView) findViewById(R.id.img_space);
		colorIcon = (ImageView) findViewById(R.id.img_color);
		musicIcon = (ImageView) findViewById(R.id.img_music);
		
		playIcon = (ImageView) findViewById(R.id.img_play);
		
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		
		hideButton = (Button) findViewById(R.id.btn_hide);
		hideButton.setVisibility(View.GONE);
		hideButton.setOnClickListener(this);
		
		menuBar = (LinearLayout) findViewById(R.id.linearlayout_menubar);
		mainFrame = (FrameLayout) findViewById(R.id.framelayout_main);
		
		fragmentManager = getSupportFragmentManager();
		editorFragment = (EditorFragment) 
				fragmentManager.findFragmentById(R.id.fragment_eidtor);
		spacingFragment = (SpacingFragment) 
				fragmentManager.findFragmentById(R.id.fragment_spacing);
		colorFragment = (ColorFragment) 
				fragmentManager.findFragmentById(R.id.fragment_color);
		musicFragment = (MusicFragment) 
				fragmentManager.findFragmentById(R.id.fragment_music);
		contentViewEditorFragment = (ContentViewEditorFragment) 
				fragmentManager.findFragmentById(R.id.fragment_contentview_editor);
		videoClipFragment = (VideoClipFragment)
				fragmentManager.findFragmentById(R.id.fragment_video_clip);
		
    	// Every fragment except the editor starts hidden.
    	hideFragments(new Fragment[]{
    			spacingFragment, 
    			colorFragment, 
    			musicFragment, 
    			contentViewEditorFragment,
    			videoClipFragment
    	});
		
		photoPicker 		= new MediaSaver(this, this);
		videoPicker 	= new MediaPicker(this, this);
		
		
		AppSettings.setDirty(true);
		
		// center the video view
		FrameLayout.LayoutParams layoutParams = editorFragment.getFrameLayoutParams();
		layoutParams.gravity = android.view.Gravity.CENTER;
		videoView.setLayoutParams(layoutParams);
        
		// configure adview
		View addLayout = findViewById(R.id.ad_layout);
		adView            = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.ad_mob_id));
		adView.setAdSize(AdSize.BANNER);
		
		RelativeLayout.LayoutParams 
			adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((ViewGroup)addLayout).addView(adView, adParams);
        adView.loadAd(new AdRequest.Builder().build());
        // The listener gets the ad container as well as the activity.
        adView.setAdListener(
        			new MediaAdListener(
        					this, addLayout
        			)
        		);
	}

	@Override
	protected void onDestroy() {
		// Asks any render task to cancel before the ad view is destroyed.
		if(shellTask != null){
			shellTask.cancel();
		}
		adView.destroy();
		
		super.onDestroy();
	}
	
	/**
	 * Each menu case highlights its own icon and shows one panel while hiding the others.
	 * img_frame closes all the panels and then acts like the back key.
	 */
	public void onMenuClick(View v) {
		resetMenuIcons();
	    switch (v.getId()) {
	    case R.id.img_frame:
	        hideFragments(new Fragment[]{spacingFragment, colorFragment, musicFragment});
	    	onBackPressed();
	        break;
	        
	    case R.id.img_space: 
	        spaceIcon.setImageResource(R.drawable.img_space_hl);
	        hideFragments(new Fragment[]{colorFragment, musicFragment});
	        showFragments(new Fragment[]{spacingFragment});
	        break;
	        
	    case R.id.img_color:
	        colorIcon.setImageResource(R.drawable.img_color_hl);
	        hideFragments(new Fragment[]{spacingFragment, musicFragment}); 
	        showFragments(new Fragment[]{colorFragment});
	        break;
	        
	    case R.id.img_music:
	        hideFragments(new Fragment[]{spacingFragment, colorFragment}); 
	        showFragments(new Fragment[]{musicFragment});
	        musicIcon.setImageResource(R.drawable.img_music_hl);
	        break;
	        
	    case R.id.img_play:    
	        hideFragments(new Fragment[]{spacingFragment, colorFragment, musicFragment});
	        
	        // While playing, this stops playback. Otherwise a dirty collage is rendered with
	        // shareMode false so that onSuccess plays it, and a clean one replays the last output.
	        if(checkMediaReady()){
	        	if(videoView.isPlaying()){
	        		pausePlayback();
	        	}
	        	else{
	        		if(AppSettings.isDirty()){
	        			playIcon.setImageResource(R.drawable.img_play_hl);
	        			shareMode = false;
	            		runShellCommands();
	        		}
	        		else{
	        			playIcon.setImageResource(R.drawable.img_play_hl);
	        			playVideo();
	        		}
	        	}
	        }
	        break;
	        
	    case R.id.img_share:
	    	if(checkMediaReady()){
	    		hideFragments(new Fragment[]{spacingFragment, colorFragment, musicFragment});
	        	// With shareMode true, onSuccess shares the file once the render ends; a clean
	        	// collage is shared at once.
	        	shareMode = true;
	        	
	    		if(AppSettings.isDirty()){
	        		runShellCommands();
	        	}
	        	else{
	        		shareVideo();
	        	}
	        }
	        break;
	    }
	}

	@Override
	public void onPause() {
		super.onPause();
		
		adView.pause();
		
		// Stops playback and brings the editor back so that no video is left running behind the
		// paused screen.
		pausePlayback();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called once the path set in playVideo is loaded; the editor is hidden so the video view
		// shows.
		videoView.start();
		hideFragments(new Fragment[]{editorFragment});
		Log.e("hao", "onPrepared");
	}

	@Override
	protected void onResume() {
		adView.resume();
		
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("hao", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If the clipper is still open when the activity stops, it is closed as a cancel and its
		// player is reset.
		if(!videoClipFragment.isHidden()){
			onClipCancelled();
			videoClipFragment.stopAndReset();
			hideFragments(new Fragment[]{videoClipFragment});
		}
	}
	
	@Override
	public final void onSuccess() {
		// Clearing the flag lets the next play or share reuse this output until another edit sets
		// it again.
		AppSettings.setDirty(false);
		if(shareMode){
			shareVideo();
		}
		else{
			playVideo();
		}
	}

	@Override
	public final void onError() {
		// The dirty flag stays set, so the next attempt renders again.
		playIcon.setImageResource(R.drawable.img_play);
		Toast.makeText(this, R.string.string_composite_error, Toast.LENGTH_LONG).show();
	}
	
	
}
