/*
 * On any broadcast it receives, it calls startService for ReadyService. Starting a service that is
 * already running does not create a second instance.
 */
package com.ss.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ReadyService again when it sends com.ss.start.RESTART_SERVICE on its way down.
 */
public class RestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, ReadyService.class));
	}
}
