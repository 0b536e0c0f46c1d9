/*
 * Dialog button listener that refreshes the server list. serverUpdater writes updates through the
 * activity's database, reloadServers then rereads them with the application context, and a fixed
 * long toast is shown afterwards.
 */
package com.fennoto.gld.trade;

import android.content.DialogInterface;
import android.widget.Toast;

class ServerUpdateClickListener implements
		android.content.DialogInterface.OnClickListener {
	final LoginActivity activity;

	ServerUpdateClickListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.serverUpdater.update(activity.database, activity.resources,
				activity);
		activity.reloadServers(activity.database, activity.resources,
				activity.getApplicationContext());
		Toast.makeText(activity, "\u66F4\u65B0\u670D\u52A1\u5668\u6210\u529F!", Toast.LENGTH_LONG)
				.show();
	}
}
