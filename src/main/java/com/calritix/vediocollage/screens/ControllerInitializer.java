package com.calritix.vediocollage.screens;

import com.calritix.vediocollage.utilsentity.AppSettings;

final class ControllerInitializer implements Runnable {
	
	final ApplicationController controller;
	
	ControllerInitializer(ApplicationController controller){
		this.controller = controller;
	}
	
	@Override
	public final void run(){
		// access$000 runs first. Only then is access$100 stored in AppSettings.initialValue.
		ApplicationController.access$000(controller);
    	AppSettings.initialValue = ApplicationController.access$100(controller);
	}
	
}
