/*
 * Runs a command array as a child process on a background thread, with a progress dialog shown
 * meanwhile, then reports the exit status to a CommandResultListener. setCommands must be called
 * before execute. onPreExecute shows the dialog, doInBackground runs the process, and
 * onPostExecute dismisses the dialog and calls onSuccess for status 0 or onError otherwise.
 */
package com.calritix.vediocollage.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellCommandTask extends AsyncTask {
	
	private ProgressDialog progressDialog;
	private boolean cancelled = false;
	private String label = "";
	
	private Context context;
	private String[] commands;
	private CommandResultListener listener;
	
	public ShellCommandTask(Context context, CommandResultListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Error output is merged into standard output, so one read loop drains both until EOF before
	 * waitFor. Every outcome maps to 0 or 1, and exceptions count as 1.
	 */
	private Long runCommand() {
		long returnCode = 0;
		
		try{
			ProcessBuilder pb = new ProcessBuilder().command(commands).redirectErrorStream(true);
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String data;
			StringBuilder b = new StringBuilder();
			while((data = br.readLine()) != null){
				Log.e("Data:", data);
				b.append(data + "\n");
			}
			br.close();
			// Any failing exit status is reported as 1.
			returnCode = p.waitFor() == 0 ? 0 : 1;
		}
		catch(IOException e){
			e.printStackTrace();
			returnCode = 1;
		}
		catch(InterruptedException e){
			returnCode = 1;
		}
		
		return returnCode;
	}
	
	public final void cancel() {
		this.cancelled = true;
	}
	
	
    public final void setLabel(String paramString) {
        this.label = paramString;
    }

    public final void setCommands(String[] paramArrayOfString) {
        this.commands = paramArrayOfString;
    }

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return runCommand();
	}
	

    @Override
    protected final void onPostExecute(Object result) {
    	Long returnCode = (Long)result;
    	
    	if (this.progressDialog != null) {
    		this.progressDialog.dismiss();
    		this.progressDialog = null;
    	}
    	
    	// runCommand returns only 0 or 1, so exactly one listener method runs.
    	if (returnCode.longValue() == 0L){ 
    		this.listener.onSuccess();
    	}
    	else if (returnCode.longValue() == 1L){
    		this.listener.onError();
    	}
    }

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		// The dialog has an empty title and stays up until onPostExecute dismisses it.
		this.progressDialog = 
				ProgressDialog.show(this.context, "", "Waiting...");
	}
}
