/*
 * Every activity result goes to the VK SDK along with a callback. A granted login hands the token
 * to VKManager.reportToken. A failure, including a cancelled login, sends the PPVKManager object
 * the result of VKManager.resolveError, kept under a fresh id.
 */
package com.jalnorix.tech.vk;

import android.content.Intent;

import com.jalnorix.tech.core.ActivityResultProcessor;
import com.jalnorix.tech.core.UnityCallbackManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * Hands the login activity's result to the VK SDK and reports the outcome to Unity.
 */
public class VKActivityResultProcessor implements ActivityResultProcessor {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken token) {
				VKManager.reportToken(token);
			}
			@Override
			public void onError(VKError error) {
				UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkAccessDenied_A", VKManager.resolveError(error));
			}
		});
	}
}
