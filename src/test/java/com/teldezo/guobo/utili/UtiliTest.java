package com.teldezo.guobo.utili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtiliTest {
	@Test
	public void msgFilterMatchesHeadAndRefusesNull() {
		assertTrue(MsgFilter.filter("play#a", "play"));
		assertFalse(MsgFilter.filter("stop#a", "play"));
		assertFalse(MsgFilter.filter(null, "play"));
	}

	@Test
	public void undecodeSplitsCommandAndArguments() {
		assertEquals("play", Undecode.getCommand("play#a", "#"));
		assertEquals("play", Undecode.getCommand("play", "#"));
		assertEquals(Arrays.asList("a", "b"), Undecode.getArguments("play#a# b", "#"));
	}

	@Test
	public void sdkVersionIsTheApiLevel() {
		assertEquals(35, Utili.getSdkVersion());
	}
}
