// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer: hands everything on to the platform's android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	/**
	 * Whether a source is prepared and has had no error since. Without one start, stop and isPlaying
	 * don't reach the platform player, which would take them as errors.
	 */
	private boolean prepared;
	private OnCompletionListener completionListener;

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		prepared = false;
		player.setDataSource(path);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		if (prepared)
			player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		if (prepared)
			player.stop();
		prepared = false;
	}

	public void reset() {
		prepared = false;
		player.reset();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/** The platform player sizes its own buffer. */
	public void setBufferSize(long bufSize) {
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				prepared = true;
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		completionListener = listener;
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				// An error the listener leaves unhandled ends playback. The completion is told here so
				// that a source the listener set meanwhile stays as it is.
				prepared = false;
				if (!listener.onError(MediaPlayer.this, what, extra) && completionListener != null) {
					completionListener.onCompletion(MediaPlayer.this);
				}
				return true;
			}
		});
	}
}
