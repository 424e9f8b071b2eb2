/*
 * The game screen: after the base setup it creates a UnityPlayer for itself and makes it the whole
 * content view.
 */
package com.zalrivik.avenuedelmar;

import android.os.Bundle;

import com.jalnorix.tech.core.CoreActivity;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends CoreActivity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
