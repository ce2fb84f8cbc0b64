package com.teldezo.guobo.activity;

import com.teldezo.guobo.entity.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in Robolectric, its host here, and prints what the screen holds. Not part of the
 * default test run: README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GuoboStart {
	@Test
	public void start() throws Exception {
		ShadowWebView webView = GuoboActivityTest.webView(GuoboActivityTest.launch().get());
		System.out.println("page: " + Configuration.getPageUrl() + " (loaded: " + webView.getLastLoadedUrl() + ")");
		for(String name : new String[] {"media", "message", "progress"}) {
			System.out.println("interface " + name + ": " + webView.getJavascriptInterface(name).getClass().getName());
		}
		System.out.println("progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
		System.out.println("latest toast: " + GuoboActivityTest.waitForToast());
	}
}
