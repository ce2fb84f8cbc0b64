package com.teldezo.guobo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuoboServiceTest {
	private GuoboService service;
	private Messenger messenger;
	private List<Integer> replies = new ArrayList<Integer>();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(GuoboService.class).create().get();
		messenger = new Messenger(service.onBind(new Intent()));
		player().setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
	}

	private void send(int what, String url) throws Exception {
		post(what, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void post(int what, String url) throws Exception {
		Message msg = Message.obtain(null, what);
		msg.getData().putString("url", url);
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message reply) {
				replies.add(reply.what);
			}
		});
		messenger.send(msg);
	}

	private ShadowMediaPlayer player() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mPlayer"));
	}

	private void assertPlayer(State state, String url) {
		assertEquals(state, player().getState());
		assertEquals(DataSource.toDataSource(url), player().getDataSource());
	}

	@Test
	public void playPauseAndPlayAgainResumes() throws Exception {
		send(GuoboService.MSG_PLAY, "/a.mp3");
		assertPlayer(State.STARTED, "/a.mp3");
		send(GuoboService.MSG_PAUSE, null);
		assertPlayer(State.PAUSED, "/a.mp3");
		send(GuoboService.MSG_PLAY, "/a.mp3");
		assertPlayer(State.STARTED, "/a.mp3");
	}

	@Test
	public void stopThenPlayPreparesAgain() throws Exception {
		send(GuoboService.MSG_PLAY, "/a.mp3");
		send(GuoboService.MSG_STOP, null);
		assertPlayer(State.STOPPED, "/a.mp3");
		send(GuoboService.MSG_PLAY, "/a.mp3");
		assertPlayer(State.STARTED, "/a.mp3");
	}

	@Test
	public void pauseOutOfTurnAndPlayAfterTheEndKeepPlaying() throws Exception {
		send(GuoboService.MSG_PAUSE, null);
		send(GuoboService.MSG_PLAY, "/a.mp3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		send(GuoboService.MSG_PAUSE, null);
		post(GuoboService.MSG_PLAY, "/a.mp3");
		// the play alone: the shadow player keeps its old position and would end the track at once
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertPlayer(State.STARTED, "/a.mp3");
	}

	@Test
	public void anotherUrlStartsOver() throws Exception {
		send(GuoboService.MSG_PLAY, "/a.mp3");
		send(GuoboService.MSG_PLAY, "/b.mp3");
		assertPlayer(State.STARTED, "/b.mp3");
	}

	@Test
	public void ioErrorReachesOnlyARegisteredClient() throws Exception {
		ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.mp3"), new IOException());
		send(GuoboService.MSG_REGISTER_CLIENT, null);
		send(GuoboService.MSG_PLAY, "/bad.mp3");
		assertEquals(List.of(GuoboService.MSG_ERROR), replies);
		send(GuoboService.MSG_UNREGISTER_CLIENT, null);
		send(GuoboService.MSG_PLAY, "/bad.mp3");
		assertEquals(List.of(GuoboService.MSG_ERROR), replies);
	}
}
