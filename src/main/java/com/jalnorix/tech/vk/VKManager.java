/*
 * Connects the VK SDK to Unity. Calls from Unity drive login, session and API requests, and
 * results go back through UnityCallbackManager.notifyUnityObject to the "PPVKManager" object.
 * initialize must run first: it registers the activity result processor on the current activity,
 * starts the token tracker once, and then initializes the SDK. request returns a callback id right
 * away, and its VKRequestResult is delivered later with that id.
 */
package com.jalnorix.tech.vk;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.jalnorix.tech.core.UnityCallbackManager;
import com.jalnorix.tech.core.UnityPluginFacade;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.Map;

public final class VKManager {

	/**
	 * Static and created only once, so repeated initialize calls do not start a second tracker.
	 */
	private static VKAccessTokenTracker vkAccessTokenTracker;

	public static void initialize(int vkAppId, String apiVersion) {

		final Activity context = UnityPlayer.currentActivity;
		// The current activity must implement UnityPluginFacade, or this cast throws
		// ClassCastException.
		UnityPluginFacade core = (UnityPluginFacade) context;
		core.registerActivityResultProcessor(VKActivityResultProcessor.class);
		if (vkAccessTokenTracker == null) {
			vkAccessTokenTracker = new VKAccessTokenTracker() {
				@Override
				public void onVKAccessTokenChanged(@Nullable VKAccessToken oldToken, @Nullable VKAccessToken newToken) {

					// One change can send both messages: expiry of the old token first, then
					// arrival of the new one.
					if (oldToken != null) {
						UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkTokenHasExpired_A", oldToken);
					}
					if (newToken != null) {
						UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkReceivedNewToken_A", newToken);
					}
				}
			};
			vkAccessTokenTracker.startTracking();
		}
		VKSdk.customInitialize(context, vkAppId, apiVersion);
	}

	public static void authorize(boolean withWeb, String[] scope) {

		VKSdk.login(UnityPlayer.currentActivity, scope);
	}

	public static void deauthorize() {

		VKSdk.logout();
	}

	public static boolean isLoggedIn() {

		return VKSdk.isLoggedIn();
	}

	public static Object getCurrentToken() {

		Object token = VKAccessToken.currentToken();
		// Returns the sentinel instead of null when there is no token.
		return token != null ? token : Utilities.getDummyNull();
	}

	public static boolean wakeUpSession() {

		return VKSdk.wakeUpSession(UnityPlayer.currentActivity);
	}

	public static boolean hasPermissions(String[] scope) {

		VKAccessToken token = VKAccessToken.currentToken();
		// A null or empty scope only needs a current, unexpired token.
		return (token != null && !token.isExpired() && (scope == null || scope.length == 0 || token.hasScope(scope)));
	}

	public static String request(String methodName, Map<String, Object> params) {

		// The id is taken before the request starts, so it can be returned now and matched with
		// the later callback.
		final String callbackId = UnityCallbackManager.getInstance().acquireNewId();
		VKRequest request = new VKRequest(methodName, params != null ? new VKParameters(params) : null);
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				VKRequestResult result = new VKRequestResult();
				result.data = response.responseString;
				// On success, error is the sentinel and data holds the raw response. On error,
				// data is left unset.
				result.error = Utilities.getDummyNull();
				UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVKSdk_Request_Callback_A", callbackId, result);
			}
			@Override
			public void onError(VKError error) {
				VKRequestResult result = new VKRequestResult();
				result.error = resolveError(error);
				UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVKSdk_Request_Callback_A", callbackId, result);
			}
		});
		return callbackId;
	}

	public static VKRequestResult requestResult(String callbackId) {

		// The cast assumes the data stored under this id is a VKRequestResult.
		return (VKRequestResult) UnityCallbackManager.getInstance().recoverData(callbackId);
	}

	static void reportToken(VKAccessToken token) {

		// Uses the same two callback names as the tracker, chosen by whether the token has
		// expired.
		if (!token.isExpired()) {
			UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkReceivedNewToken_A", token);
		} else {
			UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkTokenHasExpired_A", token);
		}
	}

	static Object resolveError(VKError error) {

		Object result;
		if (error == null) {
			result = Utilities.getDummyNull();
		} else {
			// Returns the API error details when present, otherwise the whole VKError. A null
			// error becomes the sentinel.
			if (error.apiError != null) {
				result = error.apiError;
			} else {
				result = error;
			}
		}
		return result;
	}
}
