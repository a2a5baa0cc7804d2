/*
 * Each start command reads the shared MiniPlayer.playState, turns the press into a start or stop
 * broadcast, and then finishes.
 */
package com.elritia.fm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elritia.fm.util.MiniPlayer;

/**
 * Target of the notification's play button: stopped starts playing, playing stops. While the
 * player is connecting the press is ignored, as in the mini player.
 */
public class StartFmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (MiniPlayer.playState == 0) {
			sendBroadcast(new Intent("com.elritia.fm.start"));
		} else if (MiniPlayer.playState == 2) {
			sendBroadcast(new Intent("com.elritia.fm.stop"));
		}
		// The system does not recreate the service after killing it, so a press is never replayed.
		return START_NOT_STICKY;
	}
}
