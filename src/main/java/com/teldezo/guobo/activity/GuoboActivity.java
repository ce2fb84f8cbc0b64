package com.teldezo.guobo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.teldezo.guobo.entity.Configuration;
import com.teldezo.guobo.entity.MediaInterface;
import com.teldezo.guobo.entity.MessageInterface;
import com.teldezo.guobo.entity.ProgressInterface;
import com.teldezo.guobo.entity.Version;
import com.teldezo.guobo.entity.VersionInfo;
import com.teldezo.guobo.entity.WenboException;
import com.teldezo.guobo.http.HttpClient;
import com.teldezo.guobo.utili.Utili;

public class GuoboActivity extends Activity {
	private static final String TAG = "GuoboActivity";

	private MediaInterface mMedia;
	private ProgressDialog mProgress;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ProgressInterface.END) {
				mProgress.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		mMedia = new MediaInterface(this, mHandler);
		webView.addJavascriptInterface(mMedia, "media");
		webView.addJavascriptInterface(new MessageInterface(this), "message");
		webView.addJavascriptInterface(new ProgressInterface(mHandler), "progress");
		setContentView(webView);
		webView.loadUrl(Configuration.getPageUrl());
		mProgress = ProgressDialog.show(this, null, "正在加载…");
		checkUpdate();
	}

	private void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					final VersionInfo info = new HttpClient(GuoboActivity.this).getUpdateJson(Version.getVersion());
					if(!Version.getVersion().equals(info.getVersion())) {
						runOnUiThread(new Runnable() {
							public void run() {
								Utili.showMsg("发现新版本：" + info.getVersion(), GuoboActivity.this);
							}
						});
					}
				} catch(WenboException e) {
					Log.e(TAG, "checkUpdate", e);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		mMedia.release();
		super.onDestroy();
	}
}
