/*
 * Runnable that sets up ffmpeg for the given controller and then stores the controller's ffmpeg
 * path in the static AppSettings.ffmpegPath field, where other code can read it without a
 * controller.
 */
package com.calritix.vediocollage.screens;

import com.calritix.vediocollage.utilsentity.AppSettings;

final class ControllerInitializer implements Runnable {
	
	final ApplicationController controller;
	
	ControllerInitializer(ApplicationController controller){
		this.controller = controller;
	}
	
	@Override
	public final void run(){
		// installFfmpeg runs first. Only then is getFfmpegPath stored in AppSettings.ffmpegPath.
		ApplicationController.installFfmpeg(controller);
    	AppSettings.ffmpegPath = ApplicationController.getFfmpegPath(controller);
	}
	
}
