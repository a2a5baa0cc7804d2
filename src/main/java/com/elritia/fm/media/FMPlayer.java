/*
 * Keeps one process-wide Vitamio player for streaming audio and reports its state to a single
 * PlayerStateListener. getMediaPlayer must run first to create the player and a Wi-Fi lock.
 * startPlay then resets the player for a new URL and prepares it asynchronously; once prepared, it
 * acquires the lock and starts playback. A playback-mode flag decides whether the end of the
 * stream or an error sends a stop broadcast or goes to the listener. stopPlay clears that flag and
 * releases the lock.
 */
package com.elritia.fm.media;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elritia.fm.FmApp;
import com.elritia.fm.util.MiniPlayer;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/***
 * 播放器创建及维护
 *
 */

public class FMPlayer {
	
	final static String TAG = "FMPlayer";
	
	private static MediaPlayer mediaPlayer;
	
	private static WifiManager mWifiManager;
	private static WifiManager.WifiLock mWifiLock;
	
	/**
	 * Playback-mode flag: when set, completion and error send the stop broadcast instead of
	 * calling the listener; startPlay and stopPlay both clear it.
	 */
	private static boolean isPlayBack = false;

	public static PlayerStateListener playerStateListener;

	static Context context;
	
	/**
	 * 创建播放器
	 */
	public MediaPlayer getMediaPlayer(Context context) {
		// Stored statically because the completion and error callbacks use it to send broadcasts.
		FMPlayer.context = context;
		mediaPlayer = new MediaPlayer(context);
		
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock(TAG);
		// Not reference-counted, so a single release frees the lock however many times onPrepared
		// acquired it.
		mWifiLock.setReferenceCounted(false);
        return mediaPlayer;
	}

	public static synchronized void startPlay(String path) {
		// The URL is recorded even when null, although only a non-null path starts anything.
		FmApp.currentUrl = path;
		if (path != null) {
			try {
				try {
					// Wrapped on its own so that an exception from stopping in the player's
					// current state cannot skip the reset that follows.
					mediaPlayer.stop();
				} catch (Exception ex) {}
				mediaPlayer.reset();
				// A new stream starts outside playback mode; a caller that wants playback mode
				// must set it after startPlay returns.
				setIsPlayBack(false);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						if (mWifiLock != null)
							mWifiLock.acquire();
						mediaPlayer.start();
						if (playerStateListener != null) {
							playerStateListener.prepare();
						}
					}
				});
				mediaPlayer
						.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								if (playerStateListener != null) {
									playerStateListener.loading();
								}
							}
						});
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (isPlayBack) {
							Intent intent = new Intent("com.elritia.fm.stop");
							context.sendBroadcast(intent);
						} else {
							if (playerStateListener != null) {
								// Outside playback mode, the end of a stream goes to reConnect, so
								// the listener treats it as a dropped connection.
								playerStateListener.reConnect();
							}
						}
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						System.out.println("=====onError=====");
						if (isPlayBack) {
							Intent intent = new Intent("com.elritia.fm.stop");
							context.sendBroadcast(intent);
						} else {
							if (playerStateListener != null) {
								playerStateListener.error();
							}
						}
						return false;
					}
				});
				// 512 * 1024 = 524288 bytes of stream buffer.
				int bufSize = 512 * 1024;
				mediaPlayer.setBufferSize(bufSize);
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public static void setIsPlayBack(boolean playBack) {
		isPlayBack = playBack;
	}

	public static boolean getIsPlayBack() {
		return isPlayBack;
	}

	public static void continuePlay() {
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			// MiniPlayer.playState is updated only when a resume actually happens.
			MiniPlayer.playState = 2;
		}
	}

	/**
	 * Always leaves playback mode and releases the Wi-Fi lock, also after a pause, an error or the
	 * end of the stream.
	 */
	public static void stopPlay() {
		if (isPlayBack) {
			setIsPlayBack(false);
		}
		try {
			if (mWifiLock != null && mWifiLock.isHeld())
				mWifiLock.release();
			// A paused player is left paused rather than stopped, although its Wi-Fi lock is still
			// released above.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception ex) {}
	}

	/**
	 * Pausing keeps the Wi-Fi lock held; only stopPlay releases it.
	 */
	public static void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 播放信息接口
	 *
	 */
	public interface PlayerStateListener {
		/**
		 * Called on every buffering update, whatever the percentage.
		 */
		public void loading();//加载信息

		/**
		 * Called right after the prepared player has been started.
		 */
		public void prepare();//准备信息

		/**
		 * Called on a player error only outside playback mode.
		 */
		public void error();//错误信息

		/**
		 * Called when a stream completes outside playback mode.
		 */
		public void reConnect();//断网信息

		public void stop();
	}

	public static void setPlayerStateListener(
			PlayerStateListener playerStateListener) {
		// Replaces any earlier listener; passing null silences every callback, since each call
		// site checks for null.
		FMPlayer.playerStateListener = playerStateListener;
	}
}
