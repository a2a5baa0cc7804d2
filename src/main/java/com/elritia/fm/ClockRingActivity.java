/*
 * Plays the bundled alarm sound with rising volume and asks in a dialog whether to tune to the
 * named station. onCreate records the target music volume, starts preparing the sound and shows
 * the dialog. onPrepared starts playback and a one-second timer that steps the music stream up
 * from zero. Confirm stops the sound, finishes and opens FMLauncherActivity with the station id,
 * title and auto=true; cancel only stops and finishes. If the sound plays to its end first,
 * onCompletion opens the same screen in a new task.
 */
package com.elritia.fm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class ClockRingActivity extends FragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mediaPlayer;
	private Timer mediaClock;
	private AudioManager audioManager;
	/**
	 * Target volume for the ramp; currentVolume counts up from 0 towards it.
	 */
	int lastVolume = 0;
	boolean isClose = false;
	int count = 0;
	int currentVolume = 0;
	String id;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A muted stream falls back to half the maximum; for example, a maximum of 15 gives 7 by
		// integer division.
		if (lastVolume == 0) {
			lastVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		}
		name = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		setClockRing(this);
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_tip_title));
		dialog.setCancelable(false);
		String text = getString(R.string.listen_to_c) + "  <" + name + "> "
				+ getString(R.string.listen_to_m);
		SpannableStringBuilder builder2 = new SpannableStringBuilder(text);
		ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(
				Color.parseColor("#ff33b5e5"));
		int len = 0;
		if (name != null) {
			len = name.length();
		}
		// The span starts at fixed index 7 and covers the name plus 3 characters; a 4-character
		// name colours indices 7 through 13, with an exclusive end of 14.
		builder2.setSpan(blueSpan2, 7, 7 + len + 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog.setMessage(builder2);
		dialog.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ClockRingActivity.this.finish();
						stopMedia();
						Intent i = new Intent();
						i.putExtra("id", id);
						i.putExtra("auto", true);
						i.putExtra("title", name);
						i.setClass(ClockRingActivity.this, FMLauncherActivity.class);
						startActivity(i);
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopMedia();
						ClockRingActivity.this.finish();

					}
				});
		Dialog cdialog = dialog.create();
		cdialog.show();

	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		super.onDestroy();
	}

	private void setClockRing(Context context) {
		mediaPlayer = new MediaPlayer();
		// Any exception is swallowed, leaving no sound; onPrepared then never fires, so neither
		// playback nor the volume ramp starts.
		try {
			mediaPlayer.reset();
			mediaPlayer.setLooping(false);
			// Addresses the raw sound resource by package name and resource id.
			Uri uri = Uri.parse("android.resource://com.elritia.fm/" + R.raw.default_1);
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {

		}
	}

	private void setMediaPlayerV() {
		// Cancels any earlier ramp so only one timer raises the volume.
		if (mediaClock != null)
			mediaClock.cancel();
		mediaClock = new Timer();
		// Runs at once and then every 1000 ms on the timer's own thread.
		mediaClock.schedule(new TimerTask() {

			@Override
			public void run() {
				// Raises the music stream one step per second while playing. The timer stops once
				// the count passes lastVolume, e.g. target 7 stops on the 9th tick.
				if (currentVolume > lastVolume && mediaClock != null) {
					mediaClock.cancel();
					mediaClock = null;
				} else {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						currentVolume++;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
					}
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts before the ramp, because each tick only steps the volume while isPlaying
		// is true.
		mediaPlayer.start();
		setMediaPlayerV();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Intent i = new Intent();
		i.putExtra("id", id);
		i.putExtra("auto", true);
		i.putExtra("title", name);
		i.setClass(this, FMLauncherActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	private void stopMedia() {
		// A playing player is stopped; a player still preparing is released as well, so it never starts.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			// Releasing also nulls the field, so a second call does nothing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();

	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
