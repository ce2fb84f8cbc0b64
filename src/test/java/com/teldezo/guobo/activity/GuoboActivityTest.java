package com.teldezo.guobo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.teldezo.guobo.entity.Configuration;
import com.teldezo.guobo.entity.MediaInterface;
import com.teldezo.guobo.entity.MessageInterface;
import com.teldezo.guobo.entity.ProgressInterface;
import com.teldezo.guobo.http.HttpClientTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuoboActivityTest {
	private HttpServer server;
	private ActivityController<GuoboActivity> controller;

	/** Launches the activity as the launcher does, with media info for its player. */
	public static ActivityController<GuoboActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(GuoboActivity.class).setup();
	}

	public static ShadowWebView webView(GuoboActivity activity) {
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	/** Lets the main looper run until a toast shows, for at most five seconds. */
	public static String waitForToast() throws InterruptedException {
		for(int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private void start(String version) throws Exception {
		server = HttpClientTest.serve(200, "{\"version\":\"" + version + "\"}");
		System.setProperty("guobo.server", HttpClientTest.address(server));
		controller = launch();
	}

	private Object page(String name) {
		return webView(controller.get()).getJavascriptInterface(name);
	}

	@After
	public void tearDown() {
		System.clearProperty("guobo.server");
		if(server != null) server.stop(0);
	}

	@Test
	public void launchShowsPageWithInterfacesAndProgressUntilEnd() throws Exception {
		start("1.8.1");
		assertEquals(Configuration.getPageUrl(), webView(controller.get()).getLastLoadedUrl());
		assertTrue(page("media") instanceof MediaInterface);
		assertTrue(page("message") instanceof MessageInterface);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((ProgressInterface) page("progress")).notifyProgressEnd();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mediaIsCachedAndPlaysPausesStopsAndIsReleased() throws Exception {
		start("1.8.1");
		MediaInterface media = (MediaInterface) page("media");
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(media, "mPlayer"));
		String url = HttpClientTest.address(server) + "/song.mp3";
		media.play(url);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(controller.get().getFilesDir(), HttpClientTest.md5(url)).exists());
		assertEquals(State.STARTED, player.getState());
		media.pause();
		assertEquals(State.PAUSED, player.getState());
		media.play(url);
		assertEquals(State.STARTED, player.getState());
		media.stop();
		media.play(url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, player.getState());
		controller.destroy();
		assertEquals(State.END, player.getState());
	}

	@Test
	public void mediaPlaysAgainAfterTheTrackEnds() throws Exception {
		start("1.8.1");
		MediaInterface media = (MediaInterface) page("media");
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(media, "mPlayer"));
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		String url = HttpClientTest.address(server) + "/song.mp3";
		media.play(url);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		media.play(url);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(State.STARTED, player.getState());
	}

	@Test
	public void unfetchableMediaShowsToast() throws Exception {
		start("1.8.1");
		((MediaInterface) page("media")).play("http://127.0.0.1:1/song.mp3");
		assertEquals("无法播放音乐，请检查网络状态。", waitForToast());
	}

	@Test
	public void smsIsSentWithYAndComposedOtherwise() throws Exception {
		start("1.8.1");
		MessageInterface message = (MessageInterface) page("message");
		message.lanchActivity("10086", "hi", "Y");
		assertEquals("hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		message.lanchActivity("10086", "hi", "N");
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:10086", intent.getDataString());
		assertEquals("hi", intent.getStringExtra("sms_body"));
		message.lanchActivity(null, null, null);
		intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("smsto:", intent.getDataString());
		assertEquals("", intent.getStringExtra("sms_body"));
	}

	@Test
	public void updateCheckShowsNewerVersion() throws Exception {
		start("1.9.0");
		assertEquals("发现新版本：1.9.0", waitForToast());
	}

	@Test
	public void updateCheckSurvivesServerDown() throws Exception {
		System.setProperty("guobo.server", "http://127.0.0.1:1");
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		controller = launch();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertNull(crash[0]);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
