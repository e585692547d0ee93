package com.calritix.vediocollage.screens;

final class ControllerRepeatTask implements Runnable {
	
	final ApplicationController controller;
	
	ControllerRepeatTask(ApplicationController controller){
		this.controller = controller;
	}
	
	@Override
	public final void run() {

		 // The bound is inclusive, so noOp runs 25 times, for i from 0 to 24.
		 for (int i = 0; i <= 24; i++) {
			 ApplicationController.noOp();
		}
     }
	
}
