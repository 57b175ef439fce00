/*
 * Plays one audio URL at a time through a shared MediaPlayer, tied to the View that started it and
 * a PlaybackListener that is told when playback ends or fails. play stops any current sound.
 * Calling it again for the same view or URL only stops, as a toggle; otherwise the previous view
 * is told it ended and a worker thread prepares and starts the new source. The playback fields are
 * shared by callers, the worker thread and completion callbacks, and most access to them holds the
 * lock object.
 */
package cn.com.bellarex.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.view.View;

import java.io.IOException;

/**
 * 在线播放需要在播放完毕(或者播放失败)之后调用stop，切记！
 * 
 */
public class AudioPlayer {

	private MediaPlayer mediaPlayer;
	private PlaybackListener listener;
	private View playingView;
	private Runnable stopRunnable;
	public final int sentinel = -1;
	private String currentUrl = null;
	/**
	 * Handler() binds to the Looper of the thread that builds this AudioPlayer, so onError is
	 * posted back to that thread.
	 */
	private final Handler handler = new Handler();
	private final Object lock = new Object();

	public void play(View view, final String url, final PlaybackListener listener) {
		synchronized (lock) {
			// Stopping first means each path below starts with no live player, while playingView
			// and currentUrl still describe the previous playback for the toggle test.
			stop();
			if(view == this.playingView || currentUrl == url) {
				if(this.listener != null) {
					this.listener.onPlaybackEnded(view, true);
				}
				reset();
				return;
			}
			if (this.listener != null && this.playingView != null) {
				this.listener.onPlaybackEnded(this.playingView, false);
			}
			playingView = view;
			this.listener = listener;

			// The worker blocks on the lock until play returns, so currentUrl is already set when
			// it runs. prepare is synchronous and may fetch over the network, so it runs off the
			// calling thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					synchronized (lock) {
						try {
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();
							}
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setDataSource(url);
							mediaPlayer.setLooping(false);
							mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (AudioPlayer.this.listener != null) {
										// playingView is read at completion time, so it names
										// whatever view is current then.
										AudioPlayer.this.listener.onPlaybackEnded(playingView, true);
									}
									reset();
								}
							});
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure releases the player and posts onError.
							releaseAndNotify(listener);
						}
					}
				}
			};
			currentUrl = url;
			thread.start();
		}
	}

	/**
	 * 释放播放器占用的资源，并且主动提醒用户播放异常结束。
	 */
	private void releaseAndNotify(final PlaybackListener listener) {
		// Cleared before reset so that reset does not remove an earlier pending error callback.
		stopRunnable = null;
		reset();
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			}
		} catch (Exception e) {

		}
		mediaPlayer = null;

		// Each failure builds a runnable for its own listener, so that listener gets onError.
		stopRunnable = new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError();
				}
			}
		};
		handler.post(stopRunnable);
	}

	private void reset() {
		listener = null;
		playingView = null;
		currentUrl = null;
		if (stopRunnable != null) {
			handler.removeCallbacks(stopRunnable);
		}
	}

	public void stop() {
		synchronized (lock) {
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mediaPlayer.release();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayer = null;
			}
		}
	}

	public void release() {
		stop();
		reset();
	}

	public interface PlaybackListener {
		public void onPlaybackEnded(View playingView, boolean needReset);

		public void onError();
	}

	/**
	 * Rebuilds the player for currentUrl on the speaker stream (STREAM_MUSIC) or the earpiece
	 * stream (STREAM_VOICE_CALL), then seeks to where the old player had reached. With no old
	 * player it starts from 0, and any error is only printed.
	 */
	public void resume(boolean isLoudSpeaker) {
		int playingPosition = 0;
		synchronized (lock) {
			if (mediaPlayer != null) {
				playingPosition = mediaPlayer.getCurrentPosition();
				stop();
			}
			mediaPlayer = new MediaPlayer();
			try {
				if (isLoudSpeaker) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				} else {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				}
				mediaPlayer.setDataSource(currentUrl);
				mediaPlayer.setLooping(false);
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (listener != null) {
							listener.onPlaybackEnded(playingView, true);
						}
						reset();
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.seekTo(playingPosition);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
