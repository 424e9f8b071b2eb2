/*
 * These tests check the Utilities helpers against a game activity set up anew before each test.
 * They cover display size, version name, opening links, sharing, the expansion-file check and the
 * DummyNull placeholder.
 */
package com.jalnorix.tech.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zalrivik.avenuedelmar.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void displayDiagonalIsInInches() {
		// 360 x 640 dp at xxhdpi (480 dpi) is 1080 x 1920 px. The diagonal of about 2203 px
		// divided by 480 gives 4.59 inches.
		assertEquals(4.59, Utilities.getDisplayDiagonal(), 0.01);
	}

	@Test
	public void versionStringIsTheManifestVersionName() {
		// The expected value comes from the test build's manifest.
		assertEquals("1.0", Utilities.getVersionString());
	}

	@Test
	public void openUrlStartsViewAndReportsFailure() {
		assertTrue(Utilities.openUrl("https://example.com/page"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/page", started.getDataString());

		// With activity checking on, starting an intent that nothing resolves throws, so openUrl
		// must return false.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(Utilities.openUrl("https://example.com/page"));
	}

	@Test
	public void shareOffersTextAndImage() {
		Utilities.share("/sdcard/shot.png", "Look at my avenue");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Look at my avenue", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/*", send.getType());
	}

	@Test
	public void checkObbKeepsOnlyTheInstalledVersionsMainFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// checkObb reports each problem as text and returns null when the expansion file is in
		// place.
		assertEquals("External Storage Not Mounted", Utilities.checkObb());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("Expansion File Not Found", Utilities.checkObb());

		// Expansion files live in Android/obb/<package> and are named
		// main.<version>.<package>.obb.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zalrivik.avenuedelmar");
		dir.mkdirs();
		File old = new File(dir, "main.0.com.zalrivik.avenuedelmar.obb");
		File patch = new File(dir, "patch.0.com.zalrivik.avenuedelmar.obb");
		old.createNewFile();
		patch.createNewFile();
		// A main file for another version is deleted and does not count, while the patch file is
		// left alone.
		assertEquals("Expansion File Not Found", Utilities.checkObb());
		assertFalse(old.exists());

		File current = new File(dir, "main.1.com.zalrivik.avenuedelmar.obb");
		current.createNewFile();
		old.createNewFile();
		// main.1 matches the installed version, so null means the file was found. The stale main.0
		// is removed again.
		assertNull(Utilities.checkObb());
		assertFalse(old.exists());
		assertTrue(current.exists() && patch.exists());
	}

	@Test
	public void dummyNullStandsForNull() {
		assertSame(Utilities.getDummyNull(), Utilities.getDummyNull());
		// Both null and the placeholder count as DummyNull; any other object does not.
		assertTrue(Utilities.isDummyNull(null));
		assertTrue(Utilities.isDummyNull(Utilities.getDummyNull()));
		assertFalse(Utilities.isDummyNull(new Object()));
	}
}
