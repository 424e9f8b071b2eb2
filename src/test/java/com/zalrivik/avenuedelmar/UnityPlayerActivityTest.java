/*
 * Setting up UnityPlayerActivity must create its UnityPlayer, whose constructor records the
 * activity in the static UnityPlayer.currentActivity.
 */
package com.zalrivik.avenuedelmar;

import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	@Test
	public void startCreatesTheUnityPlayer() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
