/*
 * KeyguardHelper.disableKeyguard starts this activity from Jelly Bean on. The window flag asks the
 * system to dismiss the keyguard, then UnlockWaitTask polls in the background and finishes the
 * activity on the UI thread. Every transition is overridden with no animation so the activity does
 * not show.
 */
package com.tallatix.system;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

// Dismisses the keyguard, then finishes as soon as the device is unlocked
// or the screen turns off
public class UnlockActivity extends Activity {

	private UnlockWaitTask unlockTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
				
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		unlockTask = new UnlockWaitTask();
		unlockTask.execute();
	}
	
	protected void onResume() {
		super.onResume();
		this.overridePendingTransition(0, 0);
	}
	
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
	
	private class UnlockWaitTask extends AsyncTask<Void, Void, Boolean> {	
		@Override
		protected Boolean doInBackground(Void... params) {
			KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// Polls every 100 ms, returning false as soon as the screen is off and true once the
			// keyguard is gone.
			while (kgMgr.inKeyguardRestrictedInputMode()) {
				try {
		            Thread.sleep(100);
		        } catch (Exception e) {
		            // no worries
		        }	
				PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (!pMgr.isScreenOn()) {
					return false;
				}
			}
			return true;
		}
		
	    protected void onPostExecute(Boolean result) {
	    	// onPostExecute runs on the UI thread, where finish() is called, and the result does
	    	// not change what happens.
	    	finish();
	    	if (result) {
	    	}
	    }
		
	}

}
