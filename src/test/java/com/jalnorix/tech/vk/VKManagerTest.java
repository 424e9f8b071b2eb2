/*
 * These tests run VKManager's login, logout and API requests against a local HTTP server that
 * plays VK's API, and play the login screen by hand. The static block starts the server once and
 * routes every https URL to it. login() starts authorization, feeds an answer to VKServiceActivity
 * and returns that activity's result to the game activity. lastUnityMessage then recovers the data
 * carried by the newest matching Unity message.
 */
package com.jalnorix.tech.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnorix.tech.core.UnityCallbackManager;
import com.jalnorix.tech.util.Utilities;
import com.sun.net.httpserver.HttpServer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;
import com.zalrivik.avenuedelmar.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VKManagerTest {

	/**
	 * The request code given to VKServiceActivity when it is fed the login answer.
	 */
	private static final int AUTHORIZATION = 10485;
	private static HttpServer vkApi;

	static {
		// Plays VK's API server on this machine: the SDK's https requests go to it instead.
		try {
			vkApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		vkApi.createContext("/method/", exchange -> {
			// Paths ending in /account.failed get an error object with code 5; every other method
			// gets one user.
			byte[] answer = (exchange.getRequestURI().getPath().endsWith("/account.failed")
					? "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\",\"request_params\":[]}}" : "{\"response\":[{\"id\":1}]}").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		vkApi.start();
		// A JVM allows this factory to be set only once, hence the static block. Other protocols
		// get null and keep their default handler. https URLs keep their path and query but go to
		// the local server over http.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				return new URL("http://127.0.0.1:" + vkApi.getAddress().getPort() + url.getFile()).openConnection();
			}
		});
	}

	/**
	 * The login screen's answer on success: token abc for user 42 with the friends scope.
	 */
	private static final Intent GRANTED = new Intent().putExtra("extra-token-data", "access_token=abc&expires_in=0&user_id=42&scope=friends");

	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		VKManager.initialize(5123456, "5.60");
	}

	/** Plays VK's login screen and hands its answer back to the game activity, as Android does. */
	private void login(int resultCode, Intent answer) {
		VKManager.authorize(false, new String[] {"friends"});
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VKServiceActivity.class.getName(), started.intent.getComponent().getClassName());
		// The activity is built but not set up. The test only feeds it the answer and then reads
		// the result it set from its shadow.
		VKServiceActivity service = Robolectric.buildActivity(VKServiceActivity.class, started.intent).get();
		service.onActivityResultPublic(AUTHORIZATION, resultCode, answer);
		// Delivers that result to the game activity as Android would, so the activity's result
		// processors see it.
		shadowOf(activity).receiveResult(started.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		// Runs the callbacks queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The data kept for the last message of that name that reached Unity. */
	private static Object lastUnityMessage(String methodName) {
		List<ShadowLog.LogItem> messages = new ArrayList<ShadowLog.LogItem>(ShadowLog.getLogsForTag("Unity"));
		// Newest first, so the latest matching message wins.
		Collections.reverse(messages);
		for (ShadowLog.LogItem message : messages) {
			if (message.msg.startsWith("PPVKManager " + methodName + " ")) {
				// The id follows the last space. Recovering removes the data, so each message's
				// data can be read only once.
				return UnityCallbackManager.getInstance().recoverData(message.msg.substring(message.msg.lastIndexOf(' ') + 1));
			}
		}
		return null;
	}

	@Test
	public void loginThenLogout() {
		login(Activity.RESULT_OK, GRANTED);
		VKAccessToken token = (VKAccessToken) lastUnityMessage("_PPVK_OnSdkReceivedNewToken_A");
		assertEquals("abc", token.accessToken);
		assertTrue(VKManager.isLoggedIn());
		assertEquals("42", ((VKAccessToken) VKManager.getCurrentToken()).userId);
		assertTrue(VKManager.hasPermissions(new String[] {"friends"}));
		assertFalse(VKManager.hasPermissions(new String[] {"wall"}));
		assertTrue(VKManager.wakeUpSession());

		VKManager.deauthorize();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(VKManager.isLoggedIn());
		assertFalse(VKManager.wakeUpSession());
		// With no token, getCurrentToken must give DummyNull rather than null.
		assertSame(Utilities.getDummyNull(), VKManager.getCurrentToken());
	}

	@Test
	public void cancelledLoginIsDenied() {
		login(Activity.RESULT_CANCELED, null);
		// A cancelled login must reach Unity as access denied, carrying a VKError.
		assertTrue(lastUnityMessage("_PPVK_OnSdkAccessDenied_A") instanceof VKError);
		assertFalse(VKManager.isLoggedIn());
	}

	@Test
	public void requestResultsReachUnityAndAnAuthorizationErrorExpiresTheToken() throws Exception {
		login(Activity.RESULT_OK, GRANTED);
		int messages = ShadowLog.getLogsForTag("Unity").size();
		// request returns an id at once; requestResult fetches the outcome later by that id.
		String usersId = VKManager.request("users.get", Collections.<String, Object>singletonMap("user_ids", 1));
		String failedId = VKManager.request("account.failed", null);
		// Waits up to 100 x 50 ms = 5 s for at least three more Unity messages. The main looper is
		// idled each round so that results posted there are delivered.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Unity").size() < messages + 3; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		VKRequestResult users = VKManager.requestResult(usersId);
		assertEquals("{\"response\":[{\"id\":1}]}", users.data);
		assertSame(Utilities.getDummyNull(), users.error);
		assertEquals(5, ((VKError) VKManager.requestResult(failedId).error).errorCode);
		// The error-code-5 answer must expire the token: Unity is told with the old token, and the
		// user is logged out.
		assertEquals("abc", ((VKAccessToken) lastUnityMessage("_PPVK_OnSdkTokenHasExpired_A")).accessToken);
		assertFalse(VKManager.isLoggedIn());
	}
}
