/*
 * Plays one audio source in a bound service, driven by Messages that clients send through the
 * Messenger returned from onBind. MediaHandler keeps one reply client and, for a play request,
 * compares the requested path with the stored one before calling play. play then either reloads
 * the player or resumes it. The status enum mirrors the MediaPlayer lifecycle so that each command
 * calls only player methods allowed in that state, and the player listeners update it as well.
 */
package com.teldezo.guobo.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

public class GuoboService extends Service {

	public static final String TAG = GuoboService.class.getSimpleName();
	/**
	 * Message.what codes; MSG_ERROR travels only from the service to the registered client.
	 */
	public static final int MSG_ERROR = 0;
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_PLAY = 3;
	public static final int MSG_PAUSE = 4;
	public static final int MSG_STOP = 5;
	private MediaPlayer mPlayer;
	private state status = state.IDLE;
	/**
	 * Only one client is held, so a later register replaces the earlier one.
	 */
	private Messenger mClient;
	private String filePath;
	/**
	 * When true, play discards the current source and loads filePath from scratch.
	 */
	private boolean isNew;

	private enum state {
		IDLE, INTITIALIZED, PREPARED, STARTED, PAUSED, STOPED;
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// This arrives after play() has set the status past PREPARED; only INTITIALIZED may move on.
				if (status == state.INTITIALIZED)
					status = state.PREPARED;
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stopping here leaves status at STOPED, so the next play of the same path
				// prepares again and seeks to 0.
				mp.stop();
				status = state.STOPED;
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// reset puts the player back in the idle state, so the next play must set the data
				// source again; returning true keeps the completion listener from firing.
				mp.reset();
				status = state.IDLE;
				return true;
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return mMessenger.getBinder();
	}

	private void play() {
		try {
			if (isNew) {
				// Stop an active source first, then reset, because setDataSource is only accepted
				// from the idle state.
				if (status == state.PAUSED || status == state.STARTED
						|| status == state.PREPARED) {
					mPlayer.stop();
					status = state.STOPED;
				}
				mPlayer.reset();
				status = state.IDLE;
				mPlayer.setDataSource(filePath);
				status = state.INTITIALIZED;
				// prepare is synchronous and blocks the handler's thread until the source is
				// ready.
				mPlayer.prepare();
				status = state.PREPARED;
				mPlayer.start();
				status = state.STARTED;
			} else {
				// The same path resumes according to status; for example, after playback
				// completes, status is STOPED, and play restarts from the beginning.
				if (status == state.IDLE) {
					mPlayer.setDataSource(filePath);
					status = state.INTITIALIZED;
					mPlayer.prepare();
					status = state.PREPARED;
					mPlayer.start();
					status = state.STARTED;
					return;
				}
				if (status == state.PAUSED) {
					mPlayer.start();
					status = state.STARTED;
					return;
				}
				if (status == state.STOPED) {
					mPlayer.prepare();
					status = state.PREPARED;
					mPlayer.seekTo(0);
					mPlayer.start();
					status = state.STARTED;
					return;
				}
				if (status == state.PREPARED) {
					mPlayer.start();
					status = state.STARTED;
					return;
				}
				// status stays INTITIALIZED when an earlier prepare threw, so this retries it.
				if (status == state.INTITIALIZED) {
					mPlayer.prepare();
					status = state.PREPARED;
					mPlayer.start();
					status = state.STARTED;
					return;
				}
			}
		} catch (IOException e) {
			try {
				if (mClient != null)
					mClient.send(Message.obtain(null, MSG_ERROR));
			} catch (RemoteException failEx) {
			}
		}
	}

	private void pause() {
		// pause() is only valid while playing.
		if (status != state.STARTED)
			return;
		mPlayer.pause();
		status = state.PAUSED;
	}

	private void stop() {
		// The player can only be stopped once a source is prepared.
		if (status == state.IDLE || status == state.INTITIALIZED)
			return;
		mPlayer.stop();
		status = state.STOPED;
	}

	class MediaHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				mClient = msg.replyTo;
				break;
			case MSG_UNREGISTER_CLIENT:
				mClient = null;
				break;
			case MSG_PLAY:
				// The path arrives in the message Bundle under the key "url".
				String filePath = msg.getData().getString("url");
				Log.d(TAG, filePath);
				// On the first request the equality check below also matches, so isNew ends false
				// and play takes the IDLE branch.
				if (GuoboService.this.filePath == null) {
					isNew = true;
					GuoboService.this.filePath = filePath;
				}
				if (GuoboService.this.filePath != null
						&& GuoboService.this.filePath.equals(filePath)) {
					isNew = false;
				}
				if (GuoboService.this.filePath != null
						&& !GuoboService.this.filePath.equals(filePath)) {
					isNew = true;
					GuoboService.this.filePath = filePath;
				}
				play();
				break;
			case MSG_PAUSE:
				pause();
				break;
			case MSG_STOP:
				stop();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	final Messenger mMessenger = new Messenger(new MediaHandler());

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null)
			mPlayer.release();
	}
}
