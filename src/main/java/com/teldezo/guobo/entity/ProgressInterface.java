/*
 * Signals the end of progress by sending the empty message END (0) to the handler given at
 * construction.
 */
package com.teldezo.guobo.entity;

import android.os.Handler;

public class ProgressInterface {
	public static final int END = 0;
	private Handler mHandler;
	
	public ProgressInterface(Handler handler) {
		this.mHandler = handler;
	}
	
	public void notifyProgressEnd() {
		mHandler.sendEmptyMessage(END); 
	}
}
