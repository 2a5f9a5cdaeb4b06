/*
 * On any broadcast, with no check of the action, starts SocketService through
 * ParentalUtils.startServiceIfNotRunning. A failure is only logged under "boot" and not rethrown.
 */
package com.jalsafen.parentalcontrol.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Services.SocketService;

public class BootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ParentalUtils.startServiceIfNotRunning(SocketService.class, context);
		}
		catch (Exception e) {
			ExceptionLogger.logException("boot",e);
		}
	}
}
