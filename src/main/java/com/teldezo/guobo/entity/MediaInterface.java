/*
 * Plays one remote media file through a single MediaPlayer, first fetching it with
 * HttpClient.getMedia, which returns a local file path and reuses an earlier download. The stat
 * field records the player state and decides what play does: on first use it loads the file, after
 * stop or completion it prepares the kept path again, and otherwise it resumes. The player's
 * listeners and the stop, reset and release methods all update that same field.
 */
package com.teldezo.guobo.entity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.teldezo.guobo.http.HttpClient;
import com.teldezo.guobo.utili.Utili;

public class MediaInterface {
	private static final String TAG = "MediaInterface";
	
	private MediaPlayer mPlayer;
	private HttpClient mDownloader;
	private Context mContext;
	private Handler mHandler;
	private String path;
	
	// -1: not loaded, 0: playing, 1: paused, 2: stopped
    private int stat = -1;
    
	public MediaInterface(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		mPlayer = new MediaPlayer();
		mDownloader = new HttpClient(mContext);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					stat = 0;
				}
			});
		// Completion resets the player, so, like stop, it leaves stat at 2 with no data source
		// set.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					stat = 2;
				}
			});
	}
	
	public void play(String url) {
		Log.d(TAG, "play");
		try {
			if(stat == -1) {
				Log.d(TAG, "down");
				path = mDownloader.getMedia(url);
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				mPlayer.start();
			} else if(stat == 2) {
				// With no kept path the call does nothing.
				if(path != null) {
					mPlayer.setDataSource(path);
					mPlayer.prepare();
					stat = 0;
				}
			} else {
				mPlayer.start();
				stat = 0;
			}
		} catch(Exception e) {
			Log.e(TAG, "play", e);
			Utili.showMsg("无法播放音乐，请检查网络状态。", mContext);
		}
	}
	
	public void pause() {
		Log.d(TAG, "pause");
		if(mPlayer != null && stat == 0) {
			mPlayer.pause();
			stat = 1;
		}
	}
	
	public void stop() {
		Log.d(TAG, "stop");
		// Before anything is loaded there is nothing to stop.
		if(stat == -1) return;
		mPlayer.reset();
		stat = 2;
	}
	
	public void reset() {
		Log.d(TAG, "reset");
		mPlayer.reset();
		stat = -1;
	}
	
	public void release() {
		Log.d(TAG, "release");
		if(mPlayer != null) {
			mPlayer.release();
			stat = -1;
		}
	}
}
