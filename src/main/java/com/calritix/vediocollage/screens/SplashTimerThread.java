/*
 * Waits in 100 ms steps until splashDelay ms pass or showSplash turns false, then opens
 * MainActivity and finishes the splash screen.
 */
package com.calritix.vediocollage.screens;

import android.content.Intent;

final class SplashTimerThread extends Thread {
	final SplashScreen screen;
	
	SplashTimerThread(SplashScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void run() {
		int elapsedTime = 0;
		
		try {
			while (screen.showSplash && (elapsedTime < screen.splashDelay)) {
				sleep(100L);
				if (screen.showSplash) {
					elapsedTime = elapsedTime + 100;
				}
			}
			
		} catch (InterruptedException e) {
			// Returning still runs the finally block, so an interrupt also moves on to
			// MainActivity.
			return;
		} finally {
			screen.showSplash = false;
			Intent intent = new Intent(screen, MainActivity.class);
			screen.startActivity(intent);
			screen.finish(); // destroy this activity
		}		
	}
}
