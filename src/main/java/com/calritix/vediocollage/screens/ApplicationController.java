/*
 * An Application subclass that starts three background threads when it is created. It also holds
 * static helpers. One copies the bundled ffmpeg raw resource into the package's data folder and
 * marks it executable, and another returns that same path. A third deletes the VideoCollage folder
 * under the external pictures directory.
 */
package com.calritix.vediocollage.screens;

import android.os.Environment;
import android.util.Log;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.CacheDirUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplicationController extends android.app.Application {

	/**
	 * Returns null if the file cannot be opened, and installFfmpeg then skips the copy.
	 */
	static OutputStream createOutputStream(File file) {
		OutputStream out = null;

		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
		}

		return out;
	}

	public static void deleteVideoCollageFolder() {

		File downloadCacheFolder = CacheDirUtils
				.getExternalDir(Environment.DIRECTORY_PICTURES, "VideoCollage");
		// The folder may be a plain file or a directory, and each case is removed with its own
		// helper.
		if (downloadCacheFolder.exists()) {
			String path = downloadCacheFolder.getAbsolutePath();
			File dirFile = new File(path);
			if (dirFile.exists()) {
				// 判断是否为文件，若是则直接删除
				if (dirFile.isFile()) {
					CacheDirUtils.deleteFile(path);
				} else {
					// 若是文件夹，则删除文件夹
					CacheDirUtils.deleteDirectory(path);
				}
			}

		}
	}

	// Copies the bundled ffmpeg binary into the app's data folder and makes it executable.
	static void installFfmpeg(ApplicationController controller) {
		File ffmpegFile = new File("//data//data//" + controller.getPackageName() + "//ffmpeg");
		Log.d("Path", "ffmpeg install path: " + ffmpegFile.toString());
		// The copy runs only when the file is absent, so an existing file is never rewritten.
		if (!ffmpegFile.exists()) {
			try {
				ffmpegFile.createNewFile();
			} catch (IOException e) {
			}
			InputStream in = controller.getResources().openRawResource(R.raw.ffmpeg);
			OutputStream out = createOutputStream(ffmpegFile);
			if (in != null && out != null) {
				copyStream(in, out);
				try {
					in.close();
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Runs on every call, even when the file already existed.
		ffmpegFile.setExecutable(true);
	}

	static void copyStream(InputStream in, OutputStream out) {
		// The buffer holds 31744 + 512 = 32256 bytes per read.
		byte[] buffer = new byte[1024 * 31 + 512];
		int read;
		try {
			// The loop stops at the first read that returns 0 or -1.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
		}

	}

	static String getFfmpegPath(ApplicationController controller) {
		// Builds the same path installFfmpeg writes to.
		return new File("//data//data//" + controller.getPackageName() + "//ffmpeg").getAbsolutePath();
	}

	static void noOp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each task gets this Application as its argument.
		new Thread(new ControllerInitializer(this)).start();
		new Thread(new ControllerRepeatTask(this)).start();
		new Thread(new ControllerStartTask(this)).start();
	}

}
