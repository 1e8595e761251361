/*
 * Handles two broadcast actions from a client, but only while the setting read by isSegTalk is on.
 * One action opens PhoneScreen and the other ends the app's process. Any other action is ignored.
 */
package org.dalteza.android.phone2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.activity.PhoneScreen;
import org.dalteza.android.phone2.activity.Settings;

/**
 * Smart Glasses関連の invoke をここで受信する
 * この処理は、クライアント側からのリクエストが対象である。
 * */

public class SGReceiver extends BroadcastReceiver {
	@Override 
    public void onReceive(Context context, Intent intent) {

		if (!Settings.Prefs.isSegTalk(context)) return; //この機能を使うかどうかは設定で決定されている
		
		if ( (intent!=null) && (intent.getAction().equals("org.dalteza.android.phone2.sg_client.LAUNCH_HANDHELD_APP")) ){
			/**
			 * クライアントからの命令で、PhoneScreen.class に移動する 
			 */

			launchPhoneScreen(context);
		}
		else
		if ( (intent!=null) && (intent.getAction().equals("org.dalteza.android.phone2.sg_client.QUIT_HANDHELD_APP")) ) {
			killApp(context);
		}
	}

	/**
	 * kill Process.
	 */
	private void killApp(Context context) {
		// The app's own process is ended, in the foreground too (killBackgroundProcesses spares an
		// active process).
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/**
	 * PhoneScreen を起動する。
	 */
	private void launchPhoneScreen(Context context) {

		Intent intent = new Intent(context.getApplicationContext(), PhoneScreen.class);

		// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP finishes
		// any activities above an existing PhoneScreen, so it is reused rather than stacked again.
		intent.setFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK|
			Intent.FLAG_ACTIVITY_CLEAR_TOP
		);

		// Every launch from this receiver sends the same extras: TYPE 100, FROM set to the myOwn
		// string resource, and isAlone and fromApp set to true.
		intent.putExtra("TYPE",100);

		intent.putExtra("FROM", context.getString(R.string.myOwn));
		intent.putExtra("isAlone", true);
		intent.putExtra("fromApp", true);

		context.startActivity(intent);

	}

}
