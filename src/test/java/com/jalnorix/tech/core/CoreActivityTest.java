/*
 * These tests drive the game activity under Robolectric. They check three things: background
 * requests reach a local server only on pause and only once, kept data comes back once by the id
 * sent to Unity, and a processor class registered twice gets each result once.
 */
package com.jalnorix.tech.core;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnorix.tech.util.Utilities;
import com.sun.net.httpserver.HttpServer;
import com.zalrivik.avenuedelmar.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

	@Test
	public void backgroundRequestsAreSentOnceWhenPaused() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		// Port 0 takes a free port. The handler records the method, path and body of each request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
			// A length of -1 means no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		Utilities.addBackgroundRequest(url + "/score", "points=5".getBytes());
		// The null body makes this request a GET.
		Utilities.addBackgroundRequest(url + "/ping", null);
		// Nothing may arrive before pause; waiting 300 ms shows that nothing is sent early.
		assertNull(received.poll(300, MILLISECONDS));

		controller.pause();
		// Both requests come from one thread in queue order. The GET has an empty body, hence the
		// trailing space.
		assertEquals("POST /score points=5", received.poll(5, SECONDS));
		assertEquals("GET /ping ", received.poll(5, SECONDS));
		// The first pause emptied the queue, so the second pause sends nothing.
		controller.resume().pause();
		assertNull(received.poll(300, MILLISECONDS));
		server.stop(0);
	}

	@Test
	public void callbackDataIsRecoveredOnceByTheIdSentToUnity() {
		UnityCallbackManager callbacks = UnityCallbackManager.getInstance();
		String given = callbacks.acquireNewId();
		callbacks.notifyUnityObject("Game", "OnResult", given, "result data");
		callbacks.notifyUnityObject("Game", "OnEvent", "event data");
		// UnitySendMessage logs "object method id" under the tag Unity, and this is how the test
		// learns the ids.
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
		assertEquals("Game OnResult " + given, messages.get(0).msg);
		// The fresh id is whatever follows the method name.
		String fresh = messages.get(1).msg.substring("Game OnEvent ".length());
		assertNotEquals(given, fresh);
		assertEquals("result data", callbacks.recoverData(given));
		assertEquals("event data", callbacks.recoverData(fresh));
		// Recovering removes the data, so a second call gives null.
		assertNull(callbacks.recoverData(given));
	}

	/**
	 * The class is public and static with an implicit no-argument constructor, because
	 * registration creates it through newInstance.
	 */
	public static class RecordingProcessor implements ActivityResultProcessor {
		static final List<Integer> requestCodes = new ArrayList<Integer>();

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			requestCodes.add(requestCode);
		}
	}

	@Test
	public void aProcessorRegisteredTwiceGetsEachResultOnce() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		activity.registerActivityResultProcessor(RecordingProcessor.class);
		activity.registerActivityResultProcessor(RecordingProcessor.class);
		Intent request = new Intent(Intent.ACTION_VIEW);
		activity.startActivityForResult(request, 5);
		// Hands back a result for request code 5, as Android would.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// A single entry shows that the second registration added no second instance.
		assertEquals(Arrays.asList(5), RecordingProcessor.requestCodes);
	}
}
