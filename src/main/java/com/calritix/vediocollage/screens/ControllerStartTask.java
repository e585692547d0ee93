/*
 * Runnable whose run makes one static call to delete the video collage folder; the held controller
 * is not passed to it.
 */
package com.calritix.vediocollage.screens;

final class ControllerStartTask implements Runnable {
	
	final ApplicationController controller;
	
	ControllerStartTask(ApplicationController controller){
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		ApplicationController.deleteVideoCollageFolder();
	}
	
}
