/*
 * Two callbacks that report whether a run of commands succeeded or failed.
 */
package com.calritix.vediocollage.screens;

public interface CommandResultListener {
	void onSuccess();
	void onError();
}
