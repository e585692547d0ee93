/*
 * Builds ffmpeg argument arrays for the caller to run, starting with the ffmpeg binary path taken
 * from AppSettings. buildCommand turns the collage grid into one video: it lists the inputs, then
 * writes a filter graph that scales and crops each filled cell and overlays the cells in a chain
 * onto a colour or texture background. It also mixes the audio of video cells and music and sets
 * the output length. buildTrimCommand cuts a whole-second range from one video and undoes its
 * rotation tag. Both methods end with the same x264/AAC output settings.
 */
package com.calritix.vediocollage.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.calritix.cell.MediaCell;
import com.calritix.io.IoUtils;
import com.calritix.util.MatrixUtils;
import com.calritix.vediocollage.utilsentity.AppSettings;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Command generate for ffmpeg
 */
public final class FfmpegCommandBuilder {
	private Context context;
	/**
	 * Read once in the constructor. Its folder is also where the background texture PNG is
	 * written.
	 */
	private String ffmpegPath;
	
	public FfmpegCommandBuilder(Context context) {
		this.context = context;
		this.ffmpegPath = AppSettings.ffmpegPath;
	}
	
	/**
	 * Music length in whole seconds, capped at 15: 20500 ms gives 15, 9800 ms gives 9.
	 */
	private static int getMusicSeconds() {
		int seconds = AppSettings.getMusicDuration() / 1000;
		return seconds <= 15 ? seconds : 15;
	}
	
	/**
	 * Counts filled cells that hold video, not photos. Each one is counted as one audio stream for
	 * amix, and 0 means no amix is written.
	 */
	private static int countVideoItems(AbsoluteLayout layout) {
		int count = 0;
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			MediaCell cell = (MediaCell)layout.getChildAt(i);
			if (cell.isFilled() && !cell.isPhoto()) {
				count++;
			}
		}
		return count;
	}	
	
	/**
	 * Longest clip among filled video cells, in seconds, or 0 when there are none; photos are
	 * ignored.
	 */
	private static int getMaxItemEnd(AbsoluteLayout layout) {
		int maxEnd = 0;
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			MediaCell cell = (MediaCell)layout.getChildAt(i);
			if (cell.isFilled() && !cell.isPhoto()) {
				if (cell.getClipSeconds() > maxEnd) {
					maxEnd = cell.getClipSeconds();
				}
			}
		}
		return maxEnd;
	}
	
	/**
	 * Adds a whole second before dividing down, so 4200 ms gives 5 and an exact 4000 ms also gives
	 * 5.
	 */
	private static String formatSeconds(Number ms) {
		return String.valueOf((ms.intValue() + 1000) / 1000);
	}
	
	/**
	 * Inputs go in a fixed order: background image first when present, then filled cells in child
	 * order, then the music. The filter graph addresses them by that index as [n:v].
	 */
	public final String[] buildCommand(AbsoluteLayout grid, String outputPath) {
		// Stream labels by position. With seven names in each array, the background plus filled
		// cells must total at most seven, or the lookup runs past the end.
		final String[] FILTER_NAMES = {"first", "second", "third", "fourth", "five", "six", "seven"};
		final String[] OVERLAY_NAMES = {"aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg"};
		boolean bgColor = AppSettings.isColorBackground();
		boolean hasMusic = AppSettings.hasMusic(); 
		ArrayList<String> paramList = new ArrayList<String>();		
		paramList.add(ffmpegPath);
		// The grid must carry FrameLayout.LayoutParams with pixel sizes, because width and height
		// go straight into size, scale and -aspect.
		int gridWidth = ((FrameLayout.LayoutParams)grid.getLayoutParams()).width;
		int gridHeight = ((FrameLayout.LayoutParams)grid.getLayoutParams()).height;
		if (!bgColor) {
			int resId = AppSettings.getBackgroundResource();
			String bgName = context.getResources().getResourceEntryName(resId);
			// The texture's PNG is written to the app's data folder, beside ffmpeg, for ffmpeg to read.
			File bgFile = new File(new File(ffmpegPath).getParent(), bgName + ".png");
			InputStream in = context.getResources().openRawResource(resId);
			OutputStream out = ApplicationController.createOutputStream(bgFile);
			ApplicationController.copyStream(in, out);
			IoUtils.closeAll(new Closeable[] { in, out });
			paramList.add("-i");
			paramList.add(bgFile.getAbsolutePath());
		}
		// Every child is cast to MediaCell here and in the loops below. Empty cells add no input,
		// so input numbers stay contiguous.
		int cellCount = grid.getChildCount();
		for (int i = 0; i < cellCount; i++) {			
			MediaCell cell = (MediaCell)grid.getChildAt(i);
			if (cell.isFilled()) {
				paramList.add("-i");
				paramList.add(cell.getPath());
			}
		}
		
		// The music comes after all cell inputs. The filter graph never uses its video; it
		// only adds one to the amix count.
		if (hasMusic) {
			// The start is cut down to whole seconds: 7900 ms seeks to 7.
			int startS = AppSettings.getMusicStartTime() / 1000;
			int musicSeconds = getMusicSeconds();
			// Music under one second yields 0 and adds no input. The amix count checks the same
			// condition, so the two stay in step.
			if (musicSeconds > 0) {
				paramList.add("-ss");
				paramList.add(String.valueOf(startS));
				paramList.add("-t");
				paramList.add(String.valueOf(musicSeconds));
				paramList.add("-i");
				paramList.add(AppSettings.getMusicPath());
			}
		}
		
		paramList.add("-filter_complex");
		StringBuilder builder = new StringBuilder();
		String colorStr;
		if (bgColor) {
			int color = AppSettings.getBackgroundColor();
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			// two hex digits per channel
			colorStr = MessageFormat.format("0x{0}{1}{2}",
					red < 16 ? "0" + Integer.toHexString(red) : Integer.toHexString(red),
					green < 16 ? "0" + Integer.toHexString(green) : Integer.toHexString(green),
					blue < 16 ? "0" + Integer.toHexString(blue) : Integer.toHexString(blue));
		} else {
			colorStr = "0xffffff";
		}
		// Solid source the size of the grid, labelled [bg]. The backslash escapes the comma inside
		// gte so it is not read as a filter separator. With a texture the colour is white, and the
		// full-size texture overlay covers it.
		builder.append("color=color=").append(colorStr).append(":size=").append(gridWidth).append("*").append(gridHeight).append(",select=gte(n\\,3)[bg];");
		
		// processCount is both the ffmpeg input index and the FILTER_NAMES slot, because cells
		// were added as inputs in this same order after the optional background.
		int processCount = 0;
		if (!bgColor) {
			// Texture input 0 is stretched to the full grid and becomes [first].
			builder.append("[").append("0:v").append("]")
					.append("scale=").append(gridWidth).append("*").append(gridHeight).append("[").append(FILTER_NAMES[processCount]).append("]")
					.append(";");
			processCount++;
		}
		
		for (int i = 0; i < cellCount; i++) {
			MediaCell cell = (MediaCell)grid.getChildAt(i);
			if (cell.isFilled()) {
				if (cell.isPhoto()) {
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)cell.getLayoutParams();
					// The photo is decoded only to read its pixel size, so the path must decode to
					// a bitmap or bm is null.
					Bitmap bm = BitmapFactory.decodeFile(cell.getPath());
					int bmWidth = bm.getWidth();
					int bmHeight = bm.getHeight();
					Matrix matrix = cell.getImageMatrix();
					float scaleX = MatrixUtils.getScaleX(matrix);
					float scaleY = MatrixUtils.getScaleY(matrix);
					// The negated translation becomes the crop offset: an image panned 40 px left
					// has translate -40, so the crop starts at x=40.
					int translateX = -(int)MatrixUtils.getTranslateX(matrix);
					int translateY = -(int)MatrixUtils.getTranslateY(matrix);
				    // Scales by the cell's matrix, then crops to the cell less 2 px. Example: a
				    // 1000x800 photo at scale 0.5 in a 302x202 cell gives
				    // scale=500:400,crop=300:200.
				    builder.append(MessageFormat.format("[{0}:v]scale={1}:{2},crop={3}:{4}:{5}:{6}[{7}];",
				    		Integer.valueOf(processCount), String.valueOf((int)(bmWidth * scaleX)), String.valueOf((int)(bmHeight * scaleY)), 
				    		String.valueOf(lp.width - 2), String.valueOf(lp.height - 2), String.valueOf(translateX), String.valueOf(translateY), FILTER_NAMES[processCount]));
				} else {
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)cell.getLayoutParams();
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					mmr.setDataSource(cell.getPath());
					// Both sizes must be present in the file's metadata, since Integer.valueOf
					// throws on null.
					int bmWidth = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					int bmHeight = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					try {
						mmr.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Matrix matrix = cell.getImageMatrix();
					float scaleX = MatrixUtils.getScaleX(matrix);
					float scaleY = MatrixUtils.getScaleY(matrix);
					int translateX = -(int)MatrixUtils.getTranslateX(matrix);
					int translateY = -(int)MatrixUtils.getTranslateY(matrix);
				    builder.append(MessageFormat.format("[{0}:v]scale={1}:{2},crop={3}:{4}:{5}:{6}[{7}];",
				    		Integer.valueOf(processCount), String.valueOf((int)(bmWidth * scaleX)), String.valueOf((int)(bmHeight * scaleY)), 
				    		String.valueOf(lp.width - 2), String.valueOf(lp.height - 2), String.valueOf(translateX), String.valueOf(translateY), FILTER_NAMES[processCount]));
				}
				processCount++;				
			}
		}
		
		// secondStep indexes OVERLAY_NAMES: each overlay writes OVERLAY_NAMES[secondStep], and the
		// next overlay reads it back as secondStep - 1.
		int secondStep = 0;
		if (!bgColor) {
			// The scaled texture covers [bg] at 0:0 and becomes [aaa]. Cells then start from label
			// slot 1.
			builder.append("[bg][").append(FILTER_NAMES[0]).append("]overlay=0:0[" + OVERLAY_NAMES[secondStep] + "];");
			secondStep++;
			processCount = 1;
		} else {
			processCount = 0;
		}
			
		for (int i = 0; i < cellCount; i++) {
			MediaCell cell = (MediaCell)grid.getChildAt(i);
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)cell.getLayoutParams();			
			if (cell.isFilled()) {
				// With a colour background, the first filled cell has no earlier overlay, so it
				// goes straight onto [bg].
				if (processCount == 0 && bgColor) {
					builder.append(MessageFormat.format("[{0}][{1}]overlay={2}:{3}[{4}];",
							"bg", FILTER_NAMES[processCount], String.valueOf(lp.x), String.valueOf(lp.y), OVERLAY_NAMES[secondStep]));
					secondStep++;
					processCount++;
				} else {
					// Chains onto the previous result at the cell's layout x,y. Colour background
					// with two cells:
					// [bg][first]overlay=x1:y1[aaa];[aaa][second]overlay=x2:y2[bbb]; the trailing
					// [bbb]; is then cut, because every label has three letters and the cut
					// removes six characters.
					builder.append(MessageFormat.format("[{0}][{1}]overlay={2}:{3}[{4}];",
							OVERLAY_NAMES[secondStep - 1], FILTER_NAMES[processCount], String.valueOf(lp.x), String.valueOf(lp.y), OVERLAY_NAMES[secondStep]));
					secondStep++;
					processCount++;
				}
			}			
		}										
		
		List<String> mapList = new ArrayList<String>();
		int audioCount = countVideoItems(grid);
		// drop the trailing output label of the last overlay
		builder.delete(builder.length() - 6, builder.length());
		
		// The music adds one more audio stream, under the same condition that added its
		// input.
		if (hasMusic && getMusicSeconds() > 0) {
			audioCount++;
		}
		
		// The last overlay's unlabelled output goes to the output file without a map, so only the
		// mixed audio needs -map. With no audio sources, no amix is written.
		if (audioCount != 0) {
			// Two video cells plus music give amix=inputs=3.
			builder.append(MessageFormat.format(";amix=inputs={0}[audio]", audioCount));
			
			mapList.add("-map");			
			mapList.add("[audio]");
		}
		
		// The length is the longest video clip, at least 3 s: clips of 5 and 8 s give 8, and
		// photos alone give 3.
		int time = getMaxItemEnd(grid);
		if (time < 3) {
			time = 3;
		}
		
		// Music stretches the length only when there is no video cell: photos with 12 s of music
		// give 12.
		if (hasMusic && countVideoItems(grid) == 0) {
			int s = getMusicSeconds();
			time = time < s ? s : time;
		}
		
		paramList.add(builder.toString());
		paramList.addAll(mapList);
		paramList.add("-preset");
		paramList.add("ultrafast");
		paramList.add("-vcodec");
		paramList.add("libx264");
		paramList.add("-acodec");
		paramList.add("aac");	
		paramList.add("-strict");
		paramList.add("experimental");
		paramList.add("-ar");
		paramList.add("44100");
		paramList.add("-ac");
		paramList.add("2");
		paramList.add("-ab");
		paramList.add("192k");
		paramList.add("-aspect");
		paramList.add(MessageFormat.format("{0}:{1}", String.valueOf(gridWidth), String.valueOf(gridHeight)));
		paramList.add("-t");
		paramList.add("" + time);
		paramList.add("-y");
		paramList.add(outputPath);
		return paramList.toArray(new String[paramList.size()]);		
	}
	
	/**
	 * Both times become whole seconds: the start is cut down, and the length goes through
	 * formatSeconds, so the trim still reaches the end of the selection. -ss and -t come before
	 * -i, so they apply to this input.
	 */
	public final String[] buildTrimCommand(Number startMs, Number durationMs, String inputPath, String outputPath) {
		// A 2500 ms start with a 4200 ms length gives -ss 2 -t 5.
		String startS = String.valueOf(startMs.intValue() / 1000);
		String durationS = formatSeconds(durationMs);
		List<String> paramList = new ArrayList<String>();
		paramList.add(this.ffmpegPath);
		paramList.add("-ss");
	    paramList.add(startS);
	    paramList.add("-t");
	    paramList.add(durationS);
	    paramList.add("-i");
	    paramList.add(inputPath);
	    
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(inputPath);
		String rotateStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing rotation tag counts as 0. Values other than 90, 180 and 270 add no filter.
		int rotate = rotateStr == null ? 0 : Integer.valueOf(rotateStr);
	   	
		// transpose=1 turns the frame 90 degrees clockwise and transpose=2 turns it 90 degrees
		// counterclockwise, so the 90 and 270 tags get opposite turns.
		switch (rotate) {
		case 90:
			paramList.add("-filter_complex");
			paramList.add("[0:v]transpose=1");
			break;
		case 180:
			paramList.add("-filter_complex");
			paramList.add("[0:v]transpose=1:landscape,rotate=PI");
			break;
		case 270:
			paramList.add("-filter_complex");
			paramList.add("[0:v]transpose=2");
			break;
		}
		
		// Same encoder and audio settings as buildCommand, but the length is set only by the -t
		// placed before -i.
		paramList.add("-preset");
		paramList.add("ultrafast");
    	paramList.add("-vcodec");
    	paramList.add("libx264");
    	paramList.add("-acodec");
    	paramList.add("aac");
	    paramList.add("-strict");
		paramList.add("experimental");
		paramList.add("-ar");
		paramList.add("44100");
		paramList.add("-ac");
		paramList.add("2");
		paramList.add("-ab");
		paramList.add("192k");	   
		paramList.add("-y");
		paramList.add(outputPath); //output path
		return paramList.toArray(new String[paramList.size()]);	    	        	    
	}
}
