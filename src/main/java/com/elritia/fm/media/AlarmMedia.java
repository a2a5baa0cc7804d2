/*
 * Plays a bundled ringtone once as an alarm and raises the music-stream volume one step per second
 * while it plays. setClockRing builds a new player and prepares it asynchronously. onPrepared
 * starts playback and the volume ramp. onCompletion, onError and stopMedia release the player and
 * clear the shared FmApp.isAlarm flag.
 */
package com.elritia.fm.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.elritia.fm.FmApp;
import com.elritia.fm.R;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 闹钟控制
 *
 */
public class AlarmMedia implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener {

	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private Timer mediaClock;
	/**
	 * Ramp ceiling, set once in the constructor to half the music-stream maximum by integer
	 * division; for example, a maximum of 15 gives 7.
	 */
	int lastVolume = 0;
	/**
	 * Volume level the ramp last applied; it starts at 0 and each timer tick while the alarm plays
	 * adds one.
	 */
	int currentVolume = 0;
	Context context;

	public AlarmMedia(Context context) {
		this.context = context;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		lastVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获得最大音量 
		lastVolume = lastVolume / 2;
	}
	
	public void setClockRing() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setLooping(false);
			// The URI names the raw resource by its numeric id under the app package path.
			Uri uri = Uri.parse("android.resource://com.elritia.fm/" + R.raw.default_1);
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.prepareAsync();
			// onPrepared, registered here, starts playback and the ramp once asynchronous
			// preparation finishes.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception ex) {}
	}
	
	private void setMediaPlayerV() {
		// Cancels any earlier ramp so that only one timer raises the volume at a time.
		if(mediaClock != null) mediaClock.cancel();
		mediaClock = new Timer();
		mediaClock.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks once per second with no initial delay. With a ceiling of 7 the volume goes
				// 1, 2, … 8 over eight ticks; on the ninth tick currentVolume 8 exceeds 7 and the
				// timer cancels itself.
				if(currentVolume > lastVolume && mediaClock != null) {
					mediaClock.cancel();
					mediaClock = null;
				} else {
					// A paused or released player leaves the volume unchanged for that tick.
					if(mediaPlayer != null && mediaPlayer.isPlaying()){
						currentVolume ++;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);//调节音量 
					}
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
		setMediaPlayerV();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		FmApp.isAlarm = false;
	}
	
	public void stopMedia() {
		FmApp.isAlarm = false;
		// Only an alarm that is currently playing is stopped and released here.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		FmApp.isAlarm = false;
		// Returning false makes the platform MediaPlayer also call onCompletion, which finds the
		// player already null and only clears the flag again.
		return false;
	}

}
