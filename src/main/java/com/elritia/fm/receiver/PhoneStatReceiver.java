package com.elritia.fm.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elritia.fm.FmApp;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.util.MiniPlayer;

public class PhoneStatReceiver extends PhoneStateListener {
	private static String TAG = "PhoneStatReceiver";
	/**
	 * Static and set only when stop() halted a player that was playing or connecting, so the idle
	 * state resumes only playback a call interrupted.
	 */
	public static boolean isPlaying = false;

	String result = null;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:// 空闲
			result = " 手机空闲起来了  ";
			if (FmApp.mediaPlayer != null) {
				start();
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 接起电话
			result = " 电话被挂起了 ";
			// Answering a call and ringing both stop playback. A second stop leaves isPlaying
			// unchanged because the player is no longer playing.
			stop();
			break;
		case TelephonyManager.CALL_STATE_RINGING:// 电话进来
			result = "  手机铃声响了，来电号码:" + incomingNumber;
			stop();
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

	void start() {
		if (FmApp.jmTable != null && isPlaying) {
			if (mListener != null) {
				mListener.start();
			}
			FMPlayer.startPlay(FmApp.currentUrl);
			// Cleared after resuming so a later idle state does not restart playback.
			isPlaying = false;
		}
	}

	void stop() {
		try {
			if (mListener != null) {
				mListener.stop();
			}
			// The listener is told to stop even when nothing is playing.
			if (FmApp.mediaPlayer != null && FmApp.mediaPlayer.isPlaying()) {
				isPlaying = true;
				FmApp.mediaPlayer.stop();
			} else if (FmApp.mediaPlayer != null && MiniPlayer.playState == 1) {
				// A stream still connecting is dropped too, and connects again after the call.
				isPlaying = true;
				FmApp.mediaPlayer.reset();
			}
		} catch (Exception e) {
		}
	}

	public interface PhoneListener {
		void start();

		void stop();
	}

	public static PhoneListener mListener;

	public static void setListener(PhoneListener listener) {
		mListener = listener;
	}
}
